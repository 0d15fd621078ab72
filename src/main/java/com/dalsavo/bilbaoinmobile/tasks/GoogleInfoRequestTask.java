/*
 * Fetches autocomplete results for a query in the background and shows them in the route fragment
 * or the new-POI fragment, chosen by window. A null result, meaning the request threw, brings up
 * an error toast. An empty list is ignored with no message. After delivery the dialog and query
 * references are dropped.
 */
package com.dalsavo.bilbaoinmobile.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.dalsavo.bilbaoinmobile.MainActivity;
import com.dalsavo.bilbaoinmobile.NewPoiFragment;
import com.dalsavo.bilbaoinmobile.R;
import com.dalsavo.bilbaoinmobile.RouteFragment;
import com.dalsavo.bilbaoinmobile.maputils.MapUtils;
import com.dalsavo.bilbaoinmobile.utils.SearchElement;

import java.util.ArrayList;

public class GoogleInfoRequestTask extends AsyncTask<String,Void, ArrayList<SearchElement> >{

	private Context context;
	private ProgressDialog dialog;
	private CharSequence query;
	/**
	 * 0 selects the route fragment tagged CALCULATE_ROUTE, and 1 the new-POI fragment tagged
	 * NEW_POI_FRAG. Other values leave non-empty results unused.
	 */
	private short window;
	
	public GoogleInfoRequestTask(Activity activity, CharSequence sQuery, short iWindow) {
		context = activity;
		query = sQuery;
		window = iWindow;
		dialog = new ProgressDialog(context);
	}

	protected void onPreExecute() {
		dialog.setMessage(context.getText(R.string.wait_message_label));
		dialog.show();
	}

	@Override
	protected void onPostExecute(final ArrayList<SearchElement> elementList) {
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
		
		if(elementList != null)
		{
			if(elementList.size() > 0)
			{
				if(window == 0){
					//Route Frag
					RouteFragment oFrag = (RouteFragment)((MainActivity)context).getSupportFragmentManager().findFragmentByTag("CALCULATE_ROUTE");
					oFrag.ShowTextSearchResults(elementList);
				}else
				if(window == 1){
					//New Poi Frag
					NewPoiFragment oFrag = (NewPoiFragment)((MainActivity)context).getSupportFragmentManager().findFragmentByTag("NEW_POI_FRAG");
					oFrag.ShowTextSearchResults(elementList);
				}
			}
		}
		else
			Toast.makeText(context, context.getString(R.string.google_error), Toast.LENGTH_SHORT).show();
		
		// An AsyncTask instance can execute only once, so these fields are not needed after this
		// point.
		dialog = null;
		query = null;
		
    }
	
  	@Override
  	protected ArrayList<SearchElement> doInBackground(String... arg0) {
      	
  		// Left null when the lookup throws, which leads to the error toast.
  		ArrayList<SearchElement> elementList = null;
    	
    	try {
			elementList = MapUtils.getAutoCompleteText(query); 
		} catch (Exception e) {
			Log.e("GoogleInfoRequestTag", "Error", e);
		} 	
    	return elementList;
  	}
}
