/*
 * Holds settings for the well layer that shows selected wells differently: label visibility and
 * type, pin colour and size for ordinary and for selected wells, and whether chart wells are
 * connected. Eight items are registered in a fixed order, and copy and allowNull use that order as
 * the index. setPropertiesFromLayerWellLocation converts plain well-location settings into this
 * form and picks a selected colour that stands apart from the pin colour it carries over. One
 * optional listener can be attached. The setters here never call it, so callers must invoke
 * notifyListenerOfPropertyChanged themselves.
 */
package ixtenix.panel.spatial;

import java.awt.Color;

import ixtenix.panel.BasicPanelProperties;
import ixtenix.panel.PanelProperties;
import ixtenix.panel.PanelPropertyItem;
import ixtenix.panel.PanelType;

import ixtenix.util.colour.ColourUtils;

/**
 * Panel Properties class for Well Location pans.
 */
public class LayerWellLocationWithSelectionProperties extends BasicPanelProperties {

    public interface PropertyChangeListener {

        public void onPropertyChanged();
    }
    /**
     * Only one listener is held; setting another replaces it.
     */
    private PropertyChangeListener listener = null;

    /**
     * Serves both as the default for selectedPinColour and as the colour compared against during
     * conversion from LayerWellLocationProperties.
     */
    public static Color DEFAULT_SELECTED_COLOUR = Color.blue;

    private final PanelPropertyItem<Boolean> labels = PanelPropertyItem.nonNullable("Labels", true);
    private final PanelPropertyItem<LayerWellLocationProperties.WellLabel> labelType = PanelPropertyItem.nonNullable("Label type", LayerWellLocationProperties.WellLabel.NAME);
    private final PanelPropertyItem<Color> pinColour = PanelPropertyItem.nonNullable("Pin colour", Color.RED);
    /**
     * Sizes are passed to the point symbolizer as literal marker sizes: 8 by default for ordinary
     * pins and 12 for selected ones.
     */
    private final PanelPropertyItem<Integer> pinSize = PanelPropertyItem.nonNullable("Pin size", 8);
    private final PanelPropertyItem<Boolean> selectedLabels = PanelPropertyItem.nonNullable("Selected well labels", true);
    private final PanelPropertyItem<Color> selectedPinColour = PanelPropertyItem.nonNullable("Selected pin colour", DEFAULT_SELECTED_COLOUR);
    private final PanelPropertyItem<Integer> selectedPinSize = PanelPropertyItem.nonNullable("Selected pin size", 12);
    private final PanelPropertyItem<Boolean> correlation = PanelPropertyItem.nonNullable("Connect chart wells", false);

    public void setShowLabels(boolean value) {
        labels.setValue(value);
    }

    public void setPinColour(Color c) {
        pinColour.setValue(c);
    }

    public void setPinSize(int size) {
        pinSize.setValue(size);
    }

    public void setSelectedPinColour(Color c) {
        selectedPinColour.setValue(c);
    }

    public void setSelectedPinSize(int size) {
        selectedPinSize.setValue(size);
    }

    public void setSelectedLabels(boolean value) {
        selectedLabels.setValue(value);
    }

    public void setLabelType(LayerWellLocationProperties.WellLabel value) {
        labelType.setValue(value);
    }

    public void setCorrelation(boolean value) {
        correlation.setValue(value);
    }

    public LayerWellLocationWithSelectionProperties() {
        super(PanelType.PIN);
        // Indices: 0 labels, 1 label type, 2 pin colour, 3 pin size, 4 selected labels, 5 selected
        // pin colour, 6 selected pin size, 7 correlation. This layout differs from
        // LayerWellLocationProperties, so copy between the two classes is refused, and conversion
        // goes through named getters instead.
        items.add(labels);
        items.add(labelType);
        items.add(pinColour);
        items.add(pinSize);
        items.add(selectedLabels);
        items.add(selectedPinColour);
        items.add(selectedPinSize);
        items.add(correlation);
    }

    public boolean showLabels() {
        return labels.getValue();
    }

    public boolean showCorrelation() {
        return correlation.getValue();
    }

    public LayerWellLocationProperties.WellLabel getLabelType() {
        return labelType.getValue();
    }

    public Color pinColour() {
        return pinColour.getValue();
    }

    public Integer pinSize() {
        return pinSize.getValue();
    }

    public Boolean showSelectedLabels() {
        return selectedLabels.getValue();
    }

    public Color selectedPinColour() {
        return selectedPinColour.getValue();
    }

    public Integer selectedPinSize() {
        return selectedPinSize.getValue();
    }

    @Override
    public boolean allowNull(int nProp) {
        return items.get(nProp).isNullable();
    }

    @Override
    public PanelProperties copy() {
        LayerWellLocationWithSelectionProperties p = new LayerWellLocationWithSelectionProperties();
        p.copy(this);
        return p;
    }

    @Override
    public void copy(PanelProperties pp) {
        if (pp == null) {
            throw new NullPointerException("Cannot copy null panel properties");
        } else if (pp instanceof LayerWellLocationWithSelectionProperties rhs) {
            // Same index-by-index transfer as the plain class; both sides register the same eight
            // items in the same order.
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

    public void setPropertiesFromLayerWellLocation(LayerWellLocationProperties props) {
        setShowLabels(props.showLabels());

        Color pinColour = props.pinColour();

        // If the incoming pin colour resembles the default selected colour, selected pins get a
        // contrasting colour so the two stay apart. A blue pin, which is the plain layer's
        // default, is equal to DEFAULT_SELECTED_COLOUR.
        if (ColourUtils.isSimilarColour(DEFAULT_SELECTED_COLOUR, pinColour)) {
            this.setSelectedPinColour(ColourUtils.getContrastingColour(DEFAULT_SELECTED_COLOUR));
        } else {
            this.setSelectedPinColour(DEFAULT_SELECTED_COLOUR);
        }

        this.setPinColour(pinColour);

        setLabelType(props.getLabelType());
        // Connection lines are switched off whatever the source's setting. Pin sizes and the
        // selected-label flag keep their current values, because the plain properties have no such
        // items.
        setCorrelation(false);
    }

    public void notifyListenerOfPropertyChanged() {
        // Does nothing when no listener is attached.
        if (listener != null) {
            listener.onPropertyChanged();
        }
    }

    public void setPropertyChangeListener(PropertyChangeListener listener) {
        this.listener = listener;
    }

    public void clearPropertyChangeListener() {
        this.listener = null;
    }

}
