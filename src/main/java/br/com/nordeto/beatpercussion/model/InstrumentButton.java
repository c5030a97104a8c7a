/*
 * Holds the values of one instrument_button row: title, subtitle, image, normal-sound, muted-sound
 * and color resource strings, a position, three Boolean flags and the id of its instrument. It has
 * no row id of its own; instrumentId is what ties it to an Instrument. The three constructors take
 * progressively fewer values and leave the rest null or false, which the table's nullable text
 * columns accept. Being Serializable lets it travel inside an Instrument's button list.
 */
package br.com.nordeto.beatpercussion.model;

import java.io.Serializable;

public class InstrumentButton implements Serializable {

    private String title;
    private String subtitle;
    private String imageResource;
    private String normalSoundResource;
    private String mutedSoundResource;
    private int positionInArray;
    /**
     * The two shorter constructors set these flags to false, but the empty constructor leaves them
     * null. Their columns are NOT NULL, so such a button needs all three set before it can be
     * stored; unboxing a null flag throws NullPointerException.
     */
    private Boolean hasLoop;
    private Boolean isMuteButton;
    private Boolean interruptOtherSounds;
    private String colorResource;
    /**
     * Taken as given by every constructor; nothing here checks that an instrument with this id
     * exists.
     */
    private long instrumentId;

    /**
     * Leaves every object field null and positionInArray and instrumentId at 0, so all values must
     * come from the setters.
     */
    public InstrumentButton() {
    }

    /**
     * Takes the Boolean flags as given, so passing null here leaves them null.
     */
    public InstrumentButton(String title,
                            String subtitle,
                            String imageResource,
                            String normalSoundResource,
                            String mutedSoundResource,
                            int positionInArray,
                            Boolean hasLoop,
                            Boolean isMuteButton,
                            Boolean interruptOtherSounds,
                            String colorResource,
                            long instrumentId) {
        this.title = title;
        this.subtitle = subtitle;
        this.imageResource = imageResource;
        this.normalSoundResource = normalSoundResource;
        this.mutedSoundResource = mutedSoundResource;
        this.positionInArray = positionInArray;
        this.hasLoop = hasLoop;
        this.isMuteButton = isMuteButton;
        this.interruptOtherSounds = interruptOtherSounds;
        this.colorResource = colorResource;
        this.instrumentId = instrumentId;
    }


    // Constructor for a standard button: no subtitle, no muted sound, all flags off
    public InstrumentButton(String title,
                            String imageResource,
                            String normalSoundResource,
                            int positionInArray,
                            String colorResource,
                            long instrumentId) {
        this.title = title;
        this.subtitle = null;
        this.imageResource = imageResource;
        this.normalSoundResource = normalSoundResource;
        this.mutedSoundResource = null;
        this.positionInArray = positionInArray;
        this.hasLoop = false;
        this.isMuteButton = false;
        this.interruptOtherSounds = false;
        this.colorResource = colorResource;
        this.instrumentId = instrumentId;
    }

    // Special constructor to create an "empty button" with only its position and instrument
    public InstrumentButton(int positionInArray, long instrumentId) {
        // Every text field is null, so code reading the title, image, sounds or color of an empty
        // button has to handle null.
        this.title = null;
        this.subtitle = null;
        this.imageResource = null;
        this.normalSoundResource = null;
        this.mutedSoundResource = null;
        this.positionInArray = positionInArray;
        this.hasLoop = false;
        this.isMuteButton = false;
        this.interruptOtherSounds = false;
        this.colorResource = null;
        this.instrumentId = instrumentId;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getImageResource() {
        return imageResource;
    }

    public String getNormalSoundResource() {
        return normalSoundResource;
    }

    public String getMutedSoundResource() {
        return mutedSoundResource;
    }

    public int getPositionInArray() {
        return positionInArray;
    }

    public Boolean getHasLoop() {
        return hasLoop;
    }

    public Boolean getIsMuteButton() {
        return isMuteButton;
    }

    public Boolean getInterruptOtherSounds() {
        return interruptOtherSounds;
    }

    public String getColorResource() {
        return colorResource;
    }

    public long getInstrumentId() {
        return instrumentId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setImageResource(String imageResource) {
        this.imageResource = imageResource;
    }

    public void setNormalSoundResource(String normalSoundResource) {
        this.normalSoundResource = normalSoundResource;
    }

    public void setMutedSoundResource(String mutedSoundResource) {
        this.mutedSoundResource = mutedSoundResource;
    }

    public void setPositionInArray(int positionInArray) {
        this.positionInArray = positionInArray;
    }

    public void setHasLoop(Boolean hasLoop) {
        this.hasLoop = hasLoop;
    }

    public void setIsMuteButton(Boolean isMuteButton) {
        this.isMuteButton = isMuteButton;
    }

    public void setInterruptOtherSounds(Boolean interruptOtherSounds) {
        this.interruptOtherSounds = interruptOtherSounds;
    }

    public void setColorResource(String colorResource) {
        this.colorResource = colorResource;
    }

    public void setInstrumentId(long instrumentId) {this.instrumentId = instrumentId;}
}
