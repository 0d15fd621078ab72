/*
 * Fetches places for the radio and place strings through MapUtils.GetPlaces in the background.
 * Each result becomes a red marker on the MainActivity map, and the camera zoom is then set to 10.
 * Results are applied only while the wait dialog is still showing, and the fields are cleared
 * afterwards.
 */
package com.dalsavo.bilbaoinmobile.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.dalsavo.bilbaoinmobile.MainActivity;
import com.dalsavo.bilbaoinmobile.R;
import com.dalsavo.bilbaoinmobile.maputils.MapPlace;
import com.dalsavo.bilbaoinmobile.maputils.MapUtils;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;

public class MapPlaceInfoCollecter extends AsyncTask<String, Void, List<MapPlace>> {
	
	private Context context;
	private ProgressDialog dialog;
	/**
	 * Passed unchanged to MapUtils.GetPlaces, together with place.
	 */
	private String radio;
	private String place;
	
	public MapPlaceInfoCollecter(Context activity, String sRadio, String sPlaceType) {
		context = activity;
		radio = sRadio;
		place = sPlaceType;
		dialog = new ProgressDialog(context);
	}
	protected void onPreExecute() {
		dialog.setMessage(context.getText(R.string.google_wait));
		dialog.show();
	}
	@Override
	protected void onPostExecute(final List<MapPlace> places) {
		if (dialog.isShowing()) {
			dialog.dismiss();
			// If the dialog was already closed, both the markers and the error toast are skipped.
			// A null or empty list shows the error toast.
			if(places != null && places.size() > 0)
			{
				for(MapPlace myPlace : places)
				{
					// A coordinate string that is not numeric throws NumberFormatException here,
					// on the UI thread, and stops the loop.
					LatLng position = new LatLng(Double.parseDouble(myPlace.sourceX), Double.parseDouble(myPlace.sourceY));
					
					((MainActivity)context).addMarker(position, myPlace, myPlace.title, myPlace.info, BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED), true);
				}		
				
				((MainActivity)context).UpdateCameraZoom(10);	
			}else
			{
				Toast.makeText(context, context.getString(R.string.google_error), Toast.LENGTH_SHORT).show();
			}
		}
		
		dialog = null;
    	radio = null;
    	place = null;
    }
  	/**
  	 * The varargs are unused; the inputs come from the constructor fields.
  	 */
  	protected List<MapPlace> doInBackground(String... arg0) {
      
  		List<MapPlace> places = null;
    	
    	try {
			places = MapUtils.GetPlaces(context, radio, place);  	
    	}catch (Exception e) {
			Log.e("tag", "error", e);
		} 
		
		return places;
  	}
}
