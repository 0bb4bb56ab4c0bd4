/*
 * Draws a well block's interval comments as a column, where each comment covers a depth interval
 * and is drawn between two horizontal rules, with optional depth labels at its ends and its text
 * wrapped and optionally shrunk to fit. draw loads the interpretation picked by getInterpID(block)
 * and passes an iterator over its Intcom items to drawCommentColumn; when the block has no well,
 * it passes a one-item list holding an Intcom.Builder sample instead. drawCommentColumn clips each
 * interval to the block's depth range, turns depths into y positions and calls plotComment.
 * plotComment sizes the box, places depth labels through drawCommentDepths, and writes any text
 * that does not fit into the chart key, marking the spot with '*' and the key number. The panel
 * observes the interpretation so that edits mark its data as changed, and the remaining methods
 * answer hit tests, tooltips, data bounds and workspace copying from that same interpretation.
 */
package ixtenix.panel;

import java.awt.geom.Rectangle2D;
import java.sql.SQLException;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Observable;
import java.util.Set;
import java.util.StringTokenizer;

import ixtenix.block.BlockProperties;
import ixtenix.block.ChartBlock;
import ixtenix.block.CorrelationPoint;
import ixtenix.block.WellBlock;
import ixtenix.core.Chart;
import ixtenix.core.ChartProperties;
import ixtenix.core.PanelOcc;
import ixtenix.core.PanelTemplate;
import ixtenix.correlation.CorrelationType;
import ixtenix.data.ScaleConverter;
import ixtenix.graphics.DimensionF;
import ixtenix.graphics.SBGraphics;
import ixtenix.graphics.text.HorizontalAlignment;
import ixtenix.graphics.text.ITextMeasurer;
import ixtenix.graphics.text.SBFont;
import ixtenix.graphics.text.TextDirection;
import ixtenix.graphics.text.TextResizer;
import ixtenix.graphics.text.TextSettings;
import ixtenix.graphics.text.TextWrapper;
import ixtenix.graphics.text.VerticalAlignment;

import model3.Intcom;
import model3.InterpHdr;
import model3.SBdb;
import model3.WellInterp;
import model3.WsWell;

import com.stratadata.util.depth.DepthUtils;
import util.SB;
import util.SBException;

/**
 * Interval comments panel.
 */
class PanelIntcoms extends SBPanel {

    /**
     * Well block whose depth range, scale, units and well type drive every depth-to-y conversion
     * in this panel.
     */
    private final WellBlock block;
    /**
     * Not final because setProperties can replace it after construction.
     */
    private PanelIntcomsProperties p;
    /**
     * Horizontal inset of the comment text inside the total comment area, applied on both sides.
     */
    private static final float COMMENT_PADDING = 1.5f;
    private static final float COMMENT_OUTER_PADDING_TOP_BASE = 0.9f;
    private static final float COMMENT_OUTER_PADDING_LEFT_RIGHT = COMMENT_PADDING - 0.5f;
    /**
     * Smallest font size that shrinking may reach; it is also the size used to test whether a box
     * can hold even one line.
     */
    private static final float MIN_COMMENT_FONT_SIZE = 2f;

    /**
     * When occ is null, a fresh PanelOcc is made from the template ID. The template's properties
     * must be PanelIntcomsProperties, or the cast fails.
     */
    PanelIntcoms(PanelTemplate template, WellBlock block, PanelOcc occ)
            throws SBException, SQLException {
        super(template, occ != null ? occ : new PanelOcc(template.getID()));
        this.block = block;
        p = (PanelIntcomsProperties) template.getProperties();
        init();
    }

    /**
     * Loads the well's interpretation list, picks the one matching this block's interpretation ID,
     * loads its contents and registers this panel as a weak observer, so update is called when it
     * changes. With no well, nothing is loaded or observed.
     */
    private void init() throws SBException, SQLException  {
        if(block.getWell() != null) {
            block.getWell().loadInterps();
            WellInterp interp = block.getWell().getInterp(getInterpID(block));
            block.getWell().loadInterp(interp);
            interp.addWeakObserver(this);
        }
    }

