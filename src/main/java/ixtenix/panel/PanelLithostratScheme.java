package ixtenix.panel;

import com.stratadata.model3.scheme.Boundary;
import com.stratadata.model3.scheme.UnitEWBoundary;

import java.awt.Color;
import java.awt.Font;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Area;
import java.awt.geom.GeneralPath;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;

import ixtenix.block.BlockProperties;
import ixtenix.block.ChartBlock;
import ixtenix.block.CorrelationPoint;
import ixtenix.block.SchemeBlock;
import ixtenix.core.Chart;
import ixtenix.core.ChartProperties;
import ixtenix.core.LithologyPattern;
import ixtenix.core.PanelOcc;
import ixtenix.core.PanelTemplate;
import ixtenix.correlation.CorrelationType;
import ixtenix.graphics.SBGraphics;
import ixtenix.panel.panelIGDScheme.PanelIGDScheme;
import ixtenix.panel.panelIGDScheme.PanelIGDSchemeProperties;
import ixtenix.panel.panelIGDScheme.RenderingSummary;

import model3.IGDIntervalZone;
import model3.IGDScheme;
import model3.IGDUnitBase;
import model3.LithostratUnit;
import model3.LithostratUnitClass;

import ixtenix.util.colour.ColourUtils;
import util.SBException;

public class PanelLithostratScheme extends SBPanel {

	private PanelLithostratSchemeProperties p;
	private final SchemeBlock block;
	private List<RenderingSummary<IGDUnitBase>> drawnLabels = new ArrayList<>();

	static final float SHAZAM_HEIGHT = 4.0f;

	/**
	 * Generic Lithostratigraphy panel
	 * 
	 * @param template
	 * @param block
	 * @param occ
	 */
	protected PanelLithostratScheme(PanelTemplate template, SchemeBlock block, PanelOcc occ)
			throws SQLException, SBException {
		// Without an occurrence, a fresh one is created for the template's ID.
		super(template, occ != null ? occ : new PanelOcc(template.getID()));
		this.block = block;
		p = (PanelLithostratSchemeProperties) template.getProperties();
	}

	public PanelLithostratScheme(SchemeBlock block, IGDScheme scheme)
			throws SQLException, SBException {
		this.block = block;
		p = new PanelLithostratSchemeProperties(scheme, null);
	}

	@Override
	public float draw(SBGraphics g, float x, float y, ChartProperties cp, BlockProperties bp, Chart.Mode mode,
			EnumMap<CorrelationType, HashSet<CorrelationPoint>> cLines) {

		try {
			// 1. draw units
			drawUnits(g, x, y, cp, bp, mode);
			// 2. draw caption
			switch (mode) {
				case NORMAL:
				case HEADER_ONLY:
					// Captions start after the west label so they sit over the unit column.
					float xpos = x + (p.labelWest != null ? p.labelWest.getWidth() : 0);
					float fontSize = cp.getFontSizeHeader();
					g.setFont(cp.font, Font.PLAIN, fontSize);
					g.drawString(p.W, xpos + fontSize,
							y + getPanelHeaderHeight(cp, mode) - fontSize);
					g.drawString(p.E, xpos + p.columnWidth - fontSize - g.stringWidth(p.E),
							y + getPanelHeaderHeight(cp, mode) - fontSize);
			}
		} catch (SBException | SQLException e) {
			handleException(g, x, y, cp, bp, e);
		}

		// Returns the right-hand edge of the panel, whether or not drawing failed.
		return x + p.calcWidth();
	}

	/**
	 * Draw the main area of the panel, i.e. the units drawn in their columns and the time
	 * label on the correct side
	 * 
	 * @param g
	 * @param xpos
	 * @param y
	 * @param cp
	 * @param bp
	 * @param mode
	 * @throws SBException
	 * @throws SQLException
	 */
	private void drawUnits(SBGraphics g, float xpos, float y, ChartProperties cp, BlockProperties bp, Chart.Mode mode)
			throws SBException, SQLException {

		// Reset on every draw, so label hit-tests reflect only the last rendering.
		drawnLabels = new ArrayList<>();
		// draw label and caption if required
		if (p.labelWest != null)
			drawLabel(true, g, xpos, y, bp, cp, mode);

		float x = xpos + (p.labelWest != null ? p.labelWest.getWidth() : 0);

		if (p.columnWidth > 0) {

			// prepare data
			List<UnitForeground> foregrounds = setData(cp, null, bp);

			g.setColor(cp.foreground);
			for (UnitForeground f : foregrounds)
				f.draw(g, cp, null, x, y + getPanelHeaderHeight(cp, mode));
		}

		if (p.labelEast != null)
			drawLabel(false, g, x + p.columnWidth, y, bp, cp, mode);
	}

