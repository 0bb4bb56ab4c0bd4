package ixtenix.panel;

import com.stratadata.model3.scheme.Confidence;
import com.stratadata.model3.user.Userdef;
import com.stratadata.model3.well.SectionType;

import java.awt.Color;
import java.awt.Font;
import java.awt.font.TextAttribute;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.sql.SQLException;
import java.text.AttributedCharacterIterator;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ixtenix.block.BlockProperties;
import ixtenix.block.ChartBlock;
import ixtenix.block.CorrelationPoint;
import ixtenix.block.IBlockProperties;
import ixtenix.block.WellBlock;
import ixtenix.core.BlockTemplate;
import ixtenix.core.CaptionTemplate;
import ixtenix.core.Chart;
import ixtenix.core.ChartProperties;
import ixtenix.core.PanelOcc;
import ixtenix.core.PanelTemplate;
import ixtenix.correlation.CorrelationType;
import ixtenix.data.ScaleConverter;
import ixtenix.graphics.SBGraphics;
import ixtenix.graphics.text.HorizontalAlignment;
import ixtenix.graphics.text.SBFont;
import ixtenix.graphics.text.TextDirection;
import ixtenix.graphics.text.TextLayoutPreferences;
import ixtenix.graphics.text.VerticalAlignment;
import ixtenix.listener.ChartEvent;
import ixtenix.listener.ChartUpdate;

import model3.InterpHdr;
import model3.SBdb;
import model3.WellInterp;

import ixtenix.util.colour.ColourUtils;
import util.SB;
import util.SBException;

/** A single panel data access and data management.
 * Handles basic layout functions, such as caption and subheader drawing.
 * Extend this class to implement panels with particular data requirements (such as PanelBar),
 * and a particular type of panel (such as PanelLithCorr), for rendering to diagrams. */
public abstract class SBPanel extends ChartPanel {

	protected static final float BRACKET_BASE = 2.5f;

	public abstract float draw(SBGraphics g, float x, float y, ChartProperties cp,
			BlockProperties bp, Chart.Mode mode, EnumMap<CorrelationType, HashSet<CorrelationPoint>> correlations);

	/** @return The fixed width or if dynamic - minimum width panel required for adequate drawing.
	 * Using the getWidth method ensures that the correct width is used. */
	public abstract float getWidth(BlockProperties bp);

	/** @return an object which can be handled by another panel. */
	public abstract Object getObject(float x, float y, ChartProperties cp, BlockProperties bp, float scY);

	/** @return a tooltip describing the panel at this position. */
	public abstract String getTooltip(float x, float y, ChartProperties cp, BlockProperties bp, float scY);

	/** construct a blank panel. */
	protected SBPanel() {
		super(null, null);
	}

	protected SBPanel(PanelTemplate template, PanelOcc panelOcc) {
		super(template, panelOcc);
	}

	public void drawBackground(SBGraphics g, float x, float y, ChartProperties p, BlockProperties bp, Chart.Mode mode) {
	}

	void drawImageLayer(final SBGraphics g, float x, float y, final ChartProperties p, final BlockProperties bp) {
	}

	/** @return true if implementation draws lines between points - check with an instanceof.
	 * Implement a check for intercorrelation as appropriate.
	 * Should only stipulate drawing lines between actual data points, not visualisations that occur between other visualisations. */
	public boolean drawsLines(CorrelationType intercorr) {
		return false;
	}

	/** @return the block; this does not always have a ref, may return null! */
	@Override
	public ChartBlock getBlock() {
		return null;
	}

	private boolean outline = false;

	/** Set if panel is part of outline only */
	@Override
	public void setOutline(boolean outline) {
		this.outline = outline;
	}

	/** @return true if this panel is part of an outline view */
	public boolean isOutline() {
		return outline;
	}

	/** 255 is white, 255/3=85 is light shading */
	protected static final int colourDensity = 85;

	/** spacing between caption and panel line */
	final float CAPTIONMARGIN = 0.4f;

	public void drawFrame(SBGraphics g, float x, float y, ChartProperties cp, ChartBlock block, String caption, String subCaption) {
		drawFrame(g, x, y, cp, block, block.getProp(), caption, subCaption);
	}

	/**
	 * Only a TOP caption has its own strip, so only then is the dividing line drawn and the column
	 * divider started below it.
	 */
	private boolean hasCaption(String caption, String subCaption) {
		return getEffectiveCapOrient() == BlockTemplate.CaptionOrientation.TOP
				&& ((caption != null && !caption.isEmpty())
				|| (subCaption != null && !subCaption.isEmpty()));
	}

	private BlockTemplate.CaptionOrientation getEffectiveCapOrient() {
		BlockTemplate.CaptionOrientation capOrient = BlockTemplate.CaptionOrientation.getDefault();
		if (getPanelOcc() != null)
			capOrient = getPanelOcc().getCapOrient();
		// For panels that can be overplotted, a non-default orientation on the occurrence marks
		// the panel as an overplot (see isLogicalOverplot) rather than rotating its caption, so
		// the default orientation is used for drawing.
		if (getPanelType().allowOverplot && capOrient != BlockTemplate.CaptionOrientation.getDefault())
			capOrient = BlockTemplate.CaptionOrientation.getDefault();
		return capOrient;
	}

