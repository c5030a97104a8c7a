/*
 * Serializable holder for one ensemble row. The no-argument constructor and the setters let it be
 * filled field by field. The three-argument constructor leaves id at its default 0, which is how
 * AppData passes new ensembles to the database.
 */
package br.com.nordeto.beatpercussion.model;

import java.io.Serializable;

/**
 * A group of instruments played together. Name and images are stored as resource names.
 */
public class Ensemble implements Serializable {
    /**
     * Stays 0 until setId is called; no constructor sets it.
     */
    private long id;
    private String name;
    private String imageResource;
    private String imageGridResource;

    public Ensemble() {
    }

    public Ensemble(String name, String imageResource, String imageGridResource) {
        this.name = name;
        this.imageResource = imageResource;
        this.imageGridResource = imageGridResource;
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

    public String getImageGridResource() {
        return imageGridResource;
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

    public void setImageGridResource(String imageGridResource) {
        this.imageGridResource = imageGridResource;
    }
}
