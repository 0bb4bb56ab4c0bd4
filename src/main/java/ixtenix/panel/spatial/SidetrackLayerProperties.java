/*
 * Holds the sidetrack layer's three settings: label visibility, label type and line width. Each is
 * a non-nullable property item added to the base class's items list. Index-based copy depends on
 * every instance adding them in the same order: showLabels, labelType, lineWidth.
 */
package ixtenix.panel.spatial;

import java.util.Objects;

import ixtenix.panel.BasicPanelProperties;
import ixtenix.panel.PanelProperties;
import ixtenix.panel.PanelPropertyItem;
import ixtenix.panel.PanelType;

public class SidetrackLayerProperties extends BasicPanelProperties
{

    /**
     * Defaults are labels shown, the well name as label, and a line width of 0.5.
     */
    private final PanelPropertyItem<Boolean> showLabels = PanelPropertyItem.nonNullable("Labels", true);
    private final PanelPropertyItem<LayerWellLocationProperties.WellLabel> labelType = PanelPropertyItem.nonNullable("Label type", LayerWellLocationProperties.WellLabel.NAME);
    private final PanelPropertyItem<Float> lineWidth =  PanelPropertyItem.nonNullable("Line width", 0.5f);

    public SidetrackLayerProperties()
    {
        super(PanelType.SIDETRACKLAYER);
        items.add(showLabels);
        items.add(labelType);
        items.add(lineWidth);
    }

    public SidetrackLayerProperties(String props)
    {
        super(PanelType.SIDETRACKLAYER);
        items.add(showLabels);
        items.add(labelType);
        items.add(lineWidth);
        // Parsing runs after the items are added, so parsed values have items to land on.
        setValuesFromPropertiesString(props);
    }

    public Boolean getShowLabels()
    {
        return showLabels.getValue();
    }

    public float getLineWidth()
    {
        // Unboxing is safe because the item is non-nullable.
        return lineWidth.getValue();
    }

    public LayerWellLocationProperties.WellLabel getLabelType()
    {
        return labelType.getValue();
    }

    public void setShowLabels(boolean b)
    {
        showLabels.setValue(b);
    }

    public void setLineWidth(float w)
    {
        lineWidth.setValue(w);
    }

    public void setLabelType(LayerWellLocationProperties.WellLabel value)
    {
        labelType.setValue(value);
    }

    @Override
    public PanelProperties copy()
    {
        SidetrackLayerProperties p = new SidetrackLayerProperties();
        p.copy(this);
        return p;
    }

    /**
     * Copies property by property by index, which works because both instances add their items in
     * the same order; any other type is rejected.
     */
    @Override
    public void copy(PanelProperties other)
    {
        if (other instanceof SidetrackLayerProperties rhs)
        {
            for(int i=0; i < getnProps(); i++)
            {
                setProperty(i, rhs.getProperty(i));
            }
        }
        else
        {
            throw new IllegalArgumentException("SidetrackLayerProperties cannot copy "+other);
        }
    }

    @Override
    public boolean isSimilarTo(PanelProperties comp) {
        // Always throws, so callers must not use similarity checks on this type.
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        SidetrackLayerProperties that = (SidetrackLayerProperties) o;
        return Objects.equals(showLabels.getValue(), that.showLabels.getValue())
                && Objects.equals(labelType.getValue(), that.labelType.getValue())
                && Objects.equals(lineWidth.getValue(), that.lineWidth.getValue());
    }

    @Override
    public int hashCode() {
        // Leaves out labelType but still agrees with equals, because equal instances share
        // showLabels and lineWidth.
        return Objects.hash(showLabels.getValue(), lineWidth.getValue());
    }
}
