/*
 * Adapts one ChartBlock to the BlockColumn layout. It reports the block's width and height, its
 * single drawing position and its well, and converts an age or a lithostratigraphic unit into a
 * vertical chart coordinate. Each vertical value adds the column's ypos, the block's scaled offset
 * and the block's header height. A caption plotted on top shifts both the total height and the
 * drawn position down by cp.blockCapHeight.
 */
package ixtenix.core;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;

import ixtenix.block.BlockProperties;
import ixtenix.block.ChartBlock;
import ixtenix.block.ChartBlockBase;
import ixtenix.block.CorrelationPoint;
import ixtenix.block.SchemeBlock;
import ixtenix.correlation.CorrLineStyle;
import ixtenix.correlation.CorrelationType;
import ixtenix.correlation.IGDUnitLine;

import model3.IGDIntervalZone;
import model3.LithostratUnit;
import model3.Well;

import util.SBException;

class ChartBlockColumn extends BlockColumn {

    final ChartBlock block;

    public ChartBlockColumn(ChartBlock block) {
        this.block = block;
    }

    @Override
    float getWidth(ChartProperties cp) {
        return block.getWidth(cp);
    }

    @Override
    float getTotalHeight(ChartProperties cp) {
        // The block height is recalculated from its properties first, so the total read next
        // reflects the current settings.
        block.getProp().calcHeight();
        float h = block.getTotalHeight(cp, Chart.Mode.NORMAL);
        if (cp.plotBlockCaptions && cp.blockCapTop) {
            h += cp.blockCapHeight;
        }

        return h;
    }

    @Override
    List<ChartLayout.Position> getBlockPositions(ChartProperties cp) {
        float ypos1 = ypos;
        if (cp.plotBlockCaptions && cp.blockCapTop) {
            ypos1 += cp.blockCapHeight;
        }
        return List.of(new ChartLayout.Position(xpos, ypos1));
    }

    @Override
    Well getSingleWell() {
        List<Well> wells = block.getWells();
        // Null is returned both when no well is attached and when several are, so callers get a
        // well only for a single-well block.
        if (wells.size() == 1) {
            return wells.get(0);
        }
        return null;
    }

    @Override
    List<ChartBlockBase> getBlocks() {
        return List.of(block);
    }

    Float getYPos(float age, ChartProperties cp) {
        float scaledValue = block.scale(age, BlockProperties.ScaleType.AGE);
        // A negative scaled value marks an age the block cannot place. Otherwise, for example,
        // ypos 100, scaled 40 and header 20 give 160.
        if (scaledValue < 0) {
            return null;
        }
        return ypos + scaledValue + block.getHeaderHeight(cp);
    }

    Float getYPos(LithostratUnit unit, ChartProperties cp) {
        if (unit == null) {
            return null;
        }

        // Both the top and the base boundary of the unit must resolve, or null is returned. The
        // result is their midpoint: top 30 and base 70 give 30 + 20 = 50, before ypos and the
        // header height are added.
        Float yPosTop = null;
        Float yPosBase = null;
        try {
            IGDUnitLine topLine = new IGDUnitLine(CorrelationType.LITHO, unit, IGDIntervalZone.BoundaryType.TOP, new CorrLineStyle(null), block.getInterpID());
            Collection<CorrelationPoint> topCol = block.getYPos(topLine, true, true, cp, 100, true);

            if (topCol != null && !topCol.isEmpty()) {
                yPosTop = topCol.iterator().next().ypos();
            }

            IGDUnitLine baseLine = new IGDUnitLine(CorrelationType.LITHO, unit, IGDIntervalZone.BoundaryType.BASE, new CorrLineStyle(null), block.getInterpID());
            Collection<CorrelationPoint> baseCol = block.getYPos(baseLine, true, true, cp, 0, true);

            if (baseCol != null && !baseCol.isEmpty()) {
                yPosBase = baseCol.iterator().next().ypos();
            }

            if (yPosTop == null || yPosBase == null) {
                return null;
            }

            return ypos + yPosTop + (yPosBase - yPosTop) / 2f + block.getHeaderHeight(cp);
        } catch (SBException | SQLException sbe) {
            throw new RuntimeException(sbe);
        }
    }

    @Override
    boolean plotPinchouts() {
        // Pinchouts are plotted for every block except scheme blocks.
        return !(block instanceof SchemeBlock);
    }
}
