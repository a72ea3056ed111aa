// Plain stand-in for the Google Maps add-on's com.google.android.maps.MapView, not the real
// library: it shows no map tiles, only draws its overlays over an equirectangular projection and
// hands taps to them. Its zoom controls are not shown over the map; getZoomButtonsController()
// gives them to the caller.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ZoomButtonsController;
import android.widget.ZoomControls;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {
	private static final int MIN_ZOOM = 1;
	private static final int MAX_ZOOM = 21;

	private final MapController controller = new MapController(this);
	private final Projection projection = new Projection(this);
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final ZoomButtons zoomButtons;
	private final int touchSlop;

	private GeoPoint center = new GeoPoint(0, 0);
	private int zoom = MIN_ZOOM;
	private float downX, downY;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		zoomButtons = new ZoomButtons(this);
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public Projection getProjection() {
		return projection;
	}

	public GeoPoint getMapCenter() {
		return center;
	}

	public int getZoomLevel() {
		return zoom;
	}

	public void setBuiltInZoomControls(boolean on) {
		// Nothing is drawn over the map; the controls are taken through getZoomButtonsController().
	}

	public ZoomButtonsController getZoomButtonsController() {
		return zoomButtons;
	}

	int setZoom(int zoomLevel) {
		zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoomLevel));
		invalidate();
		return zoom;
	}

	void setCenter(GeoPoint point) {
		center = point;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (Overlay overlay : overlays) {
			overlay.draw(canvas, this, false);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downX = event.getX();
				downY = event.getY();
				return true;
			case MotionEvent.ACTION_UP:
				if (Math.abs(event.getX() - downX) <= touchSlop
						&& Math.abs(event.getY() - downY) <= touchSlop) {
					GeoPoint p = projection.fromPixels((int) event.getX(), (int) event.getY());
					// The topmost (last added) overlay gets the tap first.
					for (int i = overlays.size() - 1; i >= 0; i--) {
						if (overlays.get(i).onTap(p, this)) break;
					}
					invalidate();
				}
				return true;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Android's own ZoomButtonsController gives no views under Robolectric, so this one keeps a
	 * ZoomControls inside a FrameLayout whose buttons zoom the map through its controller.
	 */
	private static class ZoomButtons extends ZoomButtonsController {
		private final FrameLayout container;
		private final ZoomControls zoomControls;

		ZoomButtons(final MapView mapView) {
			super(mapView);
			container = new FrameLayout(mapView.getContext());
			zoomControls = new ZoomControls(mapView.getContext());
			zoomControls.setOnZoomInClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mapView.getController().setZoom(mapView.getZoomLevel() + 1);
				}
			});
			zoomControls.setOnZoomOutClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mapView.getController().setZoom(mapView.getZoomLevel() - 1);
				}
			});
			container.addView(zoomControls);
		}

		@Override
		public ViewGroup getContainer() {
			return container;
		}

		@Override
		public View getZoomControls() {
			return zoomControls;
		}
	}
}
