/*
 * Runs the app's one map screen: an extended Google map view added by hand to layout_map, a left
 * sliding menu, a right sliding menu for route instructions, and fragments swapped into that same
 * container under fixed tags. onCreate builds the static shared objects (database, REST client,
 * cache, image loader, location client) and the map, then wires marker taps to dialogs chosen by
 * the runtime class of each marker's attached data, shows the intro fragment and starts an update
 * task. The action-bar icon set follows menuItemSelected: several Start methods set it before
 * invalidateOptionsMenu, and onPrepareOptionsMenu applies the matching state. Many methods look up
 * the active fragment by tag and hand work to it. Voice commands go through an in-app
 * SpeechRecognizer, whose results pass through CommandDetector into StartAsynchronousOperation.
 */
package com.dalsavo.bilbaoinmobile;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.MenuItem.OnActionExpandListener;
import com.actionbarsherlock.widget.SearchView;
import com.dalsavo.bilbaoinmobile.client.RestClient;
import com.dalsavo.bilbaoinmobile.database.MugiDatabase;
import com.dalsavo.bilbaoinmobile.imageloader.ImageLoader;
import com.dalsavo.bilbaoinmobile.layoututils.ActionModeEditPoi;
import com.dalsavo.bilbaoinmobile.layoututils.ActionModePoisManagement;
import com.dalsavo.bilbaoinmobile.layoututils.ActionModeRouteCalculation;
import com.dalsavo.bilbaoinmobile.layoututils.CategoryListAdapter;
import com.dalsavo.bilbaoinmobile.layoututils.RightSlidingMenuBuilder;
import com.dalsavo.bilbaoinmobile.layoututils.SlidingMenuBuilder;
import com.dalsavo.bilbaoinmobile.maputils.MapPlace;
import com.dalsavo.bilbaoinmobile.maputils.PathStep;
import com.dalsavo.bilbaoinmobile.maputils.Route;
import com.dalsavo.bilbaoinmobile.maputils.RouteType;
import com.dalsavo.bilbaoinmobile.maputils.Station;
import com.dalsavo.bilbaoinmobile.tasks.GoogleInfoRequestTask;
import com.dalsavo.bilbaoinmobile.tasks.RouteCalculationTask;
import com.dalsavo.bilbaoinmobile.tasks.StationInfoCollecter;
import com.dalsavo.bilbaoinmobile.tasks.UpdateTask;
import com.dalsavo.bilbaoinmobile.utils.CacheMemory;
import com.dalsavo.bilbaoinmobile.utils.Category;
import com.dalsavo.bilbaoinmobile.utils.CommandDetector;
import com.dalsavo.bilbaoinmobile.utils.CustomTagHandler;
import com.dalsavo.bilbaoinmobile.utils.ImageSelector;
import com.dalsavo.bilbaoinmobile.utils.OfferInformation;
import com.dalsavo.bilbaoinmobile.utils.PoiInformation;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

import java.util.ArrayList;
import java.util.List;

import pl.mg6.android.maps.extensions.GoogleMap;
import pl.mg6.android.maps.extensions.GoogleMap.OnMapClickListener;
import pl.mg6.android.maps.extensions.GoogleMap.OnMarkerClickListener;
import pl.mg6.android.maps.extensions.MapView;
import pl.mg6.android.maps.extensions.Marker;

/**
 * Serves as its own Play services connection listener, location listener and speech listener. The
 * connection and location callbacks have empty bodies, and among the speech callbacks only onError
 * and onResults do anything.
 */
public class MainActivity extends SlidingFragmentActivity implements GooglePlayServicesClient.ConnectionCallbacks,GooglePlayServicesClient.OnConnectionFailedListener, LocationListener,RecognitionListener {
	
	private static final int VOICE_RECOGNITION_REQUEST_CODE = 3000;
	/**
	 * Set from getSlidingMenu() in onCreate and switched between LEFT and LEFT_RIGHT mode; the
	 * right (secondary) side is enabled only while a route exists. Being static, it is reachable
	 * without an activity reference, and each new activity's onCreate replaces it.
	 */
	public static SlidingMenu slidingMenu;
	private SlidingMenuBuilder menuBuilder;
	private RightSlidingMenuBuilder rightMenuBuilder;
	/**
	 * Inflated by hand from map_fragment instead of being declared in the layout, so this activity
	 * must forward onCreate, onResume, onPause and onDestroy to it, as MapView requires. onDestroy
	 * compares its map with googleMap to tell whether a newer activity has already replaced it.
	 */
	public static MapView mMapView;
	private IntroFragment frag;
	private static final LocationRequest REQUEST = LocationRequest.create()
	.setInterval(20000) // 20 seconds
	.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
	private FrameLayout mapLayout;
	/** The see-through frame laid over the map while a sliding menu is open. */
	private FrameLayout emptyFrame;
	private CategoriesFragment categoriesFragment;
	private RouteFragment routeFragment;
	private SearchView searchText;
	private SettingsFragment settingsFragment;
	private Menu menu;
	private Dialog markerDialog;
	private Dialog speechDialog;
	/**
	 * The last route given to triggerRouteDrawing; null before that and after ClearMapData. While
	 * it is non-null the right arrow works and the sliding menu stays in LEFT_RIGHT mode.
	 */
	private Route route;
	/**
	 * Scratch list for the three parts of a recognized voice command; ProcessVoiceRequest clears
	 * it before filling it and again after using it.
	 */
	List<String> commandString;
	private CommandDetector commandDetector;
	/**
	 * Markers added by drawCategoryMarkers, kept so removeMarkers can take just those off the map
	 * without touching route lines or other markers.
	 */
	private List<Marker> poiMarkerList;
	
	/**
	 * The extended map taken from mMapView in onCreate; the data attached to each marker with
	 * setData is what onMarkerClick dispatches on.
	 */
	GoogleMap googleMap;
	/**
	 * Created only when null by setUpLocationClientIfNeeded and set to null again in onDestroy.
	 * UpdateCameraZoom and the Go button read getLastLocation from it, which can return null when
	 * no fix is known.
	 */
	public static LocationClient mLocationClient;
	/**
	 * Read from the preference key lastUpdateDate in onCreate, with a fixed fallback when the key
	 * is missing or empty.
	 */
	public static String updateTime;
	public static RestClient restClient;
	public static CacheMemory memory;
	/**
	 * True for 2000 ms after a back press made while the back stack is empty; a second press
	 * inside that window finishes the activity.
	 */
	private boolean doubleBackToExitPressedOnce = false;
	public static MugiDatabase database;
	public static ImageLoader imageLoader;
	private int menuItemSelected=0;		//1 ROUTE CALCULATION
										//2 POI MANAGEMENT
										//3 MAP VIEWER
										//4 ROUTE CALCULATION FOR GIVEN POI
	
