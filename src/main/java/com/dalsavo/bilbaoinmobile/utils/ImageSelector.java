/*
 * Static helpers that load a bitmap from the app's private internal storage or delete a file there
 * by name.
 */
package com.dalsavo.bilbaoinmobile.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.FileInputStream;

public class ImageSelector {
	public static Bitmap GetImageFromInternal(Context context, String fileName) 
	{
	   Bitmap bmp = null;
		try {
	    FileInputStream fin = context.openFileInput(fileName);
	     bmp = BitmapFactory.decodeStream(fin);
	     fin.close();
		}
		catch (Exception ex)
		{
		}
		// Stays null when the file is missing or cannot be decoded, because errors are swallowed.
		return bmp;
	}
	
	public static void RemoveImageFromInternal(Context context, String fileName) {
		try {
			context.deleteFile(fileName);
			
		} catch (Exception ex) {
			Log.e("ImageSelector", "Error Deleting " + fileName, ex);
		}
		
	}
}
