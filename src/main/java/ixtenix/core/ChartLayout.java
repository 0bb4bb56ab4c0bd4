/*
 * Holds the computed geometry of a chart: its overall size, the gaps between block columns, block
 * and caption positions, and header and key placement. Static helpers adjust that geometry when
 * the horizontal or vertical header mode drops the header area or keeps only it.
 * getHeaderTranslator and getKeyTranslator return Consumers that rewrite a layout's headerPos,
 * headerWidth or keyPos, or return null when nothing changes. translateBlockPos and
 * translateToBlockPos move positions in opposite directions through the shared translateY.
 * calcBlankPanels sizes the gaps between adjacent columns, and getColumns groups blocks into those
 * columns.
 */
package ixtenix.core;

import java.util.LinkedList;
import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Consumer;

import ixtenix.block.ChartBlock;
import ixtenix.block.ChartBlockBase;
import ixtenix.block.MapBlock;

import model3.Well;

class ChartLayout
{
    record Position(float x,float y) {}
    /**
     * Key placement together with its width and height, so the key translators can move the key
     * and resize it in one step.
     */
    record KeyLayout(Position pos,float w,float h){}

    static final float HALF_LINE = 0.2f;

    float chartWidth = -1;
    float chartHeight = -1;
    float[] blankPanelWidths;
    Position[] blockPositions;
    Position[] blockCaptionPositions;
    Position headerPos;
    float headerWidth;
    KeyLayout keyPos;

    /**
     * Returns 0 when the key has been removed, for example by the no_key translator, so callers
     * can add the key height without a null check.
     */
    float keyHeight() { return keyPos != null ? keyPos.h : 0; }

    /**
     * Copies the x of every block position; blockPositions and each of its elements must be set
     * before this is called.
     */
    float[] blockXpositions()
    {
        float[] xpos = new float[blockPositions.length];
        for(int i=0; i<xpos.length; i++) xpos[i] = blockPositions[i].x;
        return xpos;
    }
    float[] blockYpositions()
    {
        float[] ypos = new float[blockPositions.length];
        for(int i=0; i<ypos.length; i++) ypos[i] = blockPositions[i].y;
        return ypos;
    }

    /**
     * Returns null for combinations that need no change, so callers must check for null before
     * calling accept. Shifting consumers read headerPos and so need it to be non-null. A TOP
     * header is removed when hMode is NO_HEADER or vMode is HEADER_ONLY.
     */
    static Consumer<ChartLayout> getHeaderTranslator(ChartLayout l,
        PanelWellHeader.Orientation headerOrientation,
        Chart.Mode hMode, Chart.Mode vMode, float margin,
        float rowHeaderWidth,float headerHeight)
    {
        Consumer<ChartLayout> no_header = cl -> cl.headerPos = null;
        Consumer<ChartLayout> shift_header_x_remove_margin
            = cl -> cl.headerPos = new Position(cl.headerPos.x()-margin,cl.headerPos.y());
        // Narrows the header by rowHeaderWidth less margin; for example, rowHeaderWidth 2 and
        // margin 0.5 make it 1.5 narrower.
        Consumer<ChartLayout> remove_row_header_width
            = cl -> cl.headerWidth -= rowHeaderWidth - margin;
        // A BOTTOM header moves up by headerHeight when the horizontal header band is gone.
        Consumer<ChartLayout> shift_header_y_remove_header_height
            = cl -> cl.headerPos = new Position(cl.headerPos.x(),cl.headerPos.y()-headerHeight);

        return switch (headerOrientation)
        {
            case TOP -> switch(hMode)
            {
                case NO_HEADER -> no_header;
                case HEADER_ONLY,NORMAL -> switch(vMode)
                {
                    case NORMAL -> null; // no modification needed
                    case NO_HEADER -> shift_header_x_remove_margin
                        .andThen(remove_row_header_width);
                    case HEADER_ONLY -> no_header;
                };
            };
            case BOTTOM -> switch(hMode)
            {
                case NO_HEADER -> switch(vMode)
                {
                    case NORMAL -> shift_header_y_remove_header_height;
                    // The chained steps each rebuild headerPos from the value the previous step
                    // wrote, so both shifts take effect.
                    case NO_HEADER -> shift_header_y_remove_header_height
                        .andThen(shift_header_x_remove_margin)
                        .andThen(remove_row_header_width);
                    case HEADER_ONLY -> no_header;
                };
                case NORMAL -> switch(vMode)
                {
                    case NORMAL -> null; // no modification needed
                    case NO_HEADER -> shift_header_x_remove_margin
                        .andThen(remove_row_header_width);
                    case HEADER_ONLY -> no_header;
                };
                case HEADER_ONLY -> no_header;
            };
        };
    }

