/*
 * Runs a server sync off the UI thread: it shows a progress dialog, fetches changes with
 * RestClient.UpdateApp using MainActivity.updateTime, and writes the returned POIs, categories,
 * POI–category links and offers into MainActivity.database. Each category whose state is "1" also
 * starts an ImageDownloadTask for its icon. After a complete pass, the server's current date is
 * saved in shared preferences as lastUpdateDate. When the task ends, the dialog is dismissed and
 * the categories are refreshed, so the context must be a MainActivity.
 */
package com.dalsavo.bilbaoinmobile.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.dalsavo.bilbaoinmobile.MainActivity;
import com.dalsavo.bilbaoinmobile.R;
import com.dalsavo.bilbaoinmobile.client.RestClient;

import org.json.JSONArray;
import org.json.JSONObject;

public class UpdateTask extends AsyncTask<String, Void, Boolean> {

	
	private Context context;
	private ProgressDialog dialog;
	/**
	 * Set true only when the response carries at least one POI or category respectively.
	 */
	private Boolean updatePois = false;
	private Boolean updateCategories = false;
	
	public UpdateTask(Context context) {
         
        this.context = context;
        dialog = new ProgressDialog(context);
    }
	
	@Override
	protected void onPreExecute() {
		dialog.setMessage(context.getString(R.string.update_text));
        dialog.show();
	}
	
	@Override
	protected void onPostExecute(final Boolean success) {
		// Runs on the UI thread; the categories are refreshed whatever the result, since success
		// is not checked.
		dialog.dismiss();
		((MainActivity) context).UpdateCategories();
    }
	
	private boolean updateApp() {

		try {			
			
			String res = RestClient.UpdateApp(MainActivity.updateTime);
			
			// The response must be a JSON object; anything else throws and the method returns
			// false.
			JSONObject jsObj = new JSONObject(res);
			
			// Every section is optional, and a missing key or an empty array is skipped.
			if (jsObj.has("pois")) {
				JSONArray jsPois = jsObj.getJSONArray("pois");
				
				if (jsPois.length() > 0) {
					updatePois = true;
					for (int j = 0; j < jsPois.length(); j++) {
						MainActivity.database.processPoiInfo(jsPois.getJSONObject(j));
					}
				}
			}
			
			if (jsObj.has("categories")) {
				JSONArray jsCategories = jsObj.getJSONArray("categories");

				if (jsCategories.length() > 0) {
					updateCategories = true;
					for (int k = 0; k < jsCategories.length(); k++) {
						
						// The icon is downloaded only for state "1", but the category row is
						// processed either way.
						if (jsCategories.getJSONObject(k).getString("state").equals("1"))
							new ImageDownloadTask((Activity)context, "http://images.example/uploads/" + jsCategories.getJSONObject(k).getString("icon"), jsCategories.getJSONObject(k).getString("icon")).execute((String) null);
						
						MainActivity.database.processCategoryInfo(jsCategories.getJSONObject(k));
					}
					
				}
			}
			
			if (jsObj.has("poi_category")) {
				JSONArray jsPoiCategories = jsObj.getJSONArray("poi_category");

				if (jsPoiCategories.length() > 0) {
					
					for (int j = 0; j < jsPoiCategories.length(); j++) {
						MainActivity.database.InsertPoiInCategory(jsPoiCategories.getJSONObject(j).getString("id_category"), jsPoiCategories.getJSONObject(j).getString("id_poi"), 0);
					}
				}
			}
			
			if (jsObj.has("offers")) {
				JSONArray jsOffers = jsObj.getJSONArray("offers");

				if (jsOffers.length() > 0) {
					for (int k = 0; k < jsOffers.length(); k++) {
						MainActivity.database.processOfferInfo(jsOffers.getJSONObject(k));
					}
				}
			}
			
			SharedPreferences settings = context.getSharedPreferences("BilbaoInMobilePreferences",
					Context.MODE_PRIVATE);
			SharedPreferences.Editor preferencesEditor = settings.edit();
			// current_date must be an array whose first object has a date; if it is missing, the
			// exception skips the commit and returns false, though the rows above are already
			// written.
			preferencesEditor.putString("lastUpdateDate", jsObj.getJSONArray("current_date").getJSONObject(0).getString("date"));
			preferencesEditor.commit();
			
			return true;
		}
		catch (Exception e) {
			Log.e("Error", "error", e); 
		}
		
		return false;
	}
	@Override
    protected Boolean doInBackground(String... params) {
		 
		try { 
			 // updateApp catches its own exceptions, so this catch only sees what escapes it.
			 return updateApp();
		 }
		 catch (Exception e) {
			 Log.e("tag", "error", e); 
		 }
		return null;
    }
}