    @Override public float draw(SBGraphics g, float x, float y, ChartProperties cp,
            BlockProperties bp, Chart.Mode mode, EnumMap<CorrelationType,
                    HashSet<CorrelationPoint>> cLines) {
        // When bp is the block's own properties the panel starts at offset 0; otherwise it is
        // offset by the scaled depth of bp's min, or of bp's max when bp is not normal. The header
        // height is added in both cases.
        float panelY = (bp == block.getProp() ? 0 : block.scaleDepth(
                bp.getNormal() ? bp.getMin() : bp.getMax())) + y + getPanelHeaderHeight(cp, mode);
        boolean panelVisible = g.isVisible(x, panelY, getWidth(bp), bp.getHeight());
        // Off-screen drawing is skipped only when no key is being built; with a key, comments are
        // still walked so that their overflow text gets key entries.
        if(!panelVisible && cp.key == null) {
            return x + getWidth(bp);
        }

        try {

            drawSeaBed(g, cp, bp, block, block.getScaleConverter(), x,
                    y + getPanelHeaderHeight(cp, mode));

            WellInterp interp = null;

            // The interpretation is looked up again on every draw, so the column reflects the
            // current selection and contents.
            if(block.getWell() != null) {
                block.getWell().loadInterps();
                interp = block.getWell().getInterp(getInterpID(block));
                block.getWell().loadInterp(interp);
            }

            g.setStroke(.2f);
            float fontSize = cp.getFontSize(p.fontSize);
            g.setFont(cp.font, 0, fontSize);

            // Raw iterator, because it yields Intcom items for a real well and Intcom.Builder
            // items for the template sample.
            Iterator it;
            if( interp != null) { it = interp.getIntcoms().iterator(); }
            else { it = getTemplateData().iterator(); }

            g.setColor(cp.foreground);
            drawCommentColumn(it, g, block, cp, bp, p, x,
                    y + getPanelHeaderHeight(cp, mode));

        } catch (Exception sbe) {
            // Any failure while drawing is handed to handleException, and the panel width is still
            // returned so later panels keep their x positions.
            handleException(g, x, y, cp, bp, sbe);
        }

        return x + getWidth(bp);

    }

    /**
     *
     * @param commentListIterator either {@link Intcom} or {@link Intcom.Builder}
     */
    static void drawCommentColumn(Iterator commentListIterator, SBGraphics g,
                                          WellBlock block, ChartProperties cp, BlockProperties bp,
                                          PanelIntcomsProperties p, float x, float colTop) {

        // The depth window is the block's own top and base when bp is the block's properties, and
        // bp's min and max otherwise.
        float blockTop = (bp == block.getProp() ? block.getTopDepth() : bp.getMin());
        float blockBase = bp == block.getProp() ? block.getBaseDepth() : bp.getMax();

        g.setStroke(.1f);
        g.setColor(cp.foreground);

        while(commentListIterator.hasNext()) {

            Object o = commentListIterator.next();
            final double intcomTopDepth;
            final double intcomBaseDepth;
            final String comment;
            if(o instanceof Intcom) {
                Intcom intcom = (Intcom) o;
                intcomTopDepth = intcom.getTopDepth();
                intcomBaseDepth = intcom.getBaseDepth();
                comment = intcom.getComments();
            } else {
                Intcom.Builder builder = (Intcom.Builder) o;
                intcomTopDepth = builder.getTopDepth();
                intcomBaseDepth = builder.getBaseDepth();
                comment = builder.getComment();
            }

            // An interval is skipped only when it lies wholly outside the window; one that just
            // touches an end depth is still drawn.
            if(intcomBaseDepth < blockTop || intcomTopDepth > blockBase) {
                continue; //out of range.
            }

            // A depth label is shown only for an end that falls inside the window. For example,
            // with a window of 100 to 200 and an interval of 90 to 150, the top label is hidden
            // (90 < 100) and the base label is shown.
            boolean showTopDepth = p.showDepths && intcomTopDepth >= blockTop;
            boolean showBaseDepth = p.showDepths && intcomBaseDepth <= blockBase;

            // A top above the window is clamped to the window top: offset 0 for the block's own
            // properties, otherwise the scaled bp min. In the 100 to 200 example, the 90 to 150
            // interval starts at colTop and ends at colTop + scaleDepth(150).
            final float topY = colTop
                + (intcomTopDepth > blockTop ? block.scaleDepth((float) intcomTopDepth)
                : (bp == block.getProp() ? 0 : block.scaleDepth(bp.getMin())));
            // A base below the window is clamped to the scaled window base.
            final float baseY = colTop + (intcomBaseDepth > blockBase
                    ? block.scaleDepth(blockBase)
                    : block.scaleDepth((float) intcomBaseDepth));

            // Min and abs allow for a scale where baseY lies above topY. An invisible box is
            // skipped outright without a key; with a key, plotComment runs with isVisible false,
            // so depth labels and comment lines are not rendered but key entries are still made.
            if(!g.isVisible(x, Math.min(topY, baseY), p.panelWidth, Math.abs(baseY - topY))) {
                if(cp.key == null) {
                    continue;
                } else {
                    plotComment(g, cp, x, topY, baseY, intcomTopDepth, intcomBaseDepth, comment, p,
                            showTopDepth, showBaseDepth, block.getProp().getUnits() , block.getWellType(), false);
                    continue;
                }
            }

            // Rules are drawn across the full panel width at the interval's top and base
            // positions.
            g.drawLine(x, topY, x + p.panelWidth, topY);
            g.drawLine(x, baseY, x + p.panelWidth, baseY);

            plotComment(g, cp, x, topY, baseY, intcomTopDepth, intcomBaseDepth, comment, p,
                    showTopDepth, showBaseDepth, block.getProp().getUnits(), block.getWellType(), true);

        }
    }

