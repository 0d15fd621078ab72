package com.dalsavo.bilbaoinmobile.layoututils;

import android.content.Context;
import android.util.AttributeSet;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

/**
 * Sliding up panel of the intro screen (the help panel), inflated from XML.
 */
public class CustomSlidingUpPanelLayout extends SlidingUpPanelLayout {
	
	public CustomSlidingUpPanelLayout(Context context) {
		super(context);
	}
	
	public CustomSlidingUpPanelLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public CustomSlidingUpPanelLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
