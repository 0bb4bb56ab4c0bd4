package ixtenix.block;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import ixtenix.core.ChartProperties;
import ixtenix.correlation.Correlation;
import ixtenix.correlation.CorrelationLine;

import util.NumberUtils;

public class BlockUtils {

    private BlockUtils() {
    }

    public static void setBlockDatumOffsets(List<ChartBlockBase> baseBlocks, List<Correlation> correlations, ChartProperties cp) {
        // Only ChartBlock instances are offset. Other blocks are left unchanged.
        List<ChartBlock> blocks = baseBlocks.stream().filter(block -> block instanceof ChartBlock).map(bBlock -> (ChartBlock) bBlock).collect(Collectors.toList());

        if (blocks.isEmpty()) {
            return;
        }

        // get datum correlations if any
        ArrayList<CorrelationLine> datum = new ArrayList<>();
        for (Correlation c : correlations) {
            if (c.hasDatum()) {
                datum.add(c.getDatumPrimary());
                datum.add(c.getDatumSecondary());
            }
        }
        // if there are datum corrs i.e. corrs with type datum, use them
        if (!datum.isEmpty()) {
            // Priority order: datum correlations, then shared-scale age blocks, then the
            // chart-wide datum. Each stage returns once it applies.
            setDatumOffsetsByCorrelation(blocks, datum);
            return;
        }

        // if all blocks are ageptu blocks with same scale, offset based on
        // their shallowest ages
        if (setDatumOffsetsByAge(blocks)) {
            return;
        }

        //if sl/sb etc chosen, use that otherwise keep default none
        setDefaultChartDatumOffset(blocks, cp.getChartDatum());
    }

    private static void setDatumOffsetsByCorrelation(List<ChartBlock> blocks, List<CorrelationLine> datum) {
        Float[] offsets = new Float[blocks.size()];
        for (int i = 0; i < blocks.size(); i++) {
            // Only the first datum correlation's primary and secondary lines are used. Later datum
            // correlations are ignored.
            offsets[i] = blocks.get(i).getYPos(datum.get(0));
        }

        //if only one corr, this is fine, if two corrs, and any datprim y pos didn't exist (is null), try datsecond
        if (datum.get(1) != null) {
            boolean hasNulls = false;
            for (Float offset : offsets) {
                if (offset == null) {
                    hasNulls = true;
                    break;
                }
            }
            if (hasNulls) {
                // try again with datumsecond for all blocks
                Float[] offsets2 = new Float[blocks.size()];
                for (int i = 0; i < blocks.size(); i++) {
                    offsets2[i] = blocks.get(i).getYPos(datum.get(1));
                }

                // get blocks in both lists
                ArrayList<ChartBlock> blocksWithBoth = new ArrayList<>();
                for (int i = 0; i < offsets2.length; i++) {
                    if (offsets[i] != null && offsets2[i] != null) {
                        blocksWithBoth.add(blocks.get(i));
                    }
                }

                // pick a single block to stick with, favouring scale blocks
                ChartBlock theChosenOne = null;
                if (blocksWithBoth.size() == 1) {
                    theChosenOne = blocksWithBoth.get(0);
                } else {
                    for (ChartBlock cb : blocksWithBoth) {
                        if (cb instanceof SchemeBlock) {
                            if (theChosenOne == null) {
                                theChosenOne = cb;
                            } else {
                                // A second scale block makes the choice ambiguous, so no block is
                                // chosen. That also happens when several blocks have both datums
                                // but none is a scale block.
                                theChosenOne = null;
                                break;
                            }
                        }
                        // NOTE, at moment, if only one scale block we have to stick with it
                        // even if there are e.g. correlated GR blocks.
                    }
                }

                // if we have a block and it has yposs from both lists, find difference and
                // use to construct values for other yposs.
                // NOTE, if no scale blocks or datums on other blocks, a datum may
                // be assigned seemingly unconnected to the block from which it
                // is derived.
                if (theChosenOne != null) {
                    int index = blocks.indexOf(theChosenOne);
                    // Converts a secondary-datum position into the primary frame using the chosen
                    // block's separation. Example: primary 10 and secondary 25 give a difference
                    // of 15, so another block's secondary 40 becomes 25.
                    float offsetDiff = offsets2[index] - offsets[index];

                    for (int i = 0; i < offsets2.length; i++) {
                        if (offsets[i] == null && offsets2[i] != null) {
                            offsets[i] = offsets2[i] - offsetDiff;
                        }
                    }

                } else {
                    //TODO for these blocks, should measure they rely on are correlated
                    for (int i = 0; i < offsets2.length; i++) {
                        if (offsets[i] == null && offsets2[i] != null) {
                            // With no reference block, secondary positions are used as they stand,
                            // without conversion into the primary frame.
                            offsets[i] = offsets2[i];
                        }
                    }
                }

            }
        }

        setOffsets(blocks, offsets);
    }

