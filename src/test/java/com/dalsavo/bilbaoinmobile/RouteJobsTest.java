/*
 * End-to-end Robolectric tests drive MainActivity through the route screen, POI markers, voice
 * input and settings, and assert on fragments found by tag, map markers and polylines, dialogs and
 * toasts. Each test first starts the activity through Phone.start or Phone.launch and keeps it in
 * the activity field, which the non-static helpers read, so those helpers work only after that
 * start. openRouteScreen and goToSanMames bring the app to a known screen. routeView, settingsView
 * and dialogList look up views inside the CALCULATE_ROUTE or APP_SETTINGS fragment or the latest
 * dialog, and stops gathers the Station data held by the map's markers.
 */
package com.dalsavo.bilbaoinmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.speech.SpeechRecognizer;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.MenuWrapper;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;
import com.dalsavo.bilbaoinmobile.layoututils.PoiSelectionViewPagerAdapter;
import com.dalsavo.bilbaoinmobile.maputils.MapPlace;
import com.dalsavo.bilbaoinmobile.maputils.PathStep;
import com.dalsavo.bilbaoinmobile.maputils.RouteType;
import com.dalsavo.bilbaoinmobile.maputils.Station;
import com.dalsavo.bilbaoinmobile.utils.PoiInformation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;

import pl.mg6.android.maps.extensions.Marker;

/** Jobs 9-13: route, route to a POI, bus stop wait times, voice commands, settings. */
@RunWith(AppTestRunner.class)
public class RouteJobsTest {

	/**
	 * Position handed to Phone.setFix wherever a route has to start from the current position.
	 */
	private static final double CASCO_VIEJO_LAT = 43.2590, CASCO_VIEJO_LNG = -2.9240;

	/**
	 * Assigned at the start of every test; routeView, settingsView, speak and tapSetting
	 * dereference it, so calling them earlier throws NullPointerException.
	 */
	private MainActivity activity;

	/**
	 * GPS fills the source and row 0 of the POI list fills the destination, the category pager is
	 * checked, then calculating must give two bus stop markers and one instruction per polyline on
	 * the right menu.
	 */
	@Test
	public void routeFromGpsToAPoiFromTheListIsDrawnWithInstructions() {
		openRouteScreen();
		Phone.setFix(CASCO_VIEJO_LAT, CASCO_VIEJO_LNG);
		Phone.menu(activity, R.id.gpsInput);
		// Tapping the destination field makes it the target of the next input item, so the POI
		// picked below lands in destinationText while the source keeps the GPS value.
		routeView(R.id.destinationLayout).performClick();
		Phone.menu(activity, R.id.poiListInput);
		Fragment picker = activity.getSupportFragmentManager().findFragmentByTag("POI_SELECTION");
		Phone.tapRow((ListView) picker.getView().findViewWithTag(0), 0);
		// Choosing a row must also remove the picker fragment, not just fill the field.
		assertFalse(picker.isAdded());
		assertEquals("Current position", routeText(R.id.sourceText));
		assertEquals("Estadio San Mamés", routeText(R.id.destinationText));
		((RouteFragment) activity.getSupportFragmentManager().findFragmentByTag("CALCULATE_ROUTE")).PoiListIconClicked();
		Phone.settle();
		// PoiListIconClicked adds a new picker, so it is looked up again rather than reusing the
		// removed one.
		picker = activity.getSupportFragmentManager().findFragmentByTag("POI_SELECTION");
		// The pager is the picker view's first child; moving it to page 1 must make the adapter
		// report the id of the second category in the database.
		ViewPager pages = (ViewPager) ((ViewGroup) picker.getView()).getChildAt(0);
		pages.setCurrentItem(1);
		Phone.settle();
		assertEquals(MainActivity.database.GetCategoriesList().get(1).id, ((PoiSelectionViewPagerAdapter) pages.getAdapter()).getCurrentCategory());
		((DialogFragment) picker).dismiss();

		// Calculating hides the request panel; the stop markers are read in the order stops()
		// meets them on the map.
		routeView(R.id.calculateIcon).performClick();
		Phone.settle();
		assertEquals(View.INVISIBLE, routeView(R.id.routeRequestPanel).getVisibility());
		List<Station> stops = stops();
		assertEquals(2, stops.size());
		assertEquals("Plaza Nueva", stops.get(0).name);
		assertEquals("Sabino Arana", stops.get(1).name);
		assertEquals("27", stops.get(0).lineName);

		// The secondary sliding menu is hidden until the rightSlidingMenu view is clicked.
		View right = activity.getSlidingMenu().getSecondaryMenu();
		assertFalse(right.isShown());
		activity.findViewById(R.id.rightSlidingMenu).performClick();
		assertTrue(right.isShown());
		assertEquals("Current position", ((TextView) right.findViewById(R.id.sourceText)).getText().toString());
		ListView instructions = (ListView) right.findViewById(R.id.instructionsList);
		// One instruction row per polyline, so a change to either the steps or the drawing must
		// keep both counts equal.
		assertEquals(Phone.map().getPolylines().size(), instructions.getCount());
		for (int i = 0; i < instructions.getCount(); i++)
			if (((PathStep) instructions.getItemAtPosition(i)).type == RouteType.Bus) {
				View row = instructions.getAdapter().getView(i, null, instructions);
				assertTrue(((TextView) row.findViewById(R.id.instructionSummary)).getText().toString().contains("27"));
				Phone.tapRow(instructions, i);
			}
		// Camera target compared within 1e-6 degrees.
		assertEquals(43.2596, Phone.map().getCameraTarget().latitude, 1e-6);
		assertEquals(-2.9238, Phone.map().getCameraTarget().longitude, 1e-6);
	}

