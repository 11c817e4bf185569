/*
 * Robolectric tests of the stop lookup screen, driven through the AndroidHost helpers (click,
 * follow, open, draw, nextIntent, waitForDialog) and checked against the stops held in
 * DatabaseHelper. Tests that need the screen call openLookup first, which fills the shared
 * controller, lookup and map fields and centres the map on stop 1003; the marker, zoom and centre
 * assertions all start from that state. Suggestions and the searchable configuration go through
 * hidden SearchManager and SearchableInfo methods by reflection, so they are built from the
 * manifest the way the framework builds them.
 */
package com.dorvevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dorvevia.database.DatabaseHelper;
import com.dorvevia.map.GrtMapActivity;
import com.dorvevia.routes.GrtRoutesForSelectedStopDialog;
import com.dorvevia.routes.GrtRoutesFragmentActivity;
import com.dorvevia.stops.GrtStopLookupFragmentActivity;
import com.dorvevia.stops.GrtStopSeachResultsDialog;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

public class StopLookupTest extends AndroidHost {
    /**
     * Set by openLookup and null until it runs, as are lookup and map.
     */
    private ActivityController<GrtStopLookupFragmentActivity> controller;
    private GrtStopLookupFragmentActivity lookup;
    private GrtMapActivity map;

    @Test
    public void movingTheMapShowsTheStopsInViewAndZoomingOutHidesThem() {
        openLookup();
        // The markers drawn must be exactly the stops whose points land strictly inside the view,
        // and the area around stop 1003 must hold at least three of them.
        assertEquals(inView(), RoutesScreenTest.markers(map));
        assertTrue(inView().size() >= 3);

        MapView mapView = map.getMapView();
        GeoPoint before = mapView.getMapCenter();
        // A drag of 100 pixels to the right; MapView re-centres on the point that many pixels left
        // of centre, so the centre's longitude must fall. If the first 30-pixel step stays within
        // the touch slop, the down point is kept and the second step counts the whole 100 pixels.
        touch(lookup, mapView, MotionEvent.ACTION_DOWN, 100, 60);
        touch(lookup, mapView, MotionEvent.ACTION_MOVE, 130, 60);
        touch(lookup, mapView, MotionEvent.ACTION_MOVE, 200, 60);
        touch(lookup, mapView, MotionEvent.ACTION_UP, 200, 60);
        draw(lookup);
        assertTrue(mapView.getMapCenter().getLongitudeE6() < before.getLongitudeE6());
        assertEquals(inView(), RoutesScreenTest.markers(map));

        // setBuiltInZoomControls adds the ZoomControls as a child of the map view; its child 0
        // zooms out and child 1 zooms in, so from the level 18 left by openLookup the clicks give
        // 17 and then 18 again.
        ViewGroup zoomControls = (ViewGroup) ((ViewGroup) mapView).getChildAt(0);
        zoomControls.getChildAt(0).performClick();
        draw(lookup);
        assertEquals(17, mapView.getZoomLevel());
        // At level 17 the name field carries the zoom-in prompt instead of a stop name; at 18 it
        // is cleared.
        assertEquals("Zoom in to view stops", text(lookup, R.id.search_stop_name));
        zoomControls.getChildAt(1).performClick();
        draw(lookup);
        assertEquals(18, mapView.getZoomLevel());
        assertEquals("", text(lookup, R.id.search_stop_name));
    }

    @Test
    public void tappingAStopShowsItsNameAndUpcomingBuses() {
        openLookup();
        tapStop(lookup, map, "1002");
        assertEquals("Main St / Second Ave", text(lookup, R.id.search_stop_name));
        assertEquals("Upcoming buses at stop #1002", text(lookup, R.id.upcoming_buses));
        click(lookup, R.id.upcoming_buses);
        Intent browser = nextIntent(lookup);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://upcoming-buses.example/stop.asp?stop=1002", browser.getDataString());
    }

