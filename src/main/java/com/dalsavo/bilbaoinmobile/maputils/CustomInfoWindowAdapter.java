/*
 * Builds the popup contents for a tapped map marker, choosing a layout by the runtime class of the
 * marker's data object. Walking steps, stations, stored points given as integer ids, and plain
 * markers each get a different fill of the same marker_infowindow layout. For stations, a
 * StationInfoCollecter task fills the view later, in the background. The last view built is kept
 * in currentInfoView and reused when a station's window is already open.
 */
package com.dalsavo.bilbaoinmobile.maputils;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.dalsavo.bilbaoinmobile.MainActivity;
import com.dalsavo.bilbaoinmobile.R;
import com.dalsavo.bilbaoinmobile.tasks.StationInfoCollecter;
import com.dalsavo.bilbaoinmobile.utils.CustomTagHandler;
import com.dalsavo.bilbaoinmobile.utils.PoiInformation;

import pl.mg6.android.maps.extensions.GoogleMap;
import pl.mg6.android.maps.extensions.Marker;

public class CustomInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

	/**
	 * Must be a MainActivity, because every branch casts it to reach the inflater, the database or
	 * the action bar.
	 */
	private Context context;
	private View currentInfoView;
	
	public CustomInfoWindowAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Returning null makes the map fall back to getInfoContents for the contents inside its
	 * default frame.
	 */
	@Override
	public View getInfoWindow(Marker marker) {
		marker.hideInfoWindow();
		return null;
	}

	@Override
	public View getInfoContents(final Marker marker) {
		
		// Branches match substrings of the class description, such as "class java.lang.Integer",
		// and the first match wins. Every marker shown here must carry non-null data.
		if(marker.getData().getClass().toString().contains("PoiInformation")){
			// Nothing new is inflated, so the previously built view, or null before any, is
			// returned.
			marker.hideInfoWindow();
		}
		else if(marker.getData().getClass().toString().contains("PathStep"))
		{
			PathStep oStep = (PathStep)marker.getData();
		
			currentInfoView = ((MainActivity)context).getLayoutInflater().inflate(R.layout.marker_infowindow, null);
			((TextView)currentInfoView.findViewById(R.id.title)).setText("Ruta Andando");
			((TextView)currentInfoView.findViewById(R.id.address)).setText(Html.fromHtml(oStep.instructions));
			((TextView)currentInfoView.findViewById(R.id.summary)).setText(Html.fromHtml("<strong>Distancia: </strong>" + oStep.distance + " metros"));
		}
		else if(marker.getData().getClass().toString().contains("Station"))
		{
			Station oStation = (Station)marker.getData();
			
			// The view is inflated and the lookup started only on the first call for an open
			// window. Later calls reuse currentInfoView, which the task may already have filled.
			if(!marker.isInfoWindowShown())
			{
				currentInfoView = ((MainActivity)context).getLayoutInflater().inflate(R.layout.marker_infowindow, null);
				StationInfoCollecter stationTask = new StationInfoCollecter(((MainActivity)context), oStation.id, oStation.lineName, currentInfoView, null);
				stationTask.execute();
				((TextView)currentInfoView.findViewById(R.id.title)).setText(Html.fromHtml(oStation.name,null,new CustomTagHandler()));
			}
			currentInfoView.findViewById(R.id.summary).setVisibility(View.GONE);
		}else if(marker.getData().getClass().toString().contains("Integer"))
		{
			// The data is an integer id, for example 42, which goes through "42" and back to 42
			// for the database lookup.
			PoiInformation poi = MainActivity.database.GetPoiInformation(Integer.parseInt(marker.getData().toString()));
			currentInfoView = ((MainActivity)context).getLayoutInflater().inflate(R.layout.marker_infowindow, null);
			((TextView)currentInfoView.findViewById(R.id.title)).setText(poi.title);
			((TextView)currentInfoView.findViewById(R.id.address)).setText(poi.address);
			((TextView)currentInfoView.findViewById(R.id.summary)).setText(poi.summary);
		}
		else
		{
			currentInfoView = ((MainActivity)context).getLayoutInflater().inflate(R.layout.marker_infowindow, null);			
			((TextView)currentInfoView.findViewById(R.id.title)).setText(marker.getTitle());
			((TextView)currentInfoView.findViewById(R.id.address)).setText(marker.getSnippet());
			currentInfoView.findViewById(R.id.summary).setVisibility(View.GONE);
			((MainActivity)context).showActionBar(3);
		}
		
		return currentInfoView;
	}
	
}
