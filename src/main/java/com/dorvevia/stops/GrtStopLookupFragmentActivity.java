/*
 * Hosts a map of stops on which the user focuses a stop, sees its name and routes, opens an
 * upcoming-buses web page for it, searches stops by name, or recentres on the device's network
 * location. Focus changes from the map overlay set currentStop, which the route loader and the web
 * link read later. Tapping the stop name restarts a cursor loader, whose rows become the Trip
 * objects shown in GrtRoutesForSelectedStopDialog. Search and view intents arriving through
 * onNewIntent either show GrtStopSeachResultsDialog or focus the chosen stop. Location updates run
 * from onCreate and onResume until onPause.
 */
package com.dorvevia.stops;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.OverlayItem;
import com.dorvevia.R;
import com.dorvevia.database.DatabaseHelper;
import com.dorvevia.database.SimpleCursorLoader;
import com.dorvevia.main.Trip;
import com.dorvevia.map.GrtItemizedOverlay;
import com.dorvevia.map.GrtMapActivity;
import com.dorvevia.map.GrtMapFragment;
import com.dorvevia.routes.GrtRoutesForSelectedStopDialog;

import java.util.ArrayList;

public class GrtStopLookupFragmentActivity extends FragmentActivity implements
		LoaderManager.LoaderCallbacks<Cursor>, ItemizedOverlay.OnFocusChangeListener,
		View.OnClickListener {

	private DatabaseHelper mGrtDatabaseHelper;
	private Context mContext;
	/**
	 * The loader id checked in both onCreateLoader and onLoadFinished; no other id produces any
	 * work.
	 */
	private static final int ID_FETCH_ROUTES_FOR_SELECTED_STOP = 14;
	private GrtMapFragment mGrtMapFragment;
	private GrtMapActivity mGrtMapActivity;
	private GrtItemizedOverlay mGrtItemizedOverlay;
	/**
	 * The stop id of the focused overlay item; it is null until the first focus and is set only in
	 * onFocusChanged.
	 */
	private String currentStop;
	/**
	 * One list reused for every load: it is cleared and refilled in onLoadFinished, then handed to
	 * the dialog, which sorts it in place.
	 */
	private ArrayList<Trip> routesForSelectedStopList;
	private ImageButton mGetMyLocationButton;
	private ImageButton mStopSearchButton;
	public Button mStopNameButton;
	Button mUpcomingBuses;
	/**
	 * The prefix to which the stop id is appended when the upcoming buses button opens the
	 * browser.
	 */
	String upcomingBusesUrl = "http://upcoming-buses.example/stop.asp?stop=";
	LocationListener mLocationListener;
	Location currentLocation;
	LocationManager mLocationManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.stops_fragment_activity);

		AdView adView = (AdView) this.findViewById(R.id.stops_banner_ad);
		AdRequest adRequest = new AdRequest.Builder()
				.build();
		adView.loadAd(adRequest);

		mContext = getApplicationContext();
		mGrtDatabaseHelper = DatabaseHelper.getInstance(mContext);
		// Track the current location for the my location button
		mLocationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
		mLocationListener = new GrtLocationListener();
	    // A zero minimum time and distance asks for every network update; the listener only stores
	    // the latest fix in currentLocation.
	    mLocationManager.requestLocationUpdates(
	    		LocationManager.NETWORK_PROVIDER,
	            0L,
	            0f,
	            mLocationListener);
		// Seeds currentLocation before any update arrives; it may be null, which the my location
		// button checks.
		currentLocation = mLocationManager
	        .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		
		routesForSelectedStopList = new ArrayList<Trip>();
		mGetMyLocationButton = (ImageButton) findViewById(R.id.my_location);

		mGetMyLocationButton.setOnClickListener(this);

		mStopSearchButton = (ImageButton) findViewById(R.id.stop_search);
		mStopSearchButton.setOnClickListener(this);
		mStopNameButton = (Button) findViewById(R.id.search_stop_name);
		mUpcomingBuses = (Button) findViewById(R.id.upcoming_buses);
		// Hidden until a stop gains focus, because its text and link need a stop id.
		mUpcomingBuses.setVisibility(View.INVISIBLE);

		mGrtMapFragment = (GrtMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.stops_map_fragment);

		mGrtMapActivity = (GrtMapActivity) mGrtMapFragment.getHostedActivity();
		// The map is told this activity's simple class name and given every stop from
		// DatabaseHelper.stopsList before its overlay is fetched for focus events.
		mGrtMapActivity.setParentActivityName(GrtStopLookupFragmentActivity.class
				.getSimpleName());
		mGrtMapActivity.addOverlay(DatabaseHelper.stopsList);
		mGrtItemizedOverlay = ((GrtMapActivity) mGrtMapFragment
				.getHostedActivity()).getGrtItemizedOverlay();
		mGrtItemizedOverlay.setOnFocusChangeListener(this);

		// Focus on the stop passed in the extras, if any
		Bundle extras = getIntent().getExtras();
		// The "stop id" extra is focused, and the map moved to it, as a picked search result is.
		if (extras != null) {
			String stopId = extras.getString("stop id");
			mGrtItemizedOverlay.setFocusedStop(stopId);
			// Centres on the stop's GeoPoint from DatabaseHelper.stopsMap without zooming, unlike
			// the view intent path in handleIntent.
			mGrtMapActivity.animateMapTo(DatabaseHelper.stopsMap.get(stopId));
		}

	}

	@Override
	protected void onStart() {
		super.onStart();
		// start Google Analytics session
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// stop Google Analytics session
		EasyTracker.getInstance(this).activityStop(this);
	}

	@Override
	protected void onResumeFragments() {

		super.onResumeFragments();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		handleIntent(intent);
	}

	private void handleIntent(Intent intent) {
		// Handle view intents
		if (Intent.ACTION_VIEW.equals(intent.getAction())) {
			String stopId = intent.getData().getLastPathSegment();
			// Get the location to focus on
			GeoPoint geopoint = DatabaseHelper.stopsMap.get(stopId);
			// Set the specific stop to focus on
			mGrtItemizedOverlay.setFocusedStop(stopId);
			// Focus on the desired location
			mGrtMapActivity.animateMapTo(geopoint);
			mGrtMapActivity.zoomIn();
		}
		// Handle search intents
		else if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			String query = intent.getStringExtra(SearchManager.QUERY);
			// The lowercased text is what both the database lookup and the dialog title use.
			query = query.toLowerCase();

			Cursor cursor = mGrtDatabaseHelper.getSearchSuggestionsCursor(query);
			// The dialog takes ownership of the cursor and closes it when the dialog stops.
			GrtStopSeachResultsDialog d = new GrtStopSeachResultsDialog(this,
					cursor);
			d.setTitle("Search results for " + "\"" + query + "\"");
			d.show();
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		SimpleCursorLoader routesOnStopLoader;
		// The SQL is built from currentStop when the loader is created; restartLoader in onClick
		// creates a new loader, so the query follows the stop focused at tap time.
		if (id == ID_FETCH_ROUTES_FOR_SELECTED_STOP) {
			String routesOnStopQuery = mGrtDatabaseHelper
					.getAllRoutesOnGivenStopSql(currentStop);
			routesOnStopLoader = new SimpleCursorLoader(mContext,
					routesOnStopQuery);
			return routesOnStopLoader;
		}

		// Any other id gets no loader.
		return null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The shared tripDepartureTimesMap is emptied each time the activity resumes, including
		// right after onCreate.
		mGrtDatabaseHelper.tripDepartureTimesMap.clear();
		// Location updates, stopped in onPause, start again.
		mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0L, 0f,
				mLocationListener);

	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor results) {
		if (loader.getId() == ID_FETCH_ROUTES_FOR_SELECTED_STOP) {

			routesForSelectedStopList.clear();
			// On an empty cursor moveToFirst fails and isAfterLast is already true, so the loop is
			// skipped and the dialog opens with an empty list.
			results.moveToFirst();
			while (!results.isAfterLast()) {
				String routeId = results.getString(results
						.getColumnIndex(DatabaseHelper.COLUMN_ROUTE_ID));
				String tripHeadsign = results.getString(results
						.getColumnIndex(DatabaseHelper.COLUMN_TRIP_HEADSIGN));
				String tripId = results.getString(results
						.getColumnIndex(DatabaseHelper.COLUMN_TRIP_ID));
				// Trips are looked up by route id joined to headsign, so route "7" with headsign
				// "Mall" gives the key "7Mall"; rows with no matching Trip are dropped.
				Trip trip = DatabaseHelper.tripsMap.get(routeId + tripHeadsign);
				if (trip != null) {
					routesForSelectedStopList.add(trip);
				}
				results.moveToNext();
			}

			GrtRoutesForSelectedStopDialog d = new GrtRoutesForSelectedStopDialog(
					this, routesForSelectedStopList, currentStop);
			d.setTitle("Buses at this stop");
			d.show();
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}

	// Update the title of the activity and the current stop when the focus
	// changes
	@Override
	public void onFocusChanged(ItemizedOverlay overlay, OverlayItem newFocus) {
		if (newFocus != null) {
			// Set the small text above the map
			String stopId = newFocus.getTitle();
			// Both click listeners are attached only here, so the name and upcoming buses buttons
			// do nothing before the first focus; a null focus leaves the previous stop in place.
			mStopNameButton.setOnClickListener(this);
			mUpcomingBuses.setVisibility(View.VISIBLE);
			mUpcomingBuses.setText("Upcoming buses at stop #" + stopId);
			mUpcomingBuses.setOnClickListener(this);
			// Set the current stop
			currentStop = stopId;
			// Set the button to show the name of the focused stop
			String stopName = DatabaseHelper.stopsNameMap.get(stopId);
			mStopNameButton.setText(stopName);
		}
	}

	/**
	 * GrtRoutesForSelectedStopDialog calls this to launch the routes screen through this activity.
	 */
	public void startRoutesActivity(Intent i) {
		startActivity(i);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Location updates stop while paused, until onResume.
		mLocationManager.removeUpdates(mLocationListener);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.my_location:
			// No location known yet
			if (currentLocation == null) {
				break;
			}
			// Get current position
			int lat = (int) (currentLocation.getLatitude() * 1E6);
			int lng = (int) (currentLocation.getLongitude() * 1E6);
			GeoPoint currentPoint = new GeoPoint(lat, lng);

			// Animate map to the current location
			((GrtMapActivity) mGrtMapFragment.getHostedActivity())
					.animateMapTo(currentPoint);

			// Zoom in a little
			((GrtMapActivity) mGrtMapFragment.getHostedActivity()).zoomIn();

			// Update the map to reflect the changes
			((GrtMapActivity) mGrtMapFragment.getHostedActivity()).getMapView()
					.invalidate();
			break;

		case R.id.search_stop_name:
			// Fetch all routes at this stop
			getSupportLoaderManager().restartLoader(
					ID_FETCH_ROUTES_FOR_SELECTED_STOP, null, this);
			break;

		case R.id.upcoming_buses:
			// Launch browser to upcoming buses
			Uri upcomingBusesUri = Uri.parse(upcomingBusesUrl + currentStop);
			Intent launchBrowser = new Intent(Intent.ACTION_VIEW,
					upcomingBusesUri);
			startActivity(launchBrowser);
			break;

		case R.id.stop_search:
			onSearchRequested();
			break;
		}

	}
	
	public class GrtLocationListener implements LocationListener{

		@Override
		public void onLocationChanged(Location location) {
			// Only the newest fix is kept; the other callbacks do nothing.
			currentLocation = location;
		}

		@Override
		public void onProviderDisabled(String provider) {
			
		}

		@Override
		public void onProviderEnabled(String provider) {
			
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			
		}

	}


}
