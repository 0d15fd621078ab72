/*
 * Checks how PoiListAdapter turns a three-item list of PoiInformation, built in the constructor,
 * into list rows, and that at most one row stays selected. The adapter is given the same items
 * list the tests change, so setting selected on an item, or calling SetItemSelected, shows up in
 * the next getView and in the items themselves. The first test renders one row view again for each
 * position, so every assertion also proves that a reused view is fully reset from the new item.
 */
package com.dalsavo.bilbaoinmobile.layoututils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import com.dalsavo.bilbaoinmobile.AppTestRunner;
import com.dalsavo.bilbaoinmobile.R;
import com.dalsavo.bilbaoinmobile.utils.PoiInformation;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class PoiListAdapterTest {

	private final ArrayList<PoiInformation> items = new ArrayList<PoiInformation>();
	private final PoiListAdapter adapter;

	public PoiListAdapterTest() {
		Application app = RuntimeEnvironment.getApplication();
		// The three distances pick the formats checked below: 523.456 m shows as "523.46 m",
		// 1234.5 m as "1.23 km", and Double.MAX_VALUE as an empty distance text.
		double[] distances = {523.456, 1234.5, Double.MAX_VALUE};
		for (int i = 0; i < distances.length; i++) {
			PoiInformation poi = new PoiInformation();
			poi.id = "" + i;
			// The title carries HTML bold markup, yet the row is expected to read "POI 0", with
			// the markup gone and the text in capitals.
			poi.title = "Poi <b>" + i + "</b>";
			poi.address = "Calle " + i;
			poi.distance = distances[i];
			// Only item 1 is private, so only its row should show the private icon.
			poi.isPrivate = (short) (i == 1 ? 1 : 0);
			items.add(poi);
		}
		adapter = new PoiListAdapter(app, R.layout.pois_list_item, items);
	}

	@Test
	public void rowsShowDistancePrivacyAndSelection() {
		// A selected row gets a black background and white distance text.
		items.get(0).selected = true;
		View row = adapter.getView(0, null, null);
		assertEquals("POI 0", text(row, R.id.poiItemName));
		assertEquals("Distance: 523.46 m", text(row, R.id.poiItemDistance));
		assertEquals(View.GONE, row.findViewById(R.id.private_poi_image).getVisibility());
		assertEquals(Color.BLACK, ((ColorDrawable) row.findViewById(R.id.poiLayout).getBackground()).getColor());
		assertEquals(Color.WHITE, ((TextView) row.findViewById(R.id.poiItemDistance)).getCurrentTextColor());

		// The first row is passed back as the view to reuse, and getView must return that same
		// view, rebound to unselected, private item 1 with its id stored as the selected_poi_id
		// tag.
		assertEquals(row, adapter.getView(1, row, null));
		assertEquals("Distance: 1.23 km", text(row, R.id.poiItemDistance));
		assertEquals(View.VISIBLE, row.findViewById(R.id.private_poi_image).getVisibility());
		assertEquals(Color.WHITE, ((ColorDrawable) row.findViewById(R.id.poiLayout).getBackground()).getColor());
		assertEquals(0xFFFF8800, ((TextView) row.findViewById(R.id.poiItemDistance)).getCurrentTextColor());
		assertEquals(Color.BLACK, ((TextView) row.findViewById(R.id.poiItemName)).getCurrentTextColor());
		assertEquals("1", row.getTag(R.id.selected_poi_id));

		// Item 2 must hide the private icon that item 1 left visible, and must blank the distance
		// text.
		adapter.getView(2, row, null);
		assertEquals("", text(row, R.id.poiItemDistance));
		assertEquals(View.GONE, row.findViewById(R.id.private_poi_image).getVisibility());
	}

	@Test
	public void onlyOneRowStaysSelected() {
		// Selecting 2 clears 0, and selecting 2 a second time clears it, so no item stays
		// selected.
		adapter.SetItemSelected(0);
		adapter.SetItemSelected(2);
		assertFalse(items.get(0).selected);
		assertTrue(items.get(2).selected);
		adapter.SetItemSelected(2);
		for (PoiInformation poi : items)
			assertFalse(poi.selected);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
