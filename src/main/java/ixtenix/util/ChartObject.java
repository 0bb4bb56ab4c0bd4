/*
 * Wraps an arbitrary object with its y position on a column so chart items can be sorted by
 * position and, for sample objects, by depth. An optional correction depth overrides the sample's
 * own depth.
 */
package ixtenix.util;

import java.util.List;

import model3.Sample;
import model3.SbugsSampleObject;

import util.SBException;

/**
 * ChartObject contains an object and its Y-position on a column.  It can be any sort of object,
 * but the default expected set of Objects is SbugsSampleObject.
 *
 * @param <T>
 */
public class ChartObject<T> implements Comparable<ChartObject> {

    private T o;
    private Double corrDepth;
    private float yPos;
    private String plotName;

    /**
     * Constructor
     *
     * @param o
     * @param yPos
     */
    public ChartObject(T o, float yPos) {
        this.o = o;
        this.yPos = yPos;
    }


    /**
     * Orders by y position first; ties fall back to the wrapped objects' own ordering when the
     * other one's object is Comparable, otherwise they count as equal.
     */
    public int compareTo(ChartObject o) {
        int comp = Float.compare(yPos, o.yPos);
        if (comp != 0) {
            return comp;
        } else if (o.o instanceof Comparable) {
            return ((Comparable) this.o).compareTo(o.o);
        } else {
            return 0;
        }
    }

    public double getDepth() throws SBException {
        Object object = o;
        // A list is judged by its first element; an empty list throws from get(0).
        if (object instanceof List) {
            object = ((List) object).get(0);
        }

        if (object instanceof SbugsSampleObject) {
            // A set correction depth wins over the sample depth; anything other than an
            // SbugsSampleObject raises SBException.
            return corrDepth != null
                    ? corrDepth.doubleValue()
                    : ((SbugsSampleObject) object).getSample().getDepth();
        } else {
            throw new SBException("Unexpected object in ChartObject getDepth: " + object.getClass());
        }
    }

    public Sample getSample() throws SBException {
        // Unlike getDepth, lists are not unwrapped here, so a list raises SBException.
        if (o instanceof SbugsSampleObject) {
            return ((SbugsSampleObject) o).getSample();
        } else {
            throw new SBException("Unexpected object in ChartObject getSample: " + o.getClass());
        }
    }

    public Double getCorrDepth() {
        return corrDepth;
    }

    public void setCorrDepth(Double corrDepth) {
        this.corrDepth = corrDepth;
    }

    public T getO() {
        return o;
    }

    public float getyPos() {
        return yPos;
    }

    public String getPlotName() {
        return plotName;
    }

    public void setPlotName(String plotName) {
        this.plotName = plotName;
    }
}