	ActionMode mMode;
	/**
	 * A new recognizer is made on each startVoiceRecognitionActivity call, after the old one is
	 * destroyed, and onDestroy destroys the last. ProcessVoiceRequest and onError restart it with
	 * the same intent settings.
	 */
	private SpeechRecognizer recognizer;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_main);
	    
	    getSupportActionBar().setDisplayHomeAsUpEnabled(false);
	    getSupportActionBar().setDisplayShowTitleEnabled(true);
	    getSupportActionBar().setIcon(R.drawable.ic_header);
	    getSupportActionBar().setTitle(getString(R.string.app_title));
	    
	    commandString = new ArrayList<String>();
	    categoriesFragment = new CategoriesFragment();
	    routeFragment = new RouteFragment();
	    settingsFragment = new SettingsFragment();
	    // Static shared instances: the marker listener, ConfigureMarkerWindow and other classes
	    // reach them through these fields. onDestroy closes the database only when this activity
	    // still owns the map view.
	    database = new MugiDatabase(this);
	    restClient = new RestClient(this.getResources().getString(R.string.IPAddress));
	    poiMarkerList = new ArrayList<Marker>();
	    
	    memory = new CacheMemory(this);   
	    imageLoader=new ImageLoader(this);
	    
	    // customize the SlidingMenu
	    findViewById(R.id.leftSlidingMenu).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
		        toggle();
			}
		});
	    
	    // The right arrow does nothing until a route has been drawn. If the secondary menu is
	    // already shown, toggle() closes it. Otherwise it first lays a new transparent emptyFrame
	    // over the map, the same step onOpen does for the left menu, and then opens the menu;
	    // onClosed removes the frame again.
	    findViewById(R.id.rightSlidingMenu).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (route!=null){
					if(slidingMenu.getSecondaryMenu().isShown()){
				        toggle();
					}
					else{
						//switch map to allow resizing
						emptyFrame = new FrameLayout(MainActivity.this);
				        emptyFrame.setBackgroundColor(getResources().getColor(android.R.color.transparent));
						mapLayout.addView(emptyFrame,new LayoutParams(
								LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				        slidingMenu.showSecondaryMenu();
					}
				} 
			}
		});
	    
	    // The left menu content comes from sliding_menu_layout. TOUCHMODE_NONE on the content
	    // means no swipe opens a menu, so menus open only through toggle or show calls such as the
	    // arrow listeners.
	    setBehindContentView(R.layout.sliding_menu_layout);
	    setSlidingActionBarEnabled(false);
	    slidingMenu = getSlidingMenu(); 
	    slidingMenu.setMode(SlidingMenu.LEFT);
	    slidingMenu.setShadowWidthRes(R.dimen.shadow_width);
	    slidingMenu.setShadowDrawable(R.drawable.shadow);
	    slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
	    slidingMenu.setFadeDegree(0.35f);
	    slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
	    // Each opening adds a new transparent frame, and emptyFrame then points at the newest one,
	    // which is the frame onClosed removes.
	    slidingMenu.setOnOpenListener(new SlidingMenu.OnOpenListener() {
			@Override
			public void onOpen() {
				//switch map to allow resizing
				emptyFrame = new FrameLayout(MainActivity.this);
		        emptyFrame.setBackgroundColor(getResources().getColor(android.R.color.transparent));
				mapLayout.addView(emptyFrame,new LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			}
		});
	    
	    getSlidingMenu().setOnClosedListener(new SlidingMenu.OnClosedListener() {
			@Override
			public void onClosed() {
				//return map state to normal
				mapLayout.removeView(emptyFrame);
			}
		});
	    
	 // Setup map data  
	    mMapView = (MapView) ((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.map_fragment, null);
		// The saved-state bundle is passed on because MapView restores its own state from it.
		mMapView.onCreate(savedInstanceState);  
		
		googleMap = mMapView.getExtendedMap();
		// mapLayout has to be found before AddMapView below and before either sliding menu can
		// open, since both add views to it.
		mapLayout = (FrameLayout) findViewById(R.id.layout_map);
		
		try {
			
			// initialize can throw GooglePlayServicesNotAvailableException. The catch then only
			// logs, so the map view is never added to the layout, while the click listeners below
			// are still set on the map.
			MapsInitializer.initialize(this);
			googleMap.getUiSettings().setMyLocationButtonEnabled(true);
			googleMap.setMyLocationEnabled(true);
			googleMap.getUiSettings().setZoomControlsEnabled(false);
			
			// The map view is added to mapLayout only after MapsInitializer succeeds.
			AddMapView();
			
			// Looks up the child view with id 2 inside the map view. Only when it exists and sits
			// in a RelativeLayout does it get side margins of 10 dp, converted to pixels (20 px at
			// density 2.0), and a top margin of 350. That 350 is not converted, so it is in raw
			// pixels.
			View locationButton = mMapView.findViewById(2);
			if (locationButton!=null){
				if (locationButton.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
				    // location button is inside a RelativeLayout
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) locationButton.getLayoutParams();
				    int margin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,10,getResources().getDisplayMetrics());
					params.setMargins(margin, 350, margin, 0);
				}
			}
		} 
		catch (GooglePlayServicesNotAvailableException e) {
			e.printStackTrace();
			Log.e("error","error");
		}
		
		// A tap on the map itself, not on a marker, ends the current action mode if there is one.
		googleMap.setOnMapClickListener(new OnMapClickListener() {
			@Override
			public void onMapClick(LatLng point) {
				hideActionBar();
			}
		});
		
		
		// Builds a new dialog on each tap and picks its layout from the class name of the marker's
		// data, matched as a substring of getClass().toString(), for example "class
		// com.dalsavo.bilbaoinmobile.utils.PoiInformation". The order of the tests matters: the
		// final else assumes a String array, whose class string is "class [Ljava.lang.String;".
		// Returning false lets the map run its default marker handling as well.
		googleMap.setOnMarkerClickListener(new OnMarkerClickListener() {
			@SuppressWarnings("unchecked")
			@Override
			public boolean onMarkerClick(Marker marker) {
				markerDialog = new Dialog(MainActivity.this);
				View currentInfoView = null;
				Typeface tf = Typeface.createFromAsset(getAssets(),"Abel-Regular.ttf");
				// Markers from drawCategoryMarkers carry PoiInformation and get the full POI
				// window filled by ConfigureMarkerWindow.
				if (marker.getData().getClass().toString().contains("PoiInformation")){
					PoiInformation p = (PoiInformation) marker.getData();
					currentInfoView = MainActivity.this.getLayoutInflater().inflate(R.layout.poi_marker_infowindow, null);
					ConfigureMarkerWindow(currentInfoView, p);
					markerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					markerDialog.setContentView(currentInfoView);
					markerDialog.show();
				}
				else if (marker.getData().getClass().toString().contains("PathStep")){
					PathStep s = (PathStep)marker.getData();
					currentInfoView = getLayoutInflater().inflate(R.layout.marker_infowindow, null);
					
					((TextView)currentInfoView.findViewById(R.id.title)).setText("Indicaciones");
					((TextView)currentInfoView.findViewById(R.id.title)).setTypeface(tf);
					((TextView)currentInfoView.findViewById(R.id.address)).setText(Html.fromHtml(s.instructions));
					((TextView)currentInfoView.findViewById(R.id.address)).setTypeface(tf);
					((TextView)currentInfoView.findViewById(R.id.summary)).setText(Html.fromHtml("<strong>Distancia: </strong>" + 
							s.distance + " metros"));
					((TextView)currentInfoView.findViewById(R.id.summary)).setTypeface(tf);
					markerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					markerDialog.setContentView(currentInfoView);
					markerDialog.show();
				}
				else if (marker.getData().getClass().toString().contains("Station")){
					Station s = (Station) marker.getData();
					currentInfoView = getLayoutInflater().inflate(R.layout.marker_infowindow, null);
					StationInfoCollecter task = new StationInfoCollecter(MainActivity.this,s.id,s.lineName,currentInfoView,markerDialog);
			        task.execute((String) null);
					((TextView)currentInfoView.findViewById(R.id.title)).setText(s.lineName + ". " + Html.fromHtml(s.name, null, new CustomTagHandler()));
					((TextView)currentInfoView.findViewById(R.id.title)).setTypeface(tf);
				}
				else if (marker.getData().getClass().toString().contains("Integer")){
					PoiInformation p = database.GetPoiInformation(Integer.parseInt(marker.getData().toString()));
					currentInfoView = MainActivity.this.getLayoutInflater().inflate(R.layout.poi_marker_infowindow, null);
					ConfigureMarkerWindow(currentInfoView, p);
					markerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					markerDialog.setContentView(currentInfoView);
					markerDialog.show();
				}
				else if (marker.getData().getClass().toString().contains("MapPlace")){
					final MapPlace p = (MapPlace) marker.getData();
					currentInfoView = MainActivity.this.getLayoutInflater().inflate(R.layout.new_marker_infowindow, null);
					
					((TextView)currentInfoView.findViewById(R.id.title)).setText(p.title);
					((TextView)currentInfoView.findViewById(R.id.title)).setTypeface(tf);
					((TextView)currentInfoView.findViewById(R.id.address)).setText(p.info);
					((TextView)currentInfoView.findViewById(R.id.address)).setTypeface(tf);
					
					final ListView categoryPoiList = (ListView) currentInfoView.findViewById(R.id.categoryList);
					List<Category> allCategories = database.GetCategoriesList();
					List<Category> categoryList = new ArrayList<Category>();
					// Moves the category titled "Mis POIs" to the front. The break right after
					// remove ends the for-each, so iteration never goes on over the list it just
					// changed; the second loop then appends the rest in their original order.
					for (Category cat: allCategories){
						if (cat.title.equals("Mis POIs")){
							categoryList.add(cat);
							allCategories.remove(cat);
							break;
						}
					}
					for (Category cat: allCategories){
						categoryList.add(cat);
					}
					final CategoryListAdapter adapter = new CategoryListAdapter(MainActivity.this, 0, (ArrayList<Category>) categoryList, false);
					categoryPoiList.setAdapter(adapter);
					// CategoryListAdapter keeps track of the selection: a tap marks the row by
					// position and notifyDataSetInvalidated redraws the list.
					categoryPoiList.setOnItemClickListener(new OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							((CategoryListAdapter)categoryPoiList.getAdapter()).SetItemSelected(position);
							((CategoryListAdapter)categoryPoiList.getAdapter()).notifyDataSetInvalidated();
						}
					});
					
					currentInfoView.findViewById(R.id.cancel).setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							markerDialog.dismiss();
						}
					});
					// Dismisses the dialog first, then saves with whatever categories are selected
					// in the adapter at the moment of the tap.
					currentInfoView.findViewById(R.id.accept).setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							markerDialog.dismiss();
							saveNewPoi(marker,((CategoryListAdapter)categoryPoiList.getAdapter()).GetSelectedCategories());
						}
					});
					
					markerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					markerDialog.setContentView(currentInfoView);
					markerDialog.show();
					return false;
				}
				else{
					currentInfoView = 
							getLayoutInflater().inflate(R.layout.marker_infowindow, null);
					((TextView)currentInfoView.findViewById(R.id.title)).setText(((String[])marker.getData())[1]);
					((TextView)currentInfoView.findViewById(R.id.title)).setTypeface(tf);
					currentInfoView.findViewById(R.id.address).setVisibility(View.GONE);
					currentInfoView.findViewById(R.id.summary).setVisibility(View.GONE);
					currentInfoView.findViewById(R.id.horizontalLine).setVisibility(View.GONE);
					
					markerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					markerDialog.setContentView(currentInfoView);
					markerDialog.show();
					
				}
				return false;
			}
		});
		
		 
		menuBuilder = new SlidingMenuBuilder(this);
		rightMenuBuilder = new RightSlidingMenuBuilder(this);
		commandDetector = new CommandDetector(this);
		
	    setUpLocationClientIfNeeded();
		mLocationClient.connect(); 
		
		updateTime = getSharedPreferences("BilbaoInMobilePreferences", Context.MODE_PRIVATE)
							.getString("lastUpdateDate","");
		
		if (updateTime=="")updateTime = "2012-06-01";
		// Add  the intro fragment to the main layout
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // The intro fragment replaces whatever fragment is in layout_map and is not put on the
        // back stack, so popping every later fragment comes back to it.
        frag = new IntroFragment();
        fragmentTransaction.replace(R.id.layout_map, frag, "INTRO_FRAG");
        fragmentTransaction.commit();
        
        new UpdateTask(this).execute((String) null);   
	}
	
	/**
	 * Fills a poi_marker_infowindow view from p. Each text field is rendered as HTML through
	 * CustomTagHandler and flattened to plain text, and a null or empty field hides its label and
	 * value views. Offers are loaded from the database by p.id, one TextView each. The caller
	 * shows the dialog after this returns, and the Go button's handler dismisses markerDialog, so
	 * that field must hold the dialog using this view.
	 */
	private void ConfigureMarkerWindow(View currentInfoView, PoiInformation p){
		final PoiInformation poi = p;
		Typeface tf = Typeface.createFromAsset(getAssets(),"Abel-Regular.ttf");
		Button buttonGo = (Button)currentInfoView.findViewById(R.id.button_go_to);
		// The Go button is shown only when both coordinates are non-null and non-empty.
		if (p.latitude!=null && p.longitude!=null && !p.latitude.equals("") && !p.longitude.equals("")){
			buttonGo.setTypeface(tf);
			buttonGo.setText(getString(R.string.text_go_to).toUpperCase());
			buttonGo.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(50);
					// The route is started only if a last location exists and neither of its
					// coordinates is exactly 0. Otherwise the tap just vibrates for 50 ms and the
					// dialog stays open.
					Location loc = mLocationClient.getLastLocation();
					if (loc!=null && loc.getLatitude() != 0 && loc.getLongitude() != 0){
						StartRouteCalculationToPoi(poi);
						markerDialog.dismiss();
					}
				}
			});
		}
		else{
			buttonGo.setVisibility(View.GONE);
		}
		
		if (p.title!=null && !p.title.equals("")){
			((TextView)currentInfoView.findViewById(R.id.poi_name)).setTypeface(tf);
			((TextView)currentInfoView.findViewById(R.id.poi_name)).setText(Html.fromHtml(p.title, null, new CustomTagHandler()).toString());
		}
		else{
			currentInfoView.findViewById(R.id.poi_name).setVisibility(View.GONE);
		}
		
		if (p.address!=null && !p.address.equals("")){
			((TextView)currentInfoView.findViewById(R.id.poi_label_address)).setTypeface(tf);
			((TextView)currentInfoView.findViewById(R.id.poi_address)).setTypeface(tf);
			((TextView)currentInfoView.findViewById(R.id.poi_address)).setText(Html.fromHtml(p.address, null, new CustomTagHandler()).toString());
		}
		else{
			currentInfoView.findViewById(R.id.poi_label_address).setVisibility(View.GONE);
			currentInfoView.findViewById(R.id.poi_address).setVisibility(View.GONE);
		}

		if (p.phone!=null && !p.phone.equals("")){
			((TextView)currentInfoView.findViewById(R.id.poi_label_phone)).setTypeface(tf);
			((TextView)currentInfoView.findViewById(R.id.poi_phone)).setTypeface(tf);
			((TextView)currentInfoView.findViewById(R.id.poi_phone)).setText(Html.fromHtml(p.phone, null, new CustomTagHandler()).toString());
		}
		else{
			currentInfoView.findViewById(R.id.layout_phone).setVisibility(View.GONE);
			currentInfoView.findViewById(R.id.poi_label_phone).setVisibility(View.GONE);
			currentInfoView.findViewById(R.id.poi_phone).setVisibility(View.GONE);
		}
		
		if (p.email!=null && !p.email.equals("")){
			((TextView)currentInfoView.findViewById(R.id.poi_label_email)).setTypeface(tf);
			((TextView)currentInfoView.findViewById(R.id.poi_email)).setTypeface(tf);
			((TextView)currentInfoView.findViewById(R.id.poi_email)).setText(Html.fromHtml(p.email, null, new CustomTagHandler()).toString());
		}
		else{
			currentInfoView.findViewById(R.id.layout_email).setVisibility(View.GONE);
			currentInfoView.findViewById(R.id.poi_label_email).setVisibility(View.GONE);
			currentInfoView.findViewById(R.id.poi_email).setVisibility(View.GONE);
		}
		
		if (p.url!=null && !p.url.equals("")){
			((TextView)currentInfoView.findViewById(R.id.poi_label_url)).setTypeface(tf);
			((TextView)currentInfoView.findViewById(R.id.poi_url)).setTypeface(tf);
			((TextView)currentInfoView.findViewById(R.id.poi_url)).setText(Html.fromHtml(p.url, null, new CustomTagHandler()).toString());
		}
		else{
			currentInfoView.findViewById(R.id.layout_url).setVisibility(View.GONE);
			currentInfoView.findViewById(R.id.poi_label_url).setVisibility(View.GONE);
			currentInfoView.findViewById(R.id.poi_url).setVisibility(View.GONE);
		}
		
		if (p.timetable!=null && !p.timetable.equals("")){
			((TextView)currentInfoView.findViewById(R.id.poi_label_timetable)).setTypeface(tf);
			((TextView)currentInfoView.findViewById(R.id.poi_timetable)).setTypeface(tf);
			((TextView)currentInfoView.findViewById(R.id.poi_timetable)).setText(Html.fromHtml(p.timetable, null, new CustomTagHandler()).toString());
		}
		else{
			currentInfoView.findViewById(R.id.poi_label_timetable).setVisibility(View.GONE);
			currentInfoView.findViewById(R.id.poi_timetable).setVisibility(View.GONE);
		}
		if (p.summary!=null && !p.summary.equals("")){
			((TextView)currentInfoView.findViewById(R.id.poi_label_summary)).setTypeface(tf);
			((TextView)currentInfoView.findViewById(R.id.poi_summary)).setTypeface(tf);
			((TextView)currentInfoView.findViewById(R.id.poi_summary)).setText(Html.fromHtml(p.summary, null, new CustomTagHandler()).toString());
		}
		else{
			currentInfoView.findViewById(R.id.poi_label_summary).setVisibility(View.GONE);
			currentInfoView.findViewById(R.id.poi_summary).setVisibility(View.GONE);
		}
		if (p.thumbnail!=null && !p.thumbnail.equals("")){
			// The image URL is the host string resource, then "/uploads/", then the thumbnail file
			// name; ImageLoader fills the ImageView.
			imageLoader.DisplayImage(getString(R.string.host)+"/uploads/"+p.thumbnail, ((ImageView)currentInfoView.findViewById(R.id.thumbnail)));
		}
		((TextView)currentInfoView.findViewById(R.id.poi_label_offers)).setTypeface(tf);
		List<OfferInformation> list = database.GetPoiOffers(p.id);
		if (list.size()>0){
			for (OfferInformation offer: list){
				// Each offer becomes a 20 sp TextView with 50 px padding at the sides and 20 px at
				// top and bottom, added to offerLayout in list order.
				TextView text = new TextView(MainActivity.this);
				RelativeLayout.LayoutParams paramList = new RelativeLayout.LayoutParams(
			            RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
				paramList.addRule(RelativeLayout.ALIGN_PARENT_LEFT,RelativeLayout.TRUE);
				paramList.addRule(RelativeLayout.ALIGN_PARENT_TOP,RelativeLayout.TRUE);
				text.setTypeface(tf);
				text.setText(Html.fromHtml(offer.title, null, new CustomTagHandler()));
				text.setLayoutParams(paramList);
				text.setPadding(50, 20, 50, 20);
				text.setTextSize(20);
				((LinearLayout)currentInfoView.findViewById(R.id.offerLayout)).addView(text);
			}
		}
		else{
			currentInfoView.findViewById(R.id.offerLayout).setVisibility(View.GONE);
			currentInfoView.findViewById(R.id.poi_label_offers).setVisibility(View.GONE);
		}
		// Clears the list returned by GetPoiOffers once its titles have been copied into views.
		list.clear();
	}
	
    /**
     * Creates the client only once. onResume calls this again, so a client set to null by an
     * earlier onDestroy is recreated, but connect() is called only from onCreate.
     */
    private void setUpLocationClientIfNeeded() {
    	if (mLocationClient == null)
    	mLocationClient = new LocationClient(
    			getApplicationContext(),
    			this,  // ConnectionCallbacks
    			this); // OnConnectionFailedListener
    }
    
    @Override
    public void onPause() {
    	// MapView needs its pause forwarded, alongside the onResume and onDestroy forwarding.
    	mMapView.onPause();
    	super.onPause();
    }
    
    @Override
    public void onDestroy() {
    	if (recognizer != null) recognizer.destroy();
    	googleMap.setMyLocationEnabled(false);
    	// The database, map view and client are shared. A MainActivity started before this one
    	// ends (the language restart) has already replaced them, and its own stay open.
    	if (mMapView.getExtendedMap() == googleMap) {
	    	database.Close();
	    	mMapView.onDestroy();
	    	// A client that is still connected is disconnected first; the next activity makes its
	    	// own.
	    	if (mLocationClient != null && mLocationClient.isConnected()) {
		    	mLocationClient.removeLocationUpdates(this);
		        mLocationClient.disconnect();  
	    	}
	        mMapView = null;
	        googleMap.clear();
	        mLocationClient = null;
    	}
    	super.onDestroy();
    }
    
    @Override
    public void onResume(){
    	// Each resume re-centres the camera on a fixed point at zoom 12, the same view
    	// ClearMapData restores.
    	super.onResume();
    	setUpLocationClientIfNeeded();
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(
            43.243202,-2.966738), 12.0f);
        googleMap.animateCamera(cameraUpdate);    	
    	mMapView.onResume();
    }
    
    @Override
    public void onLocationChanged(Location location) {
		
	}
    
    
    /**
     * Back first pops one fragment off the back stack. With an empty stack, the first press shows
     * a toast and sets doubleBackToExitPressedOnce, and a Handler resets the flag after 2000 ms,
     * so a second press within that window finishes the activity.
     */
    @Override
	public void onBackPressed() {
		FragmentManager fm = getSupportFragmentManager();
	    if (fm.getBackStackEntryCount() > 0) {
	        fm.popBackStack();
	    } else {
	        if (doubleBackToExitPressedOnce) {
	        	this.finish();
		    }
		   
		    doubleBackToExitPressedOnce = true;
		    Toast.makeText(this, getString(R.string.press_to_go_out), Toast.LENGTH_SHORT).show();

		    new Handler().postDelayed(new Runnable() {

		        @Override
		        public void run() {
		            doubleBackToExitPressedOnce = false;                       
		        }
		    }, 2000);
	    }
	}
    
	@Override
	public void onConnectionFailed(ConnectionResult arg0) {
		
	}

	@Override
	public void onConnected(Bundle arg0) {
		
	}

	@Override
	public void onDisconnected() {
		
	}
	
	/**
	 * Stores the MapPlace held by the marker as a new point, then uses the returned id to add it
	 * to each category id in list. An empty list saves the point with no category.
	 */
	public void saveNewPoi(Marker marker,List<String> list){
		MapPlace place = (MapPlace)marker.getData();
		String idPoi = database.SaveNewGoogleMapPoint(place.title, place.info, place.sourceX, place.sourceY);
		for (String idCategory: list){
			database.InsertPoiInCategory(idCategory, idPoi, 1);
		}
	}
	
	public void UpdateCategories(){
		menuBuilder.UpdateCategories();
	}
	
	
	public void spinnerClick(MenuItem item){
		Toast.makeText(this, "clciked", Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * These type codes differ from the menuItemSelected codes. Any value other than 0, 1 or 2
	 * starts nothing and leaves mMode as it was.
	 */
	public void showActionBar(int type) {
		switch (type){
		case 0://POI MANAGEMENT
			mMode = startActionMode(new ActionModePoisManagement(this));
			break;
		case 1://ROUTE CALCULATION
			mMode = startActionMode(new ActionModeRouteCalculation(this));
			break;
		case 2://EDIT POI INFO
			mMode = startActionMode(new ActionModeEditPoi(this));
			break;
			default:
				break;
		}
	}
	
	/**
	 * Called on map taps; it does nothing until an action mode has been started.
	 */
	public void hideActionBar(){
		if (mMode!=null){
			mMode.finish();
		}
	}
	
	public void RemoveMapView(){
		mapLayout.removeView(mMapView);
	}
	
	public void AddLeftArrow(){
		mapLayout.bringChildToFront(findViewById(R.id.leftSlidingMenu));
	}
	
	/**
	 * Adds the map view above layout_map's other children, then raises both arrow views above it
	 * so they stay tappable. The map view must not already have a parent, because addView throws
	 * for a view that has one; RemoveMapView is the inverse.
	 */
	public void AddMapView(){
		//return map state to normal
		mapLayout.addView(mMapView);
		mapLayout.bringChildToFront(findViewById(R.id.leftSlidingMenu));
		mapLayout.bringChildToFront(findViewById(R.id.rightSlidingMenu));
	}
	
	/**
	 * Removes each marker recorded by drawCategoryMarkers.
	 */
	public void removeMarkers(){
		for (Marker marker: poiMarkerList){
			marker.remove();
		}
	}
	
	/**
	 * One bitmap, read from internal storage by thumbNail, is the icon for every POI in category
	 * id. Coordinates are strings parsed as doubles, such as "43.26" and "-2.93". Each marker
	 * carries its PoiInformation, so a tap opens the POI window, and passing true to addMarker
	 * makes the clear item visible.
	 */
	public void drawCategoryMarkers(int id,String thumbNail) {
		Bitmap image = ImageSelector.GetImageFromInternal(this, thumbNail);
		for (PoiInformation poi : database.GetPoisPerCategory(id)) {
			// skipped when either coordinate is empty
			if (!poi.latitude.equals("") && !poi.longitude.equals("")) {
				LatLng point = new LatLng(Double.parseDouble(poi.latitude),Double.parseDouble(poi.longitude));
				Marker marker = addMarker(point,poi,poi.title,poi.summary,BitmapDescriptorFactory.fromBitmap(image),true);
				poiMarkerList.add(marker);
			}
		}
	}

	/**
	 * Resets the map: removes every marker and line, unchecks the left menu, drops the route,
	 * closes an open sliding menu, empties the instruction list and re-centres the camera. The
	 * icon state then follows the fragment on screen. A route fragment gets the input icons and an
	 * emptied request panel, a new-POI fragment gets its own state, and anything else gets the
	 * start state.
	 */
	public void ClearMapData(MenuItem item){
		googleMap.clear();
		menuBuilder.UncheckAll();
	    route = null;
	    if (getSlidingMenu().isMenuShowing()){
	    	getSlidingMenu().toggle();
	    }
		rightMenuBuilder.clearList();
		menu.findItem(R.id.clear).setVisible(false);
		CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(
	            43.243202,-2.966738), 12.0f);
        googleMap.animateCamera(cameraUpdate);
        RouteFragment fragment = (RouteFragment) getSupportFragmentManager().findFragmentByTag("CALCULATE_ROUTE");
        if (fragment!=null){
        	RouteCalculationInitialState(getMenu(),true);
        	fragment.emptyRouteRequestPanel();
        }
        else {
        	NewPoiFragment newPoiFragment = (NewPoiFragment) getSupportFragmentManager().findFragmentByTag("NEW_POI_FRAG");
        	if (newPoiFragment!=null){
        		addNewPoiState(getMenu());
        	}
        	else RouteCalculationInitialState(getMenu(),false);
        }
	}
	
	public void ClearOverlays(){
		googleMap.clear();
			
	}
	
	
	/**
	 * Compares doubles exactly. That works when the marker was placed from the same decimal text,
	 * because the same string, for example "43.2632", always parses to the same double. Every
	 * marker at that exact position is removed.
	 */
	public void removeMarker(String latitude,String longitude){
		for (Marker marker: googleMap.getMarkers()){
			if (marker.getPosition().latitude == Double.parseDouble(latitude)
					&& marker.getPosition().longitude == Double.parseDouble(longitude)){
				marker.remove();
			}
		}
	}
	/**
	 * The class-name test is true for String[] data, whose class string is "class
	 * [Ljava.lang.String;", and only then is the cast made; element 0 serves as the key.
	 */
	public void removeMarker(String value){
		for (Marker marker: googleMap.getMarkers()){
			if (marker.getData().getClass().toString().contains("String")
					&& ((String[])marker.getData())[0].equals(value)){
				marker.remove();
			}
		}
	}
	
	/**
	 * Needs onCreateOptionsMenu to have run first, since it reads the menu field to set the clear
	 * item's visibility to show. The data object is attached with setData so onMarkerClick can
	 * choose the dialog from it.
	 */
	public Marker addMarker(LatLng point,Object data,String title, String snippet, BitmapDescriptor marker, boolean show){
		menu.findItem(R.id.clear).setVisible(show);
		Marker myMarker = googleMap.addMarker(new MarkerOptions()
				   			.position(point)
				   			.icon(marker));
		myMarker.setData(data);
		return myMarker;
	}
	
	public void InitiateRouteCalculation(String source, String destination, 
			String[] sourceCoord, String[] destinationCoord){
		new RouteCalculationTask(MainActivity.this, source, destination, 
				sourceCoord, destinationCoord).execute((String) null);
	}
	
	/**
	 * Uses sourceX as latitude and sourceY as longitude throughout. Stations get the bus icon.
	 * Each path step becomes a straight two-point polyline from its source to its destination, and
	 * walking and car steps also get a marker at their start; other step types are drawn as lines
	 * only.
	 */
	public void DrawPath(Route route){
		LatLng source = new LatLng(Double.parseDouble(route.sourcePoint.sourceX),
								   Double.parseDouble(route.sourcePoint.sourceY));
		LatLng destination = new LatLng(Double.parseDouble(route.destinationPoint.sourceX),
				   					    Double.parseDouble(route.destinationPoint.sourceY));
		
		List<Station> stationList = route.stationList;
		LatLng startPoint;
		
		for (int i=0;i<stationList.size();i++){
			startPoint = new LatLng(Double.parseDouble(stationList.get(i).coordX),
					Double.parseDouble(stationList.get(i).coordY));
				   
			addMarker(startPoint, stationList.get(i),getString(R.string.bilbobus_station),route.lineName,
					BitmapDescriptorFactory.fromResource(R.drawable.marker_bus),true);
		}
		
		List<PathStep> list = route.pathList;
		for (int i=0;i<list.size();i++){
			LatLng start = new LatLng(Double.parseDouble(list.get(i).sourceX),Double.parseDouble(list.get(i).sourceY));
			LatLng end = new LatLng(Double.parseDouble(list.get(i).destinationX),Double.parseDouble(list.get(i).destinationY));

			PolylineOptions rectOptions = new PolylineOptions()
									      	.add(start,end);
			googleMap.addPolyline(rectOptions);
			    
			if (list.get(i).type == RouteType.Walking){
			    addMarker(start, list.get(i),getString(R.string.bilbobus_station),Html.fromHtml(list.get(i).instructions).toString(), 
						BitmapDescriptorFactory.fromResource(R.drawable.marker_andar),true);
			}
			 else if (route.pathList.get(i).type == RouteType.Car){
				 Bitmap bitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.marker_car)).getBitmap();
			    addMarker(start, list.get(i),getString(R.string.car),"", 
						BitmapDescriptorFactory.fromBitmap(bitmap),true);
			}
		}
		
		// Frames the displayed markers, so it has to come after all the addMarker calls above.
		UpdateCameraZoom(10);
	}

	/**
	 * location is "lat,lng"; for example "43.26,-2.93" gives LatLng(43.26, -2.93) at zoom 17. Text
	 * without a comma makes loc[1] throw ArrayIndexOutOfBoundsException.
	 */
	public void changeCameraLocation(String location){
		CameraUpdate cu;
		String[]loc = location.split(",");
		
		cu = CameraUpdateFactory.newLatLngZoom(new LatLng(Double.parseDouble(loc[0]), Double.parseDouble(loc[1])), 17);
	    googleMap.animateCamera(cu); 
	}
	
	/**
	 * Builds bounds from every displayed marker plus the last known location. When getLastLocation
	 * returns null, the resulting exception is caught and the location is simply left out. The
	 * camera fits the bounds into a 400 by 400 pixel box with 20 px padding. build() needs at
	 * least one point, so a displayed marker or a location must exist.
	 */
	public void UpdateCameraZoom(int zoom){
		LatLngBounds.Builder b = new LatLngBounds.Builder();
		for (Marker m : googleMap.getDisplayedMarkers()) {
		    b.include(m.getPosition());
		}
		try{
			Location loc = mLocationClient.getLastLocation();
			LatLng point = new LatLng(loc.getLatitude(),loc.getLongitude());
			b.include(point);
		}
		catch (Exception e){
			
		}
		CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(b.build(),400, 400, 20);
		googleMap.animateCamera(cu);
	}
	
	/**
	 * The route field is set before instructionIcons and DrawPath, so later menu states see a
	 * route and keep LEFT_RIGHT mode. The request panel of an open route fragment is hidden while
	 * the route is shown, and RouteCalculationInitialState makes it visible again.
	 */
	public void triggerRouteDrawing(Route myRoute){
		route = myRoute;
		instructionIcons(getMenu(),route);
		DrawPath(route);
		RouteFragment frag = (RouteFragment) getSupportFragmentManager().
				findFragmentByTag("CALCULATE_ROUTE");
		if (frag!=null){
			frag.changeRouteRequestPanelVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Stores the state code and asks for the menu to be rebuilt; onPrepareOptionsMenu then applies
	 * the icon set for that code.
	 */
	public void ChangeMenu(int value){
		menuItemSelected = value;
		invalidateOptionsMenu();
	}
	
	/**
	 * This method returns the current menu reference
	 */
	public Menu getMenu(){
		return menu;
	}
	
	
	@Override
    public boolean onPrepareOptionsMenu(Menu menu) {
		// 0 is the start state, 1 shows the route inputs, 2 the POI management icons, 3 hides
		// settings, add, voice, clear and search, and 4 does the same but keeps clear visible. A
		// value outside 0 to 4 leaves the menu unchanged.
		switch (menuItemSelected){
		case 0:
			initStateIcons(menu);
			RouteCalculationInitialState(menu,false);
			break;
		case 1:
			RouteCalculationInitialState(menu,true);
			break;
		case 2:
			poiManagementStateIcons(menu);
			break;
		case 3:
			clearIcons(menu);
			break;
		case 4: //route calculation for given poi
			clearMapState(menu);
			break;
		}
			
        return super.onPrepareOptionsMenu(menu);
    }
	
	
	/**
	 * Always returns false, so this activity consumes no item click here.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		return false;
	}
	
	/**
	 * Both values travel as strings in the fragment arguments. StartEditPoiInfo later looks the
	 * fragment up by the POI_DETAIL tag.
	 */
	public void viewPoiDetails(String id,String isPrivate){
		Bundle bundle=new Bundle();
		bundle.putString("id", id);
		bundle.putString("isPrivate", isPrivate);
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		ViewPoiInfoFragment infoFragment = new ViewPoiInfoFragment();
		infoFragment.setArguments(bundle);
		fragmentTransaction.replace(R.id.layout_map, infoFragment, "POI_DETAIL");
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu myMenu) {       
        // Keeps the menu for getMenu, addMarker, ClearMapData and the state methods, all of which
        // need this field set.
        this.menu = myMenu;
        MenuInflater inflater = getSupportMenuInflater();
	    inflater.inflate(R.menu.home_menu, this.menu);
        initStateIcons(this.menu);
        RouteCalculationInitialState(this.menu,false);
	    return true;
	}
	
	public void dontOpenMenu(MenuItem item){
		item.setEnabled(false);
	}
	
	/**
	 * Re-enables the dropdown item, makes its sub-menu group visible and opens it in code.
	 */
	public void OpenMenu(){
	   getMenu().findItem(R.id.dropdownItem).setEnabled(true);
	   getMenu().findItem(R.id.dropdownItem).getSubMenu().setGroupVisible(R.id.subMenuId, true);
	   getMenu().performIdentifierAction(R.id.dropdownItem,0);
	}
    
	/**
	 * The seven input icons shown during route calculation; they are hidden together while the
	 * search view is expanded.
	 */
	private void changeNonSearchVisibilityIcons (Menu menu, boolean visible){
		menu.findItem(R.id.dropdownItem).setVisible(visible);
		menu.findItem(R.id.voiceInput).setVisible(visible);
		menu.findItem(R.id.gpsInput).setVisible(visible);
		menu.findItem(R.id.poiListInput).setVisible(visible);
		menu.findItem(R.id.keyboardInput).setVisible(visible);
		menu.findItem(R.id.qrInput).setVisible(visible);
		menu.findItem(R.id.nfcInput).setVisible(visible);
	}
    
    /**
     * visible = true means a route form is shown: the input icons appear and settings is hidden;
     * false reverses both. The clear item is visible only while the map shows markers. The sliding
     * menu allows the right side only while a route exists.
     */
    public void RouteCalculationInitialState(final Menu menu,boolean visible){
    	menu.findItem(R.id.settings).setVisible(!visible);
    	if (googleMap.getDisplayedMarkers().size()>0){
    		menu.findItem(R.id.clear).setVisible(true);
    	}
    	else menu.findItem(R.id.clear).setVisible(false);
    	
    	if (route==null) slidingMenu.setMode(SlidingMenu.LEFT);
		else slidingMenu.setMode(SlidingMenu.LEFT_RIGHT);
    	
    	menu.findItem(R.id.add_by_voice).setVisible(false);
    	changeNonSearchVisibilityIcons (menu, visible);
    	// Expanding the keyboard item swaps the input icons for the search icon and stores its
    	// SearchView in searchText with the hint "Buscar"; collapsing restores the icons. Both
    	// handlers return true so the expand or collapse goes ahead.
    	menu.findItem(R.id.keyboardInput).setOnActionExpandListener(
    		new OnActionExpandListener() {
				@Override
				public boolean onMenuItemActionExpand(MenuItem item) {
					changeNonSearchVisibilityIcons (menu, false);
					menu.findItem(R.id.searchIcon).setVisible(true);
					searchText = ((SearchView) item.getActionView());
					searchText.setQueryHint("Buscar");					
					return true;
				}
				@Override
				public boolean onMenuItemActionCollapse(MenuItem arg0) {
			    	changeNonSearchVisibilityIcons (menu, true);
					menu.findItem(R.id.searchIcon).setVisible(false);
					return true;
				}
    	});
    	// Each call shows the route fragment's request panel again, undoing the hiding done by
    	// triggerRouteDrawing.
    	RouteFragment frag = (RouteFragment) getSupportFragmentManager().
				findFragmentByTag("CALCULATE_ROUTE");
    	if (frag!=null){
    		frag.changeRouteRequestPanelVisibility(View.VISIBLE);
			
    	}
	}
    
    public void StartTextSearch(MenuItem item) {
    	// Reads searchText, which is set only once the keyboard item's search view has been
    	// expanded.
    	new GoogleInfoRequestTask(MainActivity.this, searchText.getQuery(), 
				(short) 0).execute((String) null);
	}
    
    public void initStateIcons(Menu menu){
    	slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
    	// Sets the mode only when there is no route; with a route it leaves LEFT_RIGHT in place.
    	if (route==null) slidingMenu.setMode(SlidingMenu.LEFT);
    	menu.findItem(R.id.settings).setVisible(true);
    	menu.findItem(R.id.add_poi).setVisible(false);
    	menu.findItem(R.id.edit_poi_info).setVisible(false);
    	menu.findItem(R.id.add_by_voice).setVisible(false);
    	menu.findItem(R.id.searchIcon).setVisible(false);
    	
    }
    
    public void clearIcons(Menu menu){
    	slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
    	menu.findItem(R.id.settings).setVisible(false);
    	menu.findItem(R.id.add_poi).setVisible(false); 
    	menu.findItem(R.id.add_by_voice).setVisible(false);
    	menu.findItem(R.id.clear).setVisible(false);
    	menu.findItem(R.id.searchIcon).setVisible(false);
    }
  
    /**
     * Same as clearIcons except that the clear item stays visible; used for state 4, a route
     * toward a given POI.
     */
    public void clearMapState(Menu menu){
    	slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
    	menu.findItem(R.id.settings).setVisible(false);
    	menu.findItem(R.id.add_poi).setVisible(false); 
    	menu.findItem(R.id.add_by_voice).setVisible(false);
    	menu.findItem(R.id.clear).setVisible(true);
    	menu.findItem(R.id.searchIcon).setVisible(false);
    }
    
    public void poiManagementStateIcons(Menu menu){
    	slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
    	menu.findItem(R.id.settings).setVisible(false);
    	menu.findItem(R.id.add_poi).setVisible(true);
    	menu.findItem(R.id.add_by_voice).setVisible(false);
    	menu.findItem(R.id.clear).setVisible(false);
    	menu.findItem(R.id.searchIcon).setVisible(false);
    }
    
    public void poiEditionStateIcons(Menu menu){
    	menu.findItem(R.id.settings).setVisible(false);
    	menu.findItem(R.id.add_poi).setVisible(false);
    	menu.findItem(R.id.edit_poi_info).setVisible(true);
    	menu.findItem(R.id.add_by_voice).setVisible(false);
    	menu.findItem(R.id.clear).setVisible(false);
    	menu.findItem(R.id.searchIcon).setVisible(false);
    }
    
    /**
     * Enables the right menu, fills it with the route's instructions, and hides the search and
     * dropdown items.
     */
    public void instructionIcons(Menu menu,Route route){
    	slidingMenu.setMode(SlidingMenu.LEFT_RIGHT);
    	rightMenuBuilder.showInstructionLayout(route);
    	menu.findItem(R.id.searchIcon).setVisible(false);
    	menu.findItem(R.id.dropdownItem).setVisible(false);
    }
    
    public void viewInstructions(MenuItem item){
		// Closes the right menu with toggle() when it is shown, otherwise opens it. Unlike the
		// right arrow, it adds no transparent frame.
		if(slidingMenu.getSecondaryMenu().isShown()){
	        toggle();
		}
		else{
			slidingMenu.showSecondaryMenu();
		}
    }
    
    public void addNewPoiState(Menu menu){
    	menu.findItem(R.id.settings).setVisible(false);
    	menu.findItem(R.id.add_poi).setVisible(false);
    	menu.findItem(R.id.edit_poi_info).setVisible(false);
    	menu.findItem(R.id.add_by_voice).setVisible(true);
    	menu.findItem(R.id.clear).setVisible(false);
    }
    
    public void noIconsState(Menu menu){
    	menu.findItem(R.id.settings).setVisible(false);
    	menu.findItem(R.id.add_poi).setVisible(false);
    	menu.findItem(R.id.edit_poi_info).setVisible(false);
    	menu.findItem(R.id.add_by_voice).setVisible(false);
    	menu.findItem(R.id.clear).setVisible(false);
    }
    
    public void StartVoiceRecognition(MenuItem item){
    	NewPoiFragment frag = (NewPoiFragment) getSupportFragmentManager().
    			findFragmentByTag("NEW_POI_FRAG");
    	
    	// An open new-POI fragment handles voice itself; otherwise this activity's command
    	// recognizer starts.
    	if (frag!=null){
    		frag.StartVoiceRecognition();
    	}
    	else{
    		startVoiceRecognitionActivity(VOICE_RECOGNITION_REQUEST_CODE);
    	}
    }
    
    /**
     * Starts the route calculation fragment
     */
    public void StartRouteCalculation(){
    	// routeFragment is a single reused instance; clearing its arguments drops a POI
    	// destination left there by StartRouteCalculationToPoi. If the fragment is already
    	// present, only the state code changes and the menu is not invalidated.
    	menuItemSelected = 1;
    	if (getSupportFragmentManager().findFragmentByTag("CALCULATE_ROUTE")==null){
    		//Add the route fragment to the main layout
    		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
    		routeFragment.setArguments(null);
            fragmentTransaction.replace(R.id.layout_map, routeFragment, "CALCULATE_ROUTE");           
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
            invalidateOptionsMenu();
    	}
    }
    
    /**
     * Starts the route calculation fragment with a specified poi as destination
     */
    public void StartRouteCalculationToPoi(PoiInformation poi){
    	// With no route fragment, it opens one with the POI's name and coordinates as arguments
    	// and switches to state 4. With one already open, it clears the map, asks menuBuilder to
    	// redraw its markers and starts a new calculation in the existing fragment toward the POI.
    	if (getSupportFragmentManager().findFragmentByTag("CALCULATE_ROUTE")==null){
    		Bundle bundle=new Bundle();
    		bundle.putString("name", poi.title);
    		bundle.putString("latitude", poi.latitude);
    		bundle.putString("longitude", poi.longitude);
    		//Add the route fragment to the main layout
    		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
    		routeFragment.setArguments(bundle);
            fragmentTransaction.replace(R.id.layout_map, routeFragment, "CALCULATE_ROUTE");           
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
            menuItemSelected = 4;
        	invalidateOptionsMenu();
    	}
    	else{
    		MainActivity.this.ClearOverlays();
    		menuBuilder.updateMarkers();
    		RouteFragment fragment = (RouteFragment) getSupportFragmentManager().
					findFragmentByTag("CALCULATE_ROUTE");
			fragment.TriggerNewRouteCalculation(poi.title, poi.latitude, poi.longitude);
    	}
    }
   
    /**
     * Starts the Poi management fragment
     */
   public void StartPoisManagement(){
	    // Uses the same categoriesFragment instance each time; nothing is pushed while
	    // POI_MANAGEMENT is already present.
	    menuItemSelected = 2;
	    if (getSupportFragmentManager().findFragmentByTag("POI_MANAGEMENT")==null){
	    	//Add the categories fragment to the main layout
		    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		    fragmentTransaction.replace(R.id.layout_map, categoriesFragment, "POI_MANAGEMENT");           
		    fragmentTransaction.addToBackStack(null);
		    fragmentTransaction.commit();
		    invalidateOptionsMenu();
	    }
   }
   
   public void ViewPoisInMap(){
	    // Unlike the other starters, this always pushes a new AroundMeFragment, even if one is
	    // already shown, and then toggles the sliding menu.
	    menuItemSelected = 3;
	    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
	    AroundMeFragment emptyFragment = new AroundMeFragment();		   
	    fragmentTransaction.replace(R.id.layout_map, emptyFragment, "EMPTY");           
	    fragmentTransaction.addToBackStack(null);
	    fragmentTransaction.commit();
	    invalidateOptionsMenu();
	    toggle();
   }
   
   /**
    * Starts the voice input
    */
   public void StartVoiceInput(MenuItem item) {
	   	menuItemSelected = 1;
		RouteFragment fragment = (RouteFragment) getSupportFragmentManager().
				findFragmentByTag("CALCULATE_ROUTE");
		// Sets state 1 and passes the request to the route fragment only if it exists.
		if (fragment!=null) fragment.VoiceIconClicked();
		invalidateOptionsMenu();
	} 

   /**
    * Starts the GPS input
    */
	public void StartGPSInput(MenuItem item) {
		menuItemSelected = 1;
		RouteFragment fragment = (RouteFragment) getSupportFragmentManager().
				findFragmentByTag("CALCULATE_ROUTE");
		// Only valid while the CALCULATE_ROUTE fragment exists; there is no null check here.
		fragment.CurrentPositionIconClicked();
		invalidateOptionsMenu();
	}  
	
	/**
	 * This method starts the collection of a poi from a list
	 */
	public void StartPoiListInput(MenuItem item) {	
		menuItemSelected = 1;
		PoiSelectionFragment fragment = new PoiSelectionFragment();
		// Shown as a dialog fragment under the POI_SELECTION tag rather than replacing layout_map.
		fragment.show(getSupportFragmentManager(), "POI_SELECTION");
		invalidateOptionsMenu();
	}
	
	public void StartQRInput(MenuItem item) {
		menuItemSelected = 1;
		RouteFragment fragment = (RouteFragment) getSupportFragmentManager().
				findFragmentByTag("CALCULATE_ROUTE");
		// Like StartGPSInput, this needs the CALCULATE_ROUTE fragment to be present.
		fragment.QRIconClicked();
		invalidateOptionsMenu();
	}
	
	/**
	 * Allows the user to edit the information of the one of his private POIs
	 */
	public void StartEditPoiInfo(MenuItem item){		
		ViewPoiInfoFragment fragment = (ViewPoiInfoFragment) getSupportFragmentManager().
				findFragmentByTag("POI_DETAIL");
		// Only valid while the POI_DETAIL fragment exists. After passing the click on, it starts
		// action mode 2, the POI-editing one.
		fragment.editPoiInfoClicked();
		invalidateOptionsMenu();
		showActionBar(2);
	}
	
    /**
     * Starts the add poi fragment
     */
    public void StartAddPoi(MenuItem item) {
    	//Add the add poi fragment to the main layout
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		NewPoiFragment frag = new NewPoiFragment();
		fragmentTransaction.replace(R.id.layout_map, frag, "NEW_POI_FRAG");           
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();
		addNewPoiState(getMenu());
	}
    
    /**
     * This method allows the user to change the language of the app
     */
	public void StartSettingsLanguage(MenuItem item) {    	
		Bundle bundle = new Bundle();
		bundle.putString("action", "language");
	    // The action string tells a new settings fragment which layout to open; a settings
	    // fragment already present is switched directly.
	    if (getSupportFragmentManager().findFragmentByTag("APP_SETTINGS")==null){
	    	StartSettings(bundle);	
	    }
		else {
			settingsFragment.showLanguageConfigurationLayout();
		}	
	}
	
	/**
	 * This method shows the "Join mugimugi" information view
	 */
	public void StartSettingsJoinMoveIn(MenuItem item) {    	
	    Bundle bundle = new Bundle();
	    bundle.putString("action", "join");
	    if (getSupportFragmentManager().findFragmentByTag("APP_SETTINGS")==null){
	    	StartSettings(bundle);	
	    }
		else {
			settingsFragment.showJoinLayout();
		}	
	}
	
	/**
	 * This method shows the "About" information view
	 */
	public void StartSettingsAboutCBT(MenuItem item) {
		Bundle bundle = new Bundle();
		bundle.putString("action", "CBT");
	    if (getSupportFragmentManager().findFragmentByTag("APP_SETTINGS")==null){
	    	StartSettings(bundle);
	    }
		else {
			settingsFragment.showCBTLayout();
		}
	}
	
	/**
	 * This method start the application settings fragment
	 */
	public void StartSettings(Bundle bundle) {
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		// settingsFragment is one reused instance, and its arguments are replaced on every start.
		settingsFragment.setArguments(bundle);
        fragmentTransaction.replace(R.id.layout_map, settingsFragment, "APP_SETTINGS");           
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
        invalidateOptionsMenu();
	}
    
    
    
    public void startVoiceRecognitionActivity(int value) 
    {  
    	Intent voiceIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		voiceIntent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE,
	    		this.getClass().getPackage().getName());
	    voiceIntent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Habla ahora");
	    // Asks for free-form recognition in Spanish (es-ES) with at most three candidates, which
	    // ProcessVoiceRequest tries in order.
	    voiceIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
	    voiceIntent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS,3);
	    voiceIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "es-ES");
	    // Uses an in-app SpeechRecognizer instead of an activity result, so matches arrive in
	    // onResults through this activity's RecognitionListener methods. The previous one is
	    // released first.
	    if (recognizer != null) recognizer.destroy();
	    recognizer = SpeechRecognizer.createSpeechRecognizer(this);
	    recognizer.setRecognitionListener(this);
	    recognizer.startListening(voiceIntent);
	    // The dialog only shows instructions and a cancel button. Results do not depend on it, but
	    // onError restarts listening only while it is showing.
	    speechDialog = new Dialog(this);
	    View currentInfoView = 
				((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.speech_dialog, null);
	    Typeface face=Typeface.createFromAsset(getAssets(), "Abel-Regular.ttf");
	    ((TextView)currentInfoView.findViewById(R.id.title)).setText(getString(R.string.voice_talk_now).toUpperCase());
	    ((TextView)currentInfoView.findViewById(R.id.title)).setTypeface(face);
	    String text = String.format(getString(R.string.voice_instructions));
	    ((TextView)currentInfoView.findViewById(R.id.command)).setText(Html.fromHtml(text));
	    ((TextView)currentInfoView.findViewById(R.id.command)).setTypeface(face);
	    ((TextView)currentInfoView.findViewById(R.id.alertCancel)).setText(getString(R.string.voice_cancel).toUpperCase());
		((TextView)currentInfoView.findViewById(R.id.alertCancel)).setTypeface(face);
		currentInfoView.findViewById(R.id.alertCancel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel closes the dialog and cancels the current listening session, so nothing
				// heard is processed.
				speechDialog.dismiss();
				recognizer.cancel();
			}
		});
		speechDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		speechDialog.setContentView(currentInfoView);
		speechDialog.show();
	}
    
    /**
     * The first candidate that CommandDetector turns into a non-null array wins, and its first
     * three values become operation, value1 and value2. For example, if candidate one gives null
     * and candidate two gives ["ROUTE", "12", x], then StartAsynchronousOperation("ROUTE", "12",
     * x) runs. If no candidate matches, a toast is shown and listening restarts with the same
     * settings while the dialog stays open.
     */
    private void ProcessVoiceRequest(ArrayList<String> matches){
    	commandString.clear();
		for (String value :matches){
			String[]values = commandDetector.ProcessCommand(value);
			if (values!=null){
				commandString.add(values[0]);
				commandString.add(values[1]);
				commandString.add(values[2]);
				break;
			}
		}			
		
		if (commandString.size()>0) {	
			speechDialog.dismiss();
			StartAsynchronousOperation(commandString.get(0),commandString.get(1),commandString.get(2));
			commandString.clear();
			// Ends the listening session once a command has been run.
			recognizer.stopListening();
		}
		else{
			Toast.makeText(this, getString(R.string.voice_no_command), Toast.LENGTH_SHORT).show();
			Intent voiceIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
			voiceIntent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE,
		    		this.getClass().getPackage().getName());
		    voiceIntent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Habla ahora");
		    voiceIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		    voiceIntent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS,3);
		    voiceIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "es-ES");
		    recognizer.startListening(voiceIntent);
		}
    }
    
	/**
	 * operation selects the action. "ROUTE" routes to POI id value1; "POI_SEARCH" opens a new-POI
	 * fragment with value1 as "radio" and value2 as "placeType"; "POI" opens the POI map view.
	 * value1 must be decimal integer text wherever it is parsed, or parseInt throws
	 * NumberFormatException. Any other operation does nothing.
	 */
	public void StartAsynchronousOperation(String operation,String value1,String value2){
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().
	    		beginTransaction();
		
		if (operation.equals("ROUTE")){
			PoiInformation poi = database.GetPoiInformation(Integer.parseInt(value1));
			StartRouteCalculationToPoi(poi);
		}
		else if (operation.equals("POI_SEARCH")){
			NewPoiFragment frag = new NewPoiFragment();
			Bundle bundle = new Bundle();
			bundle.putString("radio", value1);
			bundle.putString("placeType", value2);
			frag.setArguments(bundle);
			fragmentTransaction.replace(R.id.layout_map, frag, "NEW_POI_FRAG");           
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.commit();
			addNewPoiState(getMenu());
		}
		else if (operation.equals("POI")){
			Bundle bundle = new Bundle();
			PoiInformation poi = database.GetPoiInformation(Integer.parseInt(value1));
			// A public POI is tried first; if none has that id, the private POI lookup supplies
			// the id and isPrivate is set to "1".
			if (poi==null){
				bundle.putString("id", database.GetPrivatePoiInformation(Integer.parseInt(value1)).id);
				bundle.putString("isPrivate", "1");
			}
			else{
				bundle.putString("id", poi.id);
				bundle.putString("isPrivate", "0");
			}
			ViewPoiMapFragment infoFragment = new ViewPoiMapFragment();		   
			infoFragment.setArguments(bundle);
			fragmentTransaction.replace(R.id.layout_map, infoFragment, "POI_MAP");           
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.commit();
			noIconsState(getMenu());
		}
	}
	@Override
	public void onReadyForSpeech(Bundle params) {
		
	}
	@Override
	public void onBeginningOfSpeech() {
		
	}
	@Override
	public void onRmsChanged(float rmsdB) {
		
	}
	@Override
	public void onBufferReceived(byte[] buffer) {
		
	}
	@Override
	public void onEndOfSpeech() {
		
	}
	@Override
	public void onError(int error) {
		// While the speech dialog is open, hearing nothing usable restarts listening with the same
		// settings as startVoiceRecognitionActivity; the three copies of this intent must be kept
		// in step. Other errors (no permission, no network, ...) would only come back at once.
		Intent voiceIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		voiceIntent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE,
	    		this.getClass().getPackage().getName());
	    voiceIntent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Habla ahora");
	    voiceIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
	    voiceIntent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS,3);
	    voiceIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "es-ES");
	    if (speechDialog.isShowing() && (error == SpeechRecognizer.ERROR_NO_MATCH || error == SpeechRecognizer.ERROR_SPEECH_TIMEOUT))
	    	recognizer.startListening(voiceIntent);
		Log.e("Main","ERRORRRRRRRRRRRRRRRRRRRRR " + error);
	}
	@Override
	public void onResults(Bundle bundle) {
		// RESULTS_RECOGNITION lists candidate transcriptions ranked best first, so
		// ProcessVoiceRequest prefers the most confident one that forms a command.
		ArrayList<String> results = bundle.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
		for (String s: results){
			Log.e("Main","RESULTSSS " + results);
		}
		 ProcessVoiceRequest(results);
	}
	@Override
	public void onPartialResults(Bundle partialResults) {
		
	}
	@Override
	public void onEvent(int eventType, Bundle params) {
		
	}
}