	protected List<UnitForeground> setData(ChartProperties cp, double[][] sections, BlockProperties bp)
			throws SBException {

		List<IGDUnitBase> bases = new ArrayList<>(p.scheme.getUnitBases());
		// addChild can only attach to foregrounds already in the list. A unit met before its
		// enclosing unit stays top-level, so this ordering must bring enclosing levels first.
		Collections.sort(bases, new IGDScheme.UnitHierComparator());

		List<UnitForeground> foregrounds = new ArrayList<>();

		for (IGDUnitBase base : bases) {
			if (!base.hasAges() || !p.plotHier(base.getHier()))
				continue;

			// Units touching or crossing the block's age limits are skipped entirely, not clipped.
			if (base.getLage() <= bp.getMin() || base.getUage() >= bp.getMax())
				continue;

			LithostratUnit unit = (LithostratUnit) base;

			float[] xPoints = new float[4];
			for (int i = 0; i < xPoints.length; i++)
				xPoints[i] = unit.getX(i) * p.columnWidth;
			float[] yPoints = new float[4];
			for (int i = 0; i < yPoints.length; i++) {
				double age = unit.getAge(i);
				yPoints[i] = block.getProp().scaleAge((float) age, false);
			}

			UnitForeground unitF = new UnitForeground(unit, xPoints, yPoints);
			if (cp.key != null && cp.keyIsVisible() && p.lithology && unit.getLithology() != null)
				cp.getKeyData().putLithology(unit);

			// check to see if it belongs under any of the higher level foregrounds already added
			boolean isChild = false;
			for (UnitForeground f : foregrounds) {
				if (f.addChild(unitF)) {
					isChild = true;
					break;
				}
			}
			// add to list if not child of an existing higher-level parent
			if (!isChild)
				foregrounds.add(unitF);
		}
		return foregrounds;
	}

	/**
	 * Sort of equivalent to facade for IGDUnitBase with positional information
	 */
	protected class UnitForeground {

		final LithostratUnitClass unit;
		protected final float[] xPoints, yPoints;
		Polygon polygon = null;
		protected ArrayList<UnitForeground> children;

		protected UnitForeground(LithostratUnitClass unit, float[] xPoints, float[] yPoints) {

			this.unit = unit;
			this.xPoints = xPoints;
			this.yPoints = yPoints;

			// This is checked only when assertions are enabled. Both arrays are indexed 0 to 3
			// throughout.
			assert xPoints.length == yPoints.length;

			// set polygon object
			int[] ageInts = new int[4];
			int[] xInts = new int[4];
			for (int i = 0; i < 4; i++) {
				// The polygon is built in unit coordinates (age, column fraction), not screen
				// ones. Scaling before truncating to int keeps precision, e.g. age 12.3456789
				// becomes 12345678 and x 0.5 becomes 50. addChild tests against these same scales.
				ageInts[i] = (int) (unit.getAge(i) * 1000000);
				xInts[i] = (int) (unit.getX(i) * 100);
			}

			polygon = new Polygon(xInts, ageInts, 4);
		}

