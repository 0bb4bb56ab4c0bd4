/*
 * Draws a metric scale bar straight onto the map graphics as a DirectLayer. draw measures the
 * ground distance spanned by a fixed maximum bar length near the top-left corner and picks a round
 * length and step count with ScaleBarDetails. calcBarWidth converts that length back to a drawing
 * width, and drawScaleBar draws alternating sections with end labels and a unit. All positions go
 * through the MapPositionCalculator given to the constructor.
 */
package ixtenix.graphics.map;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;

import ixtenix.graphics.DimensionF;
import ixtenix.graphics.SBGraphics;
import ixtenix.graphics.text.SBFont;
import ixtenix.graphics.text.TextLayoutPreferences;

import org.geotools.geometry.Position2D;
import org.geotools.geometry.jts.ReferencedEnvelope;
import org.geotools.map.DirectLayer;
import org.geotools.map.MapContent;
import org.geotools.map.MapViewport;
import org.geotools.referencing.GeodeticCalculator;
import org.geotools.referencing.crs.DefaultGeographicCRS;

public class MapScaleBar extends DirectLayer {

	public static enum ScaleBarPosition {TOP_LEFT,TOP_RIGHT,BOTTOM_LEFT,BOTTOM_RIGHT,CENTER};


	/**
	 * Bar geometry in the calculator's drawing units: longest allowed bar, offset of the bar from
	 * the top-left corner, and bar thickness.
	 */
	private float maximumWidthOfScaleBar=50.0f;
	private float border=4.0f;
	private float height=1.0f;

	private final MapPositionCalculator calculator;

	public MapScaleBar(MapPositionCalculator calculator) {
		super();
		this.calculator = calculator;
	}


	@Override
	public void draw(Graphics2D graphics, MapContent map, MapViewport viewport) {
		SBGraphics sg=new SBGraphics(graphics,null, true, true);
		sg.setColor(Color.black);

		Position2D posStart=this.calculator.getWorldPosInWGS84(border,border);
		Position2D posEnd=this.calculator.getWorldPosInWGS84(maximumWidthOfScaleBar+border,border);

		GeodeticCalculator gc=new GeodeticCalculator(DefaultGeographicCRS.WGS84);

		gc.setStartingGeographicPoint(posStart);
		gc.setDestinationGeographicPoint(posEnd);

		sg.setFontSize(5.0f);


		String units;
		String[] labels;
		float barWidth;

		// Geodesic distance in metres on the WGS84 ellipsoid between the bar's two possible ends;
		// under 1000 the bar is labelled in metres.
		double maxScaleBarDistance=gc.getOrthodromicDistance();
		if(maxScaleBarDistance<1000)
		{
			units="m";
			ScaleBarDetails details=ScaleBarDetails.calculateBarDetails(maxScaleBarDistance);
			labels=details.getLabels();
			barWidth=calcBarWidth(border,details.getBarWidth());
		}
		else
		{
			// Rounding is done in kilometres, and the chosen length is converted back to metres
			// for calcBarWidth; for example 3700 m gives 3.7 km, a 2 km bar with labels 0, 1, 2,
			// and a width measured for 2000 m.
			float distanceKm=(float)(maxScaleBarDistance/1000.0);
			units="km";
			ScaleBarDetails details=ScaleBarDetails.calculateBarDetails(distanceKm);

			barWidth=calcBarWidth(border,(float)(details.getBarWidth()*1000));
			labels=details.getLabels();

		}

		drawScaleBar(sg,border,border,barWidth,height,labels,units);

	}


	private float calcBarWidth(float border,float distance) {
		GeodeticCalculator gc=new GeodeticCalculator(DefaultGeographicCRS.WGS84);
		Position2D posStart=this.calculator.getWorldPosInWGS84(border, border);
		gc.setStartingGeographicPoint(posStart);

		// Azimuth 90 degrees heads due east, so only the x difference between start and
		// destination is used as the width.
		gc.setDirection(90, distance);

		Point2D dest=gc.getDestinationGeographicPoint();

		Point2D.Float startM=this.calculator.getMMPositionFromLonLat((float)posStart.getX(),(float)posStart.getY());
		Point2D.Float destmm=this.calculator.getMMPositionFromLonLat((float)dest.getX(),(float)dest.getY());

		float width=(float)destmm.getX()-(float)startM.getX();

		return width;
	}


	private String[] buildLabels(int num,int step) {
		String[] labels=new String[num+1];
		for(int i=0;i<num+1;i++)
		{
			labels[i]=Integer.toString(step*i);
		}

		return labels;
	}



	private void drawScaleBar(SBGraphics sg,float x,float y,float width,float height,String[] labels,String units) {
		sg.setStroke(0.1f);
		sg.setColor(Color.black);

		sg.drawRect(x, y, width, height);
		// Labels hold one more entry than sections because they mark section boundaries; a single
		// label still gets one section.
		int numSections=labels.length-1;

		if(numSections<1)
			numSections=1;

		float[] positions=new float[numSections];
		float sectionWidth=width/numSections;

		TextLayoutPreferences tlp=new TextLayoutPreferences();
		tlp.setFont(SBFont.buildFontFromGraphics(sg,5.0f));

		boolean fill=true;

		for(int i=0;i<numSections;i++)
		{
			float sectionStart=sectionWidth*i;
			float sectionEnd=sectionWidth*(i+1);

			positions[i]=sectionEnd;

			// Sections alternate starting with a filled one; unfilled ones show only through the
			// outline drawn above.
			if(fill)
				sg.fillRect(x+ sectionStart, y, sectionEnd-sectionStart, height);

			fill=!fill;

			if(i==0)
			{
				this.drawScaleLabel(sg,tlp,x+ sectionStart, y+height, labels[i]);
			}
		}

		// Only the first and last boundaries are labelled, each centred on its x position below
		// the bar.
		this.drawScaleLabel(sg,tlp,x+ width, y+height, labels[labels.length-1]);


			sg.drawString(units, x+width+1.0f, y+1.5f);
		}

	private void drawScaleLabel(SBGraphics sg,TextLayoutPreferences tlp,float x, float y,String label) {
		DimensionF dim=sg.measureText(label, tlp);
		// Centres the text on x and drops it below y by its measured height less 1.5.
		float textX=(float)(x-(0.5*dim.getWidth()));
		float textY=y+dim.getHeight()-1.5f;

		sg.drawString(label, textX, textY);
	}




	@Override
	public ReferencedEnvelope getBounds() {
		return null;
	}


	@Override
	public void dispose() {
		preDispose();
	}
}
