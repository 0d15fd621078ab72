/*
 * Shows the details of one point of interest, loaded from MainActivity.database by the "id" and
 * "isPrivate" arguments, and lets the same view switch into an edit form and back. onCreateView
 * stores the record in poi and fills read-only text views, hiding any whose value is null or
 * empty. It also sets up a go-to button when coordinates exist and lists the offers.
 * editPoiInfoClicked hides the info scroll view and shows edit fields prefilled from poi, while
 * cancelEditPoiInfoClicked reverses this and redraws from poi. savePoiChanges reads the edit
 * fields through getIntroducedPoiInfo, which replaces poi, and writes the result, so
 * editPoiInfoClicked must have run first because the edit field references are assigned only
 * there.
 */
package com.dalsavo.bilbaoinmobile;

import android.content.Context;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalsavo.bilbaoinmobile.utils.CustomTagHandler;
import com.dalsavo.bilbaoinmobile.utils.OfferInformation;
import com.dalsavo.bilbaoinmobile.utils.PoiInformation;

import java.util.List;

public class ViewPoiInfoFragment extends Fragment {
	
	private View view;

	/**
	 * Record shown by both display modes; getIntroducedPoiInfo replaces it, so a later redraw
	 * shows the edited values rather than the database copy.
	 */
	private PoiInformation poi;
	
	private boolean selectedPoiIsPrivate;
	
	/**
	 * Kept as the raw argument string: it is parsed to int for the record lookups and the save,
	 * but passed unparsed to GetPoiOffers.
	 */
	private String selectedPoiId;
	
	private TextView poiName;
	
	private TextView labelAddress;
	private TextView poiAddress;
	
	/**
	 * Assigned in onCreateView only when the phone row is hidden; cancelEditPoiInfoClicked looks
	 * it up again every time.
	 */
	private RelativeLayout layoutPhone;
	
	private TextView labelPhone;
	private TextView poiPhone;
	
	private RelativeLayout layoutEmail;
	
	private TextView labelEmail;
	private TextView poiEmail;
	
	private RelativeLayout layoutUrl;
	
	private TextView labelUrl;
	private TextView poiUrl;
	
	private TextView labelTimetable;
	private TextView poiTimetable;
	
	private TextView labelSummary;
	private TextView poiSummary;
	
	/**
	 * These edit references stay null until editPoiInfoClicked runs, and getIntroducedPoiInfo
	 * dereferences all of them.
	 */
	private TextView editLabelName;
	private EditText editName;
	
	private TextView editLabelAddress;
	private EditText editAddress;
	
	private TextView editLabelPhone;
	private EditText editPhone;
	
	private TextView editLabelEmail;
	private EditText editEmail;
	
	private TextView editLabelUrl;
	private EditText editUrl;
	
	private TextView editLabelTimetable;
	private EditText editTimetable;
	
	private TextView editLabelSummary;
	private EditText editSummary;
	
	private Button buttonGo;
	
	private TextView labelOffers;
	
	private LinearLayout offerLayout;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// Both argument strings are required: a null bundle or a missing "isPrivate" throws
		// NullPointerException, and a non-numeric id throws NumberFormatException from parseInt.
		Bundle bundle = this.getArguments();
		
		selectedPoiId = bundle.getString("id");
		
		// Only the exact string "1" selects the private lookup; any other value, such as "0" or
		// "true", loads the public record.
		if(bundle.getString("isPrivate").equals("1"))
		{
			selectedPoiIsPrivate = true;
			poi = MainActivity.database.GetPrivatePoiInformation(Integer.parseInt(selectedPoiId));
		}
		else
		{
			selectedPoiIsPrivate = false;
			poi = MainActivity.database.GetPoiInformation(Integer.parseInt(selectedPoiId));
		}
		
        view = inflater.inflate(R.layout.poi_info, container, false);
        
        // One Typeface is created here and reused for every view filled in this call.
        Typeface tf = Typeface.createFromAsset(view.getContext().getAssets(), "Abel-Regular.ttf");
        
