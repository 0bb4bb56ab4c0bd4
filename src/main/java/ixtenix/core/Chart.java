package ixtenix.core;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import ixtenix.block.BlockProperties;
import ixtenix.block.BlockType;
import ixtenix.block.BlockUtils;
import ixtenix.block.ChartBlock;
import ixtenix.block.ChartBlockBase;
import ixtenix.block.CorrelationPoint;
import ixtenix.block.MapBlock;
import ixtenix.block.MapBlockProperties;
import ixtenix.block.WellBlock;
import ixtenix.correlation.CorrDrawUtils;
import ixtenix.correlation.Correlation;
import ixtenix.correlation.CorrelationLine;
import ixtenix.correlation.CorrelationScope;
import ixtenix.graphics.DimensionF;
import ixtenix.graphics.SBGraphics;
import ixtenix.listener.ChartEvent;
import ixtenix.listener.ChartNode;
import ixtenix.listener.ChartTreeNode;
import ixtenix.listener.ChartUpdate;
import ixtenix.tag.ChartTag;
import ixtenix.tag.ChartTagArtist;

import model3.SBdb;
import model3.Well;

import util.SB;
import util.SBException;

/**
 * A chart: the root of the chart tree, holding its blocks side by side, the correlations between them,
 * its tags and its properties (header and key included). Coordinates are millimetres from the chart's
 * top left corner.
 */
public class Chart extends ChartNode {

    /** What part of a chart is drawn, across (hMode: the panel header row) and down (vMode: the frozen first panels). */
    public enum Mode {
        NORMAL, NO_HEADER, HEADER_ONLY
    }

    /** A display preference of a panel of the old (legacy) charts; only named by the legacy conversion of panels. */
    public static class ChartPref {
    }

    /**
     * Null for a chart made without a template; only the template constructor registers the chart
     * for template callbacks.
     */
    private final ChartTemplate template;
    private ChartProperties properties = new ChartProperties();
    private final List<ChartBlockBase> blocks = new ArrayList<>();
    private final List<Correlation> correlations = new ArrayList<>();
    private List<ChartTag> tags = new ArrayList<>();
    private final ChartTagArtist tagArtist = new ChartTagArtist();
    /** Whether the blocks hold the data of the current blocks, properties and correlations. */
    private boolean dataLoaded;
    /** The layout of the last drawing, in which tags find their blocks. */
    private ChartLayout layout;

    public Chart() {
        template = null;
    }

    /** A chart made from a stored template: it follows the template's updates. */
    public Chart(ChartTemplate template) {
        this.template = template;
        // Registers this chart so the template's updates reach it through wellDeleted and
        // updateFromTemplate.
        template.registerChartListener(this);
    }

    // ---- blocks ----

    /** @throws IllegalArgumentException if the block is already in the chart */
    public void addBlock(ChartBlockBase block) {
        insertBlock(block, blocks.size());
    }

    public void insertBlock(ChartBlockBase block, int index) {
        // A block in the list twice would be drawn twice and registered as a listener twice, so
        // duplicates are refused.
        if (blocks.contains(block)) {
            throw new IllegalArgumentException("Block already in chart: " + block);
        }
        blocks.add(index, block);
        block.registerListener(this);
        // Any change to the block list clears dataLoaded, so the next draw or getSize reloads the
        // data first.
        dataLoaded = false;
    }

    public void removeBlock(ChartBlockBase block) {
        if (blocks.remove(block)) {
            block.deleteListener(this);
            dataLoaded = false;
        }
    }

    /** A copy of the list of blocks, in drawing order. */
    public List<ChartBlockBase> getBlocks() {
        // Callers get a copy, so they can remove blocks while iterating over it, as wellDeleted
        // does.
        return new ArrayList<>(blocks);
    }

    /** The block of a one-block (block template) chart. */
    public ChartBlockBase getBlockSingle() {
        // Throws on an empty chart as well as on one with two or more blocks.
        if (blocks.size() != 1) {
            throw new IllegalStateException("Chart has " + blocks.size() + " blocks, not one");
        }
        return blocks.get(0);
    }

