/*
 * Draws a chart column for the surfaces of a scheme, with the settings in the
 * PanelSequencesProperties field p taken from the template. initSurfaces rebuilds the shared
 * chartObjects list: it reads the scheme's surfaces, keeps those within the block's age range and
 * turns each into positioned ChartObjects. draw fills systems-tract polygons between consecutive
 * surfaces and then draws the boundaries. drawHorz instead lays ages along x and draws labelled
 * vertical lines. getObject and getTooltip hit-test against the positions from the most recent
 * initSurfaces call.
 */
package ixtenix.panel;

import java.awt.Color;
import java.awt.Font;
import java.sql.SQLException;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import ixtenix.block.BlockProperties;
import ixtenix.block.CorrelationPoint;
import ixtenix.block.SchemeBlock;
import ixtenix.core.Chart;
import ixtenix.core.ChartProperties;
import ixtenix.core.PanelOcc;
import ixtenix.core.PanelTemplate;
import ixtenix.correlation.CorrelationType;
import ixtenix.data.ScaleConverter;
import ixtenix.graphics.SBGraphics;
import ixtenix.util.ChartObject;

import model3.IGDScheme;
import model3.SBdb;
import model3.Sample;
import model3.Surface;
import model3.exception.SuppressedSQLException;

import util.SB;
import util.SBException;

/**
 * Class defining a column on a Chart associated with Surface objects
 */
public class PanelSurfaces extends PanelSequences {
    
    /**
     * Supplies the scale converter, well and height used to position and clip the surfaces.
     */
    SchemeBlock block;

    public PanelSurfaces(PanelTemplate template, SchemeBlock block, PanelOcc occ) throws SQLException, SBException{
        // With no occurrence given, a new PanelOcc is built from the template ID. p is replaced by
        // the template's properties, which must be a PanelSequencesProperties or the cast fails.
        super(template, occ != null ? occ : new PanelOcc(template.getID()));
        this.block = block;
        p = (PanelSequencesProperties)template.getProperties();
    }
    
    /**
     * @return the IGDScheme instance that this panel renders
     */
    public IGDScheme getScheme(){
        return p.getScheme();
    }
    
    @Override
    public Object getObject(float x, float y, ChartProperties cp, BlockProperties bp, float zoom){
        
        // look for intersection
        final float BRACKET = 2.5f/zoom;
        for(ChartObject chartObject : chartObjects){
            final float yPos = chartObject.getyPos();
            if(yPos - BRACKET < y && yPos + BRACKET > y)
                return chartObject.getO();
        }
        
        // default
        return null;
    }
    
    @Override
    public String toString(){
        return "Surfaces "+(p.getScheme()!=null?" - "+p.getScheme().toString():"");
    }
    
    @Override
    public String getTooltip(float x, float y, ChartProperties cp, BlockProperties bp, float zoom){
        
        Object o = getObject(x, y, cp, bp, zoom);
        
        // The instanceof test also rejects null. The age is formatted with the chart's age format
        // to 2 places.
        if(o != null && o instanceof Surface)
            return ((Surface)o).toString(true)+" ("+cp.ageFormat.toAgeString(((Surface)o).getAge(), 2)+")";
        else
            return null;
    }
    
    @Override
    public float draw(SBGraphics g, float x, float y, ChartProperties cp, BlockProperties bp, Chart.Mode mode, EnumMap<CorrelationType, HashSet<CorrelationPoint>> cLines) {
        
        // Drawing is skipped when the panel and its header are off screen, but the right edge x +
        // width is still returned, so the panels after it keep their positions.
        if(g.isVisible(x, y, getWidth(bp), bp.getHeight() + cp.getPanelHeaderHeight()))
            drawSurfaces(g, x, y, cp, bp, mode);
        
        return x + getWidth(bp);
    }
    
