/*
 * Renders a well chart panel of sequence-stratigraphic picks from one well interpretation. The
 * panel can show a disconformity column, up to three unit columns for hierarchy levels 1 to 3,
 * tract polygons and a pick column. setData does the heavy work: it rebuilds the inherited
 * chartObjects list and the unitColumns map, which the draw methods, width, hit-testing and export
 * methods then only read. setData must therefore run before any of them reflects new data. The
 * panel observes the loaded WellInterp and asks listeners to refresh when picks change.
 */
package ixtenix.panel;

import java.awt.Color;
import java.awt.Font;
import java.awt.geom.Rectangle2D;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

import ixtenix.block.BlockProperties;
import ixtenix.block.ChartBlock;
import ixtenix.block.CorrelationPoint;
import ixtenix.block.IBlockProperties;
import ixtenix.block.WellBlock;
import ixtenix.core.Chart;
import ixtenix.core.ChartProperties;
import ixtenix.core.PanelOcc;
import ixtenix.core.PanelTemplate;
import ixtenix.correlation.CorrelationType;
import ixtenix.data.ScaleConverter;
import ixtenix.graphics.SBGraphics;
import ixtenix.util.ChartObject;
import ixtenix.util.ChartObjectCompareDepth;
import ixtenix.util.DrawZone;

import model3.IGDIntervalZone;
import model3.IGDScheme;
import model3.IGDUnit;
import model3.InterpHdr;
import model3.LOC;
import model3.SBdb;
import model3.SQPick;
import model3.Sample;
import model3.SbugsSampleObject;
import model3.Surface;
import model3.TVDList;
import model3.WellInterp;
import model3.WsWell;

import com.stratadata.util.depth.DepthUtils;
import util.SBException;

/**
 * The panel is registered as an Observer of its WellInterp in init, so update receives pick-change
 * notifications for the lifetime of that weak registration.
 */
public class PanelSQPicks extends PanelSequences implements Observer{
	/**
	 * Supplies the well, the scale converter, depth-to-y scaling and header heights; every y
	 * position stored by this panel is in this block's scaled space.
	 */
	private final WellBlock block;
	/**
	 * Key 0 holds disconformity zones and keys 1 to 3 hold unit zones for each hierarchy level.
	 * After setData, levels that are not plotted map to null rather than being absent, so readers
	 * must check for both null and empty.
	 */
	private final HashMap<Integer, LinkedList<DrawZone>> unitColumns = new HashMap<Integer, LinkedList<DrawZone>>();
	/**
	 * When occ is null, a fresh PanelOcc is made from the template ID before the superclass sees
	 * it. The cast of the template properties assumes a sequences template is supplied.
	 */
	public PanelSQPicks(PanelTemplate template, WellBlock block, PanelOcc occ)
			throws SQLException, SBException {
		super(template, occ!=null ? occ :new PanelOcc(template.getID()));
		this.block = block;
		p = (PanelSequencesProperties) template.getProperties();
		init();
	}
	
	/**
	 * Loads all interpretations of the well and then fully loads the one this block uses, so
	 * setData can read its picks without further loading. A block with no well skips this, and
	 * setData later falls back to template data.
	 */
	private void init() throws SQLException, SBException{
		if(block.getWell()!=null){
			block.getWell().loadInterps();

			WellInterp interp =block.getWell().getInterp(getInterpID(block));
			block.getWell().loadInterp(interp); //this makes sure everything is loaded
			interp.addWeakObserver(this);
		}
	}

	/**
	 * Uses the well's own data model when there is a well; otherwise it falls back to the panel's
	 * database.
	 */
	@Override
	SBdb getDataModel(){
		if(block.getWell()!=null)return block.getWell().getDataModel();
		return getDb();
	}

	/**
	 * The tooltip is built only when the hit-test resolves to a real SQPick. The header string
	 * returned for empty space, and template PseudoPicks, both give null here.
	 */
	@Override
	public String getTooltip(float x, float y, ChartProperties cp, BlockProperties bp,
			float zoom) {
		Object o=getObject(x, y, cp, bp, zoom);
		if(o instanceof SQPick){
			SQPick pick = (SQPick)o;
			return pick.getName()+"  "+pick.getSample()+ " Bnd: "+pick.getBnd();
		}
		return null;
	}

	/**
	 * Hit-tests by y alone: x is ignored, so a click anywhere across the panel width matches.
	 */
	@Override
	public Object getObject(float x, float y, ChartProperties cp, BlockProperties bp,
			float zoom) {
		// The tolerance shrinks as zoom grows, so it stays roughly constant on screen; at zoom 2
		// the bracket is 1.25, giving a 2.5-unit window around each pick.
		final float BRACKET=2.5f/zoom;
		for (Iterator<ChartObject> iterator = chartObjects.iterator(); iterator.hasNext();) {
			ChartObject chartPick = iterator.next();
			float yPos = chartPick.getyPos();
			// Strict inequalities, so a click exactly 2.5/zoom away from a pick misses it.
			if(yPos-BRACKET<y && yPos+BRACKET>y){
				try {
					// The depth test rejects picks drawn in another sub-block whose y positions
					// happen to overlap this one. The first matching pick in depth order wins.
					if(chartPick.getDepth()>bp.getMin() && chartPick.getDepth()<bp.getMax()){
						return chartPick.getO();
					}
				} catch (SBException sbe) {
					sbe.printStackTrace();
				}
			}
		}

		// A non-null fallback, so callers always get an object; getTooltip then returns null for
		// it because it is not an SQPick.
		return "Sequence picks panel";
	}

