/*
 * Shows a percussion instrument and plays its sounds: each tagged view in the layout is matched by
 * number to a button loaded from the database, and touches on those views play sounds through
 * SoundPlayer, with volume taken from where the finger lands. For shake instruments on devices
 * with an accelerometer, onSensorChanged plays sounds when acceleration crosses thresholds,
 * alternating between directions. A teach-me mode starts when TeachMeActivity returns a rhythm and
 * runs on Timer threads. runTeachMe ticks runEvent at the rhythm's smallest interval; runEvent
 * matches the current event to the elapsed time and calls animateTeachMe, which shows a hand
 * indicator on the UI thread, plays the sound and schedules finishEvent to hide it. These methods
 * share eventNumber, timeStamp, event, isMuteButtonPressed and flags that onPause and the control
 * buttons set, and onCreate calls no setContentView, so the layout must already be set when it
 * runs.
 */
package br.com.nordeto.beatpercussion.controller.instrument;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.BounceInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.nordeto.beatpercussion.R;
import br.com.nordeto.beatpercussion.controller.HelpActivity;
import br.com.nordeto.beatpercussion.controller.TeachMeActivity;
import br.com.nordeto.beatpercussion.model.DataBase;
import br.com.nordeto.beatpercussion.model.Event;
import br.com.nordeto.beatpercussion.model.Instrument;
import br.com.nordeto.beatpercussion.model.InstrumentButton;
import br.com.nordeto.beatpercussion.model.Rhythm;
import br.com.nordeto.beatpercussion.support.SoundPlayer;
import br.com.nordeto.beatpercussion.support.Support;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Base activity for the instrument screens; subclasses such as InstrumentShakeActivity and
 * InstrumentPortrait2Activity are compared against by class in onResume and bounceView.
 */
public class InstrumentActivity extends AppCompatActivity implements SensorEventListener {

    // General properties
    private DataBase dataBase;
    /**
     * Top view of the window; button views are looked up by tag from here, and the teach-me
     * indicator views are added to it.
     */
    protected ViewGroup rootView;
    /**
     * Divides the rhythm tempo in teach me, so events play slower: with tempo 1, an event at
     * relative time 300 lands at 300 / 0.75 = 400 ms.
     */
    protected double speedMultiplier = 0.75;

    // Instrument properties
    protected Instrument instrument;
    /**
     * Plays button sounds by index into the instrument's button list, for touch, shake and
     * teach-me alike.
     */
    protected SoundPlayer soundPlayer;
    /**
     * True while a mute button is held down, or while a teach-me mute event is in effect;
     * getIsMutedSound and animateTeachMe read it to choose the muted variant of a sound.
     */
    protected boolean isMuteButtonPressed;
    /**
     * Shown together with handsTextsLinearLayout when teach me starts, on every activity except
     * InstrumentShakeActivity.
     */
    protected LinearLayout handsImagesLinearLayout;
    protected LinearLayout handsTextsLinearLayout;

    // Shake Instrument Properties
    private SensorManager sensorManager;
    /**
     * Set only by initializeSensor; stays null when the instrument isn't a shake instrument or the
     * device lacks an accelerometer.
     */
    private Sensor accelerometerSensor;
    /**
     * Direction gate for x-axis hits: a value of 0 or more arms a positive swing and -1 arms a
     * negative one, so a single shake can't trigger the same side twice in a row.
     */
    private int lastDirectionX;
    /**
     * Direction gate for y-axis hits: 0 or more arms an upward hit, and a negative value waits
     * until the reading drops below 1 to re-arm.
     */
    private int lastDirectionY;
    /**
     * Sensor's maximum reading; thresholds are a share of it and getVolume(float) divides by it.
     */
    private float sensorMaximumRange;
    /**
     * Pulsed with a short scale animation on each touch or shake hit.
     */
    private ImageView instrumentImageView;
    /**
     * Plays the song chosen in TeachMeActivity; replaced on each new song and released in
     * onDestroy.
     */
    private MediaPlayer mediaPlayer;
    private String songFilePath;
    private boolean isSongsPlaying;

    // Teach Me Properties
    private TextView rhythmNameTextView;
    /**
     * Set when TeachMeActivity returns a rhythm; onResume consumes it and clears it, so the
     * teach-me views are built once per choice.
     */
    protected boolean shouldStartTeachMe;
    /**
     * Toggled by the teach-me mute button; while true, animateTeachMe still moves the indicators
     * but plays no sound.
     */
    protected boolean isTeachMeMuted;
    /**
     * Guards the rhythm play button so a second run can't start while one is active; runEvent
     * clears it when a run ends or is stopped.
     */
    private boolean isTeachMePlaying;
    /**
     * Set by onPause; runEvent checks it on its next tick while events remain, then cancels the
     * timer and clears both flags.
     */
    private boolean teachMeShouldStop;
    /**
     * Set when TeachMeActivity returns a song, which makes onResume set up the song play and pause
     * buttons instead of the rhythm controls.
     */
    private boolean songsIsRunning;
    /**
     * Copied into each finishEvent call so that only the end of a mute event releases
     * isMuteButtonPressed.
     */
    protected boolean shouldSetIsMuteButtonPressedToFalse;
    /**
     * When true, runEvent schedules runTeachMe again after the last event so the rhythm loops.
     */
    private boolean teachMeShouldRepeat;
    private boolean teachMeIsRepeating;
    /**
     * Created in onResume when teach me starts and added to rootView; finishEvent hides them.
     */
    public TextView textViewFingerNumberTeachMe1;
    public TextView textViewFingerNumberTeachMe2;
    /**
     * Indicator shown over the button to hit; animateTeachMe uses this one when it is hidden and
     * imageViewTeachMe2 otherwise, so two overlapping events can show at once.
     */
    public ImageView imageViewTeachMe1;
    public ImageView imageViewTeachMe2;
    /**
     * Milliseconds into the current run, advanced by the rhythm's smallest interval on each tick
     * and reset by runTeachMe.
     */
    private double timeStamp;
    /**
     * Index of the next event to play; runEvent reads it on the timer thread, while animateTeachMe
     * advances it on the UI thread once an event has been shown.
     */
    protected int eventNumber;
    /**
     * Event being played; runEvent sets it and the UI-thread code in animateTeachMe reads it
     * later.
     */
    protected Event event;
    /**
     * Events of the chosen rhythm, loaded in onResume when teach me starts.
     */
    private ArrayList<Event> eventsArray;
    protected Rhythm rhythm;
    /**
     * Periodic timer from runTeachMe; runEvent cancels it when the run stops or reaches the end.
     */
    private Timer timer;

