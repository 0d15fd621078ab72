/*
 * Contextual action bar callback for route calculation that builds its six items in code instead
 * of inflating a menu resource. The first four always appear as action buttons and the last two
 * only when there is room. Any tap just shows a toast naming the item and leaves the mode open,
 * and ending the mode does nothing.
 */
package com.dalsavo.bilbaoinmobile.layoututils;

import android.content.Context;
import android.widget.Toast;

import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.dalsavo.bilbaoinmobile.R;

public class ActionModeRouteCalculation implements ActionMode.Callback {
	
	private Context context;
	
    public ActionModeRouteCalculation(Context context) {
		super();
		this.context = context;
	}

	@Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        
        // Items are added by title only, with no ids, so the click handler can tell them apart
        // only by the item itself.
        menu.add("Voice")
        .setIcon(R.drawable.ic_action_voice)
        .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.add("QR Code")
        .setIcon(R.drawable.ic_action_qr_code)
        .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.add("Current Position")
        .setIcon(R.drawable.ic_action_current_position)
        .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.add("POI List")
        .setIcon(R.drawable.ic_action_poi_list)
        .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.add("Keyboard")
        .setIcon(R.drawable.ic_action_keyboard)
        .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        menu.add("NFC")
        .setIcon(R.drawable.ic_action_nfc)
        .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return true;
        
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false reports that the menu was not changed.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        
    	// The mode is not finished here, so the bar stays up after a tap; returning true marks the
    	// click as handled.
    	Toast.makeText(context, "Got click: " + item, Toast.LENGTH_SHORT).show();
        
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
    }

}
