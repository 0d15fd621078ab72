/*
 * Fetches transit data from a REST service with HTTP GET. GetClosestStations sends source and
 * destination coordinates and parses the reply as a JSON object, while the static UpdateApp sends
 * a date and returns the raw body text. Each call creates its own Android HTTP client, sets its
 * timeouts, and closes it on success and again in the catch block. Any exception is logged and
 * becomes a null result.
 */
package com.dalsavo.bilbaoinmobile.client;

import android.net.http.AndroidHttpClient;
import android.util.Log;

import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class RestClient
{
	private static String ipAddress;
	
	
	public RestClient(String ip)
	{
		ipAddress = ip;
	}
	
	
	/**
	 * source and destination each hold x and then y; they are placed in the query unencoded, with
	 * a fixed radius of 500.
	 */
	public JSONObject GetClosestStations(String[] source, String[] destination)
	{
		AndroidHttpClient httpClient = AndroidHttpClient.newInstance("Awesome User Agent V/1.0");
		JSONObject object;
		
		try
		{
			// Connect and read timeouts of 20 seconds, given in milliseconds.
			HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 20000);
			HttpConnectionParams.setSoTimeout(httpClient.getParams(), 20000);
			
			String request = "http://www.transit-app.example/rest/api.php/getClosestStations?sourceX=" + source[0] + "&sourceY=" + source[1] + "&destinationX=" + destination[0] + "&destinationY=" + destination[1] + "&radio=500";
			Log.e("RestService",request);
			HttpGet httpGet = new HttpGet(request);
			httpGet.setHeader("content-type", "application/json");
			HttpResponse resp = httpClient.execute(httpGet);
			String respStr = EntityUtils.toString(resp.getEntity(),"UTF-8");
			object = new JSONObject(respStr);
			httpClient.close();
		}
		catch (Exception ex)
		{
			Log.e("ServicioRest", "Error!", ex);
			httpClient.close();
			object = null;
		}
		return object;
	}
	
	public static String UpdateApp(String dateFrom)
	{
		
		AndroidHttpClient httpClient = AndroidHttpClient.newInstance("Awesome User Agent V/1.0");
                String jsonString;
		
		try
		{
			HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 10000);
			HttpConnectionParams.setSoTimeout(httpClient.getParams(), 10000);
			
			// Only the date is URL-encoded, because it may hold characters that are not valid in a
			// query string.
			String request = "http://www.transit-app.example/rest/api.php/updateApp?date=" + URLEncoder.encode(dateFrom, "UTF-8");
			Log.e("RestService",request);
			HttpGet httpGet = new HttpGet(request);
			httpGet.setHeader("content-type", "application/json");
			HttpResponse resp = httpClient.execute(httpGet);
			String respStr = EntityUtils.toString(resp.getEntity(),"UTF-8");
			jsonString = respStr;
			httpClient.close();
		}
		catch (Exception ex)
		{
			Log.e("ServicioRest", "Error!", ex);
			httpClient.close();
			jsonString=null;
		}
		return jsonString;
	}
}
