/*
 * Draws a plan-view map of well tracks around a location well, with a key column, scale bar and
 * north arrow, and answers mouse tooltips with offsets from the spud. createWellList picks out the
 * wells from the well list that sit at the location well's latitude and longitude and have survey
 * points. setOffsets then uses those wells' east and north extremes to size the panel and place
 * the spud, so it must run after the list is rebuilt. Sizes and positions are kept unscaled and
 * passed through block.scale at draw time. getTooltip reverses this through unscale, and
 * calcDDepth matches the result against the survey points.
 */
package ixtenix.panel;

import java.awt.Color;
import java.awt.Font;
import java.awt.geom.Line2D;
import java.sql.SQLException;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import ixtenix.block.BlockProperties;
import ixtenix.block.CorrelationPoint;
import ixtenix.block.LocationBlock;
import ixtenix.core.Chart;
import ixtenix.core.ChartProperties;
import ixtenix.correlation.CorrelationType;
import ixtenix.graphics.SBGraphics;

import model3.TVDList;
import model3.TVDepth;
import model3.Well;
import model3.WellHeader;
import model3.project.WellList;

import com.stratadata.util.depth.DepthUtils;
import util.SB;

public class PanelProjectLocation extends SBPanel {

	WellList wellList;
	static final int   INNERMARGIN = 40;
	List<Well> wells = new LinkedList<>();
	private Well locWell = null;
	LocationBlock block;
	/**
	 * Spud position within the map, in the same unscaled units as width and height. setOffsets
	 * places it one inner margin beyond the most westerly and most northerly survey point.
	 */
	float spudX; // distance in metres (not scaled)
	float spudY;
	/**
	 * Panel size in unscaled units. The width includes the key column and both margins.
	 */
	float width = 0;
	float height = 0;
	float keyWidth = 400; // width in metres (unscaled)
	static int fontStyle = Font.PLAIN;
	char units = 'M';
	/**
	 * True when setOffsets found no non-zero east or north value, in which case draw shows a
	 * message instead of the map.
	 */
	boolean noOffsets = false;

	public PanelProjectLocation(WellList wellList, Well locWell, LocationBlock block) {
		super();
		this.wellList = wellList;
		this.locWell = locWell;
		this.block = block;
		init();
	}

	/**
	 * The well list is rebuilt first because setOffsets measures only the selected wells.
	 */
	public void setWellIndex(Well well) {
		this.locWell = well;
		createWellList(); // update the list of wells depending on the new header
		setOffsets();
	}

	public Well getWellIndex() {
		return locWell;
	}

	/**
	 * @param units the units to set
	 */
	public void setUnits(char units) {
		this.units = units;
	}

	/**
	 * @return the units
	 */
	public char getUnits() {
		return units;
	}

	private void init() {
		createWellList();
		setOffsets();
	}

	private void setOffsets() {
		// The extremes start at zero, so the bounds always include the spud itself even if every
		// survey runs in one direction.
		double maxE = 0, minE = 0, maxN = 0, minN = 0;
		try {
			for(Well well : wells) {
				TVDList tvdList = well.getTVDlist(false);
				Iterator<TVDepth> it = tvdList.getIterator();
				while(it.hasNext()) {
					TVDepth tvdepth = it.next();
					if(tvdepth.getEast() != null) {
						double east = tvdepth.getEast();
						if(east < minE) {
							minE = east;
						}
						if(east > maxE) {
							maxE = east;
						}
					}
					if(tvdepth.getNorth() != null) {
						double north = tvdepth.getNorth();
						if(north < minN) {
							minN = north;
						}
						if(north > maxN) {
							maxN = north;
						}
					}
				}
			}
		} catch (SQLException sqle) {
			sqle.printStackTrace();
		}
		System.out.println("maxE = " + maxE);
		System.out.println("minE = " + minE);
		System.out.println("maxN = " + maxN);
		System.out.println("minN = " + minN);
		// With east from -50 to 120 and north from -30 to 200: width is 120 + 50 + 400 + 80 = 650,
		// height is 200 + 30 + 240 = 470, spudX is 50 + 40 = 90 and spudY is 200 + 40 = 240.
		noOffsets = maxE == 0.0 && minE == 0.0 && maxN == 0.0 && minN == 0.0;
		width  = (float) maxE + (float) Math.abs(minE) + keyWidth + (2 * INNERMARGIN);
		System.out.println("width: " + width);
		height = (float) maxN + (float) Math.abs(minN) + 240;
		System.out.println("height: " + height);
		spudX  = (float) Math.abs(minE) + INNERMARGIN;
		System.out.println("spudX: " + spudX);
		spudY  = (float) Math.abs(maxN) + INNERMARGIN;
		System.out.println("spudY: " + spudY);
	}

