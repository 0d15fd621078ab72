/*
 * Contextual action bar callback for editing a POI's details, hosted by MainActivity, which every
 * callback casts the context to. A tap on the save item looks up the fragment tagged "POI_DETAIL",
 * calls savePoiChanges and reports the result in a toast; any tap then finishes the mode. Ending
 * the mode, by a tap or otherwise, restores the activity's edit-state icons and calls
 * cancelEditPoiInfoClicked on that fragment.
 */
package com.dalsavo.bilbaoinmobile.layoututils;

import android.content.Context;
import android.widget.Toast;

import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.dalsavo.bilbaoinmobile.MainActivity;
import com.dalsavo.bilbaoinmobile.R;
import com.dalsavo.bilbaoinmobile.ViewPoiInfoFragment;

public class ActionModeEditPoi implements ActionMode.Callback {
	
	private Context context;
	
    public ActionModeEditPoi(Context context) {
		super();
		this.context = context;
	}

	@Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        
		MenuInflater inflater = ((MainActivity) context).getSupportMenuInflater();
        inflater.inflate(R.menu.poi_edition_options, menu);
        return true;
        
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false tells the action mode that the menu was not changed.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        
    	if(item.getItemId() == R.id.save_poi_changes)
    	{
    		try
    		{
    			ViewPoiInfoFragment fragment = (ViewPoiInfoFragment)((MainActivity)context).getSupportFragmentManager().findFragmentByTag("POI_DETAIL");
    			fragment.savePoiChanges();
    			Toast.makeText(context, "Datos guardados correctamente", Toast.LENGTH_SHORT).show();
    		}
    		catch(Exception e)
    		{
    			// Any exception from the lookup or the save, including a missing fragment, ends
    			// here, so the user sees the error toast instead of a crash.
    			Toast.makeText(context, "Error al guardar los datos", Toast.LENGTH_SHORT).show();
    		}
    	}
    	else
    	{
    		int selected = item.getItemId();
    	}
    	
    	// finish() leads to onDestroyActionMode, so cancelEditPoiInfoClicked also runs after a
    	// successful save.
    	mode.finish(); // Action picked, so close the CAB
    	
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
    	
    	//Reset actionbar icons
    	Menu menu = ((MainActivity) context).getMenu();
    	((MainActivity) context).poiEditionStateIcons(menu);
    	
    	//Reset object state in fragment
    	ViewPoiInfoFragment fragment = (ViewPoiInfoFragment)((MainActivity)context).getSupportFragmentManager().findFragmentByTag("POI_DETAIL");
    	fragment.cancelEditPoiInfoClicked();
        
    }

}
