/*
 * Carries what is needed to draw one scheme unit: its range on the chart, hierarchy level, label,
 * background colour, whether its interval is drawn, and the unit itself. Values are fixed at
 * construction because there are no setters; the no-argument constructor leaves them null, zero or
 * false, and the five-argument one sets drawInterval to false.
 */
package ixtenix.panel.panelIGDScheme;

import java.awt.Color;

import model3.IGDUnitBase;

import util.FloatRange;

public class SchemeUnitRenderingInfo
{
    private FloatRange chartRange;
    private int heir;
    private Color background;
    private String name;
    private boolean drawInterval;
    private IGDUnitBase unit;

    public SchemeUnitRenderingInfo()
    {
    }

    public SchemeUnitRenderingInfo(FloatRange chartRange, int heir, String name, Color background, IGDUnitBase unit)
    {
        this(chartRange, heir, name, background, false, unit);
    }

    public SchemeUnitRenderingInfo(FloatRange chartRange, int heir, String name, Color background, boolean drawInterval, IGDUnitBase unit)
    {
        this.chartRange = chartRange;
        this.heir = heir;
        this.name = name;
        this.background = background;
        this.drawInterval = drawInterval;
        this.unit = unit;
    }

    public FloatRange getChartRange()
    {
        return chartRange;
    }

    public int getHeir()
    {
        return heir;
    }

    public String getName()
    {
        return name;
    }

    public Color getBackground()
    {
        return background;
    }

    public boolean getDrawInterval()
    {
        return drawInterval;
    }

    public IGDUnitBase getUnit()
    {
        return unit;
    }
}