    static void plotComment(SBGraphics g, ChartProperties cp, float x, float intcomTopY
            , float intcomBaseY, double topDepth, double baseDepth, String comment,
                            PanelIntcomsProperties panelProps, boolean showTopDepth, boolean showBaseDepth, char units, char wellType, boolean isVisible) {

        // The configured font size acts as the starting size; wrapping may shrink it later if
        // shrinkText is set.
        float initialCommentFontSize = cp.getFontSize(panelProps.fontSize);

        ITextMeasurer m = g.getTextMeasurer();

        //calculate heights

        SBFont depthFont = new SBFont(g.getFont().getFontName(), g.getFont().getStyle(),
                getDepthFontSize(cp));

        // Line heights for the depth font (the chart's tiny size) and for the comment font decide
        // below whether depths and text fit at all.
        float depthLineHeight = m.calculateHorizontalLineHeight(depthFont);

        SBFont initialCommentFont = new SBFont(g.getFont().getFontName(), g.getFont().getStyle(),
                initialCommentFontSize);

        float commentLineHeight = m.calculateHorizontalLineHeight(initialCommentFont);

        //Get Depth Text

        String depthStringAtTopY = "";
        if(showTopDepth) {
            // When topY < baseY, depth grows downward and the upper label shows topDepth;
            // otherwise the ends swap, so each label shows the depth at its own edge. Values are
            // converted from metres for the block's units and well type, with 2 decimals.
            double depthValueAtTopY = (intcomTopY < intcomBaseY ? topDepth : baseDepth);
            depthStringAtTopY = SB.floatString(DepthUtils.convFromM(depthValueAtTopY, units,
                    wellType), 2).trim();
        }

        String depthStringAtBaseY = "";
        if(showBaseDepth) {
            double depthValueAtBaseY = (intcomTopY < intcomBaseY ? baseDepth : topDepth);
            depthStringAtBaseY =  SB.floatString(DepthUtils.convFromM(depthValueAtBaseY, units,
                    wellType), 2).trim();
        }

        //Calculate Total Comment Area

        Rectangle2D.Float totalArea = calculateTotalCommentArea(x, intcomTopY, panelProps.panelWidth,
                intcomBaseY);

        boolean drawDepth = panelProps.showDepths;
        // Depth labels are dropped when the box is shorter than a single depth line, including the
        // negative height of very thin intervals.
        if(totalArea.height < depthLineHeight) {
            drawDepth = false;
        }

        Rectangle2D.Float commentArea;

        if(drawDepth) {
            commentArea = drawCommentDepths(depthFont, showTopDepth, g, depthStringAtTopY, totalArea,
                    showBaseDepth, depthStringAtBaseY, commentLineHeight, m, isVisible);
        } else {
            // Without depth labels, the comment area is the total area inset by COMMENT_PADDING on
            // the left and right.
            commentArea = new Rectangle2D.Float(totalArea.x + COMMENT_PADDING, totalArea.y,
                    totalArea.width - (COMMENT_PADDING * 2), totalArea.height);
        }

        SBFont minCommentFont = new SBFont(g.getFont().getFontName(), g.getFont().getStyle(),
                MIN_COMMENT_FONT_SIZE);
        float minCommentLineHeight = m.calculateHorizontalLineHeight(minCommentFont);

        // With shrinking off, the box must hold one line at the initial size; in every case, it
        // must hold one line at the minimum size. If it cannot, the whole comment goes to the key.
        if((!panelProps.shrinkText && commentArea.height < commentLineHeight)
                || commentArea.height < minCommentLineHeight) {
            //Place a '*' to indicate the comment couldn't be drawn.
            int key = cp.getKeyData().putText(comment);

            // The key number is appended only when a key is present, so without one just '*' is
            // drawn.
            String unplacedKey = '*'
                + (cp.key != null ? String.valueOf(key) : "");

            // The marker strip is one initial font size tall, sits just above the total area, and
            // spans the full panel width with its text centred at the bottom.
            Rectangle2D.Float unplacedArea = new Rectangle2D.Float(x,
                    totalArea.y - initialCommentFontSize, panelProps.panelWidth, initialCommentFontSize);

            TextSettings settings = new TextSettings(HorizontalAlignment.Centre,
                    VerticalAlignment.Bottom, TextDirection.Horizontal, initialCommentFont);

            g.renderLinesWithinBox(unplacedKey, unplacedArea, settings);

            return;
        }

        //Wrap and resize if needed.

        TextSettings initialSettings = calculateInitialCommentTextSettings(panelProps.alignment, initialCommentFont);

        // The wrapper breaks and truncates at word boundaries. The resizer then fits the wrapped
        // lines into the comment area, lowering the font size no further than minSize.
        TextWrapper wrapper = new TextWrapper(m);
        wrapper.setTruncateAtWord(true);

        TextResizer resizer = new TextResizer(m, wrapper, initialSettings);

        // Without shrinkText, minSize equals the starting size, so the text keeps its size and
        // only wraps or truncates.
        float minSize = initialCommentFontSize;
        if(panelProps.shrinkText) {
            minSize = MIN_COMMENT_FONT_SIZE;
        }

        String[] l = resizer.resizeLinesToFit(comment, new DimensionF(commentArea.width,
                commentArea.height), minSize, true);

        // Text the resizer could not place goes into the key, and its marker and number are
        // appended to the last placed line.
        String remaining = resizer.getRemainingText(comment, l);

        if(!remaining.isEmpty()) {

            int key = cp.getKeyData().putText(remaining);

            int i = l.length - 1; //This should never be -1.
            l[i] = l[i] + '*'
                    + (cp.key != null ? String.valueOf(key) : "");
        }
        // Rendering uses the resizer's updated settings, which carry the font size it settled on.
        if(isVisible) {
            g.renderLinesWithinBox(l, commentArea, resizer.getUpdatedSettings());
        }
    }

