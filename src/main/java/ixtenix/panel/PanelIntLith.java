package ixtenix.panel;

import java.awt.Color;
import java.awt.Font;
import java.sql.SQLException;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

import javax.swing.undo.AbstractUndoableEdit;

import ixtenix.block.BlockProperties;
import ixtenix.block.ChartBlock;
import ixtenix.block.CorrelationPoint;
import ixtenix.block.WellBlock;
import ixtenix.core.Chart;
import ixtenix.core.ChartProperties;
import ixtenix.core.LithologyPattern;
import ixtenix.core.PanelOcc;
import ixtenix.core.PanelTemplate;
import ixtenix.correlation.CorrelationType;
import ixtenix.graphics.SBGraphics;

import model3.GrainSizeDepth;
import model3.GrainSizeList;
import model3.LithBase;
import model3.LithInterval;
import model3.LithQualifier;
import model3.Lithdesc;
import model3.Lithology;
import model3.SBdb;
import model3.Well;
import model3.WsWell;

import util.SB;
import util.SBException;
import util.SbugsCompoundEdit;

/**
 * Panel to display the interpreted lithology of the given well. This displays
 * the lithologies as well as qualifiers in the order: Stringers, accessories,
 * and then qualifiers.
 * 
 */
@SuppressWarnings("serial")
public class PanelIntLith extends SBPanel implements Observer {
	/**
	 * The given chart block containing the well.
	 */
	private final WellBlock block;
	/**
	 * The given properties of this panel.
	 */
	private PanelIntLithProperties p;
	/**
	 * The list of lithology and qualifiers to be drawn.
	 */
	private LinkedList<LithBase> list;
	/**
	 * The grain size values to be drawn.
	 */
	private GrainSizeList gsl;

	/**
	 * The number of Dunham groupings.
	 */
	static int nDunham = 6;

	/**
	 * The number of Wentworth groupings.
	 */
	static int nWentworth = 9;

	/**
	 * The Wentworth grainsize classification.
	 */
	static float[] wentValue = { 0.0039f, (float) (1. / 16),
			(float) (1. / 8), (float) (1. / 4), (float) (1. / 2), 1, 2, 4, 64 };

	/**
	 * The descriptions of the Wentworth grainsize subdivisions.
	 */
	static String[] wentText = { "Clay", "Silt", "VF snd", "F snd",
			"M snd.", "C snd.", "VC snd.", "Gran.", "Peb.", "Cobb." };

	/**
	 * The Dunham carbonate classification.
	 */
	static float[] dunhamValue = { (float) (1. / 40), (float) (1. / 5),
			(float) (4. / 5), (float) (16. / 5), 10, 32 };

	/**
	 * The descriptions of the Dunham carbonate subdivisions.
	 */
	static String[] dunhamText = { "Mdstn.", "Wckstn.", "Pckstn.",
			"Pckstn. (lean)", "Grnstn.", "Ftlstn.", "Rdstn." };

	/**
	 * Initialises a new interpreted lithology panel. The well is taken from the
	 * given chart block.
	 * 
	 * @param template
	 *            The template the create this panel from.
	 * @param block
	 *            The chart block containing a well to be drawn.
	 * @param occ
	 *            The panel occurrence frame within which to display the panel.
	 */
	public PanelIntLith(PanelTemplate template, WellBlock block, PanelOcc occ) {
		// Without a given occurrence, a new one is made from the template ID, so the panel always
		// has an occurrence frame.
		super(template, occ != null ? occ : new PanelOcc(template.getID()));
		assert template.getType() == PanelType.INTLITH;
		this.block = block;
		this.p = (PanelIntLithProperties) template.getProperties();
		init();
	}

	/**
	 * Initialises the panel.
	 */
	private void init() {
		if (block.getWell() != null) {
			// Later changes to the well reach this panel through update(), which only reacts to
			// lithology changes.
			block.getWell().addWeakObserver(this);
		}
	}

	/**
	 * Gets the chart block associated with this panel or null if none is set.
	 * 
	 * @return The chart block associated with this panel or null if none is
	 *         set.
	 */
	@Override
	public WellBlock getBlock() {
		return block;
	}

	/**
	 * Initialises the lithology list from the associated well.
	 */
	private void initLithology() {
		try {
			// The list is rebuilt on every call, so it always matches the well's current
			// intervals.
			list = new LinkedList<LithBase>();
			if (block.getWell() != null) {
				list.addAll(block.getWell().getLithIntervals());
				// Grain size is reloaded from the database on each call, before it is copied into
				// a new GrainSizeList.
				block.getWell().getGrainSize()
						.load(getDb(), block.getWell().getWellID());
				gsl = new GrainSizeList(block.getWell().getGrainSize());
			} else {
				// The example data is built once and shared by every panel without a well. list
				// and gsl then point at those shared static objects, so they must not be changed
				// in place.
				if (TEMPLATE_LITH == null) {
					initTemplateLithology(getDb(), TEMPLATE_LITH = new LinkedList<LithBase>(), TEMPLATE_GSL = new GrainSizeList());
				}
				list = TEMPLATE_LITH;
				gsl = TEMPLATE_GSL;
			}
		} catch (SQLException | SBException sql) {
			// On a database error the list may be only partly filled, and gsl keeps whatever it
			// held before.
			sql.printStackTrace();
		}
	}

