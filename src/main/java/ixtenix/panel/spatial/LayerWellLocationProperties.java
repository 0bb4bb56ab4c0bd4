/*
 * Holds display settings for a layer of well pins: whether pins are labelled, which well attribute
 * forms the label, the pin colour and whether chart wells are connected by lines. The four
 * property items go into the inherited items list in a fixed order. copy and allowNull address
 * items by their index in that list. Copying accepts only another instance of this class and moves
 * values across index by index.
 */
package ixtenix.panel.spatial;

import java.awt.Color;

import ixtenix.panel.BasicPanelProperties;
import ixtenix.panel.PanelProperties;
import ixtenix.panel.PanelPropertyItem;
import ixtenix.panel.PanelType;

/**
 * Panel Properties class for Well Location pans.
 */
public class LayerWellLocationProperties extends BasicPanelProperties {

    /**
     * Type of information to show as a label for pins/wells.
     */
    public enum WellLabel {
        NAME("Well name"),
        CODE("Well code"),
        ALT("Alternate name"),
        NAMECODE("Name and code"),
        NAMEALT("Name and alternate");
        final String description;

        private WellLabel(String s) {
            description = s;
        }

        /**
         * Returns the readable description instead of the constant name, so NAMECODE displays as
         * "Name and code"; summaryString in the selection layer relies on this text.
         */
        @Override
        public String toString() {
            return description;
        }
    }
    /**
     * Each item is non-nullable and starts at its default: labels shown, label type NAME, blue
     * pins and no connecting lines.
     */
    private final PanelPropertyItem<Boolean> labels = PanelPropertyItem.nonNullable("Labels", true);
    private final PanelPropertyItem<WellLabel> labelType = PanelPropertyItem.nonNullable("Label type", WellLabel.NAME);
    private final PanelPropertyItem<Color> pinColour = PanelPropertyItem.nonNullable("Pin colour", Color.BLUE);
    private final PanelPropertyItem<Boolean> correlation = PanelPropertyItem.nonNullable("Connect chart wells", false);

    public LayerWellLocationProperties() {
        super(PanelType.PIN);
        // Registration order fixes each item's index: 0 labels, 1 label type, 2 pin colour, 3
        // correlation.
        items.add(labels);
        items.add(labelType);
        items.add(pinColour);
        items.add(correlation);
    }

    public LayerWellLocationProperties(String props) {
        super(PanelType.PIN);
        items.add(labels);
        items.add(labelType);
        items.add(pinColour);
        items.add(correlation);
        // Runs only after all four items are registered, so values read from the string replace
        // the defaults just set.
        setValuesFromPropertiesString(props);
    }

    public void setPinColour(Color c) {
        pinColour.setValue(c);
    }

    public void setShowCorrelation(boolean value) {
        correlation.setValue(value);
    }

    public boolean showLabels() {
        return labels.getValue();
    }

    public boolean showCorrelation() {
        return correlation.getValue();
    }

    public WellLabel getLabelType() {
        return labelType.getValue();
    }

    public Color pinColour() {
        return pinColour.getValue();
    }

    @Override
    public boolean allowNull(int nProp) {
        // nProp is an index into the items list in registration order.
        return items.get(nProp).isNullable();
    }

    @Override
    public PanelProperties copy() {
        // The new instance starts with defaults and then takes every value from this one through
        // copy(PanelProperties).
        LayerWellLocationProperties p = new LayerWellLocationProperties();
        p.copy(this);
        return p;
    }

    @Override
    public void copy(PanelProperties pp) {
        if (pp == null) {
            throw new NullPointerException("Cannot copy null panel properties");
        } else if (pp instanceof LayerWellLocationProperties rhs) {
            // Reads the same index from rhs that it writes here; an instance of this class
            // registers the same items in the same order, so index i means the same property on
            // both sides.
            for (int i = 0; i < this.getnProps(); i++) {
                setProperty(i, rhs.getProperty(i));
            }
        } else {
            throw new IllegalArgumentException(this.getClass().getName() + " cannot copy " + pp.getClass().getName());
        }
    }

    @Override
    public boolean isSimilarTo(PanelProperties comp) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
