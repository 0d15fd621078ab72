package com.dalsavo.bilbaoinmobile.layoututils;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.dalsavo.bilbaoinmobile.MainActivity;
import com.dalsavo.bilbaoinmobile.PoiSelectionFragment;
import com.dalsavo.bilbaoinmobile.R;
import com.dalsavo.bilbaoinmobile.RouteFragment;
import com.dalsavo.bilbaoinmobile.maputils.MapUtils;
import com.dalsavo.bilbaoinmobile.utils.Category;
import com.dalsavo.bilbaoinmobile.utils.PoiInformation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/******************************************************************************
 * \file PoiSelectionViewPagerAdapter.java
 * \class PoiSelectionViewPagerAdapter
 * \ingroup Layout utils
 * \brief Loads the data in the interface and manages events of POI
 * selection for routes
 *****************************************************************************/
public class PoiSelectionViewPagerAdapter extends PagerAdapter {

	/**
	 * lastItem of -1 means no element is selected. Initialize uses this to decide whether the
	 * action bar must be hidden.
	 */
	private final Context context; // Application context
	private List<Category> categories; // Lists categories

	private int currentCategory,  // Category selected
				lastItem; // Last element selected from category
	int selectedItemId; // Database id from selected element

	/**
	 * Pages the pager currently holds. instantiateItem adds each new page and destroyItem removes
	 * it.
	 */
	List<View> listViews;



	public PoiSelectionViewPagerAdapter(Context context) {
		this.context = context;
		this.categories = MainActivity.database.GetCategoriesList();
		lastItem = -1;
		listViews = new ArrayList<View>();
	}

	public String getTitle(int i){
		return categories.get(i).title;
	}
	public void DestroyAll(){
		categories.clear();
	}
	@Override
	public String getPageTitle(int i){
		return categories.get(i).title;
	}
	public void Initialize(){
		// The action bar is hidden only if an element was selected. The selection is then cleared
		// either way.
		if(lastItem > -1)
			((MainActivity)context).hideActionBar();
		lastItem = -1;
	}
	/**
	 * Returns the number of category
	 */
	@Override
	public int getCount() {
		return categories.size();
	}

	/**
	 * Private method that calculate the distance from selected place to each element in database
	 * Sorts itemns in order to gets the min distance
	 * @param index Category index to get pois list
	 * @return Pois list sorted
	 */
	private List<PoiInformation> FillListView(int index) {

		// Distances are recomputed on every call and written into the POI objects themselves. The
		// list is then sorted in place.
		List<PoiInformation> list = MainActivity.database.GetPoisPerCategory(Integer.parseInt(categories.get(index).id));
		for(PoiInformation elem : list){
			if(!elem.latitude.equals("") && !elem.longitude.equals("")){
				// Rounded to two decimals, e.g. 1.23456 * 100 = 123.456, which rounds to 123, and
				// 123 / 100 = 1.23.
				elem.distance = Math.round(MapUtils.GetDistance(elem.latitude, elem.longitude) * 100f) / 100d;
			}
			else{
				// A POI missing either coordinate gets Double.MAX_VALUE, so it sorts after every
				// located POI.
				elem.distance = Double.MAX_VALUE;
			}
		}
		// Collections.sort is stable, so POIs at equal distance keep the order the database
		// returned.
		Collections.sort(list, new DistanceComparator());
		return list;
	}

	@Override
	public Object instantiateItem(View collection, final int position) {

		final ListView listView = new ListView(context);
		// The cast requires GetPoisPerCategory to return an ArrayList. Any other List type throws
		// ClassCastException here.
		final PoiListAdapter listAdapter = new PoiListAdapter(context, R.layout.pois_list_fragment, (ArrayList<PoiInformation>) FillListView(position));
		RelativeLayout.LayoutParams paramList = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		paramList.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		paramList.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		
		listView.setLayoutParams(paramList);
		listView.setAdapter(listAdapter);
		// The tag holds the page position, which is also the index into categories.
		listView.setTag(position);		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int itemPosition,
					long id) {
				PoiInformation poi = null;
				// Each row carries the POI id and private flag as tags. "1" means the POI is
				// loaded with GetPrivatePoiInformation, and any other value with
				// GetPoiInformation.
				if(view.getTag(R.id.selected_poi_isPrivate).toString().equals("1")){
					poi = MainActivity.database.GetPrivatePoiInformation(Integer.parseInt(view.getTag(R.id.selected_poi_id).toString()));
				}
				else{
					poi = MainActivity.database.GetPoiInformation(Integer.parseInt(view.getTag(R.id.selected_poi_id).toString()));
				}
				// The title and coordinates are handed to the fragment tagged CALCULATE_ROUTE, and
				// the POI_SELECTION fragment is dismissed. Both must be attached under these tags,
				// or the calls below fail with NullPointerException.
				String[] coord = new String[2];
				coord[0] = poi.latitude;
				coord[1] = poi.longitude;
				((RouteFragment)((MainActivity)context).getSupportFragmentManager().findFragmentByTag("CALCULATE_ROUTE")).SetPoiSelectionFragmentValue(poi.title, coord);
				((PoiSelectionFragment)((MainActivity)context).getSupportFragmentManager().findFragmentByTag("POI_SELECTION")).dismiss();
			}
			
		});
		
		listViews.add(listView);
		
		((ViewPager) collection).addView(listView,0);
		

		return listView;
	}

	@Override
	public void destroyItem(View collection, int position, Object view) {
		((ViewPager) collection).removeView((ListView) view);
		listViews.remove((ListView) view);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The page key returned by instantiateItem is the view itself.
		return view.equals(object);
	}

	@Override
	public void finishUpdate(View view) {}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {}

	@Override
	public Parcelable saveState() {
		// No pager state is saved and restoreState ignores its argument, so pages are always
		// rebuilt from the database.
		return null;
	}

	@Override
	public void startUpdate(View view) {}

	/** The pager calls this with the page on screen, which is the current category. */
	@Override
	public void setPrimaryItem(View container, int position, Object object) {
		currentCategory = position;
	}

	/**
	 * Returns the current category selected in viewPager
	 * @return Returns the category database id 
	 */
	public String getCurrentCategory(){
		return categories.get(currentCategory).id;
	}

	public void setLastItem(int currentItem) {
		this.lastItem = currentItem;
	}

	/**
	 * Returns the last element selected
	 * @return index of the last element selected, -1 if none
	 */
	public int getLastItem() {
		return lastItem;
	}
	/**
	 * Gets the item id to identify the selected place from pois list
	 * @return the database id of the selected place
	 */
	public int getSelectedItemId() {
		return selectedItemId;
	}
	/** 
	 * \class DistanceComparator
	 * \ingroup Layout utils
	 * \brief Class to sort the Pois list by distance from selected place
	 *****************************************************************************/
	public class DistanceComparator implements Comparator<PoiInformation>{

		@Override
		public int compare(PoiInformation lhs, PoiInformation rhs) {
			Double distance = lhs.distance.doubleValue();
			Double otherDistance = rhs.distance.doubleValue();
			// Gives ascending distance, returning -1, 0 or 1 from Double.compareTo.
			return distance.compareTo(otherDistance) < 0 ? -1 : distance.compareTo(otherDistance) > 0 ? 1 : 0;  
		}
	}
}
