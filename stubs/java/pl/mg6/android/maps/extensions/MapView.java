/*
 * Stand-in for the Android Maps Extensions' MapView (not served by a registry): an empty view,
 * inflatable from XML, that owns a GoogleMap stand-in.
 */
package pl.mg6.android.maps.extensions;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

	private final GoogleMap map = new GoogleMap();

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Nothing is drawn, so there is no saved map state to restore. */
	public void onCreate(Bundle savedInstanceState) {
	}

	/** Nothing is drawn, so there is no rendering to resume. */
	public void onResume() {
	}

	/** Nothing is drawn, so there is no rendering to pause. */
	public void onPause() {
	}

	/** Nothing is drawn, so there is nothing to release. */
	public void onDestroy() {
	}

	public GoogleMap getExtendedMap() {
		return map;
	}
}