	/**
	 * Voice, QR scan and keyboard search each fill whichever field was tapped last; this pair of
	 * places then gives a toast, no stop markers and car steps.
	 */
	@Test
	public void voiceQrAndKeyboardFillTheChosenFieldAndAFarPlaceGetsACarRoute() {
		openRouteScreen();
		routeView(R.id.destinationLayout).performClick();
		Phone.menu(activity, R.id.voiceInput);
		Phone.say("teatro arriaga", "teatro de arriba");
		// Row 0 of the latest dialog's result list is chosen from the two spoken candidates.
		Phone.tapRow(dialogList(), 0);
		assertEquals("Teatro Arriaga", routeText(R.id.destinationText));
		// The source stays empty because only the destination field was selected.
		assertEquals("", routeText(R.id.sourceText));

		routeView(R.id.sourceLayout).performClick();
		Phone.menu(activity, R.id.qrInput);
		// QR input must start a scan activity for a result; its answer is fed back with a
		// SCAN_RESULT extra.
		Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());
		shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "Catedral de Santiago"));
		Phone.settle();
		assertEquals("Catedral de Santiago", routeText(R.id.sourceText));

		routeView(R.id.destinationLayout).performClick();
		// The keyboard item's action view is a SearchView; the query is set without submitting and
		// the searchIcon item runs the search.
		MenuItem keyboard = activity.getMenu().findItem(R.id.keyboardInput);
		keyboard.expandActionView();
		((SearchView) keyboard.getActionView()).setQuery("etxebarria", false);
		Phone.menu(activity, R.id.searchIcon);
		Phone.tapRow(dialogList(), 0);
		// Only the start of the text is checked, so anything the app appends after the name does
		// not matter.
		assertTrue(routeText(R.id.destinationText).startsWith("Parque de Etxebarria"));
		assertEquals("Catedral de Santiago", routeText(R.id.sourceText));

		routeView(R.id.calculateIcon).performClick();
		Phone.settle();
		// For this pair the app must show the bilbobus_line_far toast instead of drawing bus
		// stops.
		assertEquals(activity.getString(R.string.bilbobus_line_far), ShadowToast.getTextOfLatestToast());
		assertTrue(stops().isEmpty());
		// Car steps are counted from marker data; markers holding any other type are skipped.
		int cars = 0;
		for (Marker m : Phone.map().getMarkers())
			if (m.getData() instanceof PathStep && ((PathStep) m.getData()).type == RouteType.Car)
				cars++;
		assertTrue(cars > 0);
	}

	/**
	 * Calculating with no destination, and choosing GPS for both fields, must both be refused with
	 * a toast.
	 */
	@Test
	public void emptyOrRepeatedPointsAreRefused() {
		openRouteScreen();
		View calculate = routeView(R.id.calculateIcon);
		assertFalse(calculate.isClickable());
		// performClick runs the listener even when the view is not clickable, so the refusal toast
		// and the empty polyline list are both checked.
		calculate.performClick();
		Phone.settle();
		assertEquals(activity.getString(R.string.route_destination_empty), ShadowToast.getTextOfLatestToast());
		assertTrue(Phone.map().getPolylines().isEmpty());

		// GPS fills the source; GPS again for the destination repeats the point, so the field
		// stays empty and calculate stays disabled.
		Phone.menu(activity, R.id.gpsInput);
		routeView(R.id.destinationLayout).performClick();
		Phone.menu(activity, R.id.gpsInput);
		assertEquals(activity.getString(R.string.route_repeated_point), ShadowToast.getTextOfLatestToast());
		assertEquals("", routeText(R.id.destinationText));
		assertFalse(calculate.isClickable());
	}

	/**
	 * Go to in a POI marker's dialog opens the route screen with the source layout gone and the
	 * route already calculated from the fix.
	 */
	@Test
	public void goToFromAPoiMarkerDrawsTheRouteFromTheFix() {
		goToSanMames();
		assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("CALCULATE_ROUTE"));
		assertEquals(View.GONE, routeView(R.id.sourceLayout).getVisibility());
		View right = activity.getSlidingMenu().getSecondaryMenu();
		assertEquals("Current position", ((TextView) right.findViewById(R.id.sourceText)).getText().toString());
		assertEquals("Estadio San Mamés", ((TextView) right.findViewById(R.id.destinationText)).getText().toString());
		assertEquals(2, stops().size());
		// Id 101 is the stop whose marker the wait-time test clicks.
		assertEquals("101", stops().get(0).id);
		assertFalse(Phone.map().getPolylines().isEmpty());
	}

	/**
	 * Clicking the marker whose Station id is 101 must open a dialog with line and stop as title
	 * and a wait time as address.
	 */
	@Test
	public void tappingABusStopOfTheRouteShowsItsWaitTime() {
		goToSanMames();
		for (Marker m : Phone.map().getMarkers())
			if (m.getData() instanceof Station && ((Station) m.getData()).id.equals("101"))
				Phone.map().clickMarker(m);
		Phone.settle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("27. Plaza Nueva", dialogText(dialog, R.id.title));
		// The wait time is a number of minutes or a text starting with llegando; the actual text
		// is the failure message.
		assertTrue(dialogText(dialog, R.id.address), dialogText(dialog, R.id.address).matches("\\d+ min|llegando.*"));
		assertEquals("Parada: Plaza Nueva", dialogText(dialog, R.id.summary));
	}

	/**
	 * Voice on the intro screen: an unknown phrase, retry rules on errors, a nearby search, a
	 * named POI, a cancelled listen, and go to without and with a fix.
	 */
	@Test
	public void voiceCommandsOnTheMainScreen() {
		activity = Phone.start();
		activity.getSharedPreferences("BilbaoInMobilePreferences", 0).edit().putString("firstTime", "2").commit();
		speak("pon música");
		// An unknown command shows voice_no_command and keeps the listening dialog open.
		assertEquals(activity.getString(R.string.voice_no_command), ShadowToast.getTextOfLatestToast());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// hearing nothing usable listens again; an error that would only come back does not
		SpeechRecognizer first = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
		// The intent is compared by identity: a new object as last intent means listening was
		// started again.
		Intent asked = shadowOf(first).getLastRecognizerIntent();
		shadowOf(first).triggerOnError(SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS);
		assertSame(asked, shadowOf(first).getLastRecognizerIntent());
		shadowOf(first).triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
		assertNotSame(asked, shadowOf(first).getLastRecognizerIntent());
		// The search opens NEW_POI_FRAG with exactly one marker, and every marker must have hue 0
		// exactly.
		Phone.say("busca farmacia a 500 metros");
		assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("NEW_POI_FRAG"));
		List<String> places = new ArrayList<String>();
		for (Marker m : Phone.map().getMarkers()) {
			places.add(((MapPlace) m.getData()).title);
			assertEquals(0f, m.getIcon().hue, 0f);
		}
		assertEquals(Arrays.asList("Farmacia Moyua"), places);

		// Going back restores INTRO_FRAG, which speak needs for its quick access button.
		Phone.back(activity);
		speak("busca teatro arriaga");
		assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("POI_MAP"));
		// A named POI opens POI_MAP with it as the first marker, and by then the first recognizer
		// is destroyed.
		assertEquals("Teatro Arriaga", ((PoiInformation) Phone.map().getMarkers().get(0).getData()).title);
		assertTrue(shadowOf(first).isDestroyed());

		// cancelled: listening does not start again
		Phone.back(activity);
		activity.getSupportFragmentManager().findFragmentByTag("INTRO_FRAG").getView().findViewById(R.id.quickAccess).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.alertCancel).performClick();
		// The latest recognizer belongs to the cancelled listen; its last intent must stay the
		// same after NO_MATCH.
		SpeechRecognizer cancelled = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
		asked = shadowOf(cancelled).getLastRecognizerIntent();
		shadowOf(cancelled).triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
		assertSame(asked, shadowOf(cancelled).getLastRecognizerIntent());

		// With the last GPS location set to null, go to must fail with route_request_error_text;
		// after a fix it opens CALCULATE_ROUTE with two stops.
		shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
		speak("ir a san mamés");
		assertEquals(activity.getString(R.string.route_request_error_text), ShadowToast.getTextOfLatestToast());
		Phone.back(activity);
		Phone.setFix(CASCO_VIEJO_LAT, CASCO_VIEJO_LNG);
		speak("ir a san mamés");
		assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("CALCULATE_ROUTE"));
		assertEquals("Estadio San Mamés", ((TextView) activity.getSlidingMenu().getSecondaryMenu().findViewById(R.id.destinationText)).getText().toString());
		assertEquals(2, stops().size());
	}

	/**
	 * Settings items 1, 2 and 0 each show only their own panel; picking a language stores it,
	 * finishes the activity and starts MainActivity again in that language, and the dialog
	 * switches back.
	 */
	@Test
	public void settingsShowJoinAboutAndRestartInTheChosenLanguage() {
		ActivityController<MainActivity> english = Phone.launch();
		activity = english.get();
		tapSetting(1);
		assertPanelShown(R.id.joinLayout);
		assertTrue(settingsText(R.id.text_join_movein).contains("MoveIn"));
		tapSetting(2);
		assertPanelShown(R.id.aboutCBTLayout);
		assertTrue(settingsText(R.id.text_about_cbt).contains("Bilbao in Mobile"));
		tapSetting(0);
		assertPanelShown(R.id.languageConfigurationLayout);
		ListView languages = (ListView) settingsView(R.id.languageListView);
		// Row 0 is Spanish and row 1 English; the row text itself is what gets stored.
		assertEquals("Spanish", languages.getItemAtPosition(0));
		assertEquals("English", languages.getItemAtPosition(1));

		Phone.tapRow(languages, 0);
		assertEquals("Spanish", activity.getSharedPreferences("BilbaoInMobilePreferences", 0).getString("language", null));
		assertTrue(activity.isFinishing());
		Intent restart = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
		// as on a phone, the old activity ends after the new one has started
		english.pause();
		// The new activity is built from the captured restart intent and set up before the old one
		// is stopped and destroyed.
		ActivityController<MainActivity> restarted = Robolectric.buildActivity(MainActivity.class, restart).setup();
		MainActivity spanish = restarted.get();
		Phone.settle();
		english.stop().destroy();
		restarted.pause().resume();
		// The category list must still be filled after the old activity is destroyed.
		assertFalse(MainActivity.database.GetCategoriesList().isEmpty());
		View intro = spanish.getSupportFragmentManager().findFragmentByTag("INTRO_FRAG").getView();
		// Spanish texts in the intro view and in resources show the restart picked up the stored
		// language.
		assertEquals("Calcular ruta", ((TextView) intro.findViewById(R.id.calculateRouteButton)).getText().toString());
		assertEquals("Idioma", spanish.getString(R.string.language));

		// The dialog picks by item index: item 1 stores English and restarts again.
		new LanguageSelectionDialogFragment().show(spanish.getSupportFragmentManager(), "LANGUAGE");
		Phone.settle();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		Phone.settle();
		assertEquals("English", spanish.getSharedPreferences("BilbaoInMobilePreferences", 0).getString("language", null));
		assertTrue(spanish.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(spanish).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Leaves activity set and the CALCULATE_ROUTE fragment shown, ready for routeView.
	 */
	private void openRouteScreen() {
		activity = Phone.start();
		activity.getSupportFragmentManager().findFragmentByTag("INTRO_FRAG").getView().findViewById(R.id.calculateRouteButton).performClick();
		Phone.settle();
	}

	/**
	 * Sets the fix first, opens the POI list, selects category row 0, clicks the marker with that
	 * title and presses go to in the latest dialog.
	 */
	private void goToSanMames() {
		activity = Phone.start();
		Phone.setFix(CASCO_VIEJO_LAT, CASCO_VIEJO_LNG);
		activity.getSupportFragmentManager().findFragmentByTag("INTRO_FRAG").getView().findViewById(R.id.viewPoisButton).performClick();
		Phone.settle();
		Phone.tapRow((ListView) activity.getSlidingMenu().findViewById(R.id.poiCategoryList), 0);
		for (Marker m : Phone.map().getMarkers())
			if (m.getData() instanceof PoiInformation && ((PoiInformation) m.getData()).title.equals("Estadio San Mamés"))
				Phone.map().clickMarker(m);
		ShadowDialog.getLatestDialog().findViewById(R.id.button_go_to).performClick();
		Phone.settle();
	}

	/**
	 * Needs INTRO_FRAG present, which is why tests go back before speaking again.
	 */
	private void speak(String phrase) {
		activity.getSupportFragmentManager().findFragmentByTag("INTRO_FRAG").getView().findViewById(R.id.quickAccess).performClick();
		Phone.settle();
		Phone.say(phrase);
	}

	/** The settings submenu's items have no ids: tapped as the platform's menu does. */
	private void tapSetting(int index) {
		// The ActionBarSherlock wrapper is unwrapped to reach the platform MenuBuilder, whose
		// performItemAction runs the submenu item at that position as a tap would, with flags 0.
		android.view.Menu menu = ((MenuWrapper) activity.getMenu()).unwrap();
		((com.android.internal.view.menu.MenuBuilder) menu).performItemAction(menu.findItem(R.id.settings).getSubMenu().getItem(index), 0);
		Phone.settle();
	}

	/**
	 * Throws NullPointerException if APP_SETTINGS is not present.
	 */
	private View settingsView(int id) {
		return activity.getSupportFragmentManager().findFragmentByTag("APP_SETTINGS").getView().findViewById(id);
	}

	private String settingsText(int id) {
		return ((TextView) settingsView(id)).getText().toString();
	}

	/**
	 * Only the given panel may be VISIBLE; the other two must be INVISIBLE, not GONE.
	 */
	private void assertPanelShown(int shown) {
		for (int id : new int[] {R.id.languageConfigurationLayout, R.id.joinLayout, R.id.aboutCBTLayout})
			assertEquals(id == shown ? View.VISIBLE : View.INVISIBLE, settingsView(id).getVisibility());
	}

	/**
	 * Looked up on each call, so views are always read from the fragment currently holding that
	 * tag.
	 */
	private View routeView(int id) {
		return activity.getSupportFragmentManager().findFragmentByTag("CALCULATE_ROUTE").getView().findViewById(id);
	}

	private String routeText(int id) {
		return ((TextView) routeView(id)).getText().toString();
	}

	/**
	 * Station data in the order the map returns markers; markers with other data are skipped, and
	 * the list is empty when no stops are drawn.
	 */
	private static List<Station> stops() {
		List<Station> stops = new ArrayList<Station>();
		for (Marker m : Phone.map().getMarkers())
			if (m.getData() instanceof Station)
				stops.add((Station) m.getData());
		return stops;
	}

	/**
	 * The list the tests tap for voice and search results.
	 */
	private static ListView dialogList() {
		return (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView1);
	}

	private static String dialogText(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}
}