    // ---- correlations, tags, properties ----

    public void addCorrelation(Correlation c) {
        correlations.add(c);
        c.registerListener(this);
        dataLoaded = false;
    }

    public List<ChartTag> getTags() {
        return tags;
    }

    public void setTags(List<ChartTag> tags) {
        // The given list is copied, but getTags hands out the live list, so changes made through
        // getTags reach the chart.
        this.tags = new ArrayList<>(tags);
    }

    /** The live properties (never null): callers change its fields directly. */
    public ChartProperties getProperties() {
        return properties;
    }

    public void setProperties(ChartProperties properties) {
        // The object is kept as given, not copied; later changes to it reach the chart without
        // clearing dataLoaded.
        this.properties = properties;
        dataLoaded = false;
    }

    // ---- template callbacks ----

    /** A well was deleted: its well blocks leave the chart, other blocks lose it (as in the template). */
    void wellDeleted(int wellID) {
        // Iterates over a copy because removeBlock changes the list.
        for (ChartBlockBase b : getBlocks()) {
            if (b.getWellID() == wellID) {
                if (b.getBlockType() == BlockType.WELL) {
                    removeBlock(b);
                    // Only well blocks are terminated; blocks of other types stay in the chart
                    // with no well.
                    b.terminate();
                } else {
                    b.setWell(null);
                }
            }
        }
        setPropertyChanged();
        notifyListeners();
    }

    /** The chart template was updated: blocks, correlations, properties and tags are made again from it, for the chart's well. */
    void updateFromTemplate(SBdb sbdb) throws SQLException, SBException, IOException {
        // The first block with a well id above 0 gives the chart's well; with none, the chart is
        // made again with no occurrence.
        ChartBlockBase wellBlock = blocks.stream().filter(b -> b.getWellID() > 0).findFirst().orElse(null);
        ChartTemplate.BlockOcc occ = wellBlock == null ? null
                : new ChartTemplate.BlockOcc(0, wellBlock.getWellID(), 0, wellBlock.getInterpID(), null, null);
        Chart updated = ChartFactory.createChart(template, sbdb, template.getManager(), occ);
        // The temporary chart only lends its blocks, correlations, properties and tags, so it must
        // not go on receiving template updates.
        template.removeChartListener(updated);
        // Old blocks and correlations go first; addBlock refuses a block that is already in the
        // list.
        for (ChartBlockBase b : getBlocks()) {
            removeBlock(b);
            b.terminate();
        }
        correlations.forEach(Correlation::terminate);
        correlations.clear();
        for (ChartBlockBase b : updated.getBlocks()) {
            // Removing the block from the temporary chart first drops that chart as its listener,
            // so the block reports only to this chart.
            updated.removeBlock(b);
            addBlock(b);
        }
        for (Correlation c : updated.correlations) {
            // The same hand-over for correlations: the temporary chart stops listening before this
            // chart starts.
            c.deleteListener(updated);
            addCorrelation(c);
        }
        // The temporary chart's properties and tag list are taken over as they are, not copied.
        // dataLoaded is already false from addBlock.
        properties = updated.properties;
        tags = updated.tags;
        setPropertyChanged();
        notifyListeners();
    }

    // ---- data ----

    @Override
    public void onChartEvent(ChartEvent e) {
        // Only SOFT events keep the loaded data; any other event makes the next draw or getSize
        // reload it.
        if (e.getType() != ChartEvent.ChartEventType.SOFT) {
            dataLoaded = false;
        }
        super.onChartEvent(e);
    }

    /** The blocks' correlation positions are cleared and recomputed after their data (see update). */
    @Override
    public void prepareData(ChartUpdate data) {
    }

    /** Loads the data of every block, then the correlations and datum offsets. */
    public void setData() throws SBException, SQLException, IOException {
        // A null event has an empty path, so every block is loaded.
        setData(null, new ChartUpdate(properties));
    }

