/*
 * Draws a well's seismic markers as coloured horizontal lines across a fixed-width panel, each
 * with its name and optionally its depth, limited to the depth range being drawn. The markers come
 * from the block's well, or from two fixed sample markers for a block with no well; the same
 * source feeds drawing, hit testing and tooltips. Marker changes on the block's well mark the data
 * changed and notify listeners, and fillWorkspaceWellData copies in-range markers into a workspace
 * well.
 */
package ixtenix.panel;

import java.awt.Color;
import java.awt.Font;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Observable;
import java.util.Set;

import ixtenix.block.BlockProperties;
import ixtenix.block.CorrelationPoint;
import ixtenix.block.WellBlock;
import ixtenix.core.Chart;
import ixtenix.core.ChartProperties;
import ixtenix.core.PanelOcc;
import ixtenix.core.PanelTemplate;
import ixtenix.correlation.CorrelationType;
import ixtenix.graphics.SBGraphics;

import model3.Markers;
import model3.SBdb;
import model3.SeismicMarker;
import model3.Well;
import model3.WsWell;

import util.SB;
import util.SBException;
import util.exception.StackError;

/** Panel to draw seismic markers on a chart.
 * 
 */
class PanelMarkers extends SBPanel
{
    /**
     * The block whose well supplies the markers and whose scale turns depths into positions.
     */
    private final WellBlock block;
    /**
     * Panel settings, read for the width and the depth flag; setProperties replaces them.
     */
    private PanelMarkersProperties p;

    public PanelMarkers(PanelTemplate template, WellBlock block, PanelOcc occ) {
        // A panel without an occurrence gets a new one for the template's ID.
        super(template, occ!=null?occ:new PanelOcc(template.getID()));
        assert(template.getType()==PanelType.MARKERS);
        this.block = block;
        this.p = (PanelMarkersProperties)template.getProperties();
    }

    @Override
    public float draw(SBGraphics g, float x, float y, ChartProperties cp,
        BlockProperties bp, Chart.Mode mode, EnumMap<CorrelationType, HashSet<CorrelationPoint>> cLines) {
        // An invisible panel draws nothing but still returns its right edge, so later panels are
        // placed correctly.
        if(!(g.isVisible(x, y, getWidth(bp), bp.getHeight()+super.getPanelHeaderHeight(cp, mode)))) {
            return x+getWidth(bp);
        }
        // Drawing is clipped to the panel body below the header; the clip is cleared before
        // returning, even after an exception.
        g.setClip(x, y+super.getPanelHeaderHeight(cp, mode), getWidth(block.getProp()), block.getHeight());
        float topDepth, baseDepth;
        // The block's own properties use its top and base depths; other properties give the range
        // through their min and max.
        if(bp==block.getProp()) {
            topDepth = block.getTopDepth();
            baseDepth = block.getBaseDepth();
        } else {
            topDepth = bp.getMin();
            baseDepth = bp.getMax();
        }
        try {
            drawSeaBed(g, cp, bp, block, block.getScaleConverter(), x, y+super.getPanelHeaderHeight(cp, mode));
            Markers markers;
            // A block without a well draws the two sample markers.
            if(block.getWell()==null) {
                markers = getTemplateMarkers(block);
            } else {
                markers = block.getWell().getMarkers();
            }
            g.setStroke(.6f);
            g.setFont(cp.font, Font.PLAIN, cp.getFontSize());
            for(SeismicMarker m:  markers.getList()) {
                // Markers outside the range are skipped; markers exactly at the top or base are
                // drawn.
                if(m.getDepth()<topDepth || m.getDepth()>baseDepth) {
                    continue;
                }
                // The block's scale turns depth into a position, shifted down by the panel top and
                // the header height.
                float yPos = block.scaleDepth(m.getDepth())+y+super.getPanelHeaderHeight(cp, mode);               
                g.setColor(m.getColour());
                g.drawLine(x, yPos, x+p.width, yPos);
                g.setColor(cp.foreground);
                // The name is drawn ending at the right edge, one unit above the line.
                g.drawString(m.getName(), x+p.width-1, yPos-1, p.width, 2, true);
                if(p.depths) {
                    // The depth label uses the small font just below the line, then the normal
                    // font is restored for the next name.
                    g.setFontSize(cp.getFontSizeSmall());
                    final String depthString = getBoundaryLabel(block.getProp(), m.getDepth(), 2, true);
                    g.drawString(depthString, x, yPos+g.stringHeight(), getWidth(bp), 0, true);
                    g.setFontSize(cp.getFontSize());
                }
            }
        } catch(Exception ex) {
            // Any exception while drawing goes to handleException instead of escaping draw.
            handleException(g, x, y, cp, bp, ex);
        }
        g.setClip(null);
        return x+p.width;
    }

