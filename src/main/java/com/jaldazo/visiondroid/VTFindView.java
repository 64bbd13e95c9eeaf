/*
 * Lets the user find opticians either from the device's last known location or from a typed town
 * or post code, then shows the results both as map pins and as a list. onCreate wires the map
 * controller, a two-child ViewFlipper and the list adapter, then immediately opens the search
 * choice dialog. Either search path sends an asynchronous GET to the same finder endpoint, behind
 * a progress dialog that can cancel it. A successful JSON response is parsed twice: by setPoints
 * for map overlays and bounds, and by setListPoints for the adapter. Tapping a list row or a map
 * balloon passes that optician's raw JSON to VTOpticianDetails.
 */
package com.jaldazo.visiondroid;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ViewFlipper;

import com.garmerex.lib.StatsManager;
import com.garmerex.lib.adapter.OpticianAdapter;
import com.garmerex.obj.Optician;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import x.lib.AsyncHttpClient;
import x.lib.AsyncHttpResponse;
import x.lib.Debug;
import x.lib.MapOverlay;
import x.type.HttpParams;

/**
 * Find opticians view handles all of the map mappings and fetching of locations
 * Presents this information as a map or a list depending on what the user selects
 */
public class VTFindView extends MapActivity implements OnItemClickListener {
		
	// Menu constants
	public static final int MENU_SEARCH = 1;
	public static final int MENU_LIST = 2;
	public static final int MENU_MAP = 3;
	
	// Context variables
	public Context mContext = this;
	/**
	 * Order matters: the dialog handler maps index 0 to a location search and index 1 to the
	 * search box.
	 */
	public String[] mFindOptions = new String[] { "Current Location", "Use Town or Post Code" };
	
	// Map variables
	public MapView mMapView;
	public MapController mController;
	public LayoutInflater mLayoutInflater;
	/**
	 * Stays null until onCreate fetches the system service, so getGPS must not run before then.
	 */
	public LocationManager mLocationManager = null;
	
	// View variables
	private ViewFlipper flipper;
	private Button mapButton;
	private Button listButton;
	
	// Map marker min/max location variables
	protected int minLatitude = Integer.MAX_VALUE;
    /**
     * Bounds start at the opposite extremes so that the first result replaces both min and max;
     * setPoints resets them before each new result set.
     */
    protected int maxLatitude = Integer.MIN_VALUE;
    protected int minLongitude = Integer.MAX_VALUE;
    protected int maxLongitude = Integer.MIN_VALUE;
    
    // Progress dialog and list view values
    private ProgressDialog mProgressDialog;
    private ListView listView;
    private OpticianAdapter adapter;
    private MenuItem mViewSwitcher;
    /**
     * Counts presses of the list menu item; its parity decides which way the flipper moves.
     */
    private int mViewIndex = 0;
	