	/** Draw panel frame, including captions. */
	public void drawFrame(SBGraphics g, float x, float y, ChartProperties cp,
			ChartBlock block, BlockProperties bp, String caption, String subCaption) {
		// A panel with no width draws neither frame nor caption.
		if (getWidth(bp) <= 0.0) return;

		SBFont captionFont = new SBFont(cp.font, Font.BOLD, cp.getFontSizePanel());
		SBFont subCaptionFont = new SBFont(cp.font, Font.PLAIN, cp.getFontSize());
		TextLayoutPreferences captionLayout = new TextLayoutPreferences()
				.setHorizontalAlignment(HorizontalAlignment.Centre)
				.setVerticalAlignment(VerticalAlignment.Top)
				.setFont(captionFont)
				.truncateText()
				.wrapText();
		// The sub-caption layout is copied before the caption layout is changed below, so it keeps
		// the plain font and the top, centre alignment. Moving this line after those changes would
		// carry them over.
		TextLayoutPreferences subCaptionLayout = captionLayout.copy().setFont(subCaptionFont).hideOnOverflow();
		// The extended caption is used only when it is taller than the ordinary one. This branch
		// draws its own frame and returns, so the orientation handling below never applies to it.
		if (getPanelType().allowExtendedCaption && cp.panelExtCaptionHeight > cp.panelCaptionHeight) {
			drawFrame(g, x, y, cp, block, bp, hasCaption(caption, subCaption), cp.panelExtCaptionHeight);
			Rectangle2D.Float box = new Rectangle2D.Float(x, y, getWidth(bp), cp.panelExtCaptionHeight);
			// A box less than about two thirds as wide as it is tall, e.g. 10 wide and 20 high
			// (0.5), gets vertical text. Its minimum font is five points under the panel size but
			// never below 5, e.g. 12 gives 7 and 8 gives 5.
			if ((getWidth(bp) / cp.panelExtCaptionHeight) < 0.66) {
				// draw extended caption vertically if the box is taller than wide
				captionLayout
						.setTextDirection(TextDirection.Vertical)
						.setHorizontalAlignment(HorizontalAlignment.Centre)
						.setVerticalAlignment(VerticalAlignment.Middle)
						.singleLineOfText()
						.minFontSize(Math.max(cp.getFontSizePanel() - 5, 5));
				if (subCaption != null && !subCaption.isEmpty()) {
					Rectangle2D.Float captionArea = g.drawStringWithinBox(caption, box, captionLayout);
					// The sub-caption box starts at the right edge of the drawn caption. Its width
					// loses both the caption width and any gap left of the caption.
					box.width = box.width - captionArea.width - (captionArea.x - box.x);
					box.x = captionArea.x + captionArea.width;
					subCaptionLayout
							.setTextDirection(TextDirection.Vertical)
							.minFontSize(Math.max(cp.getFontSize() - 5, 5))
							.singleLineOfText()
							.setHorizontalAlignment(HorizontalAlignment.Left)
							.setVerticalAlignment(VerticalAlignment.Middle);
					g.drawStringWithinBox(subCaption, box, subCaptionLayout);
				} else {
					g.drawStringWithinBox(caption, box, captionLayout);
				}
			} else {
				captionLayout.setVerticalAlignment(VerticalAlignment.Middle);
				Rectangle2D.Float captionArea = g.drawStringWithinBox(caption, box, captionLayout);
				if (subCaption != null && !subCaption.isEmpty()) {
					// The sub-caption is stacked directly below the area the caption actually
					// used, not below the whole box.
					box.y = captionArea.y + captionArea.height;
					box.height -= captionArea.height;
					g.drawStringWithinBox(subCaption, box, subCaptionLayout);
				}
			}
			return;
		}
		drawFrame(g, x, y, cp, block, bp, hasCaption(caption, subCaption));
		Rectangle2D.Float captionBox = new Rectangle2D.Float(x, y + CAPTIONMARGIN, getWidth(bp), cp.panelCaptionHeight - CAPTIONMARGIN);
		// Vertical and centred captions are drawn inside the whole header box rather than the
		// caption strip.
		Rectangle2D.Float panelBox = new Rectangle2D.Float(x, y, getWidth(bp), getBlock().getHeaderHeight(cp));

		Rectangle2D.Float drawnCaptionArea = null;
		BlockTemplate.CaptionOrientation capOrient = getEffectiveCapOrient();
		if (caption != null && !caption.isEmpty()) {
			switch (capOrient) {
				case TOP:
					break;
				case VERT: {
					// Scale panels get no vertical caption; their frame has already been drawn.
					if (this instanceof PanelScale)
						return;
					// The bottom line of the header is left free for the sub-header, which
					// drawSubHeader places at header height minus the header font size.
					panelBox.height -= cp.getFontSizeHeader();
					captionLayout.setFont(new SBFont(cp.font, Font.PLAIN, cp.getFontSizeHeader()))
							.setTextDirection(TextDirection.Vertical)
							.setHorizontalAlignment(HorizontalAlignment.Centre)
							.setVerticalAlignment(VerticalAlignment.Bottom);
					drawnCaptionArea = g.drawStringWithinBox(caption, panelBox, captionLayout);
					if (subCaption != null && !subCaption.isEmpty()) {
						subCaptionLayout
								.setTextDirection(TextDirection.Vertical)
								.setHorizontalAlignment(HorizontalAlignment.Left)
								.setVerticalAlignment(VerticalAlignment.Bottom);
						panelBox.width = panelBox.width - drawnCaptionArea.width - (drawnCaptionArea.x - panelBox.x);
						panelBox.x = drawnCaptionArea.x + drawnCaptionArea.width;
						g.drawStringWithinBox(subCaption, panelBox, subCaptionLayout);
					}
					return;
				}
				case CENTRE: {
					captionLayout.setHorizontalAlignment(HorizontalAlignment.Centre)
							.setVerticalAlignment(VerticalAlignment.Middle);
					drawnCaptionArea = g.drawStringWithinBox(caption, panelBox, captionLayout);
					if (subCaption != null && !subCaption.isEmpty()) {
						panelBox.y = drawnCaptionArea.y + drawnCaptionArea.height;
						panelBox.height -= drawnCaptionArea.height;
						g.drawStringWithinBox(subCaption, panelBox, subCaptionLayout);
					}
					return;
				}
				default:
					assert false;
			}
			// Reached only for TOP; the caption sits in the strip below the margin, under which
			// the frame drew a dividing line.
			drawnCaptionArea = g.drawStringWithinBox(caption, captionBox, captionLayout);
			if (subCaption != null && !subCaption.isEmpty()) {
				captionBox.y = drawnCaptionArea.y + drawnCaptionArea.height;
				captionBox.height -= drawnCaptionArea.height;
				g.drawStringWithinBox(subCaption, captionBox, subCaptionLayout);
			}
		}
	}