	/**
	 * Collects the wells of the well list that share the location well's latitude / longitude
	 * and have a non-empty TVD list.
	 */
	private void createWellList() {
		System.out.println("creating well list... wellIndex is " + locWell);
		wells.clear();
		// locWell must be non-null whenever wellList is set. A missing latitude or longitude is
		// taken as 0.
		if(wellList != null) {
			WellHeader hdr = locWell.getHeader();
			System.out.println("Well: " + locWell);
			double latdec  = hdr.getLat_dec()  == null? 0 : hdr.getLat_dec().doubleValue();
			double longdec = hdr.getLong_dec() == null? 0 : hdr.getLong_dec().doubleValue();
			hdr.getGridX ();
			hdr.getGridY ();
			try {
				Iterator<Well> it = getDb().getWellService().getWellListWells(wellList.getID());
				while(it.hasNext()) {
					Well well = it.next();
					System.out.println("Comparing well: " + well);
					double wellLatDec  = well.getHeader().getLat_dec()  != null ? well.getHeader().getLat_dec().doubleValue(): 0;
					double wellLongDec = well.getHeader().getLong_dec() != null ? well.getHeader().getLong_dec().doubleValue() : 0;
					// A well matches when both coordinates differ in magnitude by under 0.01
					// degrees and have the same sign (or are both zero). So 57.100 matches 57.105,
					// but 0.004 does not match -0.004.
					if(	   Math.abs(Math.abs(wellLongDec) - Math.abs(longdec)) < 0.01 
							&& (wellLongDec > 0 && longdec > 0 || wellLongDec < 0 && longdec < 0 || wellLongDec == 0 && longdec == 0)
							&& Math.abs(Math.abs(wellLatDec ) - Math.abs(latdec )) < 0.01 
							&&  (wellLatDec  > 0 && latdec  > 0 || wellLatDec  < 0 && latdec  < 0 || wellLatDec  == 0 && latdec  == 0)) {
						// Wells without survey points are left out, which lets the drawing and
						// lookup code rely on a non-null TVD list.
						if(well.getTVDlist(false) == null || well.getTVDlist(false).getList().isEmpty()) {
							System.out.println("Well " + well + " had null or empty TVDList");
						} else {
							wells.add(well);
							System.out.println("adding well: " + well);
						}
						
					}
				}
			} catch(SQLException sqle) {
				sqle.printStackTrace();
			}
		}
		if(wells.isEmpty()) {
			System.out.println("No wells added to wells list.");
		}
	}

