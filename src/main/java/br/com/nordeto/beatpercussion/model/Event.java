package br.com.nordeto.beatpercussion.model;

/**
 * One timed hit within a rhythm. Time and durations are fractions of the event's time interval,
 * not milliseconds.
 */
public class Event {

    /**
     * Stays 0 until setId is called, normally with the row id after an insert.
     */
    private long id;
    private double relativeTime;
    private double relativeDuration;
    private double soundRelativeDuration;
    private int positionInView;
    private int finger;
    private String hand;
    private String volume;
    /**
     * Sequence number used to order a rhythm's events. It maps to event.position_in_array.
     */
    private int positionInArray;
    private long rhythmId;

    /**
     * Empty constructor
     */
    public Event() {
    }

    /**
     *
     * @param relativeTime The event instant time, relative to its time interval
     * @param relativeDuration The event duration relative to its time interval
     * @param soundRelativeDuration The sound duration relative to its time interval
     * @param positionInView The event position in the view
     * @param finger The finger to be used for the event.
     * @param hand The hand to be used for the event.
     * @param volume The event volume.
     * @param positionInArray Event sequence number.
     * @param rhythmId The rhythm this event belongs to.
     */
    public Event(double relativeTime, double relativeDuration, double soundRelativeDuration, int positionInView, int finger, String hand, String volume, int positionInArray, long rhythmId) {
        this.relativeTime = relativeTime;
        this.relativeDuration = relativeDuration;
        this.soundRelativeDuration = soundRelativeDuration;
        this.positionInView = positionInView;
        this.finger = finger;
        this.hand = hand;
        this.volume = volume;
        this.positionInArray = positionInArray;
        this.rhythmId = rhythmId;
    }

    // Without a sound duration; it is set to -1
    public Event(double relativeTime, double relativeDuration, int positionInView, int finger, String hand, String volume, int positionInArray, long rhythmId) {
        this.relativeTime = relativeTime;
        this.relativeDuration = relativeDuration;
        this.soundRelativeDuration = -1;
        this.positionInView = positionInView;
        this.finger = finger;
        this.hand = hand;
        this.volume = volume;
        this.positionInArray = positionInArray;
        this.rhythmId = rhythmId;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public double getRelativeTime() {
        return relativeTime;
    }

    public void setRelativeTime(double relativeTime) {
        this.relativeTime = relativeTime;
    }

    public double getRelativeDuration() {
        return relativeDuration;
    }

    public void setRelativeDuration(double relativeDuration) {
        this.relativeDuration = relativeDuration;
    }

    public double getSoundRelativeDuration() {
        return soundRelativeDuration;
    }

    public void setSoundRelativeDuration(double soundRelativeDuration) {
        this.soundRelativeDuration = soundRelativeDuration;
    }

    public int getPositionInView() {
        return positionInView;
    }

    public void setPositionInView(int positionInView) {
        this.positionInView = positionInView;
    }

    public int getFinger() {
        return finger;
    }

    public void setFinger(int finger) {
        this.finger = finger;
    }

    public String getHand() {
        return hand;
    }

    public void setHand(String hand) {
        this.hand = hand;
    }

    public String getVolume() {
        return volume;
    }

    public void setVolume(String volume) {
        this.volume = volume;
    }

    public int getPositionInArray() {
        return positionInArray;
    }

    public void setPositionInArray(int positionInArray) {
        this.positionInArray = positionInArray;
    }

    public long getRhythmId() {
        return rhythmId;
    }

    public void setRhythmId(long rhythmId) {
        this.rhythmId = rhythmId;
    }
}
