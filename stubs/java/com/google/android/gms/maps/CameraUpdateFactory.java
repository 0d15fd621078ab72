/*
 * Stand-in for the Google Maps Android API's CameraUpdateFactory (not served by a registry): makes
 * camera moves to a point at a zoom, or to fit a box into a view of the given size.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

	private static final float MAX_ZOOM = 21;
	private static final int TILE = 256;

	private CameraUpdateFactory() {
	}

	public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
		return new CameraUpdate(latLng, zoom);
	}

	/** Centres the box and takes the largest Mercator zoom at which it fits inside the padding. */
	public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int width, int height, int padding) {
		double lngFraction = (bounds.northeast.longitude - bounds.southwest.longitude) / 360;
		double latFraction = (mercatorY(bounds.northeast.latitude) - mercatorY(bounds.southwest.latitude)) / (2 * Math.PI);
		double zoom = Math.min(zoomFor(width - 2 * padding, lngFraction), zoomFor(height - 2 * padding, latFraction));
		return new CameraUpdate(bounds.getCenter(), (float) Math.max(0, Math.min(MAX_ZOOM, zoom)));
	}

	private static double mercatorY(double latitude) {
		return Math.log(Math.tan(Math.PI / 4 + Math.toRadians(latitude) / 2));
	}

	private static double zoomFor(int pixels, double fraction) {
		if (fraction <= 0) return MAX_ZOOM;
		return Math.log(pixels / (TILE * fraction)) / Math.log(2);
	}
}