        poiName = (TextView) view.findViewById(R.id.poi_name);
        // Null and empty are handled alike; each text field below repeats this check-then-fill
        // pattern.
        if(poi.title == null)
        	poiName.setVisibility(View.GONE);
        else
        {
        	if(poi.title.equals(""))
            	poiName.setVisibility(View.GONE);
        	else
        	{
        		poiName.setTypeface(tf);
	        	// fromHtml(...).toString() drops the markup so the view gets plain text, e.g.
	        	// "<b>Cafe</b>" is shown as "Cafe".
	        	poiName.setText(Html.fromHtml(poi.title, null, new CustomTagHandler()).toString());
        	}   	
        }

        labelAddress = (TextView) view.findViewById(R.id.poi_label_address);
        poiAddress = (TextView) view.findViewById(R.id.poi_address);
        if(poi.address == null)
        {
        	labelAddress.setVisibility(View.GONE);
        	poiAddress.setVisibility(View.GONE);
        }
        else
        {
        	if(poi.address.equals(""))
        	{
        		labelAddress.setVisibility(View.GONE);
        		poiAddress.setVisibility(View.GONE);
        	}
        	else
        	{
        		labelAddress.setTypeface(tf);
        		poiAddress.setTypeface(tf);
	        	poiAddress.setText(Html.fromHtml(poi.address, null, new CustomTagHandler()).toString());
        	}
        }
        
        labelPhone = (TextView) view.findViewById(R.id.poi_label_phone);
        poiPhone = (TextView) view.findViewById(R.id.poi_phone);
        // Phone, email and url hide their whole RelativeLayout row, whereas address, timetable and
        // summary hide the label and value views one by one.
        if(poi.phone == null)
        {
        	layoutPhone = (RelativeLayout) view.findViewById(R.id.layout_phone);
        	layoutPhone.setVisibility(View.GONE);
        }
        else
        {
        	if(poi.phone.equals(""))
        	{
        		layoutPhone = (RelativeLayout) view.findViewById(R.id.layout_phone);
        		layoutPhone.setVisibility(View.GONE);
        	}
        	else
        	{
        		labelPhone.setTypeface(tf);
        		poiPhone.setTypeface(tf);
	        	poiPhone.setText(Html.fromHtml(poi.phone, null, new CustomTagHandler()).toString());
        	}
        }
        
        labelEmail = (TextView) view.findViewById(R.id.poi_label_email);
        poiEmail = (TextView) view.findViewById(R.id.poi_email);
        if(poi.email == null)
        {
        	layoutEmail = (RelativeLayout) view.findViewById(R.id.layout_email);
        	layoutEmail.setVisibility(View.GONE);
        }
        else
        {
        	if(poi.email.equals(""))
        	{
        		layoutEmail = (RelativeLayout) view.findViewById(R.id.layout_email);
	        	layoutEmail.setVisibility(View.GONE);
        	}
        	else
        	{
        		labelEmail.setTypeface(tf);
        		poiEmail.setTypeface(tf);
	        	poiEmail.setText(Html.fromHtml(poi.email, null, new CustomTagHandler()).toString());
        	}
        }
        
        labelUrl = (TextView) view.findViewById(R.id.poi_label_url);
        poiUrl = (TextView) view.findViewById(R.id.poi_url);
        if(poi.url == null)
        {
        	layoutUrl = (RelativeLayout) view.findViewById(R.id.layout_url);
        	layoutUrl.setVisibility(View.GONE);
        }
        else
        {
        	if(poi.url.equals(""))
        	{
	        	layoutUrl = (RelativeLayout) view.findViewById(R.id.layout_url);
	        	layoutUrl.setVisibility(View.GONE);
        	}
        	else
        	{
        		labelUrl.setTypeface(tf);
        		poiUrl.setTypeface(tf);
	        	poiUrl.setText(Html.fromHtml(poi.url, null, new CustomTagHandler()).toString());
        	}
        }
        