	/**
	 * The smallest span in millimetres on the chart for an interval to be kept.
	 */
	private static float MM_FILTER_SPAN = 0.8f;
	/**
	 * The lithology interval template used if no well, is initialised upon
	 * first use.
	 */
	private static LinkedList<LithBase> TEMPLATE_LITH;
	/**
	 * The grain size depth values used if no well is found, initialised upon
	 * first use.
	 */
	private static GrainSizeList TEMPLATE_GSL;

	/**
	 * Scales a given well lithology to remove intervals which would only
	 * correspond to a sub-millimetre span on the chart. This method extends
	 * the previous stratum over following intervals of the same lithology or
	 * that are too thin to show. Merged intervals take the most popular
	 * lithology among the intervals merged into them.
	 * 
	 * @param db
	 *            The database.
	 * @param lithList
	 *            The lithology list to be scaled.
	 * @param chartScale
	 *            The scale of the chart.
	 * @return A new list of lithology intervals filtered for small slices,
	 *         with qualifiers kept. The originals are left untouched.
	 */
	public static LinkedList<LithBase> scaleLithologyIntervals(SBdb db,
			LinkedList<LithBase> lithList, float chartScale) {
		// Worked threshold: at chartScale 1000 an interval must be at least 1000 * 0.8 / 1000 =
		// 0.8 depth units thick to be kept on its own. Intervals that are kept unchanged are the
		// same objects as in the input, not copies.
		LinkedList<LithBase> scaledList = new LinkedList<LithBase>();
		LithInterval lastInterval = null;
		// Holds the total thickness per lithology for the stratum being built, so the dominant
		// lithology can be chosen when it is closed.
		HashMap<Lithology, Double> intervalMap = new HashMap<Lithology, Double>();
		for (LithBase base : lithList) {
			if (base instanceof LithInterval) {
				LithInterval interval = (LithInterval) base;
				if (lastInterval == null) {
					lastInterval = interval;
					// The first interval seeds the totals with its own thickness, so it competes
					// with the intervals merged into it.
					intervalMap.put(interval.getLithology(),
							interval.getBaseDepth() - interval.getTopDepth());
				} else if (lastInterval.getLithology().equals(
						interval.getLithology())
						|| (interval.getBaseDepth() - interval.getTopDepth() < (chartScale
								* MM_FILTER_SPAN / 1000))) {
					// A merge keeps the pending top and takes the new base, so any gap between the
					// two intervals is absorbed into the stratum.
					lastInterval = new LithInterval(db,
							lastInterval.getTopDepth(),
							interval.getBaseDepth(), lastInterval.getLithology());
					Double intervalOfLith = intervalMap.get(interval
							.getLithology());
					if (intervalOfLith == null) {
						intervalMap.put(interval.getLithology(),
								interval.getBaseDepth()
										- interval.getTopDepth());
					} else {
						// intervalOfLith is an unboxed local copy, so the new total has to be
						// written back into the map.
						intervalOfLith += interval.getBaseDepth()
								- interval.getTopDepth();
						intervalMap.replace(interval.getLithology(),
								intervalOfLith);
					}
				} else {
					// Find the most popular lithology in this interval.
					if (!intervalMap.isEmpty()) {
						Lithology popular = null;
						double largestDepth = 0;
						for (Lithology lith : intervalMap.keySet()) {
							// Only a strictly larger total wins. On a tie, the winner depends on
							// HashMap iteration order.
							if (intervalMap.get(lith) > largestDepth) {
								popular = lith;
								largestDepth = intervalMap.get(lith);
							}
						}
						// The stratum is rebuilt only when the dominant lithology differs from the
						// one it already carries.
						if (!lastInterval.getLithology().equals(popular)) {
							lastInterval = new LithInterval(db,
									lastInterval.getTopDepth(),
									lastInterval.getBaseDepth(), popular);
						}
					}
					scaledList.add(lastInterval);
					lastInterval = interval;
					intervalMap.clear();
					intervalMap.put(interval.getLithology(),
							interval.getBaseDepth() - interval.getTopDepth());
				}
			} else { // Qualifier not filtered.
				// Qualifiers pass straight through, while the pending interval is added later. In
				// the output a qualifier can therefore come before the interval it lies in.
				scaledList.add(base);
			}
		}
		// Closes the last pending stratum. An input with no intervals gives back only its
		// qualifiers.
		if (lastInterval != null) {
			scaledList.add(lastInterval);
		}
		return scaledList;
	}