	private void drawFrame(SBGraphics g, float x, float y, ChartProperties p, ChartBlock block, BlockProperties bp, boolean lineUnderCaption) {
		drawFrame(g, x, y, p, block, bp, lineUnderCaption, p.panelCaptionHeight);
	}

	void drawFrame(SBGraphics g, float x, float y, ChartProperties p, ChartBlock block, BlockProperties bp, boolean lineUnderCaption, float captionHeight) {
		g.setColor(p.foreground);
		setOutlineStroke(g);

		// first, draw the outer frame
		Float height = bp.getHeight();
		// An unset (NaN) body height is drawn as zero, leaving just the header frame.
		if (height.isNaN()) {
			height = 0.0f;
		}
		g.drawRect(x, y, getWidth(block.getProp()),
				block.getPanelHeaderHeight(p, null)
						+ height);
		// The outer rectangle uses the selection stroke; the inner lines always use the thin
		// stroke.
		g.setStroke(0.2f);
		// draw the caption frame
		if (lineUnderCaption) {
			g.drawLine(x, y + captionHeight, x + getWidth(block.getProp()), y + captionHeight);
		}
		// draw the header frame
		g.drawLine(x, y + block.getPanelHeaderHeight(p, null), x + getWidth(block.getProp()), y + block.getPanelHeaderHeight(p, null));
	}

	public void drawOutline(SBGraphics g, float x, float y, ChartProperties p, BlockProperties bp, Chart.Mode mode) {
		Float height = bp.getHeight();
		if (height.isNaN()) {
			height = 0.0f;
		}
		g.setColor(p.foreground);
		setOutlineStroke(g);
		g.drawRect(x, y + getPanelHeaderHeight(p, mode), getWidth(bp), height);
	}

	private void setOutlineStroke(SBGraphics g) {
		setOutlineStroke(g, 0.4f, isPanelOccSelected(), isTemplateSelected());
	}

    /**
     * The occurrence selection takes precedence over the template selection. With the 0.4 base, a
     * selected occurrence gets a 1.6 solid line and a selected template a 1.2 dashed line.
     */
    static void setOutlineStroke(SBGraphics g, float basicStrokeWeight, boolean isPanelOccSelected, boolean isTemplateSelected) {
        if (isPanelOccSelected) {
		    basicStrokeWeight *= 4;
			g.setStroke(basicStrokeWeight);
		} else if (isTemplateSelected) {
		    basicStrokeWeight *= 3;
			g.setDashStroke(basicStrokeWeight, 3.5F);
		} else {
			g.setStroke(basicStrokeWeight);
		}
	}

	/** Draw seabed line if required */
	void drawSeaBed(SBGraphics g, ChartProperties cp, BlockProperties bp, ChartBlock block, ScaleConverter sc, float x, float topy) {
		// Drawn only for a well section whose header is known, and only when the depth lies below
		// the top of the displayed scale.
		if (block.getWell() != null && block.getWell().getHeader() != null
				&& block.getWell().getSectionType() == SectionType.WELL
				&& block.getWell().getHeader().getSBDepth() > sc.getScaleLimitAsMeasuredDepth(IBlockProperties.ScaleLimitType.MIN).get()) {
			g.setColor(cp.accent);
			g.setStroke(0.2f);
			float sbYPos = topy + block.scaleMeasuredDepth(block.getWell().getHeader().getSBDepth(), sc);
			g.drawLine(x, sbYPos, x + getWidth(bp), sbYPos);
		}
	}

	public void drawSubHeader(SBGraphics g, float x, float y, ChartProperties p, BlockProperties bp) {
		String subHeader = getSubHeader();
		// This requires a panel occurrence, unlike getEffectiveCapOrient, which falls back to the
		// default orientation.
		if (subHeader == null || subHeader.isEmpty() || getPanelOcc().getCapOrient() != BlockTemplate.CaptionOrientation.TOP) return;
		drawSubHeader(g, x, y, p, bp, subHeader);
	}

	private void drawSubHeader(SBGraphics g, float x, float y, ChartProperties p, BlockProperties bp, String subHeader) {
		float fontSize = p.getFontSizeHeader();
		g.setFont(p.font, Font.PLAIN, fontSize);
		float headerHeight = getBlock().getHeaderHeight(p);
		g.drawStringVertical(subHeader, x, (y + headerHeight - fontSize), getMaxSubheaderStringHeight(p), false, true, getWidth(bp));
	}

	/** Draw a subheading centred between leftX and rightX. */
	protected void drawSubHeader(SBGraphics g, float leftX, float rightX, float y, ChartProperties p, BlockProperties bp, String subHeader) {
		float fontSize = p.getFontSizeHeader();
		float x = leftX + (rightX - leftX) / 2.0f;
		float headerHeight = getBlock().getHeaderHeight(p);
		g.setFont(p.font, Font.PLAIN, fontSize);
		g.drawStringVertical(subHeader, x, y + headerHeight - fontSize, getMaxSubheaderStringHeight(p), true, false, true);
	}

