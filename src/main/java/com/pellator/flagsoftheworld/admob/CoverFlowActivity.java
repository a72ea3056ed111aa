/*
 * Shows a sideways-scrolling cover flow of country flags read from a database cursor, with the
 * selected country's name and capital shown above it. onCreate loads the cursor, restores the
 * saved default tap action and last position from shared preferences, then sets up the cover flow,
 * sliding drawer and long-press dialog in that order. A tap runs the stored default action. A long
 * press copies the row into selectedId and selectedResName, whose values the dialog's choice then
 * acts on. The position is saved on pause, and the options menu can change the default action.
 */
package com.pellator.flagsoftheworld.admob;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The class implements a cover flow and its related widgets.
 */
public class CoverFlowActivity extends LocalizedActivity {
	
	private AdManager adManager;
	
	/**
	 * Preference keys under which the default tap action and the last shown position are stored.
	 */
	private static final String KEY_DEFAULT_ACTION = "DEFAULT_ACTION_ON_COVER_FLOW";
	private static final String KEY_START_INDEX = "START_INDEX_ON_COVER_FLOW";
	
	private ImageAdapter mAdapter = null;
	private CoverFlow coverFlow = null;
	
	//There is a country flag and's capital in top of the cover flow all the time.
	private TextView tv_country = null;
	private TextView tv_capital = null;
	
	//Use a dialog in case of user long pressing a cover in the cover flow.
	//And the dialog is created once and used mulitple times.
	private AlertDialog.Builder builder = null;
	/**
	 * Filled by a long press and read later by the dialog's click handler; stays -1 until the
	 * first long press.
	 */
	private int selectedId = -1;
	private String selectedResName = "";
	
