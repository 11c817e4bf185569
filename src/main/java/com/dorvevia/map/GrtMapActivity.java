/*
 * Shows the map screen and fills it with stop markers in two modes. addOverlay(Trip) draws every
 * stop of a trip and detaches the change listener. addOverlay(List) records a stop list, attaches
 * the listener and shows only the stops inside the current view, rebuilding that set on pans and
 * on zooms above 17. Both modes create a fresh GrtItemizedOverlay and put the location overlay
 * after it. setParentActivityName should be called before either addOverlay, because the new
 * overlay takes the name at construction and draw compares against it.
 */
package com.dorvevia.map;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.Overlay;
import com.dorvevia.R;
import com.dorvevia.database.DatabaseHelper;
import com.dorvevia.main.Trip;
import com.dorvevia.stops.GrtStopLookupFragmentActivity;

import java.util.List;
import java.util.Vector;

/**
 * Class used for loading the map on the screen.<br>
 * 
 * {@link GrtMapActivity#addOverlay(List)} to display stops on the map.<br>
 * {@link GrtMapActivity#addOverlay(Trip)} to display stops on this trip on the
 * map.
 * 
 * @see com.google.android.maps.MapActivity
 * @see com.google.android.maps.MapController
 * @see com.google.android.maps.MapView
 * @see android.app.Activity
 * @see android.app.FragmentActivity
 * 
 */
