/*
 * Robolectric tests of the favourite stops screen. Favourites are made by starring stops on the
 * routes screen, as a user does. The tests then check the list, tapping a row, deleting after a
 * long press, and whether favourites survive a timetable upgrade, against both the database and
 * DatabaseHelper's static caches. Expected departure times are worked out from the timetable
 * tables with separate SQL, so the assertions hold on any day and at any hour. Each helper idles
 * the main looper so that background loads finish before anything is asserted.
 */
package com.dorvevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;

import com.dorvevia.database.DatabaseHelper;
import com.dorvevia.favourites.FavStop;
import com.dorvevia.favourites.GrtFavouriteStopsActivity;
import com.dorvevia.map.GrtMapActivity;
import com.dorvevia.routes.GrtRoutesFragmentActivity;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class FavouritesTest extends AndroidHost {

    @Test
    public void listShowsFavouritesByRouteWithTheirNextDepartureToday() {
        addFavourites();
        GrtFavouriteStopsActivity favourites = openFavourites();
        ListView list = (ListView) favourites.findViewById(R.id.favourite_stops_list);
        // One row for each of the three stars.
        assertEquals(3, list.getCount());
        // Rows are ordered by route number and then headsign, so 7 comes before 12, and not in the
        // order addFavourites starred them (1005, 1002, 1003).
        String[][] expected = { { "7", "Downtown", "1003", "Main St / Third Ave" },
                { "7", "Uptown", "1002", "Main St / Second Ave" },
                { "12", "Lakeside", "1005", "Park Rd / Lake St" } };
        for (int i = 0; i < expected.length; i++) {
            // Passing a null convertView makes the adapter build a fresh row, so every position
            // can be read, including rows off screen.
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(expected[i][0], text(row, R.id.id_fav_route_id));
            assertEquals(expected[i][1], text(row, R.id.id_fav_trip_headsign));
            assertEquals(expected[i][2], text(row, R.id.id_fav_stop_id));
            assertEquals(expected[i][3], text(row, R.id.id_fav_stop_name));
            assertEquals(nextDeparture(expected[i]), text(row, R.id.id_fav_stop_time));
            // The time-remaining field is empty exactly when no departure is left today and the
            // time shows "-".
            assertEquals(text(row, R.id.id_fav_stop_time).equals("-"),
                    text(row, R.id.id_fav_stop_time_remaining).isEmpty());
        }
    }

    @Test
    public void tappingAFavouriteOpensItsRouteAndStop() {
        addFavourites();
        GrtFavouriteStopsActivity favourites = openFavourites();
        ListView list = (ListView) favourites.findViewById(R.id.favourite_stops_list);
        // Row 2 is the 12 Lakeside favourite at stop 1005.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        // The click starts the routes screen by intent, and open builds that screen from the
        // intent.
        GrtRoutesFragmentActivity routes = open(favourites, GrtRoutesFragmentActivity.class);
        RoutesScreenTest.waitForTimes(routes);
        assertEquals("12 Lakeside",
                String.valueOf(((Spinner) routes.findViewById(R.id.routeSpinner)).getSelectedItem()));
        assertEquals("Park Rd / Lake St", text(routes, R.id.stop_name_title));
    }

    @Test
    public void longPressAsksBeforeDeletingAFavourite() {
        addFavourites();
        GrtFavouriteStopsActivity favourites = openFavourites();
        ListView list = (ListView) favourites.findViewById(R.id.favourite_stops_list);
        // A long press on row 1, 1002 Uptown, must only ask, and must start no screen.
        AlertDialog dialog = longPress(favourites, list, 1);
        assertEquals("Do you want to delete this Favourite stop?",
                String.valueOf(shadowOf(dialog).getMessage()));
        assertNull(nextIntent(favourites));
        // Cancelling keeps all three rows in the table and leaves the screen open.
        press(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(3, count("SELECT * FROM favourite_stops"));
        assertFalse(favourites.isFinishing());

        // Confirming removes the row from the table, the adapter and favStopsMap, whose key is the
        // stop id followed by the headsign. It also shows a toast and finishes the screen.
        press(longPress(favourites, list, 1), DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, count("SELECT * FROM favourite_stops WHERE stop_id = '1002'"));
        assertEquals(2, list.getAdapter().getCount());
        assertFalse(DatabaseHelper.favStopsMap.containsKey("1002Uptown"));
        assertEquals("Deleted 1002 Uptown", ShadowToast.getTextOfLatestToast());
        assertTrue(favourites.isFinishing());
    }

    @Test
    public void aNewerTimetableReplacesTheDatabaseAndKeepsFavouritesWhoseStopsRemain() {
        addFavourites();
        // Makes the installed database look older. It gets one favourite whose stop is absent from
        // the bundled timetable, one whose stop is present, and a table that the bundled copy
        // lacks.
        SQLiteDatabase installed = helper().getWritableDatabase();
        installed.execSQL("INSERT INTO favourite_stops VALUES ('8888', 'Gone', '7', 'Uptown')");
        installed.execSQL("INSERT INTO favourite_stops VALUES ('1006merged', 'Central Station', '12',"
                + " 'Central Station')");
        installed.execSQL("CREATE TABLE old_timetable (x)");
        // A version below the bundled 20140303 makes the next start replace the database file.
        installed.setVersion(20131201);
        restart();
        // The extra table is gone, which shows the file was replaced, and the new timetable's six
        // stops are indexed.
        assertEquals(0, count("SELECT * FROM sqlite_master WHERE name = 'old_timetable'"));
        assertEquals(6, count("SELECT * FROM FTSstops"));
        // The three starred favourites and 1006merged are carried over, while 8888 is dropped.
        assertEquals(4, count("SELECT * FROM favourite_stops"));
        assertEquals(0, count("SELECT * FROM favourite_stops WHERE stop_id = '8888'"));
        assertEquals(1, count("SELECT * FROM favourite_stops WHERE stop_id = '1006merged'"));
        assertEquals(4, DatabaseHelper.favouriteStops.size());
        assertEquals(20140303, helper().getReadableDatabase().getVersion());

        GrtRoutesFragmentActivity routes = RoutesScreenTest.routesScreen(main).get();
        // Spinner position 2 is 12 Central Station. The carried-over favourite still shows its
        // star there.
        starStop(routes, 2, "1006merged");
        assertTrue(((CheckBox) routes.findViewById(R.id.favourite_star)).isChecked());
    }

    /** Stars three stops on the routes screen, as the user does. */
    private void addFavourites() {
        GrtRoutesFragmentActivity routes = RoutesScreenTest.routesScreen(main).get();
        // Each pair is a spinner position and a stop on that route: 3 is 12 Lakeside, 1 is 7
        // Uptown and 0 is 7 Downtown.
        Object[][] stars = { { 3, "1005" }, { 1, "1002" }, { 0, "1003" } };
        for (Object[] star : stars) {
            starStop(routes, (Integer) star[0], (String) star[1]);
            // With the stop selected, clicking the star saves that stop, route and headsign as a
            // favourite.
            click(routes, R.id.favourite_star);
        }
        assertEquals(3, DatabaseHelper.favouriteStops.size());
    }

    /** Picks the route at the spinner position and taps the stop, so that its star shows. */
    private static void starStop(GrtRoutesFragmentActivity routes, int position, String stopId) {
        GrtMapActivity map = RoutesScreenTest.pickRoute(routes, position, stopId);
        // Drawing lays out the map so the stop's projected pixel is valid before the tap.
        draw(routes);
        tapStop(routes, map, stopId);
        RoutesScreenTest.waitForTimes(routes);
    }

    private GrtFavouriteStopsActivity openFavourites() {
        click(main, R.id.favorites);
        GrtFavouriteStopsActivity favourites = open(main, GrtFavouriteStopsActivity.class);
        // Waits until each favourite that still has a departure today has a non-null favTime. A
        // favourite with no departure left is not waited on.
        waitFor(() -> {
            for (FavStop favStop : DatabaseHelper.favouriteStops) {
                String[] row = { favStop.favRouteId, favStop.favTripHeadsign, favStop.favStopId };
                if (favStop.favTime == null && !nextDeparture(row).equals("-")) {
                    return false;
                }
            }
            return true;
        });
        return favourites;
    }

    /** Holds a finger on the row past the long-press timeout, then lifts it. */
    private static AlertDialog longPress(GrtFavouriteStopsActivity favourites, ListView list, int position) {
        // getChildAt indexes the rows laid out on screen, not the adapter, so the position must be
        // a visible row.
        View row = list.getChildAt(position);
        touch(favourites, row, MotionEvent.ACTION_DOWN, 10, 10);
        // Moving the looper clock on by a second, while the finger is down, passes the long-press
        // timeout, so the long click fires before the UP.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        touch(favourites, row, MotionEvent.ACTION_UP, 10, 10);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void press(AlertDialog dialog, int button) {
        // Waiting for the dialog to close makes sure its button listener has run before the test
        // asserts.
        dialog.getButton(button).performClick();
        waitFor(() -> !dialog.isShowing());
    }

    /** The favourite's next departure today as the list shows it, or "-" when none is left. */
    private static String nextDeparture(String[] favourite) {
        Date now = new Date();
        // Today's day name in English and lower case, such as "monday". It is used as the name of
        // the calendar column that holds 1 on the days a service runs.
        String day = new SimpleDateFormat("EEEE", Locale.US).format(now).toLowerCase(Locale.US);
        // The earliest departure at or after now, for this route, headsign and stop, on trips
        // whose service runs today. Zero-padded "HH:mm:ss" strings compare correctly as text.
        Cursor cursor = helper().getReadableDatabase().rawQuery(
                "SELECT min(departure_time) FROM stop_times JOIN trips USING (trip_id)"
                        + " JOIN calendar USING (service_id) WHERE route_id = ? AND trip_headsign = ?"
                        + " AND stop_id = ? AND " + day + " = 1 AND departure_time >= ?",
                new String[] { favourite[0], favourite[1], favourite[2],
                        new SimpleDateFormat("HH:mm:ss").format(now) });
        cursor.moveToFirst();
        String next = cursor.getString(0);
        cursor.close();
        // min over no rows yields a null column, which the list shows as "-".
        if (next == null) {
            return "-";
        }
        // Puts the departure's hour and minute on today's date, so "14:05:00" formats as 02:05 PM.
        Calendar time = Calendar.getInstance();
        time.set(Calendar.HOUR_OF_DAY, Integer.parseInt(next.substring(0, 2)));
        time.set(Calendar.MINUTE, Integer.parseInt(next.substring(3, 5)));
        return new SimpleDateFormat("hh:mm aa").format(time.getTime());
    }
}