    /** Loads the data of one (new) block, then the correlations and datum offsets. */
    public void setData(ChartBlockBase block) throws SBException, SQLException, IOException {
        // Only this block's data is loaded, but correlations and datum offsets are recomputed over
        // all blocks in update.
        update(null, new ChartUpdate(properties), List.of(block));
    }

    /** Loads the data of the blocks an event passed through (all blocks when it passed through none). */
    @Override
    public void setData(ChartEvent e, ChartUpdate data) throws SBException, SQLException, IOException {
        Set<ChartNode> path = new HashSet<>();
        if (e != null) {
            e.getPathIterator().forEachRemaining(path::add);
        }
        List<ChartBlockBase> hit = blocks.stream().filter(path::contains).toList();
        // When the event's path holds no block of this chart, and always for a null event, every
        // block is updated.
        update(e, data, hit.isEmpty() ? blocks : hit);
    }

    private void update(ChartEvent e, ChartUpdate data, List<ChartBlockBase> toUpdate) throws SBException, SQLException {
        // A tree with this chart as root and the blocks as children. prepareAndUpdate is skipped
        // for a chart with no blocks, but the correlation steps still run.
        ChartTreeNode root = new ChartTreeNode(this);
        toUpdate.forEach(b -> root.addChild(new ChartTreeNode(b)));
        if (!root.getChildren().isEmpty()) {
            root.prepareAndUpdate(e, data);
        }
        // SINGLE correlations keep the lines they were given; all other scopes are recounted from
        // the blocks' current data.
        for (Correlation c : correlations) {
            if (c.getScope() != CorrelationScope.SINGLE) {
                c.setLines(getLinesInScope(c));
            }
        }
        // Correlation data is rebuilt for every block, not only the updated ones, because any
        // block's new data can change a correlation's lines.
        for (ChartBlockBase b : blocks) {
            b.clearCorrelationData();
            for (Correlation c : correlations) {
                b.addCorrelationData(c, properties);
            }
        }
        // Datum offsets come last because they depend on the correlation data just added; layout
        // reads them through getDatumOffset.
        BlockUtils.setBlockDatumOffsets(blocks, correlations, properties);
        // Set to true even when only some blocks were loaded, since the others kept their data.
        dataLoaded = true;
    }

    /** The lines of a standard correlation: found in any block (ALL), in two blocks or more (OCCTWO), or in all (OCCALL). */
    private Set<CorrelationLine> getLinesInScope(Correlation c) throws SBException, SQLException {
        // Counts, for each line, how many chart blocks hold it. Each block gives a set, so a block
        // counts a line at most once.
        Map<CorrelationLine, Integer> count = new HashMap<>();
        int nBlocks = 0;
        for (ChartBlockBase b : blocks) {
            // Only ChartBlock instances count, so map blocks neither add lines nor raise the
            // OCCALL threshold.
            if (b instanceof ChartBlock) {
                nBlocks++;
                Set<CorrelationLine> lines = b.getCorrelationLines(c, properties);
                if (lines != null) {
                    lines.forEach(l -> count.merge(l, 1, Integer::sum));
                }
            }
        }
        // With 3 chart blocks, OCCALL needs a count of 3, OCCTWO needs 2, and any other scope
        // needs 1. With no chart blocks the count is empty, so the result is empty.
        int needed = switch (c.getScope()) {
            case OCCTWO -> 2;
            case OCCALL -> nBlocks;
            default -> 1;
        };
        // Returns a new mutable HashSet, never null.
        return count.entrySet().stream().filter(en -> en.getValue() >= needed).map(Map.Entry::getKey)
                .collect(Collectors.toCollection(HashSet::new));
    }

    // ---- layout ----

    /** Width of the frozen first panels (row header) of the first chart block, plus the margin. */
    private float rowHeaderWidth() {
        // Only the first chart block's frozen panels count. With none, the width is the margin
        // alone.
        return properties.margin + blocks.stream().filter(b -> b instanceof ChartBlock).findFirst()
                .map(b -> b.getVheaderWidth(properties.getnVfreeze(), properties.drawEmptyPanels)).orElse(0f);
    }