		/**
		 * Add a child foreground if its polygon resides inside this instance's
		 * 
		 * @param child
		 * @return true if the child was added here or to one of the existing children
		 */
		protected boolean addChild(UnitForeground child) {
			// check hierarchy is correct first
			if (child.unit.getHier() <= unit.getHier())
				return false;

			// test first point on child upper bnd
			double childUWx = child.unit.getX(0) * 100;
			double childUWy = child.unit.getAge(0) * 1000000;

			// Polygon.contains can reject points lying exactly on the edge, so a child whose
			// upper-west corner coincides with this unit's upper-west corner is accepted by the
			// explicit corner comparison.
			if (!polygon.contains(childUWx, childUWy)
					&& ((int) childUWx != polygon.xpoints[0] || (int) childUWy != polygon.ypoints[0]))
				return false;

			// and now other point on child lower bnd
			double childLEx = child.unit.getX(2) * 100;
			double childLEy = child.unit.getAge(2) * 1000000;

			if (!polygon.contains(childLEx, childLEy)
					&& ((int) childLEx != polygon.xpoints[2] || (int) childLEy != polygon.ypoints[2]))
				return false;

			// if above true it must be contained in ONLY ONE - else double-drawing
			if (children != null)
				for (UnitForeground f : children)
					if (f.addChild(child))
						return true;

			if (children == null)
				children = new ArrayList<>();

			children.add(child);
			return true;
		}

