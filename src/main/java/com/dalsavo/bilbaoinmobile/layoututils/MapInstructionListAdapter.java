/*
 * Adapter for the steps of a route, one row per step. Each row shows an icon chosen by the step's
 * RouteType and the instructions, duration and distance parsed as HTML. The instruction text view
 * is tagged with the step's start position as "x,y" text. A recycled row is reused as it is, and
 * its views are looked up again on every bind.
 */
package com.dalsavo.bilbaoinmobile.layoututils;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalsavo.bilbaoinmobile.R;
import com.dalsavo.bilbaoinmobile.maputils.PathStep;
import com.dalsavo.bilbaoinmobile.maputils.RouteType;

import java.util.ArrayList;

class MapInstructionListAdapter extends ArrayAdapter<PathStep> {
 
        private ArrayList<PathStep> items;
        private Context context;
 
        public MapInstructionListAdapter(Context context, int textViewResourceId, ArrayList<PathStep> objects) {
               
        	super(context, textViewResourceId, objects);
        	this.items = objects;
            this.context = context;
        }
 
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
                View v = convertView;
                
                if (v == null) {
                    
                	LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    v = vi.inflate(R.layout.instruction_list_item, null);
                }
                
                PathStep step = items.get(position);
                
                // A null step returns the row untouched, so a recycled row keeps its previous
                // content.
                if (step != null) {
                	
                        ImageView icon = (ImageView) v.findViewById(R.id.instructionIcon);
                        // A type other than Walking, Bus or Car leaves the icon unchanged, so a
                        // recycled row keeps the last icon it showed.
                        if(step.type == RouteType.Walking)
                        	icon.setImageResource(R.drawable.marker_andar);
                        else if(step.type == RouteType.Bus)
                        	icon.setImageResource(R.drawable.marker_bus);
                        else if(step.type == RouteType.Car)
                        	icon.setImageResource(R.drawable.marker_car);
                        
                        TextView text = (TextView) v.findViewById(R.id.instructionSummary);
                        text.setText(Html.fromHtml(step.instructions));
                        // The two source values are joined with a comma and no space.
                        text.setTag(step.sourceX + "," + step.sourceY);
                        
                        text = (TextView) v.findViewById(R.id.durationText);
                        text.setText(Html.fromHtml(step.duration));
                        
                        text = (TextView) v.findViewById(R.id.distanceText);
                        text.setText(Html.fromHtml(step.distance));
                }
                return v;
        }
}