    /** Height of the panel header row. */
    private float panelHeaderHeight() {
        float h = 0;
        for (ChartBlockBase b : blocks) {
            if (b instanceof ChartBlock cb) {
                // The tallest panel header of the chart blocks, measured in mode NORMAL. Other
                // block types add nothing, and 0 is returned when there are no chart blocks.
                h = Math.max(h, cb.getPanelHeaderHeight(properties, Mode.NORMAL));
            }
        }
        return h;
    }

    private ChartLayout layout(Mode hMode, Mode vMode) {
        ChartProperties cp = properties;
        float m = cp.margin;
        ChartLayout l = new ChartLayout();
        List<BlockColumn> columns = ChartLayout.getColumns(blocks);
        l.blankPanelWidths = ChartLayout.calcBlankPanels(cp, columns);
        // A key on the left or right is as wide as its height, plus one margin of gap.
        boolean keySide = cp.key != null && (cp.key.orientation == PanelKey.Orientation.LEFT || cp.key.orientation == PanelKey.Orientation.RIGHT);
        float keyWidth = keySide ? cp.key.height + m : 0;
        // A left key shifts the block columns right by the key's width and gap.
        float x0 = m + (keySide && cp.key.orientation == PanelKey.Orientation.LEFT ? keyWidth : 0);
        float headerHeight = getHeaderRowHeight();
        // Blocks start below the top margin and the top header/footer height.
        float y0 = m + cp.getHeaderFooterHeight(true);
        // Captions below the blocks make the columns reach lower.
        boolean capBelow = cp.plotBlockCaptions && !cp.blockCapTop;

        // columns side by side; chart block columns drop by their block's datum offset
        float x = x0, bottom = y0;
        for (int i = 0; i < columns.size(); i++) {
            BlockColumn col = columns.get(i);
            col.xpos = x;
            // Chart block columns move down by their block's datum offset; other columns start
            // level at y0.
            col.ypos = y0 + (col instanceof ChartBlockColumn cbc ? cbc.block.getDatumOffset() : 0);
            // The blank panel after column i is added only when the widths array reaches that far;
            // a shorter array means no gap.
            x += col.getWidth(cp) + (i < l.blankPanelWidths.length ? l.blankPanelWidths[i] : 0);
            if (col instanceof ChartBlockColumn) {
                // At this stage only chart block columns set the bottom; map columns are placed
                // against it below.
                bottom = Math.max(bottom, col.ypos + col.getTotalHeight(cp) + (capBelow ? cp.blockCapHeight : 0));
            }
        }
        // The body width includes the blank panels.
        float bodyWidth = x - x0;
        for (int i = 0; i < columns.size(); i++) {
            if (columns.get(i) instanceof MapColumn mc) {
                // A map column aligns with its previous or next column. bottom is updated after
                // each map column, so later maps see the deeper bottom.
                alignMaps(mc, i > 0 ? columns.get(i - 1) : null, i < columns.size() - 1 ? columns.get(i + 1) : null, bottom);
                bottom = Math.max(bottom, mc.ypos + mc.getTotalHeight(cp));
            }
        }

        // blocks and their captions
        l.blockPositions = new ChartLayout.Position[blocks.size()];
        // Positions are stored by n, which runs through the columns' blocks in turn. They are read
        // back by the block's index in blocks, so both orders must match.
        l.blockCaptionPositions = new ChartLayout.Position[blocks.size()];
        int n = 0;
        for (BlockColumn col : columns) {
            List<ChartLayout.Position> positions = col.getBlockPositions(cp);
            List<ChartBlockBase> colBlocks = col.getBlocks();
            for (int i = 0; i < positions.size(); i++, n++) {
                ChartLayout.Position p = positions.get(i);
                ChartBlockBase b = colBlocks.get(i);
                // In header-only drawings the datum offset is undone, so the panel headers of
                // chart blocks sit level.
                if (hMode == Mode.HEADER_ONLY && b instanceof ChartBlock) {
                    p = new ChartLayout.Position(p.x(), p.y() - b.getDatumOffset());
                }
                float capY;
                if (cp.blockCapTop) {
                    // Captions aligned to the chart line up at y0 in chart block columns whatever
                    // each block's datum offset; other captions sit just above their block.
                    capY = cp.blockCapAlignChart && col instanceof ChartBlockColumn ? y0 : p.y() - cp.blockCapHeight;
                } else {
                    // Aligned captions below the blocks end at the common bottom; others sit under
                    // their own block's NORMAL height.
                    capY = cp.blockCapAlignChart && col instanceof ChartBlockColumn ? bottom - cp.blockCapHeight
                            : p.y() + b.getTotalHeight(cp, Mode.NORMAL);
                }
                l.blockPositions[n] = ChartLayout.translateBlockPos(p, vMode, hMode, cp);
                // In NO_HEADER drawings, map blocks also move up by the panel header height.
                if (hMode == Mode.NO_HEADER && b instanceof MapBlock) {
                    l.blockPositions[n] = new ChartLayout.Position(l.blockPositions[n].x(), l.blockPositions[n].y() - panelHeaderHeight());
                }
                l.blockCaptionPositions[n] = ChartLayout.translateBlockCaptionPos(new ChartLayout.Position(p.x(), capY),
                        vMode, hMode, cp.blockCapTop, m, headerHeight);
            }
        }

        // header and key around the blocks
        l.chartWidth = x0 + bodyWidth + (keySide && cp.key.orientation == PanelKey.Orientation.RIGHT ? keyWidth : 0) + m;
        // Bottom header/footer height and one margin below the lowest column.
        l.chartHeight = bottom + cp.getHeaderFooterHeight(false) + m;
        // The header and top or bottom key span the chart between the two side margins.
        float fullWidth = l.chartWidth - 2 * m;
        float top = m;
        float foot = bottom;
        if (cp.header != null) {
            boolean headerTop = cp.header.orientation == PanelWellHeader.Orientation.TOP;
            // A header not at the top sits at the foot, one margin above the chart's bottom edge.
            l.headerPos = new ChartLayout.Position(m, headerTop ? top : l.chartHeight - m - cp.header.height);
            l.headerWidth = fullWidth;
            if (headerTop) {
                // A top header pushes a top key below it.
                top += cp.header.height;
            }
        }
        if (cp.key != null) {
            l.keyPos = switch (cp.key.orientation) {
                case TOP -> new ChartLayout.KeyLayout(new ChartLayout.Position(m, top), fullWidth, cp.key.height);
                // A bottom key starts at the bottom of the lowest column.
                case BOTTOM -> new ChartLayout.KeyLayout(new ChartLayout.Position(m, foot), fullWidth, cp.key.height);
                // Side keys span the blocks' height from y0 to the bottom, with key.height as
                // their width.
                case LEFT -> new ChartLayout.KeyLayout(new ChartLayout.Position(m, y0), cp.key.height, bottom - y0);
                // A right key sits after the body with one margin of gap.
                case RIGHT -> new ChartLayout.KeyLayout(new ChartLayout.Position(x0 + bodyWidth + m, y0), cp.key.height, bottom - y0);
            };
        }
        float rowHeaderWidth = rowHeaderWidth();
        if (cp.header != null) {
            // The mode-dependent translators move the header and key last, after every position
            // has been computed.
            translate(l, ChartLayout.getHeaderTranslator(l, cp.header.orientation, hMode, vMode, m, rowHeaderWidth, headerHeight));
        }
        if (cp.key != null) {
            translate(l, ChartLayout.getKeyTranslator(l, cp.key.orientation, hMode, vMode, m, rowHeaderWidth, headerHeight));
        }
        return l;
    }

