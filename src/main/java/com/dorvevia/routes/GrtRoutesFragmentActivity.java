/*
 * Shows one transit route's stops on a map and the departure times at a chosen stop for a chosen
 * weekday. Picking a trip in the spinner starts a stops loader, and its result is drawn as a map
 * overlay. Focusing a stop starts a weekday stop-times loader, whose cursor a background task
 * turns into a sorted time list while marking the departure closest to now. That trip's times at
 * every stop are then loaded for the map. The fields currentTrip, currentStop and
 * selectedCalendar, plus one-shot launch flags for favourites, saved state and the routes dialog,
 * are shared between these callbacks, and the loader id tells each result which step it belongs
 * to.
 */
package com.dorvevia.routes;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.OverlayItem;
import com.dorvevia.R;
import com.dorvevia.database.DatabaseHelper;
import com.dorvevia.database.SimpleCursorLoader;
import com.dorvevia.favourites.FavStop;
import com.dorvevia.main.Trip;
import com.dorvevia.map.GrtItemizedOverlay;
import com.dorvevia.map.GrtMapActivity;
import com.dorvevia.map.GrtMapFragment;
import com.dorvevia.stops.GrtStopLookupFragmentActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * One activity serves as the listener for loaders, the route spinner, overlay focus, the favourite
 * checkbox, clicks, the time list and the weekday radio group, so each callback switches on a view
 * or loader id.
 */
