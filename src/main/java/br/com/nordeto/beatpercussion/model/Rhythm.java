/*
 * Holds one rhythm row's values and turns a per-minute tempo into the per-millisecond form it
 * stores. The five-argument constructor derives tempo and smallestRealTimeInterval from the given
 * tempo and starts numberOfPreviewsAvailable at 3. The empty constructor leaves every field at
 * zero, null or false.
 */
package br.com.nordeto.beatpercussion.model;

import java.io.Serializable;

public class Rhythm implements Serializable {

    // Attributes
    private long id;
    private String name;
    private int difficulty;
    private double tempo;
    private long smallestRealTimeInterval;
    private long instrumentId;
    private boolean purchased;
    private int numberOfPreviewsAvailable;

    public Rhythm() {
    }

    /**
     * Rhythm constructor
     * @param name Rhythm name.
     * @param difficulty Difficulty rating.
     * @param tempo Rhythm tempo, per minute.
     * @param instrumentId The instrument this rhythm belongs to.
     * @param purchased Whether the rhythm is purchased.
     */
    public Rhythm(String name,
                  int difficulty,
                  long tempo,
                  long instrumentId,
                  boolean purchased) {
        this.name = name;
        this.difficulty = difficulty;
        // Per minute to per millisecond
        this.tempo = (double) tempo / 60 / 1000;
        // Tempo 120 becomes 120/60/1000 = 0.002 above. This line uses long division: for 120,
        // 100*120/60 = 200 and 400/200 = 2, and 90 gives 9000/60 = 150 and 2 as well. Any tempo
        // above 240 yields 0. A tempo of 0 divides by zero and throws ArithmeticException.
        this.smallestRealTimeInterval = 400 / (100 * tempo / 60);
        this.instrumentId = instrumentId;
        this.purchased = purchased;
        this.numberOfPreviewsAvailable = 3; // Default number of previews
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getDifficulty() {
        return difficulty;
    }

    public void setDifficulty(int difficulty) {
        this.difficulty = difficulty;
    }

    public double getTempo() {
        return tempo;
    }

    /**
     * Stores the value as given, with no per-minute conversion and no update of
     * smallestRealTimeInterval, so callers must pass the per-millisecond form.
     */
    public void setTempo(double tempo) {
        this.tempo = tempo;
    }

    public long getInstrumentId() {
        return instrumentId;
    }

    public void setInstrumentId(long instrumentId) {
        this.instrumentId = instrumentId;
    }

    public boolean isPurchased() {
        return purchased;
    }

    public void setPurchased(boolean purchased) {
        this.purchased = purchased;
    }

    public int getNumberOfPreviewsAvailable() {
        return numberOfPreviewsAvailable;
    }

    public void setNumberOfPreviewsAvailable(int numberOfPreviewsAvailable) {
        this.numberOfPreviewsAvailable = numberOfPreviewsAvailable;
    }

    public long getSmallestRealTimeInterval() {
        return smallestRealTimeInterval;
    }

    public void setSmallestRealTimeInterval(long smallestRealTimeInterval) {
        this.smallestRealTimeInterval = smallestRealTimeInterval;
    }


}