        labelTimetable = (TextView) view.findViewById(R.id.poi_label_timetable);
        poiTimetable = (TextView) view.findViewById(R.id.poi_timetable);
        if(poi.timetable == null)
        {
        	labelTimetable.setVisibility(View.GONE);
        	poiTimetable.setVisibility(View.GONE);
        }
        else
        {
        	if(poi.timetable.equals(""))
        	{
        		labelTimetable.setVisibility(View.GONE);
        		poiTimetable.setVisibility(View.GONE);
        	}
        	else
        	{
        		labelTimetable.setTypeface(tf);
        		poiTimetable.setTypeface(tf);
	        	poiTimetable.setText(Html.fromHtml(poi.timetable, null, new CustomTagHandler()).toString());
        	}
        }
        
        labelSummary = (TextView) view.findViewById(R.id.poi_label_summary);
        poiSummary = (TextView) view.findViewById(R.id.poi_summary);
        if(poi.summary == null)
        {
        	labelSummary.setVisibility(View.GONE);
        	poiSummary.setVisibility(View.GONE);
        }
        else
        {
        	if(poi.summary.equals(""))
        	{
        		labelSummary.setVisibility(View.GONE);
        		poiSummary.setVisibility(View.GONE);
        	}
        	else
        	{
	        	labelSummary.setTypeface(tf);
        		poiSummary.setTypeface(tf);
	        	poiSummary.setText(Html.fromHtml(poi.summary, null, new CustomTagHandler()).toString());
        	}
        }
        
