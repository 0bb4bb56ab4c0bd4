package model3;

import com.stratadata.model3.well.analysis.hdr.AbundanceScheme;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A taxon found in an analysis (table TAXONOCC): its count, in total and per sieve fraction, or an abundance
 * class abbreviation, its species type, the qualifying flags and a comment.
 */
public class TaxonOcc {
    private final Taxon taxon;
    private final int totalCount;
    private final int coarseCount;
    private final int mediumCount;
    private final int fineCount;
    private final String abund;
    private final Integer specType;
    private final boolean caved;
    private final boolean reworked;
    private final boolean contamination;
    private final boolean questionable;
    private final boolean transported;
    private final String comment;

    TaxonOcc(SBdb sbdb, ResultSet rs) throws SQLException {
        // The taxon is fetched through the data model's dictionary, so occurrences of the same
        // species share one Taxon object.
        taxon = sbdb.getTaxon(rs.getInt("spec_id"));
        // getInt reads a NULL count as 0, and getDerivedCount counts 0 as nothing picked in that
        // fraction.
        totalCount = rs.getInt("total_count");
        coarseCount = rs.getInt("coarse_count");
        mediumCount = rs.getInt("medium_count");
        fineCount = rs.getInt("fine_count");
        abund = rs.getString("abund");
        // Read as an Integer so that a NULL species type stays null instead of becoming 0.
        specType = rs.getObject("spec_type_id", Integer.class);
        caved = rs.getBoolean("caved");
        reworked = rs.getBoolean("reworked");
        contamination = rs.getBoolean("contamination");
        questionable = rs.getBoolean("questionable");
        transported = rs.getBoolean("transported");
        comment = rs.getString("comments");
    }

    public Taxon getTaxon() {
        return taxon;
    }

    public int getSpecID() {
        return taxon.getSpecID();
    }

    public Integer getSpecType() {
        return specType;
    }

    public String getComment() {
        return comment;
    }

    public int getTotalCount() {
        return totalCount;
    }

    /** The recorded abundance class abbreviation, "[R]" style when bracketed; empty when a count was recorded. */
    public String getSubAbund(boolean bracketed) {
        if (abund == null || abund.isEmpty()) {
            return "";
        }
        return bracketed ? "[" + abund + "]" : abund;
    }

    /**
     * The count to use: for an abundance class, the count its entry in the analysis's scheme stands for; for counts
     * per fraction, each divided by the part of its fraction that was picked (a split of 0 counts as all of it);
     * otherwise the total count.
     */
    public int getDerivedCount(AbundanceScheme scheme, float coarseSplit, float mediumSplit, float fineSplit) {
        // An abundance class comes before any count. Abbreviations match ignoring case, and a
        // class the scheme lacks falls through to the counts.
        if (!getSubAbund(false).isEmpty() && scheme != null) {
            for (int i = 0; i < scheme.getEntryCount(); i++) {
                if (scheme.getEntry(i).abr().equalsIgnoreCase(abund)) {
                    return scheme.getEntry(i).outputVal();
                }
            }
        }
        // The fraction counts are used only when some split is given and some fraction was
        // counted; otherwise the total count stands.
        if ((coarseSplit > 0 || mediumSplit > 0 || fineSplit > 0) && coarseCount + mediumCount + fineCount > 0) {
            // For example, coarse 10 at split 0.5, medium 4 at split 0 and fine 0 give 20 + 4 + 0
            // = 24.
            return Math.round(split(coarseCount, coarseSplit) + split(mediumCount, mediumSplit) + split(fineCount, fineSplit));
        }
        return totalCount;
    }

    private static float split(int count, float split) {
        // A split of 0 or less means the whole fraction was picked, which also keeps a zero split
        // out of the division.
        return split > 0 ? count / split : count;
    }

    public boolean getCaved() {
        return caved;
    }

    public boolean getReworked() {
        return reworked;
    }

    public boolean getContamination() {
        return contamination;
    }

    public boolean getQuestionable() {
        return questionable;
    }

    public boolean getTransported() {
        return transported;
    }
}