    /**
     * Requires the "instrument" extra and a layout that holds the toolbar, instrument, background
     * and tagged button views.
     */
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Set Default Actionbar options
        Toolbar toolbar = (Toolbar) findViewById(R.id.instrumentToolbar);
        // Must come before getSupportActionBar, which would otherwise give null here.
        setSupportActionBar(toolbar);
        setTitle(""); // hide toolbar title
        getSupportActionBar().setDisplayHomeAsUpEnabled(true); // display toolbar back button
        getSupportActionBar().setHomeButtonEnabled(true);
        // Up button shows a close icon; selecting it reaches onOptionsItemSelected.
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_close_gray);

        // set up teach me color
        ImageView teachMeImageView = (ImageView) findViewById(R.id.teachMeControls_teachMeImageView);
        // Tints the teach-me icon gray; SRC_ATOP keeps the image's alpha and replaces its colors.
        int grayColor = ContextCompat.getColor(getApplicationContext(), R.color.gray);
        ColorFilter grayColorFilter = new PorterDuffColorFilter(grayColor, PorterDuff.Mode.SRC_ATOP);
        teachMeImageView.setColorFilter(grayColorFilter);

        // set up instrument image view
        instrument = (Instrument) getIntent().getSerializableExtra("instrument");
        instrumentImageView = (ImageView) findViewById(R.id.instrumentImageView);
        assert instrumentImageView != null;
        Support.log(instrument.getImageResource());
        // The instrument stores its image as a resource name, which Support turns into a drawable
        // id.
        instrumentImageView.setImageResource(Support.getDrawableIdentifierFromResourceName(instrument.getImageResource(),getApplicationContext()));

        // set background image
        ImageView backgroundImageView = (ImageView) findViewById(R.id.instrumentBackgroundImageView);
        assert backgroundImageView != null;
        backgroundImageView.setImageResource(R.drawable.background_portrait);

        // setup instruments and the buttons
        dataBase = new DataBase(getApplicationContext());
        // Buttons must be loaded before recursiveLoopChildren, which indexes this list by each
        // view's tag.
        instrument.setInstrumentButtonArrayList(dataBase.queryButtons(instrument));
        rootView = (ViewGroup)findViewById(android.R.id.content).getRootView();
        // Walks every view under the root and binds tagged views to buttons, touch listeners
        // included.
        recursiveLoopChildren(rootView);
        // Built after the button list is filled, since it receives the instrument.
        soundPlayer = new SoundPlayer(getApplicationContext(), instrument);

        // initialize sensors if instrument has it
        if (instrument.getActivityName().equals(this.getResources().getResourceName(R.string.shakeActivity))) {
            // Without an accelerometer sensorManager stays null, and onResume and onPause skip
            // registering.
            if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER)) {
                initializeSensor();
            }
        }
        // Runs on every creation, so each visit restores the rhythm previews to at least 3.
        resetPreviewAvailable();

        // display toast if needed
        if (instrument.getHasDetails()) {
            // The headphones hint shows at most 3 times; the count lives in default preferences
            // under the key below, which must match in both get and put.
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            int numberOfTimesUserSawHeadphonesToast = pref.getInt("numberOfTimerUserSawHeadphonesToast", 0);
            if (numberOfTimesUserSawHeadphonesToast < 3) {
                Toast.makeText(this, getString(R.string.useHeadphonesOrAmplifier), Toast.LENGTH_LONG).show();
                SharedPreferences.Editor editor = pref.edit();
                numberOfTimesUserSawHeadphonesToast += 1;
                editor.putInt("numberOfTimerUserSawHeadphonesToast", numberOfTimesUserSawHeadphonesToast).apply();
            }
        }
    }

    /**
     * Runs when the activity is destroyed; releases the players created in onCreate and
     * onActivityResult.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the sound resources loaded for this instrument, and the song's player.
        soundPlayer.release();
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
    }

    /**
     * Handles the answer of TeachMeActivity; onActivityResult runs before onResume, so the flags
     * set here decide what onResume builds.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Result from teachMeActivity
        if(requestCode == 1) {

            RelativeLayout teachMeControls = (RelativeLayout) findViewById(R.id.teachMeControls_relativeLayout);

            // Result 1 carries a chosen rhythm and result 2 a song path; any other result changes
            // nothing.
            if(resultCode == 1) {

                // set up all teach me stuff
                rhythm = (Rhythm) data.getSerializableExtra("selectedRhythm");
                shouldStartTeachMe = true;
                songsIsRunning = false;
                teachMeControls.setVisibility(View.VISIBLE);
            }
            else if(resultCode == 2) {
                shouldStartTeachMe = false;
                songsIsRunning = true;
                songFilePath = data.getStringExtra("songFilePath");
                teachMeControls.setVisibility(View.INVISIBLE);
                // A song chosen before is let go first.
                if (mediaPlayer != null) {
                    mediaPlayer.release();
                }
                // prepare is synchronous, so start can follow at once; the song plays at half
                // volume on the music stream.
                mediaPlayer = new MediaPlayer();
                Uri url = Uri.parse(songFilePath);
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.setVolume(0.5f,0.5f);
                try {
                    mediaPlayer.setDataSource(getApplicationContext(),url);
                    mediaPlayer.prepare();
                    mediaPlayer.start();

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return;
        }
    }

    /**
     * Registers the sensor again and, after a teach-me choice, builds the rhythm or song controls.
     */
    @Override
    protected void onResume() {

        super.onResume();

        if (sensorManager != null) {
            // Fastest rate sends readings as quickly as the device allows; onSensorChanged runs
            // for each one.
            sensorManager.registerListener(this, accelerometerSensor, SensorManager.SENSOR_DELAY_FASTEST);
        }

        // Rhythm controls: the first button starts a run and the last button toggles teach-me
        // sound.
        if (shouldStartTeachMe) {

            // Set up teach me stuff

            // set up teach me controls
            RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.teachMeControls_relativeLayout);
            // The panel stays shown while a rhythm is chosen.
            relativeLayout.setVisibility(View.VISIBLE);
            // Same view as the song play button; its image and listener are replaced on each
            // resume.
            ImageButton playRhythmButton = (ImageButton) findViewById(R.id.teachMeControls_firstButton);
            Drawable buttonDrawable = ContextCompat.getDrawable(getApplicationContext(), R.drawable.play_ritmo);
            playRhythmButton.setImageDrawable(buttonDrawable);
            playRhythmButton.setVisibility(View.VISIBLE);
            playRhythmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag blocks a second timer from being started while a run is already
                    // active. A stop that onPause asked for when no run was active is dropped.
                    if(!isTeachMePlaying) {
                        isTeachMePlaying = true;
                        teachMeShouldStop = false;
                        runTeachMe();
                    }
                }
            });
            // The mute toggle keeps the same image and marks the muted state with a red tint;
            // clearColorFilter removes it.
            ImageButton lastButton = (ImageButton) findViewById(R.id.teachMeControls_lastButton);
            buttonDrawable = ContextCompat.getDrawable(getApplicationContext(), R.drawable.mute);
            lastButton.setImageDrawable(buttonDrawable);
            lastButton.setVisibility(View.VISIBLE);
            lastButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ImageButton button = (ImageButton) v;
                    Drawable buttonDrawable;
                    if(isTeachMeMuted) {
                        isTeachMeMuted = false;
                        buttonDrawable = ContextCompat.getDrawable(getApplicationContext(), R.drawable.mute);
                        button.setImageDrawable(buttonDrawable);
                        button.clearColorFilter();
                    }
                    else if(!isTeachMeMuted) {
                        isTeachMeMuted = true;
                        buttonDrawable = ContextCompat.getDrawable(getApplicationContext(), R.drawable.mute);
                        button.setImageDrawable(buttonDrawable);
                        int redColor = ContextCompat.getColor(getApplicationContext(), R.color.red);
                        ColorFilter redColorFilter = new PorterDuffColorFilter(redColor, PorterDuff.Mode.SRC_ATOP);
                        button.setColorFilter(redColorFilter);
                    }
                }
            });


            rhythmNameTextView = (TextView) findViewById(R.id.rhythmNameTextView);
            rhythmNameTextView.setText(Support.getStringFromResourceName(rhythm.getName(),getApplicationContext()));

            // Loaded here so runEvent has the rhythm's events before the first run is scheduled
            // below.
            eventsArray = dataBase.queryEvents(rhythm);

        }
        else if(songsIsRunning) {
            ImageButton playSongButton = (ImageButton) findViewById(R.id.teachMeControls_firstButton);
            Drawable buttonDrawable = ContextCompat.getDrawable(getApplicationContext(), R.drawable.play_song);
            playSongButton.setImageDrawable(buttonDrawable);
            playSongButton.setVisibility(View.VISIBLE);
            playSongButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isSongsPlaying) {
                        mediaPlayer.start();
                    }
                }
            });
            ImageButton lastButton = (ImageButton) findViewById(R.id.teachMeControls_lastButton);
            buttonDrawable = ContextCompat.getDrawable(getApplicationContext(), R.drawable.pause);
            lastButton.setImageDrawable(buttonDrawable);
            lastButton.setVisibility(View.VISIBLE);
            lastButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mediaPlayer.pause();
                }
            });
        }
        // Same flag as above and still true, since nothing between the two checks clears it.
        if (shouldStartTeachMe) {



            // Cleared so a later resume, for example after Help, doesn't add a second set of
            // indicator views.
            shouldStartTeachMe = false;
            teachMeShouldStop = false;

            // set up hands
            if (!(this.getClass() == InstrumentShakeActivity.class)) {
                Support.log("asd");
                handsImagesLinearLayout.setVisibility(View.VISIBLE);
                handsTextsLinearLayout.setVisibility(View.VISIBLE);
            }

            // adds ImageView and TextView from TeachMe. Both are invisible until TeachMe starts running
            imageViewTeachMe1 = new ImageView(getApplicationContext());
            imageViewTeachMe1.setVisibility(View.INVISIBLE);
            imageViewTeachMe1.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
            rootView.addView(imageViewTeachMe1);
            imageViewTeachMe1.setX(0f);
            imageViewTeachMe1.setY(0f);

            textViewFingerNumberTeachMe1 = new TextView(getApplicationContext());
            textViewFingerNumberTeachMe1.setVisibility(View.INVISIBLE);
            textViewFingerNumberTeachMe1.setGravity(4);
            textViewFingerNumberTeachMe1.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.dark_blue));
            textViewFingerNumberTeachMe1.setText("TV1");
            rootView.addView(textViewFingerNumberTeachMe1);

            imageViewTeachMe2 = new ImageView(getApplicationContext());
            imageViewTeachMe2.setVisibility(View.INVISIBLE);
            imageViewTeachMe2.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
            rootView.addView(imageViewTeachMe2);
            imageViewTeachMe2.setX(0f);
            imageViewTeachMe2.setY(0f);

            textViewFingerNumberTeachMe2 = new TextView(getApplicationContext());
            textViewFingerNumberTeachMe2.setVisibility(View.INVISIBLE);
            textViewFingerNumberTeachMe2.setGravity(4);
            textViewFingerNumberTeachMe2.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
            textViewFingerNumberTeachMe2.setText("TV2");
            rootView.addView(textViewFingerNumberTeachMe2);

            // schedule first event for 500 miliseconds
            isTeachMePlaying = true;
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    runTeachMe();
                }
            },500);
        }
    }

    /**
     * Stops input while the screen is hidden; a teach-me run is only told to stop and ends on its
     * next timer tick.
     */
    @Override
    protected void onPause() {

        super.onPause();
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
        if(mediaPlayer != null) {
            mediaPlayer.pause();
        }
        teachMeShouldStop = true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_instrument, menu);
        return true;
    }

    /**
     * Menu items are matched by their displayed titles.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getTitle() != null) {

            if (item.getTitle().equals("Help")) {
                Intent intent = new Intent(getApplicationContext(), HelpActivity.class);
                intent.putExtra("instrument", instrument);
                startActivity(intent);
            }
            // Request code 1 is checked in onActivityResult.
            if (item.getTitle().equals("TeachMe")) {
                Intent intent = new Intent(getApplicationContext(), TeachMeActivity.class);
                intent.putExtra("instrument", instrument);
                startActivityForResult(intent, 1);

            }
        } else {
            // An item without a title closes the activity.
            finish();
        }
        return true;
    }

    // Sensors: Initialization and on sensor change/accuracy change
    public void initializeSensor() {

        // Called from onCreate only for shake instruments on devices that report an accelerometer.
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        accelerometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        // Starts with a positive x swing armed and the y gate waiting for a reading below 1.
        lastDirectionX = 0;
        lastDirectionY = -1;

        sensorMaximumRange = accelerometerSensor.getMaximumRange();
    }
    /**
     * Reads thresholds from preferences on every reading, as a percent of the sensor range:
     * defaults 10 for x and 30 for y. With a range of 19.6, x needs 1.96 and y 5.88.
     */
    public void onSensorChanged(SensorEvent sensorEvent) {

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        float minimumAccelerationX = sharedPref.getInt("accelerometerXKey",10)/100f * sensorMaximumRange;
        float minimumAccelerationY = sharedPref.getInt("accelerometerYKey",30)/100f * sensorMaximumRange;

        // Floors both thresholds at a tenth of the range: a stored x setting of 5 would give 0.98,
        // which is raised to 1.96.
        if (minimumAccelerationX < sensorMaximumRange / 10f) {
            minimumAccelerationX = sensorMaximumRange / 10f;
        }
        if (minimumAccelerationY < sensorMaximumRange / 10f) {
            minimumAccelerationY = sensorMaximumRange / 10f;
        }

        // Index 0 is the device x axis and index 1 the y axis.
        float xReading = sensorEvent.values[0];
        float yReading = sensorEvent.values[1];
        int sound = 0;

        // Positive x swing plays button 0, or the last button when there are more than 7; it then
        // arms the negative side.
        if (this.lastDirectionX >= 0 && xReading >= minimumAccelerationX) {
            if (instrument.getInstrumentButtonArrayList().size() > 7) {
                sound = instrument.getInstrumentButtonArrayList().size() - 1;
            }
            float volume = getVolume(xReading);
            boolean isMutedSound = false;
            soundPlayer.play(sound,volume,isMutedSound);
            ScaleAnimation anim = new ScaleAnimation(1f,1.1f,1f,1.1f, Animation.RELATIVE_TO_SELF,0.5f, Animation.RELATIVE_TO_SELF,0.5f);
            anim.setDuration(50);
            instrumentImageView.startAnimation(anim);
            lastDirectionX = -1;

        } else if (lastDirectionX < 0 && xReading < -1f * minimumAccelerationX) {
            if (instrument.getInstrumentButtonArrayList().size() > 7) {
                sound = instrument.getInstrumentButtonArrayList().size() - 1;
            }
            else {
                sound = 1;
            }
            float volume = getVolume(xReading);
            boolean isMutedSound = false;
            soundPlayer.play(sound,volume,isMutedSound);
            ScaleAnimation anim = new ScaleAnimation(1f,1.1f,1f,1.1f, Animation.RELATIVE_TO_SELF,0.5f, Animation.RELATIVE_TO_SELF,0.5f);
            anim.setDuration(50);
            instrumentImageView.startAnimation(anim);
            lastDirectionX = 1;
        }

        // An upward y hit plays button 2, and only for instruments with at most 3 buttons; it
        // resets the x gate to 0 so the next positive swing also counts.
        if (lastDirectionY >= 0 && yReading > minimumAccelerationY) {
            if (instrument.getInstrumentButtonArrayList().size() <= 3) {
                sound = 2;
                float volume = getVolume(yReading);
                boolean isMutedSound = false;
                soundPlayer.play(sound,volume,isMutedSound);
                ScaleAnimation anim = new ScaleAnimation(1f,1.1f,1f,1.1f, Animation.RELATIVE_TO_SELF,0.5f, Animation.RELATIVE_TO_SELF,0.5f);
                anim.setDuration(50);
                instrumentImageView.startAnimation(anim);
                lastDirectionY = -1;
                lastDirectionX = 0;
            }

        } else if (lastDirectionY < 0 && yReading < 1) {

            lastDirectionY = 1;
        }

    }
    /**
     * Volume grows with the size of the reading: with a range of 19.6, a reading of -9.8 gives
     * 0.5.
     */
    public float getVolume(float reading) {
        if (reading < 0) {
            reading = reading * -1;
        }
        return (reading)/sensorMaximumRange;
    }
    /**
     * Required by SensorEventListener; accuracy changes are ignored.
     */
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    // Set up buttons
    public void recursiveLoopChildren(ViewGroup parent){

        for (int i = parent.getChildCount() - 1; i >= 0; i--) {

            final View child = parent.getChildAt(i);

            if (child instanceof ViewGroup) {
                recursiveLoopChildren((ViewGroup) child);
            }

            else {

                if(child.getTag() != null) {
                    int buttonNumber = Integer.valueOf(child.getTag().toString());

                    if (buttonNumber > 0 && buttonNumber <= instrument.getInstrumentButtonArrayList().size()) {

                        InstrumentButton instrumentButton = instrument.getInstrumentButtonArrayList().get(buttonNumber - 1);

                        if (child instanceof ImageView) {

                            if (instrumentButton.getImageResource() != null) {


                                if (Support.isTablet(getApplicationContext())) {

                                    // Uses the "_tablet" variant when its lookup gives a non-zero
                                    // id, and the plain name otherwise.
                                    if (Support.getDrawableIdentifierFromResourceName(instrumentButton.getImageResource() + "_tablet", getApplicationContext()) != 0) {
                                        ((ImageView) child).setImageResource(Support.getDrawableIdentifierFromResourceName(instrumentButton.getImageResource() + "_tablet", getApplicationContext()));
                                    }
                                    else {
                                        ((ImageView) child).setImageResource(Support.getDrawableIdentifierFromResourceName(instrumentButton.getImageResource(), getApplicationContext()));
                                    }
                                }
                                else {
                                    ((ImageView) child).setImageResource(Support.getDrawableIdentifierFromResourceName(instrumentButton.getImageResource(), getApplicationContext()));
                                }

                                // The button's color name is resolved to a color id, then to a
                                // color that tints the image with SRC_ATOP.
                                int newColor = ContextCompat.getColor(getApplicationContext(), Support.getColorIdentifier(instrumentButton.getColorResource(), getApplicationContext()));
                                ((ImageView) child).setColorFilter(newColor, PorterDuff.Mode.SRC_ATOP);
                                child.setVisibility(View.VISIBLE);
                                // Returning true consumes the touch so that ACTION_UP also reaches
                                // this listener.
                                child.setOnTouchListener(new View.OnTouchListener() {
                                    @Override
                                    public boolean onTouch(View view, MotionEvent event) {

                                        Support.log("Button touched");
                                        int action = MotionEventCompat.getActionMasked(event);
                                        // Read again from the touched view, since the outer
                                        // buttonNumber belongs to the walk.
                                        int buttonNumber = Integer.valueOf(view.getTag().toString()) - 1;
                                        InstrumentButton instrumentButton = instrument.getInstrumentButtonArrayList().get(buttonNumber);

                                        switch (action) {

                                            case (MotionEvent.ACTION_DOWN) :

                                                // A mute button sets the flag that turns other
                                                // buttons' sounds muted; it plays only if it has its
                                                // own muted sound, and it doesn't bounce.
                                                if (instrumentButton.getIsMuteButton() == true) {
                                                    isMuteButtonPressed = true;
                                                    if (instrumentButton.getInterruptOtherSounds()) {
                                                        soundPlayer.interruptOtherSounds();
                                                    }
                                                    if (instrumentButton.getMutedSoundResource() != null) {
                                                        int sound = getSoundNumber(view);
                                                        float volume = getVolume(view, event);
                                                        boolean isMutedSound = getIsMutedSound(view);
                                                        soundPlayer.play(sound, volume, isMutedSound);

                                                        ScaleAnimation anim = new ScaleAnimation(1f, 1.025f, 1f, 1.025f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                                                        anim.setDuration(100);
                                                        instrumentImageView.startAnimation(anim);
                                                    }
                                                } else {

                                                    // A normal hit plays its sound, muted while a mute
                                                    // button is held, pulses the instrument image and
                                                    // bounces the button.
                                                    int sound = getSoundNumber(view);
                                                    float volume = getVolume(view, event);
                                                    boolean isMutedSound = getIsMutedSound(view);
                                                    soundPlayer.play(sound, volume, isMutedSound);


                                                    ScaleAnimation anim = new ScaleAnimation(1f, 1.025f, 1f, 1.025f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                                                    anim.setDuration(100);
                                                    instrumentImageView.startAnimation(anim);

                                                    bounceView(child, 0.1f);
                                                }
                                                break;

                                            case (MotionEvent.ACTION_UP) :

                                                // Releasing a mute button lets other buttons play
                                                // their normal sound again.
                                                if(instrumentButton.getIsMuteButton() == true) {
                                                    isMuteButtonPressed = false;
                                                }
                                                // Looping sounds last only while the finger stays
                                                // down.
                                                if (instrumentButton.getHasLoop() == true){
                                                    soundPlayer.stop();
                                                }
                                                break;

                                        }
                                        return true;
                                    }
                                });
                            }
                        } else if (child instanceof TextView) {
                            if (instrumentButton.getTitle() != null) {
                                ((TextView) child).setText(Support.getStringFromResourceName(instrumentButton.getTitle(), getApplicationContext()).toUpperCase());
                                child.setVisibility(View.VISIBLE);
                            }
                        }
                    } else if (buttonNumber >= 11) {
                        // Assumes the subtitle view is a TextView; another view type here would
                        // fail the cast.
                        InstrumentButton instrumentButton = instrument.getInstrumentButtonArrayList().get(buttonNumber - 11);
                        if (instrumentButton.getSubtitle() != null) {
                            ((TextView) child).setText(Support.getStringFromResourceName(instrumentButton.getSubtitle(), getApplicationContext()).toUpperCase());
                            child.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        }
    }
    /**
     * Tag n maps to sound index n-1, the same index as the button list.
     */
    private int getSoundNumber(View view) {

        return Integer.valueOf(view.getTag().toString()) - 1;
    }
    /**
     * On the left half of the screen volume grows toward the button's right edge, and on the right
     * half toward its left edge, so touches nearer the screen center are louder. For a 200 px
     * button touched at x 150, the left half gives 0.75 and the right half 0.25.
     */
    private float getVolume(View view, MotionEvent event) {

        // getWidth()/2 is integer division before the float conversion: a 1081 px root gives 540.
        float halfScreenWidth = rootView.getWidth() / 2;

        float rawX = event.getRawX();

        float volume;

        // left side of the screen
        if(rawX <= halfScreenWidth) {
            volume = event.getX()/view.getWidth();
        }
        // right side of the screen
        else {
            volume = (view.getWidth() - event.getX())/view.getWidth();
        }

        return volume;
    }
    /**
     * Muted only while a mute button is held and the touched button has a muted sound; otherwise
     * its normal sound plays.
     */
    private boolean getIsMutedSound(View view) {

        boolean isMutedSound;

        if(isMuteButtonPressed) {

            int buttonNumber = Integer.valueOf(view.getTag().toString());
            InstrumentButton instrumentButton = instrument.getInstrumentButtonArrayList().get(buttonNumber - 1);
            if (instrumentButton.getMutedSoundResource() != null) {
                isMutedSound = true;
            } else {
                isMutedSound = false;
            }
        }
        else {
            // This means that the MuteButton is not being pressed so a mute sound should not be played
            isMutedSound = false;
        }

        return isMutedSound;
    }

    // Set up teach me
    private void runTeachMe() {

        timeStamp = 0;
        eventNumber = 0;

        timer = new Timer();
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                runEvent();
            }
        }, 0, rhythm.getSmallestRealTimeInterval());
    }
    /**
     * Three cases: events remain, so check the current one against the clock; the run has just
     * reached the end, so schedule one more call after the last event; or the run is past the end,
     * so finish.
     */
    private void runEvent() {

        if (eventNumber < eventsArray.size()) {

            isTeachMePlaying = true;

            // The stop request is honored only on a tick while events remain.
            if (teachMeShouldStop) {
                teachMeShouldStop = false;
                timer.cancel();
                isTeachMePlaying = false;
                return;
            }

            event = eventsArray.get(eventNumber);
            // Real time in ms: relative time / (tempo × 0.75). Relative time 600 at tempo 2 gives
            // 600 / 1.5 = 400 ms.
            long eventRealTime = (long) (event.getRelativeTime()/(rhythm.getTempo() * speedMultiplier));

            Log.i("log","Timestamp: " + timeStamp + ", Event Real Time: " + eventRealTime + ", Event Number: " + eventNumber);

            // Plays the event when its time falls within half an interval of the clock, from ts -
            // i/2 up to ts + i/2. With interval 100 and timeStamp 400, times 350 to 449 match.
            // eventNumber isn't advanced here; animateTeachMe does it on the UI thread.
            if(eventRealTime < (timeStamp + (rhythm.getSmallestRealTimeInterval()/2d)) && eventRealTime >= (timeStamp - (rhythm.getSmallestRealTimeInterval()/2d))) {

                Log.i("log"," ");
                Log.i("log","Time to play the sound!");
                Log.i("log"," ");

                int imageViewNumber;

                // Uses indicator 1 when it is free and 2 otherwise; animateTeachMe checks
                // indicator 1 again on the UI thread.
                if (imageViewTeachMe1.getVisibility() == View.INVISIBLE) {
                    imageViewNumber = 1;
                }
                else {
                    imageViewNumber = 2;
                }
                animateTeachMe(imageViewNumber);
            }
            // The clock moves forward by one interval on every tick, whether or not an event
            // played.
            timeStamp += rhythm.getSmallestRealTimeInterval();
        }
        else if (eventNumber == eventsArray.size()) {

            timer.cancel();

            if(teachMeShouldRepeat) {
                // Repeat waits the last event's duration at the plain tempo: duration 200 at tempo
                // 1 gives 200 ms.
                long eventRealTime = (long) (event.getRelativeDuration()/rhythm.getTempo());
                Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        runTeachMe();
                    }
                },eventRealTime);
            }

            Log.i("log","Just about to finish event number: " + eventNumber);
            Log.i("log","Just about to finish timestamp: " + timeStamp);
            eventNumber++;
            timeStamp += rhythm.getSmallestRealTimeInterval();
            long eventRealTime = (long) (event.getRelativeDuration()/rhythm.getTempo());
            Timer timer2 = new Timer();
            timer2.schedule(new TimerTask() {
                @Override
                public void run() {
                    runEvent();
                }
            },eventRealTime);
        }
        else {
            timer.cancel();
            Log.i("log","Finished event number: " + eventNumber);
            Log.i("log","Finished timestamp: " + timeStamp);
            isTeachMePlaying = false;
            if(teachMeShouldRepeat) {
                runTeachMe();
            }
        }
    }
    /**
     * Runs on the UI thread. It finds the button for the current event, places a hand indicator
     * over it, plays the event's sound unless teach me is muted, stops looping sounds after their
     * duration, schedules finishEvent to hide the indicator, and advances eventNumber.
     */
    public void animateTeachMe(final int imageViewNumber) {

        runOnUiThread(new Runnable() {

            @Override
            public void run() {

                // find the button view that has to be animated
                ImageView buttonView = (ImageView) rootView.findViewWithTag(Integer.toString(event.getPositionInView()));
                Log.i("log","Event position in view: " + event.getPositionInView() + ", Button tag: " + buttonView.getTag().toString());

                // find event duration to add or remove 'blue circle'
                long eventRealDuration = (long) (event.getRelativeDuration()/(rhythm.getTempo() * speedMultiplier));

                // set up play sound
                int sound = Integer.valueOf(buttonView.getTag().toString()) - 1;
                // Stays 0 unless the event's volume is "low" or "high", and the indicator then
                // isn't shifted.
                float volume = 0f;
                boolean isMutedSound;

                // start blue circle animation
                if (imageViewTeachMe1.getVisibility() == View.INVISIBLE) {

                    Log.i("log1", "first image");
                    int buttonPosition[] = new int[2];
                    buttonView.getLocationOnScreen(buttonPosition);

                    // set up blue circle hand source
                    if (event.getHand().equals("left")) {
                        imageViewTeachMe1.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.left_hand_indicator));
                    } else {
                        imageViewTeachMe1.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.right_hand_indicator));
                    }

                    // set up frames
                    int xPos = buttonPosition[0] + buttonView.getWidth()/2 - ContextCompat.getDrawable(getApplicationContext(), R.drawable.left_hand_indicator).getIntrinsicWidth()/2;
                    int yPos = buttonPosition[1]; // top part

                    yPos += buttonView.getHeight()/2; // center Y

                    yPos -= ContextCompat.getDrawable(getApplicationContext(), R.drawable.left_hand_indicator).getIntrinsicHeight()/2;

                    // adjust for left or right side when estimating the center X
                    float halfScreenWidth = rootView.getWidth()/2;
                    float offset = 1;

                    // set up playing sound of eventElement and blue circle
                    if (event.getVolume().equals("low")) {

                        volume = 0.25f;
                        Log.i("log1","low sound");

                        Log.i("log1","relative left" + getRelativeLeft(buttonView));
                        if (getRelativeLeft(buttonView) < halfScreenWidth - offset) {
                            xPos -= buttonView.getWidth() / 4;
                        }
                        else if (getRelativeLeft(buttonView) > halfScreenWidth + offset) {
                            xPos += buttonView.getWidth() / 4;
                        }
                    }
                    else if (event.getVolume().equals("high")) {

                        volume = 0.75f;
                        Log.i("log1","high sound");

                        Log.i("log1","relative left" + getRelativeLeft(buttonView));
                        if (getRelativeLeft(buttonView) < halfScreenWidth - offset) {
                            xPos += buttonView.getWidth() / 4;
                            Log.i("log1","left side");
                        }
                        else if (getRelativeLeft(buttonView) > halfScreenWidth + offset) {
                            xPos -= buttonView.getWidth() / 4;
                            Log.i("log1","right side");
                        }
                    }

                    // set up blue circle
                    imageViewTeachMe1.setX(xPos);
                    imageViewTeachMe1.setY(yPos);
                    Support.log("Screen half width" + halfScreenWidth);
                    Support.log("xPos" + xPos);
                    imageViewTeachMe1.setVisibility(View.VISIBLE);
                } else {

                    Log.i("log1", "second image");
                    int buttonPosition[] = new int[2];
                    buttonView.getLocationOnScreen(buttonPosition);

                    if (event.getHand().equals("left")) {
                        imageViewTeachMe2.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.left_hand_indicator));
                    } else {
                        imageViewTeachMe2.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.right_hand_indicator));
                    }

                    int xPos = buttonPosition[0];
                    xPos = xPos + (buttonView.getWidth()/2) - (imageViewTeachMe2.getWidth()/2);

                    int yPos = buttonPosition[1];
                    yPos = yPos + (buttonView.getHeight()/2) - (imageViewTeachMe2.getHeight()/2);

                    imageViewTeachMe2.setX(xPos);
                    imageViewTeachMe2.setY(yPos);

                    imageViewTeachMe2.setVisibility(View.VISIBLE);
                }

                // play sound with start of animation
                InstrumentButton instrumentButton = instrument.getInstrumentButtonArrayList().get(event.getPositionInView() - 1);
                long finishDelay;

                // A mute event holds isMuteButtonPressed for its full duration, so normal events
                // played meanwhile use muted sounds; finishEvent releases it afterwards.
                if(instrumentButton.getIsMuteButton() == true) {
                    Log.i("log", "MUTED");
                    isMuteButtonPressed = true;
                    shouldSetIsMuteButtonPressedToFalse = true;
                    finishDelay = eventRealDuration;
                    if (instrumentButton.getMutedSoundResource() != null) {
                        if(!isTeachMeMuted) {
                            Log.i("log", "");
                            Log.i("log", "PLIM!");
                            Log.i("log", "");
                            isMutedSound = true;
                            soundPlayer.play(sound, volume, isMutedSound);
                        }
                    }
                    if(instrumentButton.getInterruptOtherSounds()) {
                        soundPlayer.interruptOtherSounds();
                    }
                }
                else {
                    // Other events keep their indicator for 30 intervals: with a 50 ms interval,
                    // 1500 ms.
                    finishDelay = 30 * rhythm.getSmallestRealTimeInterval();
                    shouldSetIsMuteButtonPressedToFalse = false;
                    if(!isTeachMeMuted) {
                        Log.i("log", "");
                        Log.i("log", "PLIM!");
                        Log.i("log", "");
                        isMutedSound = isMuteButtonPressed;
                        soundPlayer.play(sound, volume, isMutedSound);
                    }
                }

                // A looping sound is stopped after the event's sound duration, scaled like the
                // other times.
                if(instrumentButton.getHasLoop() == true) {

                    long soundRealDuration = (long) (event.getSoundRelativeDuration()/(rhythm.getTempo() * speedMultiplier));
                    Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            soundPlayer.stop();
                            // Cancelling the one-shot timer ends its thread.
                            timer.cancel();
                        }
                    }, soundRealDuration);
                }

                // finishEvent after duration, with the flag as it is now; each one-shot timer then
                // ends its thread
                final boolean shouldEndMute = shouldSetIsMuteButtonPressedToFalse;
                Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        finishEvent(imageViewNumber,1, shouldEndMute);
                        timer.cancel();
                    }
                }, finishDelay);
                // Advanced here, after the event has been shown, rather than in runEvent.
                eventNumber++;
            }
        });
    }
    /**
     * Posts to the UI thread to hide the given text view and indicator; animateTeachMe passes 1 as
     * textViewNumber. isMuteButtonPressed is cleared only when the finished event was a mute
     * event.
     */
    protected void finishEvent(final int imageViewNumber, final int textViewNumber, final boolean shouldSetIsMuteButtonPressedToFalse) {

        runOnUiThread(new Runnable() {

            @Override
            public void run() {

                if (textViewNumber == 1) {
                    textViewFingerNumberTeachMe1.setVisibility(View.INVISIBLE);
                }
                else if (textViewNumber == 2) {
                    textViewFingerNumberTeachMe2.setVisibility(View.INVISIBLE);
                }

                if (imageViewNumber == 1) {
                    imageViewTeachMe1.setVisibility(View.INVISIBLE);
                }
                else if (imageViewNumber == 2) {
                    imageViewTeachMe2.setVisibility(View.INVISIBLE);
                }

                Log.i("log","shouldSetIsMuteButtonPressedToFalse is :" + shouldSetIsMuteButtonPressedToFalse + " so TeachMe is now...");
                if(shouldSetIsMuteButtonPressedToFalse) {
                    Log.i("log", "NOT");
                    isMuteButtonPressed = false;
                }
                Log.i("log", ""+(isTeachMeMuted ? "MUTED" : "NOT MUTED"));
            }
        });
    }

    // Revert rhythm to 3 previewing available
    private void resetPreviewAvailable() {
        ArrayList<Rhythm> rhythmArrayList = dataBase.queryRhythms(instrument);
        for (Rhythm rhythm : rhythmArrayList) {

            if (rhythm.getNumberOfPreviewsAvailable() < 3) {
                rhythm.setNumberOfPreviewsAvailable(3);
                dataBase.updateNumberOfPreviewAvailable(rhythm);
            }
        }
    }

    // Background onClick method
    public void backgroundOnClick(View backGroundImage) {
        bounceButtons(rootView);
    }

    /**
     * Same last-to-first walk as recursiveLoopChildren, acting only on visible tagged image views.
     */
    private void bounceButtons(ViewGroup parent) {

        for (int i = parent.getChildCount() - 1; i >= 0; i--) {

            View child = parent.getChildAt(i);

            if (child instanceof ViewGroup) {
                bounceButtons((ViewGroup) child);
            }
            else {

                if(child.getTag() != null) {
                    if (child instanceof ImageView) {
                        if (child.getVisibility() == View.VISIBLE) {
                            bounceView(child, 0.2f);
                        }
                    }
                }
            }
        }
    }

    /**
     * Stretches the view only vertically: one scale goes from 1 to 1+factor over 1000 ms and
     * another from 1+factor to 1-factor over 500 ms, both starting together and sharing a
     * BounceInterpolator. With factor 0.1 that is 1 to 1.1 and 1.1 to 0.9.
     */
    private void bounceView(View view, float factor) {

        float toYScale = 1 + factor;
        float fromYScale = 1;
        ScaleAnimation scale = new ScaleAnimation(1, 1f, fromYScale, toYScale, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scale.setDuration(1000);
        ScaleAnimation longAnimation = new ScaleAnimation(1, 1.0f , toYScale, 1.0f - factor,Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        longAnimation.setDuration(500);
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.setInterpolator(new BounceInterpolator());
        animationSet.addAnimation(scale);
        animationSet.addAnimation(longAnimation);

        // The tag must be a number; any other value makes Integer.valueOf throw.
        int viewTag = Integer.valueOf(view.getTag().toString());

        // On InstrumentPortrait2Activity, views tagged 6 and 7 always bounce together with the
        // same animation set.
        if ((viewTag == 6 || viewTag == 7) && this instanceof InstrumentPortrait2Activity) {
            View sixthView = rootView.findViewWithTag("6");
            View seventhView = rootView.findViewWithTag("7");
            if (sixthView != null && seventhView != null) {
                sixthView.startAnimation(animationSet);
                seventhView.startAnimation(animationSet);
            }
        }
        else {
            view.startAnimation(animationSet);
        }
    }

    // to calculate Relative Left
    private int getRelativeLeft(View myView) {
        if (myView.getParent() == myView.getRootView())
            return myView.getLeft();
        else
            return myView.getLeft() + getRelativeLeft((View) myView.getParent());
    }
}
