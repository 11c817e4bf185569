/*
 * Serves as the app's main menu and loads the route, stop, favourite and service data that other
 * screens share. In onCreate a progress dialog is shown while an AsyncTask initializes the
 * database off the main thread. Its onPostExecute then opens the database and, for each static
 * DatabaseHelper collection that is still empty, starts a cursor loader. onCreateLoader turns each
 * loader id into a SQL query from the helper. onLoadFinished walks the returned cursor and fills
 * the matching collections, while the buttons start other activities, a web page or an about
 * dialog.
 */
package com.dorvevia.main;

import static com.dorvevia.database.DatabaseHelper.favStopsMap;
import static com.dorvevia.database.DatabaseHelper.favouriteStops;
import static com.dorvevia.database.DatabaseHelper.routesList;
import static com.dorvevia.database.DatabaseHelper.serviceIdMap;
import static com.dorvevia.database.DatabaseHelper.stopsList;
import static com.dorvevia.database.DatabaseHelper.stopsMap;
import static com.dorvevia.database.DatabaseHelper.stopsNameMap;
import static com.dorvevia.database.DatabaseHelper.tripsMap;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.maps.GeoPoint;
import com.dorvevia.R;
import com.dorvevia.database.DatabaseHelper;
import com.dorvevia.database.SimpleCursorLoader;
import com.dorvevia.favourites.FavStop;
import com.dorvevia.favourites.GrtFavouriteStopsActivity;
import com.dorvevia.routes.GrtRoutesFragmentActivity;
import com.dorvevia.stops.GrtStopLookupFragmentActivity;
import com.dorvevia.twitter.GrtTwitterFeedActivity;

