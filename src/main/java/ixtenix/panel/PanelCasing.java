/*
 * Draws a well's casing points as small shoe symbols in a fixed-width column, each with an
 * optional depth label and its diameter written vertically. draw takes the casing from the block's
 * well, or builds a two-point sample casing when the block has no well, and keeps only points
 * inside the block's or section's depth range. hasData, getDataBound and fillWorkspaceWellData
 * read the same well casing list. Panel width and the display switches come from the
 * PanelCasingProperties held in p.
 */
package ixtenix.panel;

import java.awt.Font;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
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

import model3.Casing;
import model3.CasingPoint;
import model3.SBdb;
import model3.WsWell;

import util.SBException;

/**
 * Casing data panel
 */
class PanelCasing extends SBPanel {

    private final WellBlock block;
    private PanelCasingProperties p;

    /**
     * A null occ is replaced with a new PanelOcc for the template's ID; the template must carry
     * PanelCasingProperties or the cast below fails.
     */
    PanelCasing(PanelTemplate template, WellBlock block, PanelOcc occ) {
        super(template, occ==null ? new PanelOcc(template.getID()) : occ);
        assert template.getType() == PanelType.CASING;
        this.block = block;
        p = (PanelCasingProperties) template.getProperties();
    }

    @Override
    protected String getCaption() {
        return "Casing";
    }

    @Override
    public WellBlock getBlock() {        
        return block;
    }
    
    @Override
    public PanelCasingProperties getProperties() {
        return p;
    }

    @Override
    public void setProperties(PanelProperties prop) {
        // Only PanelCasingProperties are accepted, so p always has the type that draw and getWidth
        // read fields from.
        if (prop instanceof PanelCasingProperties)
            p = (PanelCasingProperties) prop;
        else
            throw new IllegalArgumentException("Attempt to set panel casing properties to " + prop);
    }

    @Override
    public float draw(SBGraphics g, float x, float y, 
            ChartProperties cp, BlockProperties bp, Chart.Mode mode, EnumMap<CorrelationType,HashSet<CorrelationPoint>> cLines) {

        // When the column, from the header down to the scaled maximum depth, is off screen,
        // nothing is drawn, but the returned x still advances by the panel width so later panels
        // line up.
        if (!g.isVisible(x, y, getWidth(bp), y + getPanelHeaderHeight(cp, mode) + block.scaleDepth(bp.getMax())))
            return x + getWidth(bp);
        
        try {
            // draw sea bed
            drawSeaBed(g, cp, bp, block, block.getScaleConverter(), x, y+getPanelHeaderHeight(cp, mode));
            Casing casing;
            // A block with no well is a template preview, so it gets the sample casing from
            // getTemplateCasing instead.
            if (block.getWell() != null)
                casing = block.getWell().getCasing();
            else {
                assert getDb() != null;
                casing = getTemplateCasing(block);
            }
            // With no casing points the method returns before any clip is set.
            if (casing.getList().isEmpty())
                return x + getWidth(bp);

            // clip
            if (p.plotIntoHeader)
                g.setClip(x, y, getWidth(block.getProp()), block.getHeight()+getPanelHeaderHeight(cp, mode));
            else
                g.setClip(x, y+getPanelHeaderHeight(cp, mode), getWidth(block.getProp()), block.getHeight());

            // draw casing
            float casWidth = 8;
            // The shoe symbol is 8 units wide but shrinks to the panel width when narrower, e.g. a
            // width of 5 gives casWidth 5.
            if (p.width < casWidth)
                casWidth = p.width;
            g.setColor(cp.foreground);
            float[] triX = new float[3], triY = new float[3];
            // With the default width 20 and casWidth 8, xmid is x+10 and the horizontal tick runs
            // from x+6 to x+14.
            float xmid = x + p.width / 2.0f;
            g.setStroke(1.0f);
            g.setFont(cp.font, Font.PLAIN, cp.getFontSize());
            float topDepth, baseDepth;
            // For the whole block its own top and base bound the points; for one section of a
            // split block the section's min and max are used.
            if (bp == block.getProp()) {
                topDepth = block.getTopDepth();
                baseDepth = block.getBaseDepth();
            } else {
                topDepth = bp.getMin();
                baseDepth = bp.getMax();
            }
            for (CasingPoint casingPoint : casing.getList()) {
                double depth = casingPoint.getDepth();
                // Points outside the range are skipped, not clamped.
                if (depth < topDepth || depth > baseDepth)
                    continue;
                float yPos = y + block.scaleDepth((float) casingPoint.getDepth()) + getPanelHeaderHeight(cp, mode);
                g.drawLine(xmid-casWidth/2.0f, yPos, xmid+casWidth/2.0f, yPos);
                // right line
                g.drawLine(xmid+casWidth/2.0f, yPos + 0.5f, xmid+casWidth/2.0f, yPos - casWidth * 2);
                // With casWidth 8 and xmid x+10 the triangle corners are (x+8.8, yPos), (x+14,
                // yPos) and (x+14, yPos-5.2), a shoe filled against the right-hand line, which
                // rises from yPos+0.5 to yPos-16.
                triX[0] = xmid-casWidth/2.0f + casWidth * 0.35f;
                triX[1] = xmid+casWidth/2.0f;
                triX[2] = triX[1];
                triY[0] = yPos;
                triY[1] = yPos;
                triY[2] = yPos-casWidth * 0.65f;
                g.fillPolygon(triX, triY, 3);
                if (p.depths) {
                    // The depth label uses the block's properties with 2 decimals and is drawn one
                    // text height below the tick across the panel width.
                    String depthString = getBoundaryLabel(block.getProp(), casingPoint.getDepth(), 2, true);
                    g.drawString(depthString, x, yPos+g.stringHeight(), getWidth(bp), 0, true);
                }
                // The diameter text runs vertically from just above the tick, starting at the
                // triangle's left corner.
                g.drawStringVertical(casingPoint.getDiameter(), 
                        xmid-casWidth/2.0f + casWidth * 0.35f,  yPos-2, 
                        getWidth(bp), false, false, true);
            }

        } catch (Exception ex) {
            // Any failure, including an SQLException from getCasing, goes to handleException;
            // execution then continues to the clip reset below.
            handleException(g, x, y, cp, bp, ex);
        }
        
        // switch off clipping
        g.setClip(null);
        return x + getWidth(bp);
    }

