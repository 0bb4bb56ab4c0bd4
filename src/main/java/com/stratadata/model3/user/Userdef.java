package com.stratadata.model3.user;

import java.awt.Color;

/**
 * A user of the database (table USERDEF): id, abbreviation and the colour that marks the user's work.
 */
public class Userdef {
    private final int usrID;
    private final String abr;
    private final Color colour;

    /**
     * All fields are fixed here, and the colour instance is kept as passed.
     */
    public Userdef(int usrID, String abr, Color colour) {
        this.usrID = usrID;
        this.abr = abr;
        this.colour = colour;
    }

    public int getUsrID() {
        return usrID;
    }

    public String getAbr() {
        return abr;
    }

    public Color getColour() {
        return colour;
    }
}
