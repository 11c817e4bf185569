/*
 * Robolectric tests of the Schedules screen, which pairs a route spinner with a hosted map
 * activity. Picking a route loads its stop markers, and tapping a marker loads that stop's
 * departures and labels every stop's marker with a trip time. The star, the buses-at-this-stop
 * dialog, the stop lookup button and recreation of the screen are also exercised. Markers are read
 * from the overlay items' titles and labels from DatabaseHelper's tripDepartureTimesMap, so checks
 * poll them with waitFor while background loaders run. FavouritesTest reuses the static helpers
 * here.
 */
package com.dorvevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;

import com.dorvevia.database.DatabaseHelper;
import com.dorvevia.main.GrtMainActivity;
import com.dorvevia.map.GrtItemizedOverlay;
import com.dorvevia.map.GrtMapActivity;
import com.dorvevia.routes.GrtRoutesFragmentActivity;
import com.dorvevia.routes.GrtRoutesForSelectedStopDialog;
import com.dorvevia.stops.GrtStopLookupFragmentActivity;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Semaphore;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

public class RoutesScreenTest extends AndroidHost {

    @Test
    public void routeStopsShowOnTheMap() {
        GrtRoutesFragmentActivity routes = openRoutes();
        Spinner spinner = (Spinner) routes.findViewById(R.id.routeSpinner);
        // The screen opens on the first cached route, 7 Downtown, centred on stop 1001.
        assertEquals(DatabaseHelper.routesList.get(0), spinner.getSelectedItem());
        GrtMapActivity map = mapOf(routes, R.id.map_fragment);
        assertEquals(Set.of("1001", "1002", "1003", "1004"), markers(map));
        assertEquals(DatabaseHelper.stopsMap.get("1001"), map.getMapView().getMapCenter());

        // Position 3 is 12 Lakeside.
        pickRoute(routes, 3, "1006merged");
        assertEquals(Set.of("1003", "1004", "1005", "1006merged"), markers(map));

        // A route picked before the first route's stops come keeps its own stops. The held
        // database makes the first route's stops come after the pick.
        SQLiteDatabase db = helper().getWritableDatabase();
        db.beginTransaction();
        click(main, R.id.schedules);
        GrtRoutesFragmentActivity quick = open(main, GrtRoutesFragmentActivity.class);
        ((Spinner) quick.findViewById(R.id.routeSpinner)).setSelection(2);
        // Runs main-thread work for 100 ms of looper time, so the spinner lays out and reports the
        // pick while the route load is held.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Releasing the transaction lets the first route's stops arrive only after the pick.
        db.endTransaction();
        GrtMapActivity quickMap = pickRoute(quick, 2, "1006merged");
        // The markers are those of the picked route 12, not route 7's late arrivals.
        assertEquals(Set.of("1003", "1004", "1005", "1006merged"), markers(quickMap));
    }

    @Test
    public void tappingAStopListsTodaysDeparturesAndLabelsTheMapWithTheNearestTrip() {
        GrtRoutesFragmentActivity routes = openRoutes();
        tapStop(routes, mapOf(routes, R.id.map_fragment), "1002");
        assertEquals("Main St / Second Ave", text(routes, R.id.stop_name_title));
        ListView times = waitForTimes(routes);
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        // Departures at 1002 for today's service in the sample timetable: 13 on Sunday, 16 on
        // Saturday and 36 on a weekday.
        assertEquals(today == Calendar.SUNDAY ? 13 : today == Calendar.SATURDAY ? 16 : 36,
                times.getCount());
        View row = times.getAdapter().getView(0, null, times);
        // Times are shown in 12-hour form, such as 07:45 AM.
        assertTrue(text(row, R.id.id_stop_time).matches("\\d\\d:\\d\\d [AP]M"));
        assertFalse(text(row, R.id.id_time_remaining).isEmpty());
        assertEquals(today == Calendar.SUNDAY ? "Sun " : today == Calendar.SATURDAY ? "Sat "
                : "Mon Tue Wed Thu Fri ", text(row, R.id.id_days_running));

        // Finds the departure closest to now, before or after, by absolute difference. The list
        // must preselect that row.
        int nearest = 0;
        for (int i = 0; i < times.getCount(); i++) {
            if (distance(times, i) < distance(times, nearest)) {
                nearest = i;
            }
        }
        assertEquals(nearest, times.getSelectedItemPosition());
        String nearestTime = new SimpleDateFormat("hh:mm aa").format(times.getItemAtPosition(nearest));
        // The tapped stop's marker shows the nearest trip's time in the same format.
        waitFor(() -> nearestTime.equals(labels().get("1002")));
        // Every stop on the route gets a label, not only the one tapped.
        assertEquals(Set.of("1001", "1002", "1003", "1004"), labels().keySet());
    }

