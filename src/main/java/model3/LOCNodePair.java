package model3;

import com.stratadata.model3.wellinterp.LOCNode;
import com.stratadata.util.depth.DepthUnits;
import com.stratadata.util.depth.DepthUtils;

import util.AgeFormat;
import util.SB;

/** Two consecutive nodes of a line of correlation: the interval between them and its accumulation rate. */
public class LOCNodePair {
    private final LOCNode top;
    private final LOCNode base;

    public LOCNodePair(LOCNode top, LOCNode base) {
        this.top = top;
        this.base = base;
    }

    public double getTopDepth() {
        return top.getDepth();
    }

    public double getBaseDepth() {
        return base.getDepth();
    }

    /**
     * Metres of sediment per Ma between the nodes: true vertical thickness when a survey is given, measured
     * thickness otherwise; infinite when both nodes have one age.
     */
    public double getAccumRate(TVDList tvdList) {
        double thickness = base.getDepth() - top.getDepth();
        if (tvdList != null) {
            // With a survey, the thickness is the difference of the two nodes' true vertical
            // depths, extrapolated beyond the survey's ends.
            thickness = tvdList.getTVDwithExtrapolation(base.getDepth()).getTVDepth()
                    - tvdList.getTVDwithExtrapolation(top.getDepth()).getTVDepth();
        }
        // Absolute values keep the rate positive whichever node is deeper or older, e.g. 50 m over
        // 4 Ma gives 12.5.
        return Math.abs(thickness) / Math.abs(base.getAge() - top.getAge());
    }

    /** The accumulation rate in the depth units per age unit of the format, e.g. "12.5 m/Ma". */
    public String getAccumRateString(char units, AgeFormat ageFormat, TVDList tvdList) {
        // The rate is converted from metres to the chosen depth units first, then divided by the
        // age format's multiplier.
        double rate = DepthUtils.convFromM(getAccumRate(tvdList), units) / ageFormat.getMultiplyer();
        return SB.roundToSignificantFigures(rate, 3) + " " + DepthUnits.getUnits(units).getAbr() + "/"
                + ageFormat.getDescr();
    }
}
