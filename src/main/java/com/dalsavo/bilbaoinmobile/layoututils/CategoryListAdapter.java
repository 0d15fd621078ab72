/*
 * Adapter for the category list that also tracks a multiple selection. The selection lives in the
 * selected flag of each Category in the list passed in, so SetItemSelected, isSelected,
 * GetSelectedCategories, ResetState and getView all read or write the same state. When show is
 * false, getView marks "Mis POIs" selected every time its row is drawn, so ResetState clears it
 * only until the next redraw.
 */
package com.dalsavo.bilbaoinmobile.layoututils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalsavo.bilbaoinmobile.R;
import com.dalsavo.bilbaoinmobile.utils.Category;
import com.dalsavo.bilbaoinmobile.utils.CustomTagHandler;
import com.dalsavo.bilbaoinmobile.utils.ImageSelector;

import java.util.ArrayList;

public class CategoryListAdapter extends ArrayAdapter<Category> {

	private ArrayList<Category> items;
	private Context context;
	boolean show;
	LayoutInflater vi;
	
	public CategoryListAdapter(Context context, int textViewResourceId,
			ArrayList<Category> objects, boolean show) {
	
		super(context, textViewResourceId, objects);
		
		this.items = objects;
		this.context = context;
		this.show = show;
		vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
	}
	
	/**
	 * Toggles the flag, so any number of categories can be selected at once; a position outside
	 * the list throws.
	 */
	public void SetItemSelected(int position)
	{
		items.get(position).selected = !items.get(position).selected;
	}
	
	/**
	 * Returns the ids of the selected categories in list order, or an empty list when none is
	 * selected.
	 */
	public ArrayList<String> GetSelectedCategories()
	{
		ArrayList<String> res = new ArrayList<String>();
		
		for(Category info : items)
			if(info.selected)
				res.add(info.id);
		
		return res;
	}
	
	/**
	 * Walks the list up to the position; an out-of-range position returns false rather than
	 * throwing.
	 */
	public boolean isSelected(int position)
	{
		int i = 0;
		for(Category info : items)
		{
			if(i == position)
				return info.selected;
			else
				i++;
		}
		return false;
	}
	
	public void ResetState()
	{
		for(Category info : items)
			info.selected = false;
	}
		
	private class ViewHolder {
        public ImageView image;
        public TextView text;
        
        public ViewHolder(View row) {
            image = (ImageView) row.findViewById(R.id.categoryIcon);
            text = (TextView) row.findViewById(R.id.categoryCheck);
        }
    }
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = null;
		ViewHolder holder;
              
		if (convertView == null) {
			
            v = vi.inflate(R.layout.category_poi_list, null);
            holder = new ViewHolder(v);
            v.setTag(holder);
        }
		else {
			
			v = convertView;
            holder = (ViewHolder)v.getTag();
        }
		
        Category category = items.get(position);
        
        if (category != null) {
        	
                try {
                	// If loading fails the error is only logged, and a recycled row keeps the icon
                	// it showed before.
                	Bitmap bmpImg = ImageSelector.GetImageFromInternal(context, category.icon);
                	
                	holder.image.setImageBitmap(bmpImg);
                    
                } catch (Exception e) {
                    Log.e("FavouritsFragment", "Error", e);
                }
                
                holder.image.setTag(category.icon);
        		
    			// Pinning happens while drawing, so the flag is set even if the user never tapped
    			// the row.
    			if(!show && category.title.equals("Mis POIs"))
    				category.selected = true;
    			
    			if(category.selected)
    				v.findViewById(R.id.categoryLayout).setBackgroundResource(R.color.orange);
    			else
    				v.findViewById(R.id.categoryLayout).setBackgroundResource(R.color.white);
    			
                // The title is parsed as HTML and turned back into plain text, so tags are dropped
                // and entities decoded.
                holder.text.setText(Html.fromHtml(category.title, null, new CustomTagHandler()).toString());
                holder.text.setTag(category.id);
                Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "Abel-Regular.ttf");
                holder.text.setTypeface(tf);
        }
        return v;
	}
}