    /**
     * Set up map/listview, setup up adapters and listeners
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map_view);
		mLocationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
        mMapView = (MapView)findViewById(R.id.map);
    	mController = mMapView.getController();
    	// This is the starting zoom before any results arrive; setPoints changes it later.
    	mController.setZoom(11);
    	
    	flipper = (ViewFlipper)findViewById(R.id.flipper);
    	mapButton = (Button)findViewById(R.id.map_button);
    	listButton = (Button)findViewById(R.id.list_button);
    	mapButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The map button shows flipper child 0 and the list button child 1.
				flipper.setDisplayedChild(0);
			}
       });
    	listButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				flipper.setDisplayedChild(1);
			}
       });
    	
    	adapter = new OpticianAdapter(mContext);
    	listView = (ListView)findViewById(R.id.list_view);
        listView.setAdapter(adapter);
        // The activity itself handles row taps through onItemClick.
        listView.setOnItemClickListener(this);
        
        // The search choice opens as soon as the screen is created, before any results exist.
        showFindOptions();
    }

    /**
     * Show find options, either search by location or entering post code
     */
	private void showFindOptions() {
		new AlertDialog.Builder(mContext).setTitle("Where are you?").setItems(mFindOptions,
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// which is the tapped item's index in mFindOptions; any other value does
					// nothing but still dismisses the dialog.
					switch(which) {
					case 0:
						findOpticians();
						break;
					case 1:
						showSearchBox();
						break;
					}
					
					dialog.dismiss();
				}
		}).show();
	}

	/**
	 * Show the search box to enter a post code
	 */
	public void showSearchBox() {
		
		// The dialog content is built in code: a padded vertical layout holding one single-line
		// EditText.
		LinearLayout layout = new LinearLayout(mContext);
		final EditText editText = new EditText(mContext);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(10, 0, 10, 10);
		layout.addView(editText);
		editText.requestFocus();
		editText.requestFocusFromTouch();
		editText.setSingleLine();

		AlertDialog d = new AlertDialog.Builder(mContext)
				.setView(layout)
				.setTitle("Enter Town or Post Code")
				.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Input shorter than three characters is rejected: "AB" (length 2) shows
						// the error while "Leeds" (5) is sent. The text is not trimmed, so spaces
						// count toward the length.
						if ( editText.getText().toString().length() < 3 ) {

							// Confirm has already closed the first dialog, so the error's Close
							// button builds a fresh, empty search box; the loop ends only on a
							// valid entry or Cancel.
							new AlertDialog.Builder( mContext ).setTitle("Error")
									.setMessage(	"Please enter a valid town or post code" )
									.setPositiveButton(	"Close", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											//
											// Just showSearchBox() again if we didn't get a valid post code or town
											//
											showSearchBox();
										}
									}).show();

						} else {
							//
							// Otherwise search with the entered town or post code
							//
							findOpticians( editText.getText().toString() );
						}
					}
				}).setNegativeButton("Cancel", null).create();

		d.show();

      // Automatically show keyboard
      d.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}
	
	/**
	 * Find opticians for a specific town/post code
	 * @param postcode
	 */
	private void findOpticians(String postcode) {
		// A new client is made for each search, and the final local lets the cancel listener reach
		// this exact request.
		final AsyncHttpClient loader = new AsyncHttpClient();
		
		mProgressDialog = new ProgressDialog(mContext);
		mProgressDialog.setMessage("Finding opticians");
		// Cancelling the progress dialog, for example with Back, aborts the request through
		// loader.cancel().
		mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				loader.cancel();
			}
		});
				
		// The typed text goes as the single addr parameter; the location search sends lat and lng
		// to the same endpoint instead.
		loader.get("http://api.example/findopticians.ashx", new HttpParams(new String[][]{{"addr", postcode}}),
			new AsyncHttpResponse() {
					
				@Override
				public void onSend() {
					// The progress dialog appears only once the request is sent, and onFinish
					// dismisses it.
					mProgressDialog.show();
				}
					
				@Override
				public void onSuccess(Object response) {
					// The same response string feeds both views; because each parser catches its
					// own errors, a failure in setPoints does not stop setListPoints from running.
					setPoints(response.toString());
					setListPoints(response.toString());
				}
					
				@Override
				public void onFailure(int responseCode, String responseMessage) {
					// Failures are only logged, so the map and list keep whatever they showed
					// before.
					Debug.out(this.getConnectionInfo().toString());
					Debug.out(responseCode + " " + responseMessage);
				}
					
				@Override
				public void onFinish() {
					mProgressDialog.dismiss();
				}
		});
	}
    
    /**
     * Find the users GPS location
     * @return
     */
    private Location getGPS() {
		 // Only enabled providers are considered.
		 List<String> providers = mLocationManager.getProviders(true);
		 Location l = null;

		 // Providers are scanned from the end of the list backwards and the first cached fix wins.
		 // No new fix is requested, so the result is null when nothing is cached or no provider is
		 // enabled.
		 for (int i=providers.size()-1; i>=0; i--) {
			 l = mLocationManager.getLastKnownLocation(providers.get(i));
			 if (l != null) break;
		 }

		 return l;
	}
    
    /**
     * Find opticians based on the users current location,
     * either by GPS or network position if that isn't available
     */
    private void findOpticians() {
    	final AsyncHttpClient loader = new AsyncHttpClient();
    	
    	// The progress dialog is built before the location check, but it is shown only through
    	// onSend once a request goes out.
    	mProgressDialog = new ProgressDialog(mContext);
		mProgressDialog.setMessage("Finding opticians");
		mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				loader.cancel();
			}
		});
		
		Location currentLocation = getGPS();
		
		// Without any cached location no request is made, and the user sees only an error dialog.
		if(currentLocation == null) {
			new AlertDialog.Builder( mContext )
			.setTitle("Error")
			.setMessage("Could not determine your current location")
			.setPositiveButton("Close", null).show();
		
		} else {
			
			// Only location-based searches are recorded here.
			StatsManager.registerPage("OpticianFinderCurrentLocation", this);
			
			// The coordinates are sent as decimal-degree strings produced by string concatenation.
			loader.get("http://api.example/findopticians.ashx", 
				new HttpParams(new String[] { "lat", "" + currentLocation.getLatitude() }, new String[] { "lng", "" + currentLocation.getLongitude() }),
				new AsyncHttpResponse() {
					
					@Override
					public void onSend() {
						mProgressDialog.show();
					}
					
					@Override
					public void onSuccess(Object response) {
						setPoints(response.toString());
						setListPoints(response.toString());
					}
					
					@Override
					public void onFailure(int responseCode, String responseMessage) {
						Debug.out(this.getConnectionInfo().toString());
						Debug.out(responseCode + " " + responseMessage);
					}
					
					@Override
					public void onFinish() {
						mProgressDialog.dismiss();
					}
			});
		}
    }
    
    /**
     * Attempts to show opticians on the map view
     * @param jsonResults
     */
    private void setPoints(String jsonResults) {
    	
    	try {
    		// Old pins are removed before parsing; if parsing throws partway, the pins added up to
    		// that point stay on the map.
    		mMapView.getOverlays().clear();
    		// Bounds cover only the current results
    		minLatitude = Integer.MAX_VALUE;
    		maxLatitude = Integer.MIN_VALUE;
    		minLongitude = Integer.MAX_VALUE;
    		maxLongitude = Integer.MIN_VALUE;
			JSONArray opticians = new JSONObject(jsonResults).getJSONArray("results");
			int count = opticians.length();
			
			for(int i = 0; i < count; i++) {
				
				// Each optician gets its own overlay so it can carry its own balloon listener.
				// When isVisioOffice is true, the default-marker overlay is replaced with one
				// using the green pin drawable.
				MapOverlay<OverlayItem> itemContainer = new MapOverlay<OverlayItem>(mMapView);
					
				JSONObject o = opticians.getJSONObject(i);
				if(o.getBoolean("isVisioOffice")) {
					itemContainer = new MapOverlay<OverlayItem>(this.getResources().getDrawable(R.drawable.map_pin_green), mMapView);
				}
				// GeoPoint takes integer microdegrees, so a lat of 51.5 becomes 51500000. A
				// missing name, telephone, lat or long throws and ends the loop.
				OverlayItem item = new OverlayItem(new GeoPoint((int)(o.getDouble("lat") * 1E6), (int)(o.getDouble("long") * 1E6)), o.getString("name"), o.getString("telephone"));
				itemContainer.addOverlay(item);
				itemContainer.setOnBallonClickListener(createPointClickListener(o));
				
				// The bounds use the same microdegree values as the pins.
				maxLatitude = Math.max((int)(o.getDouble("lat") * 1E6), maxLatitude);
				minLatitude = Math.min((int)(o.getDouble("lat") * 1E6), minLatitude);
				maxLongitude = Math.max((int)(o.getDouble("long") * 1E6), maxLongitude);
				minLongitude = Math.min((int)(o.getDouble("long") * 1E6), minLongitude);
				
				mMapView.getOverlays().add(itemContainer);
			}

			// With two or more results the map zooms to fit the span: lats of 51500000 and
			// 51400000 give a latitude span of 100000. With one result a fixed zoom of 13 is used.
			if(count > 1) {
				mController.zoomToSpan(Math.abs(maxLatitude - minLatitude), Math.abs(maxLongitude - minLongitude));
			} else {
				mController.setZoom(13);
			}
			// The centre is the midpoint of the bounds, so a single result centres exactly on its
			// pin.
			mController.animateTo(new GeoPoint( (maxLatitude + minLatitude) / 2, (maxLongitude + minLongitude) / 2)); 
			
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Attempts to display opticians on the list view
     * @param jsonResults
     */
    private void setListPoints(String jsonResults) {
    	
    	try {
			JSONArray opticians = new JSONObject(jsonResults).getJSONArray("results");
			int count = opticians.length();
			ArrayList<Optician> opticiansArray = new ArrayList<Optician>(count);
			
			for(int i = 0; i < count; i++) {
				
				JSONObject o = opticians.getJSONObject(i);
				
				Optician optician = new Optician();
				// Missing keys are tolerated here: an absent name or telephone becomes null,
				// isVisioOffice becomes false and distance becomes -1.
				optician.name = o.optString("name", null);
				optician.number = o.optString("telephone", null);
				optician.isVisioOffice = o.optBoolean("isVisioOffice", false);
				optician.distance = o.optDouble("distance", -1);
				// The whole JSON object is kept so the details screen gets every field, not only
				// the four parsed ones.
				optician.rawJson = o.toString();
				
				opticiansArray.add(optician);
			}
			
			// The adapter is emptied before it is refilled, so each search replaces the list
			// rather than appending to it.
			adapter.clear();
			adapter.addAll(opticiansArray);
			adapter.notifyDataSetChanged();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

    /**
     * No route is displayed on the map
     */
	@Override
	protected boolean isRouteDisplayed() {
		// MapActivity requires this method; no routes are drawn, so it returns false.
		return false;
	}
	
	/**
	 * Create options menu with search/list/map switchers
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		// Only Search and List are added; the list item is stored so that its title can be changed
		// on each toggle.
		menu.add(0, MENU_SEARCH, 0, "Search");
    	mViewSwitcher = menu.add(0, MENU_LIST, 0, "List view");
		
		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * Handle selection of menu, either list view, search or map
	 */
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {

		switch (item.getItemId()) {
			case MENU_SEARCH:
				showFindOptions();
	    		
	    		break;
	    	case MENU_LIST:
	    		// Pre-increment means the first press gives 1 (odd) and calls showPrevious, which
	    		// on the two-child flipper wraps from child 0 to the list and sets the title to
	    		// Map View. The second press gives 2, calls showNext and sets the title back to
	    		// List View.
	    		if(++mViewIndex % 2 == 0) {
	    			flipper.showNext();
	    			mViewSwitcher.setTitle("List View");
	    		} else {
	    			flipper.showPrevious();
	    			mViewSwitcher.setTitle("Map View");
	    		}
	    		break;
		}
		// Every item, including the ones handled above, is passed on to super.
		return super.onMenuItemSelected(featureId, item);
	}
	
	/**
	 * On optical selected, show the optical details view
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		Intent detailsIntent = new Intent(this, VTOpticianDetails.class);
		// The position indexes straight into the adapter, whose items carry the raw JSON string
		// that the details activity reads as data.
		detailsIntent.putExtra("data", adapter.getItem(position).rawJson);
		startActivity(detailsIntent);
	}
	
	/**
	 * Click listener to handle when user presses a balloon on the map
	 */
	protected CustomOnBalloonClickListener createPointClickListener(JSONObject data){
		// Each call captures a different JSONObject in mData, so every overlay's balloon opens its
		// own optician.
		return new CustomOnBalloonClickListener(data) {
		    @Override
		    public void onBalloonClick(int i, Object item){
		    	
		    	Intent details = new Intent(mContext, VTOpticianDetails.class);
				details.putExtra("data", mData.toString());
				startActivity(details);
		    }
		};
		
	}
	
	/**
	 * Optician map click listener balloon
	 */
	protected class CustomOnBalloonClickListener implements MapOverlay.OnBalloonClickListener<Object> {
	
		/**
		 * Set once in the constructor; subclasses read it in their click handlers.
		 */
		protected JSONObject mData;
		
		public CustomOnBalloonClickListener(JSONObject data) {
			mData = data;
		}
		
		/**
		 * The base handler does nothing; createPointClickListener supplies the real behaviour.
		 */
		@Override
		public void onBalloonClick(int i, Object item) { }	
	}
	
	/**
	 * On click optician map listener
	 */
	protected View.OnClickListener createClickListener(JSONObject data) {	
		// Launches the same details screen as the balloon listener, but for an ordinary view
		// click.
		return new CustomOnClickListener(data) {
				
			@Override
			public void onClick(View v) {
				Intent details = new Intent(mContext, VTOpticianDetails.class);
				details.putExtra("data", mData.toString());
				startActivity(details);
					
			}
		};		
	}
	
	/**
	 * Custom onClick simple implementation including mData object for handling view/callback stuff
	 */
	protected class CustomOnClickListener implements View.OnClickListener {
		
		protected JSONObject mData;
		
		public CustomOnClickListener(JSONObject data) {
			mData = data;
		}
		
		/**
		 * This is a no-op by default; the behaviour comes from subclasses such as the one in
		 * createClickListener.
		 */
		@Override
		public void onClick(View v) { }
		
	}
}
