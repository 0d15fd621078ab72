/*
 * Checks that CommandDetector.ProcessCommand maps Spanish spoken phrases to a three-element array
 * (command, number, place type) or to null. Search phrases give POI_SEARCH with a radius in
 * metres; POI and ROUTE give a saved point's id and need two words of its title.
 * MainActivity.database is the store the detector searches, so a point saved during the test is
 * found straight away.
 */
package com.dalsavo.bilbaoinmobile.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import com.dalsavo.bilbaoinmobile.AppTestRunner;
import com.dalsavo.bilbaoinmobile.MainActivity;
import com.dalsavo.bilbaoinmobile.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class CommandDetectorTest {

	@Test
	public void searchCommandsGiveRadiusAndPlaceType() {
		CommandDetector detector = new CommandDetector(Phone.start());
		// "500 metros" gives 500, while "2 km" and "2 mil" both give 2000.
		assertArrayEquals(new String[]{"POI_SEARCH", "500", "farmacia"}, detector.ProcessCommand("Busca una farmacia a 500 metros"));
		assertArrayEquals(new String[]{"POI_SEARCH", "2000", "bar"}, detector.ProcessCommand("busca un bar a 2 km"));
		assertArrayEquals(new String[]{"POI_SEARCH", "2000", "banco"}, detector.ProcessCommand("busca un banco a 2 mil"));
		// With no number the radius is 1000, and with two place types only the first one ("hotel")
		// is kept.
		assertArrayEquals(new String[]{"POI_SEARCH", "1000", "cafetería"}, detector.ProcessCommand("metros busca una cafetería"));
		assertArrayEquals(new String[]{"POI_SEARCH", "300", "hotel"}, detector.ProcessCommand("busca un hotel o un bar a 300 metros"));
	}

	@Test
	public void poiAndRouteCommandsNeedTwoWordsOfTheTitle() {
		CommandDetector detector = new CommandDetector(Phone.start());
		// Ids 7 and 8 come from the points already in the app's database; the third element is
		// empty for POI and ROUTE.
		assertArrayEquals(new String[]{"POI", "7", ""}, detector.ProcessCommand("Busca el Teatro Arriaga"));
		assertArrayEquals(new String[]{"POI", "8", ""}, detector.ProcessCommand("buscar palacio euskalduna"));
		assertArrayEquals(new String[]{"ROUTE", "7", ""}, detector.ProcessCommand("ir a teatro arriaga"));
		MainActivity.database.SavePoi(20, "Mirador de Artxanda", "", "", "43.2700", "-2.9250", "", "", "", "", "", "", "0", "0");
		// "mirador artxanda" matches although it leaves out "de" from the title.
		assertArrayEquals(new String[]{"ROUTE", "20", ""}, detector.ProcessCommand("ir a mirador artxanda"));
		// One title word, an unknown place, a phrase with no command, or a search lacking "busca"
		// all give null.
		assertNull(detector.ProcessCommand("busca arriaga"));
		assertNull(detector.ProcessCommand("ir a zorrotza"));
		assertNull(detector.ProcessCommand("hola que tal"));
		assertNull(detector.ProcessCommand("bar a 500 metros"));
	}
}
