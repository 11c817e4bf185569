/*
 * Shows a dialog listing the routes (Trip objects) that serve one stop and acts on the route the
 * user picks. The constructor sorts the given list in place, and onCreate binds that same list to
 * a ListView through the inner adapter. onItemClick chooses what to do from the exact class of the
 * Context that opened the dialog. A pick made from the routes screen moves that screen's spinner;
 * a pick made from the stop lookup screen launches the routes screen with the stop and route
 * packed into an extra.
 */
package com.dorvevia.routes;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvevia.R;
import com.dorvevia.main.Trip;
import com.dorvevia.stops.GrtStopLookupFragmentActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GrtRoutesForSelectedStopDialog extends Dialog implements
		AdapterView.OnItemClickListener {
	/**
	 * The same list object the caller passed, sorted in place by the constructor; both the adapter
	 * and getView read it, so ListView positions match indices here.
	 */
	private ArrayList<Trip> mListOfRoutes;
	private ListView mRoutesListView;
	private ArrayAdapter<Trip> mRoutesAdapter;
	private Context mContext;
	private String mStopId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.routes_dialog);
		mRoutesAdapter = new RoutesArrayAdapter(mContext, R.layout.spinner,
				mListOfRoutes);

		mRoutesListView = (ListView) findViewById(R.id.routes_dialog_list_view);
		mRoutesListView.setAdapter(mRoutesAdapter);
		mRoutesListView.setOnItemClickListener(this);
	}

	public GrtRoutesForSelectedStopDialog(Context context,
			ArrayList<Trip> listOfRoutes, String stopId) {
		super(context);
		mContext = context;
		mListOfRoutes = listOfRoutes;
		mStopId = stopId;
		// Sorting here, before onCreate builds the adapter, fixes the order shown; it reorders the
		// caller's own list and needs Trip to be Comparable.
		Collections.sort(mListOfRoutes);
	}

	// When an element is chosen in this list, set the route spinner
	// in GrtRoutesFragmentActivity
	// to that route

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Trip trip = (Trip) parent.getItemAtPosition(position);
		String routeId = trip.mRouteId;
		String tripHeadsign = trip.mTripHeadsign;
		// Exact class comparison: a subclass of either activity matches neither branch, and then
		// the click does nothing and the dialog stays open.
		if (mContext.getClass() == GrtRoutesFragmentActivity.class) {
			((GrtRoutesFragmentActivity) mContext)
					.setlaunchedFromRoutesDialog();
			((GrtRoutesFragmentActivity) mContext).setRoutesSpinnerPosition(
					routeId, tripHeadsign);
			dismiss();
		}
		// Opening GrtRoutesFragmentActivity from
		// GrtStopLookupFragmentActivity
		else if (mContext.getClass() == GrtStopLookupFragmentActivity.class) {
			Intent i = new Intent(mContext.getApplicationContext(),
					GrtRoutesFragmentActivity.class);
			Boolean launchedFromFavourites = true;
			// The extra is a four-string array in fixed order: the flag "true", the headsign, the
			// stop id and the route id, so the receiver must read it by index.
			String[] values = new String[4];
			values[0] = launchedFromFavourites.toString();
			values[1] = tripHeadsign;
			values[2] = mStopId;
			values[3] = routeId;
			i.putExtra("favourites info", values);
			dismiss();
			((GrtStopLookupFragmentActivity) mContext)
					.startRoutesActivity(i);
		}
	}

	private class RoutesArrayAdapter extends ArrayAdapter<Trip> {

		public RoutesArrayAdapter(Context context, int textViewResourceId,
				List<Trip> objects) {
			super(context, textViewResourceId, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			RouteHolder holder;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.spinner, null);
				holder = new RouteHolder();
				holder.routeIdTextView = (TextView) convertView
						.findViewById(R.id.route_id);
				holder.tripHeadsignTextView = (TextView) convertView
						.findViewById(R.id.trip_headsign);
				convertView.setTag(holder);
			} else {
				holder = (RouteHolder) convertView.getTag();
			}

			// Reads mListOfRoutes by position, the same list given to super, so the text stays in
			// step with getItem for that row.
			String routeId = mListOfRoutes.get(position).mRouteId;
			String tripHeadsign = mListOfRoutes.get(position).mTripHeadsign;
			holder.routeIdTextView.setText(routeId);
			holder.tripHeadsignTextView.setText(tripHeadsign);

			parent.setBackgroundColor(Color.BLACK);

			return convertView;
		}

	}

	private static class RouteHolder {
		TextView routeIdTextView;
		TextView tripHeadsignTextView;
	}
}