	/*
	 * Use shared preferences to remeber default action on this activity and the
	 * latest index.
	 * 
	 * By default, default action is zero which does nothing on a click.
	 */
	private SharedPreferences pref = null;
	/**
	 * 0 is the default action, which does nothing on a tap.
	 */
	private int defaultAction = 0;
	private int startIndex = 3;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cover_flow);
        
        initCursor();
        
        tv_country = (TextView) findViewById(R.id.tv_country);
        tv_capital = (TextView) findViewById(R.id.tv_capital);
        
        pref = PreferenceManager.getDefaultSharedPreferences(this);
		defaultAction = pref.getInt(KEY_DEFAULT_ACTION, defaultAction);
		startIndex = pref.getInt(KEY_START_INDEX, startIndex);
		// For example, a stored index of 3 with a 2-row cursor starts at position 0.
		if(startIndex >= cursor.getCount())
			startIndex = 0;
        
		// initCoverFlow needs startIndex. The long-press listener it adds uses the builder, which
		// initDialog creates.
		initCoverFlow();
        initSlidingDrawer();
        initDialog();
        
        adManager = new AdManager(this);
    }
	@Override
	public void onDestroy() {
		// Releases the ad manager before the activity itself is torn down.
		adManager.destroy();
		super.onDestroy();
	}
	private void initCoverFlow(){
		
        coverFlow = (CoverFlow) findViewById(R.id.cover_flow);
        mAdapter = new ImageAdapter(this, cursor);
        
        coverFlow.setAdapter(mAdapter);
        // Negative spacing makes neighbouring covers overlap by 25 pixels.
        coverFlow.setSpacing(-25);
        coverFlow.setSelection(startIndex, true);
        coverFlow.setAnimationDuration(1000);
        
        coverFlow.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				
				// A closed cursor is skipped so a late callback cannot read from it.
				if(cursor.isClosed() == false){
					cursor.moveToPosition(position);
					// Tracks the current position so onPause can save it.
					startIndex = position;
					
					int resNameIndex = cursor.getColumnIndexOrThrow("country");
		            String resName = cursor.getString(resNameIndex);
		            
		            // Resource names come from the country column: a value abc looks up the
		            // strings abc and capital_of_abc.
		            int resId = getResources().getIdentifier(resName, "string", getPackageName());
		            int capitalResId = getResources().getIdentifier("capital_of_" + resName, "string", getPackageName());
					
		            tv_country.setText(getString(resId));
		            tv_capital.setText("(" + getString(capitalResId) + ")");
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
        });
        
        //A SecurityException is caught and logged.
        try{
	        coverFlow.setOnItemClickListener(new AdapterView.OnItemClickListener(){
	
				@Override
				public void onItemClick(AdapterView parent, View view, int position,
						long id) {
					
					if(cursor.isClosed() == false){
						cursor.moveToPosition(position);
						
						int idIndex = cursor.getColumnIndexOrThrow("_id");
			            int resNameIndex = cursor.getColumnIndexOrThrow("country");
						int _id = cursor.getInt(idIndex);
			            String resName = cursor.getString(resNameIndex);
			            doDefaultAction(_id, resName);
					}
				}
	        });
	        coverFlow.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
	
				@Override
				public boolean onItemLongClick(AdapterView parent, View view,
						int position, long id) {
					
					if(cursor.isClosed() == false){
						cursor.moveToPosition(position);
						
						int idIndex = cursor.getColumnIndexOrThrow("_id");
			            int resNameIndex = cursor.getColumnIndexOrThrow("country");
			            // The row is copied into fields because the dialog callback runs later,
			            // after the cursor may have moved.
			            selectedId = cursor.getInt(idIndex);
			            selectedResName = cursor.getString(resNameIndex);
			            
			            // The icon is the drawable named thumb_ plus the country value.
			            builder.setIcon(resources.getIdentifier(
								"thumb_" + selectedResName, 
								"drawable",
								getPackageName()));
			            
			            // Replaces the select_action title set in initDialog with the country name
			            // on each long press.
			            builder.setTitle(resources.getIdentifier(
								selectedResName, 
								"string",
								getPackageName()));
			            
			            builder.create().show();
						// Returning true consumes the long press so no ordinary click follows it.
						return true;
					}
					return false;
				}
	        });
	    }catch (SecurityException e) {
	    	Log.e(Settings.LOG_TAG, e.toString());
	    }
	}
	@Override
	public void onPause() {
		super.onPause();
		// commit writes synchronously, so the position is stored before the activity may be
		// killed.
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt(KEY_START_INDEX, startIndex);
		editor.commit();
	}
	private void initSlidingDrawer(){
		final SlidingDrawer slidingDrawer = (SlidingDrawer) findViewById(R.id.sd_slider);
		slidingDrawer.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener(){
			@Override
			public void onDrawerOpened() {
				((Button) slidingDrawer.getHandle())
					.setBackgroundResource(R.drawable.btn_arrow_down);
			}
		});
		slidingDrawer.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener(){
			@Override
			public void onDrawerClosed() {
				((Button) slidingDrawer.getHandle())
					.setBackgroundResource(R.drawable.btn_arrow_up);
			}
		});
		// The drawer starts open, and the open listener swaps the handle to the down arrow.
		slidingDrawer.open();
		
		// Sets the labels for the starting position in the same way onItemSelected does.
		cursor.moveToPosition(startIndex);
		
		int resNameIndex = cursor.getColumnIndexOrThrow("country");
		String resName = cursor.getString(resNameIndex);
		int resId = getResources().getIdentifier(resName, "string", getPackageName());
		tv_country.setText(resources.getString(resId));
		
		int capitalResId = getResources().getIdentifier("capital_of_" + resName, "string", getPackageName());
		tv_capital.setText("(" + getString(capitalResId) + ")");
	}
	private void initDialog(){
		builder = new AlertDialog.Builder(this);
		// The array's order must match the switch cases below: 0 web, 1 map, 2 full screen, 3 save
		// image.
		final String[] items = resources.getStringArray(R.array.actions_on_list);
		builder.setTitle(R.string.select_action);
			builder.setItems(items,
				new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which) {
						switch(which){
						case 0: openWebView(selectedResName); break;
						case 1: openMapView(selectedId); break;
						case 2: openFullScreenView(selectedResName); break;
						case 3: writeToSDcard(selectedResName); break;
						default: break;
						}
					}
				}
			);
	}
	private void doDefaultAction(int _id, String resName){
		// Values come from the default-action menu index; 0 and any value above 3 do nothing.
		switch(defaultAction){
		case 0: break;
		case 1: openWebView(resName); break;
		case 2: openMapView(_id); break;
		case 3: openFullScreenView(resName); break;
		default: break;
		}
	}
	private void openWebView(String resName) {
		Intent intent = new Intent(this, WebActivity.class);
		intent.putExtra("country", resName);
		// FLAG_ACTIVITY_CLEAR_TOP closes any activities stacked above an existing WebActivity
		// instead of adding another copy.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
	private void openMapView(int _id){
		Intent intent = new Intent(this, WorldMapActivity.class);
		intent.putExtra("_id", _id);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
	private void openFullScreenView(String resName){
		Intent intent = new Intent(this, FullScreenActivity.class);
		intent.putExtra("country", resName);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
	private void writeToSDcard(String resName){
		// Gets the folder path that the image is written into.
		String writeFolder = MainActivity.initDirectory();
		
		// The full-size drawable has the same name as the country value, unlike the thumb_ icon.
		int resId = resources.getIdentifier(
				resName,
				"drawable",
				getPackageName());
		
		Bitmap saveBmp = BitmapFactory.decodeResource(resources, resId);
		File file = new File (writeFolder, resName + ".png");
		// try-with-resources closes the stream even when compress or flush throws.
		try (OutputStream fOut = new FileOutputStream(file))
		{
			// PNG is lossless, so the quality value 100 has no effect on the output.
			saveBmp.compress(Bitmap.CompressFormat.PNG, 100, fOut);
			fOut.flush();
			// The toast appears only on success; failures are logged, not shown.
			Toast.makeText(this, file.getName(), Toast.LENGTH_SHORT).show();
		} 
		catch (Exception e) {
			Log.e(Settings.LOG_TAG, e.toString());
		}
	}
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        
        // The item ids come from IMenu and are matched in onOptionsItemSelected.
        menu.add(0, IMenu.LIST, 0, R.string.country_list);
        menu.add(0, IMenu.DEFAULT_ACTION, 0, R.string.default_action);
        
        menu.add(0, IMenu.INFORMATION, 0, R.string.information);
        
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
        case IMenu.LIST:
        	Intent intent = new Intent(this, CountryListActivity.class);
        	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        	startActivity(intent);
            return true;
        case IMenu.DEFAULT_ACTION:
        	AlertDialog.Builder bd = new AlertDialog.Builder(this);
        	final String[] items = resources.getStringArray(R.array.default_actions_on_list);
        	bd.setTitle(R.string.default_action);
        	bd.setItems(items,
        		new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which) {
						SharedPreferences.Editor editor = pref.edit();
						// The chosen index becomes defaultAction directly, so
						// default_actions_on_list must follow doDefaultAction's case order.
						defaultAction = which;
						editor.putInt(KEY_DEFAULT_ACTION, defaultAction);
						editor.commit();
					}
				}
        	);
        	bd.create().show();
        	return true;
        case IMenu.INFORMATION: new InformationDialog(this).show(); return true;
        }
        // Ids not handled here go to the superclass.
        return super.onOptionsItemSelected(item);
    }
}