	/**
	 * Initialises the given lithology list based on an example panel.
	 * 
	 * @param sbdb
	 *            The database.
	 * @param list
	 *            The given list to be populated with example data.
	 * @param gsl
	 *            optional grain size list to be populated.
	 * @throws SBException
	 * @throws SQLException
	 */
	static void initTemplateLithology(SBdb sbdb, List<LithBase> list,
			GrainSizeList gsl) throws SBException, SQLException {
		// Example column: two touching intervals, 10–30 and 30–60, with qualifiers at depths 20
		// and 40.
		list.add(new LithInterval(sbdb, 10, 30, sbdb.getLithdesc()
				.getLithology(1064)));
		list.add(new LithInterval(sbdb, 30, 60, sbdb.getLithdesc()
				.getLithology(1000)));
		LithQualifier q = new LithQualifier(null);
		q.setTopDepth(20);
		q.setLithology(sbdb.getLithdesc().getLithology(3034));
		q.setAlignment('C');
		q.setXpos(30.f);
		list.add(q);
		q = new LithQualifier(null);
		q.setTopDepth(40);
		q.setLithology(sbdb.getLithdesc().getLithology(3037));
		q.setAlignment('C');
		q.setXpos(70.f);
		list.add(q);
		q = new LithQualifier(null);
		q.setTopDepth(20);
		q.setLithology(sbdb.getLithdesc().getLithology(4010));
		q.setAlignment('L');
		list.add(q);

		// The samples run every 2 depth units from 10 to 60, which covers both example intervals.
		if (gsl != null) {
			gsl.add(new GrainSizeDepth(10, 0.2f));
			gsl.add(new GrainSizeDepth(12, 0.25f));
			gsl.add(new GrainSizeDepth(14, 0.7f));
			gsl.add(new GrainSizeDepth(16, 0.2f));
			gsl.add(new GrainSizeDepth(18, 0.1f));
			gsl.add(new GrainSizeDepth(20, 0.3f));
			gsl.add(new GrainSizeDepth(22, 0.25f));
			gsl.add(new GrainSizeDepth(24, 0.5f));
			gsl.add(new GrainSizeDepth(26, 0.7f));
			gsl.add(new GrainSizeDepth(28, 0.8f));
			gsl.add(new GrainSizeDepth(30, 0.7f));
			gsl.add(new GrainSizeDepth(32, 0.002f));
			gsl.add(new GrainSizeDepth(34, 0.003f));
			gsl.add(new GrainSizeDepth(36, 0.0025f));
			gsl.add(new GrainSizeDepth(38, 0.002f));
			gsl.add(new GrainSizeDepth(40, 0.001f));
			gsl.add(new GrainSizeDepth(42, 0.003f));
			gsl.add(new GrainSizeDepth(44, 0.0025f));
			gsl.add(new GrainSizeDepth(46, 0.001f));
			gsl.add(new GrainSizeDepth(48, 0.002f));
			gsl.add(new GrainSizeDepth(50, 0.01f));
			gsl.add(new GrainSizeDepth(52, 0.002f));
			gsl.add(new GrainSizeDepth(54, 0.001f));
			gsl.add(new GrainSizeDepth(56, 0.0025f));
			gsl.add(new GrainSizeDepth(58, 0.0035f));
			gsl.add(new GrainSizeDepth(60, 0.0025f));
		}
	}

	@Override
	public PanelIntLithProperties getProperties() {
		return p;
	}

	@Override
	public void setProperties(PanelProperties prop) {
		if (prop instanceof PanelIntLithProperties) {
			p = (PanelIntLithProperties) prop;
		} else {
			throw new IllegalArgumentException(
					"Attempt to set panel interpreted lithology properties to "
							+ prop);
		}
	}

	@Override
	public void drawBackground(SBGraphics g, float x, float y,
			ChartProperties cp, BlockProperties bp, Chart.Mode mode) {
		// True when bp is the block's own properties, or when it starts within 0.01 of the block
		// top. The visibility test then starts at the panel top and not at a scaled depth.
		boolean firstOrOnly = (bp == block.getProp() || Math.abs(bp.getMin()
				- block.getTopDepth()) < 0.01);
		// Only draw if visible.
		if (g.isVisible(x,
				(firstOrOnly ? 0 : block.scaleDepth(bp.getNormal() ? bp
						.getMin() : bp.getMax()))
						+ y
						+ getPanelHeaderHeight(cp, mode), this.getWidth(bp),
				bp.getHeight())) {
			drawSeaBed(g, cp, bp, block, block.getScaleConverter(), x, y
					+ getPanelHeaderHeight(cp, mode));
			g.setStroke(0.2f);
			// The lithology is reloaded on every background draw, including the grain size
			// database load.
			initLithology();
			if (p.grainSizeColumn.show()) {
				drawGrainSizeHeader(g, x, y, cp, mode, p.width,
						p.grainSizeColumn.width());
			}
			float topDepth, baseDepth;
			// The block's own properties show the whole well range. Any other properties show only
			// their own min/max window.
			if (bp == block.getProp()) {
				topDepth = block.getTopDepth();
				baseDepth = block.getBaseDepth();
			} else {
				topDepth = bp.getMin();
				baseDepth = bp.getMax();
			}
			if (p.scaleIntervals) {
				// This replaces the list field with the scaled list. getBndDepth,
				// canInsertInterval and isWithinInterval then work on the merged strata until the
				// next reload.
				list = PanelIntLith.scaleLithologyIntervals(getDb(), list,
						bp.getScale());
			}
			PanelIntLith.drawLithology(g, x, y, cp, bp, mode, list, p.width,
					p.grainSizeColumn.width(), block, p.drawQualifiers,
					p.grainSizeColumn.show() ? gsl : null, topDepth,
					baseDepth, block);
		} else if (cp.key != null && cp.keyIsVisible()) {
			// Even when not visible, every lithology is still put into the key, so the legend
			// stays complete.
			initLithology();
			for (LithBase base : list) {
				cp.getKeyData().putLithology(base);
			}
		}
	}