	private void drawWells(SBGraphics g, float x, float y, ChartProperties cp) {
		try {
			float imageLocX = x + block.scale(spudX);
			float imageLocY = y + block.scale(spudY);
			float keyY = y + cp.getFontSizePanel() +5;
			Color colour = Color.BLACK;
			// Spreads the 24-bit RGB range over the wells. With 4 wells the step is 16777216 / 8 =
			// 2097152, so starting from black the red channel rises by 32 per well.
			int colourInc = 16777216 / (wells.size() + 4);
			for(Well well: wells) {
				g.setStroke(2);
				g.setColor(colour);
				colour = new Color(colour.getRGB() + colourInc);
				TVDList tvdList = well.getTVDlist(false);
				if(tvdList == null) {
					System.out.println(well + " had a null TVDList - should not have been added to well list!");
				} else {
					Iterator<TVDepth> it = tvdList.getIterator();
					// Each track starts at the spud and joins consecutive survey points that have
					// both coordinates. Points missing either coordinate are skipped without
					// breaking the line.
					float lasteast = spudX;
					float lastnorth  = spudY;
					while(it.hasNext()) {
						TVDepth tvd = it.next();
						Double  east  = tvd.getEast ();
						Double  north = tvd.getNorth();
						if(east != null && north != null) {
							float ePos = east.floatValue() + spudX;
							float nPos = north.floatValue();
							if(nPos > 0) {
								nPos *= -1; // screen y grows downward, so north goes up
							} else {
								nPos = Math.abs(nPos);
							}
							// For example, with spudY at 240, north 50 is drawn at 190 and north
							// -30 at 270.
							nPos += spudY;
							g.drawLine(x + block.scale(lasteast), y + block.scale(lastnorth), x + block.scale(ePos), y + block.scale(nPos));
							lasteast = ePos;
							lastnorth  = nPos;
						}
					}
					g.setFont(cp.font, fontStyle, cp.getFontSizePanel());
					// Names are listed in the key column at the panel's right edge, one row per
					// well, in that well's track colour.
					g.drawString("" + well.getWellName(), x + block.scale(width) - block.scale(keyWidth) + 5, keyY);
					keyY += cp.getFontSizePanel() + 4;
				}
			}
			// drawing location of spud
			g.setColor(Color.red);
			g.setStroke(1);
			// A red cross 7 units across marks the spud.
			g.drawLine(x + block.scale(spudX) - 3.5f, y + block.scale(spudY)  , x + block.scale(spudX) + 3.5f, y + block.scale(spudY)     );
			g.drawLine(x + block.scale(spudX)       , y + block.scale(spudY) - 3.5f, x + block.scale(spudX)       , y + block.scale(spudY) + 3.5f);
		} catch(SQLException sql) {
			sql.printStackTrace();
		}
	}

	void drawScaleBar(SBGraphics g, float x, float y, ChartProperties cp) {
		// draw scale bar on the bottom left of the chart
		float offset = block.scale(100);
		// The bar sits above the bottom edge of the block, inset from the left by a scaled 100
		// units.
		float yPos = y + block.getHeight() - offset * 1.3f;
		float xPos = x + offset;
		// Each of the five segments is 100 m, or 200 ft expressed in metres, which is why the end
		// labels read 500m or 1000ft.
		float incr = units == 'M' ? 100 : DepthUtils.convToM(200, 'F');
		g.setColor(Color.BLACK);
		g.setStroke(.2f);
		boolean fill = false;
		for(int i = 0;i < 5;i++) {
			if(fill) {
				g.fillRect(xPos, yPos, block.scale(incr), block.scale(incr / 5), Color.BLACK);
			} else {
				g.drawRect(xPos, yPos, block.scale(incr), block.scale(incr / 5));
			}
			xPos += block.scale(incr);
			fill = !fill;
		}
		g.setFont(cp.font, fontStyle, cp.getFontSizePanel());
		// The ratio label uses the block's scale field truncated to an int.
		String string = "1:" + ((int)block.scale);
		g.drawStringAngleCentre(string, x + offset + (xPos - (x + offset)) / 2, yPos - g.stringHeight() / 2, 0, 0, 0);
		g.drawStringAngleCentre("0", x + offset, yPos + block.scale(incr/4) + g.stringHeight(), 0, 0, 0);
		g.drawStringAngleCentre((units == 'M'? "500":"1000") + (units == 'M' ? "m":"ft"), xPos, yPos + block.scale(incr/4) + g.stringHeight(), 0, 0, 0);
	}

	void drawNorthArrow(SBGraphics g, float x, float y) {
		float offset = block.scale(120);
		g.setStroke(.3f);
		// The shaft runs from offset to 2.5 times offset below the origin, with the N label above
		// its top. Two lines form the arrowhead at the top, and a short crossbar marks the lower
		// end.
		Line2D.Float line = new Line2D.Float(x + offset, y + offset, x + offset, y + offset * 2.5f);
		g.drawLine(line);
		g.drawStringAngleCentre("N", x + offset, y + offset - g.stringHeight() / 1.8f, 0, 0, 0);
		g.drawLine(line.x2 - offset / 6, line.y2 - offset / 4, line.x2 + offset / 6, line.y2 - offset / 4);
		g.drawLine(line.x1 - offset / 6, line.y1 + offset / 2, line.x1, line.y1);
		g.drawLine(line.x1 + offset / 6, line.y1 + offset / 2, line.x1, line.y1);
	}

