/*
 * Draws a scale panel beside a chart block as one column, or two when a distinct alternative scale
 * can be plotted. draw clips to the column, marks scale-section changes, and picks the scale types
 * through getScale and canPlot. drawScale then converts the block's range into each type and steps
 * a TickScheme through tick and label values, mapping each value to one or more y positions before
 * drawing ticks and then non-overlapping labels. calculateDevSurveyRange refreshes the shared
 * surveyRange and noDeviationSurvey fields, which colour the TVD ticks, so it runs before any tick
 * is drawn. drawExtras adds SB, TD, RT and SL marker lines, and drawHorz draws an age axis for
 * horizontal layout.
 */
package ixtenix.panel;

import com.stratadata.model3.well.SectionType;

import java.awt.Color;
import java.awt.Font;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashSet;

import ixtenix.block.BlockProperties;
import ixtenix.block.ChartBlock;
import ixtenix.block.CorrelationPoint;
import ixtenix.block.IBlockProperties;
import ixtenix.block.ProjectBlock;
import ixtenix.block.WellBlock;
import ixtenix.core.BlockTemplate;
import ixtenix.core.Chart;
import ixtenix.core.ChartProperties;
import ixtenix.core.PanelOcc;
import ixtenix.core.PanelTemplate;
import ixtenix.correlation.CorrelationType;
import ixtenix.data.ScaleConverter;
import ixtenix.graphics.SBGraphics;
import ixtenix.util.ChartDatumOffsetCalculator;
import ixtenix.util.TickScheme;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;

import ixtenix.util.colour.ColourUtils;
import com.stratadata.util.depth.DepthUnits;
import com.stratadata.util.depth.DepthUtils;
import util.FloatRange;
import util.SB;
import util.SBException;

public class PanelScale extends SBPanel {

	/**
	 * Ordering uses ypos only, so sorting puts labels in screen order from top to bottom and the
	 * overlap check in drawScaleLabels compares true neighbours; equal positions compare as 0.
	 */
	private static class TickLabel implements Comparable<TickLabel> {
		final String label;
		final float ypos;
		final float value;

		TickLabel(final String label, final float ypos, final float value) {
			this.label = label;
			this.ypos = ypos;
			this.value = value;
		}

		@Override
		public int compareTo(final TickLabel o) {
			if (ypos < o.ypos) return -1;
			if (ypos > o.ypos) return 1;
			return 0;
		}

	}

	private final ChartBlock block;

	/**
	 * Shared by drawScale and drawHorz; each pass calls calcScaleLabels first and then reads
	 * start, intervals and precision from it within that same pass.
	 */
	private final TickScheme scheme = new TickScheme();

	private PanelScaleProperties p;

	/**
	 * Screen y-range covered by the deviation survey, or null; written by calculateDevSurveyRange
	 * and read while choosing tick and label colours.
	 */
	private FloatRange surveyRange = null;
	private boolean noDeviationSurvey;

	/**
	 * Falls back to a new PanelOcc for the template's ID when occ is null; the template's
	 * properties must be a PanelScaleProperties or the cast throws.
	 */
	public PanelScale(final PanelTemplate template, final ChartBlock block, final PanelOcc occ) {
		super(template, occ != null ? occ : new PanelOcc(template.getID()));
		assert template.getType() == PanelType.SCALE;
		this.block = block;
		p = (PanelScaleProperties) template.getProperties();
	}

	/**
	 * Uses the implicit no-argument SBPanel constructor, so no template or occurrence is set here.
	 */
	public PanelScale(final ChartBlock block, final PanelScaleProperties p) {
		this.block = block;
		this.p = p;
	}

	/**
	 * The returned x is advanced by p.width on every path, whether one or two columns were drawn.
	 */
	@Override
	public float draw(final SBGraphics g, float x, final float y, final ChartProperties cp, final BlockProperties bp, final Chart.Mode mode, final EnumMap<CorrelationType, HashSet<CorrelationPoint>> cLines) {
		final ScaleConverter sc = block.getScaleConverter(block.getWell());
		float topY = y + block.getPanelHeaderHeight(cp, mode);
		// A section other than the first starts lower down, so topY is pushed by the scaled
		// measured depth of the section's start: bp's min when normal, its max when reversed.
		final boolean firstOrOnly = bp == block.getProp() || sc.isTopDepth(bp.getMin());
		if (!firstOrOnly)
			topY += block.scaleMeasuredDepth(bp.getNormal() ? bp.getMin() : bp.getMax(), sc);
		// Off-screen sections are skipped but still report their advance so later panels lay out
		// in place.
		if (!g.isVisible(x, topY, getWidth(block.getProp()), bp.getHeight()))
			return x + p.width;
		// The clip is cleared in finally, so an exception while drawing cannot leave it set for
		// other panels.
		g.setClip(x, topY, getWidth(block.getProp()), bp.getHeight());
		g.setStroke(0.15f);
		drawScaleChanges(g, x, y, cp, mode, bp);
		g.setFont(cp.font, Font.PLAIN, cp.getFontSize());
		g.setColor(cp.foreground);
		try {
			// The second scale is drawn only when it differs from the first. If the primary MD
			// cannot be plotted but an alternative TVD can, both getScale calls return TVD, and it
			// is drawn once.
			PanelScaleProperties.ScaleType scale1;
			if ((scale1 = getScale(true)) != null)
				drawScale(scale1, true, g, cp, bp, mode, x, y);
			final PanelScaleProperties.ScaleType scale2 = getScale(false);
			if (scale2 != null && scale2 != scale1)
				drawScale(scale2, false, g, cp, bp, mode, x + p.width, y);
			drawExtras(g, x, y, cp, mode, bp);
		} catch (final Exception e) {
			e.printStackTrace();
		} finally {
			g.setClip(null);
		}
		// The sub header is drawn only for whole-block properties, once per block and not per
		// section, and only when captions are not vertical; the case fall-through into the empty
		// default does nothing.
		if (getPanelOcc() == null || getPanelOcc().getCapOrient() != BlockTemplate.CaptionOrientation.VERT)
			switch (mode) {
			case NORMAL:
			case HEADER_ONLY:
				if (bp == block.getProp())
					drawSubHeader(g, x, y, cp, bp);
			default:
			}
		return x + p.width;
	}

