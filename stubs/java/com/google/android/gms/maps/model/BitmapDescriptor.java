/*
 * Stand-in for the Google Maps Android API's BitmapDescriptor (not served by a registry): a marker
 * icon, holding what it was made from (a bitmap, a drawable resource id or a default marker hue).
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public class BitmapDescriptor {

	public final Bitmap bitmap;
	public final int resourceId;
	public final float hue;

	BitmapDescriptor(Bitmap bitmap, int resourceId, float hue) {
		this.bitmap = bitmap;
		this.resourceId = resourceId;
		this.hue = hue;
	}
}
