/*
 * Runs the instrument screens under Robolectric. Each test starts the home screen through
 * AppStart, opens an instrument from a grid row and then touches buttons, taps the background,
 * sends accelerometer events or opens help. It checks the results in the shadow SoundPool, the
 * button views and the toasts. The helpers find a slot's image and title by the string tag "1",
 * "2" and so on under the screen's rootView. Anything the app must see at start-up, such as an
 * owned product or an accelerometer, is set up before AppStart.start.
 */
package br.com.nordeto.beatpercussion.controller.instrument;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static br.com.nordeto.beatpercussion.AppStart.PANDEIRO;
import static br.com.nordeto.beatpercussion.AppStart.RUMPI;
import static br.com.nordeto.beatpercussion.AppStart.SHEKERE;
import static br.com.nordeto.beatpercussion.AppStart.SURDOS;
import static br.com.nordeto.beatpercussion.AppStart.WHISTLE;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.nordeto.beatpercussion.AppStart;
import br.com.nordeto.beatpercussion.R;
import br.com.nordeto.beatpercussion.controller.HelpActivity;
import br.com.nordeto.beatpercussion.controller.InAppsActivity;
import br.com.nordeto.beatpercussion.controller.home.HomeActivity;
import br.com.nordeto.beatpercussion.model.Instrument;
import br.com.nordeto.beatpercussion.util.IabHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InstrumentJobsTest {

    /**
     * Set by each test before open is called, because open starts every instrument screen from
     * this home activity.
     */
    private HomeActivity home;

    @After
    public void resetStore() {
        // Runs after every test, so whatever AppStart.resetStore clears does not carry into the
        // next test.
        AppStart.resetStore();
    }

    /**
     * Opens the instrument at the given grid row and returns the created activity; the class is
     * the screen that row must start, so a row that starts another screen fails here.
     */
    private <T extends InstrumentActivity> T open(int row, Class<T> screen) {
        return AppStart.openFromGrid(home, row, screen).get();
    }

    private void startOwningEverything() {
        // The product id goes into the owned set before home is started, so home treats every
        // instrument as bought; rows such as RUMPI and SURDOS open their screen instead of the
        // purchase page.
        IabHelper.ownedProducts.add("br.com.nordeto.beatpercussion.premium_1");
        home = AppStart.start().get();
    }

    @Test
    public void eachInstrumentOpensTheScreenItsActivityNameNames() {
        // Given before start so the shake screen opened for SHEKERE has a sensor to listen to.
        AppStart.giveAccelerometer();
        startOwningEverything();
        open(PANDEIRO, InstrumentPortrait1Activity.class);
        open(RUMPI, InstrumentLandscapeActivity.class);
        open(SHEKERE, InstrumentShakeActivity.class);
        open(SURDOS, InstrumentPortrait2Activity.class);
        open(WHISTLE, InstrumentPortrait1Activity.class);
    }

    @Test
    public void anUnpurchasedInstrumentOpensItsPack() {
        // Nothing is owned here, so the RUMPI row is locked.
        home = AppStart.start().get();
        AppStart.clickRow((RecyclerView) home.findViewById(R.id.homeRecyclerView), RUMPI);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(InAppsActivity.class.getName(), intent.getComponent().getClassName());
        // The instrument carried to the purchase page holds the string's resource name, not its
        // shown text, so getResourceName is the expected value.
        assertEquals(RuntimeEnvironment.getApplication().getResources().getResourceName(R.string.rumpi),
                ((Instrument) intent.getSerializableExtra("instrument")).getName());
    }

    // The title or subtitle with this tag: findViewWithTag finds the button's image first
    private static TextView text(View view, String tag) {
        // Depth-first search of the tree that returns the first TextView whose tag equals the
        // given string; it returns null when no view matches.
        if (view instanceof TextView && tag.equals(view.getTag())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = text(((ViewGroup) view).getChildAt(i), tag);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static TextView text(InstrumentActivity screen, int tag) {
        // Slot tags are stored as strings, so slot 3 is looked up as "3".
        return text(screen.rootView, Integer.toString(tag));
    }

    private static ImageView image(InstrumentActivity screen, int tag) {
        // findViewWithTag returns the first match in tree order, which for a slot is its image.
        return (ImageView) screen.rootView.findViewWithTag(Integer.toString(tag));
    }

    // What each slot shows: its title, or null when the slot stays hidden
    private static List<String> shownTitles(InstrumentActivity screen, int slots) {
        // For slots 1 to slots, the image, the title and the tint must agree: a shown slot has a
        // visible title and a colour filter, a hidden one has neither; the whistle's three slots
        // give HIGH, LOW, null.
        List<String> titles = new ArrayList<>();
        for (int tag = 1; tag <= slots; tag++) {
            boolean shown = image(screen, tag).getVisibility() == View.VISIBLE;
            assertEquals(shown, text(screen, tag).getVisibility() == View.VISIBLE);
            assertEquals(shown, image(screen, tag).getColorFilter() != null);
            titles.add(shown ? text(screen, tag).getText().toString() : null);
        }
        return titles;
    }

    private static void touch(InstrumentActivity screen, int tag, float fractionX, int action) {
        // fractionX places the touch across the button's width, 0 at its left edge and 1 at its
        // right; the touch is always at half the height.
        View button = image(screen, tag);
        int[] location = new int[2];
        button.getLocationInWindow(location);
        // Raw coordinates on the screen, local ones on the button, as a touch of that finger gives
        MotionEvent event = MotionEvent.obtain(0, 0, action, location[0] + fractionX * button.getWidth(),
                location[1] + button.getHeight() / 2f, 0);
        // Shifting by the window position keeps the raw coordinates and makes the local ones
        // relative to the button. A 100 px wide button at x = 40 touched at 0.25 gives raw x 65
        // and local x 25.
        event.offsetLocation(-location[0], -location[1]);
        button.dispatchTouchEvent(event);
    }

    private static List<ShadowSoundPool.Playback> played(InstrumentActivity screen, int soundResource) {
        // Each playback the shadow SoundPool records carries its left volume and its loop count,
        // which the tests compare.
        return shadowOf(screen.soundPlayer.soundPool).getResourcePlaybacks(soundResource);
    }

    private static int openStreams(InstrumentActivity screen) {
        // Reads the private streamIDs list of the screen's SoundPlayer through AppStart's field
        // helper, counting the streams it still holds.
        return ((List<?>) AppStart.field(screen.soundPlayer, "streamIDs")).size();
    }

    @Test
    public void touchScreensShowTheirButtonsAndPlayThem() {
        AppStart.giveAccelerometer();
        startOwningEverything();

        InstrumentActivity pandeiro = open(PANDEIRO, InstrumentPortrait1Activity.class);
        assertEquals(Arrays.asList("OPEN", "SLAP", "MUTE"), shownTitles(pandeiro, 3));
        // A shown slot is tinted with the green colour through a PorterDuffColorFilter.
        assertEquals(ContextCompat.getColor(pandeiro, R.color.green), ((PorterDuffColorFilter) image(pandeiro, 1).getColorFilter()).getColor());
        // Tag 11 lies outside the three button slots; its label still shows on the pandeiro
        // screen.
        assertEquals("THUMB", text(pandeiro, 11).getText().toString());
        assertEquals(View.VISIBLE, text(pandeiro, 11).getVisibility());
        // slot 1 is on the screen's left half, slot 3 on its right half: the volume mirrors
        touch(pandeiro, 1, 0.25f, MotionEvent.ACTION_DOWN);
        // A touch a quarter across slot 1 gives a left volume of 0.25; the same quarter on slot 3
        // gives 1 - 0.25 = 0.75.
        assertEquals(0.25f, played(pandeiro, R.raw.pandeiro_open).get(0).leftVolume, 0.01f);
        touch(pandeiro, 3, 0.25f, MotionEvent.ACTION_DOWN);
        assertEquals(0.75f, played(pandeiro, R.raw.pandeiro_mute).get(0).leftVolume, 0.01f);

        assertEquals(Arrays.asList("HIGH", "LOW", null), shownTitles(open(WHISTLE, InstrumentPortrait1Activity.class), 3));
        assertEquals(Arrays.asList("OPEN", "SLAP", "BASS", "RIM"), shownTitles(open(RUMPI, InstrumentLandscapeActivity.class), 4));
        InstrumentActivity surdos = open(SURDOS, InstrumentPortrait2Activity.class);
        // All eight surdo slots show, and the three middle ones share the RIM title.
        assertEquals(Arrays.asList("FUNDO", "DOBRA", "CORTE", "RIM", "RIM", "RIM", "BELL", "SHAKER"), shownTitles(surdos, 8));
        touch(surdos, 7, 0.5f, MotionEvent.ACTION_DOWN);
        assertEquals(1, played(surdos, R.raw.surdo_bell).size());
    }

    @Test
    public void holdingTheMuteButtonMutesLaterHitsUntilReleased() {
        home = AppStart.start().get();
        InstrumentActivity pandeiro = open(PANDEIRO, InstrumentPortrait1Activity.class);
        // Slot 3 is held down, since no ACTION_UP follows until later.
        touch(pandeiro, 3, 0.5f, MotionEvent.ACTION_DOWN);
        assertEquals(1, played(pandeiro, R.raw.pandeiro_mute).size());
        touch(pandeiro, 1, 0.5f, MotionEvent.ACTION_DOWN);
        touch(pandeiro, 2, 0.5f, MotionEvent.ACTION_DOWN);
        // While the mute is held, slot 1 plays pandeiro_open_muted in place of pandeiro_open.
        assertEquals(1, played(pandeiro, R.raw.pandeiro_open_muted).size());
        // the slap has no muted sound of its own, so it still sounds
        assertEquals(1, played(pandeiro, R.raw.pandeiro_slap).size());
        // Releasing slot 3 ends the mute, so the next open hit is plain and the muted count stays
        // at 1.
        touch(pandeiro, 3, 0.5f, MotionEvent.ACTION_UP);
        touch(pandeiro, 1, 0.5f, MotionEvent.ACTION_DOWN);
        assertEquals(1, played(pandeiro, R.raw.pandeiro_open).size());
        assertEquals(1, played(pandeiro, R.raw.pandeiro_open_muted).size());
    }

    @Test
    public void aLoopPlaysUntilTheButtonIsReleased() {
        home = AppStart.start().get();
        InstrumentActivity whistle = open(WHISTLE, InstrumentPortrait1Activity.class);
        touch(whistle, 1, 0.5f, MotionEvent.ACTION_DOWN);
        // A loop of -1 makes SoundPool repeat the whistle until it is stopped, and its stream is
        // held while the finger stays down.
        assertEquals(-1, played(whistle, R.raw.whistle_high).get(0).loop);
        assertEquals(1, openStreams(whistle));
        touch(whistle, 1, 0.5f, MotionEvent.ACTION_UP);
        // The ACTION_UP stops the looped stream and drops it from the list.
        assertEquals(0, openStreams(whistle));

        InstrumentActivity pandeiro = open(PANDEIRO, InstrumentPortrait1Activity.class);
        touch(pandeiro, 2, 0.5f, MotionEvent.ACTION_DOWN);
        touch(pandeiro, 2, 0.5f, MotionEvent.ACTION_UP);
        // The slap plays once, with a loop of 0, and its stream is still listed after the release.
        assertEquals(0, played(pandeiro, R.raw.pandeiro_slap).get(0).loop);
        assertEquals(1, openStreams(pandeiro));
    }

    @Test
    public void tappingTheBackgroundBouncesTheShownButtons() {
        home = AppStart.start().get();
        InstrumentActivity whistle = open(WHISTLE, InstrumentPortrait1Activity.class);
        // The click animates only the slots that are shown; the whistle's hidden third slot gets
        // no animation.
        whistle.findViewById(R.id.instrumentBackgroundImageView).performClick();
        assertNotNull(image(whistle, 1).getAnimation());
        assertNotNull(image(whistle, 2).getAnimation());
        assertNull(image(whistle, 3).getAnimation());
    }

    @Test
    public void theHeadphonesHintShowsThreeTimesForAnInstrumentWithDetails() {
        home = AppStart.start().get();
        open(WHISTLE, InstrumentPortrait1Activity.class);
        // The whistle shows no hint; its help screen hides the details text, as the help test
        // checks.
        assertEquals(0, ShadowToast.shownToastCount());
        for (int time = 0; time < 4; time++) {
            open(PANDEIRO, InstrumentPortrait1Activity.class);
        }
        // Four openings of the pandeiro give three toasts in total, so the fourth shows none.
        assertEquals(3, ShadowToast.shownToastCount());
        assertEquals(home.getString(R.string.useHeadphonesOrAmplifier), ShadowToast.getTextOfLatestToast());
    }

    private static void shake(Sensor accelerometer, float x, float y) {
        // Delivers one accelerometer reading (x, y, 0) to every listener registered on the shadow
        // SensorManager; the sensor must be the one giveAccelerometer returned.
        SensorManager sensorManager = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensorManager).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[]{x, y, 0}).build());
    }

    @Test
    public void shakingTheShekerePlaysItsSounds() {
        Sensor accelerometer = AppStart.giveAccelerometer();
        home = AppStart.start().get();
        InstrumentActivity shekere = open(SHEKERE, InstrumentShakeActivity.class);
        assertEquals(View.VISIBLE, image(shekere, 3).getVisibility());

        // Thresholds with no saved settings: 10% of the range on X (2), 30% on Y (6)
        shake(accelerometer, 1.5f, 0);
        // Range 20: 1.5 is under the X threshold of 2, and 4 passes it.
        shake(accelerometer, 4, 0);
        // 5 adds no second high hit, because the positive X swing plays once until something arms
        // it again.
        shake(accelerometer, 5, 0);
        assertEquals(1, played(shekere, R.raw.shekere_high).size());
        // The volume is the reading over the range of 20: 4 / 20 = 0.2.
        assertEquals(0.2f, played(shekere, R.raw.shekere_high).get(0).leftVolume, 0.001f);
        shake(accelerometer, -3, 0);
        // The negative swing plays the low sound at 3 / 20 = 0.15.
        assertEquals(0.15f, played(shekere, R.raw.shekere_low).get(0).leftVolume, 0.001f);
        shake(accelerometer, 0, 5);
        // 5 is under the Y threshold of 6.
        assertEquals(0, played(shekere, R.raw.shekere_bass).size());
        shake(accelerometer, 0, 8);
        // 8 passes it, at 8 / 20 = 0.4.
        assertEquals(0.4f, played(shekere, R.raw.shekere_bass).get(0).leftVolume, 0.001f);
        // a Y hit arms the positive X swing again
        shake(accelerometer, 3, 9);
        assertEquals(2, played(shekere, R.raw.shekere_high).size());
        // Y stayed above its threshold from 8 to 9, so no second bass plays.
        assertEquals(1, played(shekere, R.raw.shekere_bass).size());
    }

    @Test
    public void shakeThresholdsFollowTheSensitivitySettingsWithAFloor() {
        Sensor accelerometer = AppStart.giveAccelerometer();
        home = AppStart.start().get();
        // Written before the shekere opens, and the screen then uses these values: 40 % on X is 8,
        // while 5 % on Y is raised to the floor.
        PreferenceManager.getDefaultSharedPreferences(home).edit()
                .putInt("accelerometerXKey", 40).putInt("accelerometerYKey", 5).apply();
        InstrumentActivity shekere = open(SHEKERE, InstrumentShakeActivity.class);
        shake(accelerometer, 7.5f, 0);
        // 7.5 stays under 8; a reading of exactly 8 plays, so reaching the threshold is enough.
        assertEquals(0, played(shekere, R.raw.shekere_high).size());
        shake(accelerometer, 8, 0);
        assertEquals(1, played(shekere, R.raw.shekere_high).size());
        // 5% on Y is floored to 10% of the range
        shake(accelerometer, 0, 1.5f);
        assertEquals(0, played(shekere, R.raw.shekere_bass).size());
        shake(accelerometer, 0, 0);
        // With the Y threshold at 2, 1.5 plays nothing; after a return to 0, 2.5 plays the bass.
        shake(accelerometer, 0, 2.5f);
        assertEquals(1, played(shekere, R.raw.shekere_bass).size());
    }

    @Test
    public void shakingTheSurdosPlaysTheirLastButtonOnlyOnX() {
        Sensor accelerometer = AppStart.giveAccelerometer();
        startOwningEverything();
        InstrumentActivity surdos = open(SURDOS, InstrumentPortrait2Activity.class);
        shake(accelerometer, 4, 0);
        shake(accelerometer, -4, 0);
        shake(accelerometer, 0, 10);
        // Each X swing, positive and negative, plays the surdos' SHAKER sound (slot 8), while the
        // strong Y reading plays nothing on these screens.
        assertEquals(2, played(surdos, R.raw.surdo_shaker).size());
        assertEquals(0, played(surdos, R.raw.surdo_corte).size());
    }

    private static int background(TextView label) {
        // Help labels are coloured through a ColorDrawable background, whose colour this reads.
        return ((ColorDrawable) label.getBackground()).getColor();
    }

    private static String label(HelpActivity help, int id) {
        return ((TextView) help.findViewById(id)).getText().toString();
    }

    @Test
    public void helpShowsTheMappedImageDetailsAndOneLabelPerSound() {
        home = AppStart.start().get();
        InstrumentActivity pandeiro = open(PANDEIRO, InstrumentPortrait1Activity.class);
        AppStart.chooseMenuItem(pandeiro, R.id.instrumentToolbar, "Help");
        HelpActivity help = AppStart.next(pandeiro, HelpActivity.class);
        // The help title is the instrument's name in capitals.
        assertEquals("LEATHER PANDEIRO", help.getTitle().toString());
        assertEquals(R.drawable.leather_pandeiro,
                shadowOf(((ImageView) help.findViewById(R.id.helpMappedInstrumentImageView)).getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, help.findViewById(R.id.helpDetailsTextView).getVisibility());
        // Three sounds fill the first three labels; the fourth stays empty with a width of 0.
        assertEquals(Arrays.asList("OPEN", "SLAP", "MUTE", ""), Arrays.asList(label(help, R.id.helpFirstTextView),
                label(help, R.id.helpSecondTextView), label(help, R.id.helpThirdTextView), label(help, R.id.helpForthTextView)));
        assertEquals(ContextCompat.getColor(help, R.color.purple), background((TextView) help.findViewById(R.id.helpThirdTextView)));
        assertEquals(0, help.findViewById(R.id.helpForthTextView).getLayoutParams().width);

        InstrumentActivity whistle = open(WHISTLE, InstrumentPortrait1Activity.class);
        AppStart.chooseMenuItem(whistle, R.id.instrumentToolbar, "Help");
        help = AppStart.next(whistle, HelpActivity.class);
        assertEquals(View.GONE, help.findViewById(R.id.helpDetailsTextView).getVisibility());
        // Two sounds go to the first and third labels, and the second label is squeezed to width
        // 0.
        assertEquals(Arrays.asList("HIGH", "", "LOW", ""), Arrays.asList(label(help, R.id.helpFirstTextView),
                label(help, R.id.helpSecondTextView), label(help, R.id.helpThirdTextView), label(help, R.id.helpForthTextView)));
        assertEquals(0, help.findViewById(R.id.helpSecondTextView).getLayoutParams().width);
        assertEquals(ContextCompat.getColor(help, R.color.orange), background((TextView) help.findViewById(R.id.helpThirdTextView)));
    }

    @Test
    public void helpLaysOutOneSoundAndFourOrMoreSounds() {
        AppStart.giveAccelerometer();
        // Only the hybrid product is owned here, and it is enough to open the surdos.
        IabHelper.ownedProducts.add("br.com.nordeto.beatpercussion.hybrid_1");
        home = AppStart.start().get();
        InstrumentActivity surdos = open(SURDOS, InstrumentPortrait2Activity.class);
        AppStart.chooseMenuItem(surdos, R.id.instrumentToolbar, "Help");
        HelpActivity help = AppStart.next(surdos, HelpActivity.class);
        // With eight buttons, the help shows the first four titles.
        assertEquals(Arrays.asList("FUNDO", "DOBRA", "CORTE", "RIM"), Arrays.asList(label(help, R.id.helpFirstTextView),
                label(help, R.id.helpSecondTextView), label(help, R.id.helpThirdTextView), label(help, R.id.helpForthTextView)));

        Instrument oneSound = surdos.instrument;
        // subList(3, 6) keeps the three RIM buttons, and the copy makes the list independent of
        // the one it was cut from. The list is replaced on the screen's own instrument.
        oneSound.setInstrumentButtonArrayList(new ArrayList<>(oneSound.getInstrumentButtonArrayList().subList(3, 6)));
        // Built straight from an intent, so help reads the edited instrument; three buttons of one
        // sound are laid out like two sounds, first and third.
        help = Robolectric.buildActivity(HelpActivity.class, new Intent().putExtra("instrument", oneSound)).setup().get();
        assertEquals(Arrays.asList("RIM", "", "RIM", ""), Arrays.asList(label(help, R.id.helpFirstTextView),
                label(help, R.id.helpSecondTextView), label(help, R.id.helpThirdTextView), label(help, R.id.helpForthTextView)));
        assertEquals(0, help.findViewById(R.id.helpSecondTextView).getLayoutParams().width);
    }
}