	public float getMaxSubheaderStringHeight(ChartProperties p) {
		float headerHeight = getBlock().getHeaderHeight(p);
		// E.g. header 40, caption 8 and header font 4 give 28 for a TOP caption and 36 otherwise.
		if (getPanelOcc() != null && getPanelOcc().getCapOrient() != BlockTemplate.CaptionOrientation.TOP) {
			return headerHeight - p.getFontSizeHeader();
		}
		return headerHeight - (getPanelType().allowExtendedCaption ? p.panelExtCaptionHeight : p.panelCaptionHeight) - p.getFontSizeHeader();
	}

	protected void drawColumnDivider(SBGraphics g, float xpos,
	                                 float y, float topy, boolean firstOrOnly,
	                                 ChartProperties cp, BlockProperties bp, Chart.Mode mode) {
		// For the first or only sub-block the divider runs from below any caption through header
		// and body; later sub-blocks only get the body part, starting at topy. A null bp
		// contributes no body height.
		if ((mode != Chart.Mode.NO_HEADER) && firstOrOnly) {
			boolean hasCaptions = hasCaption(getTemplatedCaption(cp, bp), getTemplatedSubCaption(cp));
			float ypos = y;
			if (hasCaptions) {
				if (getPanelType().allowCaptionOrientationChange)
					ypos += getPanelCaptionHeight(cp, mode);
				else if (getPanelType().allowExtendedCaption)
					ypos += cp.panelExtCaptionHeight;
				else
					ypos += cp.panelCaptionHeight;
			}
			g.drawLine(xpos, ypos,
					xpos, y + getPanelHeaderHeight(cp, mode) + (bp != null ? bp.getHeight() : 0));
		} else {
			g.drawLine(xpos, topy, xpos, topy + (bp != null ? bp.getHeight() : 0));
		}
	}

	protected static void moveSamplePositions(int nSamples, float[] samplePosition, float symbolSize, float hSampPosition, float lSampPosition) {

		// Zero samples leave the array untouched and one sample is only clamped to the limits;
		// otherwise every symbol gets the same size.
		if (nSamples < 2) {
			if (nSamples > 0) {
				if (samplePosition[0] < hSampPosition) samplePosition[0] = hSampPosition;
				if (samplePosition[nSamples - 1] > lSampPosition)
					samplePosition[nSamples - 1] = lSampPosition;
			}
			return;
		}
		float[] symbolSizes = new float[nSamples];
		for (int i = 0; i < nSamples; i++) symbolSizes[i] = symbolSize;
		moveSamplePositions(nSamples, samplePosition, symbolSizes, hSampPosition, lSampPosition);
	}

	/*
	  Iteratively repositions plot symbols so they don't overlap and stay within
	  the given limits. Neighbouring symbols that overlap push each other apart,
	  and the first and last positions are clamped to the limits each iteration.
	 */
	public static void moveSamplePositions(int nSamples, float[] samplePosition, float[] symbolSize, float hSampPosition, float lSampPosition) {

		// A single sample is only clamped to the two limits.
		if (nSamples < 2) {
			if (samplePosition.length > 0) {
				if (samplePosition[0] < hSampPosition) samplePosition[0] = hSampPosition;
				if (samplePosition[nSamples - 1] > lSampPosition)
					samplePosition[nSamples - 1] = lSampPosition;
			}
			return;
		}

		final int ITMAX = 800;
		float MINMOVE = 0.0001f;
		float[] force = new float[nSamples];
		// SPP is kept in ascending order so every overlap test below is a plain
		// next-minus-previous difference; a descending input is reversed into it and reversed back
		// at the end.
		float[] SPP = new float[nSamples]; // local samplePosition copy

		int i, k;
		// Equal first and last positions take the reversing branch. symbolSize is indexed by
		// position in the ascending working order, so for descending input symbolSize[i] applies
		// to samplePosition[nSamples - 1 - i].
		if (samplePosition[0] < samplePosition[nSamples - 1]) {
			for (k = 0; k < nSamples; k++) SPP[k] = samplePosition[k];
		} else {
			k = nSamples;
			for (i = 0; i < nSamples; i++) {
				k--;
				SPP[i] = samplePosition[k];
			}
		}

		boolean finished = false;
		int itNumber = 0;
		while (!finished) {
			boolean moveCell = false;
			// symbolSize[i] is the minimum gap required between SPP[i] and SPP[i + 1]. E.g. SPP 0
			// and 1 with size 3 leave a gap of 1, so the first symbol is pushed down by 2 and the
			// last pushed up by 2.
			float overlap = SPP[1] - SPP[0];
			if (overlap < symbolSize[0]) {
				force[0] = -1.0f * (symbolSize[0] - overlap);
				if (Math.abs(force[0]) > MINMOVE) moveCell = true;
			} else
				force[0] = 0.0f;
			overlap = SPP[nSamples - 1] - SPP[nSamples - 2];
			if (overlap < symbolSize[nSamples - 2]) {
				force[nSamples - 1] = symbolSize[nSamples - 2] - overlap;
				if (Math.abs(force[nSamples - 1]) > MINMOVE)
					moveCell = true;
			} else
				force[nSamples - 1] = 0.0f;

			// Interior symbols take the sum of the push from the lower neighbour and the pull from
			// the upper one, so a symbol squeezed equally from both sides stays put.
			if (nSamples > 2) {
				for (i = 1; i < nSamples - 1; i++) {
					overlap = SPP[i] - SPP[i - 1];
					if (overlap < symbolSize[i - 1]) {
						force[i] = symbolSize[i - 1] - overlap;
						if (Math.abs(force[i]) > MINMOVE) moveCell = true;
					} else
						force[i] = 0.0f;

					overlap = SPP[i + 1] - SPP[i];
					if (overlap < symbolSize[i]) {
						force[i] -= symbolSize[i] - overlap;
						if (Math.abs(force[i]) > MINMOVE) moveCell = true;
					}
				}
			}
			// Only 45% of each force is applied per step, so overlapping pairs converge rather
			// than overshoot. For the example above one step gives -0.9 and 1.9, a gap of 2.8, and
			// the next forces are only 0.2.
			float alpha = 0.45f;
			for (i = 0; i < nSamples; i++) {
				float p = SPP[i] + alpha * force[i];
				SPP[i] = p;
			}

			// Only the ends are clamped: hSampPosition bounds the first position from below and
			// lSampPosition the last from above. Interior symbols are held inside only by the
			// neighbour forces.
			if (SPP[0] < hSampPosition) SPP[0] = hSampPosition;
			if (SPP[nSamples - 1] > lSampPosition)
				SPP[nSamples - 1] = lSampPosition;

			// moveCell was decided before this step, so one more pass runs after the last move
			// above MINMOVE. After 801 passes the loop stops even if symbols still overlap.
			finished = !moveCell;
			itNumber++;
			if (itNumber > ITMAX) finished = true;
		}

		// This compares the untouched input ends, so the same branch as at the start is taken.
		if (samplePosition[0] < samplePosition[nSamples - 1]) {
			for (i = 0; i < nSamples; i++)
				samplePosition[i] = SPP[i];
		} else {
			k = nSamples;
			for (i = 0; i < nSamples; i++) {
				k--;
				samplePosition[i] = SPP[k];
			}
		}
	}

