/*
 * Exercises the home screen's other jobs: the ensembles tab and an ensemble's own instrument list,
 * the six drawer menu rows and what each starts, the sensitivity sliders with their stored values
 * and timed hints, the rate prompt driven by the numberOfAppLaunches preference, and the dialog
 * that confirms leaving. The checks read the intents that Robolectric records as started, the
 * latest toast or dialog, and the default shared preferences.
 */
package br.com.nordeto.beatpercussion.controller.home;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;

import br.com.nordeto.beatpercussion.AppStart;
import br.com.nordeto.beatpercussion.R;
import br.com.nordeto.beatpercussion.controller.AboutActivity;
import br.com.nordeto.beatpercussion.controller.settings.SensitivityActivity;
import br.com.nordeto.beatpercussion.controller.settings.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    /**
     * The store page that both the rate prompt and the menu's fifth row open, compared with the
     * started intent's data string.
     */
    private static final String MARKET = "market://details?id=br.com.nordeto.beatpercussion";

    /**
     * Set by each test that starts the app; tapMenuRow reads it.
     */
    private HomeActivity home;

    private SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    @Test
    public void ensemblesTabOpensAnEnsembleWithOnlyItsInstruments() {
        home = AppStart.start().get();
        TabLayout tabs = (TabLayout) home.findViewById(R.id.homeTabLayout);
        RecyclerView grid = (RecyclerView) home.findViewById(R.id.homeRecyclerView);

        // Tab 1 lists the ensembles in shown-name order.
        tabs.getTabAt(1).select();
        assertEquals(Arrays.asList("AFOXÉ", "SAMBA REGGAE"), AppStart.texts(grid, R.id.cell_home_textView));

        // Row 1 is samba reggae, whose screen shows its own title and image and only the three
        // instruments AppData links to it.
        AppStart.clickRow(grid, 1);
        SetActivity set = AppStart.next(home, SetActivity.class);
        assertEquals("Samba reggae", ((CollapsingToolbarLayout) set.findViewById(R.id.setCollapsingToolbar)).getTitle());
        assertEquals(R.drawable.samba_reggae, shadowOf(((ImageView) set.findViewById(R.id.setImageView)).getDrawable()).getCreatedFromResId());
        assertEquals(Arrays.asList("LEATHER PANDEIRO", "SURDOS TRIO", "WHISTLE"),
                AppStart.texts((RecyclerView) set.findViewById(R.id.setRecyclerView), R.id.cell_home_textView));

        tabs.getTabAt(0).select();
        // Back on tab 0, the grid again holds all five instruments.
        assertEquals(5, grid.getAdapter().getItemCount());
    }

    // Runs the drawer's slide frame by frame, as drawing would.
    private void slide(DrawerLayout drawer) {
        // 60 steps of 16 ms give about a second, enough for the slide to settle; computeScroll is
        // called after each step because that is where the drawer advances its slide.
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
    }

    private void tapMenuRow(int position) {
        ListView menu = (ListView) home.findViewById(R.id.menuListView);
        // performItemClick needs a row view, so one is built from the adapter; the position is
        // also passed as the row id.
        menu.performItemClick(menu.getAdapter().getView(position, null, menu), position, position);
        AppStart.idle();
    }

    @Test
    public void drawerMenuRowsDoWhatTheySay() {
        home = AppStart.start().get();
        DrawerLayout drawer = (DrawerLayout) home.findViewById(R.id.menuDrawer);
        // The home item opens the drawer, and the first menu row closes it again.
        shadowOf(home).clickMenuItem(android.R.id.home);
        slide(drawer);
        assertTrue(drawer.isDrawerOpen(Gravity.LEFT));
        tapMenuRow(0);
        slide(drawer);
        assertFalse(drawer.isDrawerOpen(Gravity.LEFT));

        tapMenuRow(1);
        // getNextStartedActivity takes the recorded intent off the queue, so each row's intent is
        // read right after its tap.
        Intent share = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(home.getString(R.string.shareText), share.getStringExtra(Intent.EXTRA_TEXT));

        tapMenuRow(2);
        SettingsActivity settings = AppStart.next(home, SettingsActivity.class);
        settings.findViewById(R.id.settingsSensitivityButton).performClick();
        assertEquals(SensitivityActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        // Row 3 starts an email intent of type message/rfc822 addressed to beatEmail; row 4 opens
        // the store page and row 5 the about screen.
        tapMenuRow(3);
        Intent contact = shadowOf(home).getNextStartedActivity();
        assertEquals("message/rfc822", contact.getType());
        assertArrayEquals(new String[]{home.getString(R.string.beatEmail)}, contact.getStringArrayExtra(Intent.EXTRA_EMAIL));

        tapMenuRow(4);
        assertEquals(MARKET, shadowOf(home).getNextStartedActivity().getDataString());

        tapMenuRow(5);
        AppStart.next(home, AboutActivity.class);
    }

    @Test
    public void contactUsWithoutAnEmailAppShowsTheToast() {
        home = AppStart.start().get();
        // checkActivities makes starting an activity fail when no app resolves the intent, as on a
        // device with no email app, so the toast shows and nothing is recorded as started.
        shadowOf((Application) RuntimeEnvironment.getApplication()).checkActivities(true);
        tapMenuRow(3);
        assertEquals(home.getString(R.string.noEmailClientFound), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void sensitivitySlidersSaveAndReset() {
        ActivityController<SensitivityActivity> controller = Robolectric.buildActivity(SensitivityActivity.class).setup();
        SensitivityActivity sensitivity = controller.get();
        SeekBar x = (SeekBar) sensitivity.findViewById(R.id.seekBar);
        SeekBar y = (SeekBar) sensitivity.findViewById(R.id.seekBar2);
        // The defaults are 20 for X and 30 for Y, out of a maximum of 45.
        assertEquals(20, x.getProgress());
        assertEquals(30, y.getProgress());
        assertEquals(45, x.getMax());

        // Moving a slider saves at once under its preference key, and a freshly built screen reads
        // the saved value back.
        x.setProgress(5);
        y.setProgress(40);
        assertEquals(5, preferences().getInt("accelerometerXKey", -1));
        assertEquals(40, preferences().getInt("accelerometerYKey", -1));
        assertEquals(5, ((SeekBar) Robolectric.buildActivity(SensitivityActivity.class).setup().get().findViewById(R.id.seekBar)).getProgress());

        // Reset writes the defaults 20 and 30 back to both keys.
        sensitivity.findViewById(R.id.sensitivityResetButton).performClick();
        assertEquals(20, preferences().getInt("accelerometerXKey", -1));
        assertEquals(30, preferences().getInt("accelerometerYKey", -1));

        ImageView yHint = (ImageView) sensitivity.findViewById(R.id.sensitivityImageView1);
        ImageView xHint = (ImageView) sensitivity.findViewById(R.id.sensitivityImageView2);
        // runFor lets the hints' timers run in real time: after 500 ms the hints show up and
        // right, and 1000 ms later the Y hint shows down.
        AppStart.runFor(500);
        assertEquals(R.drawable.mov_y_up, shadowOf(yHint.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.mov_x_right, shadowOf(xHint.getDrawable()).getCreatedFromResId());
        AppStart.runFor(1000);
        assertEquals(R.drawable.mov_y_down, shadowOf(yHint.getDrawable()).getCreatedFromResId());

        // the hints stop with the screen
        controller.pause().stop().destroy();
        AppStart.runFor(1000);
        assertEquals(R.drawable.mov_y_down, shadowOf(yHint.getDrawable()).getCreatedFromResId());
    }

    private void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        AppStart.idle();
    }

    @Test
    public void ratePromptOnTheFifthLaunch() {
        // A stored count of 4 makes this start the fifth launch, which shows the rate prompt; the
        // positive button opens the store page.
        preferences().edit().putInt("numberOfAppLaunches", 4).apply();
        home = AppStart.start().get();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals(MARKET, shadowOf(home).getNextStartedActivity().getDataString());
    }

    @Test
    public void ratePromptLaterAndDontAskAgain() {
        preferences().edit().putInt("numberOfAppLaunches", 4).apply();
        AppStart.start();
        answer(AlertDialog.BUTTON_NEUTRAL);
        // -5 is a default that no answer writes, so a missing key would fail the check; the
        // neutral answer resets the count to 0.
        assertEquals(0, preferences().getInt("numberOfAppLaunches", -5));

        preferences().edit().putInt("numberOfAppLaunches", 4).apply();
        AppStart.start();
        answer(AlertDialog.BUTTON_NEGATIVE);
        // The negative answer stores -1, and a later start leaves -1 unchanged.
        assertEquals(-1, preferences().getInt("numberOfAppLaunches", -5));

        AppStart.start();
        assertEquals(-1, preferences().getInt("numberOfAppLaunches", -5));
    }

    @Test
    public void ratePromptOnlyOnTheFifthLaunch() {
        // With 3 stored, this start is the fourth launch and no dialog appears.
        preferences().edit().putInt("numberOfAppLaunches", 3).apply();
        AppStart.start();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void backAsksBeforeLeaving() {
        home = AppStart.start().get();
        // Back shows a confirm dialog: the negative answer keeps the home screen open, and the
        // positive one finishes it.
        home.onBackPressed();
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(home.isFinishing());
        home.onBackPressed();
        answer(AlertDialog.BUTTON_POSITIVE);
        assertTrue(home.isFinishing());
    }
}
