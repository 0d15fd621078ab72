/*
 * Turns a text query into coordinates in the background and delivers them to one of two fragments,
 * chosen by type. The name and start flag captured by the constructor go back with the coordinates
 * unchanged. A wait dialog is shown in onPreExecute and dismissed in onPostExecute.
 */
package com.dalsavo.bilbaoinmobile.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.dalsavo.bilbaoinmobile.MainActivity;
import com.dalsavo.bilbaoinmobile.NewPoiFragment;
import com.dalsavo.bilbaoinmobile.R;
import com.dalsavo.bilbaoinmobile.RouteFragment;
import com.dalsavo.bilbaoinmobile.maputils.MapUtils;

public class GoogleCoordinatesRequestTask extends AsyncTask<String,Void, String[]>{

	private Context context;
	private ProgressDialog dialog;
	private CharSequence query;
	/**
	 * 0 sends the result to the route fragment and 1 to the new-POI fragment; any other value
	 * discards it.
	 */
	private short type;
	String name;
	boolean start;
	
	public GoogleCoordinatesRequestTask(Activity activity, CharSequence sQuery, String sName, boolean bStart, short type) {
		context = activity;
		query = sQuery;
		name = sName;
		start = bStart;
		this.type = type;
		dialog = new ProgressDialog(context);
	}

	protected void onPreExecute() {
		dialog.setMessage(context.getText(R.string.wait_message_label));
		dialog.show();
	}

	@Override
	protected void onPostExecute(final String[] coord) {
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
		
		// A null array means the lookup threw, and then neither fragment is called and no message
		// is shown.
		if(coord != null)
		{
			if(type == 0){
				RouteFragment oFrag = (RouteFragment)((MainActivity)context).getSupportFragmentManager().findFragmentByTag("CALCULATE_ROUTE");
				oFrag.SetStorePointFromGoogle(name,coord, start);
			}else if(type == 1){
				NewPoiFragment oFrag = (NewPoiFragment)((MainActivity)context).getSupportFragmentManager().findFragmentByTag("NEW_POI_FRAG");
				oFrag.SetPoint(name,coord);
			}
		}
    }
	
  	@Override
  	protected String[] doInBackground(String... arg0) {
      	
  		// Stays null on any exception, so onPostExecute skips delivery.
  		String[] coord = null;
    	
    	try {
    		coord = MapUtils.GetCoordinates(query.toString()); 
		} catch (Exception e) {
			Log.e("tag", "error", e);
		}
    	
    	return coord;
  	}
}