		/**
		 * 
		 * @param g
		 * @param cp
		 * @param parentArea
		 * @param x
		 * @param y
		 * @return 2D array, one dimension is points, other is X then Y
		 */
		protected float[][] draw(SBGraphics g, ChartProperties cp, Area parentArea, float x, float y) {
			// translate smaller arrays around horizontally by x and vertically by y
			float[] ixPoints = new float[4];
			float[] iyPoints = new float[4];
			System.arraycopy(xPoints, 0, ixPoints, 0, 4);
			System.arraycopy(yPoints, 0, iyPoints, 0, 4);
			for (int i = 0; i < 4; i++) {
				ixPoints[i] += x;
				iyPoints[i] += y;
			}

			// cache some of the values in case of change
			float[] ixCache = new float[4], iyCache = new float[4];
			System.arraycopy(ixPoints, 0, ixCache, 0, 4);
			System.arraycopy(iyPoints, 0, iyCache, 0, 4);

			// alter coord positions to make sure unconformities overlap the enclosing unit
			if (parentArea != null) {
				float overlap = 1.0f;
				if (unit.getUBnd().isUnconformable()) {
					iyPoints[0] -= overlap;
					// Moves the corner along the slanted west edge rather than straight up. With
					// xPoints[0]=10, xPoints[3]=6, yPoints[0]=0, yPoints[3]=40, each unit of
					// overlap shifts x by 4/40 = 0.1.
					ixPoints[0] += (overlap * (xPoints[0] - xPoints[3]) / (yPoints[3] - yPoints[0]));
					iyPoints[1] -= overlap;
					ixPoints[1] -= (overlap * (xPoints[2] - xPoints[1]) / (yPoints[2] - yPoints[1]));
				}
				if (unit.getLBnd().isUnconformable()) {
					iyPoints[2] += overlap;
					iyPoints[3] += overlap;
				}
			}

			// set up shape, start point is UL corner of unit
			GeneralPath path = SBGraphics.createGeneralPath(ixPoints[0], iyPoints[0]);
			path.setWindingRule(Path2D.WIND_NON_ZERO);
			ArrayList<Shape> extraShapes = new ArrayList<>();

			// The unconformity outline is appended only for a unit drawn without a parent area.
			// Its stroke shape is kept to draw over the fill afterwards.
			if (unit.getUBnd().isUnconformable() && parentArea == null)
				extraShapes.add(g.appendUnconf(path, ixPoints[0], ixPoints[1], iyPoints[0], iyPoints[1],
						unit.getUBnd() == Boundary.QUNCF, true, true, false));
			else
				SBGraphics.appendLine(path, ixPoints[1], iyPoints[1]);

			appendEWBoundary(unit.getEBnd(), path, true, x, p.columnWidth, ixPoints[1], iyPoints[1], ixPoints[2],
					iyPoints[2]);

			if (unit.getLBnd().isUnconformable() && parentArea == null)
				extraShapes.add(g.appendUnconf(path, ixPoints[2], ixPoints[3], iyPoints[2], iyPoints[3],
						unit.getLBnd() == Boundary.QUNCF, true, true, false));
			else
				SBGraphics.appendLine(path, ixPoints[3], iyPoints[3]);
			appendEWBoundary(unit.getWBnd(), path, false, x, p.columnWidth, ixPoints[3], iyPoints[3], ixPoints[0],
					iyPoints[0]);

			Area thisArea = new Area(path);
			if (parentArea != null)
				thisArea.intersect(parentArea);

			Area bounds = new Area(new Rectangle2D.Float(
					x * 100, y * 100,
					p.columnWidth * 100, getBlock().getHeight() * 100));
			bounds.intersect(thisArea);
			Shape shape = bounds;
			// Everything until clearClip is clipped to the unit shape within the column and block
			// height.
			g.setClip(shape);

			// now draw onto the graphics
			if (p.lithology && unit.getLithology() != null)
				LithologyPattern.draw(
						unit.getLithology(),
						g, ixPoints, iyPoints, 4, false, null, true, true);
			else if (p.colours)
				g.fillShape(shape, unit.getColour());

			g.setStroke(0.15f);
			g.setColor(cp.foreground);

			// draw a shape over any unconformities (will only have been added if parent null)
			for (Shape extraShape : extraShapes)
				if (extraShape != null)
					g.drawShape(extraShape);

			// draw over any dodgy east-west boundary work

			drawEWboundary(unit.getWBnd(), g, false, x, p.columnWidth,
					ixCache[0], iyCache[0], ixCache[3], iyCache[3]);
			drawEWboundary(unit.getEBnd(), g, true, x, p.columnWidth,
					ixCache[1], iyCache[1], ixCache[2], iyCache[2]);

			// draw other stuff
			if (parentArea == null || !unit.getUBnd().isUnconformable())
				drawBoundary(
						unit.getUBnd(),
						ixCache[0], ixCache[1],
						iyCache[0], iyCache[1],
						g, 0.15f);

			if (parentArea == null || !unit.getLBnd().isUnconformable())
				drawBoundary(
						unit.getLBnd(),
						ixCache[3], ixCache[2],
						iyCache[3], iyCache[2],
						g, 0.15f);

			// reset clip
			g.clearClip();

			// draw children if they exist
			if (children != null) {
				for (UnitForeground child : children) {
					if (unit.getUBnd().isUnconformable() &&
							unit.getLine(true).ptLineDist(child.unit.getX(0), child.unit.getAge(0)) == 0 ||
							unit.getLBnd().isUnconformable() &&
									unit.getLine(false).ptLineDist(child.unit.getX(3), child.unit.getAge(3)) == 0)
						child.draw(g, cp, null, x, y);
					else
						child.draw(g, cp, null, x, y);
				}
			}
			// draw text if no children
			else {
				// The label is drawn only when the unit's top lies within the block's vertical
				// range.
				if (iyPoints[0] >= y &&
						iyPoints[0] < y + getBlock().getHeight()) {

					g.setFont(cp.font, Font.PLAIN, cp.getFontSizePanel());
					String label = p.useAbrs && unit.getAbr() != null && !unit.getAbr().isEmpty()
							? unit.getAbr() : unit.getName();

					float labelWidth = g.stringWidth(label);
					float labelHeight = g.stringHeightSB();

					// work out where to put the text
					float upperXdiff = Math.abs(xPoints[0] - xPoints[1]);
					float lowerXdiff = Math.abs(xPoints[3] - xPoints[2]);
					float labelX;

					// The label is centred on the narrower of the upper and lower edges, which
					// keeps it inside tapering units.
					if (upperXdiff < lowerXdiff)
						labelX = ixPoints[0] + upperXdiff / 2 - labelWidth / 2;
					else
						labelX = ixPoints[3] + lowerXdiff / 2 - labelWidth / 2;

					float upperYmax = Math.max(yPoints[0], yPoints[1]);
					float lowerYmin = Math.min(yPoints[3], yPoints[2]);
					// This centres the label between the lowest upper corner and the highest lower
					// corner. With upper y 10 and 12 and lower y 50 and 48, the centre is 12 +
					// 36/2 = 30, minus half the label height.
					float labelY = y + upperYmax + Math.abs(lowerYmin - upperYmax) / 2 - labelHeight / 2;

					Rectangle rect = g.getRectangle(labelX, labelY, labelWidth, labelHeight);

					// do not draw label text if text would run outside of polygon shape!
					Area test = new Area(shape);
					Area rectArea = new Area(rect);
					test.intersect(rectArea);

					// The intersection equals the rectangle only when the rectangle lies wholly
					// inside the shape. Otherwise a "*" marker is drawn instead.
					if (test.equals(rectArea)) {
						Color colour = unit.getColour();

						if (p.lithology && unit.getLithology() != null) {
							colour = unit.getLithology().getBackColour();
							g.setColor(colour); // lithologies need not be over white
							g.fillRect(labelX, labelY, labelWidth, labelHeight);
						}

						// The text colour is flipped when the fill is close to the foreground
						// colour, so the text stays readable.
						if (ColourUtils.isSimilarColour(colour, cp.foreground))
							g.setColor(cp.background);
						else
							g.setColor(cp.foreground);
						g.drawString(label,
								labelX,
								labelY + labelHeight);
					} else {
						// The label text goes into the key; its number is shown only when the key
						// is visible.
						int key = cp.getKeyData().putText(label);

						g.drawString("*" + (cp.keyIsVisible() ? key : ""),
								ixPoints[0],
								iyPoints[0] + cp.getFontSizePanel());
					}

				}
			}
			return new float[][] { ixCache, iyCache };
		}