    private static void translate(ChartLayout l, Consumer<ChartLayout> translator) {
        // A null translator leaves the layout unchanged.
        if (translator != null) {
            translator.accept(l);
        }
    }

    /**
     * Stacked map blocks move level with the mid-depth of their lithostratigraphic unit (or the middle of their age
     * range) in the neighbouring block, when the chart aligns maps.
     */
    private void alignMaps(MapColumn mc, BlockColumn left, BlockColumn right, float maxBlockPos) {
        // The left chart block column is preferred; with neither neighbour a chart block column,
        // maps keep their place.
        ChartBlockColumn neighbour = left instanceof ChartBlockColumn c ? c : right instanceof ChartBlockColumn c ? c : null;
        if (!properties.alignMaps || neighbour == null) {
            return;
        }
        Float[] preferred = new Float[mc.mapBlocks.size()];
        boolean any = false;
        for (int i = 0; i < preferred.length; i++) {
            MapBlockProperties mp = mc.mapBlocks.get(i).getProp();
            // An upper lithostratigraphic unit wins over the age midpoint. A map block with
            // neither gets a null entry.
            if (mp.getUpperLithostratUnit() != null) {
                preferred[i] = neighbour.getYPos(mp.getUpperLithostratUnit(), properties);
            } else if (mp.getScaleType() == BlockProperties.ScaleType.AGE) {
                preferred[i] = neighbour.getYPos(mp.getScaleMidpoint(), properties);
            }
            any |= preferred[i] != null;
        }
        // setBlockPositions is skipped when no map block has a preferred position.
        if (any) {
            mc.setBlockPositions(preferred, maxBlockPos, properties);
        }
    }