    @Test
    public void anotherWeekdayReloadsTheTimesAndATappedTimeLabelsItsTrip() {
        GrtRoutesFragmentActivity routes = openRoutes();
        tapStop(routes, mapOf(routes, R.id.map_fragment), "1001");
        waitForTimes(routes);
        boolean sunday = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY;
        // Switches to a day other than today: Saturday when today is Sunday, otherwise Sunday.
        click(routes, sunday ? R.id.saturday_button : R.id.sunday_button);
        ListView times = (ListView) routes.findViewById(R.id.stop_times_list);
        waitFor(() -> times.getCount() == (sunday ? 16 : 13) && !labels().isEmpty());
        View row = times.getAdapter().getView(5, null, times);
        // Times for a day other than today show no time remaining.
        assertEquals("", text(row, R.id.id_time_remaining));

        // Clicking row 5 relabels 1001's marker with that row's time.
        times.performItemClick(row, 5, 5);
        String fifth = text(row, R.id.id_stop_time);
        waitFor(() -> fifth.equals(labels().get("1001")));
    }

    @Test
    public void theStarAddsAndRemovesAFavourite() {
        GrtRoutesFragmentActivity routes = openRoutes();
        GrtMapActivity map = mapOf(routes, R.id.map_fragment);
        tapStop(routes, map, "1001");
        CheckBox star = (CheckBox) routes.findViewById(R.id.favourite_star);
        assertFalse(star.isChecked());
        // Starring stores the stop, route and headsign in the table and in both caches, keyed by
        // the stop id followed by the headsign.
        star.performClick();
        assertEquals(1, count("SELECT * FROM favourite_stops WHERE stop_id = '1001'"
                + " AND route_id = '7' AND trip_headsign = 'Downtown'"));
        assertEquals("1001", DatabaseHelper.favStopsMap.get("1001Downtown").favStopId);
        assertEquals(1, DatabaseHelper.favouriteStops.size());

        // The star follows the selected stop: it is off at 1002 and back on at 1001.
        tapStop(routes, map, "1002");
        assertFalse(star.isChecked());
        tapStop(routes, map, "1001");
        assertTrue(star.isChecked());

        star.performClick();
        assertEquals(0, count("SELECT * FROM favourite_stops"));
        assertFalse(DatabaseHelper.favStopsMap.containsKey("1001Downtown"));
        assertTrue(DatabaseHelper.favouriteStops.isEmpty());

        // Two stops whose ids share their first four characters: each unstarred one leaves the list.
        SQLiteDatabase db = helper().getWritableDatabase();
        // Adds a stop whose id is a prefix of 1006merged and copies that stop's departures to it,
        // so both stops lie on the same trips.
        db.execSQL("INSERT INTO stops VALUES ('1006', 'Central Station East', 43.4650, -80.5198)");
        db.execSQL("INSERT INTO stop_times SELECT trip_id, departure_time, '1006' FROM stop_times"
                + " WHERE stop_id = '1006merged'");
        // Restarting rebuilds the caches so the new stop appears on the map.
        restart();
        GrtRoutesFragmentActivity central = openRoutes();
        GrtMapActivity centralMap = pickRoute(central, 2, "1006");
        CheckBox centralStar = (CheckBox) central.findViewById(R.id.favourite_star);
        // Starring and then unstarring each stop must leave the favourites cache empty both times.
        for (String stop : List.of("1006", "1006merged")) {
            tapStop(central, centralMap, stop);
            centralStar.performClick();
            centralStar.performClick();
            assertTrue(DatabaseHelper.favouriteStops.isEmpty());
        }
    }

    @Test
    public void busesAtThisStopMovesTheSpinnerToThePickedTrip() {
        GrtRoutesFragmentActivity routes = openRoutes();
        tapStop(routes, mapOf(routes, R.id.map_fragment), "1003");
        waitForTimes(routes);
        // Tapping the stop title opens a dialog listing the routes that serve the stop.
        click(routes, R.id.stop_name_title);
        GrtRoutesForSelectedStopDialog dialog = waitForDialog(GrtRoutesForSelectedStopDialog.class);
        ListView list = (ListView) dialog.findViewById(R.id.routes_dialog_list_view);
        // Stop 1003 is served by all four routes.
        assertEquals("[7 Downtown, 7 Uptown, 12 Central Station, 12 Lakeside]", items(list));

        // Picking 12 Lakeside moves the spinner and loads that route's stops, while stop 1003
        // stays selected.
        list.performItemClick(null, 3, 3);
        Spinner spinner = (Spinner) routes.findViewById(R.id.routeSpinner);
        waitFor(() -> markers(mapOf(routes, R.id.map_fragment)).contains("1006merged"));
        assertEquals("12 Lakeside", spinner.getSelectedItem().toString());
        waitForTimes(routes);
        assertEquals("Main St / Third Ave", text(routes, R.id.stop_name_title));
    }