    /**
     * Works like getHeaderTranslator but for the key, and also covers RIGHT and LEFT keys; a null
     * result again means no change, and any shift or resize needs keyPos to be non-null.
     */
    static Consumer<ChartLayout> getKeyTranslator(ChartLayout l,
        PanelKey.Orientation keyOrientation,
        Chart.Mode hMode, Chart.Mode vMode, float margin,
        float rowHeaderWidth,float headerHeight)
    {
        Consumer<ChartLayout> no_key = cl -> cl.keyPos = null;
        Consumer<ChartLayout> shift_x_by_margin
            = cl -> cl.keyPos = new KeyLayout(
                new Position(cl.keyPos.pos().x()-margin,cl.keyPos.pos.y()),
                cl.keyPos.w(),cl.keyPos.h());
        // Shifts the key left by the full rowHeaderWidth rather than by margin.
        Consumer<ChartLayout> shift_x_remove_row_header
            = cl -> cl.keyPos = new KeyLayout(
                new Position(cl.keyPos.pos().x()-rowHeaderWidth,
                    cl.keyPos.pos.y()),
                cl.keyPos.w(),cl.keyPos.h());
        // Shrinks the key width by rowHeaderWidth less margin while keeping its position.
        Consumer<ChartLayout> remove_row_header_width
            = cl -> cl.keyPos = new KeyLayout(
                new Position(cl.keyPos.pos().x(),
                    cl.keyPos.pos.y()),
                cl.keyPos.w()-rowHeaderWidth + margin,cl.keyPos.h());
        Consumer<ChartLayout> shift_y_by_margin
            = cl -> cl.keyPos = new KeyLayout(
                new Position(cl.keyPos.pos().x(),cl.keyPos.pos.y()-margin),
                cl.keyPos.w(),cl.keyPos.h());
        Consumer<ChartLayout> shift_y_remove_header_height
            = cl -> cl.keyPos = new KeyLayout(
                new Position(cl.keyPos.pos().x(),cl.keyPos.pos.y()-headerHeight),
                cl.keyPos.w(),cl.keyPos.h());
        // Shrinks the key height by headerHeight less margin; for example, headerHeight 3 and
        // margin 0.5 make it 2.5 shorter.
        Consumer<ChartLayout> remove_header_height
            = cl -> cl.keyPos = new KeyLayout(
                new Position(cl.keyPos.pos().x(),cl.keyPos.pos.y()),
                cl.keyPos.w(),cl.keyPos.h()-headerHeight+margin);

        return switch (keyOrientation)
        {
            case TOP -> switch(hMode)
            {
                case NO_HEADER -> no_key;
                case HEADER_ONLY,NORMAL -> switch(vMode)
                {
                    case NORMAL -> null; // no modification needed
                    case NO_HEADER -> shift_x_by_margin.andThen(remove_row_header_width);
                    case HEADER_ONLY -> no_key;
                };
            };
            case BOTTOM -> switch(hMode)
            {
                case NO_HEADER -> switch(vMode)
                {
                    case NORMAL -> shift_y_remove_header_height;
                    case NO_HEADER -> shift_y_remove_header_height
                        .andThen(shift_x_by_margin).andThen(remove_row_header_width);
                    case HEADER_ONLY -> no_key;
                };
                case NORMAL -> switch(vMode)
                {
                    case NORMAL -> null; // no modification needed
                    case NO_HEADER -> shift_x_by_margin.andThen(remove_row_header_width);
                    case HEADER_ONLY -> no_key;
                };
                // Unlike the header, a BOTTOM key survives hMode HEADER_ONLY only when vMode is
                // NO_HEADER.
                case HEADER_ONLY -> switch(vMode)
                {
                    case NORMAL,HEADER_ONLY -> no_key;
                    case NO_HEADER -> shift_x_by_margin.andThen(remove_row_header_width);
                };
            };
            case RIGHT -> switch(hMode)
            {
                case NO_HEADER -> switch(vMode)
                {
                    // A RIGHT key with no horizontal header moves up by margin and loses the
                    // header height from its own height.
                    case NORMAL -> shift_y_by_margin.andThen(remove_header_height);
                    case NO_HEADER -> shift_y_by_margin.andThen(remove_header_height)
                        .andThen(shift_x_remove_row_header);
                    case HEADER_ONLY -> no_key;
                };
                case NORMAL -> switch(vMode)
                {
                    case NORMAL -> null; // no modification needed
                    case NO_HEADER -> shift_x_remove_row_header;
                    case HEADER_ONLY -> no_key;
                };
                case HEADER_ONLY -> no_key;
            };
            // A LEFT key is dropped whenever vMode is not NORMAL.
            case LEFT -> switch(hMode)
            {
                case NO_HEADER -> switch(vMode)
                {
                    case NORMAL -> shift_y_by_margin;
                    case NO_HEADER,HEADER_ONLY -> no_key;
                };
                case NORMAL -> switch(vMode)
                {
                    case NORMAL -> null; // no modification needed
                    case NO_HEADER,HEADER_ONLY -> no_key;
                };
                case HEADER_ONLY -> no_key;
            };
        };
    }

