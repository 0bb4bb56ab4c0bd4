/*
 * Pairs an interval zone with the sample at its boundary and a display label. The fields are fixed
 * at construction, and toString returns the label so instances can be listed directly.
 */
package ixtenix.panel;

import model3.IGDIntervalZone;
import model3.Sample;

public class PanelZoneBoundary
{
    private final IGDIntervalZone zone;
    private final String description;
    private final Sample boundarySample;

    public PanelZoneBoundary(IGDIntervalZone zone, Sample sample, String description)
    {
        this.zone = zone;
        this.boundarySample = sample;
        this.description = description;
    }

    public IGDIntervalZone getZone()
    {
        return zone;
    }

    public Sample getSample()
    {
        return boundarySample;
    }

    @Override
    public String toString()
    {
        return description;
    }
}