	@Override
	public float draw(SBGraphics g, float x, float y, ChartProperties cp,
			BlockProperties bp, Chart.Mode mode,
			EnumMap<CorrelationType, HashSet<CorrelationPoint>> cLines) {
		return x + this.getWidth(bp);
	}

	@Override
	protected String getCaption() {
		if (getPanelOcc() != null && getPanelOcc().getCaption() != null) {
			return getPanelOcc().getCaption();
		} else {
			return "Lithology";
		}
	}

	@Override
	protected String getSubCaption() {
		String lithTitle = null;
		if (p.grainSizeColumn.show()) {
			// Null means no subcaption.
			lithTitle = "and Grain Size";
		}
		return lithTitle;
	}

	/**
	 * Draws the Wentworth or Dunham classification for grain size. The left
	 * edge of the column should be drawn at the left plus the given panel
	 * width. The given grain size width is displayed as a 5 decade log number,
	 * starting at the minus 3 decade.
	 * 
	 * @param g
	 *            The graphics to draw the grain size classification to.
	 * @param x
	 *            The left bound of this panel (not the column).
	 * @param y
	 *            The top bound of this panel.
	 * @param cp
	 *            The associated chart properties.
	 * @param mode
	 *            The current display mode.
	 * @param panelWidth
	 *            The given panel width. The panel x position plus this value
	 *            will be taken as the left bound of this column.
	 * @param gsWidth
	 *            The given width to make the grain size clasification.
	 */
	private void drawGrainSizeHeader(SBGraphics g, float x, float y,
			ChartProperties cp, Chart.Mode mode, float panelWidth,
			float gsWidth) {
		float yTop = y + getPanelHeaderHeight(cp, mode);
		float yBase = yTop + block.scaleDepth(block.getBaseDepth());
		float tickHeight = 5;
		// The smaller font is used below 36 units of column width.
		g.setFont("Ariel", Font.PLAIN, gsWidth < 36 ? cp.getFontSizeSmall()
				: cp.getFontSize());
		g.setStroke(0.2f);
		g.drawLine(x + panelWidth, yTop, x + panelWidth, yTop - tickHeight);
		g.setColor(cp.foreground);
		// The first label sits at the column's left edge. Label i+1 is placed at boundary value i,
		// so each text array has one more entry than its value array.
		g.drawStringVertical(p.dunham ? dunhamText[0] : wentText[0], x
				+ panelWidth + g.stringHeightSB() / 2, yTop - tickHeight
				- .5f);
		g.setColor(Color.LIGHT_GRAY);
		g.drawLine(x + panelWidth, yTop, x + panelWidth, yBase);
		for (int i = 0; i < (p.dunham ? dunhamValue.length : wentValue.length); i++) {
			// Log scale over 5 decades from 0.001 to 100. Example: 1/16 gives (log10(0.0625) + 3)
			// / 5 ≈ 0.359, which is 17.96 units into a 50-unit column.
			float xpos = x
					+ panelWidth
					+ (float) ((Math.log10(p.dunham ? dunhamValue[i]
							: wentValue[i]) + 3) * gsWidth / 5);
			g.setColor(Color.LIGHT_GRAY);
			g.drawLine(xpos, yTop, xpos, yBase);
			g.setColor(cp.foreground);
			g.drawLine(xpos, yTop, xpos, yTop - tickHeight);
			g.drawStringVertical(p.dunham ? dunhamText[i + 1] : wentText[i + 1],
					xpos + g.stringHeightSB() / 2, yTop - tickHeight - .5f);
		}
	}

