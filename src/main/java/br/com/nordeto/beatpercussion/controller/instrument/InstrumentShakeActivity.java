/*
 * Shake variant of the instrument screen: it reuses the InstrumentActivity setup and changes how
 * tagged button images are tinted and how a teach-me step is animated. animateTeachMe reads the
 * inherited current event, tints the matching button by volume and plays its sound through
 * soundPlayer. It then schedules timers that stop looping sounds and later call finishEvent to
 * restore the light-blue tint. The isMuteButtonPressed field is shared between these steps: a
 * mute-button event sets it and finishEvent clears it when that event's animation ends, while
 * other events pass its current value to soundPlayer.play.
 */
package br.com.nordeto.beatpercussion.controller.instrument;

import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import br.com.nordeto.beatpercussion.R;
import br.com.nordeto.beatpercussion.model.InstrumentButton;

import java.util.Timer;
import java.util.TimerTask;

public class InstrumentShakeActivity extends InstrumentActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_instrument_shake);
        super.onCreate(savedInstanceState);

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // The flag defaults to true, so the sensitivity toast appears on the first open only;
        // writing false right after keeps later opens silent.
        if (sharedPreferences.getBoolean("firstTimeOpenningShakeInstrument", true)){
            Toast.makeText(this,getString(R.string.deviceSensitivity), Toast.LENGTH_LONG).show();
            sharedPreferences.edit().putBoolean("firstTimeOpenningShakeInstrument", false).apply();
        }



    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void recursiveLoopChildren(ViewGroup viewGroup) {
        // Walks children from last to first and recurses into nested groups, so every tagged leaf
        // at any depth is tinted light blue.
        for (int i = (viewGroup.getChildCount() - 1); i >= 0; i--) {
            final View child = viewGroup.getChildAt(i);

            if (child instanceof ViewGroup) {
                recursiveLoopChildren((ViewGroup) child);
            } else if (child.getTag() != null) {
                // Each tagged leaf must be an ImageView whose tag parses as an integer; a
                // non-numeric tag throws NumberFormatException, and untagged leaves are skipped.
                int imageViewNumber = Integer.valueOf(child.getTag().toString());
                int color = ContextCompat.getColor(getApplicationContext(), R.color.light_blue);
                ((ImageView) child).setColorFilter(color, PorterDuff.Mode.SRC_ATOP);

                // The view tagged 3 maps to the third button (index 2) and is shown only when that
                // button has a title; otherwise its visibility is left as it was.
                if (imageViewNumber == 3){
                    if (instrument.getInstrumentButtonArrayList().get(2).getTitle() != null)
                        child.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void animateTeachMe(int imageViewNumber) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Buttons are found by tag, which is the event's one-based position as a string;
                // for example, position 2 gives tag "2".
                final ImageView buttonView = (ImageView)rootView.findViewWithTag(Integer.toString(event.getPositionInView()));
                Log.i("log","Event position in view: "+event.getPositionInView()+", Button tag: "+buttonView.getTag().toString());
                final Object imageViewTag = buttonView.getTag();
                // Event length, used as a timer delay, shrinks as tempo times speed grows; for
                // example, relative duration 2000 at tempo 2 and multiplier 1 gives 1000.
                final long eventDuration = (long)(event.getRelativeDuration() / (rhythm.getTempo()*speedMultiplier));
                // Zero-based sound index for soundPlayer, one less than the tag.
                int positionInView = Integer.valueOf(buttonView.getTag().toString())-1;
                float volume = 0;
                // Only "low" (0.25, light pink) and "high" (0.75, pink) are handled; any other
                // value leaves volume at 0 and the tint unchanged.
                if (event.getVolume().equals("low")){
                    volume = 0.25f;
                    int color = ContextCompat.getColor(getApplicationContext(), R.color.light_pink);
                    buttonView.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
                }
                else if (event.getVolume().equals("high")){
                    volume = 0.75f;
                    int color = ContextCompat.getColor(getApplicationContext(), R.color.pink);
                    buttonView.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
                }

                InstrumentButton instrumentButton = instrument.getInstrumentButtonArrayList().get(event.getPositionInView()-1);

                long animationDuration;
                if (instrumentButton.getIsMuteButton()){ //CASO SEJA UM BOTAO SEM AUDIO
                    // A mute button holds the shared flag for the whole event length, and asks
                    // finishEvent to clear it when the animation ends.
                    isMuteButtonPressed = true;
                    shouldSetIsMuteButtonPressedToFalse = true;
                    animationDuration = eventDuration;
                    if (instrumentButton.getMutedSoundResource()!=null && !isTeachMeMuted) { //Play animation sound
                        soundPlayer.play(positionInView,volume,true);

                    }
                    if (instrumentButton.getInterruptOtherSounds()){
                        soundPlayer.interruptOtherSounds();
                    }
                }
                else{
                    // Non-mute buttons flash for 30 of the rhythm's smallest real-time intervals,
                    // request no flag reset, and pass the current flag to play unchanged.
                    animationDuration = rhythm.getSmallestRealTimeInterval()*30;
                    shouldSetIsMuteButtonPressedToFalse = false;
                    if (!isTeachMeMuted) { //Play animation sound
                        soundPlayer.play(positionInView,volume,isMuteButtonPressed);
                    }
                }

                // Looping sounds are stopped by a one-shot timer after the event's sound duration,
                // scaled by tempo and speed the same way as the event length.
                if (instrumentButton.getHasLoop()){
                    final long durationLoop =  (long)(event.getSoundRelativeDuration() / (rhythm.getTempo()*speedMultiplier));
                    final Timer loopStopTimer = new Timer();

                    loopStopTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            soundPlayer.stop();
                            loopStopTimer.cancel();
                        }
                    }, durationLoop);

                }
                
                // The tint reset runs after the animation duration on a timer thread, so it hops
                // back to the UI thread.
                // The flag is passed as a value here because the field may change before the timer
                // fires.
                final boolean shouldEndMute = shouldSetIsMuteButtonPressedToFalse;
                final Timer finishEventTimer = new Timer();
                finishEventTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {

                        finishEvent(imageViewTag,shouldEndMute);
                        // Each timer is used once, so its thread ends here.
                        finishEventTimer.cancel();
                    }
                }, animationDuration);

                // Incremented on the UI thread once per animated event.
                eventNumber++;

            }
        });
    }
    /**
     * Called from a timer thread, so it posts to the UI thread; it finds the button by its saved
     * tag object, restores light blue and clears the mute flag only when asked.
     */
    private void finishEvent(final Object imageViewTag, final boolean shouldSetIsMuteButtonPressedToFalse){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final ImageView button = (ImageView)rootView.findViewWithTag(imageViewTag);
                int color = ContextCompat.getColor(getApplicationContext(), R.color.light_blue);
                button.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
                if (shouldSetIsMuteButtonPressedToFalse)
                    isMuteButtonPressed = false;
            }
        });
    }
}