	protected float getPanelHeaderHeight(ChartProperties cp, Chart.Mode mode) {
		if (getBlock() != null) {
			return getPanelHeaderHeight(cp, mode, getBlock());
		} else {
			switch (mode) {
				case NO_HEADER:
					return 0.0f;
				// Without a block, NO_HEADER mode has no header and other modes use the chart
				// default.
				default:
					return cp.getPanelHeaderHeight();
			}
		}
	}

	protected static float getPanelHeaderHeight(ChartProperties cp, Chart.Mode mode, ChartBlock block) {
		if (block != null) {
			return block.getPanelHeaderHeight(cp, mode);
		} else {
			switch (mode) {
				case NO_HEADER:
					return 0.0f;
				default:
					return cp.getPanelHeaderHeight();
			}
		}
	}

	protected static float getPanelCaptionHeight(ChartProperties cp, Chart.Mode mode) {
		return getPanelCaptionHeight(cp, mode, false);
	}

	protected static float getPanelCaptionHeight(ChartProperties cp, Chart.Mode mode, boolean extended) {
		switch (mode) {
			case NO_HEADER:
				return 0.0f;
			default:
				return extended ? cp.panelExtCaptionHeight : cp.panelCaptionHeight;
		}
	}

	protected static float getPanelSubHeaderHeight(ChartProperties cp, Chart.Mode mode) {
		switch (mode) {
			case NO_HEADER:
				return 0.0f;
			default:
				return cp.panelSubHeaderHeight;
		}
	}

	/** Implement to same requirements as draw
	 * @return the position of this plot on this axis for this instance ie. derived from interpretation */
	public float drawHorz(SBGraphics g, float x, float y, ChartProperties p, BlockProperties bp) {
		return 0.0f;
	}

	/**
	 * Draw outline of a horizontal panel.
	 */
	void drawHorzOutline(SBGraphics g, float x, float y, ChartProperties p, BlockProperties bp) {

		g.setColor(p.foreground);
		g.setStroke(0.2f);
		// top line
		g.drawRect(x, y,
				getXPos(bp.getAgeLeftToRight() ? bp.getMax() : bp.getMin(), bp), getWidth(bp));
		// left line
		g.drawLine(x, y, x, y + getWidth(bp));
	}

	/** Allows data to be passed to this panel
	 * @param cp Chart properties to use as a guide
	 * @param sections depths associated with each interval */
	public void setData(ChartProperties cp, double[][] sections) throws SBException, SQLException, IOException {
	}

	/** Allows data to be passed to this panel
	 * @param e The event which caused the original need
	 * @param update The update parameters */
	@Override
	public void setData(ChartEvent e, ChartUpdate update) throws SBException, SQLException, IOException {
		// Forwards to the section-based setData, so subclasses override that one.
		setData(update.getChartProperties(), update.getDataSections());
	}

	@Override
	public void prepareData(ChartUpdate update) {
		// Do nothing -- setData's implementation should load the data or do something else appropriate
	}

	/**
	 * E.g. min 10, max 50, scale 2: age 20 maps to 20 left to right and to 60 right to left.
	 */
	protected static float getXPos(float age, BlockProperties bp) {
		float xpos;
		if (bp.getAgeLeftToRight())
			xpos = (age - bp.getMin()) * bp.getSingleScale();
		else
			xpos = (bp.getMax() - age) * bp.getSingleScale();
		return xpos;
	}

	/** attempts to get the caption as per the form. */
	protected abstract String getCaption();