    @Override
    public float getWidth(BlockProperties bp) {
        return p.width;
    }

    @Override
    public Object getObject(float x, float y, ChartProperties cp, BlockProperties bp, float zoom) {
        return null;
    }
    
    @Override
    public String getTooltip(float x, float y, ChartProperties cp, BlockProperties bp, float zoom) {
        return "Casing points";
    }

    @Override
    public String toString() {
        return "Casing Points";
    }

    @Override
    public boolean hasData(BlockProperties bp) {
        // check that there is one point in the block
        if (block.getWell() != null) {
            // Returns true on the first point inside the block's top and base; no such point, or a
            // failed read, counts as no data. A block without a well always reports data so the
            // template sample is shown.
            try {
                for (CasingPoint p : block.getWell().getCasing().getList()) {
                    if (p.getDepth() >= block.getTopDepth() && p.getDepth() <= block.getBaseDepth())
                        return true;
                }
                return false;
            } catch (SQLException ex) {
                ex.printStackTrace();
                return false;
            }
        } else
            return true;
    }

    @Override
    public Float getDataBound(boolean upper) {
        // upper selects the first list entry and otherwise the last, so these are the shallowest
        // and deepest depths only when the list is in ascending depth order; an empty list, a
        // block without a well or a read error gives null.
        if (block.getWell() != null) {
            try {
                List<CasingPoint> list = block.getWell().getCasing().getList();
                if (list.isEmpty())
                    return null;
                return upper ? (float) list.get(0).getDepth() : (float) list.get(list.size()-1).getDepth();
            } catch (SQLException ex) {
                ex.printStackTrace();
                return null;
            }
        } else
            return null;
    }

    /**
     * Fixed two-point sample casing, used by draw only when the block has no well.
     */
    private static Casing getTemplateCasing(WellBlock block) throws SBException {
        Casing casing = new Casing(block.getDb());
        casing.add(new CasingPoint(30.0, "13 3/8"));
        casing.add(new CasingPoint(60.0, "9 5/8"));
        return casing;
    }

    @Override
    public void fillWorkspaceWellData(SBdb ws, Set<Integer> dataTypes) throws SQLException, SBException {
        // Needs a well on the block. Only points inside the block's top and base are copied to the
        // workspace well, and 20 is added to dataTypes only when at least one point was copied.
        WsWell wsWell = ws.getWell(block.getWell().getWellID());
        List<CasingPoint> toFill = new ArrayList<>();

        float topDepth = block.getTopDepth();
        float baseDepth = block.getBaseDepth();

        for (CasingPoint casingPoint : block.getWell().getCasing().getList()) {
            double depth = casingPoint.getDepth();
            if (depth < topDepth || depth > baseDepth)
                continue;
            toFill.add(casingPoint);
        }
        
        if (!toFill.isEmpty()) {
            wsWell.fillCasing(toFill);
            dataTypes.add(20);
        }
    }

}
