/*
 * Holds a route id and headsign together with a list of stop ids, and can be written to and
 * rebuilt from a Parcel. It sorts trips by numeric route id and then by headsign.
 */
package com.dorvevia.main;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Trip implements Comparable<Trip>, Parcelable {

	public String mRouteId;
	public String mTripHeadsign;
	/**
	 * Empty after the two-argument constructor; no code here adds to it.
	 */
	public ArrayList<String> mStops;

	public Trip(String routeId, String tripHeadsign) {
		mRouteId = routeId;
		mTripHeadsign = tripHeadsign;
		mStops = new ArrayList<String>();
	}

	/**
	 * Reads fields in the same order writeToParcel writes them: a two-element string array, then
	 * the stop list.
	 */
	public Trip(Parcel in) {
		// readStringArray fills an array of the given size, so this length has to match the two
		// strings written.
		String[] data = new String[2];
		in.readStringArray(data);
		mRouteId = data[0];
		mTripHeadsign = data[1];

		ArrayList<String> stops = new ArrayList<String>();
		in.readStringList(stops);
		mStops = stops;
	}

	public String toString() {
		return mRouteId + " " + mTripHeadsign;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<Trip> CREATOR = new Parcelable.Creator<Trip>() {
		public Trip createFromParcel(Parcel in) {
			return new Trip(in);
		}

		public Trip[] newArray(int size) {
			return new Trip[size];
		}
	};

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeStringArray(new String[] { mRouteId, mTripHeadsign });
		dest.writeStringList(mStops);
	}

	/**
	 * Route ids are compared as integers, so "2" sorts before "10". Equal routes fall back to
	 * String.compareTo on headsigns, and a non-numeric route id throws NumberFormatException.
	 */
	@Override
	public int compareTo(Trip another) {
		// One of the three branches below always overwrites this starting value, because two ints
		// are always greater, less or equal.
		int compared = 1;
		if (Integer.parseInt(mRouteId) > Integer.parseInt(another.mRouteId)) {
			compared = 1;
		} else if (Integer.parseInt(mRouteId) < Integer
				.parseInt(another.mRouteId)) {
			compared = -1;
		} else if (Integer.parseInt(mRouteId) == Integer
				.parseInt(another.mRouteId)) {
			if (mTripHeadsign.compareTo(another.mTripHeadsign) > 0) {
				compared = 1;
			} else if (mTripHeadsign.compareTo(another.mTripHeadsign) < 0) {
				compared = -1;
			} else {
				compared = 0;
			}
		}
		return compared;
	}
}