    @Override
    public float getWidth(BlockProperties bp) {
        return p.width;
    }

    
    @Override
    public Object getObject(float x, float y, ChartProperties cp, BlockProperties bp,
        float zoom) {
        // The pick tolerance shrinks as zoom grows, e.g. zoom 2 accepts markers within 2 of the
        // depth under the pointer; the first match in list order wins.
        float tolerance = 4f/zoom;
        final float depth = block.getDepth(y, bp);
        try {
            Markers markers;
            if(block.getWell()==null) {
                markers = getTemplateMarkers(block);
            } else {
                markers = block.getWell().getMarkers();
            }
            for(SeismicMarker m:  markers.getList()) {
                if(m.getDepth()>depth-tolerance && m.getDepth()<depth+tolerance) {
                    return m;
                }
            }
            return null;
        } catch (SQLException sqle) {
            // Errors are shown to the user, and no marker is returned.
            StackError.showStackError("SQL Error", sqle);
            return null;
        } catch (SBException sqle) {
            StackError.showStackError("SB Error", sqle);
            return null;
        }
    }

    

    @Override
    public String getTooltip(float x, float y, ChartProperties cp, BlockProperties bp, float zoom) {
        final Object o = getObject(x, y, cp, bp, zoom);
        // Only a picked marker gives a tooltip: its text plus its depth in the block's units.
        if(o==null || !(o instanceof SeismicMarker)) {
            return null;
        }
        final SeismicMarker m = (SeismicMarker)o;
        return m.toString()+" ("+SB.getDepthString(m.getDepth(), block.getProp().getUnits(),2)+")";
    }
    

    @Override
    public String toString() {
        return "Seismic Markers";
    }

    @Override
    public WellBlock getBlock() {
        return block;
    }

    @Override
    public PanelMarkersProperties getProperties() {
        return p;
    }
    
    @Override
    public void setProperties(PanelProperties prop) {
        if(prop instanceof PanelMarkersProperties) {
            p = (PanelMarkersProperties)prop;
        } else {
            throw new IllegalArgumentException("Attempt to set panel markers properties to "+prop);
        }
    }
    
    
    @Override
    protected String getCaption() {
        return "Seismic Markers";
    }

    @Override
    public void update(Observable o, Object arg) {
        // Only marker changes on the block's own well mark the data changed and notify listeners;
        // a different well trips the assert, and other observables go to the superclass.
        if(o instanceof Well) {
            if(o==block.getWell()) {
                if(arg instanceof Markers || arg==Markers.class || arg instanceof SeismicMarker || arg==SeismicMarker.class) {
                    setDataChanged();
                    notifyListeners();
                }
            } else {
                assert false;
            }
        } else {
            super.update(o, arg);
        }
    }

    
    
    @Override
    public boolean hasData(BlockProperties bp) {
        // A block without a well always reports data so the sample markers draw; a SQLException
        // counts as no data.
        if(block.getWell() != null) {
            try {
                return !block.getWell().getMarkers().getList().isEmpty();
            } catch (SQLException ex) {
                ex.printStackTrace();
                return false;
            }
        } else {
            return true;
        }
    }
    
    /**
     * Two fixed markers at depths 30 and 60, blue and red, used when the block has no well.
     */
    private  static Markers getTemplateMarkers(WellBlock block) throws SBException {
        Markers markers = new Markers(null);
        markers.add(new SeismicMarker(30, "Blue", Color.BLUE));
        markers.add(new SeismicMarker(60, "Red", Color.RED));
        return markers;
    }

    
    @Override
    public void fillWorkspaceWellData(SBdb ws, Set<Integer> dataTypes) throws SQLException, SBException {
        // Needs a block with a well, since the workspace well is looked up by that well's ID.
        WsWell wsWell = ws.getWell(block.getWell().getWellID());
        float topDepth = block.getTopDepth();
        float baseDepth = block.getBaseDepth();
        List<SeismicMarker> toFill = new ArrayList<>();
        for(SeismicMarker mkr: block.getWell().getMarkers().getList()) {
            // Collects markers within the block's depth range, both ends included.
            if(mkr.getDepth()>=topDepth && mkr.getDepth()<=baseDepth) {
                toFill.add(mkr);
            }
        }
        // Data type 24 is recorded only when at least one marker was copied.
        if(!toFill.isEmpty()) {
            wsWell.fillMarkers(toFill);
            dataTypes.add(24);
        }
    }
    
}