public class GrtMainActivity extends FragmentActivity implements View.OnClickListener,
		LoaderManager.LoaderCallbacks<Cursor> {
	
	/**
	 * Application context rather than the activity; used to build loaders and explicit intents.
	 */
	private Context mContext;
	private Button mRoutesButton;
	private Button mStopLookupButton;
	private Button mFavouritesButton;
	private Button mTripPlannerButton;
	private Button mTwitterButton;
	private Button mAboutButton;
	private DatabaseHelper mGrtDatabaseHelper;
	/**
	 * Shown in onCreate and dismissed either at the end of onPostExecute or in onDestroy,
	 * whichever comes first for this instance.
	 */
	private ProgressDialog pd;
	/**
	 * Merged-stop start and end dates are parsed as integers and compared against this value in
	 * onLoadFinished.
	 */
	private static final int VALID_DATE = DatabaseHelper.VALID_DATE;

	/* Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		mContext = getApplicationContext();

		// Shared helper instance whose static collections outlive this activity.
		mGrtDatabaseHelper = DatabaseHelper.getInstance(mContext);

		// The dialog is shown before the task starts so it already covers the screen while
		// initializeDatabase runs.
		pd = ProgressDialog.show(this, null,
				"Initializing. This may take a few minutes.");
		// Only initialization runs on the background thread; opening the database and starting
		// loaders wait for onPostExecute, so they always follow a finished initialization.
		new InitializeDatabase().execute();

		mRoutesButton = (Button) findViewById(R.id.schedules);
		mRoutesButton.setOnClickListener(this);
		mFavouritesButton = (Button) findViewById(R.id.favorites);
		mFavouritesButton.setOnClickListener(this);
		mStopLookupButton = (Button) findViewById(R.id.stoplookup);
		mStopLookupButton.setOnClickListener(this);
		mAboutButton = (Button) findViewById(R.id.about);
		mAboutButton.setOnClickListener(this);
		mTwitterButton = (Button) findViewById(R.id.twitter);
		mTwitterButton.setOnClickListener(this);
		mTripPlannerButton = (Button) findViewById(R.id.tripplanner);
		mTripPlannerButton.setOnClickListener(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	// A recreated activity starts its own initialization, so the dialog goes with this one.
	@Override
	protected void onDestroy() {
		pd.dismiss();
		super.onDestroy();
	}

	/**
	 * An inner, non-static class, so it uses the helper and dialog of the activity instance that
	 * launched it.
	 */
	class InitializeDatabase extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			mGrtDatabaseHelper.initializeDatabase();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The database is opened here, after initializeDatabase has returned, because the
			// loaders started below query it.
			mGrtDatabaseHelper.openDatabase();

			// The collections are static, so an activity recreated later finds them filled and
			// skips reloading. The loader callbacks only append, so this check is what keeps
			// entries from being added twice.
			if (routesList.isEmpty()) {
				populateRoutesList();
			}

			// The geopoints and merged-stops loaders both add to stopsList. It ends up holding plain
			// stops plus merged stops whose date range is currently valid, in whichever order the
			// two loaders finish.
			if (stopsList.isEmpty()) {
				populateStopsMap();
				populateMergedStopsList();
			}

			if (favouriteStops.isEmpty()) {
				populateFavouriteStopsList();
			}

			if (serviceIdMap.isEmpty()) {
				populateServiceIdsMap();
			}
			// The dialog closes as soon as the loaders are started, not when their results arrive;
			// onLoadFinished may still be filling the collections afterwards.
			pd.dismiss();
		}

	}

	private void populateStopsMap() {
		// restartLoader discards any existing loader with this id and starts a fresh query, so
		// each call reruns the SQL.
		getSupportLoaderManager().restartLoader(SimpleCursorLoader.ID_FETCH_GEOPOINTS, null, this);
	}

	private void populateRoutesList() {
		getSupportLoaderManager().restartLoader(SimpleCursorLoader.ID_FETCH_ROUTES, null, this);
	}

	private void populateFavouriteStopsList() {
		getSupportLoaderManager().restartLoader(SimpleCursorLoader.ID_FETCH_FAVOURITE_STOPS, null, this);
	}

	private void populateServiceIdsMap() {
		getSupportLoaderManager().restartLoader(SimpleCursorLoader.ID_FETCH_SERVICE_IDS, null, this);
	}

	private void populateMergedStopsList() {
		getSupportLoaderManager().restartLoader(SimpleCursorLoader.ID_FETCH_MERGED_STOPS, null, this);
	}

	@Override
	public void onClick(View v) {
		// Each case matches a button id registered in onCreate; other ids fall through to default
		// and do nothing.
		switch (v.getId()) {
		case R.id.schedules:
			Intent launchMapActivity = new Intent(mContext,
					GrtRoutesFragmentActivity.class);
			startActivity(launchMapActivity);
			break;
		case R.id.stoplookup:
			Intent launchStopSearchActivity = new Intent(mContext,
					GrtStopLookupFragmentActivity.class);
			startActivity(launchStopSearchActivity);
			break;
		case R.id.tripplanner:
			// The trip planner opens an external web page through ACTION_VIEW instead of an
			// activity of this app.
			Uri uri = Uri.parse("http://www.google.com/transit");
			Intent launchGoogleTransitUrl = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(launchGoogleTransitUrl);
			break;
		case R.id.favorites:
			Intent launchFavouritesActivity = new Intent(mContext,
					GrtFavouriteStopsActivity.class);
			startActivity(launchFavouritesActivity);
			break;
		case R.id.twitter:
			Intent launchTwitterFeedActivity = new Intent(mContext,
					GrtTwitterFeedActivity.class);
			startActivity(launchTwitterFeedActivity);
			break;
		case R.id.about:
			showAbout();
			break;
		default:
			break;
		}
	}

	/**
	 * Inflates the about layout into an AlertDialog that has no title or buttons of its own.
	 */
	public void showAbout() {
		LayoutInflater li = LayoutInflater.from(this);
		View aboutContainer = li.inflate(R.layout.about, null);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(aboutContainer);

		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Each known id pairs a helper SQL string with a new SimpleCursorLoader; an unrecognised id
	 * returns null.
	 */
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		SimpleCursorLoader loader = null;
		if (id == SimpleCursorLoader.ID_FETCH_ROUTES) {
			String sql = mGrtDatabaseHelper.getRoutesSql();
			loader = new SimpleCursorLoader(mContext, sql);
		} else if (id == SimpleCursorLoader.ID_FETCH_GEOPOINTS) {
			String sql = mGrtDatabaseHelper.getGeopointsSql();
			loader = new SimpleCursorLoader(mContext, sql);
		} else if (id == SimpleCursorLoader.ID_FETCH_FAVOURITE_STOPS) {
			String sql = mGrtDatabaseHelper.getFavouriteStopsSql();
			loader = new SimpleCursorLoader(mContext, sql);
		} else if (id == SimpleCursorLoader.ID_FETCH_SERVICE_IDS) {
			String sql = mGrtDatabaseHelper.getServiceIdsSql();
			loader = new SimpleCursorLoader(mContext, sql);
		} else if (id == SimpleCursorLoader.ID_FETCH_MERGED_STOPS) {
			String sql = mGrtDatabaseHelper.getValidMergedStopsSql();
			loader = new SimpleCursorLoader(mContext, sql);
		}
		return loader;
	}

	/**
	 * Each branch moves to the first row and loops until past the last, so an empty cursor adds
	 * nothing. Every branch appends without clearing, relying on the emptiness checks in
	 * onPostExecute.
	 */
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		if (loader.getId() == SimpleCursorLoader.ID_FETCH_ROUTES) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				String routeId = cursor.getString(cursor
						.getColumnIndex(DatabaseHelper.COLUMN_ROUTE_ID));
				String tripHeadsign = cursor.getString(cursor
						.getColumnIndex(DatabaseHelper.COLUMN_TRIP_HEADSIGN));
				Trip trip = new Trip(routeId, tripHeadsign);
				routesList.add(trip);
				// The key is route id joined directly to headsign, e.g. "7" and "Mall" give
				// "7Mall". A repeated key replaces the map entry while routesList keeps both
				// trips.
				tripsMap.put(routeId + tripHeadsign, trip);
				cursor.moveToNext();
			}
		} else if (loader.getId() == SimpleCursorLoader.ID_FETCH_GEOPOINTS) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				String stopId = cursor.getString(cursor
						.getColumnIndex(DatabaseHelper.COLUMN_STOP_ID));
				// Degrees are scaled to integer microdegrees for GeoPoint, e.g. 43.4643 becomes
				// 43464300; the cast truncates toward zero.
				int lat = (int) (cursor.getDouble(cursor
						.getColumnIndex(DatabaseHelper.COLUMN_STOP_LAT))
						* 1E6);
				int lon = (int) (cursor.getDouble(cursor
						.getColumnIndex(DatabaseHelper.COLUMN_STOP_LON))
						* 1E6);
				GeoPoint point = new GeoPoint(lat, lon);
				String stopName = cursor.getString(cursor
						.getColumnIndex(DatabaseHelper.COLUMN_STOP_NAME));
				stopsNameMap.put(stopId, stopName);
				stopsMap.put(stopId, point);

				// Ids containing "merged" or "stop_id" stay in the name and point maps but are
				// left out of stopsList here. Merged stops are added by the merged-stops loader only
				// when their dates are valid.
				if (!stopId.contains("merged") && !stopId.contains("stop_id")) {
					stopsList.add(stopId);
				}
				cursor.moveToNext();
			}
		} else if (loader.getId() == SimpleCursorLoader.ID_FETCH_FAVOURITE_STOPS) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				String stopId = cursor.getString(cursor
						.getColumnIndex(DatabaseHelper.COLUMN_STOP_ID));
				String stopName = cursor.getString(cursor
						.getColumnIndex(DatabaseHelper.COLUMN_STOP_NAME));
				String route = cursor.getString(cursor
						.getColumnIndex(DatabaseHelper.COLUMN_ROUTE_ID));
				String headsign = cursor.getString(cursor
						.getColumnIndex(DatabaseHelper.COLUMN_TRIP_HEADSIGN));
				FavStop addFav = new FavStop(stopId, stopName, route, headsign);
				favouriteStops.add(addFav);
				// Keyed by stop id plus headsign, so one stop can hold separate favourites for
				// different headsigns, e.g. "1234" and "Mall" give "1234Mall".
				favStopsMap.put(stopId + headsign, addFav);
				cursor.moveToNext();
			}
		} else if (loader.getId() == SimpleCursorLoader.ID_FETCH_SERVICE_IDS) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				String serviceId = cursor.getString(cursor
						.getColumnIndex(DatabaseHelper.COLUMN_SERVICE_ID));
				int monday = cursor.getInt(cursor
						.getColumnIndex(DatabaseHelper.COLUMN_MONDAY));
				int tuesday = cursor.getInt(cursor
						.getColumnIndex(DatabaseHelper.COLUMN_TUESDAY));
				int wednesday = cursor.getInt(cursor
						.getColumnIndex(DatabaseHelper.COLUMN_WEDNESDAY));
				int thursday = cursor.getInt(cursor
						.getColumnIndex(DatabaseHelper.COLUMN_THURSDAY));
				int friday = cursor.getInt(cursor
						.getColumnIndex(DatabaseHelper.COLUMN_FRIDAY));
				int saturday = cursor.getInt(cursor
						.getColumnIndex(DatabaseHelper.COLUMN_SATURDAY));
				int sunday = cursor.getInt(cursor
						.getColumnIndex(DatabaseHelper.COLUMN_SUNDAY));

				// Every day whose flag equals exactly 1 adds its abbreviation and a space. Monday
				// and Friday give "Mon Fri " with a trailing space, and a service with no days
				// gives an empty string.
				StringBuffer daysRunning = new StringBuffer();
				if (monday == 1) {
					daysRunning.append("Mon").append(" ");
				}
				if (tuesday == 1) {
					daysRunning.append("Tue").append(" ");
				}
				if (wednesday == 1) {
					daysRunning.append("Wed").append(" ");
				}
				if (thursday == 1) {
					daysRunning.append("Thu").append(" ");
				}
				if (friday == 1) {
					daysRunning.append("Fri").append(" ");
				}
				if (saturday == 1) {
					daysRunning.append("Sat").append(" ");
				}
				if (sunday == 1) {
					daysRunning.append("Sun").append(" ");
				}

				serviceIdMap.put(serviceId, daysRunning.toString());
				cursor.moveToNext();
			}
		} else if (loader.getId() == SimpleCursorLoader.ID_FETCH_MERGED_STOPS) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				String stopId = cursor.getString(cursor
						.getColumnIndex(DatabaseHelper.COLUMN_STOP_ID));
				String endDate = cursor.getString(cursor
						.getColumnIndex(DatabaseHelper.COLUMN_END_DATE));
				String startDate = cursor.getString(cursor
						.getColumnIndex(DatabaseHelper.COLUMN_START_DATE));

				// Both comparisons are strict, so a range that starts or ends exactly on
				// VALID_DATE is left out. A date that is not a plain integer makes parseInt throw.
				if (Integer.parseInt(endDate) > VALID_DATE
						&& Integer.parseInt(startDate) < VALID_DATE) {
					stopsList.add(stopId);
				}

				cursor.moveToNext();
			}
		}
	}

	/**
	 * Nothing is released here; the static collections keep whatever was loaded.
	 */
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}
}
