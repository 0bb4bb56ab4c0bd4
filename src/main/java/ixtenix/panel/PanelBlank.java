/*
 * Provides an empty spacer panel that paints nothing and only advances the x position by its
 * configured width. Width and border come from a PanelBlankProperties object, taken from the
 * template or created with defaults, and setProperties can replace it. The frame is drawn only
 * when the border is on or the occurrence is selected, and the outline only when the border is on.
 * Hit-testing, tooltips and the caption all return null.
 */
package ixtenix.panel;

import java.util.EnumMap;
import java.util.HashSet;

import ixtenix.block.BlockProperties;
import ixtenix.block.ChartBlock;
import ixtenix.block.CorrelationPoint;
import ixtenix.core.Chart;
import ixtenix.core.ChartProperties;
import ixtenix.core.PanelOcc;
import ixtenix.core.PanelTemplate;
import ixtenix.correlation.CorrelationType;
import ixtenix.graphics.SBGraphics;

class PanelBlank extends SBPanel
{
    private final ChartBlock block;
    private PanelBlankProperties p;

    PanelBlank( PanelTemplate template, ChartBlock block, PanelOcc occ )
    {
        // When no occurrence is given, a new one is created from the template ID.
        super( template, occ != null ? occ : new PanelOcc(template.getID()) );
        assert(template.getType()==PanelType.BLANK);
        this.block = block;
        p = (PanelBlankProperties)template.getProperties();
    }
    /**
     * A standalone blank panel with default properties: width 10 and no border.
     */
    public PanelBlank( ChartBlock block )
    {
        this.block = block;
        p = new PanelBlankProperties( null );
    }

    @Override
    public float draw( SBGraphics g, float x, float y, ChartProperties chartProperties, BlockProperties blockProperties, Chart.Mode mode, EnumMap<CorrelationType, HashSet<CorrelationPoint>> correlations )
    {
        // Nothing is painted; the next panel starts width units to the right.
        return x + p.width;
    }
    @Override
    public float getWidth( BlockProperties blockProperties )
    {
        return p.width;
    }
    @Override
    public void setProperties( PanelProperties pp )
    {
        // Only blank-panel properties are accepted.
        if( !(pp instanceof PanelBlankProperties) )
            throw new IllegalArgumentException( "Can't set PanelBlankProperties to "+pp );
        p = (PanelBlankProperties) pp;
    }
    @Override
    public Object getObject( float x, float y, ChartProperties chartProperties, BlockProperties blockProperties, float zoom )
    {
        return null;
    }
    @Override
    public String getTooltip( float x, float y, ChartProperties chartProperties, BlockProperties blockProperties, float zoom )
    {
        return null;
    }
    @Override
    protected String getCaption()
    {
        return null;
    }
    @Override
    public ChartBlock getBlock()
    {
        return block;
    }
    @Override
    public PanelBlankProperties getProperties()
    {
        return p;
    }
    
    @Override
    public void drawFrame( SBGraphics g, float x, float y, ChartProperties chartProperties, ChartBlock block, BlockProperties blockProperties, String caption, String subCaption )
    {
        // A selected borderless spacer still gets a frame, so the selection is visible.
        if( p.border || isPanelOccSelected() )
            super.drawFrame( g, x, y, chartProperties, block, blockProperties, caption, subCaption );
    }
    @Override
    public void drawOutline( SBGraphics g, float x, float y, ChartProperties chartProperties, BlockProperties blockProperties, Chart.Mode mode )
    {
        if( p.border ) super.drawOutline( g, x, y, chartProperties, blockProperties, mode );
    }
}
