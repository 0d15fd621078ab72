/*
 * Adapter for the POI list, with a single selection kept in each PoiInformation's selected flag.
 * getView draws a selected row black with white text and formats the distance in metres or
 * kilometres. It shows the private marker only when isPrivate equals 1. It also stores the POI id,
 * its private flag and the ViewHolder as keyed tags on the row. The holder tag is written at the
 * end of getView and read back when the row is recycled.
 */
package com.dalsavo.bilbaoinmobile.layoututils;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalsavo.bilbaoinmobile.R;
import com.dalsavo.bilbaoinmobile.utils.CustomTagHandler;
import com.dalsavo.bilbaoinmobile.utils.PoiInformation;

import java.util.ArrayList;

class PoiListAdapter extends ArrayAdapter<PoiInformation> {
	 
    private ArrayList<PoiInformation> items;
    private Context context;
    LayoutInflater vi;
    
    public PoiListAdapter(Context context, int textViewResourceId, ArrayList<PoiInformation> objects) {
           
    	super(context, textViewResourceId, objects);
    	this.items = objects;
        this.context = context;
        vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
 
    /**
     * Clears every other selected entry before toggling the tapped one: with item 2 selected,
     * tapping 5 leaves only 5 selected, and tapping 5 again leaves none.
     */
    public void SetItemSelected(int position)
	{
		int i = 0;
		for(PoiInformation info : items)
		{
			if(info.selected && i != position)
				info.selected = false;
			i++;
		}
		items.get(position).selected = !items.get(position).selected;
	}
    
    public void ResetState()
	{
		for(PoiInformation info : items)
			info.selected = false;
	}
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	
        View v = convertView;
        ViewHolder holder;
        // The font is loaded from the assets on every call.
        Typeface tf = Typeface.createFromAsset(context.getAssets(), "Abel-Regular.ttf");
                    
        if (v == null) {	
            v = vi.inflate(R.layout.pois_list_item, null);
            holder = new ViewHolder(v);
        }
        else {
        	// Reads the holder that an earlier bind of this row stored under the selected_poi_view
        	// key.
        	holder = (ViewHolder)v.getTag(R.id.selected_poi_view);
        }
        
        PoiInformation poi = items.get(position);
        
        if (poi != null) {
        
        		if(poi.selected)
        		{
        			v.findViewById(R.id.poiLayout).setBackgroundResource(R.color.black);
        			holder.nameText.setTextColor(context.getResources().getColor(R.color.white));
        			holder.addressText.setTextColor(context.getResources().getColor(R.color.white));
                	holder.distanceText.setTextColor(context.getResources().getColor(R.color.white));
        		}
    			else
    			{
    				v.findViewById(R.id.poiLayout).setBackgroundResource(R.color.white);
    				holder.nameText.setTextColor(context.getResources().getColor(R.color.black));
    	        	holder.addressText.setTextColor(context.getResources().getColor(R.color.black));
    	        	holder.distanceText.setTextColor(context.getResources().getColor(R.color.orange));
    			}
        		
        		holder.nameText.setText(Html.fromHtml(poi.title, null, new CustomTagHandler()).toString().toUpperCase());
                holder.nameText.setTypeface(tf);
                                                
                holder.addressText.setText(Html.fromHtml(poi.address, null, new CustomTagHandler()).toString());
                holder.addressText.setTypeface(tf);
                
                Double distance;
                // Distances are taken as metres: 1534.7 becomes 1.5347, rounds to 153 hundredths
                // and shows as 1.53 km, while 87.456 rounds to 8746 hundredths and shows as 87.46
                // m.
                if (poi.distance >= 1000) {
                	// Double.MAX_VALUE, which passes the 1000 check, is shown as empty text
                	// instead of a distance.
                	if (poi.distance == Double.MAX_VALUE) {
                		holder.distanceText.setText("");
                	}
                	else {
		                distance = poi.distance / 1000;
		                // Math.round gives whole hundredths, so trailing zeros drop when the
		                // Double is printed: 2000 shows as 2.0 km.
		                distance = Math.round(distance * 100.0) / 100.0;
		                holder.distanceText.setText(context.getString(R.string.distance) + distance + " km");
                	}
                }
                else {
                      distance = poi.distance;
                      distance = Math.round(distance * 100.0) / 100.0;
                      holder.distanceText.setText(context.getString(R.string.distance) + distance + " m");
                }
                	
                holder.distanceText.setTypeface(tf);
                
                if(poi.isPrivate == 1)
                	holder.image.setVisibility(View.VISIBLE);
                else
                	holder.image.setVisibility(View.GONE);
                	
                // Keyed tags let code holding only the row view read the POI id and its private
                // flag.
                v.setTag(R.id.selected_poi_id, poi.id);
                v.setTag(R.id.selected_poi_isPrivate, poi.isPrivate);
                v.setTag(R.id.selected_poi_view, holder);
        }
        
        return v;
    }

    private class ViewHolder {
        public ImageView image;
        public TextView nameText;
        public TextView addressText;
        public TextView distanceText;
        
        public ViewHolder(View row) {
            image = (ImageView) row.findViewById(R.id.private_poi_image);
        	nameText = (TextView) row.findViewById(R.id.poiItemName);
            addressText = (TextView) row.findViewById(R.id.poiItemAddress);
            distanceText = (TextView) row.findViewById(R.id.poiItemDistance);
        }
    }
}
