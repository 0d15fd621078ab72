/*
 * Stand-in for the Android Maps Extensions' Marker (not served by a registry): a marker on a
 * GoogleMap stand-in, with its position, icon, the data the app attaches and its info window state.
 */
package pl.mg6.android.maps.extensions;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;

public class Marker {

	private final GoogleMap map;
	private final LatLng position;
	private final BitmapDescriptor icon;
	private Object data;
	private boolean infoWindowShown;

	Marker(GoogleMap map, LatLng position, BitmapDescriptor icon) {
		this.map = map;
		this.position = position;
		this.icon = icon;
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}

	public LatLng getPosition() {
		return position;
	}

	public BitmapDescriptor getIcon() {
		return icon;
	}

	/** The app gives its markers no title or snippet (MarkerOptions carry only position and icon). */
	public String getTitle() {
		return null;
	}

	public String getSnippet() {
		return null;
	}

	void showInfoWindow() {
		infoWindowShown = true;
	}

	public void hideInfoWindow() {
		infoWindowShown = false;
	}

	public boolean isInfoWindowShown() {
		return infoWindowShown;
	}

	public void remove() {
		infoWindowShown = false;
		map.removeMarker(this);
	}
}
