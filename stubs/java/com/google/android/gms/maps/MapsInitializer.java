/*
 * Stand-in for the Google Maps Android API's MapsInitializer (not served by a registry): readies
 * the map factories. The stand-in needs no set-up, so the services always count as available.
 */
package com.google.android.gms.maps;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;

public final class MapsInitializer {

	private MapsInitializer() {
	}

	public static void initialize(Context context) throws GooglePlayServicesNotAvailableException {
	}
}
