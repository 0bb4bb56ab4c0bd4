package model3;

import com.stratadata.model3.scheme.Confidence;
import java.awt.Color;

/**
 * A unit of a chronostratigraphic, biozone or sequence scheme, with the confidence of its boundary ages.
 * A boundary age is derived when it was placed at a percentage of the way through another unit.
 */
public class IGDUnit extends IGDUnitBase {

    private final String comments;
    private final Confidence uConf, lConf;
    private final Integer uPct, lPct;

    IGDUnit(IGDScheme scheme, int unitID, String name, String abr, int hier, Double uage, Double lage, Color colour,
            String comments, Confidence uConf, Confidence lConf, Integer uPct, Integer lPct) {
        super(scheme, unitID, name, abr, hier, uage, lage, colour);
        this.comments = comments;
        this.uConf = uConf;
        this.lConf = lConf;
        this.uPct = uPct;
        this.lPct = lPct;
    }

    public String getComments() {
        return comments;
    }

    public Confidence getConfidence(boolean upper) {
        return upper ? uConf : lConf;
    }

    public boolean isAgeDerived(boolean upper) {
        // A boundary counts as derived exactly when its percentage is present, even when that
        // percentage is 0.
        return (upper ? uPct : lPct) != null;
    }

    /** The percentage through the reference unit at which a derived boundary sits, 0 when not derived. */
    public int getAgePercent(boolean upper) {
        // 0 is returned both when the boundary is not derived and when it is derived at 0 percent;
        // isAgeDerived tells the two apart.
        Integer p = upper ? uPct : lPct;
        return p == null ? 0 : p;
    }
}