    /**
     * Maps the panel alignment to a horizontal alignment and always centres vertically. Centre is
     * the default for any other value.
     */
    private static TextSettings calculateInitialCommentTextSettings(PanelIntcomsProperties.TextAligmnet alignment, SBFont initialCommentFont) {
        HorizontalAlignment hoz = HorizontalAlignment.Centre;

        switch(alignment) {
            case CENTRE:
                hoz = HorizontalAlignment.Centre;
                break;
            case LEFT:
                hoz = HorizontalAlignment.Left;
                break;
            case RIGHT:
                hoz = HorizontalAlignment.Right;
                break;
        }

        TextSettings initialSettings = new TextSettings(hoz, VerticalAlignment.Middle,
                TextDirection.Horizontal, initialCommentFont);
        return initialSettings;
    }

    private static Rectangle2D.Float drawCommentDepths(SBFont depthFont, boolean showTopDepth, SBGraphics g, String depthStringAtTopY,
                                                       Rectangle2D.Float totalArea, boolean showBaseDepth, String depthStringAtBaseY,
                                                       float commentLineHeight, ITextMeasurer m, boolean isVisible) {

        // Works on a copy, so totalArea keeps its bounds for the label rendering below.
        Rectangle2D.Float commentArea = new Rectangle2D.Float(totalArea.x, totalArea.y,
                totalArea.width,totalArea.height);

        //Draw Depths
        DimensionF depthAtTopDrawn = null;
        if(showTopDepth) {
            // The top label sits at the top-left of the total area and the base label at the
            // bottom-right. Both are measured even when not visible, so the returned area is the
            // same either way.
            TextSettings settings = new TextSettings(HorizontalAlignment.Left,
                    VerticalAlignment.Top, TextDirection.Horizontal, depthFont);

            depthAtTopDrawn = m.calculateTextDimensions(depthStringAtTopY, settings);
            if(isVisible) {
                g.renderLinesWithinBox(depthStringAtTopY, totalArea, settings);
            }
        }

        DimensionF depthAtBaseDrawn = null;
        if(showBaseDepth) {
            TextSettings settings = new TextSettings(HorizontalAlignment.Right,
                    VerticalAlignment.Bottom, TextDirection.Horizontal, depthFont);

            depthAtBaseDrawn = m.calculateTextDimensions(depthStringAtBaseY, settings);

            if(isVisible) {
                g.renderLinesWithinBox(depthStringAtBaseY, totalArea, settings);
            }
        }

        //Calculate Comment Area

        //With room for three comment lines the comment goes between the depths, otherwise beside them.
        boolean drawBetweenVertically = commentArea.height > 3f * commentLineHeight;

        // Between-labels layout: the area moves down by the top label's height and loses the
        // heights of both labels, then is inset by COMMENT_PADDING on each side.
        if(drawBetweenVertically) {
            if(depthAtTopDrawn != null) {
                commentArea.y += depthAtTopDrawn.getHeight();
                commentArea.height -= depthAtTopDrawn.getHeight();
            }
            if(depthAtBaseDrawn != null) {
                commentArea.height -= depthAtBaseDrawn.getHeight();
            }
            commentArea.x += COMMENT_PADDING;
            commentArea.width -= COMMENT_PADDING * 2;
        } else {
            // Beside-labels layout: the area loses the widths of the labels. With only one label,
            // the same width is also taken from the other side. For example, a width of 30 with
            // only a top label 8 wide gives x + 8 and a width of 14.
            if(depthAtTopDrawn != null) {
                commentArea.x += depthAtTopDrawn.getWidth();
                commentArea.width -= depthAtTopDrawn.getWidth();
                if(depthAtBaseDrawn == null) {
                    commentArea.width -= depthAtTopDrawn.getWidth(); //To keep text centred shrink area by the same amount to the right too.
                }
            }
            if(depthAtBaseDrawn != null) {
                commentArea.width -= depthAtBaseDrawn.getWidth();
                if(depthAtTopDrawn == null) {
                    commentArea.x += depthAtBaseDrawn.getWidth();
                    commentArea.width -= depthAtBaseDrawn.getWidth();
                }
            }
        }

        return commentArea;
    }

