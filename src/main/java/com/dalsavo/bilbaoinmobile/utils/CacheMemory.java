package com.dalsavo.bilbaoinmobile.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * In-memory bitmap cache keyed by URL. It uses at most an eighth of the VM's memory and drops
 * the least recently used bitmaps first.
 */
public class CacheMemory {
	
	private LruCache<String, Bitmap> cache;
	
	public CacheMemory(Context context) {
		int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
		cache = new LruCache<String, Bitmap>(maxKb) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getRowBytes() * bitmap.getHeight() / 1024 + 1;
			}
		};
	}
	
	public Bitmap get(String url) {
		return cache.get(url);
	}
	
	public void put(String url, Bitmap bitmap) {
		cache.put(url, bitmap);
	}
}
