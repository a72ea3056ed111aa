/*
 * Draws flag markers on a Google map, plus an icon at the user's location, and picks a flag when
 * the map is tapped. draw paints every item, then the location icon, then paints the selected item
 * a second time so it sits on top. Items become selected when they are added, when setSelectedItem
 * matches their id, or when onTap finds the nearest flag within 50 pixels. A tap on a flag also
 * shows a custom toast with the flag, country name and capital, all looked up by the item's
 * resource name. calcDistance gives the great-circle distance in kilometres.
 */
package com.pellator.flagsoftheworld.admob;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.Projection;

import java.util.ArrayList;

public class FlagOverlay extends Overlay {
	/**
	 * This is the Earth radius in kilometres, so calcDistance returns kilometres.
	 */
	private final double kEarthRadiusKms = 6376.5;
	
	private ArrayList<FlagOverlayItem> items = null;

	private FlagOverlayItem selectedItem = null;
	
	private Context context = null;
	private Toast toast = null;
	private LayoutInflater inflater = null;
	private Resources resources = null;
	private Location myLocation = null;
	
	private boolean rulerEnable = false;
	private GeoPoint targetPoint = null;
	
	private Bitmap bmp_android = null;
	
	public FlagOverlay(Context context) {
		items = new ArrayList<FlagOverlayItem>();
		this.context = context;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		resources = context.getResources();
		
		// Load android icon
		bmp_android = BitmapFactory.decodeResource(resources, R.drawable.android_48);
		
		initToast();
	}
	
	private void initToast() {
		toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
		// The toast is centred, with its default offsets halved.
		toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2 , toast.getYOffset() / 2);
		View view = inflater.inflate(R.layout.toast_on_map, null);
		toast.setView(view);
	}
	
	public void addNewItem(
			int _id,
			String resName,
			Bitmap flag,
			String country,
			double latitude,
			double longitude) {
		// Every newly added item becomes the selected one, so the last item added is drawn on top.
		selectedItem = new FlagOverlayItem(_id, resName, flag, country, latitude, longitude);
		items.add(selectedItem);
	}
	
	public void addNewItem(FlagOverlayItem item) {
		selectedItem = item;
		items.add(item);
	}
	
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {

		// Only the non-shadow pass draws, so each bitmap is drawn once per frame.
		if (!shadow) {
			
			Projection projection = mapView.getProjection();
			Point pt = new Point();
			
			// Draw points
			for (FlagOverlayItem item : items) {
				// The flag is placed so its bottom centre sits on the point. For example, a 40x30
				// flag at pixel (100,200) is drawn from (80,170).
				projection.toPixels(item.point, pt);
				
				// Draw flag above point
				canvas.drawBitmap(item.flag,
						pt.x - (item.flag.getWidth() / 2),
						pt.y - (item.flag.getHeight()),
						null);
			}
			
			// Draw android at my location
			Point myPt = new Point();
			if (myLocation != null) {
				// The Location is converted from degrees to microdegrees; intValue drops any
				// fraction.
				Double latitude = myLocation.getLatitude() * 1E6;
				Double longitude = myLocation.getLongitude() * 1E6;
				GeoPoint myGeoPt = new GeoPoint(latitude.intValue(), longitude.intValue());
				projection.toPixels(myGeoPt, myPt);
				
				Paint paint = new Paint();
				paint.setColor(Color.RED);
				canvas.drawBitmap(bmp_android,
						myPt.x - (bmp_android.getWidth() / 2),
						myPt.y - (bmp_android.getHeight()),
						null);
			}
			
			// Draw selected item in order to show it in front
			if (selectedItem != null) {
				// The selected item is painted again after all the others so it covers any
				// overlapping flag.
				projection.toPixels(selectedItem.point, pt);
				canvas.drawBitmap(selectedItem.flag,
						pt.x - (selectedItem.flag.getWidth() / 2) ,
						pt.y - (selectedItem.flag.getHeight()), null);
			}
		}
	}
	
	/**
	 * Set selected item when touched
	 */
	@Override
	public boolean onTap(GeoPoint tapPoint, MapView mapView) {
		
		Projection projection = mapView.getProjection();
		Point touchPt = new Point();
		projection.toPixels(tapPoint, touchPt);
		
		FlagOverlayItem targetItem = null;
		// Starts as the 50-pixel limit and shrinks to the best distance found, so the closest item
		// inside 50 pixels wins. On a tie the earlier item is kept, because the test is strict.
		double distance = 50.0;
		boolean tapped = false;
		
		for (FlagOverlayItem item : items) {
			Point pt = new Point();
			projection.toPixels(item.point, pt);
			// The distance is measured to the projected point, which is the flag's bottom centre,
			// not to the middle of the image.
			double dist = Math.sqrt((pt.x - touchPt.x) * (pt.x - touchPt.x) + (pt.y - touchPt.y) * (pt.y - touchPt.y));
			if (dist < distance) {
				targetItem = item;
				distance = dist;
			}
		}
		
		// targetPoint is recorded on every tap, even when no flag is hit.
		targetPoint = tapPoint;
		
		if (targetItem != null) {
			if (toast != null) {
				// Cancelling first lets the new flag's toast replace one that is still showing.
				toast.cancel();
			}
			showToast(targetItem.resName);
			selectedItem = targetItem;
			tapped = true;
		}
		
		// Returning false when no flag was hit leaves the tap for the map and other overlays.
		return tapped;
	}
	
	private void showToast(String resName) {
		View view = toast.getView();
		ImageView iv_flag = (ImageView)view.findViewById(R.id.toast_flag);
		TextView tv_country = (TextView)view.findViewById(R.id.toast_country);
		TextView tv_capital = (TextView)view.findViewById(R.id.toast_capital);
		// Each resName needs a drawable named resName and strings named resName and "capital_of_"
		// + resName. getIdentifier returns 0 for a missing name, and getString(0) throws
		// Resources.NotFoundException.
		iv_flag.setImageResource(resources.getIdentifier(resName, "drawable", context.getPackageName()));
		tv_country.setText(resources.getString(resources.getIdentifier(resName, "string", context.getPackageName())));
		tv_capital.setText("(" + resources.getString(resources.getIdentifier("capital_of_" + resName, "string", context.getPackageName())) + ")");
		toast.show();
	}
	
	public double calcDistance(double lat1, double lon1, double lat2, double lon2) {
				
		// Convert to radian
		lat1 = lat1 * (Math.PI / 180);
		lon1 = lon1 * (Math.PI / 180);
		lat2 = lat2 * (Math.PI / 180);
		lon2 = lon2 * (Math.PI / 180);
		
		// Haversine formula
		double dLon = lon2 - lon1;
		// Haversine term. For (0,0) to (0,1): dLon = 0.017453, a = sin²(0.008727) = 7.615e-5, c =
		// 0.017453, so the result is 6376.5 × 0.017453 ≈ 111.3 km.
		double a = Math.pow(Math.sin((lat2-lat1)/2) , 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLon/2) , 2);
		double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1-a));
		double distance = kEarthRadiusKms * c;
		
		return distance;
	}
	
	public void rulerOnOff(boolean b) {
		rulerEnable = b;
	}
	
	public void setMyLocation(Location l) {
		myLocation = l;
	}
	
	public void setSelectedItem(int _id) {
		for (FlagOverlayItem item : items) {
			// The loop has no break, so with duplicate ids the last match wins. If no id matches,
			// the selection stays as it was.
			if (item._id == _id) {
				selectedItem = item;
			}
		}
	}
}
