/*
 * Robolectric tests of POI management: private POIs written straight to MainActivity.database, the
 * sorted list of the category pager, the actions of the contextual action mode, editing details,
 * and new POIs from a nearby place search or from speech. The helpers read the list of the visible
 * page, tap rows by their shown text and check category membership in the database. Phone settles
 * background work after each step.
 */
package com.dalsavo.bilbaoinmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalsavo.bilbaoinmobile.maputils.MapPlace;
import com.dalsavo.bilbaoinmobile.utils.PoiInformation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import pl.mg6.android.maps.extensions.Marker;

/** Jobs 5 to 8: POI management, editing a private POI, new POIs from the place search and by voice. */
@RunWith(AppTestRunner.class)
public class PoiJobsTest {

	private MainActivity activity;

	/**
	 * Actions of the contextual mode, opened by selecting a POI, are triggered through mMode's
	 * menu and not through the action bar's menu.
	 */
	private void modeItem(int id) {
		activity.mMode.getMenu().performIdentifierAction(id, 0);
		Phone.settle();
	}

	private Fragment shown(String tag) {
		Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
		// isVisible requires the fragment to be added, not hidden and with its view attached, so a
		// fragment kept on the back stack counts as absent.
		return fragment != null && fragment.isVisible() ? fragment : null;
	}

	private String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private List<Marker> markers() {
		return Phone.map().getMarkers();
	}

