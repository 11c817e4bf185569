/*
 * Keeps one helper that installs a bundled timetable database from the app assets, adds a
 * full-text search table of stops, and builds the SQL used to read routes, stops and departure
 * times. Callers get the instance from getInstance, then call initializeDatabase to copy or
 * refresh the file, then openDatabase, which sets grtDatabase for the favourite and
 * search-suggestion methods. When SQLiteOpenHelper reports an older stored version, onUpgrade sets
 * a flag and initializeDatabase reads the favourites out, replaces the file and restores them. The
 * query builders read the static stopsList to turn a four-character stop prefix into a full stop
 * id, and most filter trips by the calendar dates around VALID_DATE.
 */
package com.dorvevia.database;

import android.app.SearchManager;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.provider.BaseColumns;

import com.google.android.maps.GeoPoint;
import com.dorvevia.R;
import com.dorvevia.favourites.FavStop;
import com.dorvevia.main.Trip;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class DatabaseHelper extends SQLiteOpenHelper {
	private static String TABLE_FAVOURITE_STOPS = "favourite_stops";
	public static String DB_NAME = "grtDatabase.db";
	private static DatabaseHelper grtDatabaseHelper = null;
	private static String DB_PATH		= "/data/data/com.dorvevia/databases/";
	public static String TABLE_ROUTES = "routes";
	public static String TABLE_TRIPS = "trips";
	public static String TABLE_STOP_TIMES = "stop_times";
	public static String TABLE_STOPS = "stops";
	public static String TABLE_CALENDAR = "calendar";
	public static String COLUMN_ROUTE_ID = "route_id";
	public static String COLUMN_ID = "_id";
	public static String COLUMN_ROUTE_LONG_NAME = "route_long_name";
	public static String COLUMN_TRIP_HEADSIGN = "trip_headsign";
	public static String COLUMN_TRIP_ID = "trip_id";
	public static String COLUMN_STOP_ID = "stop_id";
	public static String COLUMN_DEPARTURE_TIME = "departure_time";
	public static String COLUMN_STOP_LAT = "stop_lat";
	public static String COLUMN_STOP_LON = "stop_lon";
	public static String COLUMN_STOP_NAME = "stop_name";
	public static String COLUMN_START_DATE = "start_date";
	public static String COLUMN_END_DATE = "end_date";
	private static String MAX_ROUTE_NUMBER = "205"; // Only routes with ids below this are queried
	public static String COLUMN_SERVICE_ID = "service_id";
	public static String COLUMN_MONDAY = "monday";
	public static String COLUMN_TUESDAY = "tuesday";
	public static String COLUMN_WEDNESDAY = "wednesday";
	public static String COLUMN_THURSDAY = "thursday";
	public static String COLUMN_FRIDAY = "friday";
	public static String COLUMN_SATURDAY = "saturday";
	public static String COLUMN_SUNDAY = "sunday";
	/**
	 * buildColumnMap runs before the next two fields in textual order; their values are already
	 * present only because SearchManager's suggestion column names are compile-time constants that
	 * get inlined.
	 */
	private static final HashMap<String, String> mColumnMap = buildColumnMap();
	public static final String KEY_STOP_ID = SearchManager.SUGGEST_COLUMN_TEXT_1;
	public static final String KEY_STOP_NAME = SearchManager.SUGGEST_COLUMN_TEXT_2;
	private static final String FTS_VIRTUAL_TABLE = "FTSstops";
	/**
	 * These static collections are allocated again by each constructor run, and getInstance lets
	 * the constructor complete only once, so they are shared by every user of the instance.
	 */
	public static ArrayList<Trip> routesList;
	public static List<String> stopsList;
	public static HashMap<String, GeoPoint> stopsMap;
	public static HashMap<String, Trip> tripsMap;
	public static HashMap<String, String> stopsNameMap;
	public static ArrayList<FavStop> favouriteStops;
	public static HashMap<String, FavStop> favStopsMap;
	private static final String TAG = "DatabaseHelper";
	/**
	 * Every date-filtered query requires start_date < VALID_DATE < end_date; both comparisons are
	 * strict, so a calendar row whose start_date or end_date equals this value is excluded.
	 */
	public static int VALID_DATE = 20140303;
	private final Context grtContext;
	private SQLiteDatabase grtDatabase;
	/**
	 * Read through stopsListComplete() and set once by setStopsListComplete(); nothing in this
	 * class resets it to false.
	 */
	private boolean stopsListComplete;
	public HashMap<String, String> tripDepartureTimesMap;
	public static HashMap<String, String> serviceIdMap;
	/**
	 * Filled by saveFavorites from the old database and read by copyDatabase after the new file is
	 * in place, so favourites survive the file replacement.
	 */
	private ArrayList<FavStop> tempUpgradeFavStopList;
	private String databasePath;
	/**
	 * Set by onUpgrade during a getWritableDatabase call and consumed by initializeDatabase, which
	 * clears it after copying.
	 */
	private boolean mUpgradeDatabase = false;

	
	/**
	 * The version passed to SQLiteOpenHelper comes from the R.integer.databaseversion resource;
	 * raising it is what makes an installed database older and triggers the upgrade path.
	 */
	private DatabaseHelper(Context context) throws IOException {
		super(context, DB_NAME, null, context.getResources()
				.getInteger(R.integer.databaseversion));
		grtContext = context;
		databasePath = context.getDatabasePath(DB_NAME).getPath();
		routesList =  new ArrayList<Trip>();
		// stopsList is a Vector, whose methods are synchronized, matching the background loading
		// described at stopsListComplete().
		stopsList = new Vector<String>();
		stopsMap = new HashMap<String, GeoPoint>();
		tripsMap = new HashMap<String, Trip>();
		stopsNameMap = new HashMap<String, String>();
		favouriteStops = new ArrayList<FavStop>();
		favStopsMap = new HashMap<String, FavStop>();
		tripDepartureTimesMap = new HashMap<String, String>();
		serviceIdMap = new HashMap<String, String>();
		tempUpgradeFavStopList = new ArrayList<FavStop>();
	}
	
	/**
	 * Not synchronized, so two threads calling it at once could each build an instance. If the
	 * constructor throws IOException the trace is printed, null is returned and the next call
	 * tries again. The context passed on the first successful call is the one kept.
	 */
	public static DatabaseHelper getInstance(Context context) {
		if (grtDatabaseHelper == null) {
			try {
				grtDatabaseHelper = new DatabaseHelper(context);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return grtDatabaseHelper;
	}
	
	private static HashMap<String, String> buildColumnMap() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put(KEY_STOP_ID, KEY_STOP_ID);
        map.put(KEY_STOP_NAME, KEY_STOP_NAME);
        // The FTS table has no _id column, so _id and the suggestion intent data id are both read
        // from SQLite's rowid under those names.
        map.put(BaseColumns._ID, "rowid AS " +
                BaseColumns._ID);
        map.put(SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID, "rowid AS " +
        		SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID);

        return map;
    }
	
	/*
	 *  Indicates whether the list of stops loaded in the background is complete
	 */
	public boolean stopsListComplete() {
		return stopsListComplete;
	}
	
	public void setStopsListComplete() {
		stopsListComplete = true;
	}
	
	/*
	 *  If a database does not exist, creating an empty database and then copying the external
	 *  database into it.
	 */
	public void initializeDatabase() {
		// On a first install the file is missing; getWritableDatabase creates an empty one
		// (onCreate does nothing) and copyDatabase then overwrites it with the asset.
		if (!checkDatabase()) {
		this.getWritableDatabase();
			try {
				this.copyDatabase();
			} catch (IOException e) {
				// Wraps the IOException in an Error, so a failed copy stops the app instead of
				// leaving a half-written database in use.
				throw new Error(e);
			}
		}

		// Opening again lets SQLiteOpenHelper compare the file's stored version with the resource
		// version; if the stored one is older it calls onUpgrade, which sets mUpgradeDatabase.
		this.getWritableDatabase();
		
		if (mUpgradeDatabase) {
			// Favourites must be read before deleteDatabase removes the file, because copyDatabase
			// restores them from tempUpgradeFavStopList.
			saveFavorites();
			grtContext.deleteDatabase(DB_NAME);
			
			try {
				copyDatabase();
			} catch (IOException e) {
				throw new Error(e);
			}
			mUpgradeDatabase = false;
		}
	}
	
	/*
	 *  This is used to check whether the database exists, in order to determine
	 *  whether an external database file needs to be copied over
	 */
	public boolean checkDatabase() {
		try {
			// databasePath is the file SQLiteOpenHelper opens for DB_NAME, so this check and the
			// copy that writes to it target the file the helper reads.
			File grtDatabaseFile = new File(databasePath);
			return grtDatabaseFile.exists();
		} catch (SQLiteException e) {
			throw new Error("Error in checkDatabase(): " + e);
		}
	}
	
	/**
	 * Reads every favourite row and keeps a FavStop holding only the four-character stop prefix,
	 * because the full id may differ in the new timetable. Each stored stop_id must be at least
	 * four characters or substring throws.
	 */
	private void saveFavorites() {
		Cursor cursor = this.getWritableDatabase().rawQuery(getFavouriteStopsSql(), null);
		cursor.moveToFirst();
		String favouriteStopId;
		String favouriteStopName;
		String favouriteRouteId;
		String favouriteTripHeadsign; 
		
		// Stop ids of favourites that are not carried over to the new database
		String[] favStopsToIgnore = {};
		while (cursor.isAfterLast() == false) {
			favouriteStopId = cursor.getString(cursor.getColumnIndex(COLUMN_STOP_ID)).substring(0, 4);
			favouriteStopName = cursor.getString(cursor.getColumnIndex(COLUMN_STOP_NAME));
			favouriteRouteId = cursor.getString(cursor.getColumnIndex(COLUMN_ROUTE_ID));
			favouriteTripHeadsign = cursor.getString(cursor.getColumnIndex(COLUMN_TRIP_HEADSIGN));
			
			if (!isMergedStop(favStopsToIgnore, favouriteStopId)) {
				FavStop addFav = new FavStop(favouriteStopId, favouriteStopName, favouriteRouteId, favouriteTripHeadsign);
				tempUpgradeFavStopList.add(addFav);
			}
			cursor.moveToNext();
		}
		cursor.close();
	}
	
	/**
	 * Linear search by equals; returns true when favStop is one of favStops, and false for an
	 * empty array.
	 */
	private boolean isMergedStop(String[] favStops, String favStop) {
		boolean flag = false;
		for (String stop : favStops) {
			if (favStop.equals(stop)) {
				flag = true;
				break;
			}
		}
		return flag;
	}
	
	/*
	 * Copies the bundled database from the assets over the default database location,
	 * builds the search table and restores saved favourites whose stops still exist
	 */
	public void copyDatabase() throws IOException {
		// Closes the helper's open connection before the file underneath it is overwritten; the
		// later getWritableDatabase calls reopen the new file.
		close();
		InputStream databaseInputStream = grtContext.getAssets().open(DB_NAME);
		OutputStream databaseOutputStream = new FileOutputStream(databasePath);
		
		byte[] buffer = new byte[1024];
		int length;
		// Copies the asset in 1024-byte chunks until read reports no more data; the last chunk
		// writes only the length bytes actually read.
		while ((length = databaseInputStream.read(buffer)) > 0) {
			databaseOutputStream.write(buffer, 0, length);
		}
		
		databaseOutputStream.flush();
		databaseOutputStream.close();
		databaseInputStream.close();
		String FTS_TABLE_POPULATE = "INSERT INTO " + FTS_VIRTUAL_TABLE + " " +
				"(" + KEY_STOP_ID + ", " + KEY_STOP_NAME + ")" +  " SELECT " + COLUMN_STOP_ID +
				", " + COLUMN_STOP_NAME + " FROM " + TABLE_STOPS + ";";
		// Creates an FTS3 table whose two columns are named with SearchManager's suggestion column
		// names, then fills it from every row of the stops table, so getSearchSuggestionsCursor
		// can return them as suggestion columns directly.
		this.getWritableDatabase().execSQL("CREATE VIRTUAL TABLE " + FTS_VIRTUAL_TABLE + 
				" USING fts3 (" +
				KEY_STOP_ID + ", " + KEY_STOP_NAME + ");");
		this.getWritableDatabase().execSQL(FTS_TABLE_POPULATE);
		Cursor cursor = this.getWritableDatabase().rawQuery(this.getStopIdsSql(), null);
		cursor.moveToFirst();
		String stopIdItem;
		
		HashMap<String, String> stopIds = new HashMap<String, String>();
		while (cursor.isAfterLast() == false) {
			// Stop ids are keyed by their four-character prefix so they match the truncated ids
			// saved by saveFavorites. Merged variants of a stop collapse to one entry.
			stopIdItem = cursor.getString(cursor.getColumnIndex(COLUMN_STOP_ID));
			stopIds.put(stopIdItem.substring(0, 4), stopIdItem);
			cursor.moveToNext();
		}
		cursor.close();
		
		// On a first install this list is empty and nothing is inserted. A restored favourite
		// gets the new timetable's full stop id for its prefix.
		for (FavStop favStop : tempUpgradeFavStopList) {
			String favStopId = favStop.favStopId;
			String favStopName = favStop.favStopName;
			String favRouteId = favStop.favRouteId;
			String favTripheadsign = favStop.favTripHeadsign;
			
			ContentValues values = new ContentValues();
			// stopIds.get runs before the containsKey check, but the row is inserted only when the
			// prefix exists. Example: a saved prefix "1234" with stops table id "1234merged" is
			// inserted with stop_id "1234merged"; a prefix absent from the new table is dropped.
			values.put(COLUMN_STOP_ID, stopIds.get(favStopId));
			values.put(COLUMN_STOP_NAME, favStopName);
			values.put(COLUMN_ROUTE_ID, favRouteId);
			values.put(COLUMN_TRIP_HEADSIGN, favTripheadsign);
			
			if (stopIds.containsKey(favStopId)) {
				this.getWritableDatabase().insert(TABLE_FAVOURITE_STOPS, null, values);
			}
		}
		// Leaves the helper closed; openDatabase must be called afterwards before
		// insertFavouriteStop, deleteFavouriteStop or getSearchSuggestionsCursor use grtDatabase.
		this.getWritableDatabase().close();
		
	}
	
	/**
	 * Must run before the methods that use grtDatabase. A SQLiteException from opening is rethrown
	 * as an Error.
	 */
	public void openDatabase() throws SQLiteException {
		try {
			grtDatabase = this.getWritableDatabase();
		} catch (SQLiteException e) {
			throw new Error("Error in openDatabase(): " + e);
		}
		
	}
	
	/**
	 * Joins trips with calendar and returns one row per route_id and trip_headsign pair, ordered
	 * by route_id. Columns not in the GROUP BY, such as trip_id and the service ids, come from one
	 * of the grouped rows, as SQLite allows.
	 */
	public String getRoutesSql() {
		String sql = "SELECT " + COLUMN_ROUTE_ID + ", " + COLUMN_TRIP_HEADSIGN + 
		", " + COLUMN_TRIP_ID + ", " +TABLE_CALENDAR+ "." +COLUMN_SERVICE_ID + 
		", " +TABLE_TRIPS+ "." +COLUMN_SERVICE_ID + " FROM " +TABLE_TRIPS+ 
		", " +TABLE_CALENDAR+
		 " WHERE " +COLUMN_ROUTE_ID+ " < " +MAX_ROUTE_NUMBER +
		 " AND " +TABLE_TRIPS+ "." +COLUMN_SERVICE_ID+ " = " +
		 TABLE_CALENDAR+ "." +COLUMN_SERVICE_ID+ 
		 " AND " +COLUMN_END_DATE+ " > " +VALID_DATE+ " AND "+COLUMN_START_DATE+ " < " +VALID_DATE+ 
		 " GROUP BY " + COLUMN_ROUTE_ID + ", " + COLUMN_TRIP_HEADSIGN + " ORDER BY " + COLUMN_ROUTE_ID ;
		return sql;
	}
	
	/**
	 * The headsign is quoted and escaped with DatabaseUtils.sqlEscapeString, so a headsign
	 * containing an apostrophe still yields valid SQL.
	 */
	public String getTripIdsSql(String tripHeadsign) {
		String sql = "SELECT " + COLUMN_TRIP_HEADSIGN + 
		", " + COLUMN_TRIP_ID + " FROM " +TABLE_TRIPS+ 
		" WHERE " +COLUMN_TRIP_HEADSIGN + " = " + DatabaseUtils.sqlEscapeString(tripHeadsign);
		return sql;
	}
	
	public String getServiceIdsSql() {
		String sql = "SELECT * FROM " +TABLE_CALENDAR;
		return sql;
	}
	

	public String getStopIdsSql() {
		String sql = "SELECT " + COLUMN_STOP_ID + " FROM " +TABLE_STOPS;
		return sql;
	}
	
	public String getFavouriteStopsSql() {
		String sql = "SELECT * FROM " + TABLE_FAVOURITE_STOPS;
		return sql;
	}
	
	public String getAllRoutesOnGivenStopSql(String pStopId) {
		// Returns the routes that serve a given stop. Since some stopIds have merged stops,
		// the full stopId is looked up by its first four characters
		String stopId = "";
		// There is no break, so if several ids share the prefix the last one in stopsList wins; if
		// none match, stopId keeps its initial value. The same lookup is repeated in the stop
		// time, favourite insert and delete methods.
		for (String stop : DatabaseHelper.stopsList) {
			if (stop.substring(0, 4).compareTo(pStopId.substring(0, 4)) == 0) {
				stopId = stop;
			}
		}
		// Joins stop_times, trips and calendar and returns one row per trip_headsign serving the
		// resolved stop, for routes below MAX_ROUTE_NUMBER and calendars spanning VALID_DATE.
		String sql = "SELECT " + COLUMN_ROUTE_ID + ", " + COLUMN_TRIP_HEADSIGN + ", " + TABLE_TRIPS +
				"." + COLUMN_TRIP_ID +	" FROM " + TABLE_STOP_TIMES + ", " + TABLE_TRIPS + ", " + TABLE_CALENDAR +
				" WHERE " + COLUMN_ROUTE_ID + " < " + MAX_ROUTE_NUMBER + " AND " + COLUMN_STOP_ID + 
				" = " + DatabaseUtils.sqlEscapeString(stopId) + " AND " + TABLE_STOP_TIMES + "." + COLUMN_TRIP_ID + " = " + TABLE_TRIPS +
				"." + COLUMN_TRIP_ID + " AND " + TABLE_TRIPS + "." + COLUMN_SERVICE_ID + " = " + TABLE_CALENDAR + "." + COLUMN_SERVICE_ID + 
				" AND " + COLUMN_END_DATE + " > " + VALID_DATE+ " AND " +COLUMN_START_DATE+ " < " +VALID_DATE+  " GROUP BY " + 
				COLUMN_TRIP_HEADSIGN;
		return sql;
	}
	
	public String getStopTimesQuicklySql(String pStopId, List<String> tripIdList) {
		String stopId = "";
		for (String stop : DatabaseHelper.stopsList) {
			if (stop.substring(0, 4).compareTo(pStopId.substring(0, 4)) == 0) {
				stopId = stop;
			}
		}
		
		StringBuilder sb = new StringBuilder();
		// Each trip id goes through numericOrQuoted; for example ["123", "AB"] becomes 123,'AB'
		// after the trailing comma is removed.
		for (String tripId : tripIdList) {
			sb.append(numericOrQuoted(tripId)).append(",");
		}
		// Removes the trailing comma. tripIdList must be non-empty: with no ids the builder is
		// empty and deleteCharAt(-1) throws StringIndexOutOfBoundsException.
		sb.deleteCharAt(sb.length()-1);
		String tripIds = sb.toString();

		// Unlike the per-day builders, there is no calendar or date filter here; the trip ids
		// passed in decide which departures are returned, sorted by departure_time.
		String sql = "SELECT " + COLUMN_STOP_ID + ", " + COLUMN_TRIP_ID + ", " + COLUMN_DEPARTURE_TIME + " FROM " + TABLE_STOP_TIMES + 
				" WHERE " + COLUMN_STOP_ID + " = " + DatabaseUtils.sqlEscapeString(stopId) +  " AND " + COLUMN_TRIP_ID + " IN (" +
				tripIds + ")" + " ORDER BY " + COLUMN_DEPARTURE_TIME;
		return sql;
	}
	
	/**
	 * The per-day builders differ only in the weekday column named in the SELECT and in the "= 1"
	 * test. Each returns departures of one route and headsign at the resolved stop on that
	 * weekday, within calendars spanning VALID_DATE.
	 */
	public String getStopTimesSqlSunday(String routeId, String tripHeadsign, String pStopId) {
		String stopId = "";
		for (String stop : DatabaseHelper.stopsList) {
			if (stop.substring(0, 4).compareTo(pStopId.substring(0, 4)) == 0) {
				stopId = stop;
			}
		}
		// GROUP BY departure_time collapses trips leaving at the same time into a single row.
		// route_id is inserted bare when it parses as an int, otherwise quoted.
		String sql = "SELECT start_date, end_date, departure_time, stop_times.trip_id, trips.trip_id, stop_id, trip_headsign, trips.service_id," +
				" calendar.service_id, sunday FROM stop_times, trips, calendar WHERE stop_times.trip_id = trips.trip_id AND route_id = "+numericOrQuoted(routeId)+
				" AND trip_headsign = "+DatabaseUtils.sqlEscapeString(tripHeadsign)+" AND stop_id = "+DatabaseUtils.sqlEscapeString(stopId)+
				" AND sunday = 1 AND trips.service_id = calendar.service_id " + " AND " + COLUMN_END_DATE + " > " +VALID_DATE+ " AND " 
				+COLUMN_START_DATE+ " < " +VALID_DATE+ " GROUP BY " + COLUMN_DEPARTURE_TIME;
		return sql;
	}
	
	public String getStopTimesSqlMonday(String routeId, String tripHeadsign, String pStopId) {
		String stopId = "";
		for (String stop : DatabaseHelper.stopsList) {
			if (stop.substring(0, 4).compareTo(pStopId.substring(0, 4)) == 0) {
				stopId = stop;
			}
		}
		String sql = "SELECT start_date, end_date, departure_time, stop_times.trip_id, trips.trip_id, stop_id, trip_headsign, trips.service_id," +
				" calendar.service_id, monday FROM stop_times, trips, calendar WHERE stop_times.trip_id = trips.trip_id AND route_id = "+numericOrQuoted(routeId)+
				" AND trip_headsign = "+DatabaseUtils.sqlEscapeString(tripHeadsign)+" AND stop_id = "+DatabaseUtils.sqlEscapeString(stopId)+
				" AND monday = 1 AND trips.service_id = calendar.service_id " + " AND " + COLUMN_END_DATE + " > " +VALID_DATE+ " AND " 
				+COLUMN_START_DATE+ " < " +VALID_DATE+ " GROUP BY " + COLUMN_DEPARTURE_TIME;
		return sql;
	}
	
	public String getStopTimesSqlTuesday(String routeId, String tripHeadsign, String pStopId) {
		String stopId = "";
		for (String stop : DatabaseHelper.stopsList) {
			if (stop.substring(0, 4).compareTo(pStopId.substring(0, 4)) == 0) {
				stopId = stop;
			}
		}
		String sql = "SELECT start_date, end_date, departure_time, stop_times.trip_id, trips.trip_id, stop_id, trip_headsign, trips.service_id," +
				" calendar.service_id, tuesday FROM stop_times, trips, calendar WHERE stop_times.trip_id = trips.trip_id AND route_id = "+numericOrQuoted(routeId)+
				" AND trip_headsign = "+DatabaseUtils.sqlEscapeString(tripHeadsign)+" AND stop_id = "+DatabaseUtils.sqlEscapeString(stopId)+
				" AND tuesday = 1 AND trips.service_id = calendar.service_id " + " AND " + COLUMN_END_DATE + " > " +VALID_DATE+ " AND " 
				+COLUMN_START_DATE+ " < " +VALID_DATE+ " GROUP BY " + COLUMN_DEPARTURE_TIME;
		return sql;
	}
	
	public String getStopTimesSqlWednesday(String routeId, String tripHeadsign, String pStopId) {
		String stopId = "";
		for (String stop : DatabaseHelper.stopsList) {
			if (stop.substring(0, 4).compareTo(pStopId.substring(0, 4)) == 0) {
				stopId = stop;
			}
		}
		String sql = "SELECT start_date, end_date, departure_time, stop_times.trip_id, trips.trip_id, stop_id, trip_headsign, trips.service_id," +
				" calendar.service_id, wednesday FROM stop_times, trips, calendar WHERE stop_times.trip_id = trips.trip_id AND route_id = "+numericOrQuoted(routeId)+
				" AND trip_headsign = "+DatabaseUtils.sqlEscapeString(tripHeadsign)+" AND stop_id = "+DatabaseUtils.sqlEscapeString(stopId)+
				" AND wednesday = 1 AND trips.service_id = calendar.service_id " + " AND " + COLUMN_END_DATE + " > " +VALID_DATE+ " AND " 
				+COLUMN_START_DATE+ " < " +VALID_DATE+ " GROUP BY " + COLUMN_DEPARTURE_TIME;
		return sql;
	}
	
	public String getStopTimesSqlThursday(String routeId, String tripHeadsign, String pStopId) {
		String stopId = "";
		for (String stop : DatabaseHelper.stopsList) {
			if (stop.substring(0, 4).compareTo(pStopId.substring(0, 4)) == 0) {
				stopId = stop;
			}
		}
		String sql = "SELECT start_date, end_date, departure_time, stop_times.trip_id, trips.trip_id, stop_id, trip_headsign, trips.service_id," +
				" calendar.service_id, thursday FROM stop_times, trips, calendar WHERE stop_times.trip_id = trips.trip_id AND route_id = "+numericOrQuoted(routeId)+
				" AND trip_headsign = "+DatabaseUtils.sqlEscapeString(tripHeadsign)+" AND stop_id = "+DatabaseUtils.sqlEscapeString(stopId)+
				" AND thursday = 1 AND trips.service_id = calendar.service_id " + " AND " + COLUMN_END_DATE + " > " +VALID_DATE+ " AND " 
				+COLUMN_START_DATE+ " < " +VALID_DATE+ " GROUP BY " + COLUMN_DEPARTURE_TIME;
		return sql;
	}
	
	public String getStopTimesSqlFriday(String routeId, String tripHeadsign, String pStopId) {
		String stopId = "";
		for (String stop : DatabaseHelper.stopsList) {
			if (stop.substring(0, 4).compareTo(pStopId.substring(0, 4)) == 0) {
				stopId = stop;
			}
		}
		String sql = "SELECT start_date, end_date, departure_time, stop_times.trip_id, trips.trip_id, stop_id, trip_headsign, trips.service_id," +
				" calendar.service_id, friday FROM stop_times, trips, calendar WHERE stop_times.trip_id = trips.trip_id AND route_id = "+numericOrQuoted(routeId)+
				" AND trip_headsign = "+DatabaseUtils.sqlEscapeString(tripHeadsign)+" AND stop_id = "+DatabaseUtils.sqlEscapeString(stopId)+
				" AND friday = 1 AND trips.service_id = calendar.service_id " + " AND " + COLUMN_END_DATE + " > " +VALID_DATE+ " AND " 
				+COLUMN_START_DATE+ " < " +VALID_DATE+ " GROUP BY " + COLUMN_DEPARTURE_TIME;
		return sql;
	}
	
	public String getStopTimesSqlSaturday(String routeId, String tripHeadsign, String pStopId) {
		String stopId = "";
		for (String stop : DatabaseHelper.stopsList) {
			if (stop.substring(0, 4).compareTo(pStopId.substring(0, 4)) == 0) {
				stopId = stop;
			}
		}
		String sql = "SELECT start_date, end_date, departure_time, stop_times.trip_id, trips.trip_id, stop_id, trip_headsign, trips.service_id," +
				" calendar.service_id, saturday FROM stop_times, trips, calendar WHERE stop_times.trip_id = trips.trip_id AND route_id = "+numericOrQuoted(routeId)+
				" AND trip_headsign = "+DatabaseUtils.sqlEscapeString(tripHeadsign)+" AND stop_id = "+DatabaseUtils.sqlEscapeString(stopId)+
				" AND saturday = 1 AND trips.service_id = calendar.service_id " + " AND " + COLUMN_END_DATE + " > " +VALID_DATE+ " AND " 
				+COLUMN_START_DATE+ " < " +VALID_DATE+ " GROUP BY " + COLUMN_DEPARTURE_TIME;
		return sql;
	}
	
	/**
	 * Returns id, coordinates and name for every stop, with no date or route filter.
	 */
	public String getGeopointsSql() {
		String sql = "SELECT " + COLUMN_STOP_ID + ", " + COLUMN_STOP_LAT + ", " + COLUMN_STOP_LON  + 
				", " +COLUMN_STOP_NAME+ " FROM " +TABLE_STOPS;
		return sql;
	}
	
	/**
	 * Selects stop ids containing "merged" that have at least one stop time on a trip with a
	 * calendar row, one row per stop id. There is no date filter, and the start and end dates come
	 * from one of the grouped rows.
	 */
	public String getValidMergedStopsSql() {
		String sql = "SELECT " + TABLE_STOPS + "." +COLUMN_STOP_ID + ", " + COLUMN_END_DATE + ", " + COLUMN_START_DATE + " FROM " + 
				TABLE_STOPS + ", " + TABLE_STOP_TIMES + ", " + TABLE_TRIPS + ", " + TABLE_CALENDAR + 
				" WHERE " + TABLE_STOPS + "." + COLUMN_STOP_ID + " LIKE '%merged%' AND " + TABLE_STOPS + "." +
				COLUMN_STOP_ID + " = " + TABLE_STOP_TIMES + "." + COLUMN_STOP_ID + 
				" AND " + TABLE_STOP_TIMES + "." + COLUMN_TRIP_ID + " = " + TABLE_TRIPS + "." + COLUMN_TRIP_ID + 
				" AND " + TABLE_TRIPS + "." + COLUMN_SERVICE_ID + " = " + TABLE_CALENDAR + "." + COLUMN_SERVICE_ID + 
				" GROUP BY " + TABLE_STOPS + "." + COLUMN_STOP_ID;
		return sql;
	}
	
	/**
	 * Left empty because initializeDatabase replaces the newly created file with the asset copy.
	 */
	@Override
	public void onCreate(SQLiteDatabase grtDatabase) {}

	/**
	 * Only records that an upgrade is due; the file is replaced later by initializeDatabase, after
	 * this callback has returned.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase grtDatabase, int oldVersion, int newVersion) {
		mUpgradeDatabase = true;
	}
	
	/**
	 * Returns each distinct stop_id on trips of the given route and headsign whose calendar spans
	 * VALID_DATE. The pieces are joined with " AND ", and there is no ORDER BY.
	 */
	public String getStopsSql(String routeId, String tripHeadSign) {
		String sql = "SELECT " + COLUMN_STOP_ID + " FROM " + TABLE_STOP_TIMES + ", " + TABLE_TRIPS + 
				", " + TABLE_CALENDAR + " WHERE " + COLUMN_ROUTE_ID + " = " + numericOrQuoted(routeId) + 
				" AND " + COLUMN_TRIP_HEADSIGN + " = " + DatabaseUtils.sqlEscapeString(tripHeadSign) + " AND " + TABLE_TRIPS + 
				"." + COLUMN_TRIP_ID + " = " + TABLE_STOP_TIMES + "." + COLUMN_TRIP_ID + 
				" AND " + TABLE_TRIPS + "." + COLUMN_SERVICE_ID + " = " + TABLE_CALENDAR + "." + COLUMN_SERVICE_ID + 
				" AND " + COLUMN_END_DATE + " > " +VALID_DATE+ " AND "+COLUMN_START_DATE+ " < " +VALID_DATE+ 
				" GROUP BY " + COLUMN_STOP_ID ;
				
		return sql;
	}
	
	/**
	 * The stop prefix is turned into the full id found in stopsList before the insert. The return
	 * value is SQLiteDatabase.insert's row id, or -1 on failure; favouriteStops and favStopsMap
	 * are not updated here.
	 */
	public long insertFavouriteStop(String pStopId, String stopName, String routeId,
			String tripHeadsign) {
		String stopId = "";
		for (String stop : DatabaseHelper.stopsList) {
			if (stop.substring(0, 4).compareTo(pStopId.substring(0, 4)) == 0) {
				stopId = stop;
			}
		}
		ContentValues values = new ContentValues();
		values.put(COLUMN_STOP_ID, stopId);
		values.put(COLUMN_STOP_NAME, stopName);
		values.put(COLUMN_ROUTE_ID, routeId);
		values.put(COLUMN_TRIP_HEADSIGN, tripHeadsign);
		long returnValue = grtDatabase.insert(TABLE_FAVOURITE_STOPS, null, values);
		return returnValue;
	}
	
	public void deleteFavouriteStop(String pStopId, String tripHeadsign) {
		String stopId = "";
		for (String stop : DatabaseHelper.stopsList) {
			if (stop.substring(0, 4).compareTo(pStopId.substring(0, 4)) == 0) {
				stopId = stop;
			}
		}
		// The map key is the full stop id followed by the headsign, so the map is keyed the same
		// way; a missing key gives null, and removing null from the list changes nothing.
		FavStop favStop = favStopsMap.get(stopId+tripHeadsign);
		favouriteStops.remove(favStop);
		favStopsMap.remove(stopId+tripHeadsign);
		// Uses bound arguments; String.valueOf turns a null headsign into the text "null" rather
		// than passing null.
		grtDatabase.delete(TABLE_FAVOURITE_STOPS, COLUMN_STOP_ID + " = ?" +
				" AND " + COLUMN_TRIP_HEADSIGN + " = ?",
				new String[] {stopId, String.valueOf(tripHeadsign)});
	}
	
	/**
	 * Returns every stop time of one trip, with no ORDER BY, so callers cannot rely on row order.
	 */
	public String getTripTimesSql(String tripId) {
		String sql = "SELECT " + COLUMN_TRIP_ID + ", " + COLUMN_DEPARTURE_TIME + ", " + COLUMN_STOP_ID +
				" FROM " +TABLE_STOP_TIMES+ " WHERE " +COLUMN_TRIP_ID + " = " + DatabaseUtils.sqlEscapeString(tripId);
		return sql;
	}
	
	 /**
	  * Queries the FTS table through the projection map, so _id and the intent data id are rowid
	  * aliases. Requires openDatabase to have run, since it reads grtDatabase.
	  */
	 public Cursor getSearchSuggestionsCursor(String query) {
	    	SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
	    	builder.setTables(FTS_VIRTUAL_TABLE);
	    	builder.setProjectionMap(mColumnMap);
	    	String[] columns = {BaseColumns._ID, KEY_STOP_ID, KEY_STOP_NAME,
	                SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID };
	    	String where;
	    	String[] selectionArgs;
	    	// A query that parses as an int searches stop ids, anything else searches names;
	    	// appending "*" makes MATCH a prefix search, so "12" becomes 12* and matches ids
	    	// starting with 12.
	    	if (isInteger(query)) {
	    		// selecting stopId
	    		where = KEY_STOP_ID + " MATCH ?";
	    		selectionArgs = new String[] {query + "*"};
	    	} else {
	    		where = KEY_STOP_NAME + " MATCH ?";
	    		selectionArgs = new String[] {query + "*"};
	    	}
	    	Cursor cursor = builder.query(grtDatabase, columns, where, selectionArgs, null, null, null);
	    	// The results are copied into a MatrixCursor so each row can be filtered and its
	    	// displayed stop id shortened before the search UI sees it.
	    	MatrixCursor matrixCursor = new MatrixCursor(columns);
	    	cursor.moveToFirst();
	    	String stopId;
	    	String stopName;
	    	String stopIdForG;
	    	while (cursor.isAfterLast() == false) {
	    		String cursorId = cursor.getString(cursor.getColumnIndex(BaseColumns._ID));
	    		// Shows the four-character prefix as the visible text while stopIdForG keeps the
	    		// full id as intent data. Each FTS stop id must be at least four characters long.
	    		stopId =	cursor.getString(cursor.getColumnIndex(KEY_STOP_ID)).substring(0, 4);
	    		stopName = cursor.getString(cursor.getColumnIndex(KEY_STOP_NAME));
	    		stopIdForG = cursor.getString(cursor.getColumnIndex(KEY_STOP_ID));
	    		// Only suggesting stops whose full stopId is in the list of known stops
	    		
    			if (stopsList.contains(stopIdForG)) {
    				// Column order must match columns: _id, shortened id, name, full id.
    				String[] resultValues = {cursorId, stopId, stopName, stopIdForG};
    				matrixCursor.addRow(resultValues);
    			}
    			cursor.moveToNext();
	        }
	    	cursor.close();
	    	return matrixCursor;
		}
	 
	 /**
	  * Integers go into SQL unquoted, anything else is escaped and quoted; for example "7" becomes
	  * 7 and "7A" becomes '7A'.
	  */
	 private String numericOrQuoted(String value) {
	    return isInteger(value) ? value : DatabaseUtils.sqlEscapeString(value);
	 }
	 
	 /**
	  * Uses Integer.parseInt, so values outside the int range such as "3000000000", or with
	  * spaces, count as non-integers and get quoted.
	  */
	 private boolean isInteger( String input )
	 {
	    try
	    {
	        Integer.parseInt( input );
	        return true;
	    }
	    catch( NumberFormatException e )
	     {
	         return false;
	     }
	 }
}