    /**
     * Subtracts the vertical offsets from translateY and, when vMode is NO_HEADER, moves x left by
     * margin.
     */
    static Position translateBlockPos(Position p,
        Chart.Mode vMode, Chart.Mode hMode,
        ChartProperties cp)
    {
        BiFunction<Float,Float,Float> subtraction = (a,b) -> a-b;
        float ty = translateY(p.y,hMode, cp,subtraction);

        if(vMode == Chart.Mode.NO_HEADER)
            return new Position(p.x - cp.margin,ty);
        else
            return new Position(p.x,ty);
    }

    /**
     * Applies the same vertical offsets as translateBlockPos but adds them; x moves right by
     * rowHeaderWidth here, whereas translateBlockPos uses margin.
     */
    static Position translateToBlockPos(Position p,
        Chart.Mode vMode,Chart.Mode hMode,ChartProperties cp,
        float rowHeaderWidth)
    {
        BiFunction<Float,Float,Float> addition = (a,b) -> a+b;
        float ty =translateY(p.y,hMode,cp,addition);

        if(vMode == Chart.Mode.NO_HEADER)
            return new Position(p.x + rowHeaderWidth,ty);
        else
            return new Position(p.x,ty);
    }
    /**
     * Applies an offset only when hMode is NO_HEADER: margin, plus the header height for a TOP
     * header, plus the key height for a TOP key, plus the caption height for captions plotted on
     * top. For example, margin 0.5, a TOP header of height 3, no key and top captions of height 1
     * give an offset of 4.5.
     */
    private static float translateY(float y,Chart.Mode hMode,
        ChartProperties cp,BiFunction<Float,Float,Float> operation)
    {
        float ty;
        if(hMode == Chart.Mode.NO_HEADER)
        {
            ty = operation.apply(y,cp.margin);
            if(cp.header != null && cp.header.orientation == PanelWellHeader.Orientation.TOP)
                ty = operation.apply(ty,cp.header.height);
            if(cp.key != null && cp.key.orientation == PanelKey.Orientation.TOP)
                ty = operation.apply(ty,cp.key.height);
            if(cp.plotBlockCaptions && cp.blockCapTop)
                ty = operation.apply(ty,cp.blockCapHeight);
        }
        else
            ty = y;
        return ty;
    }

    /**
     * A null result means the caption is not drawn: vertical HEADER_ONLY hides every caption,
     * hMode NO_HEADER hides top captions, and hMode HEADER_ONLY hides bottom captions.
     */
    static Position translateBlockCaptionPos(Position p,
        Chart.Mode vMode,Chart.Mode hMode,boolean blockCapTop,
        float margin,float headerHeight)
    {
        if(vMode == Chart.Mode.HEADER_ONLY)
            return null;

        Position tp;
        if(blockCapTop)
        {
            tp = switch(hMode)
            {
                case NO_HEADER -> null;
                case HEADER_ONLY,NORMAL -> p;
            };
        }
        else
        {
            tp = switch(hMode)
            {
                // Bottom captions move up by headerHeight when the horizontal header band is
                // removed.
                case NO_HEADER -> new Position(p.x(),p.y()-headerHeight);
                case NORMAL -> p;
                case HEADER_ONLY -> null;
            };
        }

        // The empty branch leaves a hidden caption as null, so only visible captions receive the
        // margin shift.
        if(tp == null)
            ;
        else if(vMode == Chart.Mode.NO_HEADER)
            tp = new Position(tp.x() - margin,tp.y());
        return tp;
    }