		/**
		 * Find the 'lowest' UnitForeground containing this point including this UnitForeground
		 * 
		 * @param x
		 * @param y
		 * @return null if this UnitForeground does not contain the point
		 */
		protected UnitForeground containsPoint(float x, float y) {
			// These use the same hundredths scaling as the screen points. Fractions below 0.01 are
			// truncated.
			Point p = new Point((int) (x * 100), (int) (y * 100));

			int[] iyPoints = new int[4];
			int[] ixPoints = new int[4];
			for (int i = 0; i < xPoints.length; i++) {
				ixPoints[i] = (int) (xPoints[i] * 100);
				iyPoints[i] = (int) (yPoints[i] * 100);
			}
			if (new Polygon(ixPoints, iyPoints, 4).contains(p)) {
				if (children != null)
					for (UnitForeground child : children) {
						// Children are searched first, so the deepest containing unit is returned.
						UnitForeground childContainer = child.containsPoint(x, y);
						if (childContainer != null)
							return childContainer;
					}

				// else
				return this;
			}
			// else
			return null;
		}

		@Override
		public String toString() {
			return unit.toString();
		}
	}

	/**
	 * Draw labels appearing at either the right (east) or left (west) of the panel
	 * 
	 * @param west
	 * @param g
	 * @param xpos
	 * @param y
	 * @param bp
	 * @param cp
	 * @param mode
	 * @throws SQLException
	 * @throws SBException
	 */
	private void drawLabel(boolean west, SBGraphics g, float xpos, float y, BlockProperties bp, ChartProperties cp,
			Chart.Mode mode) throws SQLException, SBException {
		PanelIGDSchemeProperties label = west ? p.labelWest : p.labelEast;
		List<RenderingSummary<IGDUnitBase>> labelDrawSummary = PanelIGDScheme.drawUnitsAge(g, xpos,
				y + getPanelHeaderHeight(cp, mode),
				bp, cp, mode,
				true, true, true,
				block,
				label, label.getWidth(), null);
		if (!west) {
			// East label summaries have the east label's start position (total width minus east
			// label width) taken off their panel offset. getObject tests them with x measured
			// across the whole panel.
			float correction = getWidth(bp) - p.labelEast.getWidth();
			List<RenderingSummary<IGDUnitBase>> corrected = new ArrayList<>();
			for (RenderingSummary<IGDUnitBase> s : labelDrawSummary) {
				corrected.add(
						new RenderingSummary<>(
								s.getObject(),
								s.getDrawnAreaOfChart(),
								new Point2D.Float(
										s.getPanelOffset().x - correction,
										s.getPanelOffset().y)));
			}
			drawnLabels.addAll(corrected);
		} else {
			drawnLabels.addAll(labelDrawSummary);
		}

		float fontSize = cp.getFontSizeHeader();
		g.setFont(cp.font, Font.PLAIN, fontSize);
		g.setColor(cp.foreground);
		// Hierarchy columns run left to right for the west label and right to left from the label
		// width for the east one, so the two sides mirror each other.
		float total = west ? 0 : label.getWidth();
		for (int i = 0; i < label.nHier(); i++) {
			if (!label.plotHier(i))
				continue;
			if (!west)
				total -= label.hierWidth(i);
			// Hierarchy names are looked up one-based while label columns are zero-based.
			g.drawStringVertical(IGDIntervalZone.getHierName(p.getScheme().getIGDType(), i + 1),
					xpos + total + label.hierWidth(i) / 2 + g.stringHeightSB() / 2,
					y + getPanelHeaderHeight(cp, mode) - fontSize);
			if (west)
				total += label.hierWidth(i);

			g.drawLine(xpos + total, y + getPanelCaptionHeight(cp, mode,
					true),
					xpos + total, y + getPanelHeaderHeight(cp, mode));
		}
	}

