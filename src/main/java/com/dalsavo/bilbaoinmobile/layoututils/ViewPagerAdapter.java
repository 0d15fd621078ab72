package com.dalsavo.bilbaoinmobile.layoututils;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.dalsavo.bilbaoinmobile.MainActivity;
import com.dalsavo.bilbaoinmobile.R;
import com.dalsavo.bilbaoinmobile.maputils.MapUtils;
import com.dalsavo.bilbaoinmobile.utils.Category;
import com.dalsavo.bilbaoinmobile.utils.CustomTagHandler;
import com.dalsavo.bilbaoinmobile.utils.PoiInformation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/******************************************************************************
 * \file ViewPagerAdapter.java
 * \class ViewPagerAdapter
 * \ingroup Layout utils
 * \brief Loads the data in the interface and manages events
 *****************************************************************************/
public class ViewPagerAdapter extends PagerAdapter {

	private final Context context; // Application context
	private List<Category> categories; // Lists categories

	List<PoiInformation> list; // List all the elements in a category
	private int currentCategory; // Category selected
	
	// List referents to every view
	List<View> listViews;
	// Reference to the last element selected
	private View lastListViewChildren;
	/**
	 * Page whose list was clicked last. updateViewDeletePoiFromCategory reloads this page.
	 */
	private View lastSelectedView;

	/** Constructor
	 */
	public ViewPagerAdapter(Context context) {
		this.context = context;
		this.categories = new ArrayList<Category>();
		List<Category> catList = MainActivity.database.GetCategoriesList();
		for(Category cat : catList){
			// The category with id "1" is inserted at index 0, so it becomes the first page.
			if(cat.id.equals("1")){
				categories.add(0, cat);
			}
			else{
				categories.add(cat);
			}
		}
		list = MainActivity.database.GetPoisPerCategory(0);
		// A detached view used only to hold the selection tags selected_poi_id and
		// selected_poi_isPrivate. Both tags null means nothing is selected. It must exist before
		// Initialize runs, because Initialize reads these tags.
		lastListViewChildren = new View(context);
		// Initialize runs while listViews is still null, and its null check skips the page reset.
		Initialize();
		listViews = new ArrayList<View>();
		
	}

	/**
	 * Gets the category name from the position in viewPager
	 * @return Category title
	 */
	public String getTitle(int i){
		// Titles may contain HTML. They are parsed with CustomTagHandler and reduced to plain
		// text.
		return Html.fromHtml(categories.get(i).title, null, new CustomTagHandler()).toString();
	}
	public void DestroyAll(){
		categories.clear();
	}
	/**
	 * Gets the category name from the position in viewPager
	 * @return Category title
	 */
	@Override
	public String getPageTitle(int i){
		return Html.fromHtml(categories.get(i).title, null, new CustomTagHandler()).toString();
	}
	
	/**
	 * Initializes the viewPagerAdapter and resets the viewPager
	 */
	public void Initialize(){
		// Only the page whose tag equals currentCategory has its adapter state reset.
		if( listViews != null && listViews.size() > 0){
			for (View view : listViews) {
				if(Integer.parseInt(view.getTag().toString()) == currentCategory){
					((PoiListAdapter)((ListView)view).getAdapter()).ResetState();
					((PoiListAdapter)((ListView)view).getAdapter()).notifyDataSetInvalidated();
				}
			} 
		}
		// If a selection is stored, the action bar is hidden and both tags are cleared.
		if(lastListViewChildren.getTag(R.id.selected_poi_id) != null || lastListViewChildren.getTag(R.id.selected_poi_isPrivate) != null ){
			((MainActivity)context).hideActionBar();
			lastListViewChildren.setTag(R.id.selected_poi_id, null);
			lastListViewChildren.setTag(R.id.selected_poi_isPrivate, null);
		}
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

		List<PoiInformation> list = MainActivity.database.GetPoisPerCategory(Integer.parseInt(categories.get(index).id));
		for(PoiInformation elem : list){
			if(!elem.latitude.equals("") && !elem.longitude.equals("")){
				// Same two-decimal rounding: 0.5678 * 100 = 56.78, which rounds to 57, giving
				// 0.57. A POI missing a coordinate gets Double.MAX_VALUE and sorts last.
				elem.distance = Math.round(MapUtils.GetDistance(elem.latitude, elem.longitude) * 100f) / 100d;
			}
			else{
				elem.distance = Double.MAX_VALUE;
			}
		}
		Collections.sort(list, new DistanceComparator());
		return list;
	}