	/**
	 * The tolerance uses the same 2.5/zoom as getObject. Any failure, including a block with no
	 * well, is printed and gives null.
	 */
	public Sample getSample(float x, float y, float zoom, ChartProperties cp) {
		float depth = block.getDepth(y);
		try {
			return block.getWell().getSampleNearest(depth, 2.5f/zoom,cp.correctDepths,cp.correctCuttings);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}
	/**
	 * The whole suffix building is wrapped so a missing well or interpretation still yields at
	 * least the "Sequence picks" prefix, possibly with the scheme part.
	 */
	@Override
	public String toString() {
		String string = "Sequence picks";
		try {
			if(p.getScheme()!=null){
				string += " : "+p.getScheme();
			}else{
				string += " : All Schemes";
			}
			string+=" : "+block.getWell().getInterp(getInterpID(block));
		} catch (Exception e) {
			
		}
		return string;
	}

	/**
	 * Draws only the background layer of each column (foreground false). The column order and
	 * x-advance here must match draw so that backgrounds line up under foregrounds.
	 */
	@Override
	public void drawBackground(SBGraphics g, float x, float y, ChartProperties cp,
			BlockProperties bp, Chart.Mode mode) {
		ScaleConverter sc = block.getScaleConverter();
        if (!isVisible(g, x, y, bp, cp, mode, sc))
            return ;
        Rectangle2D.Float panelAreaNoHeader = getPanelDrawingAreaNoHeader(x, y, bp, cp, mode, sc);
        float xpos=x;
		float topy=y+block.getPanelHeaderHeight(cp,mode);
		// A block is first-or-only when it is the whole block or its range starts at the top
		// depth. Only such a block owns the header area; lower sub-blocks are shifted down by the
		// scaled depth of their start.
		boolean firstOrOnly = bp==block.getProp() || sc.isTopDepth(bp.getMin());
		// For a reversed scale (getNormal false), the sub-block starts at its max depth, hence the
		// choice between min and max.
		if(!firstOrOnly){
			topy+=block.scaleMeasuredDepth(bp.getNormal()? bp.getMin(): bp.getMax(),sc);
		}
		drawSeaBed(g, cp, bp, block, sc, x, topy);
		try {

			// Disconformity backgrounds always advance x by the column width, even if there are no
			// zones, matching getWidth which adds that width whenever disconformities are enabled.
			if(p.isDrawDisconf()){
				drawDisconformities(g, xpos, y, topy, cp, bp, mode, false);
				xpos+=p.getDisconfColumnWidth();
			}
			// Unlike draw, this also checks plotHier; setData already nulls unplotted levels, so
			// drawUnits would return false for them anyway.
			for(int hier=1;hier<4;hier++){ //hierarchy level
				if(p.plotHier(hier)){
					if(drawUnits(g, xpos, y, topy, cp, bp, mode, false, hier, panelAreaNoHeader)){
						xpos+=p.getHierColumnWidth(hier);
					}
				}
			}
			// Polygons are drawn after the unit columns at the running x. draw has no matching
			// step, so tracts exist only in the background pass.
			if(p.isDrawTracts()){
				drawPolygons(g, xpos,y,cp, mode, bp,chartObjects);
			}
		} catch (Exception e) {
			handleException(g, x, y, cp, bp, e);
		}

	}
	/**
	 * Computes the panel body below its header. For a lower sub-block the body starts at the
	 * scaled start depth plus the header height. For the first block the header is skipped unless
	 * the mode is NO_HEADER.
	 */
	private Rectangle2D.Float getPanelDrawingAreaNoHeader(float x, float y, BlockProperties bp,
			ChartProperties cp, Chart.Mode mode, ScaleConverter sc) {
        boolean firstOrOnly = bp==block.getProp() || sc.isTopDepth(bp.getMin()); //this sub block may contain the sea-bed (or top), and so can draw the column caption
        float panelY = y;
        float height = bp.getHeight();
        // The header height is added in both branches for non-first blocks, but only outside
        // NO_HEADER for the first block.
        if(!firstOrOnly){
        	panelY+=block.scaleMeasuredDepth(bp.getNormal()?bp.getMin():bp.getMax(),sc);
        	panelY+=getPanelHeaderHeight(cp,mode);
        }else{
        	if(mode != Chart.Mode.NO_HEADER){
        		panelY+=getPanelHeaderHeight(cp,mode);
        	}
        }

    	float width = getWidth(bp);
		return new Rectangle2D.Float(x, panelY, width, height);
	}
	/**
	 * Widens the body rectangle upward to include the sub-header caption area for the first block.
	 * The band above it, panelExtCaptionHeight tall, is left out.
	 */
	private Rectangle2D.Float getDrawingAreaRect(float x, float y, BlockProperties bp,
			ChartProperties cp, Chart.Mode mode, ScaleConverter sc) {
		Rectangle2D.Float area=getPanelDrawingAreaNoHeader(x, y, bp, cp, mode, sc);
		// This test uses a 0.01 tolerance against the block top depth, whereas the other
		// first-or-only checks use sc.isTopDepth.
		boolean firstOrOnly = bp==block.getProp() || Math.abs(bp.getMin()-block.getTopDepth())<.01;
		if(firstOrOnly){
			if(mode != Chart.Mode.NO_HEADER){
				float subHeaderHeight = getPanelHeaderHeight(cp,mode)-cp.panelExtCaptionHeight;
				area.y-=subHeaderHeight;
				area.height+=subHeaderHeight;
			}
		}
		return area;
	}
	/**
	 * Foreground pass, returning the x just past the last column drawn. Columns go left to right:
	 * disconformities, hierarchy levels 1 to 3, then picks, and x advances only for columns
	 * actually drawn.
	 */
	@Override
	public float draw(SBGraphics g, float x, float y, ChartProperties cp, BlockProperties bp,
			Chart.Mode mode, EnumMap<CorrelationType, HashSet<CorrelationPoint>> cLines) {
		ScaleConverter sc = block.getScaleConverter();
		Rectangle2D.Float panelAreaWithHeader= getDrawingAreaRect(x, y, bp, cp, mode, sc);
		Rectangle2D.Float panelAreaNoHeader = getPanelDrawingAreaNoHeader(x, y, bp, cp, mode, sc);
		// Off-screen panels are skipped cheaply, but the returned x still advances by the full
		// width, so panels to the right keep their positions.
		if(!g.isVisible(panelAreaWithHeader))return x+panelAreaWithHeader.width;

		float xpos=x;
		float topy=y+block.getPanelHeaderHeight(cp,mode);
		boolean firstOrOnly = bp==block.getProp() || sc.isTopDepth(bp.getMin()); //this sub block may contain the sea-bed (or top), and so can draw the column caption
		if(!firstOrOnly){
			topy+=block.scaleMeasuredDepth(bp.getNormal()? bp.getMin(): bp.getMax(),sc);
		}
		float hdrFontSize = cp.getFontSizeHeader();

		// The clip confines all drawing to the panel with its header. The finally block resets it
		// to null, even on the early return in the catch.
		g.setClip(panelAreaWithHeader.x, panelAreaWithHeader.y, panelAreaWithHeader.width, panelAreaWithHeader.height);
		try {
			// Only the first-or-only block draws the rotated caption and the full-height column
			// dividers. Lower sub-blocks draw just the two vertical edges over their own depth
			// span.
			if(p.isDrawDisconf()){
				drawDisconformities(g, xpos, y, topy, cp, bp, mode, true);
				g.setStroke(.2f);
				g.setFont(cp.font,Font.PLAIN,hdrFontSize);
				g.setColor(cp.foreground);
				// In header modes the right divider starts below the extended caption band; in
				// NO_HEADER it runs from y.
				if(firstOrOnly){
					if(mode != Chart.Mode.NO_HEADER){
						g.drawStringVertical("Disconformities", xpos+p.getDisconfColumnWidth()/2, y+getPanelHeaderHeight(cp,mode)-hdrFontSize, cp.panelSubHeaderHeight-hdrFontSize, true, false,true);//centre
						g.drawLine(xpos+p.getDisconfColumnWidth(), y+cp.panelExtCaptionHeight, xpos+p.getDisconfColumnWidth(), y+bp.getHeight()+getPanelHeaderHeight(cp, mode));
					}else{
						g.drawLine(xpos+p.getDisconfColumnWidth(), y, xpos+p.getDisconfColumnWidth(), y+bp.getHeight()+getPanelHeaderHeight(cp, mode));
					}
					g.drawLine(xpos, y, xpos, y+bp.getHeight()+getPanelHeaderHeight(cp, mode));

				}else{
					g.drawLine(xpos, topy, xpos, topy+bp.getHeight());
					g.drawLine(xpos+p.getDisconfColumnWidth(), topy, xpos+p.getDisconfColumnWidth(), topy+bp.getHeight());
				}
				xpos+=p.getDisconfColumnWidth();
			}
			// drawUnits returns false for null or empty levels, so unplotted or empty hierarchy
			// columns take no width and draw no caption.
			for(int hier=1;hier<4;hier++){ //hierarchy level

				if(drawUnits(g, xpos, y, topy, cp, bp, mode, true, hier, panelAreaNoHeader)){
					g.setStroke(.2f);
					g.setFont(cp.font,Font.PLAIN,hdrFontSize);
					float colWidth =p.getHierColumnWidth(hier);
					if(firstOrOnly){
						if(mode != Chart.Mode.NO_HEADER){
							String hierName = IGDIntervalZone.getHierName(10, hier);
							g.drawStringVertical(hierName, xpos+colWidth/2, y+getPanelHeaderHeight(cp,mode)-hdrFontSize, cp.panelSubHeaderHeight-hdrFontSize, true, false,true);//centre
							g.drawLine(xpos+colWidth, y+cp.panelExtCaptionHeight, xpos+colWidth, topy+bp.getHeight());
						}else{
							g.drawLine(xpos+colWidth, y, xpos+colWidth, topy+bp.getHeight());
						}
					}else{
						g.drawLine(xpos, topy, xpos, topy+bp.getHeight());
						g.drawLine(xpos+colWidth, topy, xpos+colWidth, topy+bp.getHeight());
					}
					xpos+=p.getHierColumnWidth(hier);

				}
			}
			// For a sub-block, picks are narrowed to the contiguous run in (min, max]. This works
			// because setData sorts chartObjects by depth. For example, with depths 100, 200 and
			// 300 and bp (150, 300], begin is 1 and end is 2, so subList(1, 3) passes the last two
			// picks.
			if(p.isDrawPicks()){
				if(block.getProp()!=bp){ //subBlock
					Integer begin=null;
					int end = 0;
					for (int i = 0; i < chartObjects.size(); i++) {
						ChartObject pp =chartObjects.get(i);
						double depth = pp.getDepth();
						if(depth>bp.getMin() && depth<=bp.getMax()){
							if(begin==null){
								begin = i; //first ChartObject within this sub bp
							}
							if(i>end){
								end =i; //last ChartObject within this sub bp
							}
						}
					}
					// When no pick falls inside the sub-block, begin stays null and no boundaries
					// are drawn. The pick column still takes its width below.
					if(begin!= null && end-begin>-1){
						end++; //increment for subList exclusive end element
						drawBoundaries(g, xpos, y, cp,mode,chartObjects.subList(begin,end),bp);
					}
				}else{
					// For the whole block every remaining pick is drawn; setData has already
					// removed unobserved and out-of-range picks.
					drawBoundaries(g, xpos, y, cp,mode,chartObjects, block.getProp());
				}

				// The "Picks" caption is drawn only on the first block, using the same 0.01
				// top-depth tolerance as getDrawingAreaRect.
				if(bp==block.getProp() || Math.abs(bp.getMin()-block.getTopDepth())<.01){
					g.setFont(cp.font,Font.PLAIN,hdrFontSize);
					g.setColor(cp.foreground);
					g.drawStringVertical("Picks",xpos+p.getColumnWidth()/2, y+getPanelHeaderHeight(cp,mode)-hdrFontSize, cp.panelSubHeaderHeight-hdrFontSize, true, false,true);
				}
				xpos+=p.getColumnWidth();
			}
		} catch (Exception e) {
			handleException(g, panelAreaWithHeader.x, panelAreaWithHeader.y, cp, bp, e);
			e.printStackTrace();
			return xpos;
		}finally{
			g.setClip(null);
		}
		return xpos;
	}
	/**
	 * Fills tract polygons between consecutive picks. The running state (last y, type, boundary,
	 * magnitude) describes the upper edge of the next polygon. Its starting values treat the top
	 * as an SB with boundary 3 and magnitude 100.
	 */
	private void drawPolygons(SBGraphics g, float x, float y, ChartProperties cp, Chart.Mode mode,
			BlockProperties bp, List<ChartObject> chartObjects) throws SBException, SQLException {
		ScaleConverter sc = block.getScaleConverter();
		ChartObject lastPick = null;
		float lastY = y + getPanelHeaderHeight(cp, mode);
        // For a sub-block, the first polygon's upper edge starts at the scaled sub-block top
        // rather than the header line.
        if (bp != block.getProp()) {
            lastY += block.scaleMeasuredDepth(bp.getMin(), sc);
        }
		Surface.SurfaceType lastType = Surface.SurfaceType.SB;
		int lastBnd = 3;
		// each draw zone represents a polygon that IS required to be drawn.
		// so when there is a SB failing to provide ChartObject to bound the zone from above, the top of the well is considered
		int lastMag=100;// default if no magnitude is specified
		boolean reachedEnd=false;
		boolean lastPickInAnotherSubBlock=false;
		// chartObjects is depth-sorted, so each iteration pairs the current pick with the previous
		// one as lower and upper edges.
		for (Iterator<ChartObject> iterator = chartObjects.iterator(); iterator.hasNext();) {
			ChartObject chartPick = iterator.next();
			Surface.SurfaceType surfaceType;
			int bndInt;
			int mag;
			// Real picks take their magnitude from the surface. Template PseudoPicks carry a type
			// and boundary but no surface, so their magnitude is fixed at 100.
			if(chartPick.getO() instanceof SQPick){
				surfaceType = ((SQPick)chartPick.getO()).getSurfaceType();
				bndInt = ((SQPick)chartPick.getO()).getBndInt();
				mag = ((SQPick)chartPick.getO()).getSurface().getMagnitude();
			}else{
				surfaceType = ((PseudoPick)chartPick.getO()).type;
				bndInt = ((PseudoPick)chartPick.getO()).bnd;
				mag=100;
			}
			float thisY = chartPick.getyPos()+y+getPanelHeaderHeight(cp, mode);
			double depth = chartPick.getDepth();
			// Picks above the sub-block are not drawn, but each one replaces the previous as the
			// upper edge. Only the last one before the sub-block matters, and the flag tells
			// drawPolygon that its edge lies outside this sub-block.
			if(bp!=block.getProp() && depth<bp.getMin()){ //only draw the last chartObject.
				lastPick=chartPick;
				lastType=surfaceType;
				lastPickInAnotherSubBlock=true;
				continue;
			}
			// The first pick below the sub-block is clamped to the sub-block's max y, so the
			// polygon spanning the sub-block boundary is still filled. The loop stops after it.
			if(bp!=block.getProp() && depth>bp.getMax()){ //force a drawing within this block
				thisY = block.scaleMeasuredDepth(bp.getMax(), sc)+y+block.getPanelHeaderHeight(cp, mode);
				reachedEnd=true;
			}
			// A null colour means no tract between the two picks, always the case for the first
			// pick where lastPick is null. The state still advances so the next pair starts from
			// this pick.
			Color tractColour = getTractTypeUnordered(lastPick, chartPick);
			if(tractColour!=null){
				drawPolygon(g, x, lastY, thisY, lastType, surfaceType, lastMag, mag, lastBnd, bndInt, tractColour, reachedEnd,lastPickInAnotherSubBlock);
				// Stopping here prevents any pick further below the sub-block from being drawn.
				if(reachedEnd)break;//after drawing polygon
				lastPick=chartPick;
				lastY=thisY;
				lastType=surfaceType;
				lastBnd=bndInt;
				lastPickInAnotherSubBlock=false;
				lastMag=mag;
			}else{
				if(reachedEnd)break;
				lastPick=chartPick;
				lastY=thisY;
				lastType=surfaceType;
				lastBnd=bndInt;
			}
		}
	}

	/**
	 * Returns the tract colour for two picks regardless of the order they arrive in. It first puts
	 * the younger or shallower pick first, then delegates to getTractType.
	 */
	private Color getTractTypeUnordered(ChartObject pick1, ChartObject pick2) throws SBException, SQLException {
		final Color colour =null;
		// Guards the first pair in drawPolygons, where there is no upper pick yet.
		if(pick1==null || pick2==null)return colour;
		double dd1 = pick1.getDepth();
		double dd2 = pick2.getDepth();
		boolean ordered = false;
		// Age order is preferred. Only if the interpretation has a LOC and both ages are positive
		// are the picks swapped, so that pick1 has the smaller age. For example, ages 12.0 and 8.5
		// are swapped so the 8.5 pick comes first.
		if(block.getWell()!=null){
			LOC loc = block.getWell().getInterp(getInterpID(block)).getLOC();
			if(loc!=null){
				double age1 = loc.getAge(dd1,false);
				double age2 = loc.getAge(dd2,false);
				if(age1>0 && age2>0){
					if(age1>age2){
						ChartObject temp = pick1;
						pick1=pick2;
						pick2=temp;
					}
					ordered = true;
				}
			}
			// Without usable ages, true vertical depth decides, putting the shallower pick first.
			// If the TVD list is missing or empty, the incoming order is kept.
			if(!ordered){
				TVDList tvdList = block.getWell().getTVDlist(false);
				if(tvdList!=null && !tvdList.getList().isEmpty()){
					Double tvd1 = tvdList.getTVD(dd1).getTVDepth();
					Double tvd2 = tvdList.getTVD(dd2).getTVDepth();
					if(tvd1!=null && tvd2!=null && tvd1>tvd2){
						ChartObject temp = pick1;
						pick1=pick2;
						pick2=temp;
					}
				}
			}
		}
		// now the picks are ordered
		if(pick1.getO() instanceof SQPick){
			// The type of pick1 selects the overload: real picks pass whole ChartObjects, while
			// template PseudoPicks pass only their surface types. Both picks are assumed to be of
			// the same kind.
			return getTractType(pick1,pick2);
		}
		Surface.SurfaceType s1type = ((PseudoPick)pick1.getO()).type;
		Surface.SurfaceType s2type = ((PseudoPick)pick2.getO()).type;
		return getTractType(s1type, s2type);
	}

	/**
	 * Replaces the properties used by every draw and data method. The new settings take effect on
	 * the next setData or draw.
	 */
	public void setProperties(PanelSequencesProperties p, int schID) {
		this.p = p;

	}

	/**
	 * Draws one hierarchy column from the zones built in setData and reports whether the level had
	 * any zones. The caller uses that result to decide whether to advance x and draw the caption.
	 * The result is true even when a sub-block filters every zone out, so the column keeps its
	 * width.
	 */
	private boolean drawUnits(SBGraphics g, float xpos, float y, float topy, ChartProperties cp, BlockProperties bp,
			Chart.Mode mode, boolean foreground, int hier, Rectangle2D.Float panelBody) throws SBException, SQLException {
		List<DrawZone> units =unitColumns.get(hier);
		if(units!=null && !units.isEmpty()){
			// Works on a copy so sub-block filtering never removes zones from the shared
			// unitColumns list.
			LinkedList<DrawZone> list = new LinkedList<DrawZone>(units);
			// A zone is dropped only if it lies wholly outside the sub-block: its base at or above
			// min, or its top at or below max. Zones that straddle a boundary are kept and clipped
			// by drawing.
			if(bp!=block.getProp()){ //subBlock
				LinkedList<DrawZone> toKill=new LinkedList<DrawZone>();
				for (Iterator<DrawZone> iterator = list.iterator(); iterator.hasNext();) {
					DrawZone zone = iterator.next();
					if((float)zone.getBaseDepth()<= bp.getMin() || (float)zone.getTopDepth()>=bp.getMax()){
						toKill .add(zone);
					}
				}
				for (Iterator<DrawZone> iterator = toKill.iterator(); iterator.hasNext();) {
					DrawZone zone = iterator.next();
					list.remove(zone);
				}
			}
			// Each visible zone's top boundary is registered with the chart key. This happens in
			// both the background and foreground passes.
			if(cp.key!=null && cp.key.bndKey && cp.keyIsVisible()){
				for (Iterator<DrawZone> iterator = list.iterator(); iterator.hasNext();) {
					DrawZone zone = iterator.next();
					cp.getKeyData().putBnd(zone.getTopBoundary());
				}
			}
			// Depth labels are drawn only in the foreground pass, so they sit on top of the fills.
			if(foreground && p.getDrawUnitColDepthLabels()){
				drawUnitLabels(list, panelBody, g, cp, y, mode);
			}

			// The last foreground-related pair of flags is inverted between passes: background
			// draws fills, foreground draws outlines and text.
			PanelZones.drawColumnIntervals(g, xpos, y, topy, list, p.getHierColumnWidth(hier), bp, cp,false, false, mode,foreground,!foreground,block, ChartProperties.FontSizeExtended.PANEL,false,false,false);
			g.setColor(cp.foreground);
			return true;
		}
		return false;
	}

	/**
	 * Writes top and base depth labels beside each named zone, sized to fit the vertical room
	 * available. x starts after the disconformity column when that column is shown.
	 */
	private void drawUnitLabels(LinkedList<DrawZone> list, Rectangle2D.Float panelBody,
			SBGraphics g, ChartProperties cp, float y, Chart.Mode mode) {
		float colTop= y + block.getPanelHeaderHeight(cp, mode);
		float colBase= y + block.getPanelHeaderHeight(cp, mode)+block.getHeight();
		float xPos = panelBody.x;
		if(p.isDrawDisconf()){
			xPos +=p.getDisconfColumnWidth();
		}
		// Zones without a horizon name get no labels of their own; setData creates these gap zones
		// where picks are missing.
		for (int i = 0; i < list.size(); i++) {
			DrawZone z=list.get(i);
			if(z.getHorzName()== null) continue;
			float zoneYtop;
			String zoneTopLabel;
			float zoneYBase;
			String zoneBaseLabel;
			// When the scale is reversed, top and base y are swapped, together with their labels,
			// so labels are always placed on the upper edge of the space they occupy.
			if(z.getYTop()<z.getYBase()){// top/base is normal
				zoneYtop  = z.getYTop();
				zoneTopLabel = z.getTopDepthString();
				zoneYBase = z.getYBase();
				zoneBaseLabel = z.getBaseDepthString();
			}else{
				zoneYtop = z.getYBase();
				zoneTopLabel = z.getBaseDepthString();
				zoneYBase  = z.getYTop();
				zoneBaseLabel = z.getTopDepthString();
			}
			float zoneHeight = Math.abs(zoneYBase-zoneYtop);
			drawUnitZoneDepthLabel(g, cp, xPos, zoneYtop+colTop , " "+zoneTopLabel, zoneHeight);

			// A zone's base label is drawn only if nothing below will label that line. That is the
			// case when the next zone is a gap (using the gap's height as room) or when this is
			// the last zone (using the distance to the column base).
			DrawZone next = null;
			if(i<list.size()-1)next= list.get(i+1);
			float nextZoneHeight=0;
			// When a named zone follows, its own top label marks the shared boundary, so this
			// zone's base label is skipped to avoid printing it twice.
			if(next!=null && next.getHorzName()== null){ //there's a gap
				nextZoneHeight =Math.abs(next.getYBase()-next.getYTop());
			}else if(next==null){ //the base zone
				nextZoneHeight=Math.abs(colBase-(zoneYBase+colTop));
			}else{ //the next zone, if it is a zone, will draw its own top
				continue;
			}
			drawUnitZoneDepthLabel(g, cp, xPos, zoneYBase+colTop, zoneBaseLabel, nextZoneHeight);//depth location depends on the depth of the following zones - so it may not have a top depth label itself
		}
	}

	/**
	 * A label is skipped when the available height is too small, as judged by the inherited size
	 * check, or when there is no depth text.
	 */
	private void drawUnitZoneDepthLabel(SBGraphics g, ChartProperties cp, float x, float y,
			String depthString, float availableHeight) {
		if(shouldDrawZoneDepthLabel(cp, availableHeight) && depthString!=null){
			float labelSize = getZoneDepthLabelSize(cp, availableHeight);
			drawSmallLabelBelow(g, cp, x, y, depthString, labelSize);
		}
	}

	/**
	 * Text is drawn with its baseline one font size plus 0.3 below y, so it hangs just under the
	 * boundary line.
	 */
	private void drawSmallLabelBelow(SBGraphics g, ChartProperties cp, float x,
			float y, String depthString, float size) {
		g.setColor(cp.foreground);
		float padding = .3f;
		g.setFont(cp.font, Font.PLAIN, size);
		g.drawString(depthString, x+padding, y+size+padding);
	}

	/**
	 * True only for a non-null, non-empty list.
	 */
	private boolean hasUnits(List<DrawZone> list) {
		return list!=null && !list.isEmpty();
	}

	/**
	 * Draws the disconformity column from key 0 of unitColumns with the same sub-block filtering
	 * and key registration as drawUnits. Nothing is drawn when setDisconformities has not produced
	 * zones.
	 */
	private void drawDisconformities(SBGraphics g, float xpos, float y, float topy,
			ChartProperties cp, BlockProperties bp, Chart.Mode mode, boolean foreground) throws SBException, SQLException {
		LinkedList<DrawZone> disconformities = unitColumns.get(0);
		if(disconformities==null || disconformities.isEmpty()){
			return;
		}
        // Copied so filtering for a sub-block leaves the stored list intact.
        LinkedList<DrawZone> list = new LinkedList<DrawZone>(disconformities);
        if(bp!=block.getProp()){ //subBlock
        	LinkedList<DrawZone> toKill=new LinkedList<DrawZone>();
        	for (Iterator<DrawZone> iterator = list.iterator(); iterator.hasNext();) {
    			DrawZone zone = iterator.next();
    			if((float)zone.getBaseDepth()<=bp.getMin() || (float)zone.getTopDepth()>=bp.getMax()){
    				toKill .add(zone);
    			}
			}
			for (Iterator<DrawZone> iterator = toKill.iterator(); iterator.hasNext();) {
				DrawZone zone = iterator.next();
				list.remove(zone);
			}
        }
        if(cp.key!=null && cp.key.bndKey && cp.keyIsVisible()){
        	for (Iterator<DrawZone> iterator = list.iterator(); iterator.hasNext();) {
				DrawZone zone = iterator.next();
				cp.getKeyData().putBnd(zone.getTopBoundary());
			}
        }
        PanelZones.drawColumnIntervals(g, xpos, y, topy, list, p.getDisconfColumnWidth(), bp, cp,false, false, mode,foreground,!foreground,block, ChartProperties.FontSizeExtended.PANEL,false,false,false);
		g.setColor(cp.foreground);
	}

	/**
	 * Rebuilds all panel data. Steps: collect and sort picks, build unit zones per hierarchy
	 * level, build disconformities, split zones at section breaks, prune picks that should not be
	 * drawn, and null out unplotted levels. The order matters: unit and disconformity zones are
	 * built from all picks, before unobserved picks are removed.
	 */
	@Override
	public void setData(ChartProperties cp, double[][] sections) throws SBException, SQLException {
		// A new list replaces the old one, so stale picks never survive a failed reload.
		chartObjects= new LinkedList<ChartObject>(); //clear data
		// Without a well, the template layout is used instead of database picks.
		if(block.getWell()==null){
			setTemplateData(cp);
			return;
		}
		ScaleConverter sc = block.getScaleConverter();
		Iterator<SQPick> it = block.getWell().getInterp(getInterpID(block)).getSQPicks().iterator();
		while (it.hasNext()) {
			SQPick pick = it.next();
			double corrDepth = block.getWell().getDepth(pick.getSample(),cp.correctDepths,cp.correctCuttings);
			// With a scheme selected, picks on surfaces of other schemes are skipped. A null
			// scheme keeps picks from all schemes.
			if(p.getScheme()!=null && pick.getSurface().getSchID()!=p.getScheme().getID())continue;
			float yPos = block.scaleMeasuredDepth(corrDepth, sc);
			ChartObject chartPick = new ChartObject(pick, yPos);
			// The corrected depth is stored only when it differs from the raw sample depth by more
			// than 0.0029. For example, 1500.000 corrected to 1500.002 keeps the raw depth.
			if(Math.abs(corrDepth - pick.getSample().getDepth())>0.0029f){
			    chartPick.setCorrDepth(corrDepth);
			}
			chartObjects.add(chartPick);
		}
		// Sorting by depth is relied on by draw, drawPolygons, setDisconformities and
		// getDataBound.
		Collections.sort(chartObjects,new ChartObjectCompareDepth());
		unitColumns.clear();
		// Levels 1 to 3 get empty lists first, so list lookups below never return null. Levels
		// with no zones stay empty, and getWidth then gives them no width.
		if(p.hasUnitColums() && !chartObjects.isEmpty()){
			for(int i =1;i<4;i++){//hier level
				unitColumns.put(i, new LinkedList <DrawZone>());
			}
			WellInterp interp = block.getWell().getInterp(getInterpID(block));
			List<IGDScheme> schemes;
			if(p.getScheme()!=null){
				schemes = new LinkedList<IGDScheme>();
				schemes.add(p.getScheme());
			}else{
				schemes=interp.getSequenceSchemes();
			}
			// lastBase and lastDepth track, per hierarchy level (index 0 unused), where the
			// previous unit ended. This lets a gap zone fill the space up to the next unit's top.
			float[] lastBase = new float [4];
			float scaledTopLimit= block.scaleLimitOfPlottableRange(sc, IBlockProperties.ScaleLimitType.MIN);
			// If the seabed is deeper than the top of the plottable range, the first gap starts at
			// the seabed instead of the range top.
			if(block.getWell().getHeader().getSBDepth()>sc.getScaleLimitAsMeasuredDepth(IBlockProperties.ScaleLimitType.MIN).get()){//check that sb is on screen
				double sbDepth =block.getWell().getHeader().getSBDepth();
				scaledTopLimit = block.scaleMeasuredDepth(sbDepth, sc);
			}
			for(int i =1;i<4;i++){//hier level
				lastBase[i] =scaledTopLimit;
			}
			double [] lastDepth = new double [4];
			for(int i =1;i<4;i++){//hier level
				lastDepth[i] =sc.getScaleLimitAsMeasuredDepth(IBlockProperties.ScaleLimitType.MIN).orElse(0d);
			}
			// Units from several schemes all write into the same per-level lists, so with All
			// Schemes the zones are appended scheme by scheme rather than in global depth order.
			for (Iterator<IGDScheme> schIT = schemes.iterator(); schIT.hasNext();) {
				IGDScheme scheme =  schIT.next();
				Iterator<IGDUnit> it2 = scheme.getUnits().iterator();
				while(it2.hasNext()){
					IGDUnit unit = it2.next();
					// A unit without ages cannot be tied to bounding surfaces and is skipped.
					if(!unit.hasAges()) continue;
					// Depositional schemes bound units by SB surfaces; other schemes use MFS
					// surfaces. The upper and lower ages pick the top and base surfaces.
					Surface s1 = scheme.findSurface(unit.getUage(), ((scheme.getSqType()==IGDScheme.SequenceType.DEPOSITIONAL) ? Surface.SurfaceType.SB: Surface.SurfaceType.MFS));
					Surface s2 = scheme.findSurface(unit.getLage(), ((scheme.getSqType()==IGDScheme.SequenceType.DEPOSITIONAL) ? Surface.SurfaceType.SB: Surface.SurfaceType.MFS));
					if(s1 == null || s2 == null){
						continue;
					}
					ChartObject p1 = null;
					ChartObject p2 = null;
					// Scans the sorted picks for this scheme's two bounding surfaces. After a zone
					// is made, p1 and p2 are reset, so a later pair of the same surfaces in the
					// well yields another zone.
					for (Iterator<ChartObject> iterator = chartObjects.iterator(); iterator.hasNext();) {
						ChartObject pp = iterator.next();
						if(((SQPick)pp.getO()).getSurface().getSchID()!=scheme.getID()){
							continue;
						}else if(((SQPick)pp.getO()).getSurface().getSurfaceID()==s1.getSurfaceID()){
							p1=pp;
						}else if(((SQPick)pp.getO()).getSurface().getSurfaceID()==s2.getSurfaceID()){
							p2=pp;
						}
						// Two surfaces picked on the same sample give no zone. The pair stays set,
						// so a later match on a different sample can still complete it.
						if(p1!=null && p2!=null && p1.getSample()!=p2.getSample()){ // the surfaces are unique, in time space and in physical existence in DB (i.e there are not two surfaces noted on the same sample
							ChartObject topPick,basePick;
							if(p1.getDepth()<p2.getDepth()){
								topPick=p1;
								basePick=p2;
							}else{
								topPick=p2;
								basePick=p1;
							}
							double corrTopDepth = block.getWell().getDepth(topPick.getSample(),cp.correctDepths,cp.correctCuttings);
							double corrBaseDepth = block.getWell().getDepth(basePick.getSample(),cp.correctDepths,cp.correctCuttings);
							// Zones lying entirely outside the plottable range are dropped.
							// lastBase is then not advanced, so the next zone's gap covers that
							// span.
							if(!sc.isWithinPlottableRange(corrTopDepth,corrBaseDepth)) continue; //don't add the zone if it's totally hidden
							float yTop = block.scaleMeasuredDepth(corrTopDepth, sc);
							float yBase = block.scaleMeasuredDepth(corrBaseDepth, sc);

							LinkedList<DrawZone> list = unitColumns.get(unit.getHier());
							// Any difference over 0.1 between the previous base and this top is
							// filled with a gap zone. For example, a previous base at y 40 and a
							// top at y 55 gives a gap from 40 to 55.
							if(Math.abs(yTop-lastBase[unit.getHier()])>.1){ // gaps happen if the SBs and/or TSs have not been interpreted above
								list.add(DrawZone.sampleGap(lastBase[unit.getHier()], yTop, lastDepth[unit.getHier()], topPick.getDepth()));
							}

							// For depositional schemes the label comes from the base SB pick's
							// name with " SB" removed. If that is null or empty, the unit name is
							// used.
							String unitName;
							if(scheme.getSqType()==IGDScheme.SequenceType.DEPOSITIONAL){
								unitName = ((SQPick)basePick.getO()).getInfName();
								if(unitName != null){
									unitName = unitName.replace(" SB","");
								}
								if(unitName == null || unitName.isEmpty()){
									unitName=unit.getName();
								}
							}else{
								unitName=unit.getName();
							}
							// Boundary labels follow the block's label scale: TVD depth, TWT
							// rounded down to a whole number, age from the interpretation, or
							// measured depth by default.
							BlockProperties.ScaleType labelScaleType = block.getProp().getWorkingLabelScaleType();
							String topLabelString,baseLabelString;
							switch (labelScaleType) {
							case TVD:
								topLabelString =PanelZones.getDepthLabelString(block.getWell().getTVDlist(false).getTVD(corrTopDepth).getTVDepth(),topPick.getSample().getType(),block.getWell(),block.getProp().getUnits());
								baseLabelString =PanelZones.getDepthLabelString(block.getWell().getTVDlist(false).getTVD(corrBaseDepth).getTVDepth(),basePick.getSample().getType(),block.getWell(),block.getProp().getUnits());
								break;
							case TWT:
								topLabelString = Integer.toString((int) Math.floor(block.getWell().getTWTlist().getTWT(corrTopDepth).getTWT()));
								baseLabelString = Integer.toString((int) Math.floor(block.getWell().getTWTlist().getTWT(corrBaseDepth).getTWT()));
								break;
							case AGE:
								topLabelString = PanelZones.getAgeLabelString(block.getWell().getInterp(getInterpID()), corrTopDepth);
								baseLabelString = PanelZones.getAgeLabelString(block.getWell().getInterp(getInterpID()), corrBaseDepth);
								break;
							default:
								topLabelString = PanelZones.getDepthLabelString(corrTopDepth,topPick.getSample().getType(),block.getWell(),block.getProp().getUnits());
								baseLabelString = PanelZones.getDepthLabelString(corrBaseDepth,basePick.getSample().getType(),block.getWell(),block.getProp().getUnits());
								break;
							}

							list.add(new DrawZone(yTop,yBase,unit.getColour(), null,
									((SQPick)topPick.getO()).getBndInt(),
									((SQPick)basePick.getO()).getBndInt(),
									unitName, null,
									topLabelString,baseLabelString,
									topPick.getDepth(),
									basePick.getDepth()));
							// Only the level of this unit advances, so each hierarchy column
							// tracks its own last base.
							lastBase[unit.getHier()]=yBase;
							lastDepth[unit.getHier()]=basePick.getDepth();
							p1=p2=null;
						}
					}
				}
			}
			// A closing gap is added to the plottable range's bottom, but only for levels that
			// already hold zones, so empty levels stay empty.
			float baseY= block.scaleLimitOfPlottableRange(sc, IBlockProperties.ScaleLimitType.MAX);
			for(int i =1;i<4;i++){//hier level
				if(Math.abs(baseY-lastBase[i])>.1){ //gap at base of interp
					List<DrawZone> list = unitColumns.get(i);
					if(!list.isEmpty()){
						list.add(DrawZone.sampleGap(lastBase[i], baseY, lastDepth[i], sc.getScaleLimitAsMeasuredDepth(IBlockProperties.ScaleLimitType.MAX).orElse(0d)));// last zone (item) represents floor
					}
				}
			}
			// Zones are split at section breaks only when more than two sections are given.
			if(sections!=null && sections.length>2){
				for(int i =1;i<4;i++){//hier level
					unitColumns.put(i, DrawZone.divideDrawZones(unitColumns.get(i),sections));
				}
			}
		}
		// Disconformities need at least one pick. The lookup for key 0 is safe here because
		// setDisconformities always stores that list.
		if(p.isDrawDisconf() && !chartObjects.isEmpty()){
			setDisconformities();
			if(sections!=null && sections.length>2){
				unitColumns.put(0, DrawZone.divideDrawZones(unitColumns.get(0),sections));
			}
		}

		//now remove non-observed picks and OOB picks
		ListIterator<ChartObject> lit = chartObjects.listIterator();
		// Picks that are not observed, or whose corrected depth is outside the plottable range,
		// are removed from chartObjects. They are therefore absent from drawing, hit-testing,
		// export and data bounds.
		while (lit.hasNext()) {
			ChartObject chtob = lit.next();
			if(!((SQPick)chtob.getO()).isObserved()){
				lit.remove();
				continue;
			}
			double corrDepth = block.getWell().getDepth(((SQPick)chtob.getO()).getSample(),cp.correctDepths,cp.correctCuttings);
			if(!sc.isWithinPlottableRange(corrDepth) ){
				lit.remove();
			}
		}

		// Unplotted levels are set to null after all zones are built; getWidth and drawUnits treat
		// null as no column.
		for(int i =1;i<4;i++){//hier level
			if(!p.plotHier(i)){
				unitColumns.put(i, null);
			}
		}
	}

	/**
	 * Groups SB and CC picks into disconformities: consecutive such picks no more than 0.5 apart
	 * in depth form one disconformity. Each disconformity becomes a zero-height zone at the
	 * deepest pick of the group, named from its youngest to its oldest surface. Gap zones fill the
	 * spaces between them.
	 */
	private void setDisconformities() throws SBException {
		final LinkedList<DrawZone> disconformities = new LinkedList <DrawZone>();
		unitColumns.put(0, disconformities);
		// Two SB/CC picks within this depth distance count as one disconformity. For example,
		// picks at 1000.0 and 1000.3 merge, while a pick at 1200 starts a new one.
		final float SAME_SAMPLE_DEPTH = 0.5f;
		ScaleConverter sc=block.getScaleConverter();
		float lastPickYpos=block.scaleLimitOfPlottableRange(sc, IBlockProperties.ScaleLimitType.MIN); //this is used for any disconformites drawn above the first pick - If the well has a null SB, we draw the area from the top of the block to the first pick
		double lastDepth=sc.getScaleLimitAsMeasuredDepth(IBlockProperties.ScaleLimitType.MIN).orElse(0d);
		ChartObject lastPick=null;
		SQPick topPick=null;
		SQPick basePick = null;
		// chartObjects is still unfiltered and depth-sorted here; picks outside the plottable
		// range are skipped.
		for (ChartObject chartObject : chartObjects) {
			if(!sc.isWithinPlottableRange(chartObject.getDepth())) continue;
			SQPick pick = (SQPick) chartObject.getO();
			// Only SB and CC picks affect grouping; MFS and TS picks, and any other surface type,
			// fall through untouched.
			switch (pick.getSurfaceType()) {
			case SB:
			case CC:
				if(lastPick!=null ){ //if not first pick
					// A pick more than 0.5 from the previous SB/CC pick closes the current group.
					// The zone is placed at the previous pick's depth, with a gap zone above it if
					// y moved by more than 0.1.
					if(Math.abs(lastPick.getDepth()-chartObject.getDepth())>SAME_SAMPLE_DEPTH){
						float y =block.scaleMeasuredDepth(lastPick.getDepth(), sc);
						if(Math.abs(y-lastPickYpos)>.1){
							disconformities.add(DrawZone.sampleGap(lastPickYpos, y, lastDepth, lastPick.getDepth()));
						}
						// The name is the single surface name, or "youngest - oldest" when the
						// group holds surfaces of different ages.
						String plotName = topPick.getName()+ ((topPick!=basePick)? " - "+basePick.getName() : "");
						disconformities.add(new DrawZone(y, y, java.awt.Color.white, null,((SQPick)lastPick.getO()).getBndInt(),((SQPick)lastPick.getO()).getBndInt(), plotName, null, null, null, lastPick.getDepth(), lastPick.getDepth()));
						lastPickYpos=y;
						topPick=basePick=pick; // about to start a new disconformity
					}else{// this is not a new disconformity
						// Within a group, topPick keeps the smallest surface age and basePick the
						// largest.
						if(topPick ==null ||(pick.getSurface().getAge() < topPick.getSurface().getAge())){
							topPick=pick;
						}
						if(basePick ==null || (pick.getSurface().getAge() > basePick.getSurface().getAge())){
							basePick=pick;
						}
					}
				}else{//first sb pick
					basePick= topPick = pick; //start a new disconformity
				}
				
				lastPick= chartObject;
				break;
			case MFS:
			case TS:
				break; //these can come and go!
			}
		}
		// The group still open when the loop ends is emitted here, followed by a gap zone down to
		// the plottable bottom if the space is larger than 0.1.
		if(lastPick!=null){//completing the final disconformity
			float y =block.scaleMeasuredDepth(lastPick.getDepth(), sc);
			if(Math.abs(y-lastPickYpos)>.1){
				disconformities.add(DrawZone.sampleGap(lastPickYpos, y, lastDepth, lastPick.getDepth()));
			}
			String plotName = (topPick!=null? topPick.getName()+ ((topPick!=basePick)? " - "+basePick.getName() : "") : "");
			disconformities.add(new DrawZone(y, y, java.awt.Color.white, null,((SQPick)lastPick.getO()).getBndInt(),((SQPick)lastPick.getO()).getBndInt(), plotName, null, null, null, lastPick.getDepth(), lastPick.getDepth()));
			float baseY = block.scaleLimitOfPlottableRange(sc, IBlockProperties.ScaleLimitType.MAX);
			if(Math.abs(baseY-lastPickYpos)>.1){ //gap at base of last disconformity
				disconformities.add(DrawZone.sampleGap(lastPickYpos, baseY, lastDepth, sc.getScaleLimitAsMeasuredDepth(IBlockProperties.ScaleLimitType.MAX).orElse(0d)));
			}
		}
	}
	/**
	 * Builds a fixed demonstration layout from the block's template samples, of which at least
	 * four are required. It creates two SB, one MFS and one TS pseudo pick, one "Derived" unit
	 * spanning samples 0 to 3 per plotted level, and one disconformity at sample 3.
	 */
	private void setTemplateData(ChartProperties cp){
		ScaleConverter sc = block.getScaleConverter();
		LinkedList<Sample> templateSamples = block.getTemplateSamples();
		// The boundary values 4, 3, 2 and 4 are passed through as PseudoPick bnd, which
		// drawPolygons reads for polygon edges.
		PseudoPick[] pp = new PseudoPick[4];
		pp[0] = new PseudoPick(templateSamples.get(0),4,Surface.SurfaceType.SB,"SB1");
		pp[1] = new PseudoPick(templateSamples.get(1),3,Surface.SurfaceType.MFS,"MFS1");
		pp[2] = new PseudoPick(templateSamples.get(2),2,Surface.SurfaceType.TS,"TS1");
		pp[3] = new PseudoPick(templateSamples.get(3),4,Surface.SurfaceType.SB,"SB2");
		for (int i = 0; i < 4; i++) {
			chartObjects.add(new ChartObject<Object>(pp[i], block.scaleMeasuredDepth(templateSamples.get(i).getDepth(),sc)));
		}
		// Unplotted levels are simply left out here, so getWidth sees null for them as it does
		// after setData.
		unitColumns.clear();
		for(int hier =1;hier<4;hier++){ //hierarchy level
			if(p.plotHier(hier)){
				LinkedList<DrawZone> units =new LinkedList<DrawZone>();
				String topDepthString = Sample.roundSampleDepth(DepthUtils.convFromM(templateSamples.get(0).getDepth(), getBlock().getProp().getUnits()),templateSamples.get(0).getType());
    			String baseDepthString =Sample.roundSampleDepth(DepthUtils.convFromM(templateSamples.get(3).getDepth(), getBlock().getProp().getUnits()), templateSamples.get(3).getType());
    			String name = "Derived "+IGDIntervalZone.getHierName(10, hier);
				units.add(new DrawZone(block.scaleMeasuredDepth(templateSamples.get(0).getDepth(), sc), block.scaleMeasuredDepth(templateSamples.get(3).getDepth(), sc), cp.background, null, 4, 4,name, name, topDepthString, baseDepthString, templateSamples.get(0).getDepth(), templateSamples.get(3).getDepth()));
				unitColumns.put(hier, units);
			}
		}
        // The disconformity zone has zero height at sample 3 and the background colour.
        if (p.isDrawDisconf()) {
    		LinkedList<DrawZone> disconformities =new LinkedList<DrawZone>();
			disconformities.add(new DrawZone(block.scaleMeasuredDepth((float)templateSamples.get(3).getDepth(), sc),block.scaleMeasuredDepth(templateSamples.get(3).getDepth(), sc), cp.background, null, 4, 4,"Disconf.", "Disconf.", null, null, templateSamples.get(3).getDepth(), templateSamples.get(3).getDepth()));
    		unitColumns.put(0, disconformities);
        }
    }
	/**
	 * Carries a sample, boundary value, surface type and name for the template layout, so
	 * drawPolygons and getTractTypeUnordered can work without a database SQPick.
	 */
	static class PseudoPick implements SbugsSampleObject{
		final Sample sample;
		final int bnd;
		final Surface.SurfaceType type;
		final String surfaceName;
		PseudoPick(Sample sample, int bnd, Surface.SurfaceType type, String surfaceName) {
			this.sample=sample;
			this.bnd=bnd;
			this.type=type;
			this.surfaceName=surfaceName;
		}
		public Sample getSample() {
			return sample;
		}
	}
	/**
	 * A caption stored on the panel occurrence takes precedence; otherwise the caption names the
	 * chosen scheme or "All Schemes".
	 */
	@Override
	protected String getCaption() {
		if(getPanelOcc()!=null && getPanelOcc().getCaption()!=null) return getPanelOcc().getCaption();
		IGDScheme scheme = p.getScheme();
		return "Sequences : " + (scheme != null ? scheme.toString() : "All Schemes");
	}
	/**
	 * 0 means no scheme filter, that is, all schemes.
	 */
	public int getSchID() {
		if(p.getScheme()!=null)return p.getScheme().getID();
		return 0;
	}
	public int getInterpID() {
		return getInterpID(block);
	}
	/**
	 * The pick column always counts. Each hierarchy column counts only when plotted and non-empty.
	 * The disconformity column counts whenever it is enabled, even with no zones.
	 */
	@Override
	public float getWidth(BlockProperties bp) {
		float width = p.getColumnWidth();
		for(int i =1;i<4;i++){//hier level
			if(p.plotHier(i) && unitColumns.get(i)!=null && !unitColumns.get(i).isEmpty()){
				width +=p.getHierColumnWidth(i);
			}
		}
		if(p.isDrawDisconf()){
			width +=p.getDisconfColumnWidth();
		}
		return width;
	}
	/**
	 * The version header is shown only for a positive interpretation ID; otherwise there is no
	 * sub-caption.
	 */
	@Override
	protected String getSubCaption() {
		InterpHdr hdr =block.getVersion(getInterpID(block));
		if(hdr!=null && hdr.getInterpID()>0)return hdr.toString();
		return null;
	}

	/**
	 * Merges each pick's sample into the shared list, sorted by the block units through
	 * Sample.insert. The counter rises before the insert, so a pick whose insert throws (an
	 * existing sample) still counts.
	 */
	@Override
	public int addSamples(LinkedList<Sample> samples, ChartProperties cp) {
		int nSamples=0;
		for (ChartObject chtPick : chartObjects) {
			try {
				nSamples++;
				Sample.insert(samples, chtPick.getSample(), block.getProp().getUnits());
			} catch (SBException e) {
				//already there
			}
		}
		return nSamples;
	}

	/**
	 * Builds one HTML table cell for the sample at index. It shows the first pick whose sample is
	 * that very object (reference equality), optionally preceded by the depth, and prefixes "?" to
	 * questionable picks.
	 */
	@Override
	public String getRowString(LinkedList<Sample> samples,int index, ChartProperties cp) {
		Sample sample =samples.get(index);
		String row="<td>";
		for (ChartObject chtPick : chartObjects) {
			SQPick pick = (SQPick)chtPick.getO();
			if(pick.getSample()!=sample)continue;
			if(p.isDrawDepths()){
				row+=sample.toString(block.getProp().getUnits(),false,false)+" ";
			}
			String name = pick.getName();
			if(pick.isQuestionable())name="?"+name;
			row+=name;
			break;
		}
		row+="</td>";
		return row;
	}

	@Override
	public ChartBlock getBlock() {
		return block;
	}

	/**
	 * True once setData has produced at least one drawable pick; the argument is not consulted.
	 */
	@Override
	public boolean hasData(BlockProperties bp) {
		return chartObjects!=null && !chartObjects.isEmpty();
	}

	/**
	 * Relies on depth order: the upper bound is the first pick's depth minus 1, the lower is the
	 * last pick's depth plus 1. For picks at 1200 and 1850 this gives 1199 and 1851. It returns
	 * null when there are no picks or the depth read fails.
	 */
	@Override
	public Float getDataBound(boolean upper) {
		if(chartObjects!=null && !chartObjects.isEmpty()){
			try {
				return upper ? (float)chartObjects.get(0).getDepth()-1 : (float)chartObjects.get(chartObjects.size()-1).getDepth()+1;
			} catch (SBException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	/**
	 * Changes from this block's interpretation trigger a refresh only when the argument is an
	 * SQPick or the Integer 21. Other observables go to the superclass.
	 */
	@Override
	public void update(Observable o, Object arg) {
		if(o instanceof WellInterp){
			if(((WellInterp) o).getHeader().getInterpID() == block.getInterpID()){
				if(arg instanceof SQPick || ((arg instanceof Integer) && (((Integer)arg).intValue() == 21))){
					setDataChanged();
					notifyListeners();
				}
			}else{
				assert false;
			}
		}else{
			super.update(o, arg);
		}
	}

	/**
	 * Copies the currently held picks into the workspace copy of this interpretation. It also adds
	 * data type 14 to dataTypes when there is at least one pick. Because setData removed
	 * unobserved and out-of-range picks, only the drawn picks are exported.
	 */
	@Override
	public void fillWorkspaceWellData(SBdb ws, Set<Integer> dataTypes) throws SQLException, SBException{
		WsWell wsWell=ws.getWell(block.getWell().getWellID());
		ArrayList<SQPick> dbPicks=new ArrayList<SQPick>();
		for(ChartObject o:chartObjects){
			dbPicks.add((SQPick) o.getO());
		}
		if(!dbPicks.isEmpty()){
			dataTypes.add(14);
			wsWell.getAddInterp(ws.fillInterp(getDb().getInterp(getInterpID(block)))).fillWorkspace(wsWell, true,dbPicks.toArray(new SQPick[dbPicks.size()]));
		}
	}


}