	@Override
	public float draw(SBGraphics g, float x, float y, ChartProperties p, BlockProperties bp, Chart.Mode mode, EnumMap<CorrelationType, HashSet<CorrelationPoint>> cLines ) {
		g.setColor(Color.BLACK);
		g.setStroke(.2f);
		g.setFont(p.font, fontStyle, p.getFontSizePanel());
		String location = getCaption();
		float stringWidth = g.stringWidth(location);
		// When the caption is wider than the scaled panel, the stored width grows to fit it plus
		// 50 drawing units. This also widens the map area, because the key width stays fixed.
		if(stringWidth >= block.scale(width)) {
			System.out.println("increasing width");
			width = unscale(stringWidth + 50);
		}
		g.drawRect(x, y, block.scale(width), p.getPanelHeaderHeight());
		g.drawStringAngleCentre(location, x + block.scale(width) / 2, y + p.getPanelHeaderHeight() / 2 + g.stringHeight()+1, 0, 0, 0);
		g.setFont(p.font, fontStyle, p.getFontSizeHeader());
		g.drawStringAngleCentre("Project Location Map: " + wellList.getName(), x + block.scale(width) / 2, y + p.getPanelHeaderHeight() / 2, 0, 0, 0);
		if( ! noOffsets) {
			// draw map
			g.drawRect(x, y + p.getPanelHeaderHeight(), block.scale(width) - block.scale(keyWidth), block.scale(height)); // outer rectangle
			g.drawRect(x + (block.scale(width) - block.scale(keyWidth)), y + p.getPanelHeaderHeight(), block.scale(keyWidth), block.scale(height)); // key rectangle
			drawScaleBar(g, x, y + p.getPanelHeaderHeight(), p);
			drawNorthArrow(g, x, y + p.getPanelHeaderHeight());
			drawWells(g, x, y + p.getPanelHeaderHeight(), p);
		} else {
			g.setFont(p.font, fontStyle, p.getFontSizePanel());
			g.drawString("No northings / eastings found in deviation surveys.", x, y + p.getPanelHeaderHeight() + g.stringHeight() * 1.5f);
		}
		// Returns the scaled width as the horizontal space this panel used.
		float xpos = block.scale(width);
		return xpos;
	}



	@Override
	public String getCaption() {
		WellHeader hdr;
		// The caption uses the first matched well, falling back to the location well when none
		// matched.
		if(!wells.isEmpty()) {
			hdr = wells.get(0).getHeader();
		} else {
			hdr = locWell.getHeader();
		}
		String string = "Spud - Lat: "+ String.valueOf(hdr.getLatitudeCoordinate()) +" Long: "+String.valueOf(hdr.getLongitudeCoordinate());
		return string;
	}

	/**
	 * Get real coordinates of drawable coordinates.
	 */
	private float unscale(float f) {
		// Multiplies by the block's scale over 1000 to turn drawing units into the unscaled units
		// that width, spudX and spudY use.
		return (f * block.scale / 1000);
	}

	@Override
	public float getWidth(BlockProperties bp) {
		return width;
	}

	public float getHeight(BlockProperties bp) {
		return height;
	}

