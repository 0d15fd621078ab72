package com.dalsavo.bilbaoinmobile;

import android.support.v4.app.Fragment;

/**
 * Fragment that shows the points near the user
 */
public class AroundMeFragment extends Fragment {
	
	/**
	 * Clears the map data and resets the menu before the superclass teardown.
	 */
	@Override
	public void onDestroy() {
		((MainActivity)getActivity()).ClearMapData(null);

		((MainActivity)getActivity()).ChangeMenu(0);
		super.onDestroy();
	}
}
