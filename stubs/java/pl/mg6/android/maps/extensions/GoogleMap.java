/*
 * Stand-in for the Android Maps Extensions' GoogleMap (not served by a registry): a map that draws
 * nothing but keeps its markers, lines and camera. clickMarker and clickMap stand for the user's
 * taps, which the real renderer would report.
 */
package pl.mg6.android.maps.extensions;

import android.view.View;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	public static class UiSettings {

		private boolean myLocationButtonEnabled;
		private boolean zoomControlsEnabled = true;

		public void setMyLocationButtonEnabled(boolean enabled) {
			myLocationButtonEnabled = enabled;
		}

		public void setZoomControlsEnabled(boolean enabled) {
			zoomControlsEnabled = enabled;
		}
	}

	private final List<Marker> markers = new ArrayList<Marker>();
	private final List<PolylineOptions> polylines = new ArrayList<PolylineOptions>();
	private final UiSettings uiSettings = new UiSettings();
	private LatLng cameraTarget;
	private float cameraZoom;
	private boolean myLocationEnabled;
	private OnMapClickListener mapClickListener;
	private OnMarkerClickListener markerClickListener;

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(this, options.getPosition(), options.getIcon());
		markers.add(marker);
		return marker;
	}

	void removeMarker(Marker marker) {
		markers.remove(marker);
	}

	/** A copy, so callers may remove markers while going through it. */
	public List<Marker> getMarkers() {
		return new ArrayList<Marker>(markers);
	}

	/** Nothing is clustered or hidden here, so every marker on the map is displayed. */
	public List<Marker> getDisplayedMarkers() {
		return new ArrayList<Marker>(markers);
	}

	public void addPolyline(PolylineOptions options) {
		polylines.add(options);
	}

	/** The lines drawn since the last clear(). */
	public List<PolylineOptions> getPolylines() {
		return new ArrayList<PolylineOptions>(polylines);
	}

	public void clear() {
		for (Marker marker : getMarkers()) {
			marker.remove();
		}
		polylines.clear();
	}

	public void animateCamera(CameraUpdate update) {
		cameraTarget = update.target;
		cameraZoom = update.zoom;
	}

	public LatLng getCameraTarget() {
		return cameraTarget;
	}

	public float getCameraZoom() {
		return cameraZoom;
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mapClickListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	/**
	 * The user taps a marker. Unless the listener returns true (handled), the map does its default:
	 * it centres the camera on the marker and shows the marker's info window.
	 */
	public boolean clickMarker(Marker marker) {
		boolean handled = markerClickListener != null && markerClickListener.onMarkerClick(marker);
		if (!handled) {
			cameraTarget = marker.getPosition();
			marker.showInfoWindow();
		}
		return handled;
	}

	/** The user taps the map at a point away from any marker. */
	public void clickMap(LatLng point) {
		if (mapClickListener != null) mapClickListener.onMapClick(point);
	}
}