    /** The layout of the whole chart (mode NORMAL) with its current data, loaded first when it has changed. */
    private ChartLayout loadedLayout() throws SBException, SQLException, IOException {
        if (!dataLoaded) {
            setData();
        }
        return layout(Mode.NORMAL, Mode.NORMAL);
    }

    /** The size of the whole chart (mode NORMAL) with its tags, for a window or a page. Lays the chart out with its current data. */
    public DimensionF getSize() throws SBException, SQLException, IOException {
        ChartLayout l = loadedLayout();
        // Tags must be placed before their extents are read.
        placeTags(l, Mode.NORMAL);
        float w = l.chartWidth, h = l.chartHeight;
        for (ChartTag t : tags) {
            // Tags may reach past the blocks; one margin is kept beyond the farthest tag.
            w = Math.max(w, t.x + t.width + properties.margin);
            h = Math.max(h, t.y + t.height + properties.margin);
        }
        return new DimensionF(w, h);
    }

    /**
     * Tags anchored to a block take their place from its position: at their depth (below its panel header, left out in
     * mode NO_HEADER), or their latitude and longitude on a map.
     */
    private void placeTags(ChartLayout l, Mode hMode) {
        for (ChartTag t : tags) {
            int i = blocks.indexOf(t.getAnchorBlock());
            // Tags whose anchor block is not in the chart keep their own position.
            if (i >= 0) {
                // In mode NO_HEADER, the anchor block's header height is taken off, since that
                // header is not drawn.
                float header = hMode == Mode.NO_HEADER ? t.getAnchorBlock().getHeaderHeight(properties) : 0;
                t.updateYPosFromDepth(this, new Point2D.Float(l.blockPositions[i].x(), l.blockPositions[i].y() - header));
            }
        }
    }

    /**
     * How far a tag is drawn above its own position: in mode NO_HEADER, one that no block places (at its chart position)
     * moves up by the header row, as all else in a window's body does.
     */
    public float getTagLift(ChartTag t, Mode hMode) {
        // Tags placed by a block already follow it; only tags that no block places need the lift.
        return hMode == Mode.NO_HEADER && !blocks.contains(t.getAnchorBlock()) ? getHeaderRowHeight() : 0;
    }

    /**
     * The height of the header row (chart header, top key, block captions, panel headers) that a viewer keeps in
     * view: drawn in mode HEADER_ONLY above the rest of the chart drawn in mode NO_HEADER, with the panel headers level.
     */
    public float getHeaderRowHeight() {
        ChartProperties cp = properties;
        // Example: with margin 5, a top header/footer of 20, top captions of 6 and panel headers
        // of 30, the height is 61 mm.
        return cp.margin + cp.getHeaderFooterHeight(true) + (cp.plotBlockCaptions && cp.blockCapTop ? cp.blockCapHeight : 0) + panelHeaderHeight();
    }