	@Override
	public Object getObject(float x, float y, ChartProperties cp, BlockProperties bp, float zoom) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public String getTooltip(float x, float y, ChartProperties cp, BlockProperties bp, float zoom) {
		// Only positions left of the key column give a reading.
		if(x < block.scale(width) - block.scale(keyWidth)) {
			String strg = "";
			float unscaledX = unscale(x);
			float unscaledY = unscale(y);
			float east, north;
			// Converts the position to an offset from the spud, with east positive to the right
			// and north positive upward. With spudX 90 and spudY 240, an unscaled point at (60,
			// 200) gives east -30 and north 40, shown as "40.0 m N, 30.0 m W".
			if(unscaledX < spudX) {
				east = Math.abs(spudX) - unscaledX;
				east *= -1;
			} else {
				east = unscaledX - Math.abs(spudX);
			}
			if(unscaledY > Math.abs(spudY)) {
				north = (unscaledY - spudY) * -1;
			} else {
				north = Math.abs(spudY) - unscaledY;
			}
			String ddepth = calcDDepth(east, north, zoom);
			
			// Magnitudes are printed to one decimal, and the signs become N/S and E/W. Any unit
			// other than 'M' is converted from metres and labelled ft.
			strg += units == 'M' ? SB.floatString(Math.abs(north), 1) : SB.floatString(DepthUtils.convFromM(Math.abs(north), units), 1);
			strg += north > 0 ? ((units == 'M' ? " m":" ft") + " N") : ((units == 'M' ? " m":" ft") + " S");
			strg +=  ", ";
			strg += units == 'M'? SB.floatString(Math.abs(east), 1) : SB.floatString(DepthUtils.convFromM(Math.abs(east), units), 1);
			strg += east > 0 ? ((units == 'M' ? " m":" ft") + " E") : ((units == 'M' ? " m":" ft") + " W");
			if( ! ddepth.isEmpty()) {
				strg += ", " + ddepth;
			}
			return strg;
		} else { // mouse is over key area
			return "";
		}
	}

	/** This method compares two values to see if they are the same (within a bracket) 
	 *  Used by calcDDepth
	 * @param east1 the first east value to compare
	 * @param east2 the second east value
	 * @param north1 the first north value
	 * @param north2 the second north value
	 * @param bracket the range
	 * @return true if values are the same.
	 */
	boolean compareNE(float east1, float east2, float north1, float north2, float bracket) {
		// Uses the same rule as createWellList: each pair must share a sign (or both be zero) and
		// differ in magnitude by less than bracket.
		if(  Math.abs(Math.abs(east1 ) - Math.abs(east2 )) < bracket 
		  && (east1   > 0 && east2   > 0 || east1  < 0 && east2  < 0 || east1  == 0 && east2  == 0)
		  && Math.abs(Math.abs(north1) - Math.abs(north2)) < bracket
		  && (north1  > 0 && north2  > 0 || north1 < 0 && north2 < 0 || north1 == 0 && north2 == 0)) {
			return true;
		}
		return false;
	}

	/**
	 * This method calculates a "ball park" drilled depth for the position over a TVD list of deviated wells 
	 * Called by getTooltip in this object
	 * @param east the east offset to calculate drilled depth
	 * @param north the N/S offset
	 * @param zoom the zoom level, used to size the match bracket
	 * @return ddepth and the corresponding well. 
	 */
	String calcDDepth(float east, float north, float zoom) {
		String string = "";
		// Zooming in narrows the match; for example, zoom 2 gives a bracket of 5.
		float bracket = 10 / zoom; // this is a rough pixel value max distance from TVDepth points
		if(wells.isEmpty()) {
			return string;
		}
		try {
			// The first survey point within the bracket wins, with wells searched in list order.
			// The labelled break leaves both loops as soon as it is found.
			l1: for(Well well : wells) {
				TVDList list = well.getTVDlist(false);
				if(list != null) {
					Iterator<TVDepth> it = list.getIterator();
					while(it.hasNext()) {
						TVDepth tvdepth = it.next();
						Double tvdN = tvdepth.getNorth();
						Double tvdE = tvdepth.getEast();
						if(tvdN != null && tvdE != null) {
							if(compareNE(tvdE.floatValue(), east, tvdN.floatValue(), north, bracket)) {
								double ddepth = tvdepth.getDDepth();
								// Drilled depth is converted from metres only when units is 'F'.
								if(units == 'F'){
									ddepth = DepthUtils.convFromM(ddepth, units);
								}	
								string += well.getWellName() + " DD: " + ddepth + (units == 'M'? "m":"ft");
								break l1;
							}
						}
					}
				}
			}
		}
		catch(SQLException sqle) {
			sqle.printStackTrace();
		}
		return string;
	}

    @Override
    public PanelProperties getProperties() {
        return null;
    }

    @Override
    public LocationBlock getBlock() {
        return block;
    }
	
}
