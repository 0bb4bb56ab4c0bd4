/*
 * Loads a well's sample analyses and their taxon occurrences in two queries, then serves them
 * read-only. Each SMPDTL row becomes one analysis, indexed by a key of sample, discipline, analyst
 * and analysis number. Each TAXONOCC row is attached to the analysis with the same key. The result
 * follows the order of the samples passed in.
 */
package model3;

import com.stratadata.model3.Discipline;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A sample detail (table SMPDTL): one analysis of a sample in one discipline by one analyst, with the parts of the
 * coarse, medium and fine fractions that were picked, the weight, and the taxon occurrences found.
 */
public class Smpdtl {
    private final Well well;
    private final Sample sample;
    private final Discipline disc;
    private final String analystAbr;
    private final int analyNo;
    private final boolean analysed;
    private final boolean barren;
    private final float coarse;
    private final float medium;
    private final float fine;
    private final float weight;
    private final List<TaxonOcc> occurrences = new ArrayList<>();

    /**
     * Reads one SMPDTL row; the analyst's abbreviation is looked up through the well's data model
     * by the row's analyst id.
     */
    private Smpdtl(Well well, Sample sample, ResultSet rs) throws SQLException {
        this.well = well;
        this.sample = sample;
        disc = Discipline.getDisc(rs.getString("disc"));
        analystAbr = well.getDataModel().getUser(rs.getInt("analyst_id")).getAbr();
        analyNo = rs.getInt("analy_no");
        analysed = rs.getBoolean("analysed");
        barren = rs.getBoolean("barren");
        coarse = rs.getFloat("coarse");
        medium = rs.getFloat("medium");
        fine = rs.getFloat("fine");
        weight = rs.getFloat("weight");
    }

    /** The well's analyses with their occurrences, in the order of its samples (depth order). */
    static List<Smpdtl> load(Well well, List<Sample> samples) throws SQLException {
        SBdb sbdb = well.getDataModel();
        // byID resolves a row's samp_id to the caller's Sample; order records each sample's
        // position in the given list (first 0, second 1, and so on) for the final sort.
        Map<Integer, Sample> byID = new HashMap<>();
        Map<Sample, Integer> order = new HashMap<>();
        for (Sample s : samples) {
            byID.put(s.getSampID(), s);
            order.put(s, order.size());
        }
        Map<String, Smpdtl> byKey = new HashMap<>();
        List<Smpdtl> list = new ArrayList<>();
        // Shared correlated subquery that keeps only rows whose sample belongs to this well; it
        // refers to the outer alias d, so both queries below alias their table as d.
        String from = " FROM " + sbdb.DBTableName("SAMPLE") + " s WHERE s.well_id=" + well.getWellID() + " AND s.samp_id=d.samp_id";
        try (Statement stmt = sbdb.getDatabase().createStatement()) {
            try (ResultSet rs = stmt.executeQuery(sbdb.modQuery("SELECT d.* FROM " + sbdb.DBTableName("SMPDTL") + " d WHERE EXISTS (SELECT 1"
                    + from + ") ORDER BY d.disc,d.analyst_id,d.analy_no"))) {
                while (rs.next()) {
                    Smpdtl dtl = new Smpdtl(well, byID.get(rs.getInt("samp_id")), rs);
                    list.add(dtl);
                    // The occurrence query below finds this analysis by the same key, so both must
                    // build it from the same four columns.
                    byKey.put(key(rs), dtl);
                }
            }
            try (ResultSet rs = stmt.executeQuery(sbdb.modQuery("SELECT d.* FROM " + sbdb.DBTableName("TAXONOCC") + " d WHERE EXISTS (SELECT 1"
                    + from + ")"))) {
                while (rs.next()) {
                    Smpdtl dtl = byKey.get(key(rs));
                    // Occurrences whose key matches no loaded analysis are dropped.
                    if (dtl != null) {
                        dtl.occurrences.add(new TaxonOcc(sbdb, rs));
                    }
                }
            }
        }
        // List.sort is stable, so analyses of the same sample keep the SQL order of discipline,
        // analyst id and analysis number.
        list.sort(Comparator.comparingInt(d -> order.get(d.sample)));
        return list;
    }

    private static String key(ResultSet rs) throws SQLException {
        // Joins the four columns with '|', e.g. sample 12, discipline P, analyst 3, analysis 1
        // gives "12|P|3|1".
        return rs.getInt("samp_id") + "|" + rs.getString("disc") + "|" + rs.getInt("analyst_id") + "|" + rs.getInt("analy_no");
    }

    public Sample getSample() {
        return sample;
    }

    public Discipline getDiscipline() {
        return disc;
    }

    public char getDiscID() {
        return disc.getChar();
    }

    public String getAnalystAbr() {
        return analystAbr;
    }

    public int getAnalyNo() {
        return analyNo;
    }

    /** The header of the analyst's suite this analysis belongs to, null when there is none. */
    public AnalystHeader getHeader() throws SQLException {
        // Delegates to the well, which may read the database, hence the SQLException.
        return well.getAnalystHeader(analystAbr, disc.getChar(), analyNo, false);
    }

    public boolean isAnalysed() {
        return analysed;
    }

    public boolean getBarren() {
        return barren;
    }

    /** The part of the coarse fraction that was picked (0 when not split). */
    public float getCoarse() {
        return coarse;
    }

    public float getMedium() {
        return medium;
    }

    public float getFine() {
        return fine;
    }

    public float getWeight() {
        return weight;
    }

    /**
     * The stored list itself, in the order TAXONOCC rows came back, which the query does not fix.
     */
    public List<TaxonOcc> getOccurUnsorted() {
        return occurrences;
    }

    public Iterator<TaxonOcc> getOccurIterator() {
        return occurrences.iterator();
    }

    /** The occurrences in order of taxon name. */
    public List<TaxonOcc> getOccurSorted() {
        // Copies before sorting so the stored order is untouched; occurrences with equal names
        // keep their load order.
        List<TaxonOcc> sorted = new ArrayList<>(occurrences);
        sorted.sort(Comparator.comparing(o -> o.getTaxon().toString(false, false)));
        return sorted;
    }
}