    /**
     * Returns one gap per pair of adjacent columns, so fewer than two columns give an empty array.
     * When blankPanelRelative is off, every gap is cp.blankPanel.
     */
    static float[] calcBlankPanels(ChartProperties cp,List<BlockColumn> columns)
    {
        if(columns.size() < 2)
            return new float[]{};

        float[] blankPanels = new float[columns.size()-1];
        if(!cp.blankPanelRelative)
        {
            for(int i=0; i<blankPanels.length; i++)
                blankPanels[i] = cp.blankPanel;
            return blankPanels;
        }

        // In relative mode each gap starts as the straight-line distance in decimal degrees
        // between the two columns' single wells. A pair stays at 0 when either column has no
        // single well or lacks coordinates.
        for(int index = 0; index < columns.size() - 1; index++)
        {
            BlockColumn col1 = columns.get(index);
            BlockColumn col2 = columns.get(index + 1);

            Well w1 = col1.getSingleWell();
            if(w1 == null)
                continue;

            if(w1.getHeader().getLat_dec() == null
                || w1.getHeader().getLong_dec() == null)
                continue;

            Well w2 = col2.getSingleWell();
            if(w2 == null)
                continue;

            if(w2.getHeader().getLat_dec() == null
                || w2.getHeader().getLong_dec() == null)
                continue;

            double latSq = Math.pow(Math.abs(w1.getHeader().getLat_dec().doubleValue()
                - w2.getHeader().getLat_dec().doubleValue()),2);
            double longSq = Math.pow(Math.abs(w1.getHeader().getLong_dec().doubleValue()
                - w2.getHeader().getLong_dec().doubleValue()),2);

            double dist = Math.sqrt(latSq + longSq);
            blankPanels[index] = (float)dist;
        }

        // Averages only the positive distances, so pairs without data, or with identical
        // coordinates, do not pull the mean down.
        float total = 0;
        int count = 0;
        for(float f : blankPanels)
            if(f > 0)
            {
                total += f;
                count++;
            }
        // With no usable distance at all, every gap falls back to the fixed width.
        if(count == 0)
        {
            for(int i=0; i<blankPanels.length; i++)
                blankPanels[i] = cp.blankPanel;
            return blankPanels;
        }

        float mean = total / count;
        // Scales distances so that their mean maps to blankPanel. For example, blankPanel 2 with
        // distances 0.01 and 0.05 gives mean 0.03 and factor about 66.7, so the gaps become about
        // 0.67 and 3.33. Results are capped at 10, five times blankPanel, and raised to at least
        // 0.4, one fifth of it.
        float factor = cp.blankPanel / mean;
        for(int i=0; i<blankPanels.length; i++)
        {
            // Gaps still at 0 take the fixed width rather than being scaled.
            if(blankPanels[i] == 0)
                blankPanels[i] = cp.blankPanel;
            else
            {
                blankPanels[i] *= factor;
                // Cap values at a max and min
                if(blankPanels[i] > cp.blankPanel * 5)
                    blankPanels[i] = cp.blankPanel * 5;
                else if(blankPanels[i] < 0)
                    blankPanels[i] = 0;
            }
            // Ensure we never see 0 or negative
            blankPanels[i] = Math.max(blankPanels[i],cp.blankPanel / 5);
        }
        return blankPanels;
    }

    /**
     * Keeps block order: each ChartBlock becomes its own column, a run of consecutive MapBlocks
     * shares one MapColumn, and blocks of any other type are skipped.
     */
    static List<BlockColumn> getColumns(List<ChartBlockBase> blocks)
    {
        List<BlockColumn> columns = new LinkedList<>();
        blocks.forEach(block ->
        {
            if(block instanceof ChartBlock cb)
            {
                columns.add(new ChartBlockColumn(cb));
            }
            else if(block instanceof MapBlock mb)
            {
                // Only the most recent column is checked, so a map block that follows a chart
                // block starts a new MapColumn.
                if(!columns.isEmpty()
                    && columns.get(columns.size()-1
                    ) instanceof MapColumn mc)
                {
                    mc.add(mb);
                }
                else
                    columns.add(new MapColumn(mb));
            }
        });

        return columns;
    }
}