    @Override
    public float drawHorz(SBGraphics g, float x, float y, ChartProperties cp, BlockProperties bp) {

        // No adjacent surfaces are added, so only surfaces inside the range get lines. Unlike
        // draw, this method returns the width, not x plus the width.
        initSurfaces(false);
        
        if(chartObjects.isEmpty()) return getWidth(bp);
        
        g.setStroke(PanelSequencesProperties.bndStroke);
        Iterator<ChartObject> it = chartObjects.iterator();
        while(it.hasNext()){
            ChartObject obj = it.next();

            if(!(obj.getO() instanceof Surface))
                throw new IllegalStateException("Unexpected ChartObject type in PanelSurfaces");

            Surface surface = (Surface)obj.getO();
            Surface.SurfaceType type = surface.getType();

            // In the horizontal layout the column width becomes the line length, measured down
            // from y.
            final float yBase = y + getWidth(bp);
            final float xPos = x + getXPos((float)surface.getAge(), bp);
            final float textXPos = xPos - PanelSequencesProperties.bndStroke;
            try{
                // MFS surfaces take the Hst colour, SB and CC the Lst colour, and TS the Tst
                // colour; any other type keeps the colour already set. A SQLException from these
                // lookups is rethrown unchecked.
                switch(type){
                    case MFS:
                        g.setColor(getHstColour());
                    break;
                    case SB:
                    case CC: 
                        g.setColor(getLstColour());
                    break;
                    case TS: 
                        g.setColor(getTstColour());
                    break;
                    default: break;
                }    
            }catch(SQLException sql){
                throw new RuntimeException(sql);
            }
            
             // draw line
            g.drawLine(xPos, y, xPos, yBase);
            g.setColor(cp.foreground);
            final float padding = PanelSequencesProperties.bndStroke;
            // Labels are drawn only for lines more than one font size from the panel's left edge
            // x.
            if(Math.abs(xPos-x)>cp.getFontSize()){
                g.setFont(cp.font, Font.BOLD, cp.getFontSize());
                g.drawStringVertical(surface.toString(true), textXPos, yBase - padding, yBase - y - padding, false, false, true);
            
                // Ages follow the depths flag, whose row SURFACE panels label "Ages". TS surfaces
                // never get an age label.
                if(p.isDrawDepths() && type != Surface.SurfaceType.TS){
                    // draw ages
                    String ageString = SB.floatString(surface.getAge(), 2);
                    g.setFont(cp.font, Font.PLAIN, cp.getFontSizeSmall());
                    g.drawStringVertical(ageString, xPos + cp.getFontSizeSmall(), y + g.stringWidth(ageString) + padding);
                }
            }
        }
        
        drawHorzOutline(g, x, y, cp, bp);
        return getWidth(bp);
    }
    
     @Override
    protected String getCaption(){
        
        // deal specifically with case of chart that hasn't been assigned an occurrence
        if(getPanelOcc() != null && getPanelOcc().getCaption() != null)
            return getPanelOcc().getCaption();
        else
            return p.getScheme().toString();
    }
    
    @Override
    protected String getSubHeader(){
        return "Systems Tracts and Surfaces";
    }
    
    @Override
    SBdb getDataModel(){
        return p.getScheme().getDatabase();
    }
    
    // -------------------------------------------------------------------------
    // Private methods
    private void drawSurfaces(SBGraphics g, float x, float y, ChartProperties cp, BlockProperties bp, Chart.Mode mode){
        
        // Adjacent surfaces just outside the range are included, so a tract that crosses an edge
        // is drawn between an in-range and an off-range surface, and the clip below trims the part
        // outside.
        initSurfaces(true);
        // The clip starts below the header and is block.getHeight() tall. getWidth ignores its
        // argument, so null is accepted.
        g.setClip(x, y + getPanelHeaderHeight(cp, mode), getWidth(null), block.getHeight());
        try{
            if(p.isDrawTracts())
                drawPolygons(g, x, y, cp, mode);
            drawBoundaries(g, x, y, cp, mode, chartObjects, bp);
        }catch (Exception e){
            e.printStackTrace();
            return;
        }finally{
            g.setClip(null);
        }
    }
    