	/**
	 * Draws the given interpreted lithology. If there is a grain size list,
	 * the lithology column is drawn with a grain size curve along its right
	 * side.
	 * 
	 * @param g
	 *            SBGraphics to draw to.
	 * @param x
	 *            Left pixel.
	 * @param y
	 *            Top associated Chart y.
	 * @param cp
	 *            Associated chart properties.
	 * @param bp
	 *            The given block properties.
	 * @param mode
	 *            The given chart display mode.
	 * @param lithList
	 *            Lithology list.
	 * @param columnWidth
	 *            Column width in sbunits.
	 * @param gsWidth
	 *            The grain size classification width.
	 * @param wellBlock
	 *            The well block containing the lithology.
	 * @param qualifiers
	 *            True to draw qualifiers in the order: Stringers, accessories,
	 *            and lastly qualifiers.
	 * @param gsl
	 *            Optional grain size list. If not null, a grain size curve is
	 *            drawn for each interval with grain size values.
	 * @param topDepth
	 *            The first depth to draw.
	 * @param baseDepth
	 *            The last depth to draw.
	 * @param block
	 *            The chart block being drawn.
	 */
	static void drawLithology(SBGraphics g, float x, float y,
			ChartProperties cp, BlockProperties bp, Chart.Mode mode,
			List<LithBase> lithList, float columnWidth, float gsWidth,
			WellBlock wellBlock, boolean qualifiers, GrainSizeList gsl,
			float topDepth, float baseDepth, ChartBlock block) {
		float colTop = y + getPanelHeaderHeight(cp, mode, block);
		// Relies on lithList being ordered by top depth. The loop stops at the first interval
		// whose top lies below baseDepth.
		for (LithBase base : lithList) {
			if (!(base instanceof LithInterval)) {
				continue;
			}
			LithInterval interval = (LithInterval) base;
			if (interval.getTopDepth() > baseDepth) {
				break;
			}
			float yTop = colTop
					+ wellBlock.scaleDepth((float) interval.getTopDepth());
			// An interval crossing the top of the window is clipped to topDepth. One lying wholly
			// above it is skipped.
			if (interval.getTopDepth() < topDepth) {
				if (interval.getBaseDepth() < topDepth) {
					continue;
				}
				yTop = colTop + wellBlock.scaleDepth(topDepth);
			}
			float yBase = colTop
					+ wellBlock.scaleDepth((float) interval.getBaseDepth());
			if (interval.getBaseDepth() > baseDepth) {
				yBase = colTop + wellBlock.scaleDepth(baseDepth);
			}
			// Swaps the ends so that yTop is always the smaller value, whatever the sign of the
			// depth scale.
			if (yTop > yBase) {
				float temp = yTop;
				yTop = yBase;
				yBase = temp;
			}
			float[] xPoints = { x, x + columnWidth, x + columnWidth, x };
			float[] yPoints = { yTop, yTop, yBase, yBase };
			if (cp.key != null) {
				cp.getKeyData().putLithology(base);
			}
			if (gsl != null) {
				// Draw grain size curve.
				List<GrainSizeDepth> newDepths = new LinkedList<GrainSizeDepth>();
				for (GrainSizeDepth gsd : gsl) {
					// Takes the samples inside the interval, plus those within 0.001 of either
					// boundary, so neighbouring curves share their end points.
					if (Math.abs(interval.getTopDepth() - gsd.getDepth()) < 0.001
							|| Math.abs(interval.getBaseDepth() - gsd.getDepth()) < 0.001
							|| (gsd.getDepth() > interval.getTopDepth() && gsd
									.getDepth() < interval.getBaseDepth())) {
						newDepths.add(gsd);
					}
					// Relies on gsl being ordered by depth.
					if (gsd.getDepth() > interval.getBaseDepth()) {
						break;
					}
				}
				// At least two samples are needed to trace a curve. With fewer, the plain column
				// is drawn.
				if (newDepths.size() > 1) {
					float xPs[] = new float[newDepths.size() + 2];
					float yPs[] = new float[newDepths.size() + 2];
					// The polygon starts at the column's top-right corner, runs through the curve
					// points, and ends at the bottom-right corner.
					xPs[0] = xPoints[1];
					yPs[0] = yPoints[1];
					for (int i = 1; i < newDepths.size() + 1; i++) {
						xPs[i] = x
								+ columnWidth
								+ (float) ((Math.log10(newDepths.get(i - 1)
										.getGrainSize()) + 3) * gsWidth / 5);
						// A zero grain size makes log10 return negative infinity. That point is
						// then pulled back to the column's right edge.
						if (xPs[i] < 0) {
							xPs[i] = xPs[0];
						}
						yPs[i] = y + getPanelHeaderHeight(cp, mode, block)
								+ wellBlock.scaleDepth((float) newDepths.get(i - 1)
										.getDepth());
					}
					xPs[newDepths.size() + 1] = xPoints[2];
					yPs[newDepths.size() + 1] = yPoints[2];
					g.setColor(interval.getLithology().getBackColour());
					// The curve area is filled first and the pattern is drawn over the column
					// afterwards, so the pattern is not hidden by the fill.
					g.fillPolygon(xPs, yPs, xPs.length);
					LithologyPattern.draw(interval.getLithology(), g, xPoints,
							yPoints, 4, false, null, false);
					g.setColor(cp.foreground);
					g.setStroke(0.1f);
					g.drawLine(xPoints[0], yPoints[0], xPoints[1], yPoints[1]);
					g.drawPolyline(xPs, yPs, xPs.length, true);
					g.drawLine(xPoints[2], yPoints[2], xPoints[3], yPoints[3]);
				} else {
					LithologyPattern.draw(interval.getLithology(), g, xPoints,
							yPoints, 4, false, cp.foreground, false);
				}
			} else {
				// Off-screen culling is applied only when no grain size curve is drawn.
				if (!g.isVisible(xPoints[0], yPoints[0], xPoints[1]
						- xPoints[0], yPoints[2] - yPoints[1])) {
					continue;
				}
				LithologyPattern.draw(interval.getLithology(), g, xPoints,
						yPoints, 4, false, cp.foreground, false);
			}
		}
		// Draw qualifiers last in the nesting order.
		if (qualifiers) {
			// Stringers, accessories, then qualifiers.
			char[] qualifierOrder = { 'S', 'A', 'Q' };
			// Each later type is drawn over the earlier ones, so qualifiers end up on top.
			for (char plotQual : qualifierOrder) {
				for (LithBase base : lithList) {
					if (!(base instanceof LithQualifier)) {
						continue;
					}
					LithQualifier qual = (LithQualifier) base;
					if (qual.getType() != plotQual) {
						continue;
					}
					// Check within range.
					if (qual.getTopDepth() < wellBlock.getTopDepth()) {
						continue;
					}
					if (qual.getTopDepth() > wellBlock.getBaseDepth()) {
						continue;
					}
					if (cp.key != null) {
						cp.getKeyData().putLithology(base);
					}
					float xPos;
					float yTop = colTop
							+ wellBlock.scaleDepth((float) qual.getTopDepth());
					switch (qual.getType()) {
					case 'S':
						char alignment = qual.getAlignment();
						// For stringers, the x position is a percentage of the column width.
						// Example: 50% centred in a 40-unit column starts at x + 20 − 10 = x + 10
						// and is 20 units wide.
						float width = qual.getXpos(); // Width in percentage.
						// Anything over 100% is drawn full width from the left edge.
						if (width > 100) {
							width = 100;
							alignment = 'L';
						}
						switch (alignment) {
						case 'L':
							xPos = x;
							break;
						case 'C':
							xPos = x + columnWidth / 2 - (width / 200)
									* columnWidth;
							break;
						case 'R':
							xPos = x + columnWidth - (width / 100)
									* columnWidth;
							break;
						default:
							xPos = 0;
							break;
						}
						width = (width / 100) * columnWidth;
						LithologyPattern.drawStringer(qual.getLithology(), g,
								xPos, yTop, width, false, false, false);
						break;
					case 'A':
					case 'Q':
						// Accessories and qualifiers are placed at a percentage of the column
						// width. A symbol closer to either edge than its own width is moved inward
						// to keep it inside the column.
						xPos = x + qual.getXpos() / 100 * columnWidth;
						if (Math.abs(xPos - x) < qual.getLithology().getWidth()) {
							xPos = x + qual.getLithology().getWidth() / 2;
						} else if (x + columnWidth - xPos < qual.getLithology()
								.getWidth()) {
							xPos = x + columnWidth - qual.getLithology().getWidth()
									/ 2;
						}
						LithologyPattern.draw(qual.getLithology(), g, xPos,
								yTop, false, false, false);
						break;
					default:
						continue;
					} // End do draw switch.
				} // End for plot qual pass.
			} // End for qual order loop.
		} // end if drawQualifiers.
	}

