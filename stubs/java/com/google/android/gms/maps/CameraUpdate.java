/*
 * Stand-in for the Google Maps Android API's CameraUpdate (not served by a registry): where a
 * camera move goes, as the point to centre and the zoom level.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public class CameraUpdate {

	public final LatLng target;
	public final float zoom;

	CameraUpdate(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}
}