    /**
     * Normalises the box so y is the smaller coordinate, then insets it by 1.0 left and right and
     * by 0.9 top and bottom. For example, x 0, topY 50, baseY 20 and width 40 give x 1, y 20.9,
     * width 38 and height 28.2. Intervals under 1.8 tall yield a negative height.
     */
    private static Rectangle2D.Float calculateTotalCommentArea(float x, float intcomTopY, float panelWidth, float intcomBaseY) {
        float topY = Math.min(intcomTopY, intcomBaseY);
        float baseY = Math.max(intcomTopY, intcomBaseY);
        Rectangle2D.Float totalArea = new Rectangle2D.Float(x, topY, panelWidth, baseY - topY);
        totalArea.x += COMMENT_PADDING - .5f;
        totalArea.width -= (COMMENT_PADDING - .5f) * 2f;
        totalArea.y += COMMENT_OUTER_PADDING_TOP_BASE;
        totalArea.height -= COMMENT_OUTER_PADDING_TOP_BASE * 2f;
        return totalArea;
    }

    /**
     * Depth labels always use the chart's tiny font size, independent of the panel's font setting.
     */
    private static float getDepthFontSize(ChartProperties cp) {
        return cp.getFontSizeTiny();
    }

    //Older line-by-line layout of a comment.
    static void plotCommentOriginal(SBGraphics g, ChartProperties cp, float x, float intcomTopY, float intcomBaseY, double topDepth,
                                  double baseDepth, String comment, float panelWidth, boolean showTopDepth, boolean showBaseDepth,
                                  boolean shrinkText, ChartProperties.FontSize fontSize, PanelIntcomsProperties.TextAligmnet alignment,
                                  char units, char wellType) {

        // The width budget is the panel width less 2.5 paddings; the height budget is the box
        // height less 2 paddings.
        final float PAD = 1.5f;
        final boolean SHOW_DEPTHS = showTopDepth || showBaseDepth;
        final float DEPTHS_FONT_SIZE = cp.getFontSizeTiny();

        float fs = cp.getFontSize(fontSize);

        final boolean NORMAL = intcomTopY < intcomBaseY;

        String depthStringAtTopY = "";
        String depthStringAtBaseY = "";

        if(SHOW_DEPTHS) {
            depthStringAtTopY = SB.floatString(DepthUtils.convFromM((NORMAL ? topDepth : baseDepth), units, wellType), 2).trim();
            depthStringAtBaseY = SB.floatString(DepthUtils.convFromM((NORMAL ? baseDepth : topDepth), units, wellType), 2);
        }

        float widthAvailable = panelWidth - (PAD * 2.5f);
        float heightAvailable = Math.abs(intcomTopY - intcomBaseY) - (PAD * 2f);

        // First reserves two lines at the current font for depth labels. If less than one line is
        // left, the labels go beside the text instead: their widths at the tiny size are taken
        // from the width, nothing is drawn when the width turns negative, and the height is
        // restored.
        if(SHOW_DEPTHS) {
            heightAvailable -= g.stringHeight() * 2f;
            if(heightAvailable < g.stringHeight()) {
                g.setFontSize(DEPTHS_FONT_SIZE);
                widthAvailable -= g.stringWidth(depthStringAtTopY);
                widthAvailable -= g.stringWidth(depthStringAtBaseY);
                g.setFontSize(fs);
                if(widthAvailable < 0) {
                    return;
                }
                heightAvailable += g.stringHeight() * 2f;
            }
        }

        g.setFontSize(fs);

        List<String> lines;

        float heightRequired = 0;
        boolean fits = false;
        // Each pass wraps the comment greedily on spaces at the current size. If shrinkText is set
        // and the lines are too tall, the size drops by 0.5 and the pass repeats (8, 7.5, 7, and
        // so on), stopping once the size is 1 or less.
        do {
            lines = new LinkedList<>();

            if(g.stringWidth(comment) > widthAvailable) {

                StringTokenizer tokeniser = new StringTokenizer(comment, " ");
                String lineText = "";

                boolean tokUsed;
                while(tokeniser.hasMoreTokens()) {
                    tokUsed = false;
                    String tok = tokeniser.nextToken();
                    // A token joins the current line only while the line plus the token stays
                    // strictly narrower than the width budget.
                    if(g.stringWidth(lineText + tok) < widthAvailable) {
                        lineText += tok + " ";
                    } else {
                        if(!lineText.trim().isEmpty() && g.stringWidth(lineText.trim()) <= widthAvailable) {
                            lines.add(lineText);
                        } else { //big word
                            // A word too wide for a line is cut into pieces: starting two
                            // characters short of its length, characters are dropped from the end
                            // until the prefix fits, and the rest is carried on.
                            if(lineText.trim().isEmpty()) {
                                lineText = tok;
                                tokUsed = true;
                            }
                            int i;
                            while(g.stringWidth(lineText) > widthAvailable) {
                                i = lineText.length() - 2;
                                String substring = lineText.substring(0, i);
                                while(g.stringWidth(substring) > widthAvailable) {
                                    i--;
                                    substring = lineText.substring(0, i);
                                }
                                lines.add(substring);
                                lineText = lineText.substring(i, lineText.length());
                            }
                            lines.add(lineText);
                        }
                        if(!tokUsed) {
                            lineText = tok + " ";
                        } else {
                            lineText = "";
                        }
                    }
                }
                // Whatever is left on the current line after the last token becomes the final
                // line.
                lines.add(lineText);

            } else {
                lines.add(comment);
            }

            // The required height is the line count times the current line height.
            heightRequired = lines.size() * g.stringHeight();

            if(shrinkText && heightAvailable < heightRequired && fs > (float) 1) {
                fs -= .5f;
            } else {
                fits = true;
            }
            g.setFontSize(fs);
        } while(!fits);

        if(SHOW_DEPTHS) {
            g.setFontSize(DEPTHS_FONT_SIZE);

            assert topDepth < baseDepth;

            // The upper label sits one line below the box's upper edge and is drawn only if that
            // stays inside the box. The lower label sits near the lower edge and is drawn only if
            // its top stays below the upper edge; it is right-aligned 1 unit in from the panel's
            // edge.
            if((NORMAL && showTopDepth) || (!NORMAL && showBaseDepth)) {
                float depthStringYPos = (NORMAL ? intcomTopY : intcomBaseY) + g.stringHeight();
                if(depthStringYPos < Math.max(intcomBaseY, intcomTopY)) {
                    g.drawString(depthStringAtTopY, x + 1f, depthStringYPos);
                }
            }

            if((NORMAL && showBaseDepth) || (!NORMAL && showTopDepth)) {
                float depthStringYPos = (NORMAL ? intcomBaseY : intcomTopY)
                        - (g.stringHeight() - g.stringHeightSB());
                if(depthStringYPos - g.stringHeight() > Math
                        .min(intcomBaseY, intcomTopY)) {
                    g.drawString(depthStringAtBaseY,
                            x + panelWidth - g.stringWidth(depthStringAtBaseY) - 1f, depthStringYPos);
                }
            }
        }

        final float MIN_Y = Math.min(intcomTopY, intcomBaseY);
        final float MAX_Y = Math.max(intcomTopY, intcomBaseY);
        final float TOTAL_HEIGHT = MAX_Y - MIN_Y;
        // The text block starts at the lower of two positions: centring the available height or
        // centring the required height. This keeps it inside the padded budget even when the
        // required height exceeds it.
        final float TOP_AVAILABLE_DRAWING_HEIGHT = MIN_Y + ((TOTAL_HEIGHT - heightAvailable) / 2);
        final float TOP_REQUIRED_DRAWING_HEIGHT = MIN_Y + ((TOTAL_HEIGHT - heightRequired) / 2);
        float yPos = Math.max(TOP_AVAILABLE_DRAWING_HEIGHT, TOP_REQUIRED_DRAWING_HEIGHT);

        g.setFontSize(fs);

        yPos += g.stringHeightSB();

        // If the first baseline falls outside the box, the whole comment goes to the key and a
        // centred '*' marker is drawn at mid-height. The number is added only when the key is
        // visible.
        if(yPos > MAX_Y || yPos < MIN_Y) {
            //The interval is just too small for this text.
            //Place a '*' instead and write in key.
            int key = cp.getKeyData().putText(comment);

            String unplacedKey = '*'
                    + (cp.keyIsVisible() ? String.valueOf(key) : "");

            g.drawString(unplacedKey, x, MIN_Y + TOTAL_HEIGHT / 2f, panelWidth,
                    0, true);

            return;
        }

        // When the next line would pass yBase and more lines remain, the current line gets "..."
        // and a key marker. The remaining lines are joined with spaces into one key entry, and
        // drawing stops.
        final float yBase = MAX_Y - PAD;

        Iterator<String> lineIterator = lines.iterator();
        while(lineIterator.hasNext()) {
            String line = lineIterator.next();

            if(yPos + g.stringHeight() > yBase && lineIterator.hasNext()) {
                line = line.trim() + "...";

                //There's more text - place an * and write in key.
                String remainingText = "";
                while(lineIterator.hasNext()) {
                    String nextLine = lineIterator.next();
                    remainingText += nextLine + " ";
                }
                int key = cp.getKeyData().putText(remainingText.trim());

                line += '*' + (cp.keyIsVisible() ? String.valueOf(key) : "");
            }

            g.drawString(line, x, yPos, panelWidth, 0, true);
            yPos += g.stringHeight();
            if(yPos > yBase) {
                break;
            }
        }
    }