    private static boolean setDatumOffsetsByAge(List<ChartBlock> blocks) {
        boolean allAge = true;
        float[] scales = new float[blocks.size()];
        for (int i = 0; i < blocks.size(); i++) {
            ChartBlock block = blocks.get(i);
            // Every offset is reset to 0 before the age check. If the check fails and the chart
            // datum is NONE, blocks are left at 0.
            block.setDatumOffset(0);
            allAge = allAge && block.getProp().getScaleType() == BlockProperties.ScaleType.AGE;
            scales[i] = block.getProp().getScale(block.getProp().getLongestSection());
        }

        if (allAge && NumberUtils.allEqual(scales)) {
            // find block with min age 
            Float minAge = null;
            for (ChartBlock block : blocks) {
                float blockMinAge = block.getProp().getMin();
                if (minAge == null || blockMinAge < minAge) {
                    minAge = blockMinAge;
                }
            }
            // The block with the smallest minimum age gets (min - minAge) = 0, and the others
            // shift by their scaled age difference from it.
            for (ChartBlock block : blocks) {
                block.setDatumOffset(block.scale(block.getProp().getMin(),
                        BlockProperties.ScaleType.AGE) - block.scale(minAge, BlockProperties.ScaleType.AGE));
            }
            return true;
        } else {
            return false;
        }
    }

    private static void setDefaultChartDatumOffset(List<ChartBlock> blocks, ChartProperties.ChartDatum datum) {
        if (datum == ChartProperties.ChartDatum.NONE) {
            return;
        }

        Float[] offsets = new Float[blocks.size()];
        // sl, sb or rt, get depth of block with that from head
        // and scale it, only for blocks with at most one well
        for (int i = 0; i < blocks.size(); i++) {
            ChartBlock block = blocks.get(i);
            // Blocks with no well, or with more than one well, keep a null position and end up
            // with offset 0.
            if (block.getWell() != null && block.getWells().size() <= 1) {
                float offset = 0;
                switch (datum) {
                    case SB:
                        offset = block.getWell().getHeader().getSBDepth();
                        break;
                    case SL:
                        offset = block.getWell().getHeader().getSLDepth();
                        break;
                    case RT:
                        offset = block.getWell().getHeader().getRTDepth();
                        break;
                    default:
                        break;
                }
                offsets[i] = block.scale(offset, BlockProperties.ScaleType.MD);
            }
        }
        setOffsets(blocks, offsets);
    }

    /**
     * Turns raw datum positions into downward shifts: the block with the largest position gets 0
     * and each other block gets the gap to it. Example: 2, 5, null gives 3, 0, 0. Null entries,
     * and every block when all entries are null, get 0.
     */
    private static void setOffsets(List<ChartBlock> blocks, Float[] offsets) {
        float maxOffset = Float.NEGATIVE_INFINITY;
        float minOffset = Float.POSITIVE_INFINITY;
        for (Float offset : offsets) {
            if (offset != null) {
                if (offset > maxOffset) {
                    maxOffset = offset;
                }
                if (offset < minOffset) {
                    minOffset = offset;
                }
            }
        }

        // Shifts every position up by the same amount so the smallest is 0. Example: -1 and 3
        // become 0 and 4. The gaps stay the same and no result goes negative.
        if (minOffset < 0) {
            for (int i = 0; i < offsets.length; i++) {
                if(offsets[i] != null) offsets[i] += Math.abs(minOffset);
            }
            maxOffset -= minOffset;
        }

        for (int i = 0; i < blocks.size(); i++) {
            if (offsets[i] != null) {
                blocks.get(i).setDatumOffset(maxOffset - offsets[i]);
            } else {
                blocks.get(i).setDatumOffset(0f);
            }
        }
    }

}
