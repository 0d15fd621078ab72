/*
 * Computes distances from the last known location and queries Google's Places and Directions web
 * services through GetJson, which fetches a URL and parses the whole body as one JSONObject.
 * DrawRoute combines the closest stations from MainActivity.restClient with Directions steps. It
 * looks for a bus line serving both ends and builds walk, bus and walk steps, or else falls back
 * to a walking or driving route, then flags the final step as last. Coordinates travel as
 * {latitude, longitude} string pairs throughout.
 */
package com.dalsavo.bilbaoinmobile.maputils;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import com.dalsavo.bilbaoinmobile.MainActivity;
import com.dalsavo.bilbaoinmobile.R;
import com.dalsavo.bilbaoinmobile.utils.SearchElement;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Map helpers: distances from the last location, Google Places searches and route building from
 * the closest bus stops plus Google Directions steps.
 */
public class MapUtils {

	private static final String GOOGLE_API = "http://maps.googleapis.com/maps/api/";
	// Google place types in the order of R.array.places_array
	private static final String[] PLACE_TYPES = {"bar", "restaurant", "cafe", "pharmacy", "lodging", "museum", "bank", "hospital"};
	// Bus speed used for the bus step's duration, metres per minute
	private static final double BUS_SPEED = 300;

	/**
	 * Metres from the last known location to the point; 0 when there is no location yet.
	 */
	public static double GetDistance(String latitude, String longitude) {
		// A null client and a client with no fix both give 0, so callers cannot tell an unknown
		// distance from standing on the spot.
		Location loc = MainActivity.mLocationClient == null ? null : MainActivity.mLocationClient.getLastLocation();
		if (loc == null)
			return 0;
		float[] results = new float[1];
		// distanceBetween writes the metres into results[0]; both coordinates must be numeric
		// strings, because parseDouble throws on an empty one.
		Location.distanceBetween(loc.getLatitude(), loc.getLongitude(), Double.parseDouble(latitude), Double.parseDouble(longitude), results);
		return results[0];
	}

	/**
	 * Place suggestions for the text, from Google Places autocomplete.
	 */
	public static ArrayList<SearchElement> getAutoCompleteText(CharSequence query) throws Exception {
		// The text is URL-encoded so that spaces and accents survive; each prediction's reference
		// is what GetCoordinates later resolves.
		JSONObject obj = GetJson(GOOGLE_API + "place/autocomplete/json?input=" + URLEncoder.encode(query.toString(), "UTF-8") + "&sensor=true");
		ArrayList<SearchElement> list = new ArrayList<SearchElement>();
		JSONArray predictions = obj.getJSONArray("predictions");
		for (int i = 0; i < predictions.length(); i++) {
			JSONObject p = predictions.getJSONObject(i);
			SearchElement elem = new SearchElement();
			elem.name = p.getString("description");
			elem.reference = p.getString("reference");
			list.add(elem);
		}
		return list;
	}

	/**
	 * {latitude, longitude} of the place with this reference, null if Google does not know it.
	 */
	public static String[] GetCoordinates(String reference) throws Exception {
		JSONObject obj = GetJson(GOOGLE_API + "place/details/json?reference=" + URLEncoder.encode(reference, "UTF-8") + "&sensor=true");
		// Any status other than OK gives null before the missing result object would be read.
		if (!obj.getString("status").equals("OK"))
			return null;
		JSONObject location = obj.getJSONObject("result").getJSONObject("geometry").getJSONObject("location");
		return new String[]{location.getString("lat"), location.getString("lng")};
	}

