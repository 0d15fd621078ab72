/*
 * Shows a remote image in an ImageView. DisplayImage records the URL as the view's latest request,
 * shows a bitmap already in MainActivity.memory at once, and otherwise starts an ImageLoaderTask.
 * The task downloads and decodes off the UI thread and stores any decoded bitmap in the shared
 * cache. Back on the UI thread it sets the bitmap only if the view still wants that URL.
 */
package com.dalsavo.bilbaoinmobile.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import com.dalsavo.bilbaoinmobile.MainActivity;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Loads remote images into ImageViews. Bitmaps are downloaded in the background and kept in
 * MainActivity.memory, so an image already loaded is shown at once.
 */
public class ImageLoader {
	
	// Last URL asked for each view, so a late download does not overwrite a newer image
	private Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	
	public ImageLoader(Context context) {
	}
	
	public void DisplayImage(String url, ImageView imageView) {
		// Recorded before the cache check, so a cache hit also supersedes any download still
		// running for an older URL of the same view.
		imageViews.put(imageView, url);
		Bitmap bitmap = MainActivity.memory.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		} else {
			new ImageLoaderTask(url, imageView).execute();
		}
	}
	
	private class ImageLoaderTask extends AsyncTask<Void, Void, Bitmap> {
		
		private String url;
		private ImageView imageView;
		
		public ImageLoaderTask(String url, ImageView imageView) {
			this.url = url;
			this.imageView = imageView;
		}
		
		@Override
		protected Bitmap doInBackground(Void... params) {
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(10000);
				try {
					// A non-200 reply, a stream that does not decode (decodeStream gives null) or
					// any exception ends as null, and the view keeps its current image.
					if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
						return null;
					InputStream in = conn.getInputStream();
					Bitmap bitmap = BitmapFactory.decodeStream(in);
					in.close();
					if (bitmap != null)
						MainActivity.memory.put(url, bitmap);
					return bitmap;
				} finally {
					conn.disconnect();
				}
			} catch (Exception e) {
				Log.e("ImageLoader", "Error loading " + url, e);
				return null;
			}
		}
		
		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// Runs on the UI thread. If the view was asked for another URL in the meantime, for
			// example a reused list row, the result is dropped but stays cached.
			if (bitmap != null && url.equals(imageViews.get(imageView)))
				imageView.setImageBitmap(bitmap);
		}
	}
}
