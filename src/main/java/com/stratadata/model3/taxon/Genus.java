package com.stratadata.model3.taxon;

import java.awt.Color;

/** A genus of the taxon dictionary (table GENUS) with the colour that marks it on charts. */
public class Genus {
    private final Integer genID;
    private final String name;
    private final String author;
    private final Color colour;

    /**
     * The constructor is package-private and GenusService creates the instances.
     */
    Genus(Integer genID, String name, String author, Color colour) {
        this.genID = genID;
        this.name = name;
        this.author = author;
        this.colour = colour;
    }

    public Integer getGenID() {
        return genID;
    }

    public Color getColour() {
        return colour;
    }

    /** The genus name, with its author when asked. */
    public String toString(boolean withAuthor) {
        // A null or empty author gives only the name, even when withAuthor is true.
        return withAuthor && author != null && !author.isEmpty() ? name + " " + author : name;
    }

    @Override
    public String toString() {
        return toString(false);
    }
}