    @Test
    public void routesAtAStopOpenTheRoutesScreenOnThePickedTrip() {
        openLookup();
        tapStop(lookup, map, "1004");
        click(lookup, R.id.search_stop_name);
        GrtRoutesForSelectedStopDialog dialog = waitForDialog(GrtRoutesForSelectedStopDialog.class);
        ListView list = (ListView) dialog.findViewById(R.id.routes_dialog_list_view);
        // The routes through stop 1004, one row per route and direction; position 2 is 12 Central
        // Station, which the routes screen must then select.
        assertEquals("[7 Downtown, 7 Uptown, 12 Central Station, 12 Lakeside]", items(list));
        list.performItemClick(null, 2, 2);

        GrtRoutesFragmentActivity routes = open(lookup, GrtRoutesFragmentActivity.class);
        RoutesScreenTest.waitForTimes(routes);
        assertEquals("12 Central Station",
                String.valueOf(((android.widget.Spinner) routes.findViewById(R.id.routeSpinner)).getSelectedItem()));
        assertEquals("Park Rd / Main St", text(routes, R.id.stop_name_title));
    }

    @Test
    public void myLocationMovesTheMapToTheFixOnlyWhenThereIsOne() {
        openLookup();
        MapView mapView = map.getMapView();
        // With no fix yet the button must leave the map where it is; zooming to 15 first lets the
        // later check show that a fix also sets the zoom to 18.
        map.getMapView().getController().setZoom(15);
        GeoPoint before = mapView.getMapCenter();
        click(lookup, R.id.my_location);
        assertEquals(before, mapView.getMapCenter());

        // A network fix at 43.4655, -80.5215 becomes GeoPoint(43465500, -80521500) in
        // microdegrees; idling the main looper delivers it to the screen's listeners before the
        // click.
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(43.4655);
        fix.setLongitude(-80.5215);
        fix.setTime(System.currentTimeMillis());
        ShadowLocationManager locations = shadowOf((LocationManager) lookup.getSystemService(Context.LOCATION_SERVICE));
        locations.setLocationEnabled(true);
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        locations.simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        click(lookup, R.id.my_location);
        assertEquals(new GeoPoint(43465500, -80521500), mapView.getMapCenter());
        assertEquals(18, mapView.getZoomLevel());

        // Back from another screen, a newer fix is the one used.
        controller.pause().resume();
        // Only the latitude moves, to 43.4660 (43466000 in microdegrees), so the expected centre
        // can only come from the second fix.
        fix.setLatitude(43.4660);
        locations.simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        click(lookup, R.id.my_location);
        assertEquals(new GeoPoint(43466000, -80521500), mapView.getMapCenter());
    }

    @Test
    public void suggestionsMatchIdPrefixesOrNamePrefixes() throws Exception {
        // Query "100" matches stops by id prefix and "park" matches names beginning "Park", so the
        // name match ignores case; a query that matches nothing yields an empty cursor.
        assertEquals("[1001, 1002, 1003, 1004, 1005, 1006]",
                suggestions("100", SearchManager.SUGGEST_COLUMN_TEXT_1).toString());
        assertEquals("[Park Rd / Main St, Park Rd / Lake St]",
                suggestions("park", SearchManager.SUGGEST_COLUMN_TEXT_2).toString());
        assertEquals("[]", suggestions("nowhere", SearchManager.SUGGEST_COLUMN_TEXT_1).toString());
    }

