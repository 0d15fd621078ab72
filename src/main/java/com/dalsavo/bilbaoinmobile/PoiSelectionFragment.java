package com.dalsavo.bilbaoinmobile;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalsavo.bilbaoinmobile.layoututils.PoiSelectionViewPagerAdapter;

/**
 * Dialog to pick a POI, by category, as route origin or destination. The adapter hands the
 * picked POI to the route fragment and dismisses this dialog.
 */
public class PoiSelectionFragment extends DialogFragment {
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		getDialog().setTitle(R.string.pois_categories);
		ViewPager pager = (ViewPager) inflater.inflate(R.layout.category_pager, container, false);
		pager.setAdapter(new PoiSelectionViewPagerAdapter(getActivity()));
		return pager;
	}
}
