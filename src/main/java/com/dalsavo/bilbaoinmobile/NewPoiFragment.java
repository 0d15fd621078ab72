/*
 * Shows the map with a radius and place-type picker for finding new points of interest, and takes
 * point names by voice. The calculate button, or arguments holding "radio" and "placeType", start
 * a MapPlaceInfoCollecter search; voice input runs through a SpeechRecognizer that reports back to
 * this fragment, and its matches are listed so one can be looked up in the local database or sent
 * to GoogleInfoRequestTask. Text search results come in through ShowTextSearchResults and are
 * resolved with GoogleCoordinatesRequestTask. SetPoint draws the chosen point and closes whichever
 * dialogs are open, and onDestroy releases the recognizer and restores the menu icons.
 */
package com.dalsavo.bilbaoinmobile;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Vibrator;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dalsavo.bilbaoinmobile.maputils.MapPlace;
import com.dalsavo.bilbaoinmobile.tasks.GoogleCoordinatesRequestTask;
import com.dalsavo.bilbaoinmobile.tasks.GoogleInfoRequestTask;
import com.dalsavo.bilbaoinmobile.tasks.MapPlaceInfoCollecter;
import com.dalsavo.bilbaoinmobile.utils.SearchElement;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment that handles the Point of Interest searching
 */
public class NewPoiFragment extends Fragment implements RecognitionListener {
	
