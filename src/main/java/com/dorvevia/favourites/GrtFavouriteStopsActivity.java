/*
 * Lists the favourite stops kept in the static DatabaseHelper.favouriteStops list and fills in
 * each stop's next departure time. Any entry with no time, or with a time already past, gets a
 * cursor loader whose id is 5000 plus its list position and which queries today's stop times. When
 * the cursor arrives, a background task picks the earliest departure not before now and stores it
 * on the FavStop. It then notifies the adapter, which redraws the rows and checks again which
 * entries still need loaders. Loaders are destroyed on pause and restarted by the refresh on
 * resume. A tap opens the routes screen for that favourite, and a long press offers to delete it.
 */
package com.dorvevia.favourites;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dorvevia.R;
import com.dorvevia.database.DatabaseHelper;
import com.dorvevia.database.SimpleCursorLoader;
import com.dorvevia.routes.GrtRoutesFragmentActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class GrtFavouriteStopsActivity extends FragmentActivity implements AdapterView.OnItemClickListener, 
		LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemLongClickListener{

	private ListView mFavouriteStopsListView;
	private FavouritesArrayAdapter mFavStopsListAdapter;
	private Context mContext;
	private DatabaseHelper mGrtDatabaseHelper;
	private ArrayList<Integer> mLoaderIdList;
	/**
	 * Base loader id: subtracting it from a loader id gives the list position, e.g. id 5003 maps
	 * to favouriteStops.get(3).
	 */
	private int ID_FETCH_FAV_STOP_TIME = 5000;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.favourite_stops);
		
		//Ads 
		AdView adView = (AdView)this.findViewById(R.id.fav_banner_ad);
	    AdRequest adRequest = new AdRequest.Builder().build();
	    adView.loadAd(adRequest);
		
		mContext = getApplicationContext();
		mGrtDatabaseHelper = DatabaseHelper.getInstance(mContext);
		// Sorting happens before the adapter and loaders are set up, because loader ids encode
		// list positions and the order must not change while they run.
		Collections.sort(DatabaseHelper.favouriteStops);
		mLoaderIdList = new ArrayList<Integer>();
		
		mFavStopsListAdapter = new FavouritesArrayAdapter(mContext,R.layout.favourite,DatabaseHelper.favouriteStops);
		mFavouriteStopsListView = (ListView)findViewById(R.id.favourite_stops_list);
		mFavouriteStopsListView.setAdapter(mFavStopsListAdapter);
		mFavouriteStopsListView.setOnItemClickListener(this);
		mFavouriteStopsListView.setOnItemLongClickListener(this);
		
		launchLoadersIfNeeded();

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
	
	/**
	 * Runs from onCreate and from every adapter refresh. restartLoader replaces any loader already
	 * holding that id, so an entry still waiting is queried again.
	 */
	public void launchLoadersIfNeeded()
	{
		for(int i = 0; i< DatabaseHelper.favouriteStops.size();i++)
		{
			FavStop favStop = DatabaseHelper.favouriteStops.get(i);
			if(favStop.favTime == null)
			{
				int loaderid  = ID_FETCH_FAV_STOP_TIME+i;
				mLoaderIdList.add(loaderid);
				getSupportLoaderManager().restartLoader(loaderid,null,this );
			}
			else if(favStop.favTime.compareTo(Calendar.getInstance().getTime()) < 0){
					int loaderid  = ID_FETCH_FAV_STOP_TIME+i;
					mLoaderIdList.add(loaderid);
					getSupportLoaderManager().restartLoader(loaderid, null, this);
			}
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Every tracked loader is destroyed and the list cleared; onResume's notifyDataSetChanged
		// then starts fresh ones for entries that still need times.
		for(int id : mLoaderIdList)
		{
			getSupportLoaderManager().destroyLoader(id);
		} 
		mLoaderIdList.clear();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Besides redrawing, this refresh calls launchLoadersIfNeeded through the adapter
		// override.
		mFavStopsListAdapter.notifyDataSetChanged();
		
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View arg1, int pos, long arg3) {
		Intent i_routesFragmentActivity = new Intent(mContext,GrtRoutesFragmentActivity.class);
		
		FavStop favStop = (FavStop)parent.getItemAtPosition(pos);
		String s_route_selected = favStop.favRouteId;
		String s_trip_headsign = favStop.favTripHeadsign;
		Boolean launchedFromFavourites = true;
		String s_favourite_stop = favStop.favStopId;
		// The extra is a positional string array holding the launched-from-favourites flag,
		// headsign, stop id and route id in that order.
		String[] string_array_intent_extra = {launchedFromFavourites.toString(),s_trip_headsign,s_favourite_stop, s_route_selected};
		i_routesFragmentActivity.putExtra("favourites info" , string_array_intent_extra);
		startActivity(i_routesFragmentActivity);
	}
	@Override
	public boolean onItemLongClick(final AdapterView<?> parent, View view,
			final int pos, long id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Delete Favourite");
		
		builder.setMessage("Do you want to delete this Favourite stop?");
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
			}
		});
		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				FavStop favStop = (FavStop)parent.getItemAtPosition(pos);
				String s_trip_headsign = favStop.favTripHeadsign;
				String s_stop_id = favStop.favStopId;
				// The favourite is deleted by stop id and headsign, not by list position.
				DatabaseHelper.getInstance(getApplicationContext()).deleteFavouriteStop(s_stop_id, s_trip_headsign);
				Toast.makeText(getApplicationContext(), "Deleted "+s_stop_id+" "+s_trip_headsign, Toast.LENGTH_LONG).show();
				dialog.dismiss();
				// The activity closes after a delete instead of refreshing the list in place.
				GrtFavouriteStopsActivity.this.finish();
			}
		});
		builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
		return true;
	}
	

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Only ids at or above the base are handled here; any lower id returns null.
		if(id >= ID_FETCH_FAV_STOP_TIME)
		{
			int position = id - ID_FETCH_FAV_STOP_TIME;
			FavStop favStop = DatabaseHelper.favouriteStops.get(position);
			Calendar now = Calendar.getInstance();
			String sqlQueryString;
			// The day is read when the loader is created, so a loader made on Tuesday uses
			// getStopTimesSqlTuesday even if it finishes after midnight.
			if(now.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY  )
			{
				sqlQueryString = mGrtDatabaseHelper.getStopTimesSqlMonday(favStop.favRouteId, favStop.favTripHeadsign, favStop.favStopId);
				return(new SimpleCursorLoader(mContext,sqlQueryString ));
			}
			else if(now.get(Calendar.DAY_OF_WEEK) == Calendar.TUESDAY )
			{
				sqlQueryString = mGrtDatabaseHelper.getStopTimesSqlTuesday(favStop.favRouteId, favStop.favTripHeadsign, favStop.favStopId);
				return(new SimpleCursorLoader(mContext,sqlQueryString ));
			}
			else if(now.get(Calendar.DAY_OF_WEEK) == Calendar.WEDNESDAY )
			{
				sqlQueryString = mGrtDatabaseHelper.getStopTimesSqlWednesday(favStop.favRouteId, favStop.favTripHeadsign, favStop.favStopId);
				return(new SimpleCursorLoader(mContext,sqlQueryString ));
			}
			else if(now.get(Calendar.DAY_OF_WEEK) == Calendar.THURSDAY )
			{
				sqlQueryString = mGrtDatabaseHelper.getStopTimesSqlThursday(favStop.favRouteId, favStop.favTripHeadsign, favStop.favStopId);
				return(new SimpleCursorLoader(mContext,sqlQueryString ));
			}
			else if(now.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY )
			{
				sqlQueryString = mGrtDatabaseHelper.getStopTimesSqlFriday(favStop.favRouteId, favStop.favTripHeadsign, favStop.favStopId);
				return(new SimpleCursorLoader(mContext,sqlQueryString ));
			}
			else if(now.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY )
			{
				sqlQueryString = mGrtDatabaseHelper.getStopTimesSqlSaturday(favStop.favRouteId, favStop.favTripHeadsign, favStop.favStopId);
				return(new SimpleCursorLoader(mContext,sqlQueryString ));
			}
			else if(now.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY )
			{
				sqlQueryString = mGrtDatabaseHelper.getStopTimesSqlSunday(favStop.favRouteId, favStop.favTripHeadsign, favStop.favStopId);
				return(new SimpleCursorLoader(mContext,sqlQueryString ));
			}
		}
		return null;
	}
	
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		if(loader.getId()>=ID_FETCH_FAV_STOP_TIME)
		{
			Integer position = loader.getId() - ID_FETCH_FAV_STOP_TIME;
			// The cursor is parsed off the main thread and the list position travels with it, so
			// the result can be written back to the right entry.
			new LoadFavStopTime().execute(cursor, position);
		}
	}
	@Override
	public void onLoaderReset(Loader<Cursor> arg0) {
	}
	
	/**
	 * Takes a cursor and an Integer position as parameters and returns {soonest upcoming Date or
	 * null, position}.
	 */
	private class LoadFavStopTime extends AsyncTask<Object, Void, Object[]>
	{
		@Override
		protected Object[] doInBackground(Object... params) {
			Cursor cursor = (Cursor) params[0];
			Integer position = (Integer)params[1];
			List<Date> tempStopTimeList = new ArrayList<Date>();

			cursor.moveToFirst();
			while (cursor.isAfterLast() == false)
			{   
				String departure_time = cursor.getString(cursor.getColumnIndex(DatabaseHelper.COLUMN_DEPARTURE_TIME));
				SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");
				// Each row starts from the current date and time and has its hour, minute and
				// second replaced by the departure, giving today's date at that time.
				Date currentTime = new Date();
				long currentTime_long = currentTime.getTime();
				try {
					Date d = df.parse(departure_time);
					currentTime.setHours(d.getHours());
					currentTime.setMinutes(d.getMinutes());
					currentTime.setSeconds(d.getSeconds());
				} catch (ParseException e) {
					e.printStackTrace();
				}
				long departureTime_long = currentTime.getTime();
				// Only departures at or after now are kept, e.g. at 14:05:00 a row of "14:20:00"
				// is kept and "13:50:00" is dropped.
				if(departureTime_long - currentTime_long >= 0)
					tempStopTimeList.add(currentTime);
				
				cursor.moveToNext();
			}
			// Ascending sort puts the soonest upcoming departure at index 0.
			Collections.sort(tempStopTimeList);
			Object[] return_obj;
			if(tempStopTimeList.size()>0)
				return_obj = new Object[]{ tempStopTimeList.get(0) , position};
			else
				return_obj = new Object[]{null,position};
			
			return return_obj;
		}
		
		@Override
		protected void onPostExecute(Object[] results) {
			// When nothing is left today, favTime keeps its earlier value and no refresh is
			// triggered.
			if(results[0] != null)
			{
				Date time = (Date)results[0];
				Integer position = (Integer)results[1];
				DatabaseHelper.favouriteStops.get(position).favTime = time;
				mFavStopsListAdapter.notifyDataSetChanged();
			}
			super.onPostExecute(results);
			
		}
		
	}
	
	public class FavouritesArrayAdapter extends ArrayAdapter<FavStop>
	{
		
		/**
		 * There is only one colour, so position % 1 is always 0 and every row shares that
		 * background.
		 */
		private int[] colors = new int[] { 0xC82F6699 };

		public FavouritesArrayAdapter(Context context, int textViewResourceid, List<FavStop> objects)
		{
			super(context, textViewResourceid, objects);
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
			// Each refresh, including the one after a time is stored, checks the entries again;
			// those now holding a future time are skipped.
			launchLoadersIfNeeded();
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{

		        View view = convertView;
		        FavViewHolder holder;
		        if (convertView == null)
		        {
		                view = getLayoutInflater().inflate(R.layout.favourite, null);
		                holder = new FavViewHolder();
		                holder.routeId = (TextView) view.findViewById(R.id.id_fav_route_id);
		                holder.tripHeadsign = (TextView) view.findViewById(R.id.id_fav_trip_headsign);
		                holder.stopId = (TextView) view.findViewById(R.id.id_fav_stop_id);
		                holder.stopName = (TextView) view.findViewById(R.id.id_fav_stop_name);
		                holder.stopTime = (TextView) view.findViewById(R.id.id_fav_stop_time);
		                holder.stopTimeRemaining =(TextView) view.findViewById(R.id.id_fav_stop_time_remaining);
		                view.setTag(holder);
		        } 
		        else
		        {
		                holder = (FavViewHolder) view.getTag();
		        }

		        // Rows read from the shared static list, which is the same list passed to the
		        // constructor.
		        FavStop favStop = DatabaseHelper.favouriteStops.get(position);
		        SimpleDateFormat timeformat = new SimpleDateFormat("hh:mm aa");
		        Calendar now = Calendar.getInstance();
		        final String time;
		        CharSequence time_remaining_string = "";
		        // A missing or past time is shown as "-" with an empty remaining-time field.
		        if(favStop.favTime== null || favStop.favTime.compareTo(now.getTime())<0)
		        	time ="-";
		        else
		        {
		        	long departure_time_long = favStop.favTime.getTime();
			        long current_time_long   = now.getTime().getTime();
		        	time = timeformat.format(favStop.favTime);
		        	// Gives a relative span to the departure, abbreviated and rounded to whole
		        	// minutes.
		        	time_remaining_string = DateUtils.getRelativeTimeSpanString(departure_time_long, current_time_long, DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE);
		        }
		        holder.routeId.setText(favStop.favRouteId);
		        holder.tripHeadsign.setText(favStop.favTripHeadsign);
		        // Only the first four characters of the stop id are shown; a shorter id throws
		        // StringIndexOutOfBoundsException.
		        holder.stopId.setText(favStop.favStopId.substring(0,4));
		        holder.stopName.setText(favStop.favStopName);
		        holder.stopTime.setText(time);
		        holder.stopTimeRemaining.setText(time_remaining_string);
		        int colorPos = position % colors.length;
		        view.setBackgroundColor(colors[colorPos]);

		        return view;
		}

	}
	
	/**
	 * Caches each row's TextViews in the row's tag so recycled views skip findViewById.
	 */
	static class FavViewHolder {

	        TextView routeId;
	        TextView tripHeadsign;
	        TextView stopId;
	        TextView stopName;
	        TextView stopTime;
	        TextView stopTimeRemaining;
	}
	
	

}