    /**
     * Exposes the block's interpretation ID, which toString and fillWorkspaceWellData use to find
     * the interpretation.
     */
    public int getInterpID() {
        return getInterpID(block);
    }

    /**
     * Adds the interpretation's description when it can be found; a lookup failure is ignored and
     * leaves the plain name.
     */
    @Override public String toString() {
        String name = "Interval Comments";
        if(block.getWell() == null) {
            return name;
        }
        try {
            WellInterp wellInterp = block.getWell().getInterp(getInterpID());
            if(wellInterp != null) {
                name = "Interval Comments : " + wellInterp.getHeader().getDescription();
            }
        } catch (SBException ignore) {
        }
        return name;
    }

    @Override protected String getCaption() {
        return "Interval Comments";
    }

    /**
     * The header is shown only for an interpretation ID above 0; otherwise there is no
     * sub-caption.
     */
    @Override protected String getSubCaption() {
        InterpHdr hdr = block.getVersion(getInterpID(block));
        if(hdr != null && hdr.getInterpID() > 0) {
            return hdr.toString();
        } else {
            return null;
        }
    }

    /**
     * The width is fixed by the panel properties and does not depend on bp.
     */
    @Override public float getWidth(BlockProperties bp) {
        return p.panelWidth;
    }

    @Override public ChartBlock getBlock() {
        return block;
    }