	/**
	 * Draw an east or west boundary between two points
	 * 
	 * @param bnd
	 * @param g
	 * @param isEast
	 * @param x
	 * @param width
	 * @param leftX
	 * @param ypos1
	 * @param rightX
	 * @param ypos2
	 */
	static void drawEWboundary(UnitEWBoundary bnd, SBGraphics g,
			boolean isEast, float x, float width,
			float leftX, float ypos1,
			float rightX, float ypos2) {
		// set up shape, start point is the first point of the boundary
		GeneralPath p = SBGraphics.createGeneralPath(leftX, ypos1);
		appendEWBoundary(bnd, p, isEast, x, width, leftX, ypos1, rightX, ypos2);
		g.drawShape(p);
	}

	static void appendEWBoundary(UnitEWBoundary bnd, GeneralPath p,
			boolean isEast, float x, float width,
			float leftX, float ypos1,
			float rightX, float ypos2) {

		// check if the unit is too small for the specified boundary!
		if (bnd != UnitEWBoundary.NORMAL) {
			// A wavy boundary whose half-amplitude would cross the column edge falls back to a
			// straight line.
			if (isEast && (leftX + bnd.getAmplitude() / 2 > (x + width) || rightX + bnd.getAmplitude() / 2 > (x
					+ width)))
				bnd = UnitEWBoundary.NORMAL;
			else if (!isEast && (leftX - bnd.getAmplitude() / 2 < x || rightX - bnd.getAmplitude() / 2 < x))
				bnd = UnitEWBoundary.NORMAL;
		}
		if (bnd == UnitEWBoundary.NORMAL) {
			// start point has already been added - just add this point
			SBGraphics.appendLine(p, rightX, ypos2);
		} else {
			// will only work for nice little rectangles oriented in this sort of way
			boolean reverse = false;

			// The ends are swapped so the waves are generated top-down. The point list is reversed
			// afterwards so the path still runs from the original start to the original end.
			if (ypos2 < ypos1) {
				// if not then reverse needs to be applied, can't just reverse list of points
				// because the leftX/rightX is typically unimportant information that won't apply
				// properly to the coord in the same position in the reversed list!
				reverse = true;
				float tempy = ypos2;
				float tempx = rightX;
				ypos2 = ypos1;
				ypos1 = tempy;
				rightX = leftX;
				leftX = tempx;
			}

			List<Point2D.Float> points = new ArrayList<>();
			final float height = ypos2 - ypos1;
			// There is roughly one wave step per 4 units of height. A height of 10 gives
			// round(2.5) = 3 steps of 3.33 each.
			int iterations = Math.abs(Math.round(height / 4.0f));
			float iterationHeight = height / iterations;
			boolean goRight = isEast;

			float yCentre = ypos1 + iterationHeight / 2.0f;
			for (int i = 1; i <= iterations; i++) {
				// Each step is interpolated along the edge and offset alternately by half the
				// amplitude. The first offset goes outward on the east and inward on the west.
				float xCentre = leftX + ((rightX - leftX) / iterations * i);
				if (i > 1)
					yCentre += iterationHeight;

				if (goRight)
					xCentre += bnd.getAmplitude() / 2;
				else
					xCentre -= bnd.getAmplitude() / 2;
				goRight = !goRight;
				points.add(new Point2D.Float(xCentre, yCentre));
			}
			// This ends exactly on the target corner, so the path joins the next segment.
			points.add(new Point2D.Float(rightX, ypos2));
			if (reverse)
				Collections.reverse(points);

			for (Point2D.Float pt : points)
				SBGraphics.appendLine(p, pt.x, pt.y);
		}
	}

