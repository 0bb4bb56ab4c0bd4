/*
 * Shows a project-location panel as a chart block: drawing, tooltips and size are handed to the
 * PanelProjectLocation held in panel. The panel's own dimensions are converted to block units by
 * multiplying by 1000 and dividing by scale. The block's properties are created with the MD scale
 * type and passed to every panel call, so the panel and this block read the same settings. The
 * panel field must be set before draw, getTooltip, getHeight or getWidth is called, since each of
 * them dereferences it; clearPanel sets it back to null.
 */
package ixtenix.block;

import java.awt.geom.Point2D;
import java.sql.SQLException;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.Set;

import ixtenix.core.Chart;
import ixtenix.core.ChartProperties;
import ixtenix.correlation.Correlation;
import ixtenix.correlation.CorrelationLine;
import ixtenix.correlation.CorrelationType;
import ixtenix.graphics.SBGraphics;
import ixtenix.panel.PanelProjectLocation;
import ixtenix.panel.SBPanel;

import model3.SBdb;

import util.SBException;

public class LocationBlock extends ChartBlock
{
    public PanelProjectLocation panel;
    /**
     * Divisor for the panel-to-block conversion; with the default of 10000 the factor 1000 / scale
     * is 0.1.
     */
    public float scale = 10000f;

    public LocationBlock(SBdb db)
    {
        super(db, null);
        
        prop = new BlockProperties(BlockProperties.ScaleType.MD);
    }
    
    @Override
    float draw(SBGraphics g, float xPos, float offsetPx, ChartProperties cp, Chart.Mode mode, EnumMap<CorrelationType, HashSet<CorrelationPoint>> correlationLines, Chart.Mode referenceBlockScaleType)
    {
        // The panel returns the x position reached after its drawing, and that becomes this
        // block's result.
        xPos = panel.draw(g, xPos, offsetPx, cp, prop, mode, correlationLines);
        return xPos;
    }

    public void clearPanel()
    {
        panel = null;
    }
    
    /**
     * Uses the same 1000 / scale factor as the size methods, e.g. offsetPx 50 with scale 10000
     * gives 1000 * 50 / 10000 = 5.
     */
    public float scale(float offsetPx)
    {
        return 1000f * offsetPx / scale;
    }

    @Override
    public Object getObject(float xPos, float mouseTVDSS, ChartProperties cp, float pixelResolution)
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public String getTooltip(float x, float y, ChartProperties cp, float zoom)
    {
        String string = panel.getTooltip(x, y, cp, prop, zoom);
        return string;
    }

    @Override
    public Point2D.Float getPanelOrigin(SBPanel panel, float yAnchor, float xPos, Chart.Mode mode, float x, ChartProperties cp)
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public float getHeight()
    {
        // Vertical dimensions are exclusively in MD
        prop.setHeight(this.panel.getHeight(prop) * 1000f / scale);
        
        // The scaled height is stored in prop before it is returned, so prop holds the latest
        // value after each call; e.g. a panel height of 2000 with scale 10000 stores and returns
        // 200.
        return this.prop.getHeight();
    }

    @Override
    public float getWidth(ChartProperties cp)
    {
        // Uses the same factor as getHeight, but the width is only returned and is not stored in
        // prop.
        return this.panel.getWidth(prop) * 1000f / scale;
    }
    
    public PanelProjectLocation getPanel()
    {
        return panel;
    }

    @Override
    public BlockType getBlockType()
    {
        return null;
    }

    @Override
    public Set<CorrelationLine> getCorrelationLines(Correlation c, ChartProperties cp) throws SQLException, SBException
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public Collection<CorrelationPoint> getYPos(CorrelationLine cl, boolean b, boolean bln, ChartProperties cp, int unconfidence, boolean useRanges) throws SBException, SQLException
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public String getDefaultCaption(ChartProperties p)
    {
        return "";
    }
}