	/** Taps the row of the list that shows this text in the view with the given id. */
	private void tapRow(ListView list, int textId, String shown) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Rows are built afresh from the adapter to read their text; every matching row is
			// clicked, with its position as the id.
			View row = list.getAdapter().getView(i, null, list);
			if (text(row, textId).equals(shown))
				list.performItemClick(row, i, i);
		}
		Phone.settle();
	}

	/** The POI list of the category page on screen. */
	private ListView page() {
		View view = shown("POI_MANAGEMENT").getView();
		// The management fragment's root is either the pager itself or a group holding it first;
		// each page's ListView is tagged with its position.
		ViewPager pager = (ViewPager) (view instanceof ViewPager ? view : ((ViewGroup) view).getChildAt(0));
		return (ListView) pager.findViewWithTag(pager.getCurrentItem());
	}

	private List<String> names() {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < page().getAdapter().getCount(); i++)
			names.add(text(page().getAdapter().getView(i, null, page()), R.id.poiItemName));
		return names;
	}

	/**
	 * Saves the POI as a Google map point, then puts it in category 1 with private flag 1; returns
	 * the new id as a string.
	 */
	private String privatePoi(String title, String latitude, String longitude) {
		String id = MainActivity.database.SaveNewGoogleMapPoint(title, "Elcano Kalea, 1", latitude, longitude);
		MainActivity.database.InsertPoiInCategory("1", id, 1);
		return id;
	}

	private boolean inCategory(int category, String title, int isPrivate) {
		for (PoiInformation poi : MainActivity.database.GetPoisPerCategory(category))
			if (poi.title.equals(title) && poi.isPrivate == isPrivate)
				return true;
		return false;
	}

	@Test
	public void managedPoisAreSortedByDistanceAndActedOn() {
		activity = Phone.start();
		String near = privatePoi("Mi Rincón", "43.2640", "-2.9360");
		String far = privatePoi("Mi Terraza", "43.2700", "-2.9400");
		Phone.tap(activity, R.id.managePoisButton);
		// Sorted by distance from Phone's fix at 43.2630, -2.9350: Mi Rincón is about 140 m away,
		// Guggenheim at 43.2687, -2.9340 about 640 m, and Mi Terraza about 880 m. Names are shown
		// in upper case.
		assertEquals(Arrays.asList("MI RINCÓN", "MUSEO DE BELLAS ARTES", "MUSEO GUGGENHEIM BILBAO", "MI TERRAZA"), names());

		tapRow(page(), R.id.poiItemName, "MI RINCÓN");
		// The action mode of a private POI offers discard, and view on map then shows only that
		// POI.
		assertTrue(activity.mMode.getMenu().findItem(R.id.discard_poi).isVisible());
		modeItem(R.id.view_on_map);
		assertNotNull(shown("POI_MAP"));
		assertEquals(1, markers().size());
		assertEquals(43.2640, markers().get(0).getPosition().latitude, 1e-9);
		assertEquals(-2.9360, markers().get(0).getPosition().longitude, 1e-9);
		Phone.back(activity);

		tapRow(page(), R.id.poiItemName, "MI RINCÓN");
		modeItem(R.id.view_poi_info);
		assertEquals("Mi Rincón", text(shown("POI_DETAIL").getView(), R.id.poi_name));
		Phone.back(activity);

		tapRow(page(), R.id.poiItemName, "MI RINCÓN");
		// Removing Mi Rincón from the category keeps its record. Discarding Mi Terraza deletes it,
		// so its title reads back as null.
		modeItem(R.id.discard_poi_category);
		tapRow(page(), R.id.poiItemName, "MI TERRAZA");
		modeItem(R.id.discard_poi);
		assertEquals(Arrays.asList("MUSEO DE BELLAS ARTES", "MUSEO GUGGENHEIM BILBAO"), names());
		assertEquals("Mi Rincón", MainActivity.database.GetPrivatePoiInformation(Integer.parseInt(near)).title);
		assertFalse(inCategory(1, "Mi Rincón", 1));
		assertNull(MainActivity.database.GetPrivatePoiInformation(Integer.parseInt(far)).title);
	}

	@Test
	public void privatePoiDetailsAreEditedSavedOrCancelled() {
		activity = Phone.start();
		int id = Integer.parseInt(privatePoi("Mi Rincón", "43.2640", "-2.9360"));
		Phone.tap(activity, R.id.managePoisButton);
		tapRow(page(), R.id.poiItemName, "MI RINCÓN");
		modeItem(R.id.view_poi_info);
		View details = shown("POI_DETAIL").getView();
		assertEquals("Elcano Kalea, 1", text(details, R.id.poi_address));
		// Edit is offered in the details of a private POI.
		assertTrue(activity.getMenu().findItem(R.id.edit_poi_info).isVisible());

		Phone.menu(activity, R.id.edit_poi_info);
		EditText name = (EditText) details.findViewById(R.id.edit_poi_name);
		assertEquals(View.VISIBLE, details.findViewById(R.id.scroll_view_edit_poi).getVisibility());
		assertEquals("Mi Rincón", name.getText().toString());
		assertEquals("Elcano Kalea, 1", text(details, R.id.edit_poi_address));
		// Saving writes the new name to the database, updates the shown name and hides the editor.
		name.setText("Mi Txoko");
		modeItem(R.id.save_poi_changes);
		assertEquals("Mi Txoko", MainActivity.database.GetPrivatePoiInformation(id).title);
		assertEquals("Mi Txoko", text(details, R.id.poi_name));
		assertEquals(View.GONE, details.findViewById(R.id.scroll_view_edit_poi).getVisibility());

		Phone.menu(activity, R.id.edit_poi_info);
		name.setText("Otro nombre");
		// Ending the action mode without saving drops the edited text: the database and the label
		// keep Mi Txoko, and the name view shows again.
		activity.mMode.finish();
		Phone.settle();
		assertEquals("Mi Txoko", MainActivity.database.GetPrivatePoiInformation(id).title);
		assertEquals("Mi Txoko", text(details, R.id.poi_name));
		assertEquals(View.VISIBLE, details.findViewById(R.id.poi_name).getVisibility());
	}

	@Test
	public void nearbyPlaceBecomesAPrivatePoiInChosenCategories() {
		activity = Phone.start();
		Phone.tap(activity, R.id.managePoisButton);
		Phone.menu(activity, R.id.add_poi);
		assertNotNull(shown("NEW_POI_FRAG"));
		((Spinner) activity.findViewById(R.id.radioSpinner)).setSelection(1);
		((Spinner) activity.findViewById(R.id.typeSpinner)).setSelection(0);
		// Spinner positions 1 and 0 pick a radius and the first place type. Every resulting marker
		// uses hue 0, and the places arrive in the order the search returned them.
		Phone.tap(activity, R.id.calculateButton);
		List<String> places = new ArrayList<String>();
		Marker bar = null;
		for (Marker marker : markers()) {
			places.add(((MapPlace) marker.getData()).title);
			assertEquals(0f, marker.getIcon().hue, 0f);
			if (((MapPlace) marker.getData()).title.equals("Bar Bilbao"))
				bar = marker;
		}
		assertEquals(Arrays.asList("Café Iruña", "Bar Bilbao"), places);
		assertEquals(43.2597, bar.getPosition().latitude, 1e-9);

		// The place's dialog lists categories with Mis POIs first. Only one row is tapped, yet
		// accepting saves the POI as private in categories 5 and 3, and not in 2.
		Phone.map().clickMarker(bar);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("Bar Bilbao", text(dialog.getWindow().getDecorView(), R.id.title));
		ListView categories = (ListView) dialog.findViewById(R.id.categoryList);
		assertEquals("Mis POIs", text(categories.getAdapter().getView(0, null, categories), R.id.categoryCheck));
		tapRow(categories, R.id.categoryCheck, "Gastronomía");
		dialog.findViewById(R.id.accept).performClick();
		Phone.settle();
		assertFalse(dialog.isShowing());
		assertTrue(inCategory(5, "Bar Bilbao", 1));
		assertTrue(inCategory(3, "Bar Bilbao", 1));
		assertFalse(inCategory(2, "Bar Bilbao", 1));
	}

	@Test
	public void spokenNameFindsAKnownPoiOrAPlace() {
		activity = Phone.start();
		Phone.tap(activity, R.id.managePoisButton);
		Phone.menu(activity, R.id.add_poi);
		Phone.menu(activity, R.id.add_by_voice);
		// Both heard phrases are offered in a list.
		Phone.say("museo guggenheim", "bar bilbao");
		ListView heard = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView1);
		assertEquals(2, heard.getAdapter().getCount());
		// A phrase naming a known POI adds a marker at once, whose info is the POI's full name,
		// and no results dialog stays open.
		tapRow(heard, android.R.id.text1, "museo guggenheim");
		assertEquals(1, markers().size());
		assertEquals("Museo Guggenheim Bilbao", ((MapPlace) markers().get(0).getData()).info);
		assertEquals(43.2687, markers().get(0).getPosition().latitude, 1e-9);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		Phone.menu(activity, R.id.add_by_voice);
		Phone.say("museo guggenheim", "bar bilbao");
		heard = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView1);
		// A phrase matching no POI goes to the place search. Picking a result closes its dialog
		// and adds a second marker carrying the result's full description.
		tapRow(heard, android.R.id.text1, "bar bilbao");
		Dialog results = ShadowDialog.getLatestDialog();
		ListView found = (ListView) results.findViewById(R.id.listView1);
		tapRow(found, R.id.resultNameText, "Bar Bilbao, Plaza Nueva, 6, Bilbao, España");
		assertFalse(results.isShowing());
		assertEquals(2, markers().size());
		assertEquals("Bar Bilbao, Plaza Nueva, 6, Bilbao, España", ((MapPlace) markers().get(1).getData()).info);
		assertEquals(-2.9236, markers().get(1).getPosition().longitude, 1e-9);

		((NewPoiFragment) shown("NEW_POI_FRAG")).SetPoint("Sin longitud", new String[]{"43.2600", ""});
		// SetPoint with an empty longitude adds no marker.
		assertEquals(2, markers().size());
	}

	@Test
	public void publicPoisCannotBeRemovedAndFailuresAreReported() {
		activity = Phone.start();
		// POI 20 has no coordinates, and the row at position 2 shows an empty distance.
		MainActivity.database.SavePoi(20, "Sin sitio", "", "", "", "", "", "", "", "", "", "", "0", "0");
		MainActivity.database.InsertPoiInCategory("1", "20", 0);
		Phone.tap(activity, R.id.managePoisButton);
		assertEquals("", text(page().getAdapter().getView(2, null, page()), R.id.poiItemDistance));
		tapRow(page(), R.id.poiItemName, "SIN SITIO");
		// A public POI (flag 0) hides both discard actions. View on map then only shows the
		// map_error toast, keeping the list on screen with no markers.
		assertFalse(activity.mMode.getMenu().findItem(R.id.discard_poi).isVisible());
		assertFalse(activity.mMode.getMenu().findItem(R.id.discard_poi_category).isVisible());
		modeItem(R.id.view_on_map);
		assertEquals(activity.getString(R.string.map_error), ShadowToast.getTextOfLatestToast());
		assertNotNull(shown("POI_MANAGEMENT"));
		assertTrue(markers().isEmpty());

		Phone.menu(activity, R.id.add_poi);
		((Spinner) activity.findViewById(R.id.radioSpinner)).setSelection(0);
		((Spinner) activity.findViewById(R.id.typeSpinner)).setSelection(7);
		// With radius position 0 and type position 7 the place search fails, which shows the
		// google_error toast and leaves no markers.
		Phone.tap(activity, R.id.calculateButton);
		assertEquals(activity.getString(R.string.google_error), ShadowToast.getTextOfLatestToast());
		assertTrue(markers().isEmpty());
	}
}