        buttonGo = (Button) view.findViewById(R.id.button_go_to);
        // Both coordinates must be non-null and non-empty for the button to appear; the null
        // checks come first so equals is never called on null.
        if(poi.latitude == null || poi.longitude == null || poi.latitude.equals("") || poi.longitude.equals(""))
        {
        	buttonGo.setVisibility(View.GONE);
        }
        else
        {
        	buttonGo.setTypeface(tf);
        	buttonGo.setText(getString(R.string.text_go_to).toUpperCase());
        	buttonGo.setOnClickListener(new View.OnClickListener() {
        	  	// Every click vibrates for 50 ms, but a route is requested only when a last
        	  	// location exists and neither of its coordinates is exactly 0; otherwise the click
        	  	// does nothing more.
        	  	public void onClick(View v) {
					((Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(50);
					
					Location loc = MainActivity.mLocationClient.getLastLocation();
					if(loc != null && loc.getLatitude() != 0 && loc.getLongitude() != 0)
					{
						((MainActivity)getActivity()).StartRouteCalculationToPoi(poi);
					}
        	  	}
        	});
        }
        
        if(poi.thumbnail != null && !poi.thumbnail.equals(""))
        {
	        // The URL is the host string resource plus "/uploads/" plus the thumbnail, e.g.
	        // thumbnail "a.jpg" gives host + "/uploads/a.jpg"; with no thumbnail the image view
	        // keeps its layout content.
	        MainActivity.imageLoader.DisplayImage(getActivity().getResources().getString(R.string.host)+"/uploads/"+poi.thumbnail, (ImageView)view.findViewById(R.id.thumbnail));
        }
        
        offerLayout = (LinearLayout) view.findViewById(R.id.offerLayout);
        labelOffers = (TextView) view.findViewById(R.id.poi_label_offers);
        labelOffers.setTypeface(tf);
        
        // Offers are looked up by the string id alone, whichever of the two records was loaded.
        List<OfferInformation> list = MainActivity.database.GetPoiOffers(selectedPoiId);
        
        if(list.size()>0)
        {
        	for (OfferInformation o: list){
            
	            	// One TextView per offer; its title is set as the Spanned result of fromHtml,
	            	// not toString, so the HTML formatting is kept. Padding is 50 px left/right
	            	// and 20 px top/bottom, and setTextSize(20) is in sp.
	            	TextView textView = new TextView(getActivity());
	        		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
	        		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
	        		params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
	        		textView.setTypeface(tf);
	        		textView.setText(Html.fromHtml(o.title, null, new CustomTagHandler()));
	        		textView.setLayoutParams(params);
	        		textView.setPadding(50, 20, 50, 20);
	        		textView.setTextSize(20);
	        		offerLayout.addView(textView);
	            
		        }
        }
        else
        {
        	// With no offers, both the container and its heading are removed from the layout.
        	offerLayout.setVisibility(View.GONE);
    		labelOffers.setVisibility(View.GONE);
        }
        
        // The fragment starts in display mode; the edit form appears only through
        // editPoiInfoClicked.
        view.findViewById(R.id.scroll_view_edit_poi).setVisibility(View.GONE);
        
        return view;
	}
	
	@Override
	public void onDestroy() {
		((MainActivity)getActivity()).ChangeMenu(2);
		super.onDestroy();
	}
	
	public void editPoiInfoClicked()
	{
		// poiName is hidden on its own, in addition to the info scroll view.
		poiName.setVisibility(View.GONE);
		
		view.findViewById(R.id.scroll_view_poi_info).setVisibility(View.GONE);
		
		Typeface tf = Typeface.createFromAsset(view.getContext().getAssets(), "Abel-Regular.ttf");
		
		editLabelName = (TextView) view.findViewById(R.id.poi_label_edit_name);
		editLabelName.setTypeface(tf);
		editLabelName.setVisibility(View.VISIBLE);
		editName = (EditText) view.findViewById(R.id.edit_poi_name);
		editName.setVisibility(View.VISIBLE);
		// A null field leaves the edit box with its layout default text and typeface; an empty
		// string gives an empty box. The same rule applies to every field below.
		if(poi.title != null)
		{
			editName.setTypeface(tf);
			editName.setText(Html.fromHtml(poi.title, null, new CustomTagHandler()).toString());
		}
		
		view.findViewById(R.id.scroll_view_edit_poi).setVisibility(View.VISIBLE);
		
		editLabelAddress = (TextView) view.findViewById(R.id.poi_label_edit_address);
		editLabelAddress.setTypeface(tf);
		editLabelAddress.setVisibility(View.VISIBLE);
		editAddress = (EditText) view.findViewById(R.id.edit_poi_address);
		editAddress.setVisibility(View.VISIBLE);
		if(poi.address != null)
		{
			editAddress.setTypeface(tf);
			editAddress.setText(Html.fromHtml(poi.address, null, new CustomTagHandler()).toString());
		}
        
		editLabelPhone = (TextView) view.findViewById(R.id.poi_label_edit_phone);
		editLabelPhone.setTypeface(tf);
		editLabelPhone.setVisibility(View.VISIBLE);
		editPhone = (EditText) view.findViewById(R.id.edit_poi_phone);
		editPhone.setVisibility(View.VISIBLE);
		if(poi.phone != null)
		{
			editPhone.setTypeface(tf);
			editPhone.setText(Html.fromHtml(poi.phone, null, new CustomTagHandler()).toString());
		}
        
		editLabelEmail = (TextView) view.findViewById(R.id.poi_label_edit_email);
		editLabelEmail.setTypeface(tf);
		editLabelEmail.setVisibility(View.VISIBLE);
		editEmail = (EditText) view.findViewById(R.id.edit_poi_email);
		editEmail.setVisibility(View.VISIBLE);
		if(poi.email != null)
		{
			editEmail.setTypeface(tf);
			editEmail.setText(Html.fromHtml(poi.email, null, new CustomTagHandler()).toString());
		}
        
		editLabelUrl = (TextView) view.findViewById(R.id.poi_label_edit_url);
		editLabelUrl.setTypeface(tf);
		editLabelUrl.setVisibility(View.VISIBLE);
		editUrl = (EditText) view.findViewById(R.id.edit_poi_url);
		editUrl.setVisibility(View.VISIBLE);
		if(poi.url != null)
		{
			editUrl.setTypeface(tf);
			editUrl.setText(Html.fromHtml(poi.url, null, new CustomTagHandler()).toString());
		}
        
		editLabelTimetable = (TextView) view.findViewById(R.id.poi_label_edit_timetable);
		editLabelTimetable.setTypeface(tf);
		editLabelTimetable.setVisibility(View.VISIBLE);
		editTimetable = (EditText) view.findViewById(R.id.edit_poi_timetable);
		editTimetable.setVisibility(View.VISIBLE);
		if(poi.timetable != null)
		{
			editTimetable.setTypeface(tf);
			editTimetable.setText(Html.fromHtml(poi.timetable, null, new CustomTagHandler()).toString());
		}
        
		editLabelSummary = (TextView) view.findViewById(R.id.poi_label_edit_summary);
		editLabelSummary.setTypeface(tf);
		editLabelSummary.setVisibility(View.VISIBLE);
		editSummary = (EditText) view.findViewById(R.id.edit_poi_summary);
		editSummary.setVisibility(View.VISIBLE);
		if(poi.summary != null)
		{
			editSummary.setTypeface(tf);
			editSummary.setText(Html.fromHtml(poi.summary, null, new CustomTagHandler()).toString());
		}
	}
	
	public void cancelEditPoiInfoClicked()
	{
		// Redraws display mode from poi. Each row is set VISIBLE or GONE explicitly because poi
		// may have been replaced since onCreateView, so a row hidden then may now have a value, or
		// the reverse.
		view.findViewById(R.id.scroll_view_edit_poi).setVisibility(View.GONE);
		
		Typeface tf = Typeface.createFromAsset(view.getContext().getAssets(), "Abel-Regular.ttf");
		
		view.findViewById(R.id.scroll_view_poi_info).setVisibility(View.VISIBLE);
		
		poiName.setVisibility(View.VISIBLE);
        
        // Only visibility changes here; the click listener exists only if coordinates were present
        // in onCreateView, and getIntroducedPoiInfo copies them unchanged.
        if(poi.latitude == null || poi.longitude == null || poi.latitude.equals("") || poi.longitude.equals(""))
        {
        	buttonGo.setVisibility(View.GONE);
        }
        else
        {
        	buttonGo.setVisibility(View.VISIBLE);
        }
        
        if(poi.title == null)
        	poiName.setVisibility(View.GONE);
        else
        {
        	if(poi.title.equals(""))
            	poiName.setVisibility(View.GONE);
        	else
        	{
        		poiName.setVisibility(View.VISIBLE);
        		poiName.setTypeface(tf);
	        	poiName.setText(Html.fromHtml(poi.title, null, new CustomTagHandler()).toString());
        	}   	
        }

        if(poi.address == null)
        {
        	labelAddress.setVisibility(View.GONE);
        	poiAddress.setVisibility(View.GONE);
        }
        else
        {
        	if(poi.address.equals(""))
        	{
        		labelAddress.setVisibility(View.GONE);
        		poiAddress.setVisibility(View.GONE);
        	}
        	else
        	{
        		labelAddress.setVisibility(View.VISIBLE);
        		poiAddress.setVisibility(View.VISIBLE);
        		labelAddress.setTypeface(tf);
        		poiAddress.setTypeface(tf);
	        	poiAddress.setText(Html.fromHtml(poi.address, null, new CustomTagHandler()).toString());
        	}
        }
        
        // Looked up again because onCreateView assigned these row layouts only on the branch that
        // hid them.
        layoutPhone = (RelativeLayout) view.findViewById(R.id.layout_phone);
        if(poi.phone == null)
        {
        	layoutPhone.setVisibility(View.GONE);
        }
        else
        {
        	if(poi.phone.equals(""))
        	{
        		layoutPhone.setVisibility(View.GONE);
        	}
        	else
        	{
        		layoutPhone.setVisibility(View.VISIBLE);
        		labelPhone.setTypeface(tf);
        		poiPhone.setTypeface(tf);
	        	poiPhone.setText(Html.fromHtml(poi.phone, null, new CustomTagHandler()).toString());
        	}
        }
        
        layoutEmail = (RelativeLayout) view.findViewById(R.id.layout_email);
        if(poi.email == null)
        {
        	layoutEmail.setVisibility(View.GONE);
        }
        else
        {
        	if(poi.email.equals(""))
        	{
        		layoutEmail.setVisibility(View.GONE);
        	}
        	else
        	{
        		layoutEmail.setVisibility(View.VISIBLE);
        		labelEmail.setTypeface(tf);
        		poiEmail.setTypeface(tf);
	        	poiEmail.setText(Html.fromHtml(poi.email, null, new CustomTagHandler()).toString());
        	}
        }
        
        layoutUrl = (RelativeLayout) view.findViewById(R.id.layout_url);
        if(poi.url == null)
        {
        	layoutUrl.setVisibility(View.GONE);
        }
        else
        {
        	if(poi.url.equals(""))
        	{
	        	layoutUrl.setVisibility(View.GONE);
        	}
        	else
        	{
        		layoutUrl.setVisibility(View.VISIBLE);
        		labelUrl.setTypeface(tf);
        		poiUrl.setTypeface(tf);
	        	poiUrl.setText(Html.fromHtml(poi.url, null, new CustomTagHandler()).toString());
        	}
        }
        
        if(poi.timetable == null)
        {
        	labelTimetable.setVisibility(View.GONE);
        	poiTimetable.setVisibility(View.GONE);
        }
        else
        {
        	if(poi.timetable.equals(""))
        	{
        		labelTimetable.setVisibility(View.GONE);
        		poiTimetable.setVisibility(View.GONE);
        	}
        	else
        	{
        		labelTimetable.setVisibility(View.VISIBLE);
        		poiTimetable.setVisibility(View.VISIBLE);
        		labelTimetable.setTypeface(tf);
        		poiTimetable.setTypeface(tf);
	        	poiTimetable.setText(Html.fromHtml(poi.timetable, null, new CustomTagHandler()).toString());
        	}
        }
        
        // Offers are not rebuilt here; they keep whatever onCreateView created.
        if(poi.summary == null)
        {
        	labelSummary.setVisibility(View.GONE);
        	poiSummary.setVisibility(View.GONE);
        }
        else
        {
        	if(poi.summary.equals(""))
        	{
        		labelSummary.setVisibility(View.GONE);
        		poiSummary.setVisibility(View.GONE);
        	}
        	else
        	{
        		labelSummary.setVisibility(View.VISIBLE);
        		poiSummary.setVisibility(View.VISIBLE);
	        	labelSummary.setTypeface(tf);
        		poiSummary.setTypeface(tf);
	        	poiSummary.setText(Html.fromHtml(poi.summary, null, new CustomTagHandler()).toString());
        	}
        }
        
        if(poi.thumbnail != null && !poi.thumbnail.equals(""))
        {
	        MainActivity.imageLoader.DisplayImage(getActivity().getResources().getString(R.string.host)+"/uploads/"+poi.thumbnail, (ImageView)view.findViewById(R.id.thumbnail));
        }
		
	}
	
	/**
	 * Builds a new record from the edit boxes and carries over coordinates, speechValue and
	 * thumbnail from the current one. An emptied box yields "" rather than null, which the display
	 * code hides in the same way. The local poi shadows the field, so this.poi below means the
	 * field.
	 */
	public PoiInformation getIntroducedPoiInfo()
	{
		PoiInformation poi = new PoiInformation();
		
		poi.title = editName.getText().toString();
		poi.address = editAddress.getText().toString();
		poi.summary = editSummary.getText().toString();
		poi.phone = editPhone.getText().toString();
		poi.email = editEmail.getText().toString();
		poi.url = editUrl.getText().toString();
		poi.timetable = editTimetable.getText().toString();
		poi.longitude = this.poi.longitude;
		poi.latitude = this.poi.latitude;
		poi.speechValue = this.poi.speechValue;
		poi.thumbnail = this.poi.thumbnail;
		
		// From here on the fragment shows the edited values, even in a later
		// cancelEditPoiInfoClicked.
		this.poi = poi;
		
		return poi;
	}
	
	public void savePoiChanges()
	{
		getIntroducedPoiInfo();
		
		// Always writes through SavePrivatePoi, using the id parsed from selectedPoiId and a final
		// "1". The argument order is title, address, summary, latitude, longitude, thumbnail,
		// phone, email, url, timetable, speechValue.
		MainActivity.database.SavePrivatePoi(Integer.parseInt(selectedPoiId), this.poi.title, this.poi.address, this.poi.summary, this.poi.latitude, this.poi.longitude, this.poi.thumbnail, this.poi.phone, this.poi.email, this.poi.url, this.poi.timetable, this.poi.speechValue, "1");
		
	}

}