	/**
	 * Places of the type (an entry of R.array.places_array) within the radius ("500m", "1km" or
	 * bare metres) of the last location; null without a location.
	 */
	public static List<MapPlace> GetPlaces(Context context, String radio, String type) throws Exception {
		Location loc = MainActivity.mLocationClient.getLastLocation();
		if (loc == null)
			return null;
		// Radius parsing, traced: "1km" gives 1 × 1000 = 1000 metres, " 500M " gives 500 and "750"
		// gives 750. The km test comes first because a value ending in "km" also ends in "m".
		String r = radio.trim().toLowerCase();
		long metres;
		if (r.endsWith("km"))
			metres = Math.round(Double.parseDouble(r.replace("km", "").trim()) * 1000);
		else
			metres = Math.round(Double.parseDouble(r.replace("m", "").trim()));
		String googleType = type.toLowerCase();
		String[] types = context.getResources().getStringArray(R.array.places_array);
		// The label is matched by position against the localized array, so both arrays must keep
		// the same order; an unmatched label is sent, lowercased, as the type itself.
		for (int i = 0; i < types.length && i < PLACE_TYPES.length; i++) {
			if (types[i].equalsIgnoreCase(type.trim()))
				googleType = PLACE_TYPES[i];
		}
		// Results keep Google's order; a missing vicinity becomes an empty string through
		// optString.
		JSONObject obj = GetJson(GOOGLE_API + "place/nearbysearch/json?location=" + loc.getLatitude() + "," + loc.getLongitude()
				+ "&radius=" + metres + "&types=" + URLEncoder.encode(googleType, "UTF-8") + "&sensor=true");
		List<MapPlace> places = new ArrayList<MapPlace>();
		JSONArray results = obj.getJSONArray("results");
		for (int i = 0; i < results.length(); i++) {
			JSONObject p = results.getJSONObject(i);
			JSONObject location = p.getJSONObject("geometry").getJSONObject("location");
			MapPlace place = new MapPlace();
			place.title = p.getString("name");
			place.info = p.optString("vicinity");
			place.sourceX = location.getString("lat");
			place.sourceY = location.getString("lng");
			places.add(place);
		}
		return places;
	}

	/**
	 * Route between two points: by bus when a line serves stops near both, a walk when the nearest
	 * stop is the same for both, else a drive. Null on failure.
	 */
	public static Route DrawRoute(Context context, String source, String destination, String[] sCoord, String[] dCoord) {
		try {
			Route route = new Route();
			route.sourcePoint = NewPlace(source, sCoord);
			route.destinationPoint = NewPlace(destination, dCoord);

			// Both ends go to the REST client in one call; a null answer ends the route at once.
			JSONObject stations = MainActivity.restClient.GetClosestStations(sCoord, dCoord);
			if (stations == null)
				return null;
			JSONArray sList = stations.getJSONArray("source");
			JSONArray dList = stations.getJSONArray("destination");

			// Both lists come nearest first: the first source stop sharing a line with a
			// destination stop, and the nearest such destination stop, make the trip.
			Station sStation = null;
			Station dStation = null;
			for (int i = 0; i < sList.length() && sStation == null; i++) {
				for (int j = 0; j < dList.length(); j++) {
					if (sList.getJSONObject(i).getString("lineName").equals(dList.getJSONObject(j).getString("lineName"))) {
						sStation = NewStation(sList.getJSONObject(i));
						dStation = NewStation(dList.getJSONObject(j));
						break;
					}
				}
			}

			// Checked first: with an empty list no pair can exist, so this order makes BusFar win
			// over NoBus.
			if (sList.length() == 0 || dList.length() == 0) {
				route.response = RouteResponse.BusFar;
				AddSteps(route, sCoord, dCoord, RouteType.Car);
			} else if (sStation == null) {
				route.response = RouteResponse.NoBus;
				AddSteps(route, sCoord, dCoord, RouteType.Car);
			} else if (sStation.id.equals(dStation.id)) {
				route.response = RouteResponse.StationClose;
				AddSteps(route, sCoord, dCoord, RouteType.Walking);
			} else {
				route.response = RouteResponse.Bus;
				route.sourceStation = sStation;
				route.destinationStation = dStation;
				route.sourceStationName = sStation.name;
				route.lineName = sStation.lineName;
				route.lineCode = sStation.lineName;
				route.stationList.add(sStation);
				route.stationList.add(dStation);

				// The bus route is a walk to the source stop, one bus step, then a walk from the
				// destination stop; pathList order is the order in which the steps are shown.
				AddSteps(route, sCoord, new String[]{sStation.coordX, sStation.coordY}, RouteType.Walking);

				PathStep bus = new PathStep();
				bus.type = RouteType.Bus;
				bus.sourceX = sStation.coordX;
				bus.sourceY = sStation.coordY;
				bus.destinationX = dStation.coordX;
				bus.destinationY = dStation.coordY;
				float[] results = new float[1];
				Location.distanceBetween(Double.parseDouble(sStation.coordX), Double.parseDouble(sStation.coordY),
						Double.parseDouble(dStation.coordX), Double.parseDouble(dStation.coordY), results);
				bus.distance = String.valueOf(Math.round(results[0]));
				// Traced: 1500 m / 300 gives 5 min; 100 m rounds to 0 and is raised to 1 min. The
				// distance holds whole metres as a string, like the Directions steps.
				bus.duration = Math.max(1, Math.round(results[0] / BUS_SPEED)) + " min";
				bus.instructions = "Coge la línea <b>" + sStation.lineName + "</b> en <b>" + sStation.name + "</b> y bájate en <b>" + dStation.name + "</b>";
				bus.isLastPath = false;
				route.pathList.add(bus);

				AddSteps(route, new String[]{dStation.coordX, dStation.coordY}, dCoord, RouteType.Walking);
			}
			// Only the final step flags itself as last, whichever case produced it; an empty
			// pathList has nothing to flag.
			if (route.pathList.size() > 0)
				route.pathList.get(route.pathList.size() - 1).isLastPath = true;
			return route;
		} catch (Exception e) {
			Log.e("MapUtils", "DrawRoute", e);
		}
		return null;
	}

