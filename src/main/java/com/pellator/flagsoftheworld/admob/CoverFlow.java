package com.pellator.flagsoftheworld.admob;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

/**
 * A gallery that shrinks each cover by its distance from the selected one, as the adapter's
 * getScale gives it.
 */
public class CoverFlow extends Gallery {

	public CoverFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		setStaticTransformationsEnabled(true);
	}

	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {
		int offset = getPositionForView(child) - getSelectedItemPosition();
		float scale = ((ListAdapter) getAdapter()).getScale(false, offset);

		t.clear();
		t.setTransformationType(Transformation.TYPE_MATRIX);
		Matrix matrix = t.getMatrix();
		matrix.setScale(scale, scale, child.getWidth() / 2.0f, child.getHeight() / 2.0f);
		return true;
	}
}
