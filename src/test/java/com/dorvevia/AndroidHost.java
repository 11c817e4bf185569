package com.dorvevia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlags;
import com.android.sdksandbox.flags.Flags;
import com.dorvevia.database.DatabaseHelper;
import com.dorvevia.main.GrtMainActivity;
import com.dorvevia.map.GrtMapActivity;
import com.dorvevia.map.GrtMapFragment;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * What the Android host does for the app under Robolectric: starts it from GrtMainActivity on the
 * bundled sample timetable, follows the intents it starts, draws its windows and delivers touches.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AndroidHost {
    protected GrtMainActivity main;

    @Before
    public void startApp() {
        // A spinner tells its listener once, when its selection is laid out, as on a device.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        ReflectionHelpers.setStaticField(DatabaseHelper.class, "grtDatabaseHelper", null);
        FeatureFlags flags = ReflectionHelpers.getStaticField(Flags.class, "FEATURE_FLAGS");
        FakeFeatureFlagsImpl hostFlags = new FakeFeatureFlagsImpl(flags);
        hostFlags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
        ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", hostFlags);
        main = launchMain();
    }

    /** Lets the work the test left running finish here, and not in the next test's app. */
    @After
    public void settleApp() throws Exception {
        Executor loaders = ReflectionHelpers.getStaticField(
                Class.forName("android.support.v4.content.ModernAsyncTask"), "THREAD_POOL_EXECUTOR");
        waitFor(() -> idle(AsyncTask.THREAD_POOL_EXECUTOR) && idle(loaders)
                && shadowOf(Looper.getMainLooper()).isIdle());
    }

    private static boolean idle(Executor executor) {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) executor;
        return pool.getActiveCount() == 0 && pool.getQueue().isEmpty();
    }

    /** Launches the main menu and waits until the database is ready and its caches are loaded. */
    protected GrtMainActivity launchMain() {
        GrtMainActivity activity = Robolectric.buildActivity(GrtMainActivity.class).setup().get();
        waitFor(() -> !DatabaseHelper.serviceIdMap.isEmpty()
                && !activity.getSupportLoaderManager().hasRunningLoaders());
        return activity;
    }

    /** Starts the app again in the same installation, as after its process was killed. */
    protected void restart() {
        helper().close();
        ReflectionHelpers.setStaticField(DatabaseHelper.class, "grtDatabaseHelper", null);
        main = launchMain();
    }

    static DatabaseHelper helper() {
        return DatabaseHelper.getInstance(null);
    }

    static int count(String sql) {
        Cursor cursor = helper().getReadableDatabase().rawQuery(sql, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /** Runs the main looper until the condition holds, while background threads do their work. */
    public static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting");
            }
            SystemClock.sleep(10);
        }
    }

    /** Follows the activity intent that the screen started, as the framework would. */
    protected static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> screen) {
        Intent intent = nextIntent(from);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    protected static <T extends Activity> T open(Activity from, Class<T> screen) {
        return follow(from, screen).get();
    }

    protected static Intent nextIntent(Activity from) {
        return shadowOf(from).getNextStartedActivity();
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Draws the activity's window, as a frame on the screen does. */
    protected static Bitmap draw(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(),
                Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        shadowOf(Looper.getMainLooper()).idle();
        return bitmap;
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    protected static <T extends Dialog> T waitForDialog(Class<T> type) {
        waitFor(() -> type.isInstance(ShadowDialog.getLatestDialog())
                && ShadowDialog.getLatestDialog().isShowing());
        return type.cast(ShadowDialog.getLatestDialog());
    }

    /** The rows of a list, as their items' text. */
    protected static String items(ListView list) {
        List<String> items = new ArrayList<String>();
        for (int i = 0; i < list.getCount(); i++) {
            items.add(String.valueOf(list.getItemAtPosition(i)));
        }
        return items.toString();
    }

    protected static GrtMapActivity mapOf(Activity activity, int fragmentId) {
        GrtMapFragment fragment = (GrtMapFragment) ((android.support.v4.app.FragmentActivity) activity)
                .getSupportFragmentManager().findFragmentById(fragmentId);
        return (GrtMapActivity) fragment.getHostedActivity();
    }

    /** Touches the host window at a point of the map, then lifts the finger there. */
    protected static void tapMap(Activity host, MapView map, Point at) {
        touch(host, map, MotionEvent.ACTION_DOWN, at.x, at.y);
        touch(host, map, MotionEvent.ACTION_UP, at.x, at.y);
    }

    /**
     * Taps a stop's marker just above its projected point, where the marker stands, after moving
     * the map to the stop when it is out of view.
     */
    protected static void tapStop(Activity host, GrtMapActivity mapActivity, String stopId) {
        MapView map = mapActivity.getMapView();
        GeoPoint stop = DatabaseHelper.stopsMap.get(stopId);
        Point at = map.getProjection().toPixels(stop, null);
        if (at.x < 10 || at.x > map.getWidth() - 10 || at.y < 30 || at.y > map.getHeight()) {
            map.getController().animateTo(stop);
            draw(host);
            at = map.getProjection().toPixels(stop, null);
        }
        at.y -= 5;
        tapMap(host, map, at);
    }

    protected static void touch(Activity host, View view, int action, float x, float y) {
        int[] origin = new int[2];
        view.getLocationInWindow(origin);
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, origin[0] + x, origin[1] + y, 0);
        host.getWindow().getDecorView().dispatchTouchEvent(event);
        event.recycle();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
