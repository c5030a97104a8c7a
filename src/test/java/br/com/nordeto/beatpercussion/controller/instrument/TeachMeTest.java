/*
 * Runs the TeachMe screen, reached from an instrument's toolbar menu, under Robolectric. The tests
 * list and sort rhythms, preview them while spending the stored preview counts, and pick a rhythm.
 * The picked rhythm's result is returned to the instrument controller, which then plays it with
 * hand indicators and play and mute controls. Play-along lists songs served by the Songs provider,
 * registered under the MediaStore authority, and drives a MediaPlayer through its states. Sound
 * counts come from the shadow SoundPool, and preview counts are read back through DataBase.
 */
package br.com.nordeto.beatpercussion.controller.instrument;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static br.com.nordeto.beatpercussion.AppStart.PANDEIRO;
import static br.com.nordeto.beatpercussion.AppStart.SHEKERE;
import static br.com.nordeto.beatpercussion.AppStart.WHISTLE;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.PorterDuffColorFilter;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.nordeto.beatpercussion.AppStart;
import br.com.nordeto.beatpercussion.R;
import br.com.nordeto.beatpercussion.controller.InAppsActivity;
import br.com.nordeto.beatpercussion.controller.TeachMeActivity;
import br.com.nordeto.beatpercussion.controller.home.HomeActivity;
import br.com.nordeto.beatpercussion.model.DataBase;
import br.com.nordeto.beatpercussion.model.Rhythm;
import br.com.nordeto.beatpercussion.support.SoundPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TeachMeTest {

    /**
     * Created on the first open of a test and reused, so every later instrument in that test opens
     * from the same home screen.
     */
    private HomeActivity home;

    /**
     * Returns the controller rather than the activity, so tests can pause and resume the screen
     * and hand it results.
     */
    private <T extends InstrumentActivity> ActivityController<T> open(int row, Class<T> screen) {
        if (home == null) {
            home = AppStart.start().get();
        }
        return AppStart.openFromGrid(home, row, screen);
    }

    private static TeachMeActivity teachMe(InstrumentActivity screen) {
        // Chooses the "TeachMe" item in the instrument toolbar and returns the activity that this
        // started.
        AppStart.chooseMenuItem(screen, R.id.instrumentToolbar, "TeachMe");
        return AppStart.next(screen, TeachMeActivity.class);
    }

    private static RecyclerView list(TeachMeActivity teachMe) {
        return (RecyclerView) teachMe.findViewById(R.id.teachMeRecyclerView);
    }

    private static List<String> rhythms(TeachMeActivity teachMe) {
        return AppStart.texts(list(teachMe), R.id.teachMeRhythmTextView);
    }

    private static int drawable(View row, int imageViewId) {
        // The drawable resource the image was created from, as the shadow drawable records it.
        return shadowOf(((ImageView) row.findViewById(imageViewId)).getDrawable()).getCreatedFromResId();
    }

    private static List<Integer> icons(View row) {
        // The order is the icon, then the first, second and third star.
        return Arrays.asList(drawable(row, R.id.teachMeIcon), drawable(row, R.id.firstStar), drawable(row, R.id.secondStar), drawable(row, R.id.thirdStar));
    }

    private static int played(SoundPlayer soundPlayer, int soundResource) {
        return shadowOf(soundPlayer.soundPool).getResourcePlaybacks(soundResource).size();
    }

    private static List<Integer> playedEach(SoundPlayer soundPlayer, int... soundResources) {
        List<Integer> counts = new ArrayList<>();
        for (int soundResource : soundResources) {
            counts.add(played(soundPlayer, soundResource));
        }
        return counts;
    }

    /**
     * playedEach returns its counts in this order: open, mute, open muted, slap.
     */
    private static final int[] SAMBA_SOUNDS = {R.raw.pandeiro_open, R.raw.pandeiro_mute, R.raw.pandeiro_open_muted, R.raw.pandeiro_slap};

    @Test
    public void teachMeListsTheRhythmsAndSortsThem() {
        TeachMeActivity teachMe = teachMe(open(PANDEIRO, InstrumentPortrait1Activity.class).get());
        assertEquals(Arrays.asList("Samba", "Coco"), rhythms(teachMe));
        // Samba is playable with one star on; Coco shows the pro icon and three stars.
        assertEquals(Arrays.asList(R.drawable.play_teach_me, R.drawable.star_on, R.drawable.star_off, R.drawable.star_off),
                icons(AppStart.bind(list(teachMe), 0)));
        assertEquals(Arrays.asList(R.drawable.pro, R.drawable.star_on, R.drawable.star_on, R.drawable.star_on),
                icons(AppStart.bind(list(teachMe), 1)));

        // Sorting by easiest puts one-star Samba first, alphabetical order puts Coco first, and
        // sorting by hardest puts three-star Coco first; easiest is chosen twice to show the order
        // can go back.
        int[] sorts = {R.string.sortByEasiest, R.string.sortAlphabetically, R.string.sortByEasiest, R.string.sortByHardest};
        String[] firsts = {"Samba", "Coco", "Samba", "Coco"};
        for (int i = 0; i < sorts.length; i++) {
            AppStart.chooseMenuItem(teachMe, R.id.toolBar, teachMe.getString(sorts[i]));
            assertEquals(firsts[i], rhythms(teachMe).get(0));
        }
    }

    @Test
    public void anInstrumentWithoutRhythmsShowsTheEmptyState() {
        TeachMeActivity teachMe = teachMe(open(WHISTLE, InstrumentPortrait1Activity.class).get());
        assertEquals(View.VISIBLE, teachMe.findViewById(R.id.noTeachMeImageView).getVisibility());
        Toolbar bar = (Toolbar) teachMe.findViewById(R.id.toolBar);
        // With no rhythms the toolbar offers no sort items.
        assertEquals(0, bar.getMenu().size());
        assertEquals(0, list(teachMe).getAdapter().getItemCount());

        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof ImageButton) { // the close arrow
                bar.getChildAt(i).performClick();
            }
        }
        // The toolbar's navigation button, its only ImageButton, closes the screen.
        assertTrue(teachMe.isFinishing());
    }

    private static void preview(TeachMeActivity teachMe, int row) {
        // Clicks the preview button of a row that is already laid out on screen.
        AppStart.shownRow(list(teachMe), row).findViewById(R.id.previewButton).performClick();
    }

    private int storedPreviews(String rhythmName) {
        DataBase dataBase = new DataBase(home);
        // Stored rhythm names carry a prefix ending in "/", so the match is on the suffix; the
        // rhythms of the first stored instrument are searched.
        for (Rhythm rhythm : dataBase.queryRhythms(dataBase.queryInstruments().get(0))) {
            if (rhythm.getName().endsWith("/" + rhythmName)) {
                return rhythm.getNumberOfPreviewsAvailable();
            }
        }
        // An unknown rhythm fails the test instead of returning a count.
        throw new AssertionError(rhythmName);
    }

    @Test
    public void previewsPlayAndSpendTheUnpurchasedRhythmsPreviews() {
        TeachMeActivity teachMe = teachMe(open(PANDEIRO, InstrumentPortrait1Activity.class).get());
        SoundPlayer soundPlayer = (SoundPlayer) AppStart.field(teachMe, "soundPlayer");

        preview(teachMe, 0);
        AppStart.runFor(2000);
        // the open hit inside the mute event is muted; the slap after it is not
        assertEquals(Arrays.asList(1, 1, 1, 1), playedEach(soundPlayer, SAMBA_SOUNDS));
        // After Samba's preview, the stored count for samba is 3.
        assertEquals(3, storedPreviews("samba"));

        // Each Coco preview takes one from the stored count: 2, 1, then 0.
        for (int left = 2; left >= 0; left--) {
            preview(teachMe, 1);
            AppStart.runFor(900);
            assertEquals(left, storedPreviews("coco"));
        }
        // One slap from Samba and one from each of the three Coco previews make 4.
        assertEquals(4, played(soundPlayer, R.raw.pandeiro_slap));
        // With no previews left, the button opens the purchase page for that rhythm.
        preview(teachMe, 1);
        Intent pack = shadowOf(teachMe).getNextStartedActivity();
        assertEquals(InAppsActivity.class.getName(), pack.getComponent().getClassName());
        assertTrue(((Rhythm) pack.getSerializableExtra("rhythm")).getName().endsWith("/coco"));

        open(PANDEIRO, InstrumentPortrait1Activity.class);
        // After the pandeiro opens again, coco's stored count is 3 again.
        assertEquals(3, storedPreviews("coco"));
    }

    private static void pick(TeachMeActivity teachMe, int row) {
        AppStart.clickRow(list(teachMe), row);
    }

    @Test
    public void aPickedRhythmPlaysOnTheInstrumentWithTheHands() {
        ActivityController<InstrumentPortrait1Activity> controller = open(PANDEIRO, InstrumentPortrait1Activity.class);
        InstrumentActivity pandeiro = controller.get();
        TeachMeActivity teachMe = teachMe(pandeiro);
        pick(teachMe, 0);
        // Passes TeachMe's result back to the pandeiro controller, which starts the rhythm.
        AppStart.returnResult(controller, teachMe);

        assertEquals("Samba", ((TextView) pandeiro.findViewById(R.id.rhythmNameTextView)).getText().toString());
        assertEquals(View.VISIBLE, pandeiro.findViewById(R.id.teachMeControls_relativeLayout).getVisibility());
        assertEquals(View.VISIBLE, pandeiro.findViewById(R.id.portrait1HandIndicatorImagesLinearLayout).getVisibility());
        AppStart.runFor(3000);
        assertEquals(Arrays.asList(1, 1, 1, 1), playedEach(pandeiro.soundPlayer, SAMBA_SOUNDS));
        assertTrue(Arrays.asList(R.drawable.left_hand_indicator, R.drawable.right_hand_indicator)
                .contains(shadowOf(pandeiro.imageViewTeachMe1.getDrawable()).getCreatedFromResId()));

        // the mute control silences the next run, which the play control starts
        pandeiro.findViewById(R.id.teachMeControls_lastButton).performClick();
        pandeiro.findViewById(R.id.teachMeControls_firstButton).performClick();
        AppStart.runFor(2500);
        // The muted run adds no plays in 2500 ms.
        assertEquals(Arrays.asList(1, 1, 1, 1), playedEach(pandeiro.soundPlayer, SAMBA_SOUNDS));

        // a pause between runs doesn't stop the next one
        controller.pause();
        controller.resume();
        // The second click on the last control lets sound through again.
        pandeiro.findViewById(R.id.teachMeControls_lastButton).performClick();
        pandeiro.findViewById(R.id.teachMeControls_firstButton).performClick();
        // Only the open hit falls within the first 150 ms; after the pause, the rest of the run
        // stays silent over 1700 ms.
        AppStart.runFor(150);
        controller.pause();
        AppStart.runFor(1700);
        assertEquals(Arrays.asList(2, 1, 1, 1), playedEach(pandeiro.soundPlayer, SAMBA_SOUNDS));

        pick(teachMe(pandeiro), 1);
        // Row 1, Coco, is not owned, so picking it starts the purchase page.
        assertEquals(InAppsActivity.class.getName(), shadowOf(pandeiro).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theShakeScreenTintsItsButtonsForARhythm() {
        ActivityController<InstrumentShakeActivity> controller = open(SHEKERE, InstrumentShakeActivity.class);
        InstrumentShakeActivity shekere = controller.get();
        TeachMeActivity teachMe = teachMe(shekere);
        assertEquals(Arrays.asList("Maracatu"), rhythms(teachMe));
        pick(teachMe, 0);
        AppStart.returnResult(controller, teachMe);
        ImageView first = (ImageView) shekere.rootView.findViewWithTag("1");
        // Polls for up to 3000 ms until the first high hit plays, then checks the tint at that
        // moment.
        AppStart.waitUntil(() -> played(shekere.soundPlayer, R.raw.shekere_high) == 1, 3000);
        // While the rhythm plays the hit, slot 1 is tinted pink; 2000 ms later it is back to light
        // blue.
        assertEquals(ContextCompat.getColor(shekere, R.color.pink), ((PorterDuffColorFilter) first.getColorFilter()).getColor());
        AppStart.runFor(2000);
        assertEquals(ContextCompat.getColor(shekere, R.color.light_blue), ((PorterDuffColorFilter) first.getColorFilter()).getColor());
        assertEquals(Arrays.asList(2, 1, 1), playedEach(shekere.soundPlayer, R.raw.shekere_high, R.raw.shekere_low, R.raw.shekere_bass));
    }

    /** The device's songs, as MediaStore serves them. */
    public static class Songs extends ContentProvider {
        /**
         * Static, so the test can check after the query that the screen closed the cursor it was
         * served.
         */
        static Cursor served;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Ignores the URI, projection, selection and sort order, and serves the same two songs
            // to any query.
            MatrixCursor songs = new MatrixCursor(new String[]{MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST});
            songs.addRow(new Object[]{"/sdcard/Music/agua.mp3", "Água", "Banda"});
            songs.addRow(new Object[]{"/sdcard/Music/mar.mp3", "Mar", "Coral"});
            served = songs;
            return songs;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Test
    public void playAlongPlaysAPickedSong() {
        // Registered before the instrument opens, so TeachMe's song query reaches this provider.
        Robolectric.setupContentProvider(Songs.class, MediaStore.AUTHORITY);
        // Only mar.mp3 gets media info, a 60000 ms duration, which lets the shadow MediaPlayer
        // prepare and start it; row 1 picks that song.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sdcard/Music/mar.mp3"), new ShadowMediaPlayer.MediaInfo(60000, 0));
        ActivityController<InstrumentPortrait1Activity> controller = open(PANDEIRO, InstrumentPortrait1Activity.class);
        InstrumentActivity pandeiro = controller.get();
        TeachMeActivity teachMe = teachMe(pandeiro);
        teachMe.findViewById(R.id.playAlongButton).performClick();
        // Songs are listed in the provider's order, and the sort menu is empty in this mode.
        assertEquals(Arrays.asList("Água", "Mar"), AppStart.texts(list(teachMe), R.id.cell_teach_me_songs_titleTextView));
        assertEquals(Arrays.asList("Banda", "Coral"), AppStart.texts(list(teachMe), R.id.cell_teach_me_songs_artistTextView));
        assertEquals(0, ((Toolbar) teachMe.findViewById(R.id.toolBar)).getMenu().size());
        assertTrue(Songs.served.isClosed());

        pick(teachMe, 1);
        AppStart.returnResult(controller, teachMe);
        ShadowMediaPlayer song = shadowOf((MediaPlayer) AppStart.field(pandeiro, "mediaPlayer"));
        assertEquals(DataSource.toDataSource("/sdcard/Music/mar.mp3"), song.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, song.getState());
        pandeiro.findViewById(R.id.teachMeControls_lastButton).performClick();
        // The last control pauses the song, and the first control starts it again.
        assertEquals(ShadowMediaPlayer.State.PAUSED, song.getState());
        pandeiro.findViewById(R.id.teachMeControls_firstButton).performClick();
        assertEquals(ShadowMediaPlayer.State.STARTED, song.getState());

        // a second song lets the first go, and closing the screen the second
        teachMe = teachMe(pandeiro);
        teachMe.findViewById(R.id.playAlongButton).performClick();
        pick(teachMe, 1);
        AppStart.returnResult(controller, teachMe);
        // Picking a second song ends the first player, and destroying the screen ends the second
        // one.
        assertEquals(ShadowMediaPlayer.State.END, song.getState());
        ShadowMediaPlayer second = shadowOf((MediaPlayer) AppStart.field(pandeiro, "mediaPlayer"));
        controller.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, second.getState());
    }
}
