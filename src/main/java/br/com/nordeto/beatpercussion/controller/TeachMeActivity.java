/*
 * Shows an instrument's rhythms from DataBase and lets the user preview one by playing its events.
 * It returns either a chosen rhythm (result code 1) or a device song's file path (result code 2)
 * to the activity that started it. Two tab buttons swap the RecyclerView between CustomAdapter and
 * PlayAlongAdapter, the second fed by a MediaStore query. A preview tap loads the rhythm's events
 * and calls runTeachMe, whose Timer calls runEvent once per smallest interval; runEvent plays
 * matching events through SoundPlayer and schedules one-shot timers that end loops and simulated
 * mutes. isTeachMePlaying blocks new previews until the last event ends, and onDestroy asks
 * playback to stop through teachMeShouldStop.
 */
package br.com.nordeto.beatpercussion.controller;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.nordeto.beatpercussion.R;
import br.com.nordeto.beatpercussion.model.DataBase;
import br.com.nordeto.beatpercussion.model.Event;
import br.com.nordeto.beatpercussion.model.Instrument;
import br.com.nordeto.beatpercussion.model.InstrumentButton;
import br.com.nordeto.beatpercussion.model.Rhythm;
import br.com.nordeto.beatpercussion.support.SoundPlayer;
import br.com.nordeto.beatpercussion.support.Support;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Timer;
import java.util.TimerTask;

public class TeachMeActivity extends AppCompatActivity {

    // Getting the DataBase
    private DataBase dataBase;

    // Setup of the UI elements
    private RecyclerView recyclerView;
    private ImageView noTeachMeImageView;
    private Menu menu;

    private Instrument instrument;                       // The selected instrument
    /**
     * Buttons of the instrument in the order events address them: an event's positionInView of n
     * selects element n - 1, and the same index is passed to soundPlayer as the sound to play.
     */
    private ArrayList<InstrumentButton> instrumentButtonArrayList;
    private Timer timer;                                 // The timer to handle the rhythm playing

    private Rhythm rhythmToBePlayed;                    // The rhythm object to be played when user press certain button
    private ArrayList<Rhythm> rhythmArrayList;          // The instrument's rhythm array
    /**
     * Event most recently taken by runEvent; the finishing branch reads its duration to decide
     * when isTeachMePlaying is cleared.
     */
    private Event event;
    private ArrayList<Event> eventsArray;               // The instrument's events array

    long startTime;
    /**
     * Milliseconds of rhythm time reached by the preview clock; runEvent adds one smallest
     * interval per tick with events left, so after k such ticks it is k times that interval.
     */
    private long timeStamp;
    /**
     * Index of the next event in eventsArray to be matched; it runs one past the array's size to
     * give one extra tick before the timer is cancelled.
     */
    private int eventNumber;

    private CustomAdapter customAdapter;
    private boolean teachMeShouldRepeat;
    private Rhythm selectedRhythm;

    // Tab selection state
    private boolean isButtonRhythmsSelected = true;
    private boolean isButtonSongsSelected = false;

    // Handle Mute Buttons
    private boolean isSimulatedMuteButtonPressed;
    /**
     * True from a mute event until an ordinary event plays; its value at the moment an event's end
     * is scheduled is what finishEvent later receives.
     */
    private boolean shouldSetIsMuteButtonPressedToFalse;