	private View view;
	private View layout;
	/**
	 * Created anew on each voice request and destroyed in StartVoiceRecognition and onDestroy;
	 * onError reuses it to listen again.
	 */
	private SpeechRecognizer recognizer;
	/**
	 * Holds first the listening prompt, then the list of recognized phrases built by
	 * ProcessVoiceRequest, so SetPoint can close whichever is current.
	 */
	private Dialog speechDialog;
	/**
	 * Kept so SetPoint can close the text search results once a point has been placed.
	 */
	private Dialog resultsDialog;
	private final static int VOICE_RECOGNITION_REQUEST_CODE = 1000;
	/**
	 * True when the fragment was opened with arguments; onDestroy uses it to choose which set of
	 * menu icons to restore.
	 */
	private boolean directAccess;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Arguments, when given, carry the "radio" value without its unit and the "placeType"
		// label, and start a search at once.
		Bundle bundle=this.getArguments();
		directAccess=false;
		view = inflater.inflate(R.layout.poi_map_fragment, container, false);
		// poi_map_fragment holds no filterLayout, so the root is null and inflate returns the combo
		// itself, unattached; it is added to layout_map below.
		layout = inflater.inflate(R.layout.new_poi_combo, (ViewGroup)view.findViewById(R.id.filterLayout));
		// Both spinners use the app's spinner_item row and the platform dropdown row; their
		// entries come from places_radio and places_array, which the argument matching below also
		// reads.
		ArrayAdapter<CharSequence> radioAdapter = ArrayAdapter.createFromResource(getActivity(), R.array.places_radio, R.layout.spinner_item);
		radioAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		((Spinner)layout.findViewById(R.id.radioSpinner)).setAdapter(radioAdapter);
		ArrayAdapter<CharSequence> typeAdapter = ArrayAdapter.createFromResource(getActivity(), R.array.places_array, R.layout.spinner_item);
		typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		((Spinner)layout.findViewById(R.id.typeSpinner)).setAdapter(typeAdapter);
		// Clears earlier overlays, then searches with the spinner labels exactly as displayed.
		layout.findViewById(R.id.calculateButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(50);
				((MainActivity)getActivity()).ClearOverlays();
				new MapPlaceInfoCollecter(getActivity(), ((Spinner)layout.findViewById(R.id.radioSpinner)).getSelectedItem().toString(), ((Spinner)layout.findViewById(R.id.typeSpinner)).getSelectedItem().toString()).execute((String)null);
			}
		});
		if(bundle!=null){
			((MainActivity)getActivity()).ClearOverlays();
			String[] array = getResources().getStringArray(R.array.places_radio);
			int idx = 0;
			for(String element:array){
				// Units are stripped before comparing with the argument, "km" before "m": an entry
				// such as "2km" becomes "2", whereas stripping "m" first would leave "2k". With no
				// match no selection is made and the spinner keeps its default.
				if(element.replace("km", "").replace("m", "").equals(bundle.getString("radio"))){
					((Spinner)layout.findViewById(R.id.radioSpinner)).setSelection(idx);
					break;
				}else{
					idx++;
				}
			}
			array = getResources().getStringArray(R.array.places_array);
			idx=0;
			for(String element:array){
				if(element.equals(bundle.getString("placeType"))){
					((Spinner)layout.findViewById(R.id.typeSpinner)).setSelection(idx);
					break;
				}else{
					idx++;
				}
			}
			// The search uses the raw argument strings, not the spinner labels the calculate
			// button passes.
			new MapPlaceInfoCollecter(getActivity(), bundle.getString("radio"), bundle.getString("placeType")).execute((String)null);
			directAccess=true;
		}
		((RelativeLayout)view.findViewById(R.id.layout_map)).addView(layout);
		return view;
	}
	
	/**
	 * Starts listening for a free-form Spanish phrase, asking for at most three candidates, and
	 * shows a prompt whose cancel control stops the recognizer; results arrive in onResults or
	 * onError.
	 */
	public void StartVoiceRecognition(){
		final Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, getClass().getPackage().getName());
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 3);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "es-ES");
		// The previous recognizer is released before a new one is made.
		if (recognizer != null) recognizer.destroy();
		recognizer = SpeechRecognizer.createSpeechRecognizer(getActivity());
		recognizer.setRecognitionListener(this);
		recognizer.startListening(intent);
		// A new prompt dialog is built on every call and replaces the reference in speechDialog.
		speechDialog = new Dialog(getActivity());
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService( Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.speech_dialog_reduced, null);
		Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "Abel-Regular.ttf");
		((TextView)layout.findViewById(R.id.title)).setText(Html.fromHtml(getResources().getString(R.string.voice_talk_now).toUpperCase()));
		((TextView)layout.findViewById(R.id.title)).setTypeface(tf);
		String txt = String.format(getString(R.string.add_poi_by_voice));
		((TextView)layout.findViewById(R.id.command)).setText(Html.fromHtml(txt));
		((TextView)layout.findViewById(R.id.command)).setTypeface(tf);
		((TextView)layout.findViewById(R.id.alertCancel)).setText(getString(R.string.voice_cancel).toUpperCase());
		((TextView)layout.findViewById(R.id.alertCancel)).setTypeface(tf);
		layout.findViewById(R.id.alertCancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				speechDialog.dismiss();
				// Cancelling both closes the prompt and cancels the recognizer, so nothing heard
				// is processed.
				recognizer.cancel();
			}
		});
		// The no-title feature must be requested before setContentView, or Android throws.
		speechDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		speechDialog.setContentView(layout);
		speechDialog.show();
	}
	
	/**
	 * Lists the recognized phrases in a new dialog held in speechDialog. A tapped phrase that
	 * matches a stored point, meaning CheckPoiName returns a non-empty name, is placed at once
	 * with its stored coordinates; otherwise the phrase is sent to GoogleInfoRequestTask and the
	 * list stays open.
	 */
	private void ProcessVoiceRequest(final ArrayList<String> matches, boolean request){
		LayoutInflater inflater = getActivity().getLayoutInflater();
        View layout = inflater.inflate(R.layout.dialog_window, (ViewGroup) view.findViewById(R.id.dialogLayout));
        speechDialog = new Dialog(getActivity());
        ListView list = (ListView)layout.findViewById(R.id.listView1);
        // A raw ArrayAdapter shows each phrase through its toString in a plain one-line row.
        list.setAdapter(new ArrayAdapter(getActivity(), android.R.layout.simple_list_item_1, matches));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            
            @Override
            public void onItemClick(AdapterView<?> arg0, View v, int position,
                    long arg3) {
            	String point = MainActivity.database.CheckPoiName(matches.get(position));
            	if(point.equals("")){
            		new GoogleInfoRequestTask(getActivity(), matches.get(position), (short) 1).execute((String)null);
            	}else if(!point.equals("")){
            		SetPoint(point,MainActivity.database.GetPoiCoordinates(point));
            		speechDialog.cancel();
            	}else{
					Toast.makeText(v.getContext(), v.getContext().getText(R.string.route_request_error_text).toString(), Toast.LENGTH_SHORT).show();
            	}
            }
        });
        speechDialog.setTitle(getText(R.string.result_search_label));
        speechDialog.setContentView(layout);
        speechDialog.show();
	}
	
	/**
	 * Method that shows the results of the text search in a dialog
	 * @param results list of search results
	 */
	public void ShowTextSearchResults(ArrayList<SearchElement> results){
		OpenResultDialog(results);
	}
	
	/**
	 * Method that places a marker for the new point on the map and closes the open dialogs
	 * @param name name of the point
	 * @param coords coordinates of the point
	 */
	public void SetPoint(String name, String[] coords){
		// The point is skipped when either coordinate is empty.
		if(!coords[0].equals("")&&!coords[1].equals("")){
			LatLng myPoint = new LatLng(Double.parseDouble(coords[0]), Double.parseDouble(coords[1]));
			((MainActivity)getActivity()).removeMarker(coords[0],coords[1]);
			Bitmap bitmap = ((BitmapDrawable)getResources().getDrawable(R.drawable.ic_default_geoposition)).getBitmap();
			MapPlace mp = new MapPlace();
			// Every new point gets this fixed title; the spoken or selected name goes into info.
			mp.title = "Nuevo POI";
			mp.sourceX=coords[0];
			mp.sourceY=coords[1];
			mp.info=name;
			((MainActivity)getActivity()).addMarker(myPoint, mp, mp.title, mp.info, BitmapDescriptorFactory.fromBitmap(bitmap),true);
			if(resultsDialog!=null && resultsDialog.isShowing()){
				resultsDialog.dismiss();
			}
			if(speechDialog!=null && speechDialog.isShowing()){
				speechDialog.dismiss();
			}
		}
	}
	
	/**
	 * Lists the text search results with MyResultList. A tap asks GoogleCoordinatesRequestTask for
	 * that entry's coordinates by its reference and name; the dialog stays open until SetPoint
	 * dismisses it.
	 */
	private void OpenResultDialog(final ArrayList<SearchElement> results){
		LayoutInflater inflater = getActivity().getLayoutInflater();
        View layout = inflater.inflate(R.layout.dialog_window, (ViewGroup) view.findViewById(R.id.dialogLayout));
        ListView list = (ListView)layout.findViewById(R.id.listView1);
        resultsDialog = new Dialog(getActivity());
        MyResultList listAdapter = new MyResultList(getActivity(), R.layout.search_list_item, results);
    	list.setAdapter(listAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View v, int position,
                    long arg3) {
                    	new GoogleCoordinatesRequestTask(getActivity(), results.get(position).reference, results.get(position).name,false,(short) 1).execute((String)null);
            }
        }); 
        resultsDialog.setContentView(layout);
        resultsDialog.setTitle(getText(R.string.further_search_label));
        resultsDialog.show();
	}
	
	@Override
	public void onDestroy() {
		// The recognizer is released here as well, since a voice request may still be pending when
		// the fragment goes away.
		super.onDestroy();
		if (recognizer != null) recognizer.destroy();
		((MainActivity)getActivity()).ClearOverlays();
		// Arguments mean the fragment was reached directly, so the initial menu icons come back;
		// otherwise the point-management icons do.
		if(!directAccess){
			((MainActivity)getActivity()).poiManagementStateIcons(((MainActivity)getActivity()).getMenu());
		}else{
			((MainActivity)getActivity()).initStateIcons(((MainActivity)getActivity()).getMenu());
		}
	}

	@Override
	public void onBeginningOfSpeech() {
	}

	@Override
	public void onBufferReceived(byte[] arg0) {
	}

	@Override
	public void onEndOfSpeech() {
	}

	@Override
	public void onError(int error) {
		// Only a server error restarts listening, with the same parameters on the same recognizer;
		// other errors leave the prompt open and nothing more is heard.
		if (error == SpeechRecognizer.ERROR_SERVER) {
        	final Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
    		intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, getClass().getPackage().getName());
    		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
    		intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 3);
    		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "es-ES");
            // Start listening again after a server error.
            recognizer.startListening(intent);
        }
	}

	@Override
	public void onEvent(int eventType, Bundle params) {
	}

	@Override
	public void onPartialResults(Bundle partialResults) {
	}

	@Override
	public void onReadyForSpeech(Bundle params) {
	}

	@Override
	public void onResults(Bundle results) {
		// The prompt is closed before the field is reused for the list of matches.
		speechDialog.dismiss();
		// RESULTS_RECOGNITION holds the candidate phrases, best first, at most three as requested.
		ArrayList<String> matches = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
		ProcessVoiceRequest(matches,true);
	}

	@Override
	public void onRmsChanged(float rmsdB) {
	}
	
	/**
	 * Adapter for the text search results that shows only each element's name.
	 */
	public class MyResultList extends ArrayAdapter<SearchElement> {
	    private List<SearchElement> items;

	    public MyResultList(Context context, int textViewResourceId,
	    		List<SearchElement> items) {
	            super(context, textViewResourceId, items);
	            this.items = items;
	    }
	    
	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	            View v = convertView;
	            // A recycled row is reused, otherwise search_list_item is inflated; a null element
	            // leaves the row's text unchanged.
	            if (v == null) {
	                    LayoutInflater vi = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	                    v = vi.inflate(R.layout.search_list_item, null);
	            }
	            SearchElement o = items.get(position);
	            if (o != null) {
	            	TextView name = (TextView) v.findViewById(R.id.resultNameText);
	            	name.setText(o.name);
	            }
	            return v;
	    }
	}
}
