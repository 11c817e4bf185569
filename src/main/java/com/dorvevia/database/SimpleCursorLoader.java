/*
 * Runs one raw SQL string against the shared DatabaseHelper's readable database on a background
 * thread and hands the resulting cursor to the loader framework. The last cursor is kept in a
 * field, so a restart can deliver it again without querying. Loaders whose ids fall in the
 * stop-times range or match the listed values are forced to query each time they start.
 */
package com.dorvevia.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.content.AsyncTaskLoader;

import com.dorvevia.routes.GrtRoutesFragmentActivity;

public class SimpleCursorLoader extends AsyncTaskLoader<Cursor> {
	
	public static final int ID_FETCH_ROUTES = 0;
	public static final int ID_FETCH_GEOPOINTS = 10;
	public static final int ID_FETCH_FAVOURITE_STOPS = 11;
	public static final int ID_FETCH_SERVICE_IDS = 12;
	public static final int ID_FETCH_MERGED_STOPS = 15;
	
	
	DatabaseHelper grtHelper;
	Cursor cursor;
	String sql;
	
	public SimpleCursorLoader(Context context,String s_sql) {
		super(context);
		grtHelper = DatabaseHelper.getInstance(context);
		sql = s_sql;
	}

	@Override
	public Cursor loadInBackground() {
		SQLiteDatabase db = grtHelper.getReadableDatabase();
		// Selection arguments are null, so the SQL string must already contain every value; the
		// cursor is also cached for onStartLoading.
		cursor = db.rawQuery(sql, null);
		return cursor;
	}
	
	@Override
	public void deliverResult(Cursor data) {
	    cursor = data;
	    // A result that arrives while the loader is stopped is still cached and is delivered on
	    // the next start.
	    if (isStarted()) {
	            super.deliverResult(data);
	    }
	}
	@Override
	protected void onStartLoading() {
	    // Loaders with these ids always reload; others reuse a cached cursor if present.
	    if ( (cursor != null)
	    		&& (getId() < GrtRoutesFragmentActivity.ID_STOP_TIMES_SUNDAY
	    				|| getId() > GrtRoutesFragmentActivity.ID_STOP_TIMES_SATURDAY)
	    		&& (getId() != 1000000) && (getId() != 13) && (getId() != 14) && (getId() != 16) && (getId() < 8000000) ) {
	            // Deliver any previously loaded data immediately.
	            deliverResult(cursor);
	    }
	    else {
	            forceLoad();
	    }
	}
	@Override
	protected void onStopLoading() {
	    super.onStopLoading();
	}
}
