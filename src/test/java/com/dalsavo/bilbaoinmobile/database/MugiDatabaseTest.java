/*
 * Exercises MugiDatabase directly against the data it starts with: server records for POIs,
 * categories and offers, private POIs with their category links, and name lookup inside spoken
 * text. In the records built by poi and offer, state "1" adds or changes a record and state "0"
 * removes it. Private points get ids of their own, so a private and a public POI can share id 1.
 */
package com.dalsavo.bilbaoinmobile.database;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dalsavo.bilbaoinmobile.AppTestRunner;
import com.dalsavo.bilbaoinmobile.utils.Category;
import com.dalsavo.bilbaoinmobile.utils.PoiInformation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class MugiDatabaseTest {

	/**
	 * JUnit builds a new test object per method, so each test gets its own instance.
	 */
	private final MugiDatabase db = new MugiDatabase(RuntimeEnvironment.getApplication());

	/**
	 * Tags are stripped and entities decoded, so "<b>Café</b> Iruña &amp; Co" becomes "Café Iruña
	 * & Co"; location "43.1,-2.5" splits at the comma, and an empty one gives two empty strings.
	 */
	@Test
	public void serverUpdatesSaveChangeAndDelete() throws Exception {
		db.processPoiInfo(poi("6", "1", "<b>Café</b> Iruña &amp; Co", "43.1,-2.5"));
		db.processPoiInfo(poi("20", "1", "Nuevo", ""));
		PoiInformation changed = db.GetPoiInformation(6);
		assertEquals("Café Iruña & Co", changed.title);
		assertEquals("43.1", changed.latitude);
		assertEquals("-2.5", changed.longitude);
		assertEquals("", db.GetPoiInformation(20).latitude);
		assertEquals("", db.GetPoiInformation(20).longitude);
		// 8 POIs after adding 20, since 6 was changed in place rather than added.
		assertEquals(8, db.GetPoiList().size());
		db.InsertPoiInCategory("3", "20", 0);
		assertEquals(Arrays.asList("Mercado de la Ribera", "Café Iruña & Co", "Nuevo"), titles(db.GetPoisPerCategory(3)));

		// Private ids start at 1 apart from public POI ids.
		String privateId = db.SaveNewGoogleMapPoint("Mi casa", "Calle 1", "43.25", "-2.93");
		assertEquals("1", privateId);
		db.InsertPoiInCategory("5", privateId, 1);
		// Removing public POI 1 nulls its title and drops it from category 1, while private POI 1
		// linked to category 5 stays.
		db.processPoiInfo(poi("1", "0", "", ""));
		assertNull(db.GetPoiInformation(1).title);
		assertEquals(Arrays.asList("Museo de Bellas Artes"), titles(db.GetPoisPerCategory(1)));
		assertEquals(Arrays.asList("Mi casa"), titles(db.GetPoisPerCategory(5)));

		// 7 is added with its title decoded, 1 renamed with a new icon, 6 removed; the list comes
		// back ordered by title.
		db.processCategoryInfo(new JSONObject().put("id", 7).put("state", "1").put("title", "Espect&aacute;culos").put("icon", "e.png"));
		db.processCategoryInfo(new JSONObject().put("id", 1).put("state", "1").put("title", "Arte").put("icon", "a.png"));
		db.processCategoryInfo(new JSONObject().put("id", 6).put("state", "0"));
		List<String> categories = new ArrayList<String>();
		for (Category c : db.GetCategoriesList())
			categories.add(c.title + " " + c.icon);
		assertEquals(Arrays.asList("Arte a.png", "Deportes cat_deportes.png", "Espectáculos e.png", "Gastronomía cat_gastronomia.png",
				"Mis POIs cat_mispois.png", "Monumentos cat_monumentos.png"), categories);
		assertEquals(Arrays.asList("Gastronomía"), db.GetCategoriesNamePerPois(4));

		// A repeated offer id changes the offer in place: one offer, titled with tags stripped.
		db.processOfferInfo(offer("1", "1", "Pintxo"));
		db.processOfferInfo(offer("1", "1", "Pintxo <i>y</i> txakoli"));
		assertEquals(1, db.GetPoiOffers("6").size());
		assertEquals("Pintxo y txakoli", db.GetPoiOffers("6").get(0).title);
		db.processOfferInfo(offer("1", "0", ""));
		assertTrue(db.GetPoiOffers("6").isEmpty());
	}

	/**
	 * A link repeated with flag 1 adds no second row, and removing one link or the private POI
	 * leaves the public POI with the same id untouched.
	 */
	@Test
	public void privatePoisKeepToTheirOwnLinks() {
		String first = db.SaveNewGoogleMapPoint("Mi casa", "Calle 1", "43.25", "-2.93");
		String second = db.SaveNewGoogleMapPoint("Mi trabajo", "Calle 2", "43.26", "-2.94");
		assertEquals("1", first);
		assertEquals("2", second);
		db.InsertPoiInCategory("1", first, 1);
		db.InsertPoiInCategory("1", first, 1);
		db.InsertPoiInCategory("5", first, 1);
		List<PoiInformation> museums = db.GetPoisPerCategory(1);
		assertEquals(Arrays.asList("Museo Guggenheim Bilbao", "Museo de Bellas Artes", "Mi casa"), titles(museums));
		assertEquals(1, museums.get(2).isPrivate);
		assertEquals(0, museums.get(0).isPrivate);
		// Private titles are matched too, ignoring case.
		assertEquals("Mi casa", db.CheckPoiName("mi casa"));

		db.DeletePoiFromCategory(first, "1");
		assertEquals(Arrays.asList("Museo Guggenheim Bilbao", "Museo de Bellas Artes"), titles(db.GetPoisPerCategory(1)));
		assertEquals(Arrays.asList("Mi casa"), titles(db.GetPoisPerCategory(5)));
		db.InsertPoiInCategory("1", first, 1);
		db.DeletePoi(first);
		assertEquals(Arrays.asList("Museo Guggenheim Bilbao", "Museo de Bellas Artes"), titles(db.GetPoisPerCategory(1)));
		assertTrue(db.GetPoisPerCategory(5).isEmpty());
		assertEquals("Museo Guggenheim Bilbao", db.GetPoiInformation(1).title);
		assertEquals("Mi trabajo", db.GetPrivatePoiInformation(2).title);
	}

	/**
	 * CheckPoiName finds a POI title inside a phrase ignoring case and accents, giving "" when
	 * none matches; the list form checks each candidate. GetPoiCoordinates gives two nulls for an
	 * unknown name.
	 */
	@Test
	public void poiNamesMatchWithoutAccentsAndGiveCoordinates() {
		assertEquals("Museo de Bellas Artes", db.CheckPoiName("Llévame al museo de bellas artes"));
		assertEquals("Museo Guggenheim Bilbao", db.CheckPoiName("GUGGENHEIM"));
		assertEquals("Estadio San Mamés", db.CheckPoiName("san mames"));
		assertEquals("Café Iruña", db.CheckPoiName("el café iruña"));
		assertEquals("", db.CheckPoiName("plaza moyua"));
		assertEquals("Estadio San Mamés", db.CheckPoiName(Arrays.asList("hola", "el estadio san mames")));
		assertEquals("Estadio San Mamés", db.CheckPoiName(Arrays.asList("el estadio san mamés")));
		assertEquals("", db.CheckPoiName(Arrays.asList("plaza moyua", "abando")));
		assertArrayEquals(new String[]{"43.2600", "-2.9250"}, db.GetPoiCoordinates("Teatro Arriaga"));
		assertArrayEquals(new String[]{null, null}, db.GetPoiCoordinates("Plaza Moyua"));
	}

	/**
	 * Every other text field is present and empty, so only id, state, title and location vary
	 * between calls.
	 */
	private static JSONObject poi(String id, String state, String title, String location) throws Exception {
		JSONObject o = new JSONObject().put("id", id).put("state", state).put("title", title).put("location", location);
		for (String field : new String[]{"address", "summary", "thumbnail", "phone", "email", "url", "timetable", "top"})
			o.put(field, "");
		return o;
	}

	/**
	 * Every offer built here belongs to POI 6.
	 */
	private static JSONObject offer(String id, String state, String title) throws Exception {
		return new JSONObject().put("id", id).put("state", state).put("title", title).put("id_poi", "6").put("date", "2013-06-30");
	}

	private static List<String> titles(List<PoiInformation> pois) {
		List<String> list = new ArrayList<String>();
		for (PoiInformation p : pois)
			list.add(p.title);
		return list;
	}
}