	public String getTemplatedCaption(ChartProperties cp, BlockProperties bp) {
		// Captions of overplotting panels follow this panel's own caption, with duplicates
		// dropped, joined with "; ".
		List<String> overplotCaptions = new LinkedList<>();
		if (!isOverplot()) {
			// append captions of panels that are overplotted on this
			for (SBPanel overplotted : getBlock().getOverplotPanels(this)) {
				// check for data in the whole interval - if the interval is not visible, no data but need to include captions if this panel has none
				if (overplotted.hasDataInInterval(bp)) {
					String templatedCaption = overplotted.getTemplatedCaption(cp, bp);
					if (!templatedCaption.isEmpty() && !overplotCaptions.contains(templatedCaption))
						overplotCaptions.add(templatedCaption);
				}
			}
		}

		String cap = null;
		if (getPanelOcc() != null)
			cap = getPanelOcc().getCaption();
		if (cap == null) {
			// Falls back to the default caption when this panel has data, or when it is a base
			// panel whose overplots gave no caption, so such a header still gets one.
			if (hasDataInInterval(bp)
					|| (!isOverplot() && overplotCaptions.isEmpty())) { // use default if no data, and no captions from overplotted panels
				cap = getCaption();
			}
		}
		if (cap != null && getBlock() != null)
			cap = convertCaption(cap, cp);

		// The own caption goes first; if an overplot already produced the same text, that entry
		// keeps its place instead.
		if (!overplotCaptions.contains(cap))
			overplotCaptions.add(0, cap);
		cap = SB.joinStrings(overplotCaptions, "; ");
		return cap;
	}

	public String getTemplatedSubCaption(ChartProperties cp) {
		String subcap = null;
		if (getPanelOcc() != null) {
			subcap = getPanelOcc().getSubCaption();
		}
		if (subcap != null) {
			return convertCaption(subcap, cp);
		} else {
			return getSubCaption();
		}
	}

	String convertCaption(String caption, ChartProperties cp) {
		// An empty caption is returned as is, without the block conversion.
		if (caption.isEmpty()) return caption;
		for (CaptionTemplate el : CaptionTemplate.values()) {
			// Each placeholder pattern is matched independently and every occurrence of it is
			// replaced. A null replacement leaves the placeholder in the text handed to the block.
			Pattern pattern = Pattern.compile(el.toPatternString());
			Matcher m = pattern.matcher(caption);
			if (m.find()) {
				String replacement = null;
				switch (el) {
					case TEMPLNAME:
						replacement = (getTemplate() != null ? getTemplate().getName() : "");
						break;
					case VERSION:
						// Stays "<error>" when the lookup fails or no header is found; the SQL
						// failure is only printed.
						replacement = "<error>";
						try {
							InterpHdr hdr = getBlock().getDb().getInterp(getInterpID(getBlock()));
							if (hdr != null)
								replacement = hdr.getDescription();
						} catch (SQLException sql) {
							sql.printStackTrace();
						}
						break;
					case SCHEME:
						int schID = 0;
						int cmpStdID = 0;
						// Scheme precedence is the occurrence, then the template scheme, then the
						// zone panel's own scheme (none gives "(all schemes)"), then the
						// template's composite standard. With none of them the placeholder becomes
						// empty.
						if (getPanelOcc().getSchID() > 0) {
							schID = getPanelOcc().getSchID();
						} else if (getTemplate().getProperties().getIGDSchemeID() > 0) {
							schID = getTemplate().getProperties().getIGDSchemeID();
						} else if (this instanceof PanelZones) {
							if (((PanelZones) this).getSchID() <= 0) {
								replacement = "(all schemes)";
								break;
							} else {
								schID = ((PanelZones) this).getSchID();
							}
						} else {
							if (getTemplate().getProperties().getCmpStdID() > 0)
								cmpStdID = getTemplate().getProperties().getCmpStdID();
						}
						replacement = "";
						if (schID > 0 || cmpStdID > 0) {
							try {
								Object sch;
								if (schID > 0)
									sch = getBlock().getDb().getIGDScheme(schID);
								else
									sch = getBlock().getDb().getCompositeStandard(cmpStdID);
								if (sch != null)
									replacement = sch.toString();
							} catch (SQLException e) {
								e.printStackTrace();
							}
						}
						break;
					case UNITS:
						// Alternative units show the unit other than the block's: 'F' or 'f' gives
						// "m", anything else gives "ft". Without alternative units the placeholder
						// is left for the block.
						if (this instanceof PanelScale && ((PanelScale) this).getProperties().alternativeUnits) {
							switch (getBlock().getProp().getUnits()) {
								case 'F':
								case 'f':
									replacement = "m";
									break;
								default:
									replacement = "ft";
									break;
							}
						}
						break;
				}
				if (replacement != null)
					caption = m.replaceAll(replacement);
			}
		}
		// Trimmed after substitution, so a placeholder emptied at either end leaves no leading or
		// trailing space.
		return getBlock().convertCaption(caption.trim(), cp);
	}

	/** @return the sub caption: this is below the caption and takes up a single line. */
	protected String getSubCaption() {
		return null;
	}

	/** @return a format description of the particular panel. */
	protected String getSubHeader() {
		return "";
	}

	/** @return current db. */
	protected SBdb getDb() {
		if (getBlock() == null)
			return null;
		return getBlock().getDb();
	}

	public boolean pipe() {
		return true;
	}

	int size() {
		return 1;
	}

	/** Create an attributes map from the current font and colour of this graphics */
	protected static Map<AttributedCharacterIterator.Attribute, Object> getAttributes(SBGraphics g) {
		Map<AttributedCharacterIterator.Attribute, Object> atts = new HashMap<>();
		Font font = g.getFont();
		atts.put(TextAttribute.FAMILY, font.getFamily());
		// TextAttribute.SIZE takes a Float, hence the cast from the integer font size.
		atts.put(TextAttribute.SIZE, (float) font.getSize());
		atts.put(TextAttribute.FOREGROUND, g.getColor());
		return atts;
	}

