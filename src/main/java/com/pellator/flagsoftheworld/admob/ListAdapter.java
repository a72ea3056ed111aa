package com.pellator.flagsoftheworld.admob;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.FileInputStream;

/**
 * Adapter over a country cursor; each row's flag and texts are looked up by resource name from the
 * cursor's "country" column.
 */
public class ListAdapter extends BaseAdapter {
    
    private Context mContext;
	int mGalleryItemBackground;	
	private FileInputStream fis;
	private Cursor mCursor;
	private int mLayoutId;

	public ListAdapter(Context c, Cursor cursor, int layoutId) {
		mContext = c;
		mCursor = cursor;
		mLayoutId = layoutId;
	}

    public Cursor getCursor() {
        return mCursor;
    }

    /**
     * How many items are in the data set represented by this Adapter.
     * 
     * @return Count of items.
     */
    public int getCount() {
        return mCursor.getCount();
    }

    /**
     * Get the data item associated with the specified position in the data set.
     * 
     * @param position
     *            Position of the item whose data we want within the adapter's
     *            data set.
     * @return The position itself.
     */
    public Object getItem(int position) {
        // The item is the position itself, not a cursor row.
        return position;
    }

    /**
     * Get the row id associated with the specified position in the list.
     * 
     * @param position
     *            The position of the item within the adapter's data set whose
     *            row id we want.
     * @return Always 0.
     */
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Builds the row showing the flag, country name and capital of the
     * country at the given cursor position.
     * 
     * @param position
     *            The position of the item within the adapter's data set of the
     *            item whose view we want.
     * @param convertView
     *            The old view to reuse, if possible.
     * @param parent
     *            The parent that this view will eventually be attached to
     * @return A View corresponding to the data at the specified position.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	// A recycled row is rebound in place; a new one is inflated only when there is nothing to
    	// reuse.
    	View v = convertView;

		if (v == null) {

			LayoutInflater li = (LayoutInflater)this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = li.inflate(mLayoutId, null);
		}

    	// On a closed cursor the view is returned unbound, so a recycled row keeps its previous
    	// country.
    	if(!mCursor.isClosed()) {
			// The cursor is shared, so it must be moved to this row before any column is read.
			mCursor.moveToPosition(position);

			ImageView iv_flag = (ImageView)v.findViewById(R.id.iv_flag);
			TextView tv_country = (TextView)v.findViewById(R.id.tv_country);
			TextView tv_capital = (TextView)v.findViewById(R.id.tv_capital);

			mCursor.getColumnIndexOrThrow("_id");
			int countryIndex =  mCursor.getColumnIndexOrThrow("country");
			
			// The column value is used as a resource name, e.g. "france" gives drawable france,
			// string france and string capital_of_france.
			String resName = mCursor.getString(countryIndex);
			int imageResId = mContext.getResources().getIdentifier(resName, "drawable", mContext.getPackageName());
			int countryResId = mContext.getResources().getIdentifier(resName, "string", mContext.getPackageName());
			int capitalResId = mContext.getResources().getIdentifier("capital_of_"+resName, "string", mContext.getPackageName());
			
			iv_flag.setImageResource(imageResId);
			iv_flag.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			
			// getIdentifier returns 0 for a missing name, and getString(0) throws
			// Resources.NotFoundException, so each country needs both strings.
			tv_country.setText(mContext.getString(countryResId));
			tv_capital.setText("("+mContext.getString(capitalResId)+")");
    	}

    	return v;
    }

    /**
     * Scale factor for an item at the given distance from the center.
     * 
     * @param focused
     *            Unused.
     * @param offset
     *            Distance of the item from the center item.
     * @return The scale factor (0.0-1.0)
     */
    public float getScale(boolean focused, int offset) {
        /* Formula: 1 / (2 ^ offset) */
        return Math.max(0, 1.0f / (float) Math.pow(2, Math.abs(offset)));
    }
}
