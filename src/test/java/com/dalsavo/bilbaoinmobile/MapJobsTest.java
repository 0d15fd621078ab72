/*
 * Robolectric tests that start MainActivity through Phone, which waits for the local server, sets
 * the location and drains background tasks after each user action. They drive the intro screen,
 * the category menu, the map markers and the back key. Each test checks what a user would see:
 * fragments found by tag, markers read back from the map, dialogs and toasts.
 */
package com.dalsavo.bilbaoinmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalsavo.bilbaoinmobile.utils.Category;
import com.dalsavo.bilbaoinmobile.utils.PoiInformation;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;

import pl.mg6.android.maps.extensions.GoogleMap;
import pl.mg6.android.maps.extensions.Marker;

/** Jobs 2, 3, 4 and 14: the intro screen, POIs on the map, a POI marker's dialog, back. */
@RunWith(AppTestRunner.class)
public class MapJobsTest {

	private MainActivity activity;

	/**
	 * Gives null both when no fragment has the tag and when the fragment found is not added to the
	 * activity.
	 */
	private Fragment shown(String tag) {
		Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
		return fragment != null && fragment.isAdded() ? fragment : null;
	}

	/** Taps the left menu's row of this category. */
	private void tapCategory(String title) {
		ListView list = (ListView) activity.getSlidingMenu().findViewById(R.id.poiCategoryList);
		// Every row with that title is tapped. Calling it again with the same title switches that
		// category off, which the category test relies on.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (((Category) list.getAdapter().getItem(i)).title.equals(title))
				Phone.tapRow(list, i);
	}

	private List<String> poiIdsOnMap() {
		List<String> ids = new ArrayList<String>();
		// Each marker's data is the PoiInformation of its POI, so the ids come out in the order
		// the markers were created.
		for (Marker marker : Phone.map().getMarkers())
			ids.add(((PoiInformation) marker.getData()).id);
		return ids;
	}

