package com.dalsavo.bilbaoinmobile.layoututils;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalsavo.bilbaoinmobile.MainActivity;
import com.dalsavo.bilbaoinmobile.R;
import com.dalsavo.bilbaoinmobile.maputils.Route;

import java.util.ArrayList;

/******************************************************************************
 * \file RightSlidingMenuBuilder.java
 * \class RightSlidingMenuBuilder
 * \ingroup Layout utils
 * \brief Prepares the right sliding menu for interact with the application.
 *****************************************************************************/
public class RightSlidingMenuBuilder {

	private Context context; // Application context
	private View menu; // Menu view
	private ListView instructionsList; // Instructions list from right sliding menu

	public RightSlidingMenuBuilder(Context context){
		this.context = context;
		((MainActivity)context).getSlidingMenu().setSecondaryMenu(R.layout.right_sliding_menu_layout);

		((MainActivity)context).getSlidingMenu().setSecondaryShadowDrawable(R.drawable.shadowright);
		// The menu is fetched after setSecondaryMenu, so it is the view built from
		// right_sliding_menu_layout.
		menu = ((MainActivity)context).getSlidingMenu().getSecondaryMenu();
		setRouteLayout();
	}

	public void setRouteLayout(){

	}
	/**
	 * 
	 * Prepare the interface with the information from obtained route
	 * @param route Calculated route
	 */
	public void showInstructionLayout(Route route){

		((TextView)menu.findViewById(R.id.sourceText)).setText(route.sourcePoint.title);
		((TextView)menu.findViewById(R.id.destinationText)).setText(route.destinationPoint.title);


		instructionsList = (ListView)menu.findViewById(R.id.instructionsList);
		// Each call replaces the listener. A click passes the tag of the row's instructionSummary
		// text to changeCameraLocation.
		instructionsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				String tag = ((TextView)view.findViewById(R.id.instructionSummary)).getTag().toString();
				((MainActivity)context).changeCameraLocation(tag);			
			}
		});
		// route.pathList must be an ArrayList for this cast.
		MapInstructionListAdapter adapter = new MapInstructionListAdapter(context, 0, (ArrayList) route.pathList);
		instructionsList.setAdapter(adapter);

	}
	/**
	 * 
	 * Deletes all the elements in the instructions list
	 */
	public void clearList(){
		// Before showInstructionLayout has run, instructionsList is null. That exception, like any
		// other here, is ignored, so clearing then does nothing.
		try{
			MapInstructionListAdapter adapter = (MapInstructionListAdapter)instructionsList.getAdapter();
			adapter.clear();
		}
		catch(Exception ex){

		}
	}
}
