package com.dalsavo.bilbaoinmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.dalsavo.bilbaoinmobile.utils.Category;
import com.dalsavo.bilbaoinmobile.utils.ImageSelector;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Job 1: start and first sync. */
@RunWith(AppTestRunner.class)
public class StartJobTest {

	@Test
	public void firstStartSyncsWithTheServerAndFillsTheLeftMenu() {
		MainActivity activity = Phone.start();

		String date = activity.getSharedPreferences("BilbaoInMobilePreferences", 0).getString("lastUpdateDate", "");
		assertFalse(date.equals(""));
		List<String> titles = new ArrayList<String>();
		for (Category category : MainActivity.database.GetCategoriesList()) {
			titles.add(category.title);
			assertNotNull(category.title, ImageSelector.GetImageFromInternal(activity, category.icon));
		}
		assertTrue(titles.contains("Mis POIs"));
		assertTrue(titles.contains("Espectáculos"));
		assertFalse(titles.contains("Compras"));
		assertEquals(2, MainActivity.database.GetPoiOffers("6").size() + MainActivity.database.GetPoiOffers("1").size());
		ListView menu = (ListView) activity.getSlidingMenu().findViewById(R.id.poiCategoryList);
		assertEquals(titles.size(), menu.getAdapter().getCount());

		Phone.start();
		assertEquals(date, MainActivity.updateTime);
		assertEquals(titles.size(), MainActivity.database.GetCategoriesList().size());
	}
}