	@Test
	public void introButtonsHelpQuickAccessAndAd() {
		// Robolectric plays a view animation to its end in one idle unless frames are held back
		ShadowChoreographer.setPaused(true);
		activity = Phone.start();
		assertEquals(8000, ((AnimationSet) activity.findViewById(R.id.advertisement).getAnimation()).getAnimations().get(1).getStartOffset());
		ShadowChoreographer.setPaused(false);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		Animation ad = activity.findViewById(R.id.advertisement).getAnimation();
		Transformation faded = new Transformation();
		ad.getTransformation(AnimationUtils.currentAnimationTimeMillis(), faded);
		assertTrue(ad.hasEnded());
		assertEquals(0f, faded.getAlpha(), 0f);

		// While the help panel is open the intro buttons stop taking clicks, and closing the panel
		// makes them clickable again.
		Phone.tap(activity, R.id.initial_help);
		assertFalse(activity.findViewById(R.id.viewPoisButton).isClickable());
		assertFalse(activity.findViewById(R.id.calculateRouteButton).isClickable());
		Phone.tap(activity, R.id.close_initial_help);
		assertTrue(activity.findViewById(R.id.managePoisButton).isClickable());

		// The first quick access tap stores firstTime as "1". The help is then closed again, and
		// only the second tap opens the speech recognizer and its dialog.
		Phone.tap(activity, R.id.quickAccess);
		assertEquals("1", activity.getSharedPreferences("BilbaoInMobilePreferences", 0).getString("firstTime", ""));
		Phone.tap(activity, R.id.close_initial_help);
		Phone.tap(activity, R.id.quickAccess);
		assertNotNull(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
		Dialog speech = ShadowDialog.getLatestDialog();
		assertTrue(speech.isShowing());
		assertEquals("TALK NOW", ((TextView) speech.findViewById(R.id.title)).getText().toString());
		speech.dismiss();

		// Each intro button shows its fragment under a fixed tag; viewing POIs also opens the
		// sliding menu.
		Phone.tap(activity, R.id.calculateRouteButton);
		assertNotNull(shown("CALCULATE_ROUTE"));
		Phone.back(activity);
		Phone.tap(activity, R.id.managePoisButton);
		assertNotNull(shown("POI_MANAGEMENT"));
		Phone.back(activity);
		Phone.tap(activity, R.id.viewPoisButton);
		assertNotNull(shown("EMPTY"));
		assertTrue(activity.getSlidingMenu().isMenuShowing());
	}

	@Test
	public void categoryRowsPutTheirPoisOnTheMapAndClearEmptiesIt() {
		activity = Phone.start();
		ViewGroup mapLayout = (ViewGroup) activity.findViewById(R.id.layout_map);
		int mapLayers = mapLayout.getChildCount();
		Phone.tap(activity, R.id.leftSlidingMenu);
		assertTrue(activity.getSlidingMenu().isMenuShowing());

		// a POI missing one coordinate gets no marker
		MainActivity.database.SavePoi(20, "Sin longitud", "", "", "43.2600", "", "", "", "", "", "", "", "0", "0");
		MainActivity.database.InsertPoiInCategory("1", "20", 0);
		tapCategory("Museos");
		assertEquals("[1, 2]", poiIdsOnMap().toString());
		Marker guggenheim = Phone.map().getMarkers().get(0);
		assertEquals(43.2687, guggenheim.getPosition().latitude, 1e-9);
		assertEquals(-2.9340, guggenheim.getPosition().longitude, 1e-9);
		assertNotNull(guggenheim.getIcon().bitmap);
		tapCategory("Museos");
		assertTrue(poiIdsOnMap().isEmpty());

		tapCategory("Espectáculos");
		assertEquals("[7, 8, 9]", poiIdsOnMap().toString());
		// Clear removes every marker, closes the menu and leaves the map layout with as many
		// children as at start. A later category tap adds its markers again instead of switching
		// them off.
		Phone.menu(activity, R.id.clear);
		assertTrue(poiIdsOnMap().isEmpty());
		assertFalse(activity.getSlidingMenu().isMenuShowing());
		assertEquals(mapLayers, mapLayout.getChildCount());
		tapCategory("Museos");
		assertEquals("[1, 2]", poiIdsOnMap().toString());
	}

	@Test
	public void tappingAPoiMarkerShowsItsDetailsAndGoesToIt() {
		activity = Phone.start();
		tapCategory("Museos");
		GoogleMap map = Phone.map();
		// The marker dialog shows the POI's name and its single offer. Its thumbnail is a
		// BitmapDrawable once settle has let ImageLoader's download finish.
		map.clickMarker(map.getMarkers().get(0));
		Phone.settle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Museo Guggenheim Bilbao", ((TextView) dialog.findViewById(R.id.poi_name)).getText().toString());
		LinearLayout offers = (LinearLayout) dialog.findViewById(R.id.offerLayout);
		assertEquals(1, offers.getChildCount());
		assertEquals("Entrada a mitad de precio los martes", ((TextView) offers.getChildAt(0)).getText().toString());
		assertTrue(((ImageView) dialog.findViewById(R.id.thumbnail)).getDrawable() instanceof BitmapDrawable);
		dialog.dismiss();

		map.clickMarker(map.getMarkers().get(1));
		Phone.settle();
		// Go to opens the route fragment with the POI's name. Origin and destination share their
		// nearest stop, so the walking case is taken and drawn as polylines.
		ShadowDialog.getLatestDialog().findViewById(R.id.button_go_to).performClick();
		Phone.settle();
		Fragment route = shown("CALCULATE_ROUTE");
		assertEquals("Museo de Bellas Artes", route.getArguments().getString("name"));
		assertEquals("Origin and destination are by the same stop: route on foot", ShadowToast.getTextOfLatestToast());
		assertFalse(map.getPolylines().isEmpty());
	}

	@Test
	public void backPopsScreensThenTwiceWithinTwoSecondsExits() {
		activity = Phone.start();
		Phone.tap(activity, R.id.viewPoisButton);
		tapCategory("Museos");
		// Back from the POI list returns to the intro and clears the markers it placed.
		Phone.back(activity);
		assertNull(shown("EMPTY"));
		assertNotNull(shown("INTRO_FRAG"));
		assertTrue(poiIdsOnMap().isEmpty());

		// Exit timing, traced: back at t=0 shows the toast. At t=3 s the press is more than two
		// seconds later, so it only shows the toast again. At t=4 s it falls within two seconds
		// and the activity finishes.
		Phone.back(activity);
		assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Phone.back(activity);
		assertFalse(activity.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Phone.back(activity);
		assertTrue(activity.isFinishing());
	}
}
