package br.com.nordeto.beatpercussion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import br.com.nordeto.beatpercussion.controller.SplashScreen;
import br.com.nordeto.beatpercussion.controller.home.HomeActivity;
import br.com.nordeto.beatpercussion.util.IabHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSensor;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Does the host's part of the app's start: launches HomeActivity, runs the splash it asks for and
 * hands the splash's result back, as Android would.
 */
public final class AppStart {

    private AppStart() {
    }

    /**
     * The returned controller is for home after the splash's result has been handled.
     */
    public static ActivityController<HomeActivity> start() {
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        // Home asks for the splash with a for-result start, and the splash is built from that
        // request's intent.
        ShadowActivity.IntentForResult forResult = shadowOf(home.get()).getNextStartedActivityForResult();
        // The same start also sits in the plain started-activity queue. Draining it means a later
        // next() sees only what the test triggers.
        shadowOf(home.get()).getNextStartedActivity();
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, forResult.intent).setup().get();
        // This loops the main thread until the splash finishes itself. After 10 seconds the test
        // fails instead of hanging.
        waitUntil(() -> splash.isFinishing(), 10000);
        ShadowActivity shadowSplash = shadowOf(splash);
        // Hands the splash's result code and data to home, as onActivityResult delivery would.
        shadowOf(home.get()).receiveResult(forResult.intent, shadowSplash.getResultCode(), shadowSplash.getResultIntent());
        idle();
        return home;
    }

    // Rows of the home grid, in shown-name order
    public static final int PANDEIRO = 0, RUMPI = 1, SHEKERE = 2, SURDOS = 3, WHISTLE = 4;

    /** Taps a row of the home grid and builds the screen that the tap starts. */
    public static <T extends Activity> ActivityController<T> openFromGrid(Activity home, int row, Class<T> screen) {
        clickRow((RecyclerView) home.findViewById(R.id.homeRecyclerView), row);
        return nextController(home, screen);
    }

    /** Runs what is due on the main thread, as Android's main loop would. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets timer threads run for this many real milliseconds while the main thread keeps looping. */
    public static void runFor(long millis) {
        // The clock is checked after each pass, so this may run one short pass past the given
        // time.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            sleep(2);
            idle();
        }
    }

    /**
     * Polls every 10 ms and drains the main looper between tries. A check that already passes
     * returns at once without idling.
     */
    public static void waitUntil(Check check, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!check.passes()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            sleep(10);
            idle();
        }
    }

    public interface Check {
        boolean passes();
    }

    /** Binds every row of a RecyclerView's adapter and returns the texts of the given TextView. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static List<String> texts(RecyclerView recyclerView, int textViewId) {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            texts.add(((TextView) bind(recyclerView, i).findViewById(textViewId)).getText().toString());
        }
        return texts;
    }

    /** Taps a row of a RecyclerView as shown on screen. */
    public static void clickRow(RecyclerView recyclerView, int position) {
        shownRow(recyclerView, position).performClick();
    }

    /** Scrolls a RecyclerView to a row and returns the row's view as shown on screen. */
    public static View shownRow(RecyclerView recyclerView, int position) {
        // Scrolling and idling lay the row out. Without that, findViewHolderForAdapterPosition
        // gives null for a row off screen.
        recyclerView.scrollToPosition(position);
        idle();
        return recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static View bind(RecyclerView recyclerView, int position) {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(recyclerView, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    /** Builds and shows the activity that the given one started last, as Android would. */
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        return nextController(from, expected).get();
    }

    public static <T extends Activity> ActivityController<T> nextController(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails, naming both classes, if the last started screen is of another class.
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup();
    }

    /** Hands a finished activity's result back to the one that started it, which pauses meanwhile. */
    public static void returnResult(ActivityController<? extends Activity> caller, Activity finished) {
        // Taking the caller's own pending request keeps the request code it sent.
        ShadowActivity.IntentForResult request = shadowOf(caller.get()).getNextStartedActivityForResult();
        // Pausing before and resuming after follows the order around onActivityResult on a device.
        caller.pause();
        shadowOf(caller.get()).receiveResult(request.intent, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        caller.resume();
        idle();
    }

    /** Selects the toolbar's menu item with this title, as a tap on it would. */
    public static void chooseMenuItem(Activity activity, int toolbarId, String title) {
        Menu menu = ((Toolbar) activity.findViewById(toolbarId)).getMenu();
        for (int i = 0; i < menu.size(); i++) {
            // Titles are compared by equals against the text. Every matching item is selected, not
            // just the first.
            if (menu.getItem(i).getTitle().equals(title)) {
                activity.onOptionsItemSelected(menu.getItem(i));
            }
        }
    }

    /** Reads a private field, for state that the screen shows nowhere else. */
    public static Object field(Object owner, String name) {
        // The walk goes up the superclasses because getDeclaredField sees only fields declared on
        // that exact class.
        for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(owner);
            } catch (NoSuchFieldException e) {
                // declared further up
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no field " + name);
    }

    /** Gives the device an accelerometer with a range of 20. */
    public static Sensor giveAccelerometer() {
        Application application = RuntimeEnvironment.getApplication();
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(accelerometer).setMaximumRange(20f);
        shadowOf((SensorManager) application.getSystemService(Context.SENSOR_SERVICE)).addSensor(accelerometer);
        // The feature flag is set as well, so a check through either the sensor manager or the
        // package manager finds an accelerometer.
        shadowOf(application.getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER, true);
        return accelerometer;
    }

    /** Puts the billing stand-in back to its own state: unpaid, owning nothing. */
    public static void resetStore() {
        // These fields are static and outlive a test. A paid flag or owned product left set would
        // leak into the next one.
        IabHelper.purchasesArePaid = false;
        IabHelper.ownedProducts.clear();
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // An interrupt fails the test instead of being swallowed.
            throw new AssertionError(e);
        }
    }
}
