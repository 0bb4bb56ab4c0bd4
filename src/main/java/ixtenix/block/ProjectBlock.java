/*
 * Builds a block that plots panels for a whole list of wells rather than one well. When no
 * properties are passed in, the template constructor derives a depth range from every well, using
 * TVD top/base when a well has TVD data and sample depths otherwise, then sets scale and depth
 * units from those wells. Drawing is delegated to the shared panel drawing, and addPanel rejects
 * panel types that cannot plot on a project block. The depth range reported by the block is read
 * back from the properties' min and max.
 */
package ixtenix.block;

import java.sql.SQLException;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.stream.Collectors;

import ixtenix.core.BlockTemplate;
import ixtenix.core.CaptionTemplate;
import ixtenix.core.Chart;
import ixtenix.core.ChartProperties;
import ixtenix.correlation.CorrelationType;
import ixtenix.graphics.SBGraphics;
import ixtenix.panel.SBPanel;

import model3.SBdb;
import model3.Well;
import model3.project.WellList;

import com.stratadata.util.depth.DepthUnits;
import util.SBException;

public class ProjectBlock extends WellBlock {


    /**
     * This constructor does no depth derivation; it keeps the superclass properties unless bp is
     * given.
     */
    public ProjectBlock(WellList wellList, SBdb sbdb, BlockProperties bp)
            throws SQLException, SBException {
        super(null, sbdb);
     if(bp != null) prop = bp;

        setWellList(wellList);
    }

    public ProjectBlock(BlockTemplate template, WellList wellList, SBdb sbdb, BlockProperties bp)
            throws SBException, SQLException {
        super(sbdb, template);
        setWellList(wellList);
        // Wells are only loaded when a list is given; the default-range loop below reads them.
        if(wellList != null) setWells(sbdb.getWellIterator(wellList.getID()));
        if(bp != null) prop = bp;
        else {
            prop = new BlockProperties(BlockProperties.ScaleType.TVD);

             if(wellList != null) {
                Double minDepth = null;
                Double maxDepth = null;

                for(Well well : getWells()) {

                    // A well counts as having TVD only when its list exists and is non-empty; for
                    // example, wells with tops 1200 and 950 give minDepth 950.
                    boolean hasTVD = (well.getTVDlist(false) != null &&
                        !well.getTVDlist(false).getList().isEmpty());

                    if(minDepth == null)
                        minDepth = hasTVD ? well.getTVDlist(false).getTopTVD() :
                            well.getTopSampleDepth();
                    else
                        minDepth = Math.min(hasTVD ? well.getTVDlist(false).getTopTVD() :
                            well.getTopSampleDepth(), minDepth);

                    if(maxDepth == null)
                        maxDepth = hasTVD ? well.getTVDlist(false).getBaseTVD() :
                            well.getBaseSampleDepth();
                    else
                        maxDepth = Math.max(hasTVD ? well.getTVDlist(false).getBaseTVD() :
                            well.getBaseSampleDepth(), maxDepth);
                }

                // Both stay null when the list holds no wells, leaving the new properties'
                // defaults.
                if(minDepth != null && maxDepth != null) {
                    setTopDepth((float)getDefaultDepthBound(true, minDepth, maxDepth,
                        getWell().getWellUnits()));
                    setBaseDepth((float)getDefaultDepthBound(false, minDepth, maxDepth,
                        getWell().getWellUnits()));
                    setScale((float)getDefaultScale(minDepth, maxDepth, getWell().getWellUnits()));
                }

                // One shared unit across all wells is used as is; a mix of feet and metres falls
                // back to metres.
                Set<com.stratadata.util.depth.DepthUnits> usedDepthUnits = getWells().stream()
                    .map(w -> DepthUnits.getUnits(w.getWellUnits()))
                    .collect(Collectors.toSet());

                if(usedDepthUnits.size() == 1)
                    prop.units = usedDepthUnits.iterator().next().getChar();
                else
                    prop.units = DepthUnits.M.getChar();
             } else {
                 // Without a well list the range is fixed at 0 to 100 with scale 1000.
                 prop.setMin(0);
                 prop.setMax(100);
                 prop.setScale(1000);
             }
        }
        // Height is recalculated on every path, including when bp was passed in.
        prop.calcHeight();
    }

    @Override
    synchronized float draw(SBGraphics g, float x, float y, ChartProperties p, Chart.Mode mode,
            EnumMap<CorrelationType, HashSet<CorrelationPoint>> cLines, Chart.Mode holdMode) {
        return drawPanels(g, x, y, p, mode, cLines, holdMode);
    }

    @Override
    public void addPanel(SBPanel panel) {
        // The check runs before anything is added, so a rejected panel leaves the block unchanged.
        if (!panel.getPanelType().canPlot(BlockType.PROJECT))
            throw new IllegalArgumentException("Attempt to add invalid panel type to ProjectBlock.");
        super.addPanel(panel);
    }

    @Override
    public float getTopDepth() {
        return prop.getMin();

    }

    @Override
    public float getBaseDepth() {
        return prop.getMax();
    }

    float drawHorz(SBGraphics g, float x, float y, ChartProperties p) {

        getHeight();
        Iterator<SBPanel> it = panels.iterator();
        float yPos = y;
        while (it.hasNext()) {
            SBPanel panel = it.next();
            // Each panel's returned height moves the next one down; the method returns the x it
            // was given.
            yPos += panel.drawHorz(g, x, yPos, p, prop);
        }
        return x;
    }

    @Override
    public BlockType getBlockType() {
        return BlockType.PROJECT;
    }

    /**
     * Falls back to the well-name template when no well list is assigned.
     */
    @Override
    public String getDefaultCaption(ChartProperties p) {
        // if a well list is assigned use its name as the caption default
        if (getWellList() != null)
            return getWellList().getName();
        else // Return the default caption template
            return CaptionTemplate.WELLNAME.toDisplayString();
    }
   
}
