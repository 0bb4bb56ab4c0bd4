/*
 * Turns a chart datum choice into a vertical offset by negating the matching well-header depth,
 * either as measured depth or converted to true vertical depth through a TVD list.
 */
package ixtenix.util;

import ixtenix.core.ChartProperties;

import model3.TVDList;
import model3.WellHeader;

public class ChartDatumOffsetCalculator {

    public float calculateMDOffset(ChartProperties.ChartDatum chartDatum, WellHeader h) {
        return switch (chartDatum) {
            case RT -> -1f * h.getRTDepth();
            case SL -> -1f * h.getSLDepth();
            case SB -> -1f * h.getSBDepth();
            default -> 0;
        };
    }

    /**
     * Converts the chosen header depth to TVD before negating it; a missing header or TVD list
     * yields 0 instead of an offset.
     */
    public float calculateTVDOffset(ChartProperties.ChartDatum chartDatum, WellHeader h, TVDList tvdList) {
        if (h == null || tvdList == null) {
            return 0;
        }
        return switch (chartDatum) {
            case RT -> -1f * tvdList.getTVD(h.getRTDepth()).getTVDepth().floatValue();
            case SL -> -1f * tvdList.getTVD(h.getSLDepth()).getTVDepth().floatValue();
            case SB -> -1f * tvdList.getTVD(h.getSBDepth()).getTVDepth().floatValue();
            default -> 0;
        };
    }
}