    /** The bounding box of a block as last drawn (null if it is not in the chart). */
    public Rectangle2D.Float getBlockBounds(ChartBlockBase block) {
        int i = blocks.indexOf(block);
        if (i < 0) {
            return null;
        }
        // Reuses the last drawn layout while it still has one position per block. That layout may
        // be in any mode; otherwise a NORMAL layout is made from the current data without loading
        // it.
        ChartLayout l = layout != null && layout.blockPositions.length == blocks.size() ? layout : layout(Mode.NORMAL, Mode.NORMAL);
        ChartLayout.Position p = l.blockPositions[i];
        // The height is always the NORMAL total height, whatever mode the layout was drawn in.
        return new Rectangle2D.Float(p.x(), p.y(), block.getWidth(properties), block.getTotalHeight(properties, Mode.NORMAL));
    }

    // ---- drawing ----

    /**
     * Draws the chart: header, block captions and blocks, correlation lines between blocks, tags, and the key
     * last (it lists what the panels registered while drawing). Loads the data first when it has changed.
     */
    public void draw(SBGraphics g, Mode hMode, Mode vMode) throws SBException, SQLException, IOException {
        ChartProperties cp = properties;
        if (!dataLoaded) {
            setData();
        }
        // The key data is cleared before drawing because panels register their key entries while
        // drawing; the key is drawn last so it lists them.
        cp.getKeyData().clear();
        ChartLayout l = layout(hMode, vMode);
        // Kept for getBlockBounds and tag placement.
        layout = l;
        cp.keyIsVisible = l.keyPos != null;

        if (l.headerPos != null) {
            drawHeader(g, l);
        }
        for (int i = 0; i < blocks.size(); i++) {
            ChartBlockBase b = blocks.get(i);
            ChartLayout.Position cap = l.blockCaptionPositions[i];
            // Blocks without a caption position draw no caption.
            if (cp.plotBlockCaptions && cap != null) {
                b.drawCaption(g, cap.x(), cap.y(), cp, vMode == Mode.NO_HEADER);
            }
            b.drawBlock(g, l.blockPositions[i].x(), l.blockPositions[i].y(), cp, hMode, vMode);
        }
        // Correlation lines join panel bodies, so they are left out when only headers are drawn.
        if (vMode != Mode.HEADER_ONLY && hMode != Mode.HEADER_ONLY) {
            drawCorrelations(g, l, hMode);
        }
        placeTags(l, hMode);
        // Reversed, so the tag first in selection order is drawn last and ends up on top.
        for (ChartTag t : tagArtist.getTagOrderForSelection(tags).reversed()) {
            // The lift is in mm and is scaled to graphics units. The translation is undone after
            // each tag so it does not build up.
            float lift = getTagLift(t, hMode) * SBGraphics.UNITS_PER_MM;
            g.getGraphics().translate(0, -lift);
            tagArtist.drawChartTags(g, List.of(t), this);
            g.getGraphics().translate(0, lift);
        }
        if (l.keyPos != null) {
            cp.key.draw(g, l.keyPos.pos().x(), l.keyPos.pos().y(), l.keyPos.w(), l.keyPos.h(), cp);
        }
    }