	@Override
	public float getWidth(BlockProperties bp) {
		// The total width is the lithology column plus the grain size column.
		return p.width + p.grainSizeColumn.width();
	}

	/**
	 * Finds the nearest object positioned at the given x y screen coordinate
	 * position. An object can either be a LithInterval or a LithQualifier.
	 * Qualifiers are searched first.
	 * 
	 * @param x
	 *            The x position of the given pixel to search.
	 * @param y
	 *            The y position of the given pixel to search.
	 * @param cp
	 *            The chart properties.
	 * @param bp
	 *            The block properties of this panel.
	 * @param zoom
	 *            The current chart zoom factor.
	 * @return The interpreted lithology object closest to the given coordinates
	 *         or null if empty space. Objects returned can be either a
	 *         LithInterval or a LithQualifier.
	 */
	@Override
	public Object getObject(float x, float y, ChartProperties cp,
			BlockProperties bp, float zoom) {
		// Find which depth we hovered over.
		float depth = block.getDepth(y, bp);
		// Nearest depth bracket.
		float bracket = block.getBracket(1.25f, zoom, depth);
		// A tolerance of 4 percentage points of column width.
		float width_bracket = 4;
		try {
			// This searches the well's unscaled intervals, not the possibly scaled list, and
			// relies on them being ordered by top depth.
			for (LithBase base : block.getWell().getLithIntervals()) {
				if (base.getTopDepth() > depth + bracket) {
					break;
				} else if (base instanceof LithQualifier
						&& Math.abs(base.getTopDepth() - depth) < bracket) {
					LithQualifier qual = (LithQualifier) base;
					// The pointer x is turned into a percentage of the lithology column only, to
					// match the stored qualifier positions.
					float xpos = (x / p.width) * 100; // Percentage.
					switch (Lithdesc.getLithType(qual.getType())) {
					case ACCESSORY:
					case QUALIFIER:
						if (Math.abs(qual.getXpos() - xpos) < width_bracket) {
							return qual;
						}
						break;
					case STRINGER:
						float lhs = 0;
						switch (qual.getAlignmentType()) {
						case LEFT:
							lhs = 0;
							break;
						case CENTRE:
							// A centred stringer's left edge is 50 minus half its width, in
							// percent.
							lhs = 50 - qual.getXpos() / 2;
							break;
						case RIGHT:
							lhs = 100 - qual.getXpos();
							break;
						default:
							assert false;
							break;
						}
						if (xpos > lhs - width_bracket
								&& xpos < lhs + qual.getXpos() + width_bracket) {
							return qual;
						}
					default:
						break;
					}
				}
			}
			for (LithBase base : block.getWell().getLithIntervals()) {
				if (base instanceof LithInterval) {
					LithInterval interval = (LithInterval) base;
					// Bounds are strict, so a depth exactly on a boundary matches no interval.
					if (depth > interval.getTopDepth()
							&& depth < interval.getBaseDepth()) {
						return interval;
					}
				}
			}
		} catch (SQLException sql) {
			sql.printStackTrace();
		}
		return null;
	}