    /**
     * A block without a well always reports data. Otherwise this returns true at the first comment
     * inside the scale's plottable range, and false when there is none or the lookup throws.
     */
    @Override public boolean hasData(BlockProperties bp) {
        if(block.getWell() == null) { return true; }

        try {
            ScaleConverter sc = block.getScaleConverter();
            for (Intcom intcom : block.getWell()
                    .getInterp(getInterpID(block)).getIntcoms()
                    ) {
                if(sc.isWithinPlottableRange(intcom.getTopDepth(), intcom.getBaseDepth())) {
                    return true;
                }
            }
        } catch (SBException sbe) {
            sbe.printStackTrace();
        }
        return false;
    }

    @Override
    public Object getObject(float x, float y, ChartProperties cp, BlockProperties bp, float zoom) {
        if(block.getWell() == null) { return null;}
        // y is turned into a depth, and the first comment whose top and base strictly enclose it
        // is returned, so a depth exactly on a boundary matches nothing.
        float depth = block.getDepth(y);
        try {
            for (Intcom intcom : block.getWell()
                    .getInterp(getInterpID(block)).getIntcoms()
                    ) {
                if(depth > intcom.getTopDepth() && depth < intcom.getBaseDepth()) {
                    return intcom;
                }
            }
        } catch (SBException ex) {
            ex.printStackTrace();
        }

        return null;
    }

