/*
 * Exercises MapUtils route planning and place search on the MainActivity started by Phone.start().
 * Each DrawRoute result is checked for its RouteResponse and its sequence of PathStep types, and
 * types() also asserts that only the final step is flagged isLastPath. The place test relies on
 * the device's last known fix: with a fix, GetPlaces filters by type and radius and GetDistance
 * measures from it; once the GPS fix is cleared, GetDistance gives 0 and GetPlaces gives null.
 */
package com.dalsavo.bilbaoinmobile.maputils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.LocationManager;

import com.dalsavo.bilbaoinmobile.AppTestRunner;
import com.dalsavo.bilbaoinmobile.MainActivity;
import com.dalsavo.bilbaoinmobile.Phone;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class MapUtilsTest {

	/**
	 * Origin shared by two routes, given as the pair of strings DrawRoute takes for a point; the
	 * first string ends up as the point's sourceX.
	 */
	private static final String[] CASCO_VIEJO = {"43.2590", "-2.9240"};

	@Test
	public void routesByBusOnFootOrByCar() {
		MainActivity activity = Phone.start();
		Route bus = MapUtils.DrawRoute(activity, "Casco Viejo", "San Mamés", CASCO_VIEJO, new String[]{"43.2642", "-2.9497"});
		assertEquals(RouteResponse.Bus, bus.response);
		assertEquals("27", bus.lineName);
		assertEquals("San Mamés", bus.destinationPoint.title);
		assertEquals("43.2642", bus.destinationPoint.sourceX);
		assertEquals("101", bus.stationList.get(0).id);
		assertEquals("104", bus.stationList.get(1).id);
		assertEquals(Arrays.asList(RouteType.Walking, RouteType.Walking, RouteType.Bus, RouteType.Walking, RouteType.Walking), types(bus));
		// Leg lengths come back as whole metres in strings and are computed, so they are checked
		// within ranges, not exactly.
		int busMetres = Integer.parseInt(bus.pathList.get(2).distance);
		assertTrue(busMetres > 1900 && busMetres < 2100);
		assertTrue(Integer.parseInt(bus.pathList.get(0).distance) < 100);

		// Points this close give StationClose: two walking steps and no stations.
		Route close = MapUtils.DrawRoute(activity, "Plaza Moyua", "Bellas Artes", new String[]{"43.2630", "-2.9350"}, new String[]{"43.2657", "-2.9380"});
		assertEquals(RouteResponse.StationClose, close.response);
		assertEquals(Arrays.asList(RouteType.Walking, RouteType.Walking), types(close));
		assertTrue(close.stationList.isEmpty());

		// BusFar and NoBus both fall back to two car steps.
		Route far = MapUtils.DrawRoute(activity, "Casco Viejo", "Etxebarria", CASCO_VIEJO, new String[]{"43.2609", "-2.9135"});
		assertEquals(RouteResponse.BusFar, far.response);
		assertEquals(Arrays.asList(RouteType.Car, RouteType.Car), types(far));

		Route noBus = MapUtils.DrawRoute(activity, "Deusto", "Basurto", new String[]{"43.2710", "-2.9460"}, new String[]{"43.2590", "-2.9530"});
		assertEquals(RouteResponse.NoBus, noBus.response);
		assertEquals(Arrays.asList(RouteType.Car, RouteType.Car), types(noBus));
		assertTrue(Integer.parseInt(noBus.pathList.get(0).distance) > 1000);
	}

	@Test
	public void placesStayWithinTheRadiusOfTheFix() throws Exception {
		MainActivity activity = Phone.start();
		// The radius is accepted as "500m", "1km" or a bare number of metres; widening 500 m to 1
		// km adds Farmacia Plaza Nueva after Farmacia Moyua.
		assertEquals(Arrays.asList("Farmacia Moyua"), titles(MapUtils.GetPlaces(activity, "500m", "farmacia")));
		assertEquals(Arrays.asList("Farmacia Moyua", "Farmacia Plaza Nueva"), titles(MapUtils.GetPlaces(activity, "1km", "farmacia")));
		assertEquals(Arrays.asList("Hospital Universitario Basurto"), titles(MapUtils.GetPlaces(activity, "2000", "hospital")));
		assertEquals(Arrays.asList("Hotel Carlton"), titles(MapUtils.GetPlaces(activity, "1km", "hotel")));
		double metres = MapUtils.GetDistance("43.2657", "-2.9380");
		assertTrue(metres > 350 && metres < 420);

		LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		// Clearing the GPS provider's last location leaves the code with no fix.
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
		assertEquals(0, MapUtils.GetDistance("43.2657", "-2.9380"), 0);
		assertNull(MapUtils.GetPlaces(activity, "1km", "bar"));
	}

	private static List<RouteType> types(Route route) {
		List<RouteType> list = new ArrayList<RouteType>();
		for (PathStep step : route.pathList) {
			list.add(step.type);
			// Only the step that is the final list element, compared by identity, may have
			// isLastPath set.
			assertEquals(step == route.pathList.get(route.pathList.size() - 1), step.isLastPath);
		}
		return list;
	}

	private static List<String> titles(List<MapPlace> places) {
		List<String> list = new ArrayList<String>();
		for (MapPlace place : places)
			list.add(place.title);
		return list;
	}
}
