/*
 * Sorts ChartObjects shallowest first by getDepth, so a set correction depth counts.
 */
package ixtenix.util;

import java.util.Comparator;

import util.SBException;

/**
 * This class is used to compare chart objects by depth
 *
 */
public class ChartObjectCompareDepth implements Comparator {

    public int compare(Object o1, Object o2)  {
        ChartObject co1 = (ChartObject)o1;
        ChartObject co2 = (ChartObject)o2;
        double depth1;
        double depth2;
        // If either depth cannot be read, the trace is printed and the pair is treated as equal.
        try {
			depth1 = co1.getDepth();
			depth2 = co2.getDepth();
		} catch (SBException sbe) {
			sbe.printStackTrace();
			return 0;
		}
        if (depth2 < depth1) {
            return 1;
        } else if (depth2 > depth1) {
            return -1;
        } else {
            return 0;
        }
    }
}
