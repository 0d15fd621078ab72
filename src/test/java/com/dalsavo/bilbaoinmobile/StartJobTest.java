/*
 * Starts the app and checks the first sync: a stored lastUpdateDate, a stored icon for every
 * category, menu rows matching the categories, and offers. It then runs an icon download that
 * cannot succeed and starts the app again, expecting the icon, date and category count unchanged.
 */
package com.dalsavo.bilbaoinmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.dalsavo.bilbaoinmobile.tasks.ImageDownloadTask;
import com.dalsavo.bilbaoinmobile.utils.Category;
import com.dalsavo.bilbaoinmobile.utils.ImageSelector;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/** Job 1: start and first sync. Images are decoded for real, so a failed download gives none. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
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
		// Two offers in all across POIs 6 and 1.
		assertEquals(2, MainActivity.database.GetPoiOffers("6").size() + MainActivity.database.GetPoiOffers("1").size());
		ListView menu = (ListView) activity.getSlidingMenu().findViewById(R.id.poiCategoryList);
		assertEquals(titles.size(), menu.getAdapter().getCount());
		// an icon the server no longer has leaves the stored one as it was
		String icon = MainActivity.database.GetCategoriesList().get(0).icon;
		// A download from a host without the file must leave the stored icon readable.
		new ImageDownloadTask(activity, "http://images.example/" + icon, icon).execute((String) null);
		Phone.settle();
		assertNotNull(ImageSelector.GetImageFromInternal(activity, icon));

		// A second start reuses the saved date as MainActivity.updateTime and adds no categories.
		Phone.start();
		assertEquals(date, MainActivity.updateTime);
		assertEquals(titles.size(), MainActivity.database.GetCategoriesList().size());
	}
}
