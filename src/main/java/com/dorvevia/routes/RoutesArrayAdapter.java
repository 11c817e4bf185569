/*
 * Draws each Trip as a route id and headsign pair in the spinner layout, both for the closed view
 * and for the drop-down rows. getView and getDropDownView reuse recycled rows through a
 * RouteHolder tag. Both read their text from the static DatabaseHelper.routesList by position, not
 * from the list passed to the constructor, so those two lists must hold the same trips in the same
 * order.
 */
package com.dorvevia.routes;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dorvevia.R;
import com.dorvevia.database.DatabaseHelper;
import com.dorvevia.main.Trip;

import java.util.List;

class RoutesArrayAdapter extends ArrayAdapter<Trip> {

	private Context mContext;

	public RoutesArrayAdapter(Context context, int textViewResourceId,
			List<Trip> objects) {
		super(context, textViewResourceId, objects);
		this.mContext = context;

	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		RouteHolder holder;
		// A row is inflated only when none is recycled; its two TextViews are cached in a
		// RouteHolder tag so reused rows skip findViewById.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.spinner, null);
			holder = new RouteHolder();
			holder.routeIdTextView = (TextView) convertView
					.findViewById(R.id.route_id);
			holder.tripHeadsignTextView = (TextView) convertView
					.findViewById(R.id.trip_headsign);
			convertView.setTag(holder);
		} else {
			holder = (RouteHolder) convertView.getTag();
		}

		// The position indexes DatabaseHelper.routesList, and an index past its end throws
		// IndexOutOfBoundsException.
		String routeId = DatabaseHelper.routesList.get(position).mRouteId;
		String tripHeadsign = DatabaseHelper.routesList.get(position).mTripHeadsign;
		holder.routeIdTextView.setText(routeId);
		holder.tripHeadsignTextView.setText(tripHeadsign);

		// Only drop-down rows repaint their parent black; getView leaves the closed view's
		// background as it is.
		parent.setBackgroundColor(Color.BLACK);

		return convertView;
	}

	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RouteHolder holder;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.spinner,
					null);
			holder = new RouteHolder();
			holder.routeIdTextView = (TextView) convertView
					.findViewById(R.id.route_id);
			holder.tripHeadsignTextView = (TextView) convertView
					.findViewById(R.id.trip_headsign);
			convertView.setTag(holder);
		} else {
			holder = (RouteHolder) convertView.getTag();
		}

		String routeId = DatabaseHelper.routesList.get(position).mRouteId;
		String tripHeadsign = DatabaseHelper.routesList.get(position).mTripHeadsign;
		holder.routeIdTextView.setText(routeId);
		holder.tripHeadsignTextView.setText(tripHeadsign);

		return convertView;
	}
	
	static class RouteHolder {
		TextView routeIdTextView;
		TextView tripHeadsignTextView;
	}

}