    private void drawHeader(SBGraphics g, ChartLayout l) {
        // Counts only blocks with exactly one well. The header names a well only when all of those
        // blocks share it.
        Set<Well> wells = blocks.stream().filter(b -> b.getWells().size() == 1).map(ChartBlockBase::getWell).collect(Collectors.toSet());
        Well well = wells.size() == 1 ? wells.iterator().next() : null;
        ChartBlock first = (ChartBlock) blocks.stream().filter(b -> b instanceof ChartBlock).findFirst().orElse(null);
        String scale = "", depths = "", td = "", wellList = "";
        if (first != null) {
            BlockProperties bp = first.getProp();
            // Age scales give millimetres per Myr rounded to 2 places; other scales give a ratio,
            // so a scale of 500.4 shows as "1:500".
            scale = bp.getScaleType() == BlockProperties.ScaleType.AGE
                    ? "1 Myr = " + SB.round(bp.getScale(bp.getLongestSection()), 2) + " mm"
                    : "1:" + Math.round(first.getScale());
            if (first.getWellList() != null) {
                wellList = first.getWellList().getName();
            }
        }
        if (well != null) {
            // The well block is matched by identity with the header's well.
            WellBlock wb = (WellBlock) blocks.stream().filter(b -> b instanceof WellBlock && b.getWell() == well).findFirst().orElse(null);
            if (wb != null) {
                char units = wb.getProp().getUnits();
                depths = SB.getDepthString(wb.getMDLimit(true), units, 0, well.getType()) + " - "
                        + SB.getDepthString(wb.getMDLimit(false), units, 0, well.getType());
                td = SB.getDepthString(well.getHeader().getTD(), units, 0, well.getType());
            }
        }
        // The chart's template, or else the template of a one-block chart; with neither, null.
        TemplateDescr templ = template != null ? template : blocks.size() == 1 ? blocks.get(0).getTemplate() : null;
        properties.header.draw(g, l.headerPos.x(), l.headerPos.y(), l.headerWidth, properties, well, scale, templ, depths, td, wellList);
    }

    /** Segments of correlation lines between neighbouring block columns, with their line symbols and labels. */
    private void drawCorrelations(SBGraphics g, ChartLayout l, Mode hMode) {
        List<CorrelationColumn> positioned = new ArrayList<>();
        int n = 0;
        for (BlockColumn col : ChartLayout.getColumns(blocks)) {
            Set<CorrelationPointBlock> points = new HashSet<>();
            for (ChartBlockBase b : col.getBlocks()) {
                ChartLayout.Position p = l.blockPositions[n++];
                if (b instanceof ChartBlock cb) {
                    // Correlation y positions are measured from below the panel header as drawn in
                    // this mode.
                    float top = p.y() + cb.getPanelHeaderHeight(properties, hMode);
                    float right = p.x() + cb.getWidth(properties);
                    // Blocks may hold null line sets; these are skipped.
                    cb.getCorrelationLines().values().stream().filter(s -> s != null).flatMap(Set::stream)
                            .forEach(cpt -> points.add(new CorrelationPointBlock(new CorrelationPoint(cpt, top + cpt.ypos()), p.x(), right)));
                }
            }
            positioned.add(new CorrelationColumn(col, points));
        }
        Set<CorrelationLine> drawn = new HashSet<>();
        // Lines are only joined between neighbouring columns, so a column without the line breaks
        // the chain there.
        for (int i = 0; i + 1 < positioned.size(); i++) {
            Map<CorrelationLine, CorrelationPointBlock> right = new HashMap<>();
            // Only one point per line is kept for the right column, even when several of its
            // blocks hold the line.
            positioned.get(i + 1).positionedLines().forEach(pb -> right.putIfAbsent(pb.p().line(), pb));
            for (CorrelationPointBlock a : positioned.get(i).positionedLines()) {
                CorrelationPointBlock b = right.get(a.p().line());
                if (b != null) {
                    CorrDrawUtils.drawCorrelationLine(g, a.p().line(), a.xRight(), b.xLeft(), a.p().ypos(), b.p().ypos(), true,
                            properties, a.p().bnd(), b.p().bnd());
                }
            }
        }
        // A line counts as drawn when any column holds it, even if no segment joins it to another
        // column.
        positioned.forEach(c -> c.positionedLines().forEach(pb -> drawn.add(pb.p().line())));
        for (Correlation c : correlations) {
            if (c.getLines() == null) {
                continue;
            }
            Iterator<CorrelationLine> it = c.getLines().stream().filter(drawn::contains).iterator();
            // Correlations from a template list each shown line in the key; the others get one key
            // entry when at least one of their lines is shown.
            if (c.getTemplateID() > 0) {
                it.forEachRemaining(line -> properties.getKeyData().putCorrLine(line, line.getStyle()));
            } else if (it.hasNext()) {
                properties.getKeyData().putCorrelation(c);
            }
        }
    }
}