    @Test
    public void stopLookupButtonOpensTheLookupOnTheStop() {
        GrtRoutesFragmentActivity routes = openRoutes();
        tapStop(routes, mapOf(routes, R.id.map_fragment), "1001");
        click(routes, R.id.open_stops_lookup);
        GrtStopLookupFragmentActivity lookup = open(routes, GrtStopLookupFragmentActivity.class);
        draw(lookup);
        draw(lookup);
        MapView mapView = mapOf(lookup, R.id.stops_map_fragment).getMapView();
        assertEquals(DatabaseHelper.stopsMap.get("1001"), mapView.getMapCenter());
        // The lookup opens on the stop at zoom level 18, showing its neighbours, name and upcoming
        // buses.
        assertEquals(18, mapView.getZoomLevel());
        assertTrue(markers(mapOf(lookup, R.id.stops_map_fragment)).contains("1002"));
        assertEquals("Main St / First Ave", text(lookup, R.id.search_stop_name));
        assertEquals("Upcoming buses at stop #1001", text(lookup, R.id.upcoming_buses));
    }

    @Test
    public void recreatingTheScreenKeepsTheSelectedStop() {
        ActivityController<GrtRoutesFragmentActivity> controller = routesScreen(main);
        tapStop(controller.get(), mapOf(controller.get(), R.id.map_fragment), "1002");
        waitForTimes(controller.get());

        // recreate destroys the activity and rebuilds it from its saved state, as a rotation does.
        GrtRoutesFragmentActivity recreated = controller.recreate().get();
        waitFor(() -> "Main St / Second Ave".equals(text(recreated, R.id.stop_name_title)));
        waitForTimes(recreated);

        GrtMapActivity map = pickRoute(recreated, 3, "1006merged");
        assertEquals(Set.of("1003", "1004", "1005", "1006merged"), markers(map));

        // Turned while a stop's times are read: the dialog goes with the old screen.
        Semaphore busy = new Semaphore(0);
        // Holds the serial executor, so the stop's times are still being read when the screen is
        // turned.
        AsyncTask.SERIAL_EXECUTOR.execute(busy::acquireUninterruptibly);
        tapStop(recreated, map, "1005");
        // The progress dialog shows while reading the stop's times is held.
        ProgressDialog reading = waitForDialog(ProgressDialog.class);
        GrtRoutesFragmentActivity turned = controller.recreate().get();
        busy.release();
        // The old screen's dialog went with it, and the new screen reads the stop again and shows
        // its name.
        assertFalse(reading.isShowing());
        waitFor(() -> "Park Rd / Lake St".equals(text(turned, R.id.stop_name_title)));
        waitForTimes(turned);
    }

    GrtRoutesFragmentActivity openRoutes() {
        return routesScreen(main).get();
    }

    /** Opens Schedules from the main menu and waits for the first route's stops on the map. */
    static ActivityController<GrtRoutesFragmentActivity> routesScreen(GrtMainActivity main) {
        click(main, R.id.schedules);
        ActivityController<GrtRoutesFragmentActivity> controller =
                follow(main, GrtRoutesFragmentActivity.class);
        GrtMapActivity map = mapOf(controller.get(), R.id.map_fragment);
        waitFor(() -> !markers(map).isEmpty());
        // Drawing once gives the map a size and projection, so tapStop can place its taps.
        draw(controller.get());
        return controller;
    }

    /** Picks the route at the spinner position and waits until its stops, with the one given, load. */
    static GrtMapActivity pickRoute(GrtRoutesFragmentActivity routes, int position, String stopId) {
        ((Spinner) routes.findViewById(R.id.routeSpinner)).setSelection(position);
        // A frame lays the spinner out, which tells the screen of the pick; then its stops load.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        GrtMapActivity map = mapOf(routes, R.id.map_fragment);
        // Waiting for the given stop, with no loaders running, tells the new route's markers apart
        // from those left by the previous route.
        waitFor(() -> markers(map).contains(stopId)
                && !routes.getSupportLoaderManager().hasRunningLoaders());
        return map;
    }

    static ListView waitForTimes(GrtRoutesFragmentActivity routes) {
        ListView times = (ListView) routes.findViewById(R.id.stop_times_list);
        // Both the times list and the labels must fill, since either may come first.
        waitFor(() -> times.getCount() > 0 && !labels().isEmpty());
        return times;
    }

    static long distance(ListView times, int position) {
        // The absolute gap in milliseconds between a departure and now.
        return Math.abs(((Date) times.getItemAtPosition(position)).getTime() - System.currentTimeMillis());
    }

    static java.util.Map<String, String> labels() {
        // Maps stop ids to the trip time shown on each stop's marker.
        return DatabaseHelper.getInstance(null).tripDepartureTimesMap;
    }

    static Set<String> markers(GrtMapActivity map) {
        Set<String> titles = new HashSet<String>();
        GrtItemizedOverlay overlay = map.getGrtItemizedOverlay();
        // Before the first route loads there is no overlay, so the set is empty.
        if (overlay != null) {
            // Reads the overlay's private item list by reflection; each item's title is its stop
            // id.
            List<OverlayItem> items = ReflectionHelpers.getField(overlay, "mOverlays");
            for (OverlayItem item : items) {
                titles.add(item.getTitle());
            }
        }
        return titles;
    }
}
