/*
 * Holds one instrument row's values: name, the image, grid-image and mapped-image resource
 * strings, an activity name, three Boolean flags, and the list of InstrumentButton objects. The
 * fields line up with the instrument table's columns, except the button list, which corresponds to
 * instrument_button rows linked by instrument_id. InstrumentButton is Serializable too, so a whole
 * instrument can be serialized together with its buttons.
 */
package br.com.nordeto.beatpercussion.model;

import java.io.Serializable;
import java.util.ArrayList;

public class Instrument implements Serializable {

    /**
     * No constructor sets this, so it stays 0 until setId is called.
     */
    private long id;
    private String name;
    private String imageResource;
    private String gridImageResource;
    private String mappedImageResource;
    private String activityName;
    /**
     * These boxed Booleans stay null after the empty constructor. Unboxing one, as in an if on
     * getIsMonophonic(), throws NullPointerException until it is set.
     */
    private Boolean isMonophonic;
    private Boolean hasDetails;
    private Boolean purchased;
    /**
     * The constructors and the setter keep the caller's list itself, not a copy. Later changes
     * made through either reference are therefore seen by both.
     */
    private ArrayList<InstrumentButton> instrumentButtonArrayList;

    public Instrument() {
    }

    /**
     * Shorter form that fixes isMonophonic and hasDetails to false.
     */
    public Instrument(String name, String imageResource, String gridImageResource, String mappedImageResource, String activityName, Boolean purchased, ArrayList<InstrumentButton> instrumentButtonArrayList) {
        this.name = name;
        this.imageResource = imageResource;
        this.gridImageResource = gridImageResource;
        this.mappedImageResource = mappedImageResource;
        this.activityName = activityName;
        this.isMonophonic = false;
        this.hasDetails = false;
        this.purchased = purchased;
        this.instrumentButtonArrayList = instrumentButtonArrayList;
    }

    public Instrument(String name, String imageResource, String gridImageResource, String mappedImageResource, String activityName, Boolean isMonophonic, Boolean hasDetails, Boolean purchased, ArrayList<InstrumentButton> instrumentButtonArrayList) {
        this.name = name;
        this.imageResource = imageResource;
        this.gridImageResource = gridImageResource;
        this.mappedImageResource = mappedImageResource;
        this.activityName = activityName;
        this.isMonophonic = isMonophonic;
        this.hasDetails = hasDetails;
        this.purchased = purchased;
        this.instrumentButtonArrayList = instrumentButtonArrayList;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImageResource() {
        return imageResource;
    }

    public String getGridImageResource() {
        return gridImageResource;
    }

    public String getMappedImageResource() {
        return mappedImageResource;
    }

    public String getActivityName() {
        return activityName;
    }

    public Boolean getHasDetails() {
        return hasDetails;
    }

    public Boolean getIsMonophonic() {
        return isMonophonic;
    }

    public Boolean getPurchased() {
        return purchased;
    }

    public ArrayList<InstrumentButton> getInstrumentButtonArrayList() {
        return instrumentButtonArrayList;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setImageResource(String imageResource) {
        this.imageResource = imageResource;
    }

    public void setGridImageResource(String gridImageResource) {
        this.gridImageResource = gridImageResource;
    }

    public void setMappedImageResource(String mappedImageResource) {
        this.mappedImageResource = mappedImageResource;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    public void setMonophonic(Boolean monophonic) {
        isMonophonic = monophonic;
    }

    public void setHasDetails(Boolean hasDetails) {
        this.hasDetails = hasDetails;
    }

    public void setPurchased(Boolean purchased) {
        this.purchased = purchased;
    }

    public void setInstrumentButtonArrayList(ArrayList<InstrumentButton> instrumentButtonArrayList) {
        this.instrumentButtonArrayList = instrumentButtonArrayList;
    }
}
