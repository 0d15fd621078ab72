/*
 * Runs a place text search off the UI thread through MapUtils.getAutoCompleteText and passes the
 * results to the route fragment. onPreExecute shows a wait dialog, and onPostExecute dismisses it
 * before handing off the list. A search that throws is logged and yields null, so nothing is
 * shown.
 */
package com.dalsavo.bilbaoinmobile.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.dalsavo.bilbaoinmobile.MainActivity;
import com.dalsavo.bilbaoinmobile.R;
import com.dalsavo.bilbaoinmobile.RouteFragment;
import com.dalsavo.bilbaoinmobile.maputils.MapUtils;
import com.dalsavo.bilbaoinmobile.utils.SearchElement;

import java.util.ArrayList;

public class AutocompleteTask extends AsyncTask<String, Void, ArrayList<SearchElement>> {

	private Context context;
	private ProgressDialog dialog;
	private CharSequence query;
	
	/**
	 * The activity must be a MainActivity, because onPostExecute casts it to find the fragment.
	 */
	public AutocompleteTask(Activity activity, CharSequence sQuery) {
		context = activity;
		query = sQuery;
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

		// Null, from a failure, and an empty list are both ignored with no message. The fragment
		// tagged CALCULATE_ROUTE must be attached.
		if(elementList != null && elementList.size() > 0)
		{
			RouteFragment oFrag = (RouteFragment)((MainActivity)context).getSupportFragmentManager().findFragmentByTag("CALCULATE_ROUTE");
			oFrag.ShowTextSearchResults(elementList);
		}
    }
	
  	@Override
  	protected ArrayList<SearchElement> doInBackground(String... arg0) {
      	
  		// Arguments given to execute() are unused; the query comes from the constructor.
  		ArrayList<SearchElement> elementList = null;
    	
    	try {
			elementList = MapUtils.getAutoCompleteText(query); 
		} catch (Exception e) {
			Log.e("tag", "error", e);
		}
    	
    	return elementList;
  	}
}