public class GrtRoutesFragmentActivity extends FragmentActivity
	implements LoaderManager.LoaderCallbacks<Cursor>,
			   AdapterView.OnItemSelectedListener,
			   ItemizedOverlay.OnFocusChangeListener,
			   CompoundButton.OnCheckedChangeListener,
			   View.OnClickListener,
			   AdapterView.OnItemClickListener,
			   RadioGroup.OnCheckedChangeListener
{
	/**
	 * Fixed year, month and day values that each weekday button writes into selectedCalendar with
	 * Calendar.set. The stop-times query itself is chosen by loader id, not by these values.
	 */
	private static int month = 2;
	private static int year = 2014;
	private static int monday = 3;
	private static int tuesday = 4;
	private static int wednesday = 5;
	private static int thursday = 6;
	private static int friday = 7;
	private static int saturday = 8;
	private static int sunday = 9;

	/**
	 * Hosts the map activity that the overlay, the focus listener and the map animations are
	 * reached through.
	 */
	private GrtMapFragment mGrtMapFragment;
	/**
	 * The trip picked in the spinner. Its mStops list is filled once by the stops loader and then
	 * read for map animation and favourites.
	 */
	private Trip currentTrip;
	/**
	 * Stop id of the focused overlay item, or null when no stop is chosen. A null value stops the
	 * weekday buttons and the stop-name button from starting loaders.
	 */
	private String currentStop;
	ImageButton mOpenStopsLookup;
	private GrtItemizedOverlay grtOverlay;
	private Spinner mRoutesSpinner;
	private ArrayAdapter<Trip> mRoutesSpinnerAdapter;
	private Context mContext;
	private Button mStopNameButton;
	private RadioGroup mWeekdaysRadioGroup;
	private ArrayList<Trip> routesForSelectedStopList;
	private DatabaseHelper mGrtDatabaseHelper;

	private CheckBox mAddToFavouritesCheckBox;

	// Loader ids. Stop loaders use ID_FETCH_STOPS plus the spinner position.
	private static final int ID_FETCH_STOPS = 500000;
	/**
	 * Every stop loader id lies in the range from ID_FETCH_STOPS up to but not including this
	 * value, so this id sits just past that range.
	 */
	private static final int ID_FETCH_DEPARTURE_TIMES = 1000000;
	public static final int ID_STOP_TIMES_SUNDAY = 1;
	public static final int ID_STOP_TIMES_MONDAY = 2;
	public static final int ID_STOP_TIMES_TUESDAY = 3;
	public static final int ID_STOP_TIMES_WEDNESDAY = 4;
	public static final int ID_STOP_TIMES_THURSDAY = 5;
	public static final int ID_STOP_TIMES_FRIDAY = 6;
	/**
	 * onLoadFinished recognises stop-times results by the range from ID_STOP_TIMES_SUNDAY to this
	 * id, so every weekday id has to lie between 1 and 7.
	 */
	public static final int ID_STOP_TIMES_SATURDAY = 7; // Must be the
														// maximum...
	private static final int ID_FETCH_STOP_TIMES_QUICKLY = 13;
	/**
	 * Both this id and 13 lie outside the stop-times range and the stop-loader range, so neither
	 * is mistaken for those results.
	 */
	private static final int ID_FETCH_ROUTES_FOR_SELECTED_STOP = 14;

	/**
	 * Backing list for mStopTimesListView. It is only filled in onPostExecute, on the UI thread,
	 * and is cleared whenever the stop, route or day changes.
	 */
	private ArrayList<Date> mStopTimesList;
	private TimeArrayAdapter mStopTimesListAdapter;
	private ListView mStopTimesListView;
	/**
	 * Trip ids in cursor order, filled by the background task. onItemClick reads an entry by the
	 * clicked list position.
	 */
	private ArrayList<String> mTripIdsList;

	/**
	 * Holds the selected day. onFocusChanged reads its DAY_OF_WEEK to pick the stop-times loader,
	 * and it is saved and restored field by field.
	 */
	private Calendar selectedCalendar;
	private Date selectedDate;
	/**
	 * Trip whose times at all stops are fetched by ID_FETCH_DEPARTURE_TIMES. It is set to the
	 * closest departure by the task, or by a tap on the list.
	 */
	private String selectedTripId;
	/**
	 * Progress dialog shown while LoadDepartureTimes runs and dismissed in onPostExecute or
	 * onDestroy.
	 */
	private ProgressDialog pd;

	// These variables are shared with the LoadDepartureTimes task.
	private int mMinimumTimeIndex = -1;
	/**
	 * Smallest absolute distance in milliseconds between now and a departure seen so far. A value
	 * of -1 means none has been seen yet, and the task relies on that to seed the search.
	 */
	private long currentMinimumTime = -1;

	/**
	 * Set from the launching intent. The stops load consumes it once to focus the favourite stop,
	 * and onRestoreInstanceState clears it.
	 */
	private Boolean launchedFromFavourites = false;
	private String favIntentRouteId;
	private String favIntentTripHeadsign;
	private String favIntentStopId;

	/**
	 * Stop id that was current when state was saved. It is restored as focus and as the stop-name
	 * text once the stops reload.
	 */
	private String savedInstanceStop;
	private Boolean launchedFromSavedInstance = false;
	/**
	 * Reaches 2 only after a restored stops load at a spinner position other than 0. The next
	 * onItemSelected then shows the saved stop and resets it to 0.
	 */
	private int savedInstanceSpinnerCount = 0;
	/**
	 * Set by the routes dialog through setlaunchedFromRoutesDialog before it changes the route, so
	 * the next stops load focuses routesDialogStopId.
	 */
	private Boolean launchedFromRoutesDialog = false;
	private String currentServiceId;
	/**
	 * Stop whose routes are queried by ID_FETCH_ROUTES_FOR_SELECTED_STOP and that is refocused
	 * after a route is picked in the dialog.
	 */
	private String routesDialogStopId;


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.routes_fragment_activity);

		// The application context is used for the database helper and the loaders, so they do not
		// hold on to this activity.
		mContext = getApplicationContext();
		mGrtDatabaseHelper = DatabaseHelper.getInstance(mContext);

		// Find out if we have launched from the Favourites Fragment Activity
		Bundle contentIntentExtras = getIntent().getExtras();
		// When any extras are present, the string array "favourites info" is expected, holding the
		// launch flag, headsign, stop id and route id at indexes 0 to 3.
		if (contentIntentExtras != null) {
			// Only retrieve the extras if present
			String[] passedExtras = contentIntentExtras.getStringArray("favourites info");
			launchedFromFavourites = Boolean.valueOf(passedExtras[0]);
			favIntentTripHeadsign = passedExtras[1];
			favIntentStopId = passedExtras[2];
			favIntentRouteId = passedExtras[3];
		}

		// Fill the data about the latest selected trip and stop when the savedInstanceState bundle is not null.
		if (savedInstanceState != null) {
			// Only the saved stop id is kept here. currentStop stays null until the restored stops
			// load or onItemSelected puts it back.
			currentTrip = savedInstanceState.getParcelable("current trip");
			savedInstanceStop = savedInstanceState.getString("current stop");
		}
		// The calendar starts at the current time. On restore, only day, month and year are
		// overwritten, so the time of day is still now.
		selectedCalendar = Calendar.getInstance();
		selectedDate = new Date();
		selectedCalendar.setTime(selectedDate);
		if (savedInstanceState != null) {
			selectedCalendar.set(Calendar.DAY_OF_MONTH, savedInstanceState.getInt("day of month"));
			selectedCalendar.set(Calendar.MONTH, savedInstanceState.getInt("month of year"));
			selectedCalendar.set(Calendar.YEAR, savedInstanceState.getInt("year"));
			selectedDate = selectedCalendar.getTime();
		}

		mWeekdaysRadioGroup = (RadioGroup) findViewById(R.id.weekdays_radio_group);
		// The listener is attached before a button is checked, so the check below runs
		// onCheckedChanged, which destroys loaders and resets selectedCalendar. Because
		// currentStop is still null here, no stop-times loader starts.
		mWeekdaysRadioGroup.setOnCheckedChangeListener(this);
		// Set the default radio button. By default, it is set as the radio button for the current week-day.
		if(selectedCalendar.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY){mWeekdaysRadioGroup.check(R.id.monday_button);}
		if(selectedCalendar.get(Calendar.DAY_OF_WEEK) == Calendar.TUESDAY){mWeekdaysRadioGroup.check(R.id.tuesday_button);}
		if(selectedCalendar.get(Calendar.DAY_OF_WEEK) == Calendar.WEDNESDAY){mWeekdaysRadioGroup.check(R.id.wednesday_button);}
		if(selectedCalendar.get(Calendar.DAY_OF_WEEK) == Calendar.THURSDAY){mWeekdaysRadioGroup.check(R.id.thursday_button);}
		if(selectedCalendar.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY){mWeekdaysRadioGroup.check(R.id.friday_button);}
		if(selectedCalendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY){mWeekdaysRadioGroup.check(R.id.saturday_button);}
		if(selectedCalendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY){mWeekdaysRadioGroup.check(R.id.sunday_button);}

		// The spinner lists DatabaseHelper.routesList, and positions in that list also offset the
		// stop-loader ids.
		mRoutesSpinnerAdapter = new RoutesArrayAdapter(
				mContext, R.layout.spinner, DatabaseHelper.routesList);
		mRoutesSpinner = (Spinner) findViewById(R.id.routeSpinner);
		mRoutesSpinner.setAdapter(mRoutesSpinnerAdapter);

		// Set the selected option in the Spinner to the newly selected item when
		// we have clicked on a favourites list item.
		if (launchedFromFavourites) {
			// Trips are keyed by route id joined with headsign. For example, route "7" with
			// headsign "Mall" is looked up as "7Mall" to find its spinner position.
			int position = DatabaseHelper.routesList
					.indexOf(DatabaseHelper.tripsMap.get(favIntentRouteId + favIntentTripHeadsign));
			mRoutesSpinner.setSelection(position);
		}
		// Attached after setSelection, so the route chosen from a favourite is the one the spinner
		// later reports to onItemSelected.
		mRoutesSpinner.setOnItemSelectedListener(this);

		mGrtMapFragment = (GrtMapFragment) getSupportFragmentManager().findFragmentById(R.id.map_fragment);

		mStopNameButton = (Button) findViewById(R.id.stop_name_title);
		mStopNameButton.setOnClickListener(this);

		// Reused for every routes-at-stop query and cleared before each fill.
		routesForSelectedStopList = new ArrayList<Trip>();

		mAddToFavouritesCheckBox = (CheckBox) findViewById(R.id.favourite_star);
		mAddToFavouritesCheckBox.setOnCheckedChangeListener(this);

		mOpenStopsLookup = (ImageButton) findViewById(R.id.open_stops_lookup);
		mOpenStopsLookup.setOnClickListener(this);

		mStopTimesList = new ArrayList<Date>();
		mStopTimesListAdapter = new TimeArrayAdapter(this, R.layout.stop_time, mStopTimesList);
		mStopTimesListView = (ListView) findViewById(R.id.stop_times_list);
		mStopTimesListView.setAdapter(mStopTimesListAdapter);
		mStopTimesListView.setOnItemClickListener(this);

		if (savedInstanceState != null) {
			// Stays true until the first stops load of the recreated activity uses it to restore
			// the saved focus.
			launchedFromSavedInstance = savedInstanceState.getBoolean("launched from saved instance state");
		}

		mTripIdsList = new ArrayList<String>();
	}

	@Override
	protected void onStart()
	{
		super.onStart();

		// Reports activity start and stop to the analytics tracker, paired with onStop.
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onStop()
	{
		super.onStop();

		EasyTracker.getInstance(this).activityStop(this);
	}

	// A departure-times dialog still up goes with this activity; a recreated one loads the times
	// again.
	@Override
	protected void onDestroy()
	{
		if (pd != null) {
			pd.dismiss();
		}
		super.onDestroy();
	}


	/**
	 * Moves the spinner to the trip keyed by route id plus headsign. That selection runs
	 * onItemSelected, which starts the stops loader for the new position.
	 */
	public void setRoutesSpinnerPosition(String routeId, String tripHeadsign)
	{
		int position = DatabaseHelper.routesList
				.indexOf(DatabaseHelper.tripsMap.get(routeId + tripHeadsign));
		mRoutesSpinner.setSelection(position);
	}

	/**
	 * Must be called before the spinner changes route, because the flag is read and cleared in the
	 * next stops load.
	 */
	public void setlaunchedFromRoutesDialog()
	{
		launchedFromRoutesDialog = true;
	}

	/**
	 * Returns the live list that backs the time list view, not a copy.
	 */
	public ArrayList<Date> getStopTimesList()
	{
		return mStopTimesList;
	}

	/**
	 * Service id of the last row processed by LoadDepartureTimes, or null when the last load
	 * returned no rows.
	 */
	public String getCurrentServiceId()
	{
		return currentServiceId;
	}

	public Calendar getSelectedCalendar()
	{
		return selectedCalendar;
	}

	/**
	 * Builds a query loader for the id. Stop and stop-times queries read currentTrip and
	 * currentStop, and an unknown id gets a null loader.
	 */
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args)
	{
		SimpleCursorLoader loader = null;

		// Any id from 500000 to 999999 is a stops query for currentTrip. For example, spinner
		// position 7 starts loader 500007.
		if ((id >= ID_FETCH_STOPS && id < ID_FETCH_DEPARTURE_TIMES) && id != ID_FETCH_STOP_TIMES_QUICKLY) {
			String query = mGrtDatabaseHelper.getStopsSql(currentTrip.mRouteId, currentTrip.mTripHeadsign);
			loader = new SimpleCursorLoader(mContext, query);
		}
		else if (id == ID_STOP_TIMES_MONDAY) {
			String query = mGrtDatabaseHelper.getStopTimesSqlMonday(currentTrip.mRouteId, currentTrip.mTripHeadsign, currentStop);
			loader = new SimpleCursorLoader(mContext, query);
		}
		else if (id == ID_STOP_TIMES_TUESDAY) {
			String query = mGrtDatabaseHelper.getStopTimesSqlTuesday(currentTrip.mRouteId, currentTrip.mTripHeadsign, currentStop);
			loader = new SimpleCursorLoader(mContext, query);
		}
		else if (id == ID_STOP_TIMES_WEDNESDAY) {
			String query = mGrtDatabaseHelper.getStopTimesSqlWednesday(currentTrip.mRouteId, currentTrip.mTripHeadsign, currentStop);
			loader = new SimpleCursorLoader(mContext, query);
		}
		else if (id == ID_STOP_TIMES_THURSDAY) {
			String query = mGrtDatabaseHelper.getStopTimesSqlThursday(currentTrip.mRouteId, currentTrip.mTripHeadsign, currentStop);
			loader = new SimpleCursorLoader(mContext, query);
		}
		else if (id == ID_STOP_TIMES_FRIDAY) {
			String query = mGrtDatabaseHelper.getStopTimesSqlFriday(currentTrip.mRouteId, currentTrip.mTripHeadsign, currentStop);
			loader = new SimpleCursorLoader(mContext, query);
		}
		else if (id == ID_STOP_TIMES_SATURDAY) {
			String query = mGrtDatabaseHelper.getStopTimesSqlSaturday(currentTrip.mRouteId, currentTrip.mTripHeadsign, currentStop);
			loader = new SimpleCursorLoader(mContext, query);
		}
		else if (id == ID_STOP_TIMES_SUNDAY) {
			String query = mGrtDatabaseHelper.getStopTimesSqlSunday(currentTrip.mRouteId, currentTrip.mTripHeadsign, currentStop);
			loader = new SimpleCursorLoader(mContext, query);
		}
		else if (id == ID_FETCH_DEPARTURE_TIMES) {
			// Fetches the times of the single trip selectedTripId at every stop, which the map
			// shows per stop.
			String query = mGrtDatabaseHelper.getTripTimesSql(selectedTripId);
			loader = new SimpleCursorLoader(mContext, query);
		}
		else if (id == ID_FETCH_ROUTES_FOR_SELECTED_STOP) {
			// Lists every route passing routesDialogStopId, for the "Buses at this stop" dialog.
			String query = mGrtDatabaseHelper.getAllRoutesOnGivenStopSql(routesDialogStopId);
			loader = new SimpleCursorLoader(mContext, query);
		}

		return loader;
	}

	/**
	 * Sends each cursor by loader id: stops build the overlay, weekday stop times start the
	 * background task, trip times fill the per-stop map, and routes-at-stop open the dialog.
	 */
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor)
	{
		// This method should be from where the overlay should first be added to the map fragment.
		if ((loader.getId() >= ID_FETCH_STOPS) && (loader.getId() < ID_FETCH_DEPARTURE_TIMES)
				&& (loader.getId() != ID_FETCH_STOP_TIMES_QUICKLY)) {
			// Stops of a route that is no longer picked would fill the picked route's trip.
			if (loader.getId() != ID_FETCH_STOPS + mRoutesSpinner.getSelectedItemPosition()) {
				// For example, after moving from position 3 to 5, a late result from loader 500003
				// no longer matches 500005 and is dropped.
				return;
			}

			cursor.moveToFirst();

			// Stops are added only to a trip whose list is still empty, so a trip that already
			// holds its stops is not filled twice.
			if (currentTrip.mStops.size() == 0) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					String stopId = cursor.getString(cursor
							.getColumnIndex(DatabaseHelper.COLUMN_STOP_ID));
					currentTrip.mStops.add(stopId);
					cursor.moveToNext();
				}
			}

			((GrtMapActivity) mGrtMapFragment.getHostedActivity())
					.setParentActivityName(GrtRoutesFragmentActivity.class.getSimpleName());
			// The following line adds the GrtItemizedOverlay to the GrtMapFragment.
			((GrtMapActivity) mGrtMapFragment.getHostedActivity()).addOverlay(currentTrip);

			// Listen for focus changes on the overlay.
			grtOverlay = ((GrtMapActivity) mGrtMapFragment.getHostedActivity()).getGrtItemizedOverlay();
			// Overlay focus changes now come to onFocusChanged, which is where a stop gets chosen.
			grtOverlay.setOnFocusChangeListener(this);

			// We have to check if a stop is selected before animating to the first stop in the new
			// trip
			if (currentStop == null && !launchedFromSavedInstance) {
				((GrtMapActivity) mGrtMapFragment.getHostedActivity())
						.animateMapTo(DatabaseHelper.stopsMap.get(currentTrip.mStops.get(0)));
			}
			// Check if the map fragment is saved in the previous instance
			if (launchedFromSavedInstance) {
				// The stop saved before recreation is focused and centred on the map.
				if (savedInstanceStop != null) {
					grtOverlay.setFocus(grtOverlay.mOverlayItemsMap.get(savedInstanceStop));
					GeoPoint g = DatabaseHelper.stopsMap.get(savedInstanceStop);
					((GrtMapActivity) mGrtMapFragment.getHostedActivity()).animateMapTo(g);
				}
				// Each launch flag is cleared after use, so later route changes load the stops
				// normally.
				launchedFromSavedInstance = false;
				// A value of 2 tells the spinner's restore call (position other than 0) to show the
				// saved stop instead of restarting the stops loader. At position 0 no such call comes.
				if (mRoutesSpinner.getSelectedItemPosition() != 0) {
					savedInstanceSpinnerCount = 2;
				}
				grtOverlay.mOverlayItemsMap.clear();
			}
			//Once launched from favourites, set the overlay focus and animate to the selected favourite
			if (launchedFromFavourites) {
				// Focuses the stop the favourite was opened for. That raises onFocusChanged, which
				// loads its stop times.
				grtOverlay.setFocus(grtOverlay.mOverlayItemsMap.get(favIntentStopId));
				GeoPoint g = DatabaseHelper.stopsMap.get(favIntentStopId);
				((GrtMapActivity) mGrtMapFragment.getHostedActivity()).animateMapTo(g);
				launchedFromFavourites = false;
				grtOverlay.mOverlayItemsMap.clear();
			}
			// This is for handling if we have clicked on an item on the Routes dialog. We do not
			// have to animate to the first stop.
			if (launchedFromRoutesDialog) {
				// Keeps the stop that the routes dialog was opened from, now shown on the newly
				// picked route.
				grtOverlay.setFocus(grtOverlay.mOverlayItemsMap.get(routesDialogStopId));
				GeoPoint g = DatabaseHelper.stopsMap.get(routesDialogStopId);
				((GrtMapActivity) mGrtMapFragment.getHostedActivity()).animateMapTo(g);
				launchedFromRoutesDialog = false;
				grtOverlay.mOverlayItemsMap.clear();

			}

		}
		else if ((loader.getId() >= ID_STOP_TIMES_SUNDAY) && (loader.getId() <= ID_STOP_TIMES_SATURDAY)) {

			// Old times are cleared at once, so the list is empty while the new times are worked
			// out.
			mStopTimesList.clear();
			mStopTimesListAdapter.notifyDataSetChanged();
			// Per-stop labels of the previous trip are dropped, and invalidating the map removes
			// them from view.
			mGrtDatabaseHelper.tripDepartureTimesMap.clear();
			((GrtMapActivity)mGrtMapFragment.getHostedActivity()).getMapView().invalidate();	// Refresh the mapView

			// The background task only seeds its search when these are -1, so they are reset
			// before each run.
			mMinimumTimeIndex = -1;
			currentMinimumTime = -1;

			// Shown with no title or message and dismissed in onPostExecute when the list is
			// ready.
			pd = ProgressDialog.show(this, null, null);

			// The cursor is handed to the background task, which builds the sorted times and picks
			// the closest departure.
			new LoadDepartureTimes().execute(cursor);
		}
		else if (loader.getId() == ID_FETCH_DEPARTURE_TIMES) {

			// Holds one formatted departure per stop id for the trip in selectedTripId. A repeated
			// stop id keeps its last row.
			mGrtDatabaseHelper.tripDepartureTimesMap.clear();
			cursor.moveToFirst();

			while (!cursor.isAfterLast()) {

				String departure_time = cursor.getString(cursor
						.getColumnIndex(DatabaseHelper.COLUMN_DEPARTURE_TIME));
				String stop_id = cursor.getString(cursor
						.getColumnIndex(DatabaseHelper.COLUMN_STOP_ID));

				// Converts 24-hour database times to a 12-hour display, for example "14:05:00" to
				// "02:05 PM".
				SimpleDateFormat oldFormat = new SimpleDateFormat("HH:mm:ss");
				SimpleDateFormat newFormat = new SimpleDateFormat("hh:mm aa");

				// Falls back to the current time if the departure time cannot be parsed.
				Date date = new Date();
				try {
					date = oldFormat.parse(departure_time);
				}
				catch (ParseException e) {
					e.printStackTrace();
				}
				departure_time = newFormat.format(date);

				mGrtDatabaseHelper.tripDepartureTimesMap.put(stop_id, departure_time);

				cursor.moveToNext();
			}

			((GrtMapActivity) mGrtMapFragment.getHostedActivity()).getMapView().invalidate();
		}
		else if (loader.getId() == ID_FETCH_ROUTES_FOR_SELECTED_STOP) {
			// Rebuilt from the cursor each time, with one Trip per route and headsign pair serving
			// the stop.
			routesForSelectedStopList.clear();
			cursor.moveToFirst();

			while (!cursor.isAfterLast()) {
				String routeId = cursor.getString(cursor
						.getColumnIndex(DatabaseHelper.COLUMN_ROUTE_ID));
				String trip_headsign = cursor.getString(cursor
						.getColumnIndex(DatabaseHelper.COLUMN_TRIP_HEADSIGN));
				Trip trip = DatabaseHelper.tripsMap
						.get(routeId + trip_headsign);
				// Rows whose route and headsign key is not in tripsMap are skipped instead of
				// being added as null.
				if (trip != null) {
					routesForSelectedStopList.add(trip);
				}
				cursor.moveToNext();
			}
			// The dialog gets this activity so that a picked route can call
			// setlaunchedFromRoutesDialog and setRoutesSpinnerPosition.
			GrtRoutesForSelectedStopDialog routesDialog = new GrtRoutesForSelectedStopDialog(this,
					routesForSelectedStopList, currentStop);
			routesDialog.setTitle("Buses at this stop");
			routesDialog.show();
		}
	}

	/**
	 * Drops every loader except the stop loaders, so a stale day, trip or routes query cannot
	 * deliver results after the context changes.
	 */
	private void destroyLoaders()
	{
		getSupportLoaderManager().destroyLoader(ID_FETCH_DEPARTURE_TIMES);
		getSupportLoaderManager().destroyLoader(ID_STOP_TIMES_MONDAY);
		getSupportLoaderManager().destroyLoader(ID_STOP_TIMES_TUESDAY);
		getSupportLoaderManager().destroyLoader(ID_STOP_TIMES_WEDNESDAY);
		getSupportLoaderManager().destroyLoader(ID_STOP_TIMES_THURSDAY);
		getSupportLoaderManager().destroyLoader(ID_STOP_TIMES_FRIDAY);
		getSupportLoaderManager().destroyLoader(ID_STOP_TIMES_SATURDAY);
		getSupportLoaderManager().destroyLoader(ID_STOP_TIMES_SUNDAY);
		getSupportLoaderManager().destroyLoader(ID_FETCH_STOP_TIMES_QUICKLY);
		getSupportLoaderManager().destroyLoader(ID_FETCH_ROUTES_FOR_SELECTED_STOP);
	}

	/**
	 * Restarting instead of initialising makes sure the query uses the current selectedTripId.
	 */
	public void restartLoaderToFetchTripTimes()
	{
		getSupportLoaderManager().restartLoader(ID_FETCH_DEPARTURE_TIMES,
				null, this);
	}

	/**
	 * Loads the routes at routesDialogStopId. The dialog opens when the result arrives in
	 * onLoadFinished.
	 */
	public void routesFetchForGivenStop()
	{
		getSupportLoaderManager().restartLoader(
				ID_FETCH_ROUTES_FOR_SELECTED_STOP, null, this);
	}

	/**
	 * Nothing is kept from the cursors after onLoadFinished returns, so there is nothing to
	 * release here.
	 */
	@Override
	public void onLoaderReset(Loader<Cursor> loader)
	{
	}

	/**
	 * Each route change clears the chosen stop, its times and labels, and hides the stop controls,
	 * then loads the new trip's stops, except in the restore case below.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos,
			long id)
	{
		switch (parent.getId()) {
			case R.id.routeSpinner:
				// Per-stop labels belong to the previous trip, so they are cleared before the new
				// trip is shown.
				mGrtDatabaseHelper.tripDepartureTimesMap.clear();
				mAddToFavouritesCheckBox.setVisibility(View.INVISIBLE);
				mStopNameButton.setText(null);
				mStopNameButton.setVisibility(View.INVISIBLE);
				mOpenStopsLookup.setVisibility(View.INVISIBLE);
				mTripIdsList.clear();

				// When restoring from a saved instance state, keep the restored stop.
				if (!launchedFromSavedInstance) {
					currentStop = null;
				}

				mStopTimesList.clear();
				mStopTimesListAdapter.notifyDataSetChanged();

				// Both the stops query and the stops fill read currentTrip, so it is set before
				// the loader starts.
				currentTrip = (Trip) parent.getSelectedItem();

				// Fill the stop name text view with the previously saved stop name once the
				// savedInstanceSpinnerCount has reached 2.
				if (!launchedFromSavedInstance && pos != 0 &&
						savedInstanceSpinnerCount == 2) {
					savedInstanceSpinnerCount = 0;
					if (savedInstanceStop != null) {
						mStopNameButton.setVisibility(View.VISIBLE);
						mStopNameButton.setText(DatabaseHelper.stopsNameMap.get(savedInstanceStop));
						mAddToFavouritesCheckBox.setVisibility(View.VISIBLE);
						mOpenStopsLookup.setVisibility(View.VISIBLE);
						currentStop = savedInstanceStop;
					}
				}
				else {
					// Each spinner position gets its own loader id, so onLoadFinished can tell an
					// outdated result from the current one.
					getSupportLoaderManager().restartLoader(
							ID_FETCH_STOPS + pos, null, this);
				}
				break;

			default:
				break;
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0)
	{
	}

	/**
	 * Focusing an overlay item selects that stop: it shows the stop controls, syncs the favourite
	 * star and loads the stop's times for the selected weekday. A null focus changes nothing.
	 */
	@Override
	public void onFocusChanged(ItemizedOverlay overlay,
			OverlayItem newFocus)
	{
		if (newFocus != null) {
			mStopNameButton.setVisibility(View.VISIBLE);
			mAddToFavouritesCheckBox.setVisibility(View.VISIBLE);
			mOpenStopsLookup.setVisibility(View.VISIBLE);

			// Clear the mStopTimesList first before we load the stop times for the new stop.
			mStopTimesList.clear();
			mStopTimesListAdapter.notifyDataSetChanged();

			// The overlay item's title carries the stop id.
			String stopId = newFocus.getTitle();
			currentStop = stopId;

			// The listener is detached while the star is set to match the stored favourite, so the
			// programmatic check does not insert or delete a favourite.
			mAddToFavouritesCheckBox.setOnCheckedChangeListener(null);
			if (DatabaseHelper.favStopsMap
					.containsKey(currentStop + currentTrip.mTripHeadsign)) {
				mAddToFavouritesCheckBox.setChecked(true);
			}
			else {
				mAddToFavouritesCheckBox.setChecked(false);
			}
			mAddToFavouritesCheckBox.setOnCheckedChangeListener(this);

			mStopNameButton.setText(DatabaseHelper.stopsNameMap.get(stopId));

			// Fetch the stop times for the selected day of the week.
			switch (selectedCalendar.get(Calendar.DAY_OF_WEEK)) {
				// Calendar weekday constants map to the matching stop-times loader ids, and the
				// result arrives in onLoadFinished.
				case Calendar.SUNDAY:
					getSupportLoaderManager().restartLoader(ID_STOP_TIMES_SUNDAY, null, this);
					break;
				case Calendar.MONDAY:
					getSupportLoaderManager().restartLoader(ID_STOP_TIMES_MONDAY, null, this);
					break;
				case Calendar.TUESDAY:
					getSupportLoaderManager().restartLoader(ID_STOP_TIMES_TUESDAY, null, this);
					break;
				case Calendar.WEDNESDAY:
					getSupportLoaderManager().restartLoader(ID_STOP_TIMES_WEDNESDAY, null, this);
					break;
				case Calendar.THURSDAY:
					getSupportLoaderManager().restartLoader(ID_STOP_TIMES_THURSDAY, null, this);
					break;
				case Calendar.FRIDAY:
					getSupportLoaderManager().restartLoader(ID_STOP_TIMES_FRIDAY, null, this);
					break;
				case Calendar.SATURDAY:
					getSupportLoaderManager().restartLoader(ID_STOP_TIMES_SATURDAY, null, this);
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Toggling the star stores or removes the current stop and trip as a favourite in the
	 * database, in favStopsMap under stop id plus headsign, and in the favouriteStops list.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		switch (buttonView.getId()) {
			case R.id.favourite_star:
				// While restoring from saved state, star changes are ignored and nothing is
				// written.
				if (!launchedFromSavedInstance) {
					if (mAddToFavouritesCheckBox.isChecked()) {
						// Insert the stop into the favourite stops database
						String stopId = currentStop;
						String stopName = DatabaseHelper.stopsNameMap.get(currentStop);
						String routeId = currentTrip.mRouteId;
						String tripHeadsign = currentTrip.mTripHeadsign;
						mGrtDatabaseHelper.insertFavouriteStop(stopId, stopName, routeId, tripHeadsign);
						// Put the data about the favourite stop into the maps
						// and the ArrayList
						FavStop addFav = new FavStop(stopId, stopName, routeId,	tripHeadsign);
						// The key joins stop id and headsign. For example, stop "1234" with
						// headsign "Mall" is keyed as "1234Mall", the same key onFocusChanged
						// checks.
						DatabaseHelper.favStopsMap.put(stopId + tripHeadsign, addFav);
						DatabaseHelper.favouriteStops.add(addFav);
						// Sort the whole favourite stops data set.
						Collections.sort(DatabaseHelper.favouriteStops);
					}
					else {
						String stopId = currentStop;
						String tripHeadsign = currentTrip.mTripHeadsign;
						// If the key is not in the map, the map returns null and the list is left
						// as it was.
						mGrtDatabaseHelper.deleteFavouriteStop(stopId, tripHeadsign);
						// Removed under the key it was added with, from the map and the list.
						DatabaseHelper.favouriteStops.remove(
								DatabaseHelper.favStopsMap.remove(stopId + tripHeadsign));
					}
				}
				break;

			default:
				break;
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		// Reset this so that a restored instance is not treated as launched from favourites
		launchedFromFavourites = false;
		// The flag is cleared before the base restore runs, so the restored stops load does not
		// refocus the favourite from the intent.
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		// Saves everything onCreate and the first stops load need to show the same trip, stop and
		// day again.
		outState.putInt("spinner position", mRoutesSpinner.getSelectedItemPosition());
		outState.putString("current stop", currentStop);
		outState.putParcelable("current trip", currentTrip);
		outState.putInt("day of month", selectedCalendar.get(Calendar.DAY_OF_MONTH));
		outState.putInt("month of year", selectedCalendar.get(Calendar.MONTH));
		outState.putInt("year", selectedCalendar.get(Calendar.YEAR));
		// Marks the recreated activity as restored. The flag is read back in onCreate.
		outState.putBoolean("launched from saved instance state", true);
		// Destroy all the loaders so that they are not carried over to the re-created activity.
		destroyLoaders();
		super.onSaveInstanceState(outState);
	}

	/**
	 * The lookup button opens the stop lookup for currentStop. The stop-name button reloads the
	 * list of routes serving the current stop.
	 */
	@Override
	public void onClick(View view)
	{
		switch (view.getId()) {
			case R.id.open_stops_lookup:
				// Open the GrtStopLookupFragmentActivity when this button is clicked.
				Intent stopLookupIntent = new Intent(mContext, GrtStopLookupFragmentActivity.class);
				// Passes the current stop id, which can be null when no stop is focused.
				stopLookupIntent.putExtra("stop id", currentStop);
				startActivity(stopLookupIntent);
				break;
			case R.id.stop_name_title:
				// Other loaders are destroyed first so that only the routes query is still running
				// when the dialog opens.
				if (currentStop != null) {
					destroyLoaders();
					// Initialize the stopId to be passed as an argument for dialog creation.
					routesDialogStopId = currentStop;
					routesFetchForGivenStop();
				}
			default:
				break;
		}
	}

	/**
	 * Picks the trip id stored at the tapped position and loads that trip's times at every stop
	 * for the map.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long rowId)
	{
		// Set the selectedTripId here itself
		selectedTripId = mTripIdsList.get(position);
		restartLoaderToFetchTripTimes();
	}

	/**
	 * Each weekday button drops the running loaders, sets selectedCalendar from the fixed fields,
	 * and reloads the stop times for that day when a stop is chosen.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {

		switch (checkedId) {

			case R.id.monday_button:
				// Destroy the loaders first since we don't want to keep them alive.
				destroyLoaders();

				// Calendar.set with year, month and day changes only those fields. The time of day
				// stays unchanged.
				selectedCalendar.set(year, month, monday);
				selectedDate = selectedCalendar.getTime();


				// Trip ids are cleared so the list and the trip ids are rebuilt together by the
				// next task run.
				if (currentStop != null) {
					mTripIdsList.clear();
					getSupportLoaderManager().restartLoader(
							ID_STOP_TIMES_MONDAY, null, this);
				}
				break;
			case R.id.tuesday_button:
				destroyLoaders();

				selectedCalendar.set(year, month, tuesday);
				selectedDate = selectedCalendar.getTime();

				if (currentStop != null) {
					mTripIdsList.clear();
					getSupportLoaderManager().restartLoader(
							ID_STOP_TIMES_TUESDAY, null, this);
				}
				break;
			case R.id.wednesday_button:
				destroyLoaders();

				selectedCalendar.set(year, month, wednesday);
				selectedDate = selectedCalendar.getTime();

				if (currentStop != null) {
					mTripIdsList.clear();
					getSupportLoaderManager().restartLoader(
							ID_STOP_TIMES_WEDNESDAY, null, this);
				}
				break;
			case R.id.thursday_button:
				destroyLoaders();

				selectedCalendar.set(year, month, thursday);
				selectedDate = selectedCalendar.getTime();

				if (currentStop != null) {
					mTripIdsList.clear();
					getSupportLoaderManager().restartLoader(
							ID_STOP_TIMES_THURSDAY, null, this);
				}
				break;
			case R.id.friday_button:
				destroyLoaders();

				selectedCalendar.set(year, month, friday);
				selectedDate = selectedCalendar.getTime();

				if (currentStop != null) {
					mTripIdsList.clear();
					getSupportLoaderManager().restartLoader(
							ID_STOP_TIMES_FRIDAY, null, this);
				}
				break;
			case R.id.saturday_button:
				destroyLoaders();

				selectedCalendar.set(year, month, saturday);
				selectedDate = selectedCalendar.getTime();

				if (currentStop != null) {
					mTripIdsList.clear();
					getSupportLoaderManager().restartLoader(
							ID_STOP_TIMES_SATURDAY, null, this);
				}
				break;
			case R.id.sunday_button:
				destroyLoaders();

				selectedCalendar.set(year, month, sunday);
				selectedDate = selectedCalendar.getTime();

				if (currentStop != null) {
					mTripIdsList.clear();
					getSupportLoaderManager().restartLoader(
							ID_STOP_TIMES_SUNDAY, null, this);
				}
				break;

			default:
				break;
		}


	}



	/**
	 * Turns the stop-times cursor into sorted departure dates off the UI thread and records the
	 * trip closest to now. Its fields are shared with the activity and read in onPostExecute.
	 */
	class LoadDepartureTimes extends AsyncTask<Cursor, Void, List<Date>>
	{

		@Override
		protected List<Date> doInBackground(Cursor... params) {

			// The cursor from onLoadFinished, iterated from its first row.
			Cursor cursor = params[0];
			mTripIdsList.clear();
			selectedTripId = null;
			List<Date> tempStopTimeList = new ArrayList<Date>();
			// Time of the first parsed departure. Any later row earlier than it is moved to the
			// next day.
			long previous_fetched_time = 0;
			cursor.moveToFirst();
			// Left null when the cursor has no rows. Otherwise it ends as the last row's service
			// id.
			currentServiceId = null;	// Initialize with null in the background first
			while (!cursor.isAfterLast()) {

				currentServiceId = cursor.getString(cursor
						.getColumnIndex(DatabaseHelper.COLUMN_SERVICE_ID));
				String tripId = cursor.getString(cursor
						.getColumnIndex(DatabaseHelper.COLUMN_TRIP_ID));
				mTripIdsList.add(tripId);
				String departure_time = cursor.getString(cursor
						.getColumnIndex(DatabaseHelper.COLUMN_DEPARTURE_TIME));
				SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
				// Starts as today at the current moment, so each departure keeps today's date with
				// the parsed time of day.
				Date date = new Date();
				// The current time, to measure how far each departure is from now.
				long current_time_long = date.getTime();
				Calendar c = Calendar.getInstance();
				try {
					Date parsed_time = timeFormat.parse(departure_time);
					date.setHours(parsed_time.getHours());
					date.setMinutes(parsed_time.getMinutes());
					date.setSeconds(parsed_time.getSeconds());
					if (previous_fetched_time == 0) {
						previous_fetched_time = date.getTime();
					}
					// Set the time to next day if we find a departure time
					// which is in the early morning of the next day.
					if (date.getTime() < previous_fetched_time) {
						c.setTime(date);
						c.add(Calendar.DATE, 1);
						date = c.getTime();
					}
					long departure_time_long = date.getTime();
					long time_difference = departure_time_long
							- current_time_long;

					tempStopTimeList.add(date);

					// The first parsed row seeds the minimum and becomes the selected trip.
					if (currentMinimumTime < 0) {	// Initialization for the first time
						currentMinimumTime = Math.abs(time_difference);
						mMinimumTimeIndex = cursor.getPosition();
						selectedTripId = tripId;
						previous_fetched_time = departure_time_long;
					}
					if(currentMinimumTime>=0){
						// The distance is absolute, so a departure 5 minutes ago beats one 15
						// minutes ahead. For example, at 10:05 a 10:00 departure wins over 10:20.
						if (Math.abs(time_difference) < currentMinimumTime) {
							currentMinimumTime = Math.abs(time_difference);
							mMinimumTimeIndex = cursor.getPosition();
							selectedTripId = tripId;
						}
					}
				}
				catch (ParseException e) {
					e.printStackTrace();
				}
				cursor.moveToNext();
			}
			// Dates are sorted by time, so next-day times follow the late-evening ones.
			Collections.sort(tempStopTimeList);
			return tempStopTimeList;
		}

		@Override
		protected void onPostExecute(List<Date> result) {
			super.onPostExecute(result);

			// The mStopTimesList has to filled in the UI thread.
			mStopTimesList.addAll(result);

			mStopTimesListAdapter.notifyDataSetChanged();
			pd.dismiss();
			// Scrolls to the recorded cursor position of the closest departure. With an empty
			// result it stays at -1.
			mStopTimesListView.setSelection(mMinimumTimeIndex);	// This has to be in the UI thread.

			// When the cursor gave at least one parsed row, the closest trip's times at every stop
			// are loaded for the map.
			if (selectedTripId != null) {
				restartLoaderToFetchTripTimes();
			}
		}

	}
}
