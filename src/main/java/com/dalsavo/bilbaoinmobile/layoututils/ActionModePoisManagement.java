/*
 * Contextual action bar for the POI selected in the list of the fragment tagged "POI_MANAGEMENT",
 * hosted by MainActivity. On creation it reads whether that POI is private and hides the three
 * discard items for public ones. A tap can open the POI on a map or open its details. It can also
 * ask the list fragment to remove the POI from its category or to delete it. Most of these taps
 * finish the mode. Ending the mode deselects the POI and puts the activity's list-management icons
 * back.
 */
package com.dalsavo.bilbaoinmobile.layoututils;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.dalsavo.bilbaoinmobile.CategoriesFragment;
import com.dalsavo.bilbaoinmobile.MainActivity;
import com.dalsavo.bilbaoinmobile.R;
import com.dalsavo.bilbaoinmobile.ViewPoiMapFragment;

public class ActionModePoisManagement implements ActionMode.Callback {
	
	private Context context;
	/**
	 * Set in onCreateActionMode and read again when details are opened, to pick the action bar
	 * icons.
	 */
	private boolean isPrivate;
	
    public ActionModePoisManagement(Context context) {
		super();
		this.context = context;
	}

	@Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        
		MenuInflater inflater = ((MainActivity) context).getSupportMenuInflater();
        inflater.inflate(R.menu.poi_list_management, menu);
        
        //Check if the tapped POI is private
        String poiPrivate = ((CategoriesFragment)((MainActivity)context).
        				getSupportFragmentManager().findFragmentByTag("POI_MANAGEMENT")).getSelectedItemIsPrivate();
        
        // Only the exact text "1" counts as private. "0", an empty string or any other value makes
        // the POI public, and a null value would throw here.
        if(poiPrivate.equals("1"))
    		isPrivate = true;
    	else
    		isPrivate = false;
        
        if(!isPrivate)
        {
        	menu.findItem(R.id.discard_poi_options).setVisible(false);
        	menu.findItem(R.id.discard_poi_category).setVisible(false);
        	menu.findItem(R.id.discard_poi).setVisible(false);
        }
        
        return true;
        
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return true;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        
    	FragmentManager fragmentManager = ((MainActivity)context).getSupportFragmentManager();
    	int id = item.getItemId();
    	
    	if(id == R.id.discard_poi_options)
    	{
    		
    	}
    	else if(id == R.id.view_on_map)
    	{
    		Fragment mapFragment;
    		Bundle data = new Bundle();
    		
    		// The selection is read before mode.finish because onDestroyActionMode deselects the
    		// POI. The id goes in as text, so POI 7 is passed as "7".
    		data.putString("id", Integer.toString(
    				((CategoriesFragment)fragmentManager.findFragmentByTag("POI_MANAGEMENT")).getSelectedItemId()));
    		
    		data.putString("isPrivate", ((CategoriesFragment)fragmentManager.findFragmentByTag("POI_MANAGEMENT")).getSelectedItemIsPrivate());
    		
    		FragmentTransaction ft = fragmentManager.beginTransaction();
    		mapFragment = new ViewPoiMapFragment();
    		mapFragment.setArguments(data);
    		ft.replace(R.id.layout_map, mapFragment, "POI_MAP");
    		// With the transaction on the back stack, Back removes the map fragment and restores
    		// what layout_map showed before.
    		ft.addToBackStack(null);
    		ft.commit();
    		
    		// finish() runs onDestroyActionMode, which sets the list-management icons, so the call
    		// after it decides which icons stay.
    		mode.finish();
    		
    		//Update the action bar
    		((MainActivity)context).noIconsState(((MainActivity)context).getMenu());
    	}
    	else if(id == R.id.view_poi_info)
    	{
    		((MainActivity)context).viewPoiDetails(Integer.toString(
    				((CategoriesFragment)fragmentManager.findFragmentByTag("POI_MANAGEMENT")).getSelectedItemId()),
    				((CategoriesFragment)fragmentManager.findFragmentByTag("POI_MANAGEMENT")).getSelectedItemIsPrivate());
    		
    		// As with the map, the icons are set after finish so they replace the ones
    		// onDestroyActionMode applied: edit icons for a private POI, none for a public one.
    		mode.finish();
    		
    		//Update the action bar
    		if(isPrivate)
    			((MainActivity)context).poiEditionStateIcons(((MainActivity)context).getMenu());
    		else
    			((MainActivity)context).noIconsState(((MainActivity)context).getMenu());
    	}
    	else if(id == R.id.discard_poi_category)
    	{
    		((CategoriesFragment)fragmentManager.findFragmentByTag("POI_MANAGEMENT")).DetelePoiFromCategory();
    		mode.finish();
    	}
    	else if(id == R.id.discard_poi)
    	{
    		((CategoriesFragment)fragmentManager.findFragmentByTag("POI_MANAGEMENT")).DetelePoi();
    		mode.finish();
    	}
    	
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
    	
    	CategoriesFragment poisFragment = (CategoriesFragment)((MainActivity)context).getSupportFragmentManager().findFragmentByTag("POI_MANAGEMENT");
    	poisFragment.DeselectPoi();
    	
    	//Reset actionbar icons
    	Menu menu = ((MainActivity) context).getMenu();
    	((MainActivity) context).poiManagementStateIcons(menu);
        
    }

}
