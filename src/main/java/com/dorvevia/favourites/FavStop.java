/*
 * A favourite stop entry holding stop, route and headsign strings plus an optional next departure
 * time, ordered by numeric route id and then by headsign.
 */
package com.dorvevia.favourites;

import java.util.Date;

public class FavStop implements Comparable<FavStop> {
	
	public String favStopId ;
	public String favStopName;
	public String favRouteId;
	public String favTripHeadsign;
	/**
	 * Stays null until a departure time is worked out for this entry.
	 */
	public Date   favTime = null;
	
	public FavStop(String s_favStopId, String s_favStopName, String s_favRouteId, String s_favTripHeadsign) {
		favStopId = s_favStopId;
		favStopName = s_favStopName;
		favTripHeadsign= s_favTripHeadsign;
		favRouteId = s_favRouteId;
		
	}
	
	@Override
	public String toString()
	{
		return favStopId+" "+favStopName+" "+favRouteId+" "+favTripHeadsign;
	}
	
	@Override
	public int compareTo(FavStop another) {
		int result = 0;
		// Route ids are compared as integers, so "7" sorts before "12"; a non-numeric id throws
		// NumberFormatException.
		if(Integer.parseInt(favRouteId)> Integer.parseInt(another.favRouteId))
			result = 1;
		else if(Integer.parseInt(favRouteId)< Integer.parseInt(another.favRouteId))
			result = -1;
		else if (Integer.parseInt(favRouteId) == Integer.parseInt(another.favRouteId))
		{
			// Headsigns are compared as strings, and a null headsign throws NullPointerException.
			if(favTripHeadsign.compareTo(another.favTripHeadsign) > 0)
				result = 1;
			else if(favTripHeadsign.compareTo(another.favTripHeadsign)  < 0)
				result = -1;
			else
				result = 0;
		}
		return result;
	}

}