	@Override
	public void drawSubHeader(final SBGraphics g, final float x, final float y, final ChartProperties cp, final BlockProperties bp) {
		final Pair<String, String> headers = getHeaders(cp, bp);
		g.setColor(cp.foreground);
		g.setFont(cp.font, Font.PLAIN, cp.getFontSize());
		if (headers.getLeft() != null) drawSubHeader(g, x, x + p.width, y, cp, bp, headers.getLeft());
		if (headers.getRight() != null) drawSubHeader(g, x + p.width, x + p.width * 2, y, cp, bp, headers.getRight());
	}

	/**
	 * With vertical captions, the templated caption becomes the left header, and the sub caption
	 * becomes the right header when a distinct second scale exists. An empty left header falls
	 * back to generated strings. If neither scale can be plotted, the left header names the
	 * configured primary type or the block's own scale type. Exceptions are printed, so either
	 * side may be null.
	 */
	private Pair<String, String> getHeaders(final ChartProperties cp, final BlockProperties bp) {
		String header1 = null;
		String header2 = null;
		try {
			if (getPanelOcc() != null && getPanelOcc().getCapOrient() == BlockTemplate.CaptionOrientation.VERT) {
				header1 = getTemplatedCaption(cp, bp);
				final PanelScaleProperties.ScaleType scale2 = getScale(false);
				if (scale2 != null && scale2 != getScale(true))
					header2 = getTemplatedSubCaption(cp);
			}
			if (header1 == null || header1.isEmpty()) {
				PanelScaleProperties.ScaleType scale1;
				if ((scale1 = getScale(true)) != null) header1 = getSubHeaderString(scale1, cp);
				final PanelScaleProperties.ScaleType scale2 = getScale(false);
				if (scale2 != null && scale2 != scale1) header2 = getSubHeaderString(scale2, cp);
				if (header1 == null && header2 == null)
					if (p.primaryType == null) {
						header1 = PanelScaleProperties.getScaleType(block.getProp().getScaleType()).toString();
					} else header1 = p.primaryType.toString();
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}
		return new ImmutablePair<String, String>(header1, header2);
	}

	/**
	 * The space left for the header is the block header height less the caption height when the
	 * caption sits on top; below 55 the flag passed to scale.toString is true. Age scales and
	 * blocks without a well get the bare name, and TWT gets " (msec)". Depths get a unit and an
	 * optional datum suffix, for example "<name> (m BSL)" in metres at chart datum SL.
	 */
	private String getSubHeaderString(final PanelScaleProperties.ScaleType scale, final ChartProperties cp) {
		float headerHeight = getBlock().getHeaderHeight(cp);
		if (getPanelOcc() == null || getPanelOcc().getCapOrient() == BlockTemplate.CaptionOrientation.TOP)
			headerHeight -= getPanelCaptionHeight(cp, Chart.Mode.NORMAL, true);
		String header = scale.toString(headerHeight < 55);
		if (block.getWell() != null && scale != PanelScaleProperties.ScaleType._AGE)
			if (scale == PanelScaleProperties.ScaleType._TWT) {
				header += " (msec)";
			} else {
				if (block.getWell().getType() == 'O') header = "Elevation";
				String datumSuffix = "";
				if (p.showDatum && block.getWell() != null) {
					// The else on the later switch belongs to this outer if. The well's own datum
					// is used when the panel asks for the WELL datum or the chart has none; a TVD
					// list stored as TVDSS then forces BSL. Otherwise the header's depth datum is
					// mapped, with BRT for anything unlisted.
					if (p.datum == PanelScaleProperties.DatumType.WELL || cp.getChartDatum() == ChartProperties.ChartDatum.NONE) if (scale == PanelScaleProperties.ScaleType._TVD && block.getTVDList() != null && block.getTVDList().isIsTVDSS()) {
						datumSuffix = " BSL";
					} else {
						String s;
						switch (block.getWell().getHeader().getDepthDatum()) {
						case ROTARY_TABLE:
							s = " BRT";
							break;
						case SEA_BED:
							s = " BSB";
							break;
						case SEA_LEVEL:
							s = " BSL";
							break;
						default:
							s = " BRT";
							break;

						}
						datumSuffix = s;
					}
					else switch (cp.getChartDatum()) {
					case SB:
						datumSuffix = " BSB";
						break;
					case SL:
						datumSuffix = " BSL";
						break;
					default:
						datumSuffix = " BRT";
						break;
					}
				}
				// Only 'm' or 'M' gives metres; any other unit char is labelled feet.
				switch (getUnits()) {
				case 'm':
				case 'M':
					header += " (m" + datumSuffix + ")";
					break;
				default:
					header += " (ft" + datumSuffix + ")";
				}
			}
		return header;
	}

	/**
	 * Works out min and max in the destination scale type. MD uses the section's bounds, or the
	 * converter's MD limits with 0 when absent. Other types convert bp's min and max: first
	 * exactly, then with trimming, then one unit inside the range (min+1, max-1). If either end
	 * still fails, nothing is drawn. The converted ends may come out in either order, so they are
	 * sorted.
	 */
	private void drawScale(final PanelScaleProperties.ScaleType type, final boolean onLeft, final SBGraphics g, final ChartProperties cp, final BlockProperties bp, final Chart.Mode mode, final float x, final float y) {
		float min, max;
		Float bpMin = null, bpMax = null;
		if (bp != block.getProp()) {
			bpMin = bp.getMin();
			bpMax = bp.getMax();
		}
		final ScaleConverter sc = block.getScaleConverter(block.getWell());
		if (type == PanelScaleProperties.ScaleType._MD) {
			min = bpMin != null ? bpMin : sc.getScaleLimitAsMeasuredDepth(IBlockProperties.ScaleLimitType.MIN).orElse(0.0).floatValue();
			max = bpMax != null ? bpMax : sc.getScaleLimitAsMeasuredDepth(IBlockProperties.ScaleLimitType.MAX).orElse(0.0).floatValue();
		} else {
			final BlockProperties.ScaleType destinationType = PanelScaleProperties.getScaleType(type);
			Double minLimit = sc.convert(bp.getMin(), bp.getScaleType(), destinationType);
			if (minLimit == null) {
				minLimit = sc.convertAndTrim(bp.getMin(), bp.getScaleType(), destinationType);
				if (minLimit == null) minLimit = sc.convertAndTrim(bp.getMin() + 1, bp.getScaleType(), destinationType);
			}
			Double maxLimit = sc.convert(bp.getMax(), bp.getScaleType(), destinationType);
			if (maxLimit == null) {
				maxLimit = sc.convertAndTrim(bp.getMax(), bp.getScaleType(), destinationType);
				if (maxLimit == null) maxLimit = sc.convertAndTrim(bp.getMax() - 1, bp.getScaleType(), destinationType);
			}
			if (minLimit == null || maxLimit == null) return;
			min = (float) Math.min(minLimit, maxLimit);
			max = (float) Math.max(minLimit, maxLimit);
		}

		// Labels show chart-datum values: with a shift of 25, a stored 100 is labelled 125, and
		// calcYPosOfShiftedValue subtracts 25 again to plot it at 100.
		min += getChartDatumShift(cp, type);
		max += getChartDatumShift(cp, type);

		// The age overload takes max as its third argument; the others take a unit char, 'M' for
		// TWT.
		if (type == PanelScaleProperties.ScaleType._AGE)
			scheme.calcScaleLabels(min, block.getAgeScale(), max);
		else scheme.calcScaleLabels(min, block.getScale(), type == PanelScaleProperties.ScaleType._TWT ? 'M' : getUnits());
		// Starting one tick interval before the first label lets the next loop draw minor ticks
		// running back from there toward min.
		float value = scheme.getStart();
		value -= scheme.getTickInterval();

		final float left = onLeft ? x : x + p.width;
		final float h = g.stringHeight();
		// Tolerance so a label landing exactly on max is not lost to float rounding.
		final float SMALL = 1e-6f;
		// Total depth from the header is converted through the scale converter; the label loop
		// stops once the next label would pass it.
		Double TD = null;
		if (block.getWell() != null && p.TD) {
			final double td = block.getWell().getHeader().getTD();
			TD = sc.convertMeasuredDepth(td);
		}
		final float colTop = y + getPanelHeaderHeight(cp, mode);
		// Must precede every tick, since calculateTickAndLabelColour reads the range it sets.
		calculateDevSurveyRange(type, colTop, cp, bpMin, bpMax, sc);

		// Minor ticks (size 1) from just before the start back while above min, drawn only below
		// max; the break stops an endless loop on a near-zero interval.
		if (p.showTicks) while (value > min) {
			if (value < max) drawTicksForValue(type, colTop, value, cp, left, onLeft, g, 1, sc);
			if (scheme.getTickInterval() < 0.0001) break;
			value -= scheme.getTickInterval();
		}

		//create seperate list of labels so that we can plot ticks first
		final ArrayList<TickLabel> labels = new ArrayList<TickLabel>();
		value = scheme.getStart();

		final char wellType = block.getWell() != null ? block.getWell().getType() : 'W';
		float yPreviousLabel = -1;
		float maxLabelWidth = 0;
		float nextValue;
		// Each label value gets a major tick (size 2) and one label per y position, since a value
		// can map to several positions; minor ticks fill the gap to the next label.
		for (; value <= max + SMALL; value = nextValue) {
			final String labelText = getLabelText(type, value, wellType);
			drawTicksForValue(type, colTop, value, cp, left, onLeft, g, 2, sc);
			final float[] ypos = calcYPosOfShiftedValue(type, colTop, value, cp, sc);
			for (int i = 0; i < ypos.length; i++) {
				final TickLabel label = new TickLabel(labelText, ypos[i], value);
				// A zero label at a zero start is kept only if it lies more than 0.4 text heights
				// below the column top. With a text height of 10, a position 3 below the top is
				// dropped.
				if (Math.abs(scheme.getStart()) < 0.0001 && Math.abs(value) < 0.0001) {
					if (g.stringHeight() * 0.4 < ypos[i] - colTop) {
						labels.add(label);
						maxLabelWidth = Math.max(maxLabelWidth, g.stringWidth(labelText));
					}
				} else {
					labels.add(label);
					maxLabelWidth = Math.max(maxLabelWidth, g.stringWidth(labelText));
				}
			}
			if (scheme.getLabelInterval() < 0.0001) break;
			nextValue = value + scheme.getLabelInterval();
			// Past TD the loop stops after adding the current label and before its minor ticks,
			// unless the block's scale type is SUBSIDENCE.
			if (TD != null && nextValue > TD) if (block.getProp().getScaleType() != BlockProperties.ScaleType.SUBSIDENCE) break;
			if (p.showTicks) {
				value += scheme.getTickInterval();
				// Minor ticks advance value only up to the next label; the for update then resets
				// value to nextValue, so minor-step rounding never shifts label values.
				for (; value < nextValue && value <= max; value += scheme.getTickInterval()) {
					drawTicksForValue(type, colTop, value, cp, left, onLeft, g, 1, sc);
					if (scheme.getTickInterval() < 0.0001) break;
				}
			}
		}
		// Labels are drawn only after all ticks, from a starting reference of -1.
		drawScaleLabels(labels, type, left, onLeft, maxLabelWidth, g, yPreviousLabel, h, bp, cp);
	}

	/**
	 * Applies only to TVD scales. A ProjectBlock intersects its TVD limits with the survey's TVD
	 * limits. Other blocks intersect their MD range (the section's or the block's) with the
	 * survey's MD range, both shifted by the datum shift. Both ends are placed with the MD scale
	 * type. A survey without any limits keeps noDeviationSurvey true, and surveyRange is set only
	 * when each end maps to exactly one y position.
	 */
	private void calculateDevSurveyRange(final PanelScaleProperties.ScaleType type, final float colTop, final ChartProperties cp, final Float bpMin, final Float bpMax, final ScaleConverter cachedScaleConverter) {
		surveyRange = null;
		noDeviationSurvey = true;
		if (type == PanelScaleProperties.ScaleType._TVD) {
			Float highlightFrom = null;
			Float highlightTo = null;
			PanelScaleProperties.ScaleType highlightScale = PanelScaleProperties.ScaleType._MD;
			if (block instanceof ProjectBlock) {
				final FloatRange devSurveyTVDRange = block.getDeviationSurveyTVDLimits();
				if (devSurveyTVDRange != null) {
					noDeviationSurvey = false;
					final float[] tvdLimits = block.getTVDLimits(null, null);
					final float minTVD = Math.min(tvdLimits[0], tvdLimits[1]);
					highlightFrom = Math.max(minTVD, devSurveyTVDRange.getMin());
					final float maxTVD = Math.max(tvdLimits[1], tvdLimits[0]);
					highlightTo = Math.min(maxTVD, devSurveyTVDRange.getMax());
				}
			} else {
				final FloatRange devSurveyMDRange = block.getDeviationSurveyDDLimits();
				if (devSurveyMDRange != null) {
					noDeviationSurvey = false;
					final float mdMin = bpMin != null ? bpMin : block.getMDLimit(true);
					final float mdMax = bpMax != null ? bpMax : block.getMDLimit(false);
					FloatRange mdRange = new FloatRange(mdMin, mdMax);
					mdRange = mdRange.shiftRange(getChartDatumShift(cp, type));
					final FloatRange mdSurvey = devSurveyMDRange.shiftRange(getChartDatumShift(cp, type));
					highlightFrom = Math.max(mdRange.getMin(), mdSurvey.getMin());
					highlightTo = Math.min(mdRange.getMax(), mdSurvey.getMax());
				}
			}
			if (highlightFrom == null || highlightTo == null) return;

			final float[] yPosStart = calcYPosOfShiftedValue(highlightScale, colTop, highlightFrom, cp, cachedScaleConverter);
			final float[] yPosEnd = calcYPosOfShiftedValue(highlightScale, colTop, highlightTo, cp, cachedScaleConverter);

			if (yPosStart.length == 1 && yPosEnd.length == 1) surveyRange = new FloatRange(yPosStart[0], yPosEnd[0]);
		}
	}

	/**
	 * TWT and age values are printed as they are; depths are converted from metres into the panel
	 * units for the well type, then formatted with the scheme's precision.
	 */
	private String getLabelText(final PanelScaleProperties.ScaleType type, final float value, final char wellType) {
		String s;
		switch (type) {
		case _TWT:
		case _AGE:
			s = SB.floatString(value, scheme.getPrecision());
			break;
		default:
			s = SB.floatString(DepthUtils.convFromM(value, getUnits(), wellType), scheme.getPrecision());
		}
		return s;
	}

	/**
	 * Ticks run inward from the column edge: rightward from x for the left column, and leftward
	 * from the panel's far right edge for the second column. The colour is rechecked for each
	 * position.
	 */
	private void drawTicksForValue(final PanelScaleProperties.ScaleType type, final float colTop, final float value, final ChartProperties cp, final float left, final boolean onLeft, final SBGraphics g, final int tickSize, final ScaleConverter cachedScaleConverter) {
		final float[] ypos = calcYPosOfShiftedValue(type, colTop, value, cp, cachedScaleConverter);
		final float x1 = left;
		final float x2 = left + (onLeft ? (1 * tickSize) : (-1 * tickSize));
		for (int i = 0; i < ypos.length; i++) {
			updateGraphicsColourForTicksAndLabels(g, type, ypos[i], cp);
			g.drawLine(x1, ypos[i], x2, ypos[i]);
		}
	}

	/**
	 * Left-column labels are right-aligned to the widest label, starting 2 units inside;
	 * right-column labels end 2 units left of the edge. A label is drawn only if it is more than
	 * one text height from the last one drawn, and a skipped label does not move that reference.
	 */
	private void drawScaleLabels(final ArrayList<TickLabel> labels, final PanelScaleProperties.ScaleType type, final float left, final boolean onLeft, final float maxLabelWidth, final SBGraphics g, float yPreviousLabel, final float h, final BlockProperties bp, final ChartProperties cp) {
		Collections.sort(labels);
		final float x2 = left + (onLeft ? 2 : -2);
		for (final TickLabel label : labels) {
			final float textPos = onLeft ? x2 + maxLabelWidth - g.stringWidth(label.label) : x2 - g.stringWidth(label.label);

			if (Math.abs(label.ypos - yPreviousLabel) > h) {
				updateGraphicsColourForTicksAndLabels(g, type, label.ypos, cp);
				g.drawString(label.label, textPos, label.ypos + g.stringHeightSB() / 2, getWidth(bp) - 2, 1, true);
				yPreviousLabel = label.ypos;
			}
		}
	}

	/**
	 * setColor is called only when a different Color instance is returned.
	 */
	private void updateGraphicsColourForTicksAndLabels(final SBGraphics g, final PanelScaleProperties.ScaleType type, final float yPos, final ChartProperties cp) {
		final Color c = calculateTickAndLabelColour(type, yPos, cp);
		if (g.getColor() != c) g.setColor(c);
	}

	/**
	 * TVD ticks and labels use the foreground inside the survey range and a lighter colour
	 * elsewhere, or everywhere when there is no survey; other scales always use the foreground.
	 */
	private Color calculateTickAndLabelColour(final PanelScaleProperties.ScaleType type, final float yPos, final ChartProperties cp) {
		if (type == PanelScaleProperties.ScaleType._TVD) if (!noDeviationSurvey && surveyRange != null && surveyRange.isInRange(yPos))
			return cp.foreground;
		else return ColourUtils.getLighterColour(cp.foreground);
		return cp.foreground;
	}

	/**
	 * Removes the datum shift to get back the stored value before finding its position.
	 */
	private float[] calcYPosOfShiftedValue(final PanelScaleProperties.ScaleType type, final float colTop, final float value, final ChartProperties cp, final ScaleConverter cachedScaleConverter) {
		return calcPlotPosition(colTop, value - getChartDatumShift(cp, type), type, cachedScaleConverter);
	}

	/**
	 * The shift is non-zero only with a well and the CHART datum, and only for MD or TVD; a new
	 * calculator is built on each call.
	 */
	private float getChartDatumShift(final ChartProperties cp, final PanelScaleProperties.ScaleType scaleType) {
		final ChartDatumOffsetCalculator calculator = new ChartDatumOffsetCalculator();
		if (block.getWell() != null && p.datum == PanelScaleProperties.DatumType.CHART) switch (scaleType) {
		case _MD:
			return calculator.calculateMDOffset(cp.getChartDatum(), block.getWell().getHeader());
		case _TVD:
			return calculator.calculateTVDOffset(cp.getChartDatum(), block.getWell().getHeader(), block.getTVDList());
		default:
			return 0;
		}
		return 0;
	}

	/**
	 * scaleToAll can return several positions for one value; each is offset by colTop in the same
	 * array, which is then returned.
	 */
	private float[] calcPlotPosition(final float colTop, final float value, final PanelScaleProperties.ScaleType scale, final ScaleConverter cachedScaleConverter) {
		final float[] yPos = block.scaleToAll(value, PanelScaleProperties.getScaleType(scale), cachedScaleConverter);
		for (int i = 0; i < yPos.length; i++)
			yPos[i] += colTop;
		return yPos;
	}

	/**
	 * Only age scales are drawn horizontally; otherwise just the width is returned. Ticks rise
	 * from y1 = y + p.width by 1 (minor) or 2 (major), and labels are drawn vertically.
	 */
	@Override
	public float drawHorz(final SBGraphics g, float x, final float y, final ChartProperties cp, final BlockProperties bp) {
		try {
			if (getScale(true) != PanelScaleProperties.ScaleType._AGE && getScale(false) != PanelScaleProperties.ScaleType._AGE) return getWidth(bp);
		} catch (final SQLException sql) {
			sql.printStackTrace();
			return getWidth(bp);
		}
		g.setClip(x, y, getXPos(bp.getAgeLeftToRight() ? bp.getMax() : bp.getMin(), bp), p.width);
		g.setColor(cp.foreground);
		final float minAge = block.getAgeLimit(true);
		final float maxAge = block.getAgeLimit(false);
		g.setFont(cp.font, Font.PLAIN, cp.getFontSize());
		// The two-argument overload takes the minimum age and the age scale only.
		scheme.calcScaleLabels(minAge, block.getAgeScale());
		float age = scheme.getStart();
		age -= scheme.getTickInterval();
		final float SMALL = 1e-6f;
		float xpos;
		float ypos;
		float y1 = y + p.width;
		float y2 = y1 - 1;
		final float h = g.stringHeightSB();
		// Minor ticks before the first label, drawn only below maxAge.
		for (; age > minAge; age -= scheme.getTickInterval())
			if (age < maxAge) {
				xpos = x + getXPos(age, bp);
				g.drawLine(xpos, y1, xpos, y2);
			} // draw ticks at sub-sub intervals
		age = scheme.getStart();
		Float xPreviousLabel = null;
		float nextDepth;
		for (; age <= maxAge + SMALL; age = nextDepth) {
			final String buffer = SB.floatString(age, scheme.getPrecision());
			xpos = x + getXPos(age, bp);
			y2 = y1 - 2;
			g.drawLine(xpos, y1, xpos, y2);
			ypos = y2;
			// Left to right, a label needs more than one text height past the previous label;
			// right to left, any leftward move is enough.
			if (xPreviousLabel == null || bp.getAgeLeftToRight() && xpos > xPreviousLabel + h || !bp.getAgeLeftToRight() && xpos < xPreviousLabel) {
				g.drawStringVertical(buffer, xpos + h / 2, ypos);
				xPreviousLabel = xpos;
			}
			nextDepth = age + scheme.getLabelInterval();
			age += scheme.getTickInterval();
			for (; age < nextDepth && age <= maxAge; age += scheme.getTickInterval()) {
				xpos = x + getXPos(age, bp);
				y2 = y1 - 1;
				g.drawLine(xpos, y1, xpos, y2);
			} // draw ticks at sub-sub intervals
		}
		g.setClip(null);
		drawHorzOutline(g, x, y, cp, bp);
		return getWidth(bp);
	}

	/**
	 * With a well, depths come from its header. Sea bed is hidden when the SB value is at most 0
	 * or the section is an outcrop, and RT is hidden for outcrops. A WellBlock without a well uses
	 * fixed depths 30, 10, 20 and 90; any other block draws nothing. Each marker is scaled as MD
	 * and offset by y plus the panel header height.
	 */
	private void drawExtras(final SBGraphics g, final float x, final float y, final ChartProperties cp, final Chart.Mode mode, final BlockProperties bp) {
		boolean showSB = true, showRT = true;
		float seabed, rotaryTable, seaLevel;
		double tdepth;
		if (block.getWell() != null) {
			seabed = block.getWell().getHeader().getSBDepth();
			rotaryTable = block.getWell().getHeader().getRTDepth();
			seaLevel = block.getWell().getHeader().getSLDepth();
			tdepth = block.getWell().getHeader().getTD();
			if (block.getWell().getHeader().getSBValue() <= 0 || block.getWell().getSectionType() == SectionType.OUTCROP) showSB = false;
			if (block.getWell().getSectionType() == SectionType.OUTCROP) showRT = false;
		} else if (block instanceof WellBlock) {
			seabed = 30;
			rotaryTable = 10.0f;
			seaLevel = 20.0f;
			tdepth = 90.0;
		} else return;
		float sb;
		if (p.seaBed && showSB) {
			sb = block.scale(seabed, BlockProperties.ScaleType.MD) + y + getPanelHeaderHeight(cp, mode);
			drawAccent(g, x, sb, "SB", cp, bp);
		}
		float td;
		// TD is marked only when it lies below the top MD limit and, within tolerance, not beyond
		// the bottom limit.
		if (p.TD && tdepth > block.getMDLimit(true) && DepthUtils.ltOrEqWithinTolerance(tdepth, (block.getMDLimit(false)))) {
			td = block.scale((float) tdepth, BlockProperties.ScaleType.MD) + getPanelHeaderHeight(cp, mode) + y;
			drawAccent(g, x, td, "TD", cp, bp);
		}
		float rt;
		if (p.showRotartyTableDepth && showRT) {
			rt = block.scale(rotaryTable, BlockProperties.ScaleType.MD) + y + getPanelHeaderHeight(cp, mode);
			drawAccent(g, x, rt, "RT", cp, bp);
		}
		float sl;
		if (p.showSeaLevelDepth) {
			sl = block.scale(seaLevel, BlockProperties.ScaleType.MD) + y + getPanelHeaderHeight(cp, mode);
			drawAccent(g, x, sl, "SL", cp, bp);
		}
	}

	/**
	 * Draws a full-width accent line and bold text 1 unit above it, ending near 1.5 column widths,
	 * or at the panel width when the panel is one column; stroke, colour and font are left
	 * changed.
	 */
	private void drawAccent(final SBGraphics g, final float x, final float accentPos, final String text, final ChartProperties cp, final BlockProperties bp) {
		g.setColor(cp.accent);
		g.setStroke(0.2f);
		g.drawLine(x, accentPos, x + getWidth(bp), accentPos);
		g.setFont(cp.font, Font.BOLD, cp.getFontSizePanel());
		g.drawString(text, x + (getWidth(bp) > p.width ? p.width * 1.5f : getWidth(bp)) - g.stringWidth("TD") - 1, accentPos - 1);
	}

	/**
	 * At each boundary between scale sections with different scales, draws a line, a zig-zag at
	 * the centre, and the scales above and below as vertical text. Tall segments are 4/3 and short
	 * ones 4/9 over a 4-unit span, giving about 3 zigs against 9. For depth scales, the tall side
	 * is above when the upper scale is smaller; AGE reverses the comparison.
	 */
	private void drawScaleChanges(final SBGraphics g, final float x, final float y, final ChartProperties cp, final Chart.Mode mode, final BlockProperties bp) {
		if (block.getProp().getnScaleSections() == 1) return;
		g.setColor(cp.accent);
		g.setFontSize(cp.getFontSizeTiny());
		final float centre = x + getWidth(block.getProp()) / 2;
		final float symbolSize = 4f;
		final float bigWiggleHeight = (symbolSize / 3f) * 1.00f;
		final float smallWiggleHeight = (symbolSize / 3f) / 3f;

		for (int i = 1; i < block.getProp().getnScaleSections(); i++) {

			final float aboveScale = block.getProp().getScale(i - 1);
			final float belowScale = block.getProp().getScale(i);

			if (Math.abs(aboveScale - belowScale) == 0) continue;

			final float ypos = y + getPanelHeaderHeight(cp, mode) + block.scale(block.getProp().getMin(i), block.getProp().getScaleType());

			g.drawLine(x, ypos, x + getWidth(bp), ypos);

			boolean biggerWigglesAbove;

			if (block.getProp().getScaleType() == BlockProperties.ScaleType.AGE)
				biggerWigglesAbove = aboveScale > belowScale;
			else biggerWigglesAbove = aboveScale < belowScale;

			float aypos = ypos;
			boolean onTheLeft = true;

			while (aypos > ypos - symbolSize) {
				g.drawLine(centre - 1 * (onTheLeft ? 1 : -1), aypos, centre - 1 * (onTheLeft ? -1 : 1), aypos -= (biggerWigglesAbove ? bigWiggleHeight : smallWiggleHeight));
				onTheLeft = !onTheLeft;
			}

			// Scale values are shown truncated to whole numbers.
			final String scaleAboveString = "" + ((Float) aboveScale).intValue();

			g.drawStringVertical(scaleAboveString, x + p.width - 1, ypos - 1);

			float bypos = ypos;
			onTheLeft = true;

			while (bypos < ypos + symbolSize) {
				g.drawLine(centre - 1 * (onTheLeft ? 1 : -1), bypos, centre - 1 * (onTheLeft ? -1 : 1), bypos += (biggerWigglesAbove ? smallWiggleHeight : bigWiggleHeight));
				onTheLeft = !onTheLeft;
			}

			final String scaleBelowString = "" + ((Float) belowScale).intValue();

			g.drawStringVertical(scaleBelowString, x + p.width - 1, ypos + g.stringWidth(scaleBelowString) + 1);

		}
	}

	/**
	 * The primary type, or the block's own type when unset, is returned for primary if plottable.
	 * Otherwise, or for secondary, the alternative type is returned only when enabled, different
	 * from the primary type, and plottable; unset, it also defaults to the block's type.
	 */
	private PanelScaleProperties.ScaleType getScale(final boolean primary) throws SQLException {
		PanelScaleProperties.ScaleType scale = p.primaryType;
		if (scale == null) scale = PanelScaleProperties.getScaleType(block.getProp().getScaleType());
		if (primary && canPlot(scale)) return scale;
		if (!p.alternative) return null;
		PanelScaleProperties.ScaleType scale2 = p.alternativeType;
		if (scale2 == null) scale2 = PanelScaleProperties.getScaleType(block.getProp().getScaleType());
		if (scale2 != scale && canPlot(scale2)) return scale2;
		return null;
	}

	/**
	 * A WellBlock without a well can plot anything. Otherwise each target type is checked against
	 * the block's scale type, requiring a well, the interpretation's LOC, or TWT or TVD lists as
	 * needed. MD falls through to the final check, which needs a well and, for AGE or TWT blocks,
	 * LOC or a TWT list.
	 */
	private boolean canPlot(final PanelScaleProperties.ScaleType type) throws SQLException {
		if (block instanceof WellBlock && block.getWell() == null) return true;
		switch (type) {
		case _AGE:
			switch (block.getProp().getScaleType()) {
			case AGE:
				return true;
			case MD:
				return block.getWell() != null && block.getInterp().getLOC() != null;
			case TWT:
				return block.getWell() != null && block.getTWTList() != null;
			case TVD:
			case SUBSIDENCE:
				return block.getWell() != null && block.getTVDList() != null;
			default:
				assert false;
				return block.getWell() != null && block.getInterp().getLOC() != null;
			}
		case _TVD:
			switch (block.getProp().getScaleType()) {
			case MD:
				return block.getWell() != null;
			case TWT:
				return block.getWell() != null && block.getTWTList() != null;
			case AGE:
				return block.getWell() != null && block.getInterp().getLOC() != null;
			case TVD:
				return block.getWell() != null;
			case SUBSIDENCE:
				return true;
			default:
				assert false;
				return block.getWell() != null;
			}
		case _TWT:
			if (block.getProp().getScaleType() == BlockProperties.ScaleType.TWT) return true;
			if (block.getTWTList() == null) return false;
			return true;
		case _MD:
			break;
		default:
			assert false;
		}
		if (block.getWell() != null) switch (block.getProp().getScaleType()) {
		case AGE:
			return block.getInterp().getLOC() != null;
		case TWT:
			return block.getTWTList() != null;
		case TVD:
			return true;
		default:
			return true;
		}
		return false;
	}

	@Override
	public Object getObject(final float x, final float y, final ChartProperties cp, final BlockProperties bp, final float zoom) {
		return null;
	}

	@Override
	public String getTooltip(final float x, final float y, final ChartProperties cp, final BlockProperties bp, final float zoom) {
		return null;
	}

	/**
	 * Two columns when a distinct secondary scale exists; a database error assumes two.
	 */
	@Override
	public float getWidth(final BlockProperties bp) {
		try {
			return p.width * (getScale(false) != null && getScale(false) != getScale(true) ? 2 : 1);
		} catch (final SQLException sql) {
			sql.printStackTrace();
			return p.width * 2;
		}
	}

	@Override
	protected String getCaption() {
		// The caption is blank unless it is placed on top or there is no occurrence.
		if (getPanelOcc() != null && getPanelOcc().getCapOrient() != BlockTemplate.CaptionOrientation.TOP) return "";
		return "Scale";
	}

	@Override
	public void setProperties(final PanelProperties pp) {
		if (!(pp instanceof PanelScaleProperties)) throw new IllegalArgumentException("PanelScale cannot set properties to " + pp);
		p = (PanelScaleProperties) pp;
	}

	@Override
	public ChartBlock getBlock() {
		return block;
	}

	@Override
	public void setData(final ChartProperties cp, final double[][] sections) throws SQLException, SBException {
		// && binds before ||: LOC is loaded when the primary type is age, or when the alternative
		// is enabled and is age, as canPlot needs it for age scales.
		if (p.primaryType == PanelScaleProperties.ScaleType._AGE || p.alternative && p.alternativeType == PanelScaleProperties.ScaleType._AGE) if (block.getInterp() != null) block.getInterp().loadLOC(block.getWellID());
	}

	@Override
	public boolean hasData(final BlockProperties bp) {
		try {
			if (getScale(true) != null) return true;
			return getScale(false) != null;
		} catch (final SQLException sql) {
			sql.printStackTrace();
			return true;
		}
	}

	@Override
	public String toString() {
		return "Scale Panel";
	}

	@Override
	public PanelScaleProperties getProperties() {
		return p;
	}

	/**
	 * True only when an MD scale is shown while the block itself is not scaled in MD.
	 */
	@Override
	public boolean pipe() {
		try {
			final boolean hasMD = getScale(true) == PanelScaleProperties.ScaleType._MD || getScale(false) == PanelScaleProperties.ScaleType._MD;
			if (!hasMD) return false;
			return block.getProp().getScaleType() != BlockProperties.ScaleType.MD;
		} catch (final SQLException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * The block's depth units, swapped for their alternative when alternativeUnits is set.
	 */
	private char getUnits() {
		DepthUnits units = DepthUnits.getUnits(block.getProp().getUnits());
		if (p.alternativeUnits) units = DepthUnits.getAltUnits(units);
		return units.getChar();
	}
}