    @Override
    public String getTooltip(float x, float y, ChartProperties cp,
                             BlockProperties bp, float zoom) {

        // The tooltip shows the hit comment's depths as "top - base", converted to the block's
        // units with 2 decimals.
        Object o = getObject(x, y, cp, bp, zoom);

        if(o != null) {
            Intcom intcom = (Intcom)o;
            String top = SB
                    .floatString(
                            DepthUtils.convFromM(intcom.getTopDepth(),
                                    block.getProp().getUnits(), block.getWell().getType()),
                            2);

            String base = SB
                    .floatString(
                            DepthUtils.convFromM(intcom.getBaseDepth(),
                                    block.getProp().getUnits(), block.getWell().getType()),
                            2);

            return top + " - " + base;
        }

        return null;
    }

    @Override public void setProperties(PanelProperties pp) {
        // Any other type, including null, is rejected with IllegalArgumentException.
        if(pp instanceof PanelIntcomsProperties) {
            p = (PanelIntcomsProperties) pp;
        } else {
            throw new IllegalArgumentException(
                    "Attempt to set intcom panel properties to " + pp);
        }
    }

    @Override public void update(Observable o, Object arg) {
        if(o instanceof WellInterp) {
            // Reacts only to the interpretation this panel shows, and only when the argument is an
            // Intcom or the Integer 22. Other arguments are ignored. Notifications from
            // non-WellInterp sources go to the superclass.
            if(((WellInterp) o).getHeader().getInterpID() == getInterpID(block)) {
                if(arg instanceof Intcom || (arg instanceof Integer
                        && ((Integer) arg).intValue() == 22)) {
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

    /**
     * Sample data drawn when the block has no well. It is built on the first call and the same
     * list is reused by every panel.
     */
    private static List<Intcom.Builder> TEMPLATE_DATA;

    private static List<Intcom.Builder> getTemplateData() {
        if(TEMPLATE_DATA != null) {
            return TEMPLATE_DATA;
        }
        // The single sample builder has a base depth of 65 and a fixed descriptive text.
        Intcom.Builder builder = new Intcom.Builder(null, 0, 25);
        builder.baseDepth(65.00);
        builder.comments("Interval comments are not based on samples and can be used to " +
                "describe more general features of a section.");
        TEMPLATE_DATA = new LinkedList<>();
        TEMPLATE_DATA.add(builder);
        return TEMPLATE_DATA;
    }

    /**
     * The upper bound is the first comment's top depth and the lower bound is the last comment's
     * base depth, so the result is right only if the list is ordered by depth. It returns null
     * when there is no well, no comments or a lookup failure.
     */
    @Override public Float getDataBound(boolean upper) {
        if(block.getWell() == null) { return null; }
        try {
            List<Intcom> intcoms = block.getWell()
                    .getInterp(getInterpID(block)).getIntcoms();
            if(intcoms.isEmpty()) { return null; }
            return upper ? (float)intcoms.get(0).getTopDepth()
                    : (float)intcoms.get(intcoms.size() - 1).getBaseDepth();
        } catch (SBException sbe) { sbe.printStackTrace();}
        return null;
    }

    @Override
    public PanelIntcomsProperties getProperties() {
        return p;
    }

    @Override
    public void fillWorkspaceWellData(SBdb ws, Set<Integer> dataTypes) throws SQLException, SBException {
        WsWell wsWell = ws.getWell(block.getWell().getWellID());

        List<Intcom> toFill = new LinkedList<>();

        // Keeps comments that overlap the block's depth range, using the same inclusive test as
        // drawCommentColumn.
        for (Intcom intcom : block.getWell()
                .getInterp(getInterpID())
                .getIntcoms()) {
            if(intcom.getBaseDepth() < block.getTopDepth() || intcom.getTopDepth() > block.getBaseDepth()) {
                continue;
            }
            toFill.add(intcom);
        }


        // The interpretation is filled into the workspace, and type 18 recorded, only when at
        // least one comment was kept.
        if(!toFill.isEmpty()) {
            wsWell.getAddInterp((ws).fillInterp(getDb().getInterp(getInterpID(block)))).fillIntcoms(wsWell, toFill);
            dataTypes.add(18);
        }
    }
}