	@Override
	public String getTooltip(float x, float y, ChartProperties cp,
			BlockProperties bp, float zoom) {
		float depth = block.getDepth(y, bp);
		if (depth < block.getTopDepth() || depth > block.getBaseDepth()) {
			return null;
		}
		if (block.getWell() == null) {
			return null;
		}
		String depthString = SB.getDepthString(depth, block.getProp().getUnits(),
				1, block.getWell().getType());
		Object obj = getObject(x, y, cp, bp, zoom);
		if (obj != null) {
			if (obj instanceof LithInterval) {
				LithInterval lith = (LithInterval) obj;
				float bracket = block.getBracket(1.25f, zoom, depth);
				// Close to a boundary, the tooltip shows that boundary to 2 decimals. Otherwise it
				// shows the cursor depth to 1 decimal plus the description.
				if (Math.abs(lith.getTopDepth() - depth) < bracket) {
					return "Bnd: "
							+ SB.getDepthString(lith.getTopDepth(), block.getProp()
									.getUnits(), 2, block.getWell().getType());
				} else if (Math.abs(lith.getBaseDepth() - depth) < bracket) {
					return "Bnd: "
							+ SB.getDepthString(lith.getBaseDepth(), block.getProp()
									.getUnits(), 2, block.getWell().getType());
				}
				return depthString += " " + lith.toString();
			} else if (obj instanceof LithQualifier) {
				return depthString += " " + obj.toString();
			}
		}
		return depthString;
	}

	/**
	 * Locates the closest depth at the given panel y pixel position if the
	 * closest lithology change boundary is within one interval ruling distance.
	 * 
	 * @param y
	 *            The pixel y position to be searched.
	 * @param zoom
	 *            The current chart zoom factor.
	 * @return The closest depth at the given panel y pixel position if the
	 *         closest lithology change boundary is within one interval ruling
	 *         distance. Otherwise null.
	 */
	public Double getBndDepth(float y, float zoom) {
		float depth = block.getDepth(y, null);
		// list is filled only by initLithology during drawing. The first boundary in list order
		// within the bracket is returned, which is not necessarily the nearest one.
		for (LithBase base : list) {
			if (base instanceof LithInterval) {
				LithInterval lith = (LithInterval) base;
				float bracket = block.getBracket(1.25f, zoom, depth);
				if (Math.abs(lith.getTopDepth() - depth) < bracket) {
					return lith.getTopDepth();
				} else if (Math.abs(lith.getBaseDepth() - depth) < bracket) {
					return lith.getBaseDepth();
				}
			}
		}
		return null;
	}

	/**
	 * Gets the depth corresponding to a panel y position.
	 * 
	 * @param y
	 *            The given panel y position.
	 * @return The depth within the well range corresponding to a panel y
	 *         position. Otherwise zero if outside the well range.
	 */
	public double getDepth(float y) {
		float depth = block.getDepth(y, null);
		// Bounds are strict. Depths at or beyond the well ends give 0.
		if (depth > block.getTopDepth() && depth < block.getBaseDepth()) {
			return depth;
		} else {
			return 0;
		}
	}

