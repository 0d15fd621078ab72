/*
 * Shows one point of interest as a marker on MainActivity's map. onCreateView loads the record
 * chosen by the "id" and "isPrivate" arguments and asks MainActivity to add a marker at its
 * coordinates. Without a longitude it shows an error toast and goes back instead. The camera zoom
 * is set to 10 in every case, and onDestroy clears the overlays and refreshes the menu icons.
 */
package com.dalsavo.bilbaoinmobile;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dalsavo.bilbaoinmobile.utils.PoiInformation;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;

public class ViewPoiMapFragment extends Fragment {
	
	private View view;
	
	private View layout;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		Bundle bundle = this.getArguments();
		
        view = inflater.inflate(R.layout.poi_map_fragment, container, false);
        
        // Without arguments no marker is added, but the zoom below is still applied.
        if(bundle != null)
        {
        	String id = bundle.getString("id");
        	PoiInformation poi;
        	
        	if(bundle.getString("isPrivate").equals("1"))
    			poi = MainActivity.database.GetPrivatePoiInformation(Integer.parseInt(id));
    		else
    			poi = MainActivity.database.GetPoiInformation(Integer.parseInt(id));

        	// Only longitude is checked; latitude must then also parse as a double, or parseDouble
        	// throws.
        	if(poi.longitude != null && !poi.longitude.equals(""))
        	{
        		
        		LatLng point = new LatLng(Double.parseDouble(poi.latitude), Double.parseDouble(poi.longitude));
        		
        		Bitmap locationIcon = ((BitmapDrawable) getResources().getDrawable(R.drawable.ic_default_geoposition)).getBitmap();
                
        		((MainActivity)getActivity()).addMarker(point, poi, poi.title, poi.address, BitmapDescriptorFactory.fromBitmap(locationIcon), false);
                
        	}
        	else
        	{
        		Toast.makeText(getActivity(), getActivity().getString(R.string.map_error), Toast.LENGTH_SHORT).show();
				// onCreateView keeps running after this call, so the zoom is still applied and the
				// view is still returned.
				getActivity().onBackPressed();
        	}
        	
        }
        
        //Zoom
        ((MainActivity)getActivity()).UpdateCameraZoom(10);

        return view;
	}
	
	public void HideFilterLayout(){
		//DELETE FILTER LAYOUT IF CONTAINED
		try{
			((RelativeLayout)this.view.findViewById(R.id.layout_map)).removeView(this.layout);
		}catch(Exception ex){
			//NOTHING TO DO. IT IS POSSIBLY ALREADY REMOVED
		}
	}
	
	public void StartVoiceRecognition()
	{
		//REMOVE FILTER LAYOUT WHEN VOICE RECOGNITION IS STARTED
		HideFilterLayout();
	}
	
	@Override
	public void onDestroy() {
		// Calls super first and then reaches MainActivity, so getActivity() must still return it
		// at this point.
		super.onDestroy();
		((MainActivity)getActivity()).ClearOverlays();
		((MainActivity)getActivity()).poiManagementStateIcons(((MainActivity)getActivity()).getMenu());
	}
}