	/** handle a failed drawing by logging it and drawing the stack trace within the panel area
	 * @param g Graphics to draw on
	 * @param x graphic x coordinate of top left of drawing
	 * @param y graphic y coordinate of top left of drawing
	 * @param cp Chart properties: for the font size
	 * @param bp Block properties: for convenience to obtain dimensions and scaling */
	protected void handleException(SBGraphics g, float x, float y,
	                               ChartProperties cp, BlockProperties bp, Exception e) {
		Logger logger = Logger.getLogger(SBPanel.class.getName());
		logger.log(Level.SEVERE, "Error drawing panel: " + this, e);
		g.setFontSize(cp.getFontSize());
		g.setClip(x, y, getWidth(bp), bp.getHeight());
		g.setColor(Color.BLACK);
		List<String> lines = new LinkedList<>();
		StackTraceElement[] trace = e.getStackTrace();
		lines.add("Error drawing panel:");
		lines.add(e.toString());
		int numberedLines = 0;
		// At most 8 frames with line numbers are listed; frames without one don't count. The
		// listing stops after the first Swing frame, which is still shown.
		for (int i = 0; i < trace.length && numberedLines < 8; i++) {
			lines.add("" + trace[i]);
			if (trace[i].getLineNumber() > 0) {
				numberedLines++;
			}
			if (trace[i].getClassName().startsWith("javax.swing.")) break;
		}
		float ypos = y;
		for (String line : lines) {
			// The first line sits one font size below y, and each further line one font size
			// lower.
			g.drawString(line, x + 1, ypos += cp.getFontSize());
		}
		// The clip is cleared so later drawing is not confined to this panel.
		g.setClip(null);
	}

	/** @return the interp ID of the panel occurrence if set, otherwise the block's. */
	public int getInterpID(ChartBlock block) {
		// The occurrence's interp overrides the block's.
		if (getPanelOcc() != null && getPanelOcc().getInterpID() != null)
			return getPanelOcc().getInterpID();
		else
			return block.getInterpID();
	}

	/** @return true if there is any data - will return false if no data is loaded. */
	public boolean hasData(BlockProperties bp) {
		return true;
	}

	/** @return true if there is any return data within the given block interval */
	public boolean hasDataInInterval(BlockProperties bp) {
		return hasData(bp);
	}

	/** get max/min value in data series or sensible default value.
	 * @param upper indicates if should return upperbound (maximum data value)
	 * @return null if no bound. Used for default scale types. */
	public Float getDataBound(boolean upper) {
		return null;
	}

	/** Derived classes should implement for particular instances. */
	public List<Userdef> getAnalystsInWell() throws SQLException, SBException {
		return null;
	}

	/**
	 * @return list of interps if any */
	public List<InterpHdr> getVersionsInWell() {
		// only return if this is an interpretation class
		if (getPanelType().isInterpPanel() && getBlock() != null && getBlock().getWell() != null) {
			List<InterpHdr> hdrs = new LinkedList<>();
			Iterator<WellInterp> interpIterator = getBlock().getWell().getInterpIterator();
			while (interpIterator.hasNext()) {
				hdrs.add(interpIterator.next().getHeader());
			}
			// An empty list is returned as null, like the non-interp case.
			if (hdrs.isEmpty())
				hdrs = null;
			return (hdrs);
		} else {
			return null;
		}
	}

	/**
	 * Fill all the data of this panel into the given workspace. Should transfer the data in whatever way is sensible.
	 */
	public void fillWorkspaceWellData(SBdb ws, Set<Integer> dataTypes) throws SQLException, SBException {
		// With assertions enabled, the workspace must be disconnected and the block's database
		// connected.
		assert !ws.isConnected() && getBlock().getDb().isConnected();
	}

	boolean shouldDraw(SBGraphics g, float x, float y, BlockProperties bp, ChartProperties cp, Chart.Mode mode, WellBlock block, boolean firstOrOnly, float width) {
		// When the key is visible the panel is always drawn; otherwise it is skipped if its area
		// is off screen. Later sub-blocks are tested at the scaled depth of their top, below the
		// header.
		if (!cp.keyIsVisible()
				&& !g.isVisible(x, (firstOrOnly ? y :
				block.scaleDepth(bp.getNormal() ? bp.getMin() : bp.getMax())
						+ y + block.getPanelHeaderHeight(cp, mode)),
				width, bp.getHeight() + (firstOrOnly ? getBlock().getPanelHeaderHeight(cp, mode) : 0))) {
			return false;
		}
		return true;
	}

	/** @return true if this is a logical overplot and a preceding panel can be overplotted by it */
	public boolean isOverplot() {
		if (!isLogicalOverplot()) return false;
		List<SBPanel> panels = getBlock().getPanels();
		int index = panels.indexOf(this);
		// The first panel has nothing to its left to overplot.
		if (index == 0) return false; // this panel cannot be an overplot
		// Walks left through consecutive logical overplots until it finds a panel this one can
		// overplot. A panel that is not a logical overplot ends the search.
		for (int i = index - 1; i > -1; i--) {
			if (PanelType.canOverplot(panels.get(i).getPanelType(), getPanelType()))
				return true;
			if (!panels.get(i).isLogicalOverplot()) {
				break;
			}
		}
		return false;
	}

