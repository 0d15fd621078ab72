package com.dalsavo.bilbaoinmobile;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalsavo.bilbaoinmobile.layoututils.ViewPagerAdapter;

/**
 * POI management screen: one page per category, each listing its POIs sorted by distance.
 * Selecting a POI opens the management action mode (ActionModePoisManagement).
 */
public class CategoriesFragment extends Fragment {
	
	private ViewPager pager;
	private ViewPagerAdapter adapter;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		adapter = new ViewPagerAdapter(getActivity());
		pager = (ViewPager) inflater.inflate(R.layout.category_pager, container, false);
		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Closes the action mode of a selection on the page left behind
				adapter.Initialize();
				adapter.setCurrentCategory(position);
			}
		});
		return pager;
	}
	
	/**
	 * @return the database id of the selected POI
	 */
	public int getSelectedItemId() {
		return Integer.parseInt(adapter.getSelectedItemId());
	}
	
	/**
	 * @return the private flag of the selected POI ("1" for private)
	 */
	public String getSelectedItemIsPrivate() {
		return adapter.getSelectedItemIsPrivate();
	}
	
	public void DeselectPoi() {
		adapter.DeselectPoi();
	}
	
	/**
	 * Removes the selected POI from the current category and reloads its page
	 */
	public void DetelePoiFromCategory() {
		adapter.updateViewDeletePoiFromCategory(pager);
	}
	
	/**
	 * Deletes the selected POI and reloads the pages that listed it
	 */
	public void DetelePoi() {
		adapter.updateViewDeletePoi(pager);
	}
	
	@Override
	public void onDestroy() {
		((MainActivity)getActivity()).ChangeMenu(0);
		super.onDestroy();
	}
}
