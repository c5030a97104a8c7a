/*
 * Plays an instrument's button sounds through one SoundPool with up to eight streams. The
 * constructor loads a normal and a muted sample for every button in list order, using the silence
 * resource where a button has none, so index n in both id lists is button n. play starts a stream
 * and records its id, stop ends the most recently recorded one, and interruptOtherSounds stops
 * every recorded id. release frees the pool and should come last.
 */
package br.com.nordeto.beatpercussion.support;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

import br.com.nordeto.beatpercussion.R;
import br.com.nordeto.beatpercussion.model.Instrument;
import br.com.nordeto.beatpercussion.model.InstrumentButton;

import java.util.ArrayList;
import java.util.List;

public class SoundPlayer {
    private Instrument instrument;
    private List<Integer> normalSoundIDs = new ArrayList<Integer>();
    private List<Integer> mutedSoundIDs = new ArrayList<Integer>();
    private List<Integer> streamIDs = new ArrayList<>();
    public SoundPool soundPool;
    private boolean isRepeating = false;

    public SoundPlayer(Context context, Instrument instrument) {
        this.instrument = instrument;

        // SoundPool.Builder with audio attributes exists from Lollipop on, and older devices use
        // the stream-type constructor instead. Both ways cap the pool at eight simultaneous
        // streams.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_GAME)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build();
            soundPool = new SoundPool.Builder()
                    .setMaxStreams(8)
                    .setAudioAttributes(audioAttributes)
                    .build();
        } else {
            soundPool = new SoundPool(8, AudioManager.STREAM_MUSIC, 0);
        }

        for (InstrumentButton instrumentButton : instrument.getInstrumentButtonArrayList()) {
            if (instrumentButton.getNormalSoundResource() != null) {
                normalSoundIDs.add(
                        soundPool.load(context, Support.getRawIdentifier(instrumentButton.getNormalSoundResource(), context), 1)
                );
            } else {
                normalSoundIDs.add(
                        soundPool.load(context, R.raw.silencio, 1)
                );
            }
            if (instrumentButton.getMutedSoundResource() != null) {
                mutedSoundIDs.add(
                        soundPool.load(context, Support.getRawIdentifier(instrumentButton.getMutedSoundResource(), context), 1)
                );
            } else {
                mutedSoundIDs.add(
                        soundPool.load(context, R.raw.silencio, 1)
                );
            }
        }
    }

    public void play(int soundNumber, float volume, boolean isMutedSound) {
        InstrumentButton instrumentButton = instrument.getInstrumentButtonArrayList().get(soundNumber);
        // Existing streams are cut first when the instrument is monophonic, when a looping sound
        // is playing, or when this button demands it.
        if (instrument.getIsMonophonic() || isRepeating || instrumentButton.getInterruptOtherSounds()) {
            interruptOtherSounds();
        }
        // SoundPool takes a loop value of -1 to repeat forever and 0 to play once. isRepeating
        // then makes the next play stop this loop.
        int hasLoop = 0;
        if (instrumentButton.getHasLoop()) {
            hasLoop = -1;
            isRepeating = true;
        }
        if (isMutedSound) {
            // soundNumber must be a valid button index, and the returned stream id is appended for
            // later stopping.
            streamIDs.add(soundPool.play(mutedSoundIDs.get(soundNumber), volume, volume, 1, hasLoop, 1f));
        } else {
            streamIDs.add(soundPool.play(normalSoundIDs.get(soundNumber), volume, volume, 1, hasLoop, 1f));
        }
    }



    public void interruptOtherSounds() {
        for (int id : streamIDs) {
            // Volume is dropped to zero before stopping each stream.
            soundPool.setVolume(id, 0f, 0f);
            soundPool.stop(id);
        }
        isRepeating = false;
    }

    public void stop() {
        // This takes the last id, so it stops the most recently started stream, and it throws when
        // no stream has been recorded.
        int streamID = streamIDs.get(streamIDs.size() - 1);
        soundPool.setVolume(streamID, 0, 0);
        soundPool.stop(streamID);
        streamIDs.remove(streamIDs.size() - 1);
    }

    public void release() {
        soundPool.release();
    }
}