	@Override
	public String toString() {
		return "Interpreted Lithology";
	}

	/**
	 * Inserts a new Lithology qualifier into the interpreted lithology.
	 * 
	 * @param qual
	 *            The given qualifier to insert.
	 * @param xpos
	 *            The x position defining the horizontal placement within the
	 *            panel lithology column.
	 * @param ypos
	 *            The y position defining depth placement within the panel.
	 * @return The completed edit.
	 * @throws SBException
	 * @throws SQLException
	 */
	public AbstractUndoableEdit insertQualifier(Lithology qual, float xpos, float ypos) throws SBException, SQLException {
		assert qual.isQual();
		double depth = block.getDepth(ypos, null);
		// Convert from panel xpos to percentage width
		float x = xpos / p.width * 100;
		LithQualifier.Builder builder = new LithQualifier.Builder(getDb(), depth, qual).xPos(x);
		SbugsCompoundEdit edit = block.getWell().addLithInterval(builder);
		// The edit is already applied when it is returned. The caller only has to register it for
		// undo.
		edit.doEdits();
		return edit;
	}
	
	/**
	 * Determines if it is possible to insert a lithology interval at the given
	 * y position. Depth ranges must not already overlap in such case.
	 * 
	 * @param ypos
	 *            The position to check for suitable insertion depth.
	 * @return True if the depth associated with the given panel y position lies
	 *         in a gap between two existing intervals, and false if it cannot
	 *         be inserted.
	 */
	public boolean canInsertInterval(float ypos) {
		double depth = block.getDepth(ypos, null);
		LithInterval lastInterval = null;
		for (LithBase base : list) {
			if (base instanceof LithInterval) {
				LithInterval interval = (LithInterval) base;
				if (lastInterval == null) {
					lastInterval = interval;
					continue;
				}
				// Only a strict gap between two consecutive intervals counts. Depths above the
				// first interval, below the last, or exactly on a boundary give false.
				if (depth > lastInterval.getBaseDepth()
						&& depth < interval.getTopDepth()) {
					return true;
				}
				lastInterval = interval;
			}
		}
		return false;
	}

	/**
	 * Determines if the depth at the given panel y position is within an
	 * already drawn interpreted lithology interval.
	 * 
	 * @param ypos
	 *            The pixel y position to check for a suitable insertion depth.
	 * @return True if the depth associated with the given panel y position is
	 *         within an existing interval.
	 */
	public boolean isWithinInterval(float ypos) {
		double depth = block.getDepth(ypos, null);
		for (LithBase base : list) {
			if (base instanceof LithInterval) {
				LithInterval interval = (LithInterval) base;
				if (depth > interval.getTopDepth()
						&& depth < interval.getBaseDepth()) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public void update(Observable o, Object arg) {
		if (o instanceof Well) {
			if (o == block.getWell()) {
				// Only lithology changes, passed either as a LithBase or as the LithBase.class
				// marker, mark the data as changed.
				if (arg instanceof LithBase || arg == LithBase.class) {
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

	@Override
	public boolean hasData(BlockProperties bp) {
		if (list == null) {
			// A null list means nothing has been drawn yet. The panel reports data so it is still
			// shown and can show the example lithology.
			return true; // Dummy data.
		} else {
			return !list.isEmpty();
		}
	}
	
	@Override
	public Float getDataBound(boolean upper) {
		if (list == null || list.isEmpty()) {
			return null;
		}
		if (upper) {
			// The upper bound is the first entry's top, which assumes the list is ordered by top
			// depth.
			return (float) list.getFirst().getTopDepth();
		} else {
			Double bound = null;
			for (LithBase lith : list) {
				// Intervals count by their base and qualifiers by their top depth.
				double val = (lith instanceof LithInterval) ? ((LithInterval) lith).getBaseDepth() : lith.getTopDepth();
				if (bound == null || val > bound) {
					bound = val;
				}
			}
			return bound != null ? bound.floatValue() : null;
		}
	}
	
	@Override
	public void fillWorkspaceWellData(SBdb ws, Set<Integer> dataTypes) throws SQLException, SBException {
		WsWell wsWell = ws.getWell(block.getWell().getWellID());
		float topDepth = block.getTopDepth();
		float baseDepth = block.getBaseDepth();
		List<LithBase> toFill = new LinkedList<LithBase>();
		for (LithBase li : block.getWell().getLithIntervals()) {
			if (li.getTopDepth() > baseDepth) {
				break;
			} else if (li.getTopDepth() >= topDepth || (li instanceof LithInterval && (((LithInterval) li).getBaseDepth() > topDepth))) {
				toFill.add(li);
			}
		}
		if (!toFill.isEmpty()) {
			wsWell.fillLithology(toFill);
			// Lithology data type.
			dataTypes.add(21);
		}
	}
	
}
