package com.dalsavo.bilbaoinmobile.tasks;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * Downloads the image at url and saves it as a private app file called name, re-encoded as PNG.
 * The pre- and post-execute hooks do nothing.
 */
public class ImageDownloadTask extends AsyncTask<String, Void, Boolean> {
	
	private String url;
	private String name;
	private Context context;

	public ImageDownloadTask(Activity activity, String urlImage, String nameImage) {
		context = activity;
		url = urlImage;
		name = nameImage;
	}

	@Override
	protected void onPreExecute()  {
	}

	@Override
	protected void onPostExecute(Boolean response) {
	}

	/*
	 * Downloads the remote image file and writes it into the filesystem of the device as a file within 'context'
	 * context: to open the file in write mode with Context.MODE_PRIVATE (overwrites) 
	 * URL: to get the corresponding remote file
	 * name: of the file to store
	 */
	private void GetImage(String URL, BitmapFactory.Options bmOptions)
    { 
        try 
        {
        	Log.e("ImageDownloadTask", "Descargamos el siguiente archivo: " + URL);
            
        	// A reply other than 200, or a connection error, gives a null stream and no image. The
        	// failure is caught below and logged, and the stored file is left as it was.
        	InputStream in = OpenHttpConnection(URL);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, bmOptions); 
            if (bitmap == null) throw new IOException("No image at " + URL);

            // MODE_PRIVATE replaces any existing file with the same name.
            FileOutputStream fos = context.openFileOutput(name, Context.MODE_PRIVATE);
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            
            fos.close();
            in.close();
        } 
        catch (Exception e) 
        {
        	e.printStackTrace();
            Log.e("ImageDownloader", "", e);
        }
    } 
 	
	/*
	 * Opens an InputStream for the desired remote URL
	 * strURL: the URL to open a connection
	 * return the InputStream for the URL
	*/
	private InputStream OpenHttpConnection(String strURL) throws IOException
    {
        InputStream inputStream = null;
        URL url = new URL(strURL);
        URLConnection conn = url.openConnection();
        
        try
        {
            // The cast assumes an http or https URL; any other scheme fails inside this try and
            // returns null.
            HttpURLConnection httpConn = (HttpURLConnection)conn;
            httpConn.setRequestMethod("GET");
            httpConn.connect();
            
            // Any status other than 200 returns null instead of throwing.
            if (httpConn.getResponseCode() == HttpURLConnection.HTTP_OK)
            {
                inputStream = httpConn.getInputStream();
            }
        }
        catch (Exception ex)
        {
        	ex.printStackTrace();
        }
        return inputStream;
    }

	@Override
	protected Boolean doInBackground(String... params) {

		try {
			
			BitmapFactory.Options bmOptions = new BitmapFactory.Options();
            // A sample size of 1 decodes the image at full resolution.
            bmOptions.inSampleSize = 1;
            
             GetImage(this.url, bmOptions); 
            
            // GetImage catches its own exceptions, so the result is true whenever it returns.
            return true;
		}
		catch (Exception e) {
			Log.e("ImageDownloadTask", "ERROR", e);
			return false;
		}
	}
}
