package model3;

import com.stratadata.model3.well.sample.SampleType;
import com.stratadata.util.depth.DepthUnits;
import com.stratadata.util.depth.DepthUtils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Locale;

import model3.exception.SuppressedSQLException;

import util.SBException;

/**
 * A sample of a well (table SAMPLE): its typical depth in metres, optionally the interval it was taken over,
 * its type and label.
 */
public class Sample {
    static final String FIELDS = "samp_id,well_id,samp_type,depth,top_depth,base_depth,label";

    private final Integer sampID;
    private final int wellID;
    private final SampleType type;
    private final double depth;
    private final Double topDepth;
    private final Double baseDepth;
    private final String label;
    /** The data model the sample is stored in; null for the made-up samples of chart templates. */
    private final SBdb sbdb;
    private SampleLithology lithology;

    public Sample(Integer sampID, int wellID, SampleType type, double depth, Double topDepth, Double baseDepth, String label) {
        this.sampID = sampID;
        this.wellID = wellID;
        this.type = type;
        this.depth = depth;
        this.topDepth = topDepth;
        this.baseDepth = baseDepth;
        // The label is never null, so toString can test isEmpty without a null check.
        this.label = label != null ? label : "";
        this.sbdb = null;
    }

    /** A sample of the data model from a row holding {@link #FIELDS}. */
    Sample(SBdb sbdb, ResultSet rs) throws SQLException {
        this.sbdb = sbdb;
        // getInt gives 0 for a SQL NULL, so a sample read from a row always has a non-null id.
        sampID = rs.getInt("samp_id");
        wellID = rs.getInt("well_id");
        type = SampleType.valueOf(rs.getString("samp_type"));
        depth = rs.getDouble("depth");
        // getObject keeps a SQL NULL as null, where getDouble would turn it into 0 and fake an
        // interval.
        topDepth = rs.getObject("top_depth", Double.class);
        baseDepth = rs.getObject("base_depth", Double.class);
        label = rs.getString("label") != null ? rs.getString("label") : "";
    }

    public Integer getSampID() {
        return sampID;
    }

    public int getWellID() {
        return wellID;
    }

    public SampleType getType() {
        return type;
    }

    /** The typical depth (metres) at which the sample is plotted. */
    public double getDepth() {
        return depth;
    }

    /** Top of the sampled interval (metres), null for a sample at a single depth. */
    public Double getTopDepth() {
        return topDepth;
    }

    public Double getBaseDepth() {
        return baseDepth;
    }

    public String getLabel() {
        return label;
    }

    /** The lithologies described in the sample, read when first asked for. */
    public synchronized SampleLithology getLithology() {
        if (lithology == null) {
            try {
                lithology = SampleLithology.load(sbdb, sampID);
            } catch (SQLException e) {
                throw SuppressedSQLException.withoutRollback(e);
            }
        }
        return lithology;
    }

    /** The depth and type, in the given units ('M' or 'F'). */
    public String toString(char units) {
        return toString(units, true, false, true, false, null, null);
    }

    /** The depth in the given units with the type and/or label. */
    public String toString(char units, boolean showType, boolean showLabel) {
        return toString(units, showType, showLabel, true, false, null, null);
    }

    /**
     * The depth in the given units ('M' or 'F'), or the sampled interval when showRange and the sample has one.
     * Corrected top and base (metres) replace the stored ones when given; the typical depth moves with the top.
     */
    public String toString(char units, boolean showType, boolean showLabel, boolean showUnits, boolean showRange,
            Double correctedTop, Double correctedBase) {
        // A corrected value replaces only its own end. With only one end known, no range is shown.
        Double top = correctedTop != null ? correctedTop : topDepth;
        Double base = correctedBase != null ? correctedBase : baseDepth;
        String s;
        if (showRange && top != null && base != null) {
            s = roundSampleDepth(DepthUtils.convFromM(top, units), type) + "-" + roundSampleDepth(DepthUtils.convFromM(base, units), type);
        } else {
            // The typical depth keeps its offset from the top. With depth 1005, top 1000 and
            // corrected top 1002, the result is 1007. A corrected base alone does not move it.
            double d = correctedTop != null && topDepth != null ? depth + correctedTop - topDepth : depth;
            // The depth is converted before rounding, so the type's precision applies in the units
            // shown.
            s = roundSampleDepth(DepthUtils.convFromM(d, units), type);
        }
        if (showUnits) {
            s += DepthUnits.getUnits(units).getAbr();
        }
        if (showType) {
            s += " " + type.getAbr();
        }
        if (showLabel && !label.isEmpty()) {
            s += " " + label;
        }
        return s;
    }

    @Override
    public String toString() {
        return toString('M');
    }

    /** The sample's depth in metres, to the precision its type is taken to. */
    public static String roundSampleDepth(Sample sample) {
        return roundSampleDepth(sample.getDepth(), sample.getType());
    }

    /** A depth to the precision of the sample type: cuttings to whole units, logs to 0.1, the rest to 0.01. */
    public static String roundSampleDepth(double depth, SampleType type) {
        // For example, 1234.567 gives "1235" for CU, "1234.6" for LOG and "1234.57" otherwise.
        // Locale.ROOT always writes '.' as the decimal separator.
        int decimals = switch (type) {
            case CU -> 0;
            case LOG -> 1;
            default -> 2;
        };
        return String.format(Locale.ROOT, "%." + decimals + "f", depth);
    }

    /**
     * Puts the sample into a list kept in depth order, unless it is there already. The units are those of the
     * chart table the list feeds; the order does not depend on them.
     */
    public static void insert(LinkedList<Sample> samples, Sample sample, char units) throws SBException {
        // The units appear only in this message.
        if (sample == null) {
            throw new SBException("No sample to insert (units " + units + ")");
        }
        // Sample does not override equals, so this only skips the very same object. Another Sample
        // with the same id is still added.
        if (samples.contains(sample)) {
            return;
        }
        ListIterator<Sample> it = samples.listIterator();
        // Stops at the first deeper sample and steps back, so the new one goes before it. Samples
        // at an equal depth go after the existing ones. When none is deeper, the iterator is at
        // the end and the sample is appended.
        while (it.hasNext()) {
            if (it.next().getDepth() > sample.getDepth()) {
                it.previous();
                break;
            }
        }
        it.add(sample);
    }
}
