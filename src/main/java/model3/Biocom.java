package model3;

import com.stratadata.model3.Discipline;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import util.SBException;

/**
 * A biostratigraphic comment of an interpretation (table BIOCOM): one analyst's text on a sample, or on a range of
 * samples down to a base sample, in one discipline.
 */
public class Biocom implements SbugsSampleObject {
    private final SBdb sbdb;
    private final Discipline disc;
    private final int analyst;
    private final Sample topSample;
    private final Sample baseSample;
    private final String text;

    /**
     * Takes the builder's values as they are now; later calls on the builder do not reach this
     * comment.
     */
    private Biocom(Builder b) {
        sbdb = b.sbdb;
        disc = b.disc;
        analyst = b.analyst;
        topSample = b.topSample;
        baseSample = b.baseSample;
        text = b.text;
    }

    /** Stores the comment for that interpretation of the samples' well in the data model given. */
    void insert(SBdb target, int interpID) throws SQLException {
        // The well id is taken from the top sample only. The interpretation id is the caller's.
        String sql = "INSERT INTO " + target.DBTableName("BIOCOM")
                + " (interp_id,well_id,samp_id,base_samp_id,disc,analyst_id,text) VALUES (?,?,?,?,?,?,?)";
        // Only the statement is closed here. The shared connection stays open and nothing is
        // committed.
        try (PreparedStatement pStmt = target.getDatabase().prepareStatement(target.modQuery(sql))) {
            pStmt.setInt(1, interpID);
            pStmt.setInt(2, topSample.getWellID());
            pStmt.setInt(3, topSample.getSampID());
            // A single-sample comment stores NULL for base_samp_id.
            pStmt.setObject(4, baseSample != null ? baseSample.getSampID() : null);
            // The discipline is stored as its one-character code.
            pStmt.setString(5, String.valueOf(disc.getChar()));
            pStmt.setInt(6, analyst);
            pStmt.setString(7, text);
            pStmt.executeUpdate();
        }
    }

    SBdb getDataModel() {
        return sbdb;
    }

    @Override
    public Sample getSample() {
        return topSample;
    }

    public Sample getTopSample() {
        return topSample;
    }

    /** The last sample of the range the comment covers, null for a single sample. */
    public Sample getBaseSample() {
        return baseSample;
    }

    public Discipline getDiscipline() {
        return disc;
    }

    public char getDiscID() {
        return disc.getChar();
    }

    /** The analyst's user id. */
    public int getAnalyst() {
        return analyst;
    }

    /** The analyst's abbreviation. */
    public String getAnalystString() throws SQLException, SBException {
        com.stratadata.model3.user.Userdef user = sbdb.getUser(analyst);
        // An analyst id with no user record throws rather than giving a blank abbreviation.
        if (user == null) {
            throw new SBException("Unknown analyst " + analyst + " of comment " + text);
        }
        return user.getAbr();
    }

    public String getText() {
        return text;
    }

    @Override
    public String toString() {
        return text;
    }

    /** A comment being made up (its data model is null for chart templates); also placed on charts. */
    public static class Builder implements SbugsSampleObject {
        /**
         * May be null. Text and base sample can still change until build().
         */
        private final SBdb sbdb;
        private final Discipline disc;
        private final int analyst;
        private final Sample topSample;
        private Sample baseSample;
        private String text;

        public Builder(SBdb sbdb, Discipline disc, int analyst, Sample topSample, String text) {
            this.sbdb = sbdb;
            this.disc = disc;
            this.analyst = analyst;
            this.topSample = topSample;
            this.text = text;
        }

        /**
         * Makes a builder for another data model from a stored comment; the samples are shared,
         * not copied.
         */
        public static Builder copyOf(Biocom b, SBdb sbdb) {
            Builder builder = new Builder(sbdb, b.disc, b.analyst, b.topSample, b.text);
            builder.baseSample = b.baseSample;
            return builder;
        }

        public void baseSample(Sample sample) {
            baseSample = sample;
        }

        /** Adds a sentence to the text, after a space when there is text already. */
        public void appendComment(String comment) {
            // Null or empty text becomes the comment itself with no leading space; "Rare" plus
            // "Reworked" gives "Rare Reworked".
            text = text == null || text.isEmpty() ? comment : text + " " + comment;
        }

        Biocom build() {
            return new Biocom(this);
        }

        @Override
        public Sample getSample() {
            return topSample;
        }

        public Sample getTopSample() {
            return topSample;
        }

        public Sample getBaseSample() {
            return baseSample;
        }

        public Discipline getDiscipline() {
            return disc;
        }

        public int getAnalyst() {
            return analyst;
        }

        public String getText() {
            return text;
        }
    }
}