    private void initSurfaces(boolean addAdjacent){
        
        // The list is rebuilt from scratch on each call, so hit tests see only the surfaces from
        // the latest draw or drawHorz.
        chartObjects.clear();

        // will clip objects that are outside data range
        ScaleConverter sc = block.getScaleConverter(block.getWell());
        List<Surface> surfaces;
        try{
            surfaces = p.getScheme().getSurfaces();
        }catch(SQLException e){
            // SQLExceptions are rethrown unchecked through SuppressedSQLException.withoutRollback.
            throw SuppressedSQLException.withoutRollback(e);
        }
        List<Surface> notPlottableYounger = new LinkedList<>();
        List<Surface> plottable = new LinkedList<>();
        List<Surface> notPlottableOlder = new LinkedList<>();
        
        // first put in correct bins
        for(Surface surface : surfaces){
            
            if(sc.isWithinPlottableRange(surface.getAge(), BlockProperties.ScaleType.AGE)){
                plottable.add(surface);
                continue;
            }
            // Out-of-range surfaces seen before the first in-range one go to the younger list, and
            // every later one to the older list. Example: the sequence out, in, out, in gives
            // younger [s0], plottable [s1, s3] and older [s2].
            if(plottable.isEmpty()){
                notPlottableYounger.add(surface);
                continue;
            }
            // notPlottableOlder list
            notPlottableOlder.add(surface);
        }

        if(addAdjacent){
            // Only the last younger surface is added at the front and only the first older surface
            // at the end.
            if(!notPlottableYounger.isEmpty())
                plottable.add(0, notPlottableYounger.get(notPlottableYounger.size()-1));
            if(!notPlottableOlder.isEmpty())
                plottable.add(notPlottableOlder.get(0));
        }
        
        plottable.forEach(surface -> {
            // One surface can map to several positions, and each position becomes its own
            // ChartObject.
            final float[] positions = block.scaleToAll(surface.getAge(), BlockProperties.ScaleType.AGE, sc);
            for(float position : positions)
                chartObjects.add(new ChartObject(surface, position));
        });
    }
    
    private void drawPolygons(SBGraphics g, float x, float y, ChartProperties cp, Chart.Mode mode) throws SBException, SQLException{
        // draw field line/shading
        Iterator<ChartObject> it = chartObjects.iterator();
        ChartObject previous = null;
        while(it.hasNext()){
            final ChartObject current = it.next();
            // Tracts are filled between consecutive chart objects in list order; a null colour
            // from getTractType skips that pair.
            final Color tractColour = getTractType(previous, current);
            if(tractColour != null){
                final Surface surface = (Surface)current.getO();
                final Surface previousSurface = (Surface)previous.getO();
                // Stored positions are relative to the panel body, so y and the header height are
                // added here.
                drawPolygon(g, x, previous.getyPos()+y + getPanelHeaderHeight(cp, mode), current.getyPos() + y + getPanelHeaderHeight(cp, mode),
                        previousSurface.getType(), surface.getType(), previousSurface.getMagnitude(), surface.getMagnitude(), 3, 3, tractColour, false, false);
            }
            previous = current;
        }
    }

    /**
     * Unsupported - returns 0 without side-effect
     */
    @Override
    public int addSamples(LinkedList<Sample> samples, ChartProperties cp) {
        return 0;
    }

    /**
     * Unsupported - returns null without side-effect
     */
    @Override
    public String getRowString(LinkedList<Sample> samples, int index, ChartProperties cp) {
        return null;
    }

    @Override
    public SchemeBlock getBlock() {
        return block;
    }

    @Override
    public float getWidth(BlockProperties bp) {
        // The width comes from the picks column setting, whatever bp is passed.
        return p.getColumnWidth();
    }
}