	/**
	 * Draw a boundary between two points
	 * 
	 * @param type boundary type
	 * @param leftX
	 * @param rightX
	 * @param ypos1
	 * @param ypos2
	 * @param g
	 * @param stroke
	 */
	static void drawBoundary(Boundary type,
			float leftX, float rightX,
			float ypos1, float ypos2,
			SBGraphics g,
			float stroke) {
		final float h = 1.75f;
		switch (type) {
			case PROB:
				g.setDashStroke(stroke, 2.5f);
				g.drawLine(leftX, ypos1, rightX, ypos2);
				break;
			case POSS:
				g.setDashStroke(stroke, 1.0f);
				g.drawLine(leftX, ypos1, rightX, ypos2);
				break;
			case UNCF:
			case QUNCF:
				g.setStroke(stroke);
				GeneralPath p;
				g.appendUnconf(
						p = SBGraphics.createGeneralPath(leftX, ypos1),
						leftX, rightX,
						ypos1, ypos2,
						type == Boundary.QUNCF, true, true, false);
				g.drawShape(p);
				break;
			default:
				g.setStroke(stroke);
				g.drawLine(leftX, ypos1, rightX, ypos2);
				break;
		}
		// Dashed strokes from PROB/POSS are replaced by a solid stroke, so later drawing is
		// unaffected.
		g.setStroke(stroke);
	}

	@Override
	public float getWidth(BlockProperties bp) {
		return p.calcWidth();
	}

	@Override
	public Object getObject(float x, float y, ChartProperties cp, BlockProperties bp, float zoom) {
		try {
			// The east label region is tested first. West label widths are then removed from x, so
			// the unit search uses column-relative x.
			if (p.labelEast != null && x > getWidth(bp) - p.labelEast.getWidth())
				return findDrawnLabelAtPoint(new Point2D.Float(x, y));
			if (p.labelWest != null) {
				if (x < p.labelWest.getWidth())
					return findDrawnLabelAtPoint(new Point2D.Float(x, y));
				else
					x -= p.labelWest.getWidth();
			}
			// The data is rebuilt on each query. setData also registers lithologies in the chart
			// key when the key is visible.
			List<UnitForeground> data = setData(cp, null, bp);
			for (UnitForeground unit : data) {
				UnitForeground found = unit.containsPoint(x, y);
				if (found != null)
					return found.unit;
			}
		} catch (SBException sbe) {
			// The error message is returned as the object, so getTooltip shows it.
			return sbe.getMessage();
		}

		return null;
	}

	private IGDUnitBase findDrawnLabelAtPoint(Point2D.Float point) {
		for (RenderingSummary<IGDUnitBase> drawnLabel : drawnLabels) {
			if (drawnLabel.getDrawnAreaOfPanel().contains(point)) {
				return drawnLabel.getObject();
			}
		}
		return null;
	}

	@Override
	public String getTooltip(float x, float y, ChartProperties cp, BlockProperties bp, float zoom) {
		Object o = getObject(x, y, cp, bp, zoom);
		if (o != null)
			return o.toString();
		else
			return null;
	}

	@Override
	protected String getCaption() {
		return getLithostratCaption();
	}

	protected String getLithostratCaption() {
		if (getPanelOcc() != null && getPanelOcc().getCaption() != null)
			return getPanelOcc().getCaption();
		else
			return p.getScheme().toString();
	}

	@Override
	public PanelLithostratSchemeProperties getProperties() {
		return p;
	}

	@Override
	public ChartBlock getBlock() {
		return block;
	}

	public IGDScheme getScheme() {
		return p.scheme;
	}

	@Override
	public void setProperties(PanelProperties p) {
		if (p instanceof PanelLithostratSchemeProperties) {
			this.p = (PanelLithostratSchemeProperties) p;
		} else {
			throw new IllegalArgumentException("Wrong type of properties for PanelLithostratScheme");
		}
	}
}
