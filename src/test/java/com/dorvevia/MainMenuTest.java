/*
 * Robolectric tests of the main menu and of what its first start does. They cover copying the
 * bundled timetable database, loading DatabaseHelper's static caches, and leaving out expired or
 * filtered timetable rows. They also check that a rotation during preparation completes, and that
 * each button starts the right screen or browser intent. Tests that change the installed database
 * call restart, so the caches are rebuilt from it.
 */
package com.dorvevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvevia.database.DatabaseHelper;
import com.dorvevia.favourites.GrtFavouriteStopsActivity;
import com.dorvevia.main.GrtMainActivity;
import com.dorvevia.main.Trip;
import com.dorvevia.routes.GrtRoutesFragmentActivity;
import com.dorvevia.stops.GrtStopLookupFragmentActivity;
import com.dorvevia.twitter.GrtTwitterFeedActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class MainMenuTest extends AndroidHost {

    @Test
    public void startCopiesTheTimetableAndFillsTheCaches() {
        assertTrue(main.findViewById(R.id.schedules).isShown());
        // FTSstops is a full-text table, and MATCH finds the single stop whose id is 1003.
        assertEquals(1, count("SELECT * FROM FTSstops WHERE FTSstops MATCH '1003'"));
        List<String> routes = new ArrayList<String>();
        for (Trip trip : DatabaseHelper.routesList) {
            routes.add(trip.toString());
        }
        // Routes are cached ordered by route number and then headsign.
        assertEquals("[7 Downtown, 7 Uptown, 12 Central Station, 12 Lakeside]", routes.toString());
        assertTrue(DatabaseHelper.stopsList.containsAll(List.of("1001", "1005", "1006merged")));
        assertEquals(6, DatabaseHelper.stopsList.size());
        // Coordinates are held in microdegrees, so latitude 43.465 is stored as 43465000.
        assertEquals(43465000, DatabaseHelper.stopsMap.get("1001").getLatitudeE6());
        assertEquals("Central Station", DatabaseHelper.stopsNameMap.get("1006merged"));
        // Each service id maps to the names of the days it runs, each name followed by a space.
        assertEquals("Mon Tue Wed Thu Fri ", DatabaseHelper.serviceIdMap.get("WEEKDAY"));
        assertEquals("Sun ", DatabaseHelper.serviceIdMap.get("SUNDAY"));
        assertTrue(DatabaseHelper.favouriteStops.isEmpty());

        // A second start finds the installed database and keeps it.
        helper().getWritableDatabase().execSQL("CREATE TABLE kept (x)");
        restart();
        // The marker table still exists and is empty. rawQuery would throw on a missing table if a
        // fresh copy had replaced the database.
        assertEquals(0, count("SELECT * FROM kept"));
    }

    @Test
    public void turningTheMenuWhileTheDatabaseIsPreparedFinishesInTheNewMenu() {
        // Holds the background queue, so the first menu is turned while its database is prepared.
        Semaphore busy = new Semaphore(0);
        // Tasks on the serial executor run one at a time, and any queued behind this blocked task
        // wait until busy is released.
        AsyncTask.SERIAL_EXECUTOR.execute(busy::acquireUninterruptibly);
        // Clearing the cache lets the last assertion tell whether the new menu's load filled it
        // again.
        DatabaseHelper.routesList.clear();
        ActivityController<GrtMainActivity> menu = Robolectric.buildActivity(GrtMainActivity.class).setup();
        // The dialog that the first menu shows while its database is prepared.
        Dialog first = ShadowDialog.getLatestDialog();
        menu.recreate();
        busy.release();
        // A dialog left on the destroyed menu is removed by the framework; dismissing it later throws.
        assertFalse(first.isShowing());
        Dialog second = ShadowDialog.getLatestDialog();
        // The new menu's dialog closes and its loaders finish once preparation completes.
        waitFor(() -> !second.isShowing() && !menu.get().getSupportLoaderManager().hasRunningLoaders());
        assertEquals(4, DatabaseHelper.routesList.size());
    }

    @Test
    public void timetableRulesLeaveOutExpiredServicesHighRoutesAndExpiredMergedStops() {
        SQLiteDatabase db = helper().getWritableDatabase();
        // An expired service that runs every day, with a route 7 trip to Old Town on it.
        db.execSQL("INSERT INTO calendar VALUES ('OLD', 1, 1, 1, 1, 1, 1, 1, 20130101, 20140303)");
        db.execSQL("INSERT INTO trips VALUES (7, 'OLD', 9001, 'Old Town')");
        // Route 205 uses a current service but is one of the high routes that the rules leave out.
        db.execSQL("INSERT INTO trips VALUES (205, 'WEEKDAY', 9002, 'Express')");
        // A merged stop served only by the expired trip.
        db.execSQL("INSERT INTO stops VALUES ('1007merged', 'Old Station', 43.4651, -80.5201)");
        db.execSQL("INSERT INTO stop_times VALUES (9001, '10:00:00', '1007merged')");
        restart();
        // Neither added trip adds a route, so the count stays at four.
        assertEquals(4, DatabaseHelper.routesList.size());
        assertFalse(DatabaseHelper.tripsMap.containsKey("7Old Town"));
        assertFalse(DatabaseHelper.stopsList.contains("1007merged"));
        // A stop left out of stopsList still keeps its name in stopsNameMap.
        assertEquals("Old Station", DatabaseHelper.stopsNameMap.get("1007merged"));
    }

    @Test
    public void aboutShowsTheAboutText() {
        click(main, R.id.about);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ViewGroup custom = (ViewGroup) dialog.findViewById(android.R.id.custom);
        TextView about = (TextView) custom.getChildAt(0);
        // The about dialog's custom view holds a TextView with the timetable's validity text.
        assertTrue(about.getText().toString().contains("valid for March 2014"));
    }

    @Test
    public void menuButtonsStartTheirScreensAndTheTripPlanner() {
        click(main, R.id.tripplanner);
        Intent browser = nextIntent(main);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The trip planner opens a browser VIEW intent rather than one of the app's screens.
        assertEquals("http://www.google.com/transit", browser.getDataString());
        int[] buttons = { R.id.schedules, R.id.stoplookup, R.id.favorites, R.id.twitter };
        Class<?>[] screens = { GrtRoutesFragmentActivity.class,
                GrtStopLookupFragmentActivity.class, GrtFavouriteStopsActivity.class,
                GrtTwitterFeedActivity.class };
        // getNextStartedActivity removes each intent it returns, so each click's intent is checked
        // in turn.
        for (int i = 0; i < buttons.length; i++) {
            click(main, buttons[i]);
            assertEquals(screens[i].getName(), nextIntent(main).getComponent().getClassName());
        }
    }

}
