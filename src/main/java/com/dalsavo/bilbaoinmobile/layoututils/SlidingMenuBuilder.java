package com.dalsavo.bilbaoinmobile.layoututils;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalsavo.bilbaoinmobile.MainActivity;
import com.dalsavo.bilbaoinmobile.R;
import com.dalsavo.bilbaoinmobile.utils.Category;

import java.util.ArrayList;
import java.util.List;

/******************************************************************************
 * \file SlidingMenuBuilder.java
 * \class SlidingMenuBuilder
 * \ingroup Layout utils
 * \brief Prepares the left sliding menu to interact with tha application.
 *****************************************************************************/
public class SlidingMenuBuilder {

	private Context context; // Application context
	private ListView categoryPoiList; // List of categories


	public SlidingMenuBuilder(Context context){
		this.context = context;
		initializeLayout();

	}
	/**
	 * 
	 * Loads categories list in the corresponding view
	 */
	public void UpdateCategories(){
		// A new adapter replaces the old one every time the categories are reloaded.
		List<Category> categoryList = MainActivity.database.GetCategoriesList();
		CategoryListAdapter categoryAdapter = new CategoryListAdapter(context, 0, (ArrayList<Category>) categoryList, true);
		categoryPoiList.setAdapter(categoryAdapter);

	}
	/**
	 * Functions that gathers all the components and elements necessary
	 * to manage the left sliding menu so it could be interact with in
	 * the application. It prepares the listeners and manages its events to
	 * correct work.
	 */
	public void initializeLayout(){

		

		// Both poiCategoryList and optionsTitle are looked up in the sliding menu, so its layout
		// must already be set when this builder is created.
		categoryPoiList = (ListView)((MainActivity)context).getSlidingMenu().findViewById(R.id.poiCategoryList);
		// The font file must exist in the assets folder, or createFromAsset fails.
		Typeface tf = Typeface.createFromAsset(context.getAssets(), "Abel-Regular.ttf");
		((TextView)((MainActivity)context).getSlidingMenu().findViewById(R.id.optionsTitle)).setText(((MainActivity)context).getString(R.string.pois_categories).toUpperCase());
		((TextView)((MainActivity)context).getSlidingMenu().findViewById(R.id.optionsTitle)).setTypeface(tf);

		List<Category> categoryList = MainActivity.database.GetCategoriesList();
		CategoryListAdapter categoryAdapter = new CategoryListAdapter(context, 0, (ArrayList<Category>) categoryList, true);
		categoryPoiList.setAdapter(categoryAdapter);
		categoryPoiList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				((CategoryListAdapter)categoryPoiList.getAdapter()).SetItemSelected(position);
				((CategoryListAdapter)categoryPoiList.getAdapter()).notifyDataSetInvalidated();
				// Markers are redrawn after the adapter state changes, so they reflect the new
				// selection.
				updateMarkers();						
			}
		});

	}
	/**
	 * 
	 * Updates selected categories markers
	 */
	public void updateMarkers(){
		((MainActivity)context).removeMarkers();
		// All markers are removed first, then each selected category draws its own. The camera
		// zooms to level 10 only when at least one category is selected. With none selected, the
		// map stays empty and the camera is not moved.
		boolean someOneChecked = false;
		for(int i=0; i < ((CategoryListAdapter)categoryPoiList.getAdapter()).getCount(); i++){
			// Category ids must be numeric strings, or Integer.parseInt throws
			// NumberFormatException.
			if( ((CategoryListAdapter)categoryPoiList.getAdapter()).isSelected(i)){
				someOneChecked = true;
				((MainActivity)context).drawCategoryMarkers(
						Integer.parseInt(
								((CategoryListAdapter)categoryPoiList.getAdapter()).getItem(i)
								.id), 
								((CategoryListAdapter)categoryPoiList.getAdapter())
										.getItem(i).icon);

			}
		}
		if(someOneChecked){
			((MainActivity)context).UpdateCameraZoom(10);
		}
		

	}
	/**
	 * 
	 * Clears the list of selected categories markers
	 */
	public void UncheckAll(){
		((CategoryListAdapter)categoryPoiList.getAdapter()).ResetState();
		((CategoryListAdapter)categoryPoiList.getAdapter()).notifyDataSetInvalidated();
	}

}