	/** @return true if the panel would be an overplot were there anything in the panel to the left, ie it is a logical overplot. Returns false if there is no well. */
	boolean isLogicalOverplot() {
		if (getBlock().getWell() == null) return false;
		return getPanelType().allowOverplot
				&& getPanelOcc() != null
				&& getPanelOcc().getCapOrient() != BlockTemplate.CaptionOrientation.getDefault();
	}

	protected SBPanel getUnderplotPanel() {
		if (!isOverplot())
			return null;
		else {
			List<SBPanel> panels = getBlock().getPanels();
			int index = panels.indexOf(this);
			// Returns the nearest panel to the left that is not itself an overplot.
			for (int i = index - 1; i > -1; i--) {
				if (!panels.get(i).isOverplot())
					return panels.get(i);
			}
			throw new IllegalStateException("No underplot panel!");
		}
	}

	/** Get list of panel that overplot with this one */
	public List<SBPanel> getOverplotPanels(ChartProperties cp) {
		List<SBPanel> panels = getBlock().getPanels();
		int index = panels.indexOf(this);
		// Only a base panel followed directly by an overplot has any. The shared empty list
		// returned here cannot be modified.
		if (isOverplot() || index == panels.size() - 1 || !panels.get(index + 1).isOverplot())
			return Collections.EMPTY_LIST;
		else {
			List<SBPanel> list = new LinkedList<>();
			// current panel valid and with overplots, get them
			for (int i = index + 1; i < panels.size(); i++) {
				SBPanel panel = panels.get(i);
				// Collects the run of overplots right of this panel, stopping at the next base
				// panel. Empty ones are skipped unless drawEmptyPanels is set.
				if (!panel.isOverplot()) {
					return list;
				} else if (!cp.drawEmptyPanels && !panel.hasData(getBlock().getProp()))
					continue; // next panel if there is nothing here
				else {
					list.add(panel);
				}
			}
			return list;
		}
	}

	public java.awt.Color getConfidenceColor(Confidence confidence, java.awt.Color c) {
		// Positive values scale by 1 - v/120, e.g. 30 gives 0.75 and 60 gives 0.5. Zero and below
		// leave the colour unchanged.
		if (confidence.getDBint() > 0) {
			c = ColourUtils.getLighterColour(c, 1.0f - confidence.getDBint() / 120.0f);
		}
		return c;
	}

	public float getConfidenceStroke(Confidence confidence, float basic) {
		// This uses the same factor as the colour: 30 turns a 0.4 stroke into 0.3.
		if (confidence.getDBint() > 0) {
			return basic * (1.0f - confidence.getDBint() / 120.0f);
		}
		return basic;
	}

	public boolean isVisible(SBGraphics g, float x, float y, BlockProperties bp, ChartProperties cp, Chart.Mode mode, ScaleConverter sc) {
		// Without a converter, the block's own converter for its well is used.
		if (sc == null)
			sc = getBlock().getScaleConverter(getBlock().getWell());
		boolean isFirstOrOnlySubBlock = bp == getBlock().getProp() || sc.isTopDepth(bp.getMin());
		// The first or only sub-block starts right under the header; later ones are offset by the
		// scaled depth of their top.
		float topOfBlock = isFirstOrOnlySubBlock ? 0 : getBlock().scaleMeasuredDepth((bp.getNormal() ? (double) bp.getMin() : bp.getMax()), sc);
		return g.isVisible(x, y + topOfBlock + getPanelHeaderHeight(cp, mode), getWidth(bp), bp.getHeight());
	}

	/** Get a label for the specified depth based on the blocks scale type.
	 * @param sampleDepth the depth to label
	 * @param precision the precision in decimal places
	 * @param restrictToMDorTVD use md or tvd only
	 * @return the label string
	 */
	public String getBoundaryLabel(BlockProperties bp, double sampleDepth, int precision, boolean restrictToMDorTVD)
			throws SQLException, SBException {
		String labelString;
		BlockProperties.ScaleType labelScaleType = bp.getWorkingLabelScaleType();
		if (restrictToMDorTVD) {
			// AGE and TWT labels fall back to MD; TVD stays as it is.
			switch (labelScaleType) {
				case AGE:
				case TWT:
					labelScaleType = BlockProperties.ScaleType.MD;
					break;
				default:
					break;
			}
		}
		switch (labelScaleType) {
			case AGE:
				labelString = getAgeLabelString(getBlock().getWell().getInterp(getInterpID(getBlock())), sampleDepth);
				break;
			case TWT:
				// Two-way time is floored to a whole number.
				labelString = Integer.toString((int) Math.floor(getBlock().getWell().getTWTlist().getTWT(sampleDepth).getTWT()));
				break;
			case TVD:
				labelString = SB.getDepthString(getBlock().getWell().getTVDlist(false).getTVD(sampleDepth).getTVDepth().doubleValue(), bp.getUnits(), precision);
				break;
			default:
				labelString = SB.getDepthString(sampleDepth, bp.getUnits(), precision);
				break;
		}
		return labelString;
	}

	/** Get the age relative to this depth from the given interp using the LOC. Gives smart and understandable precision. */
	public static String getAgeLabelString(WellInterp wellInterp, double sampleDepth) {
		if (wellInterp.getLOC() != null) {
			double age = wellInterp.getLOC().getAge(sampleDepth, true);
			// Decimal places follow the age magnitude: 0.05 gives 4, 0.5 gives 3, anything from 1
			// up to 999 gives 2, and 1000 or more gives 1.
			int prec = (int) Math.floor(Math.log10(age));
			if (prec <= 0) prec = Math.abs(prec) + 2;
			else if (prec == 1) prec = 2;
			else if (prec > 2) prec = 1;
			return SB.floatString(age, prec);
		} else return "";
	}
}
