/*
 * Lets the user choose a route's origin and destination and hands both names and coordinate pairs
 * to MainActivity to calculate the route. Created without arguments, it shows two fields, and
 * input from voice, a QR scan, the current location, the POI list or a text search fills whichever
 * field is selected. Created with arguments, it hides the panel and at once routes from the
 * current position to the given point. Every input path ends in StorePoint, which updates the
 * field text, the coordinate fields, the map marker and the calculate icon. Voice input goes
 * through startVoiceRecognitionActivity, onResults and ProcessVoiceRequest; text search goes
 * through OpenResultDialog and comes back in SetStorePointFromGoogle.
 */
package com.dalsavo.bilbaoinmobile;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Vibrator;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalsavo.bilbaoinmobile.tasks.GoogleCoordinatesRequestTask;
import com.dalsavo.bilbaoinmobile.tasks.GoogleInfoRequestTask;
import com.dalsavo.bilbaoinmobile.utils.SearchElement;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class RouteFragment extends Fragment implements RecognitionListener {
	
	/**
	 * Only the two QR codes travel through startActivityForResult and come back in
	 * onActivityResult; the voice codes are only kept in lastVoiceSelection so that onResults
	 * knows which field to fill.
	 */
	private static final int QR_REQUEST_CODE_SOURCE = 3000;
	private static final int QR_REQUEST_CODE_DESTINATION = 4000;
	private static final int VOICE_RECOGNITION_REQUEST_CODE_SOURCE = 1000;
	private static final int VOICE_RECOGNITION_REQUEST_CODE_DESTINATION = 2000;
	/**
	 * True when the fragment was created with arguments; onDestroy uses it to choose which menu to
	 * restore (3 rather than 0).
	 */
	private boolean goToPoi;
	private RelativeLayout sourceLayout;
	private RelativeLayout destinationLayout;
	private Dialog resultsDialog;
	private Dialog speechDialog;
	private SpeechRecognizer recognizer;
	/**
	 * Set in startVoiceRecognitionActivity and read in onResults. ProcessVoiceRequest resets it to
	 * 0, and onResults sends any value other than the source code to the destination field.
	 */
	private int lastVoiceSelection;
	private View view;
	/**
	 * Latitude at index 0 and longitude at index 1, as strings. StorePoint sets it, the calculate
	 * click passes it on, and it stays null until a point is stored.
	 */
	private String[] sourceCoord;
	private String[] destinationCoord;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.route_request, container, false);

		final Bundle bundle = this.getArguments();
		if (bundle == null) {
			goToPoi = false;
			// Set text fonts
			Typeface tf = Typeface.createFromAsset(view.getContext().getAssets(), "Abel-Regular.ttf");
			((TextView)view.findViewById(R.id.sourcelabel)).setTypeface(tf);
			((TextView)view.findViewById(R.id.destinationlabel)).setTypeface(tf);
			
			//Set elements operation
			sourceLayout = (RelativeLayout)view.findViewById(R.id.sourceLayout);
			// The origin starts selected, so the first input fills the source field.
			sourceLayout.setSelected(true);
			// Selection is exclusive: tapping either layout deselects the other, and each input
			// method reads sourceLayout.isSelected() to decide which field it fills.
			sourceLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					sourceLayout.setSelected(true);
					destinationLayout.setSelected(false);
					((MainActivity) getActivity()).OpenMenu();
				}
			});
			destinationLayout = (RelativeLayout) view.findViewById(R.id.destinationLayout);
			destinationLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					sourceLayout.setSelected(false);
					destinationLayout.setSelected(true);
					((MainActivity) getActivity()).OpenMenu();
				}
			});
			view.findViewById(R.id.calculateIcon).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					((Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(50);
			        // The message appears only when both fields are empty. Otherwise the names and
			        // the stored coordinate arrays go to MainActivity.
			        if (((TextView)view.findViewById(R.id.destinationText)).getText().equals("") && ((TextView)view.findViewById(R.id.sourceText)).getText().equals("")) {
			        	Toast.makeText(getActivity(), getActivity().getText(R.string.route_destination_empty), Toast.LENGTH_SHORT).show();
			        } else 
			        	((MainActivity) getActivity()).InitiateRouteCalculation(
			        			((TextView)view.findViewById(R.id.sourceText)).getText().toString(), ((TextView)view.findViewById(R.id.destinationText)).getText().toString(), sourceCoord, destinationCoord);
				}
			});
			// This comes after setOnClickListener because that call makes the view clickable
			// again. StorePoint re-enables the icon once both fields have text, and
			// emptyRouteRequestPanel disables it.
			view.findViewById(R.id.calculateIcon).setClickable(false);
		} else {
			// The "name", "latitude" and "longitude" arguments describe the destination, and the
			// origin is the last known location.
			goToPoi = true;
			view.findViewById(R.id.calculateIcon).setVisibility(View.GONE);
			view.findViewById(R.id.sourceLayout).setVisibility(View.GONE);
			view.findViewById(R.id.destinationLayout).setVisibility(View.GONE);
			TriggerNewRouteCalculation(bundle.getString("name"), bundle.getString("latitude"), bundle.getString("longitude"));
		}
		return view;
	}
	
	/**
	 * Picks the request code from the selected field; startVoiceRecognitionActivity stores it for
	 * onResults.
	 */
	public void VoiceIconClicked() {
		if (sourceLayout.isSelected())
			startVoiceRecognitionActivity(VOICE_RECOGNITION_REQUEST_CODE_SOURCE);
		else
			startVoiceRecognitionActivity(VOICE_RECOGNITION_REQUEST_CODE_DESTINATION);
	}
	
	public void PoiListIconClicked() {
		// The picked POI fills whichever field is selected then (SetPoiSelectionFragmentValue).
		new PoiSelectionFragment().show(getActivity().getSupportFragmentManager(), "POI_SELECTION");
	}
	
	public void QRIconClicked() {
		// Asks a barcode scanner app for a QR scan. The chosen request code decides in
		// onActivityResult which field the scanned name fills.
		Intent intent = new Intent("com.google.zxing.client.android.SCAN");
        intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
        if (sourceLayout.isSelected())
        	startActivityForResult(intent, QR_REQUEST_CODE_SOURCE);
        else
        	startActivityForResult(intent, QR_REQUEST_CODE_DESTINATION);
	}
	
	public void CurrentPositionIconClicked() {
		// Any exception here, for example a null last location failing on getLatitude, ends in the
		// same error toast and stores nothing.
		try {
			Location loc = MainActivity.mLocationClient.getLastLocation();
			String [] location = new String[2];
			// String.valueOf gives the Double.toString form, which StorePoint parses back with
			// Double.parseDouble.
			location[0] = String.valueOf(loc.getLatitude());
			location[1] = String.valueOf(loc.getLongitude());
			if (sourceLayout.isSelected())
				StorePoint(getActivity().getResources().getString(R.string.current_position), location, true);
			else
				StorePoint(getActivity().getResources().getString(R.string.current_position), location, false);
		} catch (Exception e) {
			Toast.makeText(getActivity(), getActivity().getResources().getText(R.string.route_request_error_text).toString(), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Listens in-process through SpeechRecognizer, so results arrive in onResults and not in
	 * onActivityResult. It asks for up to three Spanish matches.
	 */
	private void startVoiceRecognitionActivity(int value) {
	    Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
	    intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, getClass().getPackage().getName());
	    intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,  RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
	    intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 3);
	    intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "es-ES");
	    lastVoiceSelection = value;
	    // A new recognizer is created on every request, with this fragment as its listener; the
	    // previous one is released.
	    if (recognizer != null) recognizer.destroy();
	    recognizer = SpeechRecognizer.createSpeechRecognizer(getActivity());
	    recognizer.setRecognitionListener(this);
	    recognizer.startListening(intent);
	    
	    // The listening dialog stays up until onResults dismisses it or the user cancels it.
	    speechDialog = new Dialog(getActivity());
	    LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.speech_dialog_reduced, null);
		Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "Abel-Regular.ttf");
		//Set view texts
		String txt = String.format(getString(R.string.set_route_origin_destination));
		((TextView)layout.findViewById(R.id.command)).setText(Html.fromHtml(txt));
		((TextView)layout.findViewById(R.id.command)).setTypeface(tf);
		((TextView)layout.findViewById(R.id.title)).setText(Html.fromHtml(getResources().getString(R.string.voice_talk_now).toUpperCase()));
		((TextView)layout.findViewById(R.id.title)).setTypeface(tf);
		((TextView)layout.findViewById(R.id.alertCancel)).setText(getString(R.string.voice_cancel).toUpperCase());
		((TextView)layout.findViewById(R.id.alertCancel)).setTypeface(tf);
		//Button operation
		layout.findViewById(R.id.alertCancel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				speechDialog.dismiss();
			    // Cancelled, so nothing heard is processed.
			    recognizer.cancel();
			}
		});
		//Show voice recognition window
		speechDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		speechDialog.setContentView(layout);
	    speechDialog.show();
	}
	
	@Override
	public void onDestroy() {
		// Releases the recognizer, clears the map and restores the menu chosen by goToPoi.
		if (recognizer != null) recognizer.destroy();
		((MainActivity)getActivity()).ClearMapData(null);
		if (goToPoi)
			((MainActivity)getActivity()).ChangeMenu(3);
		else
			((MainActivity)getActivity()).ChangeMenu(0);
		super.onDestroy();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A successful source scan returns early so that super is called only once; any other case
		// falls through to the destination check and the final super call.
		if (requestCode == QR_REQUEST_CODE_SOURCE) {
	        if (resultCode == Activity.RESULT_OK) {
	            ProcessQRRequest(data, true);
	            super.onActivityResult(requestCode, resultCode, data);
	            return;
	        }
	    }
		if (requestCode == QR_REQUEST_CODE_DESTINATION) {
	        if (resultCode == Activity.RESULT_OK) {
	            ProcessQRRequest(data, false);
	        }
	    }
	    super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Stores the current position as origin and the given point as destination, with markers and
	 * field texts, and then starts the calculation. The local arrays shadow the fields, but
	 * StorePoint assigns the same arrays to them.
	 */
	public void TriggerNewRouteCalculation(String destinationName, String destinationLat, String destinationLong) {
		Location loc = MainActivity.mLocationClient.getLastLocation();
		// Without a known position there is no origin: the same error toast as
		// CurrentPositionIconClicked.
		if (loc == null) {
			Toast.makeText(getActivity(), getActivity().getResources().getText(R.string.route_request_error_text).toString(), Toast.LENGTH_SHORT).show();
			return;
		}
		String [] sourceCoord = new String[2];
		sourceCoord[0] = String.valueOf(loc.getLatitude()); 
		sourceCoord[1] = String.valueOf(loc.getLongitude());
		String [] destinationCoord = new String[2];
		// Parsing and turning back into text normalises it, e.g. "43.2630" becomes "43.263".
		// Non-numeric text throws NumberFormatException, and null throws NullPointerException,
		// before anything is stored.
		destinationCoord[0] = String.valueOf(Double.parseDouble(destinationLat));
		destinationCoord[1] = String.valueOf(Double.parseDouble(destinationLong));
		StorePoint(getActivity().getResources().getString(R.string.current_position), sourceCoord, true);
		StorePoint(destinationName, destinationCoord, false);
		((MainActivity) getActivity()).InitiateRouteCalculation(getString(R.string.current_position), destinationName, sourceCoord, destinationCoord);
	}
	
	/**
	 * Lists the voice matches. Tapping one looks it up as a POI name: a match stores its database
	 * coordinates and closes the dialog; otherwise a Google lookup runs on a lowercased,
	 * accent-stripped form, for example "Plaza Moyúa" becomes "plaza moyua". The text search
	 * dialog is not used on this path.
	 */
	private void ProcessVoiceRequest(final ArrayList<String> matches, final boolean start) {
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View layout = inflater.inflate(R.layout.dialog_window, (ViewGroup) view.findViewById(R.id.dialogLayout));
		speechDialog = new Dialog(getActivity());
		ListView list = (ListView) layout.findViewById(R.id.listView1);
        list.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, matches));
        list.setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            	String point = MainActivity.database.CheckPoiName(matches.get(position));
            	// An empty string from CheckPoiName means no POI has that name.
            	if (point.equals("")) {
            		//Llamada a google
            		new GoogleInfoRequestTask(getActivity(), matches.get(position).toLowerCase().replace("á", "a").replace("é", "e").replace("í", "i").replace("ó", "o").replace("ú", "u"), (short)0).execute((String) null);
            	} else {
            		if (!point.equals("")) {
		        		String [] coordinates = MainActivity.database.GetPoiCoordinates(point);
		        		StorePoint(point, coordinates, start);
		        		speechDialog.cancel();
		        	} else {
		        		Toast.makeText(v.getContext(), v.getContext().getText(R.string.route_request_error_text).toString(), Toast.LENGTH_SHORT).show();
		        	}
            	}
            }
        });
        // Cleared as soon as the list is shown; the tap handler uses the start flag captured here
        // instead.
        lastVoiceSelection = 0;
        
		speechDialog.setTitle(getText(R.string.result_search_label));
		speechDialog.setContentView(layout);
		speechDialog.show();
	}
	
	@Override
	public void onBeginningOfSpeech() {
	}

	@Override
	public void onBufferReceived(byte[] buffer) {
	}

	@Override
	public void onEndOfSpeech() {
	}

	@Override
	public void onError(int error) {
		// Only a server error restarts listening, with a request built like the one in
		// startVoiceRecognitionActivity. Other errors are ignored, so the listening dialog stays
		// up until cancelled.
		if (error == SpeechRecognizer.ERROR_SERVER) {
			Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		    intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, getClass().getPackage().getName());
		    intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,  RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		    intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 3);
		    intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "es-ES");
		    // Reuses the same recognizer and leaves lastVoiceSelection unchanged, so the restarted
		    // session fills the field chosen at first.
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
	public void onResults(Bundle bundle) {
		// The listening dialog is closed before the match list replaces speechDialog.
		speechDialog.dismiss();
		ArrayList<String> matches = bundle.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
		if (lastVoiceSelection == VOICE_RECOGNITION_REQUEST_CODE_SOURCE)
			ProcessVoiceRequest(matches, true);
		else
			ProcessVoiceRequest(matches, false);
	}

	@Override
	public void onRmsChanged(float rmsdB) {
	}
	
	/**
	 * Takes a View visibility constant such as View.GONE and applies it to the whole request
	 * panel.
	 */
	public void changeRouteRequestPanelVisibility(int visibility) {
		view.findViewById(R.id.routeRequestPanel).setVisibility(visibility);
	}
	
	/**
	 * Resets only the texts and the icon. sourceCoord, destinationCoord and the map markers are
	 * left unchanged.
	 */
	public void emptyRouteRequestPanel() {
		((TextView)view.findViewById(R.id.sourceText)).setText("");
		((TextView)view.findViewById(R.id.destinationText)).setText("");
		view.findViewById(R.id.calculateIcon).setClickable(false);
		((ImageView)view.findViewById(R.id.calculateIcon)).setImageResource(R.drawable.ic_menu_calculate);
	}
	
	/**
	 * Receives the POI picked in the dialog opened by PoiListIconClicked and stores it in the
	 * field selected at that moment.
	 */
	public void SetPoiSelectionFragmentValue(String point, String coordinates[]) {
		if (sourceLayout.isSelected())
			StorePoint(point, coordinates, true);
		else
			StorePoint(point, coordinates, false);
	}
	
	/**
	 * Rejects a pair with a null or empty entry using the error toast, and a non-numeric entry
	 * throws from parseDouble. A name equal to the other field's text is refused with the
	 * repeated-point toast; for example, a destination "Casco Viejo" while the source already
	 * reads "Casco Viejo" changes nothing. Otherwise it keeps the array itself, sets the text,
	 * replaces the marker and enables calculation when the other field has text.
	 */
	private void StorePoint(String point, String[] coord, boolean start) {
		Typeface tf = Typeface.createFromAsset(view.getContext().getAssets(), "Abel-Regular.ttf");
		if (coord[0] != null && !coord[0].equals("") && coord[1] != null && !coord[1].equals("")) {
			LatLng myPoint = new LatLng(Double.parseDouble(coord[0]), Double.parseDouble(coord[1]));
			if (start) {
				if (point.equals(((TextView)view.findViewById(R.id.destinationText)).getText()))
					Toast.makeText(getActivity(), getActivity().getText(R.string.route_repeated_point), Toast.LENGTH_SHORT).show();
				else {
					Toast.makeText(getActivity(), getActivity().getText(R.string.route_source_label) + point, Toast.LENGTH_LONG).show();
					sourceCoord = coord;
					((TextView)view.findViewById(R.id.sourceText)).setText(point);
					((TextView)view.findViewById(R.id.sourceText)).setTypeface(tf);
					((MainActivity) getActivity()).removeMarker("Origin");
					// p[0] repeats the string given to removeMarker just above, and p[1] is the
					// marker label prefixed with "Origen: ".
					String[] p = new String[2];
			    	p[0] = "Origin";
			    	p[1] = "Origen: " + point;
			    	Bitmap bitmap = ((BitmapDrawable)getResources().getDrawable(R.drawable.ic_default_geoposition)).getBitmap();
			    	((MainActivity) getActivity()).addMarker(myPoint, p, "", point, BitmapDescriptorFactory.fromBitmap(bitmap), true);
					if (!((TextView)view.findViewById(R.id.destinationText)).getText().equals("")) {
						((ImageView)view.findViewById(R.id.calculateIcon)).setImageResource(R.drawable.ic_menu_calculate_active);
						view.findViewById(R.id.calculateIcon).setClickable(true);
					}
				}
			} else {
				if (point.equals(((TextView)view.findViewById(R.id.sourceText)).getText()))
					Toast.makeText(getActivity(), getActivity().getText(R.string.route_repeated_point), Toast.LENGTH_SHORT).show();
				else {
					Toast.makeText(getActivity(), getActivity().getText(R.string.route_destination_label) + point, Toast.LENGTH_LONG).show();
					destinationCoord = coord;
					((TextView)view.findViewById(R.id.destinationText)).setText(point);
					((TextView)view.findViewById(R.id.destinationText)).setTypeface(tf);
					((MainActivity) getActivity()).removeMarker("Destination");
					// Same layout as the origin marker, using "Destination" and the "Destino: "
					// prefix.
					String[] p = new String[2];
			    	p[0] = "Destination";
			    	p[1] = "Destino: " + point;
			    	Bitmap bitmap = ((BitmapDrawable)getResources().getDrawable(R.drawable.ic_default_geoposition)).getBitmap();
			    	((MainActivity) getActivity()).addMarker(myPoint, p, "", point, BitmapDescriptorFactory.fromBitmap(bitmap), true);
					if (!((TextView)view.findViewById(R.id.sourceText)).getText().equals("")) {
						((ImageView)view.findViewById(R.id.calculateIcon)).setImageResource(R.drawable.ic_menu_calculate_active);
						view.findViewById(R.id.calculateIcon).setClickable(true);
					}
				}
			}
		} else 
			Toast.makeText(getActivity(), getActivity().getText(R.string.route_request_error_text), Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * The scanned text is treated as a POI name; only a database match stores a point, and
	 * anything else shows the error toast.
	 */
	private void ProcessQRRequest(Intent data, Boolean start) {
		String result = data.getStringExtra("SCAN_RESULT");
		String point = MainActivity.database.CheckPoiName(result);
		if (!point.equals("")) {
	    	String [] coordinates = MainActivity.database.GetPoiCoordinates(point);
	    	StorePoint(point, coordinates, start);
		} else
			Toast.makeText(view.getContext(), view.getContext().getText(R.string.route_request_error_text).toString(), Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Entry point for text search results; the selected field decides the start flag given to
	 * OpenResultDialog.
	 */
	public void ShowTextSearchResults(final ArrayList<SearchElement> results) {
		if (sourceLayout.isSelected())
			OpenResultDialog(results, true);
		else
			OpenResultDialog(results, false);
	}
	
	/**
	 * Each tap starts a Google coordinates request with the item's reference, name and the start
	 * flag captured here. The answer comes back in SetStorePointFromGoogle, so it fills the field
	 * that was selected when the list opened.
	 */
	public void OpenResultDialog(final ArrayList<SearchElement> results, final boolean start) {
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View layout = inflater.inflate(R.layout.dialog_window, (ViewGroup) view.findViewById(R.id.dialogLayout));
		ListView list = (ListView) layout.findViewById(R.id.listView1);
		resultsDialog = new Dialog(getActivity());
		MyResultList listAdapter = new MyResultList(getActivity(), R.layout.search_list_item, results);
		list.setAdapter(listAdapter);
		list.setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            	new GoogleCoordinatesRequestTask(getActivity(), results.get(position).reference, results.get(position).name, start, (short)0).execute((String) null);
            }
        });
		resultsDialog.setContentView(layout);
		resultsDialog.setTitle(getText(R.string.further_search_label));
		resultsDialog.show();
	}
	
	/**
	 * Callback for the Google lookups. It stores the point first and then closes whichever result
	 * or voice dialog is still showing.
	 */
	public void SetStorePointFromGoogle(String name, String[] coord, boolean start) {
		StorePoint(name, coord, start);
		if (resultsDialog.isShowing())
			resultsDialog.dismiss();
		if (speechDialog != null && speechDialog.isShowing())
			speechDialog.dismiss();
	}
	
	/**
	 * Shows only each search result's name in its row. It keeps its own reference to the list so
	 * that getView can read the items.
	 */
	public class MyResultList extends ArrayAdapter<SearchElement> {
		private List<SearchElement> items;
	 
		public MyResultList(Context context, int textViewResourceId, List<SearchElement> items) {
			super(context, textViewResourceId, items);
			this.items = items;
		}
	 
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			// Inflates a row only when there is no recycled view; a recycled row just gets the new
			// name.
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
