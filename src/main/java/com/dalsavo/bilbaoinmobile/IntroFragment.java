/*
 * Builds the main menu: its buttons hand off to MainActivity for the map, point management, routes
 * and voice search, and a sliding panel holds voice-search help. A "firstTime" preference walks
 * through three states: empty until quick access is first tapped, "1" once that tap has opened the
 * help panel, and "2" after the panel collapses and recognition starts. While the help is open the
 * three menu buttons are non-clickable. An ad fades in and out on each instance's first view
 * creation.
 */
package com.dalsavo.bilbaoinmobile;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import com.dalsavo.bilbaoinmobile.layoututils.CustomSlidingUpPanelLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

/**
 * Fragment that displays the main application menu
 */
public class IntroFragment extends Fragment {
	
	/**
	 * Cleared by ShowAd, so the ad animation plays only the first time this instance builds its
	 * view, not when the view is recreated.
	 */
	boolean firstTime=true;
	/**
	 * Kept as a field because the click and panel listeners look up the menu buttons through it
	 * after onCreateView has returned.
	 */
	View view=null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.intro_fragment, container, false);
		final CustomSlidingUpPanelLayout layout=(CustomSlidingUpPanelLayout)view.findViewById(R.id.sliding_layout);
		final Typeface tf = Typeface.createFromAsset(view.getContext().getAssets(), "Abel-Regular.ttf");
		((TextView)view.findViewById(R.id.viewPoisButton)).setTypeface(tf);
		view.findViewById(R.id.viewPoisButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(50);
				// Does nothing while the help panel is expanded.
				if(!layout.isExpanded())
					((MainActivity)getActivity()).ViewPoisInMap();
			}
		});
		((TextView)view.findViewById(R.id.managePoisButton)).setTypeface(tf);
		view.findViewById(R.id.managePoisButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(50);
				layout.collapsePane();
				((MainActivity)getActivity()).StartPoisManagement();
			}
		});
		((TextView)view.findViewById(R.id.calculateRouteButton)).setTypeface(tf);
		view.findViewById(R.id.calculateRouteButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(50);
				layout.collapsePane();
				((MainActivity)getActivity()).StartRouteCalculation();
			}
		});
		view.findViewById(R.id.quickAccess).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(50);
				SharedPreferences settings = getActivity().getSharedPreferences("BilbaoInMobilePreferences", Context.MODE_PRIVATE);
				// An empty or missing value means quick access was never used: the first tap
				// stores "1" and opens the help panel instead of listening; any later tap, with
				// "1" or "2" stored, starts recognition at once.
				if(settings.getString("firstTime","").equals("")){
					SharedPreferences.Editor editor = settings.edit();
					editor.putString("firstTime", "1");
					editor.commit();
					layout.expandPane();
				}else
					((MainActivity)getActivity()).StartVoiceRecognition(null);
			}
		});
		// A panel height of zero keeps the help panel fully hidden when collapsed; it only appears
		// through expandPane.
		layout.setPanelHeight(0);
		// The close control stays hidden until the panel first slides, when onPanelSlide shows it.
		view.findViewById(R.id.close_initial_help).setVisibility(View.GONE);
		layout.setEnableDragViewTouchEvents(true);
		view.findViewById(R.id.initial_help).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(50);
				// Disabling the three buttons keeps taps from reaching the menu while the help
				// panel covers it.
				view.findViewById(R.id.calculateRouteButton).setClickable(false);
				view.findViewById(R.id.viewPoisButton).setClickable(false);
				view.findViewById(R.id.managePoisButton).setClickable(false);
				layout.expandPane();
			}
		});
		view.findViewById(R.id.close_initial_help).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(50);
				view.findViewById(R.id.calculateRouteButton).setClickable(true);
				view.findViewById(R.id.viewPoisButton).setClickable(true);
				view.findViewById(R.id.managePoisButton).setClickable(true);
				layout.collapsePane();
			}
		});
		layout.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
			
			@Override
			public void onPanelSlide(View panel, float slideOffset) {
				// Any offset below 1 shows the close control and fills the voice help texts; an
				// offset of 1 re-enables the three buttons, the same as the close control does.
				if(slideOffset<1){
					panel.findViewById(R.id.close_initial_help).setVisibility(View.VISIBLE);
					((TextView)panel.findViewById(R.id.title_by_voice)).setTypeface(tf);
					
					// With no arguments, String.format only resolves escapes such as %% in the
					// resource; a specifier that needs an argument would throw.
					String txt = String.format(getString(R.string.initial_search_by_voice_help));
					((TextView)panel.findViewById(R.id.text_by_voice)).setText(Html.fromHtml(txt));
					((TextView)panel.findViewById(R.id.text_by_voice)).setTypeface(tf);
				}else{
					view.findViewById(R.id.calculateRouteButton).setClickable(true);
					view.findViewById(R.id.viewPoisButton).setClickable(true);
					view.findViewById(R.id.managePoisButton).setClickable(true);
				}
			}
			
			@Override
			public void onPanelExpanded(View panel) {
			}
			
			@Override
			public void onPanelCollapsed(View panel) {
				SharedPreferences settings = getActivity().getSharedPreferences("BilbaoInMobilePreferences", Context.MODE_PRIVATE);
				// Only the state "1" left by the first quick-access tap triggers recognition here,
				// then moves to "2", so later collapses from the help button start nothing.
				if(settings.getString("firstTime","").equals("1")){
					((MainActivity)getActivity()).StartVoiceRecognition(null);
					SharedPreferences.Editor editor = settings.edit();
					editor.putString("firstTime", "2");
					editor.commit();
				}
			}
			
			@Override
			public void onPanelAnchored(View panel) {
			}
		});
		if(firstTime){
			ShowAd(view);
		}
		return view;
	}
	
	/**
	 * Fades the ad in over 1000 ms and starts fading it out at 8000 ms over 1000 ms, so it is
	 * fully gone at 9000 ms and stays so. AnimationSet(false) lets each fade keep its own
	 * interpolator.
	 */
	public void ShowAd(View view){
        Animation fadeIn = new AlphaAnimation(0.00f, 1.00f);
        fadeIn.setInterpolator(new DecelerateInterpolator());
        fadeIn.setDuration(1000);
        
        AnimationSet animation = new AnimationSet(false);
        
        Animation fadeOut = new AlphaAnimation(1.00f, 0.00f);
        fadeOut.setInterpolator(new AccelerateInterpolator());
        fadeOut.setStartOffset(8000);
        fadeOut.setDuration(1000);
     
        animation.addAnimation(fadeIn);
        animation.addAnimation(fadeOut);
        animation.setFillAfter(true);
        
        view.findViewById(R.id.advertisement).setAnimation(animation);
        firstTime=false;
	}
}