    @Test
    public void searchResultsAndPickedSuggestionsFocusTheStop() throws Exception {
        openLookup();
        // The uppercase query comes back lowercased in the dialog title; both Park Rd stops are
        // listed and row 1 is stop 1005.
        controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "PARK"));
        GrtStopSeachResultsDialog dialog = waitForDialog(GrtStopSeachResultsDialog.class);
        assertEquals("Search results for \"park\"", String.valueOf(shadowOf(dialog).getTitle()));
        ListView results = (ListView) dialog.findViewById(R.id.searchresults_listview);
        assertEquals(2, results.getCount());
        View row = results.getAdapter().getView(1, null, results);
        assertEquals("1005", text(row, R.id.searchresult_stopid));
        results.performItemClick(row, 1, 1);
        // Clicking a row starts a VIEW intent; once showPicked hands it back, the map must be
        // centred exactly on stop 1005's point.
        showPicked(nextIntent(lookup));
        assertEquals("Park Rd / Lake St", text(lookup, R.id.search_stop_name));
        assertEquals(DatabaseHelper.stopsMap.get("1005"), map.getMapView().getMapCenter());

        // A picked suggestion: its intent is built from the searchable and the suggestion's row.
        String picked = suggestions("central", SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID).get(0);
        showPicked(new Intent(searchable().getSuggestIntentAction(),
                Uri.parse(searchable().getSuggestIntentData() + "/" + Uri.encode(picked))));
        assertEquals("Central Station", text(lookup, R.id.search_stop_name));
        assertEquals("Upcoming buses at stop #1006merged", text(lookup, R.id.upcoming_buses));
    }

    /** The framework hands a VIEW intent to the running singleTop screen, which then redraws. */
    private void showPicked(Intent view) {
        // Zooming to 12 first means the later check for 18 shows that the delivered intent zoomed
        // the map.
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        map.getMapView().getController().setZoom(12);
        draw(lookup);
        controller.newIntent(view);
        draw(lookup);
        draw(lookup);
        assertEquals(18, map.getMapView().getZoomLevel());
    }

    /** The screen's searchable configuration, read from its manifest entry as the framework does. */
    private SearchableInfo searchable() throws Exception {
        // GET_META_DATA makes the activity info carry the meta-data that points at the searchable
        // XML, which the hidden getActivityMetaData reads.
        ActivityInfo screen = main.getPackageManager().getActivityInfo(new ComponentName(main,
                GrtStopLookupFragmentActivity.class), PackageManager.GET_META_DATA);
        return ReflectionHelpers.callStaticMethod(SearchableInfo.class, "getActivityMetaData",
                ClassParameter.from(Context.class, main), ClassParameter.from(ActivityInfo.class, screen),
                ClassParameter.from(int.class, 0));
    }

    /** Asks for suggestions the way the search box does; returns the column given. */
    private List<String> suggestions(String query, String column) throws Exception {
        // getSuggestions is hidden on SearchManager, so it is called by reflection; each row's
        // value is read from the named column in cursor order, and the lists compared above depend
        // on that order.
        Cursor cursor = ReflectionHelpers.callInstanceMethod(main.getSystemService(Context.SEARCH_SERVICE),
                "getSuggestions", ClassParameter.from(SearchableInfo.class, searchable()),
                ClassParameter.from(String.class, query));
        List<String> values = new ArrayList<String>();
        while (cursor.moveToNext()) {
            values.add(cursor.getString(cursor.getColumnIndex(column)));
        }
        return values;
    }

    /** Opens the screen from the main menu and moves the map to the stops' area. */
    private void openLookup() {
        click(main, R.id.stoplookup);
        // The controller is kept so tests can pause, resume and deliver new intents to the same
        // screen.
        controller = follow(main, GrtStopLookupFragmentActivity.class);
        lookup = controller.get();
        map = mapOf(lookup, R.id.stops_map_fragment);
        draw(lookup);
        // Every later marker, zoom and centre check assumes the view starts centred on stop 1003.
        map.animateMapTo(DatabaseHelper.stopsMap.get("1003"));
        draw(lookup);
    }

    /** The stops of stopsList whose points fall inside the map view. */
    private Set<String> inView() {
        MapView mapView = map.getMapView();
        Set<String> stops = new HashSet<String>();
        for (String stop : DatabaseHelper.stopsList) {
            // toPixels with a null point returns a new Point; the comparison is strict, so a stop
            // on a border pixel, such as x equal to the width, counts as out of view.
            Point at = mapView.getProjection().toPixels(DatabaseHelper.stopsMap.get(stop), null);
            if (at.x > 0 && at.x < mapView.getWidth() && at.y > 0 && at.y < mapView.getHeight()) {
                stops.add(stop);
            }
        }
        return stops;
    }
}
