/*
 * Computes a route in the background with MapUtils.DrawRoute and hands it to MainActivity for
 * drawing. Each of the four RouteResponse values leads to drawing. NoBus, BusFar and StationClose
 * first show a long toast describing the outcome. A null route shows an error toast instead.
 * destroy() then clears every field, so the instance holds no activity reference after it
 * finishes.
 */
package com.dalsavo.bilbaoinmobile.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.dalsavo.bilbaoinmobile.MainActivity;
import com.dalsavo.bilbaoinmobile.R;
import com.dalsavo.bilbaoinmobile.maputils.MapUtils;
import com.dalsavo.bilbaoinmobile.maputils.Route;
import com.dalsavo.bilbaoinmobile.maputils.RouteResponse;

public class RouteCalculationTask extends AsyncTask<String,Void,Route>{

	private Context context;
	private ProgressDialog dialog;
	private String source;
	private String destination;
	private String[] sCoord;
	private String[] dCoord;
	
	/**
	 * All four route inputs are passed unchanged to DrawRoute.
	 */
	public RouteCalculationTask(Activity activity, String sSource, String sDestination, String[] sSCoord, String[] sDCoord) {
		context = activity;
		dialog = new ProgressDialog(context);
		source = sSource;
		destination = sDestination;
		sCoord = sSCoord;
		dCoord = sDCoord;
	}

	protected void onPreExecute() {
		dialog.setMessage(context.getText(R.string.wait_message_label));
		dialog.show();
	}

	@Override
	protected void onPostExecute(final Route myRoute) {
		dialog.dismiss();
		
		// A route whose response is null matches none of the branches below and is neither drawn
		// nor reported.
		if(myRoute != null)
		{	
			if(myRoute.response == RouteResponse.Bus){
				
				((MainActivity)context).triggerRouteDrawing(myRoute);
				
			}else if(myRoute.response == RouteResponse.NoBus){

				Toast.makeText(context, context.getResources().getString(R.string.bilbobus_line_not_found), Toast.LENGTH_LONG).show();
				((MainActivity)context).triggerRouteDrawing(myRoute);
				
			}else if(myRoute.response == RouteResponse.BusFar){
		
				Toast.makeText(context, context.getResources().getString(R.string.bilbobus_line_far), Toast.LENGTH_LONG).show();
				((MainActivity)context).triggerRouteDrawing(myRoute);
				
			}else if(myRoute.response == RouteResponse.StationClose){
			
				Toast.makeText(context, context.getResources().getString(R.string.bilbobus_line_close), Toast.LENGTH_LONG).show();
				((MainActivity)context).triggerRouteDrawing(myRoute);
				
			}
		}
		else
		{
			Toast.makeText(context,context.getResources().getString(R.string.route_calculation_error), Toast.LENGTH_SHORT).show();
		}
		
		destroy();
    }
	
	/**
	 * Releases the activity and dialog references. It must run only after context's last use, so
	 * it is called at the end of onPostExecute.
	 */
	private void destroy() {
		context = null;
		dialog = null;
		source = null;
		destination = null;
		sCoord = null;
		dCoord = null;
	}
	
  	@Override
  	protected Route doInBackground(String... arg0) {
  		
  		Route myRoute = null;
  		
    	try {
    		// context is still read here on the worker thread. onPostExecute, and with it
    		// destroy(), runs only after this returns.
    		myRoute = MapUtils.DrawRoute(context, source, destination, sCoord, dCoord);
		} catch (Exception e) {
			Log.e("tag", "error", e);
		}
    	
    	return myRoute;
  	}
  	
}
