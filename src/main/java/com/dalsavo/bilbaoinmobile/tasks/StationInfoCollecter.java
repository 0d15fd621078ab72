/*
 * Fetches a stop's waiting-time page by stop id and fills the given info view with the arrivals
 * for one line. doInBackground downloads the page into text. onPostExecute splits the page on <b>
 * tags and records the latest <h1> heading as the stop name. When an underlined line label equals
 * title, it writes the arrival text and stop name into the view's address and summary fields and
 * shows the view in myDialog. If no line matches, a toast says the waiting time could not be
 * obtained.
 */
package com.dalsavo.bilbaoinmobile.tasks;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.dalsavo.bilbaoinmobile.R;
import com.dalsavo.bilbaoinmobile.utils.CustomTagHandler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class StationInfoCollecter extends AsyncTask<String, Void, Boolean> {
	
	private Context context;
	/**
	 * Raw page body; it stays empty when the reply is not 200 or the read fails.
	 */
	private String text;
	private View textView;
	private String id;
	/**
	 * Line label to match; it is compared after trimming both sides.
	 */
	private String title;
	private ProgressDialog dialog;
	/**
	 * Receives textView as its content and is shown only when a line matches.
	 */
	private Dialog myDialog;

	public StationInfoCollecter(Activity activity, String sID, String sTitle, View textField, Dialog oDialog) {
		context = activity;
		id = sID;
		text = "";
		title = sTitle;
		myDialog = oDialog;
		dialog = new ProgressDialog(context);
		textView = textField;
	}

	protected void onPreExecute() {
		dialog.setMessage(context.getResources().getString(R.string.bilbobus_get_data));
		dialog.show();
	}
	
	@Override
	protected void onPostExecute(final Boolean success) {
		
		// Loaded from the app's assets and applied to both filled fields.
		Typeface tf = Typeface.createFromAsset(context.getAssets(), "Abel-Regular.ttf");
		boolean lineaEncontrada = false;
		
		// Nothing below runs when GetInfo reported false.
		if (success) {
			
			dialog.dismiss();

			int indiceH1 = text.indexOf("<h1");
			String parada = "";
			String[] segments;
			
			// Without an <h1 anywhere, for example when text is empty, there is no parsing and no
			// toast.
			if(indiceH1 >= 0)
			{
				//PARSE WEB DOCUMENT
				segments = text.split("<b>");
				// Segments are walked in page order, so parada holds the last heading seen before
				// the matching line.
				for(String sLine : segments)
				{
					indiceH1 = sLine.indexOf("<u>");
					if(indiceH1 != -1)
					{
						// Example: "<u>Línea: 30 - X</u> 5 min" gives line "30" (split on " - ",
						// label and tags removed, trimmed) and data "5 min". A <u> without a later
						// </u> makes substring throw.
						String underlined = sLine.substring(indiceH1,sLine.indexOf("</u>"));
						String line = underlined.split(" - ")[0].replace("Línea:","").replaceAll("\\<.*?\\>", "").trim();
						// A ". " is added after each "llegando" so the text that follows stays
						// separated once tags are stripped.
						String data = sLine.substring(sLine.indexOf("</u>"),sLine.length()).replaceAll("\\<.*?\\>", "").trim().replace("llegando","llegando. ");						
						
						// The first matching line wins, and break ends the scan.
						if(line.equals(title.trim()))
						{						
							//Appending the results to the popup
							((TextView)textView.findViewById(R.id.address)).setText(Html.fromHtml(data, null, new CustomTagHandler()).toString());
							((TextView)textView.findViewById(R.id.summary)).setText(Html.fromHtml("Parada: " + parada, null, new CustomTagHandler()).toString());
							((TextView)textView.findViewById(R.id.address)).setTypeface(tf);
							((TextView)textView.findViewById(R.id.summary)).setTypeface(tf);		
							
							// Android requires window features to be requested before content is
							// set, so this call must stay ahead of setContentView.
							myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
							myDialog.setContentView(textView);
							
							lineaEncontrada = true;
							myDialog.show();
							
							break;
						}			
					}else{
						//GET H1 instead of U
						indiceH1 = sLine.indexOf("<h1>");
						
						if(indiceH1 != -1) {
							// Requires a closing </h1> later in the same segment; the tags are
							// then stripped from the heading.
							parada = sLine.substring(indiceH1,sLine.indexOf("</h1>"));
							parada = parada.replaceAll("\\<.*?\\>", "").trim();
						}
					}
				}
				
				if(!lineaEncontrada)
					Toast.makeText(context, "No se ha podido obtener el tiempo de espera. Pruebe en unos minutos", Toast.LENGTH_SHORT).show();
				
				// Cleared once parsing ends; the task is not run again.
				text = null;
				id = null;
				title = null;
			}
		}
	}

  	private Boolean GetInfo() {
      
	    try {
	    	// The stop id is appended to the query string as given.
	    	String url= "http://api.batura.mobi/bilbus/esperawap?stop=" + id;	
	    	// Network errors inside OpenHttpConnection are swallowed and give an empty string, so
	    	// this still returns true. False comes only when building the URL or opening the
	    	// connection throws.
	    	this.text = OpenHttpConnection(url);
	    	return true;
	    }catch(Exception e){
	    	return false;
	    }  	   	
    }

 	// Reads the remote page into a string
	private String OpenHttpConnection(String strURL) throws IOException
    {
        // Returned unchanged when the reply is not 200 or any step below throws.
        String result = "";
        URL url = new URL(strURL);
        URLConnection conn = url.openConnection();
        
        try
        {
            HttpURLConnection httpConn = (HttpURLConnection)conn;
            httpConn.setRequestMethod("GET");
            // Both the connect and the read give up after 10 seconds each.
            httpConn.setConnectTimeout(10000);
            httpConn.setReadTimeout(10000);
            
            httpConn.connect();
            
            if (httpConn.getResponseCode() == HttpURLConnection.HTTP_OK)
            {
                InputStream in = httpConn.getInputStream();
                
                // The page is decoded as ISO-8859-1. Lines are joined with no separator, so "a\nb"
                // becomes "ab" and the tag parsing sees one long string.
                BufferedReader r = new BufferedReader(new InputStreamReader(in, "ISO-8859-1"));
                StringBuilder total = new StringBuilder();
                String line;
                
                while ((line = r.readLine()) != null) {
                    total.append(line);
                }
                
                result = total.toString();
                r.close();
            }
        }
        catch (Exception ex) { }
        
        return result;
    }
  	
  	@Override
  	protected Boolean doInBackground(String... arg0) {
      
    	try {
			// The stop id comes from the constructor; the varargs are unused.
			return GetInfo(); 		  		
    	}catch (Exception e) {
			Log.e("tag", "error", e);
		}
		
		return null;
  	}
}
