package model3;

import com.stratadata.model3.Discipline;

/**
 * The header of one analyst's suite of analyses in one discipline of a well (table ANALYSTHDR): the suite number
 * and the abundance scheme its abundance classes belong to.
 */
public class AnalystHeader {
    private final String analystAbr;
    private final Discipline disc;
    private final int analyNo;
    private final int abnSchID;

    AnalystHeader(String analystAbr, Discipline disc, int analyNo, int abnSchID) {
        this.analystAbr = analystAbr;
        this.disc = disc;
        this.analyNo = analyNo;
        this.abnSchID = abnSchID;
    }

    /**
     * True only when the analyst abbreviation, the discipline's character and the suite number all
     * match. The abundance scheme is not compared.
     */
    boolean matches(String analyst, char discChar, int no) {
        return analystAbr.equals(analyst) && disc.getChar() == discChar && analyNo == no;
    }

    /** The abundance scheme's id, 0 when none is set. */
    public int getAbnSchID() {
        return abnSchID;
    }

    @Override
    public String toString() {
        // The discipline's abbreviation comes from getAbr(true).
        return analystAbr + " " + disc.getAbr(true) + " " + analyNo;
    }
}