    // Both flags are shared with the timer threads.
    private volatile boolean isTeachMePlaying;
    private boolean isPresented = true;
    /**
     * Raised by onDestroy and read on the next tick that still has events, which cancels the
     * preview timer and resets the flag to false.
     */
    private volatile boolean teachMeShouldStop = false;
    private SoundPlayer soundPlayer;
    /**
     * Rebuilt on each play-along tab click; each entry holds the file path, title and artist at
     * indexes 0, 1 and 2.
     */
    private ArrayList<ArrayList<String>> songsArrayList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teach_me);

        // Setup the toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);
        setTitle(R.string.teachMe);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_close_white);

        // Setup UI Elements
        noTeachMeImageView = (ImageView) findViewById(R.id.noTeachMeImageView);
        final Button rhythmsButton = (Button) findViewById(R.id.rhythmsButton);
        final Button playAlongButton = (Button) findViewById(R.id.playAlongButton);

        // The rhythms tab starts highlighted, matching the rhythm adapter that onCreate sets
        // below.
        rhythmsButton.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.rounded_button));

        rhythmsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // UI feedback
                playAlongButton.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));
                rhythmsButton.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.rounded_button));

                // Load rhythms
                recyclerView.setAdapter(customAdapter);

                // Allow to touch the cells again
                recyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {

                    @Override
                    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                        return false;
                    }

                    @Override
                    public void onTouchEvent(RecyclerView rv, MotionEvent e) {

                    }

                    @Override
                    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

                    }
                });

                // Prepare menu to load, without adding its items twice
                menu.clear();
                // Clearing first and then inflating again leaves the sort items present once;
                // onCreateOptionsMenu clears them again when there are no rhythms. The menu field
                // must already have been set by the system's first call.
                onCreateOptionsMenu(menu);

                // Restores the empty-state image that the play-along tab hides.
                if (rhythmArrayList.size() == 0) {
                    noTeachMeImageView.setVisibility(View.VISIBLE);
                }
            }
        });

        playAlongButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // UI feedback
                rhythmsButton.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));
                playAlongButton.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.rounded_button));

                // Hide the menu
                menu.clear();

                // Hide the empty state image
                noTeachMeImageView.setVisibility(View.INVISIBLE);

                // List of songs in the device
                // __________________________________________________________________________

                // Query the music files on the device
                Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                // Only rows whose IS_MUSIC column is non-zero are returned, sorted by title
                // ascending.
                String sel = MediaStore.Audio.Media.IS_MUSIC + "!= 0"; // extract music files only
                String order = MediaStore.Audio.Media.TITLE + " ASC"; // alphabetical order
                Cursor cursor = getContentResolver().query(uri, null, sel, null, order);
                // A fresh list per click, so switching tabs repeatedly does not stack duplicate
                // songs.
                songsArrayList = new ArrayList<ArrayList<String>>();

                // Get song data (file path, title, artist) from device
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    do {
                        ArrayList<String> currentSongArrayList = new ArrayList<String>();
                        // The add order matters: PlayAlongAdapter binds index 1 and 2 to title and
                        // artist and returns index 0 as the file path.
                        currentSongArrayList.add( cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA)) );
                        currentSongArrayList.add( cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE)) );
                        currentSongArrayList.add( cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST)) );
                        songsArrayList.add(currentSongArrayList);
                    } while (cursor.moveToNext());
                }
                // Closed once every row is copied; only the copied strings are used after this.
                cursor.close();

                // Set to show songs
                PlayAlongAdapter playAlongAdapter = new PlayAlongAdapter(getApplicationContext(), songsArrayList);
                recyclerView.setAdapter(playAlongAdapter);

                // Allow to touch the cells again
                recyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {

                    @Override
                    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                        return false;
                    }

                    @Override
                    public void onTouchEvent(RecyclerView rv, MotionEvent e) {

                    }

                    @Override
                    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

                    }
                });
            }
        });

        // Setup DataBase
        dataBase = new DataBase(getApplicationContext());

        // Init variables
        instrument = (Instrument) getIntent().getSerializableExtra("instrument");

        // Rhythms of the instrument passed in the launching intent under the instrument key; an
        // empty result shows the empty-state image and skips the sort.
        rhythmArrayList = dataBase.queryRhythms(instrument);

        if (rhythmArrayList.size() == 0) {
            noTeachMeImageView.setVisibility(View.VISIBLE);
        }
        else {

            // Sort the rhythms by the last character of their names, then alphabetically
            Collections.sort(rhythmArrayList, new Comparator<Rhythm>() {
                @Override
                public int compare(Rhythm t1, Rhythm t2) {

                    // Rhythm names are string resource names, so the comparator orders by the
                    // looked-up text and the order follows the device language.
                    String string1 = Support.getStringFromResourceName(t1.getName(),TeachMeActivity.this.getApplicationContext());
                    String string2 = Support.getStringFromResourceName(t2.getName(), TeachMeActivity.this.getApplicationContext());
                    // Each looked-up string must be non-empty, as its last character is read.
                    // Example: Samba B, Coco A and Afoxé A sort as Afoxé A, Coco A, Samba B, since
                    // A comes before B and ties fall back to the whole name ignoring case.
                    char lastCharacter1 = string1.charAt(string1.length() - 1);
                    char lastCharacter2 = string2.charAt(string2.length() - 1);

                    String letter1 = String.valueOf(lastCharacter1);
                    String letter2 = String.valueOf(lastCharacter2);
                    if (lastCharacter1 == lastCharacter2) {
                        return string1.compareToIgnoreCase(string2);
                    }

                    else {
                        return letter1.compareToIgnoreCase(letter2);
                    }
                }
            });

        }

        // runEvent indexes this list by each event's positionInView less one.
        instrumentButtonArrayList = dataBase.queryButtons(instrument);

        // The adapter holds the same list object the sort menu reorders, so notifyDataSetChanged
        // after a sort shows the new order.
        customAdapter = new CustomAdapter(rhythmArrayList, getApplicationContext());
        recyclerView = (RecyclerView) findViewById(R.id.teachMeRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(TeachMeActivity.this));
        recyclerView.setAdapter(customAdapter);

        // Allow to touch the cells again
        recyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {

            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {

            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

            }
        });

        // Prepare the sound player to play the sounds
        soundPlayer = new SoundPlayer(getApplicationContext(), instrument);
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        // Only raises the flag; a running preview timer sees it on its next tick with events left
        // and stops itself.
        teachMeShouldStop = true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Kept so the tab buttons can clear and rebuild the menu later.
        this.menu = menu;
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu_teach_me, this.menu);

        // Hides the menu if there isn't any rhythm available on this category
        if (rhythmArrayList.size() == 0) {

            this.menu.clear();
            return true;
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        super.onOptionsItemSelected(item);

        String menuItemTitle;
        // Items with a title are the sort entries; the home-as-up item is told apart by a null
        // title and handled in the else branch.
        if (item.getTitle() != null) { // sort items
            menuItemTitle = item.getTitle().toString();

            // Items are matched by their displayed title against the string resources, so each
            // menu title must equal its resource text.
            if (menuItemTitle.equals(getResources().getString(R.string.sortAlphabetically))) {

                Collections.sort(rhythmArrayList, new Comparator<Rhythm>() {
                    @Override
                    public int compare(Rhythm t1, Rhythm t2) {

                        // Compare the rhythm names looked up from their resource names
                        String string1 = Support.getStringFromResourceName(t1.getName(),TeachMeActivity.this.getApplicationContext());
                        String string2 = Support.getStringFromResourceName(t2.getName(), TeachMeActivity.this.getApplicationContext());
                        return string1.compareToIgnoreCase(string2);

                    }
                });

                // The sort reorders the list shared with customAdapter in place, then the notify
                // redraws every cell.
                customAdapter.notifyDataSetChanged();

            } else if (menuItemTitle.equals(getResources().getString(R.string.sortByEasiest))) {

                Collections.sort(rhythmArrayList, new Comparator<Rhythm>() {
                    @Override
                    public int compare(Rhythm t1, Rhythm t2) {

                        // Difficulties are compared as decimal strings, so 1 comes before 2 and 3;
                        // the hardest sort below swaps the arguments for the opposite order.
                        String string1 = String.valueOf(t1.getDifficulty());
                        String string2 = String.valueOf(t2.getDifficulty());
                        return string1.compareToIgnoreCase(string2);
                    }
                });

                customAdapter.notifyDataSetChanged();

            } else if (menuItemTitle.equals(getResources().getString(R.string.sortByHardest))) {

                Collections.sort(rhythmArrayList, new Comparator<Rhythm>() {
                    @Override
                    public int compare(Rhythm t1, Rhythm t2) {

                        String string1 = String.valueOf(t1.getDifficulty());
                        String string2 = String.valueOf(t2.getDifficulty());
                        return string2.compareToIgnoreCase(string1);
                    }
                });

                customAdapter.notifyDataSetChanged();

            }

        } else { // Back button
            // Closes this activity
            setResult(RESULT_CANCELED, getIntent());
            // Returns RESULT_CANCELED with the launching intent, so the caller gets no selection.
            finish();
        }
        return true;
    }

    // CUSTOMIZED ADAPTER
    private class CustomAdapter extends RecyclerView.Adapter<CustomAdapter.RhythmViewHolder> {

        /**
         * Same list object as the activity's rhythmArrayList, so sorts made there are seen here.
         */
        ArrayList<Rhythm> rhythmArrayList;
        Context context;

        // RecyclerView Adapter Constructor
        public CustomAdapter(ArrayList<Rhythm> rhythmArrayList, Context context) {
            this.rhythmArrayList = rhythmArrayList;
            this.context = context;
        }

        @Override
        public CustomAdapter.RhythmViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.cell_teach_me_recycler_view, parent, false);

            return new RhythmViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RhythmViewHolder holder, final int position) {

            final Rhythm rhythm = rhythmArrayList.get(position);

            // Purchased rhythms show the play icon, others the pro badge.
            holder.playTeachMeImageView.setImageDrawable(
                    rhythm.isPurchased()
                            ? ContextCompat.getDrawable(context, R.drawable.play_teach_me)
                            : ContextCompat.getDrawable(context, R.drawable.pro)
            );

            // The stored name is a string resource name, resolved here by identifier in this
            // package.
            holder.rhythmTextView.setText(getResources().getIdentifier(rhythm.getName(), "string", context.getPackageName()));

            // Difficulty display
            holder.star1ImageView.setImageResource(rhythm.getDifficulty() >= 1 ? R.drawable.star_on : R.drawable.star_off);
            // Stars light up to the difficulty: difficulty 2 lights the first and second and
            // leaves the third off; the third lights only at 3 or more.
            holder.star2ImageView.setImageResource(rhythm.getDifficulty() >= 2 ? R.drawable.star_on : R.drawable.star_off);
            holder.star3ImageView.setImageResource(rhythm.getDifficulty() < 3 ? R.drawable.star_off : R.drawable.star_on);

            // Keep the cell position in the button tag
            holder.previewButton.setTag(position);
            // The position tag is read back in the click, so each bound cell previews the rhythm
            // it currently shows even after the view is reused.
            holder.previewButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Only one preview may run; isTeachMePlaying stays true until the final timer
                    // in runEvent clears it, so taps in the meantime do nothing.
                    if (!isTeachMePlaying) {

                        int position = Integer.valueOf(v.getTag().toString());
                        Rhythm rhythm = rhythmArrayList.get(position);

                        // If the rhythm is purchased
                        if (rhythm.isPurchased()) {

                            teachMeShouldRepeat = true;
                            // Set before the timer starts, so a second tap in between is already
                            // blocked.
                            isTeachMePlaying = true;

                            rhythmToBePlayed = rhythm;
                            // Events are loaded fresh for each preview, and runEvent walks them in
                            // the returned order.
                            eventsArray = dataBase.queryEvents(rhythm);
                            runTeachMe();
                        }

                        // If the rhythm is not purchased, but still has previews available
                        else if (rhythm.getNumberOfPreviewsAvailable() != 0) {

                            // A preview of an unpurchased rhythm spends one of its previews and
                            // stores the new count before playing.
                            decreasePreviewsAvailableForRhythm(rhythm);

                            teachMeShouldRepeat = true;
                            isTeachMePlaying = true;

                            rhythmToBePlayed = rhythm;
                            eventsArray = dataBase.queryEvents(rhythm);
                            runTeachMe();
                        }
                        else {
                            // With no previews left, the purchase screen opens with the rhythm in
                            // the intent.
                            Intent intent = new Intent(context, InAppsActivity.class);
                            intent.putExtra("rhythm", rhythm);
                            startActivity(intent);
                        }
                    }
                }
            });
        }

        @Override
        public int getItemCount() {

            return rhythmArrayList.size();
        }

        // CustomAdapter Class for RecyclerView Cell.
        public class RhythmViewHolder extends RecyclerView.ViewHolder {

            ImageView playTeachMeImageView;
            TextView rhythmTextView;
            ImageView star1ImageView;
            ImageView star2ImageView;
            ImageView star3ImageView;
            Button previewButton;

            public RhythmViewHolder(View itemView) {

                super(itemView);

                playTeachMeImageView = (ImageView) itemView.findViewById(R.id.teachMeIcon);
                rhythmTextView = (TextView) itemView.findViewById(R.id.teachMeRhythmTextView);
                star1ImageView = (ImageView) itemView.findViewById(R.id.firstStar);
                star2ImageView = (ImageView) itemView.findViewById(R.id.secondStar);
                star3ImageView = (ImageView) itemView.findViewById(R.id.thirdStar);
                previewButton = (Button) itemView.findViewById(R.id.previewButton);

                // Return the selected rhythm, or offer its purchase
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // getAdapterPosition gives the tapped cell's current position in the list.
                        Rhythm rhythm = rhythmArrayList.get(getAdapterPosition());

                        // Checks if the rhythm is open or not
                        if (rhythm.isPurchased()) {
                            selectedRhythm = rhythm;
                            Intent intent = new Intent();
                            intent.putExtra("selectedRhythm", selectedRhythm);
                            intent.putExtra("songWasSelected", false);
                            // The mediaPlayer extra is a one-element array holding null, sent
                            // along with the rhythm and a false songWasSelected.
                            Parcelable[] mediaPlayer = {null};
                            intent.putExtra("mediaPlayer", mediaPlayer);

                            // Result code 1 marks a rhythm pick; the play-along adapter returns
                            // code 2 for a song.
                            setResult(1, intent);
                            finish();
                        }
                        else {
                            Intent intent = new Intent(context, InAppsActivity.class);
                            intent.putExtra("rhythm", rhythm);
                            startActivity(intent);
                        }
                    }
                });
            }
        }
    }

    // ______ Play Along Adapter
    private class PlayAlongAdapter extends RecyclerView.Adapter<PlayAlongAdapter.SongViewHolder> {

        private Context context;

        private ArrayList<ArrayList<String>> songsArrayList;

        // RecyclerView Adapter Constructor
        public PlayAlongAdapter(Context context, ArrayList<ArrayList<String>> songsArrayList) {
            this.context = context;
            this.songsArrayList = songsArrayList;
        }

        @Override
        public PlayAlongAdapter.SongViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View itemView = TeachMeActivity.this.getLayoutInflater().inflate(R.layout.cell_teach_me_songs, parent, false);
            return new SongViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(SongViewHolder holder, int position) {

            ArrayList<String> currentSong = songsArrayList.get(position);

            // Index 1 is the title and 2 the artist, per the order the query loop adds them.
            holder.titleTextView.setText(currentSong.get(1));
            holder.artistTextView.setText(currentSong.get(2));
        }

        @Override
        public int getItemCount() {

            return songsArrayList.size();
        }

        // PlayAlongAdapter Class for RecyclerView Cell.
        public class SongViewHolder extends RecyclerView.ViewHolder {

            private TextView titleTextView;
            private TextView artistTextView;
            private ImageView albumImageView;

            public SongViewHolder(View itemView) {

                super(itemView);

                titleTextView = (TextView) itemView.findViewById(R.id.cell_teach_me_songs_titleTextView);
                artistTextView = (TextView) itemView.findViewById(R.id.cell_teach_me_songs_artistTextView);

                // Setup on item click behavior
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Index 0 is the file path read from the DATA column.
                        String songFilePath = songsArrayList.get(getAdapterPosition()).get(0);
                        Intent intent = new Intent();
                        intent.putExtra("songFilePath", songFilePath);

                        // Code 2 marks a song pick, returning only its path.
                        setResult(2, intent);
                        finish();

                    }
                });
            }
        }
    }

    // Plays the rhythm to be played, checking its events at every smallest time interval
    private void runTeachMe() {

        // Start the rhythm
        timeStamp = 0;
        eventNumber = 0;
        // A new Timer per preview; its single background thread runs every runEvent call in turn,
        // so those calls never overlap each other.
        timer = new Timer();
        // Starts with no delay and repeats every smallest interval in ms; each run is one tick of
        // the preview clock.
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                runEvent();
            }
        }, 0, rhythmToBePlayed.getSmallestRealTimeInterval());
    }

    private void runEvent() {

        // Three phases: while events remain, match the next one; when eventNumber equals the size,
        // spend one more tick; after that, cancel the timer and schedule the end of playing.
        if (eventNumber < eventsArray.size()) {

            // Stop the rhythm once the activity has been destroyed
            if (teachMeShouldStop) {

                // Reset so a later preview is not stopped at once; no further ticks follow, since
                // the timer is cancelled.
                teachMeShouldStop = false;

                timer.cancel();
                isTeachMePlaying = false;

                Log.i("log1", "Should stop");
                Log.i("log1", "isTeachMePlaying = " + isTeachMePlaying);
            }

            // Or run the event
            else {

                // Only the event at eventNumber is checked each tick; later events wait until it
                // has played.
                event = eventsArray.get(eventNumber);

                // The real time in ms that the event should start
                long eventRealTime = (long) (event.getRelativeTime() / rhythmToBePlayed.getTempo());

                Log.i("log", "Timestamp: " + timeStamp + ", Event Real Time: " + eventRealTime + ", Event Number: " + eventNumber);

                // An event plays on the tick whose half-interval window holds its real time.
                // Example: relative time 1000 at tempo 2.0 gives 500 ms; with a 100 ms interval,
                // the tick at 500 passes as 500 < 550 and 500 >= 450, while the ticks at 400 and
                // 600 fail.
                if ( eventRealTime <   timeStamp + (rhythmToBePlayed.getSmallestRealTimeInterval() / 2.0)
                &&   eventRealTime >= (timeStamp - (rhythmToBePlayed.getSmallestRealTimeInterval() / 2.0)) ) {

                    Log.i("log", " ");
                    Log.i("log", "Time to play the sound!");
                    Log.i("log", " ");

                    // Playing the current event

                    int buttonID = event.getPositionInView() - 1;
                    // Events marked high play at 0.7, any other volume value at 0.3. buttonID is
                    // positionInView less one, so position 3 uses button index 2.
                    float volumeToPlay = event.getVolume().equals("high") ? 0.7f : 0.3f;

                    // MUTE BUTTON ACTION
                    // ________________________________________

                    InstrumentButton currentButton = instrumentButtonArrayList.get(event.getPositionInView() - 1);

                    // If it's a Mute button
                    if (currentButton.getIsMuteButton()) {

                        // Later ordinary events play with the muted flag until this mute event's
                        // end timer clears it.
                        isSimulatedMuteButtonPressed = true;
                        shouldSetIsMuteButtonPressedToFalse = true;

                        // Only if the mute button has a sound
                        if (currentButton.getMutedSoundResource() != null) {

                            // Play the muted sound
                            soundPlayer.play(buttonID, volumeToPlay, true);
                        }

                        // If the mute button interrupts, stop the sounds of the previously pressed buttons
                        if (currentButton.getInterruptOtherSounds()) {
                            // Runs whether or not a muted sound was played above.
                            soundPlayer.interruptOtherSounds();
                        }
                    }

                    // If it isn't a Mute button
                    else {

                        Log.i("log", "PLIM!!");
                        Log.i("log", " ");

                        // An ordinary event's own end leaves the mute state as it is.
                        shouldSetIsMuteButtonPressedToFalse = false;

                        // Play the ordinary sound
                        soundPlayer.play(buttonID, volumeToPlay, isSimulatedMuteButtonPressed);
                    }

                    // Looping buttons get a one-shot timer that stops the sound after
                    // soundRelativeDuration divided by tempo, e.g. 800 at tempo 2.0 stops it after
                    // 400 ms.
                    if (currentButton.getHasLoop()) {

                        long soundDurationForLoop = (long) (event.getSoundRelativeDuration() / rhythmToBePlayed.getTempo());
                        Timer playLoopSoundTimer = new Timer();
                        playLoopSoundTimer.schedule(new TimerTask() {
                            @Override
                            public void run() {

                                // Stops the loop, then this one-shot timer's thread
                                soundPlayer.stop();
                                playLoopSoundTimer.cancel();
                            }
                        }, soundDurationForLoop);
                    }

                    // Advanced only when an event plays, so a tick outside the window leaves the
                    // same event for the next tick.
                    eventNumber++;

                    // Same scaling as the start time: relativeDuration divided by tempo gives the
                    // delay after which finishEvent runs.
                    long eventRealDuration = (long) (event.getRelativeDuration() / rhythmToBePlayed.getTempo());
                    // The flag is taken now, so an ordinary event played before the timer fires
                    // does not keep a mute event's state set past its duration.
                    final boolean shouldEndMute = shouldSetIsMuteButtonPressedToFalse;
                    Timer realDurationTimer = new Timer();
                    realDurationTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            finishEvent(shouldEndMute);
                            realDurationTimer.cancel();
                        }
                    }, eventRealDuration);


                }

                // Added on every tick with events left, played or not, so timeStamp stays on
                // multiples of the interval.
                timeStamp += rhythmToBePlayed.getSmallestRealTimeInterval();
            }
        }

        else if (eventNumber == eventsArray.size()) {
            // The extra tick after the last event; the next tick takes the final branch.
            eventNumber++;
            timeStamp += rhythmToBePlayed.getSmallestRealTimeInterval();
        }

        else {

            // Cancelling from inside its own task ends the preview clock; the field is cleared and
            // runTeachMe makes a new one next time.
            timer.cancel();
            timer = null;

            Log.i("log", "Finished event number: " + eventNumber);
            Log.i("log", "Finished timestamp: " + timeStamp);

            // The last played event's duration delays clearing isTeachMePlaying, so a new preview
            // can start only after that final sound's span. The local timer here hides the field
            // just cleared.
            long eventRealDuration = (long) (event.getRelativeDuration() / rhythmToBePlayed.getTempo());
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {

                    isTeachMePlaying = false;

                }
            }, eventRealDuration);

            Log.i("log1", "Rhythm finished");
            Log.i("log1", "isTeachMePlaying = " + isTeachMePlaying);
            Log.i("log1", "Timestamp = " + timeStamp + " , Event number = " + eventNumber);


        }
    }

    /**
     * Ends the simulated mute when the finished event was a mute event.
     */
    private void finishEvent(boolean shouldSetIsMuteButtonPressedToFalse) {

        // The value copied when the event was scheduled, true only for mute events.
        if (shouldSetIsMuteButtonPressedToFalse) {
            isSimulatedMuteButtonPressed = false;
        }

    }

    private void decreasePreviewsAvailableForRhythm(Rhythm rhythm) {

        // Lowers the count by one and stores it, e.g. 3 becomes 2; the caller reaches this only
        // when the count is not 0.
        int numberOfPreviewsAvailable = rhythm.getNumberOfPreviewsAvailable();
        numberOfPreviewsAvailable--;
        rhythm.setNumberOfPreviewsAvailable(numberOfPreviewsAvailable);

        dataBase.updateNumberOfPreviewAvailable(rhythm);
    }
}
