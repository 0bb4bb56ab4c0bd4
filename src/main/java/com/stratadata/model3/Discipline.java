package com.stratadata.model3;

import java.awt.Color;

/**
 * The micropalaeontological disciplines; each is stored as its one-letter code.
 */
public enum Discipline {
    /**
     * MACRO is stored as 'A' because 'M' already belongs to MICRO. getDisc returns the first
     * constant with a matching code, so codes must stay distinct.
     */
    MICRO('M', "Micro", "Micropalaeontology", "Micropalaeontological", new Color(0, 0, 192)),
    NANNO('N', "Nanno", "Nannopalaeontology", "Nannopalaeontological", new Color(0, 128, 0)),
    PALY('P', "Paly", "Palynology", "Palynological", new Color(160, 82, 45)),
    MACRO('A', "Macro", "Macropalaeontology", "Macropalaeontological", new Color(128, 0, 128));

    private final char code;
    private final String abr;
    private final String noun;
    private final String adj;
    private final Color colour;

    Discipline(char code, String abr, String noun, String adj, Color colour) {
        this.code = code;
        this.abr = abr;
        this.noun = noun;
        this.adj = adj;
        this.colour = colour;
    }

    /** The discipline with that code, null for any other character. */
    public static Discipline getDisc(char c) {
        // Matching is case-sensitive, so 'm' gives null, not MICRO.
        for (Discipline d : values()) {
            if (d.code == c) {
                return d;
            }
        }
        return null;
    }

    /** The discipline whose code is the whole string, null otherwise (e.g. for "null"). */
    public static Discipline getDisc(String s) {
        return s != null && s.length() == 1 ? getDisc(s.charAt(0)) : null;
    }

    /** Short name, capitalised ("Micro") or lower case ("micro"). */
    public String getAbr(boolean capital) {
        // Every abbreviation has only its first letter in upper case, so this gives e.g. "nanno".
        return capital ? abr : abr.toLowerCase();
    }

    public char getChar() {
        return code;
    }

    public Color getColour() {
        return colour;
    }

    public String getNoun() {
        return noun;
    }

    public String getAdj() {
        return adj;
    }
}