public class GrtMapActivity extends MapActivity
{
    private Context mContext;
    private Drawable mMarkerSmall;
    private GrtMapView mMapView;
    private DatabaseHelper grtDatabaseHelper;
    private String mParentActivity;
    private MapController mMapController;
    /**
     * mStopsList collects every stop passed to addOverlay(List); visibleStops is the subset inside
     * the current view, rebuilt by setupVisibleStopsList.
     */
    private Vector<String> mStopsList, visibleStops;
    private GrtItemizedOverlay mGrtItemizedOverlay;
    private MyLocationOverlay myLocationOverlay;
    private GrtMapViewChangeListener mMapViewChangeListener;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map);

        mStopsList = new Vector<String>();
        visibleStops = new Vector<String>();
        mContext = getApplicationContext();
        // Default small marker, shared by each overlay that addOverlay creates.
        mMarkerSmall = getResources().getDrawable(R.drawable.marker_small);

        grtDatabaseHelper = DatabaseHelper.getInstance(mContext);

        mMapViewChangeListener = new GrtMapViewChangeListener();
        // The layout must declare this id as a GrtMapView, because the cast and
        // setOnChangeListener depend on it.
        mMapView = (GrtMapView) findViewById(R.id.grtMapView);
        mMapView.setBuiltInZoomControls(true);
        myLocationOverlay = new MyLocationOverlay(mContext, mMapView);
        mMapController = mMapView.getController();
        // Zoom 18 is above the threshold of 17 used for showing stops, so stops appear without the
        // user zooming in first.
        mMapController.setZoom(18);
    }

    /** Start the tracker when the activity starts */
    @Override
    protected void onStart()
    {
        super.onStart();
        EasyTracker.getInstance(this).activityStart(this);
    }

    /** Stop the tracker when the activity stops */
    @Override
    protected void onStop()
    {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // The location overlay is added and enabled on resume, and disabled and removed in onPause
        // to stop location updates.
        mMapView.getOverlays().add(myLocationOverlay);
        myLocationOverlay.enableMyLocation();
    }

    /**
     * Finds which stored stops fall inside the current view, then replaces the map's overlays with
     * a repopulated stop overlay followed by the location overlay. It needs mGrtItemizedOverlay to
     * exist, which addOverlay(List) creates just before calling it.
     */
    private void setupVisibleStopsList()
    {
        visibleStops.clear();
        int latitudeSpan = mMapView.getLatitudeSpan();
        int longitudeSpan = mMapView.getLongitudeSpan();
        GeoPoint mapCenter = mMapView.getMapCenter();
        int currentLeft = mapCenter.getLongitudeE6() - longitudeSpan / 2;
        int currentRight = mapCenter.getLongitudeE6() + longitudeSpan / 2;
        int currentTop = mapCenter.getLatitudeE6() - latitudeSpan / 2;
        int currentBottom = mapCenter.getLatitudeE6() + latitudeSpan / 2;

        for (String stop : mStopsList)
        {
            // Every stop id is expected to have an entry in DatabaseHelper.stopsMap, because its
            // point is read directly.
            final GeoPoint geopoint = DatabaseHelper.stopsMap.get(stop);

            if (geopoint.getLatitudeE6() > currentTop && geopoint.getLatitudeE6() < currentBottom
                    && geopoint.getLongitudeE6() > currentLeft
                    && geopoint.getLongitudeE6() < currentRight)
            {
                visibleStops.add(stop);
            }
        }

        // Clearing all overlays also drops the location overlay, which is added back at the end;
        // departure times are cleared so old labels are not drawn for the new set.
        mMapView.getOverlays().clear();
        grtDatabaseHelper.tripDepartureTimesMap.clear();
        mGrtItemizedOverlay.clear();

        for (int i = 0; i < visibleStops.size(); i++)
        {
            final String stop = visibleStops.get(i);
            final GeoPoint geopoint = DatabaseHelper.stopsMap.get(stop);
            mGrtItemizedOverlay.addToOverlay(geopoint, stop);
        }

        List<Overlay> mapOverlays = mMapView.getOverlays();
        // populate runs after the adds so the base class sees the new items before the next draw.
        mGrtItemizedOverlay.populateOverlay();
        mapOverlays.add(mGrtItemizedOverlay);
        mMapView.getOverlays().add(myLocationOverlay);
        // invalidate asks for a redraw so the new markers show without waiting for another map
        // event.
        mMapView.invalidate();
    }

    public void setParentActivityName(final String parentActivity)
    {
        mParentActivity = parentActivity;
    }

    public void addOverlay(final Trip trip)
    {
        // Removing the listener stops pans and zooms from replacing the trip's stops with only the
        // visible subset.
        mMapView.setOnChangeListener(null);
        mMapView.getOverlays().clear();
        mGrtItemizedOverlay = new GrtItemizedOverlay(mMarkerSmall, mContext, mParentActivity);

        List<Overlay> mapOverlays = mMapView.getOverlays();
        // Unlike list mode, every trip stop is added, whatever the current view.
        for (int i = 0; i < trip.mStops.size(); i++)
        {
            final String stop = trip.mStops.get(i);
            final GeoPoint geopoint = DatabaseHelper.stopsMap.get(stop);
            mGrtItemizedOverlay.addToOverlay(geopoint, stop);
        }

        mGrtItemizedOverlay.populateOverlay();
        mapOverlays.add(mGrtItemizedOverlay);
        mMapView.getOverlays().add(myLocationOverlay);
    }

    public void addOverlay(final List<String> stopList)
    {
        mMapView.setOnChangeListener(mMapViewChangeListener);
        // addAll appends, so stops from earlier calls stay in mStopsList and can still be
        // displayed.
        mStopsList.addAll(stopList);
        mGrtItemizedOverlay = new GrtItemizedOverlay(mMarkerSmall, mContext, mParentActivity);
        setupVisibleStopsList();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        myLocationOverlay.disableMyLocation();
        mMapView.getOverlays().remove(myLocationOverlay);
    }

    @Override
    protected boolean isRouteDisplayed()
    {
        // Tells the Maps library that no route is shown on this map.
        return false;
    }

    public GrtItemizedOverlay getGrtItemizedOverlay()
    {
        return mGrtItemizedOverlay;
    }

    public MapView getMapView()
    {
        return mMapView;
    }

    public void animateMapTo(final GeoPoint geopoint)
    {
        mMapController.animateTo(geopoint);
    }

    public void zoomIn()
    {
        // Sets the zoom directly rather than stepping it, going back to 18, where stops are shown.
        mMapController.setZoom(18);
    }

    /*
     * Class used as a listener for map pan and zoom events
     */
    private class GrtMapViewChangeListener implements GrtMapView.OnChangeListener
    {
        /**
         * Sorts each change into pan and zoom, pan only, or zoom only. A change in zoom updates
         * the parent's stop name button: above 17 it shows the focused stop's name and rebuilds
         * the visible stops, and otherwise it prompts the user to zoom in. A pan alone rebuilds
         * the stops only above 17 and leaves the button unchanged. getParent() must be a
         * GrtStopLookupFragmentActivity for the casts to succeed.
         */
        @Override
        public void onChange(MapView view, GeoPoint newCenter, GeoPoint oldCenter, int newZoom,
                int oldZoom)
        {
            if (!newCenter.equals(oldCenter) && newZoom != oldZoom)
            {
                // zoomed & panned

                if (mMapView.getZoomLevel() > 17)
                {
                    // The button shows the name of the stop that was last tapped or set through
                    // setFocusedStop, looked up by its id.
                    String focussedStopName = DatabaseHelper.stopsNameMap
                            .get(GrtMapActivity.this.mGrtItemizedOverlay.focusedStop);
                    ((GrtStopLookupFragmentActivity) getParent()).mStopNameButton
                            .setText(focussedStopName);
                    ((GrtStopLookupFragmentActivity) getParent()).mStopNameButton
                            .setTextColor(Color.WHITE);
                    setupVisibleStopsList();
                }
                else
                {
                    ((GrtStopLookupFragmentActivity) getParent()).mStopNameButton
                            .setText("Zoom in to view stops");
                    ((GrtStopLookupFragmentActivity) getParent()).mStopNameButton
                            .setTextColor(Color.DKGRAY);
                }
            }
            else if (!newCenter.equals(oldCenter))
            {
                // panned

                if (mMapView.getZoomLevel() > 17)
                {
                    setupVisibleStopsList();
                }
            }
            else if (newZoom != oldZoom)
            {
                // zoomed

                if (mMapView.getZoomLevel() > 17)
                {
                    String focussedStopName = DatabaseHelper.stopsNameMap
                            .get(GrtMapActivity.this.mGrtItemizedOverlay.focusedStop);
                    ((GrtStopLookupFragmentActivity) getParent()).mStopNameButton
                            .setText(focussedStopName);
                    ((GrtStopLookupFragmentActivity) getParent()).mStopNameButton
                            .setTextColor(Color.WHITE);
                    setupVisibleStopsList();
                }
                else
                {
                    ((GrtStopLookupFragmentActivity) getParent()).mStopNameButton
                            .setText("Zoom in to view stops");
                    ((GrtStopLookupFragmentActivity) getParent()).mStopNameButton
                            .setTextColor(Color.GRAY);
                }
            }
        }
    }

    /**
     * Builds stop items in the background and attaches the overlay afterwards. The argument must
     * be a Vector<String>, as doInBackground casts it, and mGrtItemizedOverlay must already exist.
     */
    class OverlayLoader extends AsyncTask<List<String>, Void, Void>
    {
        @Override
        protected Void doInBackground(List<String>... params)
        {
            Vector<String> stopList = (Vector<String>) params[0];
            mGrtItemizedOverlay.clear();

            for (int i = 0; i < stopList.size(); i++)
            {
                final String stop = stopList.get(i);
                final GeoPoint geopoint = DatabaseHelper.stopsMap.get(stop);
                mGrtItemizedOverlay.addToOverlay(geopoint, stop);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            super.onPostExecute(result);
            List<Overlay> mapOverlays = mMapView.getOverlays();
            // onPostExecute runs on the UI thread, where the overlay is populated and added ahead
            // of the location overlay.
            mGrtItemizedOverlay.populateOverlay();
            mapOverlays.add(mGrtItemizedOverlay);
            mMapView.getOverlays().add(myLocationOverlay);
        }
    }
}
