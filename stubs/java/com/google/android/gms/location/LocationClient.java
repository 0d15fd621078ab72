/*
 * Stand-in for Google Play services' LocationClient (not served by a registry): the device's
 * location, read from Android's LocationManager.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;

import com.google.android.gms.common.GooglePlayServicesClient.ConnectionCallbacks;
import com.google.android.gms.common.GooglePlayServicesClient.OnConnectionFailedListener;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private final Context context;
	private final ConnectionCallbacks callbacks;
	private boolean connected;

	public LocationClient(Context context, ConnectionCallbacks callbacks,
			OnConnectionFailedListener failedListener) {
		this.context = context;
		this.callbacks = callbacks;
	}

	public void connect() {
		connected = true;
		callbacks.onConnected(new Bundle());
	}

	public void disconnect() {
		connected = false;
	}

	public boolean isConnected() {
		return connected;
	}

	/** The phone's last known position: GPS first, then network, then any provider; else null. */
	public Location getLastLocation() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		List<String> providers = new ArrayList<String>();
		providers.add(LocationManager.GPS_PROVIDER);
		providers.add(LocationManager.NETWORK_PROVIDER);
		providers.addAll(manager.getAllProviders());
		for (String provider : providers) {
			Location location = manager.getLastKnownLocation(provider);
			if (location != null) return location;
		}
		return null;
	}

	/** The app never asks for updates, so there are none to stop. */
	public void removeLocationUpdates(LocationListener listener) {
	}
}
