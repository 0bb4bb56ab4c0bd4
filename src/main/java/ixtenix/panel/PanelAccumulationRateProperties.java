/*
 * Holds the editable settings of the accumulation rate panel as property items registered in a
 * fixed order, so a row number picks the same item in showRow, setProperty, getProperty and copy.
 * Values are read from a properties string in the constructor. Width changes go through a check
 * that rejects widths below 1 and unchanged widths, while every other item converts its own value.
 * The manual maximum and its units are hidden while the automatic maximum is on, and isSimilarTo
 * treats widths up to 3 apart as alike.
 */
package ixtenix.panel;

import java.awt.Color;
import java.util.Objects;

public class PanelAccumulationRateProperties extends BasicPanelProperties {

    public static final String WIDTH_PROPERTY_NAME = "Width";
    public static final String FILL_COLOUR_PROPERTY_NAME = "Fill colour";
    public static final String PLOT_STYLE_PROPERTY_NAME = "Plot style";
    public static final String AUTO_ACCUM_RATE_MAX_PROPERTY_NAME = "Use automatic rate max";
    public static final String ACCUM_RATE_MAX_PROPERTY_NAME = "Accumulation rate max";
    public static final String ACCUM_RATE_UNITS_PROPERTY_NAME = "Accumulation rate units";
    public static final String SHOW_TEXT_PROPERTY_NAME = "Show text";
    private final PanelPropertyItem<Integer> width = new PanelPropertyItem(Integer.class, WIDTH_PROPERTY_NAME, 50);
    private final PanelPropertyItem<Color> fillColour = new PanelPropertyItem(Color.class, FILL_COLOUR_PROPERTY_NAME, Color.RED);
    private final PanelPropertyItem<PlotStyle> plotStyle = new PanelPropertyItem(PlotStyle.class, PLOT_STYLE_PROPERTY_NAME, PlotStyle.BARS_CENTRE);
    /**
     * Defaults to true, so the manual maximum and its units rows start hidden until this is turned
     * off.
     */
    private final PanelPropertyItem<Boolean> autoAccumRate = new PanelPropertyItem(Boolean.class, AUTO_ACCUM_RATE_MAX_PROPERTY_NAME, true);
    /**
     * Manual scale maximum, read in the units given by accumRateUnits; the panel uses it only when
     * the automatic maximum is off.
     */
    private final PanelPropertyItem<Float> accumRateMax = new PanelPropertyItem(Float.class, ACCUM_RATE_MAX_PROPERTY_NAME, 5f);
    private final PanelPropertyItem<AccumRateUnits> accumRateUnits = new PanelPropertyItem(AccumRateUnits.class, ACCUM_RATE_UNITS_PROPERTY_NAME, AccumRateUnits.METERS);
    private final PanelPropertyItem<Boolean> showText = new PanelPropertyItem(Boolean.class, SHOW_TEXT_PROPERTY_NAME, false);

    public static enum PlotStyle {

        SHADING("Use shading"),
        BARS_CENTRE("Bar chart (centre justified)"),
        BARS_LEFT("Bar chart (left justified)");
        private final String desc;

        PlotStyle(String desc) {
            this.desc = desc;
        }

        @Override
        public String toString() {
            return desc;
        }
    }

    /**
     * Only the manual maximum uses these units: the panel converts a FEET value to metres before
     * scaling bands.
     */
    public static enum AccumRateUnits {

        FEET("ft/Ma"),
        METERS("m/Ma");
        private final String desc;

        AccumRateUnits(String desc) {
            this.desc = desc;
        }

        /**
         * Returns the readable description, not the constant name.
         */
        @Override
        public String toString() {
            return desc;
        }
    }

    PanelAccumulationRateProperties(String props) {
        super(PanelType.ACCUMRATE);
        // The order of these adds fixes the row index of each item, which every index-based method
        // here relies on.
        items.add(width);
        items.add(fillColour);
        items.add(plotStyle);
        items.add(autoAccumRate);
        items.add(accumRateMax);
        items.add(accumRateUnits);
        items.add(showText);

        // Runs after all items are registered, so parsed values have an item to land in; copy
        // passes null here and then overwrites every item.
        setValuesFromPropertiesString(props);
    }

    public int getWidth() {
        return width.getValue();
    }

    public Color getFillColour() {
        return fillColour.getValue();
    }

    public PlotStyle getPlotStyle() {
        return plotStyle.getValue();
    }