	@Override
	public Object instantiateItem(View collection, final int position) {

		final ListView listView = new ListView(context);
		final PoiListAdapter listAdapter = new PoiListAdapter(context, R.layout.pois_list_fragment, (ArrayList<PoiInformation>) FillListView(position));
		RelativeLayout.LayoutParams paramList = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		paramList.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		paramList.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		listView.setLayoutParams(paramList);
		listView.setAdapter(listAdapter);
		listView.setTag(position);		
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int itemPosition,
					long id) {
				
				// Recorded so that deleting from the current category knows which page to reload.
				lastSelectedView = listView;
				
				
				// With no selection stored, this row is selected, its tags are stored, and the
				// action bar is shown.
				if(lastListViewChildren.getTag(R.id.selected_poi_id) == null && lastListViewChildren.getTag(R.id.selected_poi_isPrivate) == null ){
					view.setSelected(true);
					lastListViewChildren.setTag(R.id.selected_poi_id, view.getTag(R.id.selected_poi_id));
					lastListViewChildren.setTag(R.id.selected_poi_isPrivate, view.getTag(R.id.selected_poi_isPrivate));
					((MainActivity)context).showActionBar(0);
					listAdapter.SetItemSelected(itemPosition);
					listAdapter.notifyDataSetInvalidated();
					
				}
				else{
					// If the clicked row carries the same tag objects as the stored selection, the
					// selection is dropped and the action bar hidden.
					if(lastListViewChildren.getTag(R.id.selected_poi_id) == view.getTag(R.id.selected_poi_id) && lastListViewChildren.getTag(R.id.selected_poi_isPrivate) == view.getTag(R.id.selected_poi_isPrivate)){

						((MainActivity)context).hideActionBar();
						lastListViewChildren.setTag(R.id.selected_poi_id, null);
						lastListViewChildren.setTag(R.id.selected_poi_isPrivate, null);


					}
					else{

						lastListViewChildren.setSelected(false);
						view.setSelected(true);
						// For another row, when the two private-flag tags are not the same object,
						// the action bar is hidden and shown again around storing the new
						// selection.
						if(lastListViewChildren.getTag(R.id.selected_poi_isPrivate) != view.getTag(R.id.selected_poi_isPrivate)){

							((MainActivity)context).hideActionBar();
							lastListViewChildren.setTag(R.id.selected_poi_id, view.getTag(R.id.selected_poi_id));
							lastListViewChildren.setTag(R.id.selected_poi_isPrivate, view.getTag(R.id.selected_poi_isPrivate));
							((MainActivity)context).showActionBar(0);
							listAdapter.SetItemSelected(itemPosition);
							listAdapter.notifyDataSetInvalidated();
						}
						else{
							lastListViewChildren.setTag(R.id.selected_poi_id, view.getTag(R.id.selected_poi_id));
							lastListViewChildren.setTag(R.id.selected_poi_isPrivate, view.getTag(R.id.selected_poi_isPrivate));
							listAdapter.SetItemSelected(itemPosition);
							listAdapter.notifyDataSetInvalidated();

						}
					}
				}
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
		return view.equals(object);
	}

	@Override
	public void finishUpdate(View view) {}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {}

	@Override
	public Parcelable saveState() {
		return null;
	}

	@Override
	public void startUpdate(View view) {}

	
	/**
	 * 
	 * Updates data in viewPager while deleting element from selected category
	 * @param pager Observed viewPager 
	 */
	public void updateViewDeletePoiFromCategory(ViewPager pager){


		// The POI is removed from the current category before the reload, so the refreshed list no
		// longer shows it. This requires a stored selection and a clicked page.
		MainActivity.database.DeletePoiFromCategory(getSelectedItemId(), getCurrentCategory());
		((PoiListAdapter)((ListView)lastSelectedView).getAdapter()).clear();
		for(PoiInformation elem : FillListView(currentCategory)){
			((PoiListAdapter)((ListView)lastSelectedView).getAdapter()).add(elem);
		}

	}
	