	/**
	 * Appends the Google Directions steps from one point to another, walking or driving.
	 */
	private static void AddSteps(Route route, String[] from, String[] to, RouteType type) throws Exception {
		JSONObject obj = GetJson(GOOGLE_API + "directions/json?origin=" + from[0] + "," + from[1] + "&destination=" + to[0] + "," + to[1]
				+ "&mode=" + (type == RouteType.Car ? "driving" : "walking") + "&sensor=true");
		// Only the first route and its first leg are used. With no routes, getJSONObject(0)
		// throws, and DrawRoute turns that into null. The distance takes the numeric metres value,
		// while the duration takes Google's display text.
		JSONArray steps = obj.getJSONArray("routes").getJSONObject(0).getJSONArray("legs").getJSONObject(0).getJSONArray("steps");
		for (int i = 0; i < steps.length(); i++) {
			JSONObject s = steps.getJSONObject(i);
			PathStep step = new PathStep();
			step.type = type;
			step.sourceX = s.getJSONObject("start_location").getString("lat");
			step.sourceY = s.getJSONObject("start_location").getString("lng");
			step.destinationX = s.getJSONObject("end_location").getString("lat");
			step.destinationY = s.getJSONObject("end_location").getString("lng");
			step.distance = s.getJSONObject("distance").getString("value");
			step.duration = s.getJSONObject("duration").getString("text");
			step.instructions = s.getString("html_instructions");
			step.isLastPath = false;
			route.pathList.add(step);
		}
	}

	private static MapPlace NewPlace(String title, String[] coord) {
		MapPlace place = new MapPlace();
		place.title = title;
		place.sourceX = coord[0];
		place.sourceY = coord[1];
		return place;
	}

	private static Station NewStation(JSONObject obj) throws Exception {
		Station station = new Station();
		station.id = obj.getString("id");
		station.name = obj.getString("name");
		station.coordX = obj.getString("coordX");
		station.coordY = obj.getString("coordY");
		station.lineName = obj.getString("lineName");
		station.distance = obj.getString("distance");
		return station;
	}

	// Plain http GET through HttpURLConnection, which honours the JVM's proxy settings
	private static JSONObject GetJson(String request) throws Exception {
		// Both timeouts are 10 s. A reply of status 400 or above makes getInputStream throw, so
		// callers get either a parsed body or an exception.
		HttpURLConnection conn = (HttpURLConnection) new URL(request).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			StringBuilder text = new StringBuilder();
			String line;
			// Lines are joined without separators, which JSON tolerates, and the whole body is
			// read before parsing.
			while ((line = reader.readLine()) != null)
				text.append(line);
			reader.close();
			return new JSONObject(text.toString());
		} finally {
			// Disconnect runs even when reading or parsing throws.
			conn.disconnect();
		}
	}
}