    public boolean useAutoAccumulationRate() {
        return autoAccumRate.getValue();
    }

    public float getAccumRateMax() {
        return accumRateMax.getValue();
    }

    public AccumRateUnits getAccumRateUnits() {
        return accumRateUnits.getValue();
    }

    public boolean showText() {
        return showText.getValue();
    }

    @Override
    public boolean showRow(int row) {
        // A row outside the list is treated as visible.
        if (row >= 0 && row < items.size()) {
            PanelPropertyItem item = items.get(row);

            //Don't show rate & units if auto-determined rate is being used
            if (item.equals(accumRateMax) || item.equals(accumRateUnits)) {
                // With the automatic maximum on this returns false, hiding both the maximum and
                // units rows.
                return !useAutoAccumulationRate();
            }
        }

        return true;
    }

    //Anything that can affect visibility of other rows should be defined here.
    //eg, if PanelPropertiesDialog should be refreshed when a checkbox is clicked and row visibilty updated
    @Override
    public boolean hasShowRowDependencies(int row) {
        PanelPropertyItem item = items.get(row);

        // Only the automatic-maximum checkbox changes which rows are visible, so only its row asks
        // for a refresh.
        if (item.equals(autoAccumRate)) {
            return true;
        }

        return false;
    }

    @Override
    public boolean setProperty(int nProp, Object prop) {
        PanelPropertyItem item = items.get(nProp);
        Boolean propertyChanged;

        if (item.equals(width)) {
            // Parsing from toString accepts an Integer or a numeric String such as "60"; any other
            // text throws NumberFormatException.
            propertyChanged = setPanelWidth(Integer.parseInt(prop.toString()));
        } else {
            //use the default setValueFromObject for all other properties
            propertyChanged = item.setValueFromObject(prop);
        }

        return propertyChanged;
    }

    private boolean setPanelWidth(int panelWidth) {
        if (panelWidth < 1) {
            return false;
        }

        // Both values are ints, so this rejects an unchanged width, and false tells the caller
        // nothing changed.
        if (Math.abs(getWidth() - panelWidth) < 1) {
            return false;
        }

        width.setValue(panelWidth);

        return true;
    }

    @Override
    public boolean isSimilarTo(PanelProperties comp) {
        if (!(comp instanceof PanelAccumulationRateProperties)) {
            return false;
        }

        if (equals(comp)) {
            return true;
        }

        PanelAccumulationRateProperties rhs = (PanelAccumulationRateProperties) comp;

        for (int i = 0; i < getnProps(); i++) {
            PanelPropertyItem item = items.get(i);

            if (item.equals(width)) {
                //Set a little leeway in width - don't care about small pixel differences in section width
                if (Math.abs(getWidth() - rhs.getWidth()) > 3) {
                    return false;
                }
            } else {
                // Objects.equals lets two null values match without throwing.
                if (!Objects.equals(getProperty(i), rhs.getProperty(i))) {
                    return false;
                }
            }
        }

        return true;
    }

    @Override
    public PanelProperties copy() {
        PanelAccumulationRateProperties p = new PanelAccumulationRateProperties(null);
        p.copy(this);
        return p;
    }

    @Override
    public void copy(PanelProperties pp) {
        if (!(pp instanceof PanelAccumulationRateProperties)) {
            throw new IllegalArgumentException("PanelAccumulationRateProperties cannot copy " + pp);
        }

        PanelAccumulationRateProperties rhs = (PanelAccumulationRateProperties) pp;

        for (int i = 0; i < getnProps(); i++) {
            // Copying through setProperty sends width through setPanelWidth, so a width below 1 is
            // not copied.
            setProperty(i, rhs.getProperty(i));
        }
    }

    @Override
    public int hashCode() {
        // Covers the same values as isSimilarTo, so exact width changes still alter the hash even
        // where isSimilarTo tolerates them.
        int hash = 3;
        hash = 83 * hash + Objects.hashCode(getWidth());
        hash = 83 * hash + Objects.hashCode(getFillColour());
        hash = 83 * hash + Objects.hashCode(getAccumRateMax());
        hash = 83 * hash + Objects.hashCode(showText());
        hash = 83 * hash + Objects.hashCode(useAutoAccumulationRate());
        hash = 83 * hash + Objects.hashCode(getAccumRateUnits());
        hash = 83 * hash + Objects.hashCode(getPlotStyle());
        return hash;
    }
}