	/**
	 * Clears the stored selection without hiding the action bar. Only rows on the page of the
	 * current category are reset.
	 */
	public void DeselectPoi(){
		lastListViewChildren.setTag(R.id.selected_poi_id, null);
		lastListViewChildren.setTag(R.id.selected_poi_isPrivate, null);
		
		for (View view : listViews) {
			if(Integer.parseInt(view.getTag().toString()) == currentCategory){
				for(int i=0; i < ((ListView)view).getChildCount(); i++){
					((ListView)view).getChildAt(i).setSelected(false);
				}
				((PoiListAdapter)((ListView)view).getAdapter()).ResetState();
				((PoiListAdapter)((ListView)view).getAdapter()).notifyDataSetInvalidated();
			}
		}

	}
	/**
	 * 
	 * Updates data in viewPager while deleting element from all categories were it was included
	 * @param pager Observed viewPager 
	 */
	public void updateViewDeletePoi(ViewPager pager){
		// Category names are read before DeletePoi, so the pages that listed the POI are still
		// known. The all-POIs title is added so that page is refreshed too.
		List<String> listCategories = MainActivity.database.GetCategoriesNamePerPois(Integer.parseInt(getSelectedItemId()));
		listCategories.add(0, context.getResources().getString(R.string.category_all_pois));
		MainActivity.database.DeletePoi(getSelectedItemId());
		for(int i=0; i < categories.size(); i++){
			for(int j=0; j < listCategories.size(); j++){
				// Pages are matched by title text and located by their index tag. Only pages
				// currently in listViews are reloaded.
				if(categories.get(i).title.equals(listCategories.get(j))){
					
					for (View view : listViews) {
						if(Integer.parseInt(view.getTag().toString()) == i){
							((PoiListAdapter)((ListView)view).getAdapter()).clear();
							for(PoiInformation elem : FillListView(i)){
								((PoiListAdapter)((ListView)view).getAdapter()).add(elem);
							}
						}
					}
				}
			}
		}

	}
	/**
	 * 
	 * Updates the categories list corresponding to each element after an edition or a deletion of data
	 * @param pager viewPager reference
	 * @param action (0) delete element from category (1) delete element from everywhere
	 */
	public void updateCategoriesList(ViewPager pager, int action){

		List<String> listCategories = MainActivity.database.GetCategoriesNamePerPois(Integer.parseInt(getSelectedItemId()));
		// A POI deleted everywhere also leaves the all-POIs page, as in updateViewDeletePoi
		if(action == 1) listCategories.add(0, context.getResources().getString(R.string.category_all_pois));
		// Action 0 removes the POI from the current category and 1 deletes it everywhere. Any
		// other value deletes nothing, but the pages still reload.
		switch(action){
		case 0:
			MainActivity.database.DeletePoiFromCategory(getSelectedItemId(), getCurrentCategory());
			break;
		case 1:
			MainActivity.database.DeletePoi(getSelectedItemId());
			break;
		}
		for(int i=0; i < categories.size(); i++){
			for(int j=0; j < listCategories.size(); j++){
				if(categories.get(i).title.equals(listCategories.get(j))){
					for (View view : listViews) {
						// Only refresh the page that shows category i
						if(Integer.parseInt(view.getTag().toString()) == i){
							((PoiListAdapter)((ListView)view).getAdapter()).clear();
							for(PoiInformation elem : FillListView(i)){
								((PoiListAdapter)((ListView)view).getAdapter()).add(elem);
							}
						}
					}

				}
			}
		}
	}
	/**
	 * Sets the current category in the viewPager and clears the selection
	 * @param i category position in the viewPager
	 */
	public void setCurrentCategory(int i){
		list = MainActivity.database.GetPoisPerCategory(Integer.parseInt(categories.get(i).id));	
		// DeselectPoi runs before currentCategory changes, so it resets the page of the previously
		// shown category.
		DeselectPoi();
		currentCategory = i;
	}
	/**
	 * Gets the current category in the viewPager
	 * @return database category id
	 */
	public String getCurrentCategory(){
		return categories.get(currentCategory).id;
	}
	/**
	 * Gets the item id to identify the selected place from pois list
	 * @return the database id of the selected place
	 */
	public String getSelectedItemId() {
		// Throws NullPointerException when no POI is selected. Call it only while a selection is
		// stored.
		return lastListViewChildren.getTag(R.id.selected_poi_id).toString();
	}
	/**
	 * Gets if the element selected from the pois list is private or not
	 * @return the private flag of the selected element as text
	 */
	public String getSelectedItemIsPrivate() {
		// Requires a stored selection, as getSelectedItemId does.
		return lastListViewChildren.getTag(R.id.selected_poi_isPrivate).toString();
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
			return distance.compareTo(otherDistance) < 0 ? -1 : distance.compareTo(otherDistance) > 0 ? 1 : 0;  
		}
	}
}
