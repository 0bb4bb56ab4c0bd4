/*
 * Draws a finished scale bar whose width, section count, end label and units are supplied by the
 * caller. draw measures the unit text and labels, then lays out a bar box at least as tall as the
 * text, a unit box to its right and a label box below. It then fills alternating sections,
 * outlines the bar, adds end ticks when the text is taller than the bar and writes the labels.
 */
package ixtenix.graphics.map;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import ixtenix.graphics.DimensionF;
import ixtenix.graphics.SBGraphics;
import ixtenix.graphics.text.HorizontalAlignment;
import ixtenix.graphics.text.ITextMeasurer;
import ixtenix.graphics.text.SBFont;
import ixtenix.graphics.text.TextDirection;
import ixtenix.graphics.text.TextLayoutPreferences;
import ixtenix.graphics.text.VerticalAlignment;

public class ScaleBar {

	private final float width;
	private final float height;
	private final String units;
	private final String endLabel;
	private final int numSections;
	private final float fontSize;

	private final Point2D.Float position;

	private final Color fgColour;
	private final Color bgColour;

	public ScaleBar(float width,float height,String endLabel,int numSections,String units,Point2D.Float position,float fontSize,Color fgColour,Color bgColour) {
		super();
		this.width = width;
		this.height = height;
		this.endLabel = endLabel;
		this.units = units;
		// At least one section, so draw never divides the width by zero.
		this.numSections = Math.max(numSections,1);
		this.position = position;
		this.fontSize = fontSize;

		this.fgColour = fgColour;
		this.bgColour = bgColour;
	}

	public void draw(SBGraphics sg) {
		TextLayoutPreferences tlp=new TextLayoutPreferences();
		tlp.setFont(SBFont.buildFontFromGraphics(sg,fontSize));
		tlp.setTextDirection(TextDirection.Horizontal);
		tlp.setHorizontalAlignment(HorizontalAlignment.Left);
		tlp.setVerticalAlignment(VerticalAlignment.Middle);

		float unitWidth=sg.getTextMeasurer().calculateTextWidth(units, tlp.buildSettings());
		float fontHeight=sg.getTextMeasurer().calculateTextHeight(units, tlp.buildSettings());

		float totalHeight=Math.max(height,fontHeight)+fontHeight;
		float totalWidth=width+unitWidth;

		sg.setStroke(0.2f);
		sg.setColor(Color.black);

		float sectionWidth=width/numSections;


		// The box is as tall as the taller of bar and text, so the unit text, centred vertically
		// in a box of the same height, lines up with it.
		Rectangle2D.Float scaleBarBox=new Rectangle2D.Float(position.x, position.y, width, Math.max(height, fontHeight));
		Rectangle2D.Float unitTextBox=new Rectangle2D.Float(scaleBarBox.x+scaleBarBox.width+0.5f, position.y, unitWidth, scaleBarBox.height);

		TextLayoutPreferences textLayoutPreferencesLabel=new TextLayoutPreferences().setFont(SBFont.buildFontFromGraphics(sg, fontSize))
				.setVerticalAlignment(VerticalAlignment.Top)
				.setHorizontalAlignment(HorizontalAlignment.Left)
				.dontResizeText()
				.dontTruncateText()
				.singleLineOfText();


		ITextMeasurer tm=sg.getTextMeasurer();
		float widthOfZero=tm.calculateTextWidth("0", textLayoutPreferencesLabel.buildSettings());
		float widthOfEndLabel=tm.calculateTextWidth(endLabel, textLayoutPreferencesLabel.buildSettings());

		// Widened by half the width of "0" on the left and half the width of the end label on the
		// right, so left- and right-aligned labels come out centred under the bar's ends.
		Rectangle2D.Float labelTextBox=new Rectangle2D.Float(scaleBarBox.x-0.5f*widthOfZero, position.y+scaleBarBox.height,
				width+0.5f*widthOfZero+0.5f*widthOfEndLabel,
				fontHeight);

		float padding=0.0f;
		// Extra height of the box over the bar, which is drawn centred in the box; height 1 and
		// text height 3 give padding 2 and a bar from y+1 to y+2.
		if(scaleBarBox.height>height)
			padding=scaleBarBox.height-height;

		//Now draw scale bar
		boolean fill=false;
		// Sections alternate starting with bgColour; with width 40 and 4 sections each one is 10
		// wide.
		for(int i=0;i<numSections;i++)
		{
			float sectionStart=sectionWidth*i;
			float sectionEnd=sectionWidth*(i+1);

			if(fill)
			{
				sg.setColor(fgColour);
				sg.fillRect(scaleBarBox.x+ sectionStart, scaleBarBox.y+padding*0.5f, sectionEnd-sectionStart, height);
			}
			else
			{
				sg.setColor(bgColour);
				sg.fillRect(scaleBarBox.x+ sectionStart, scaleBarBox.y+padding*0.5f, sectionEnd-sectionStart, height);
			}

			fill=!fill;
		}

		sg.setColor(fgColour);
		sg.drawRect(scaleBarBox.x,scaleBarBox.y+ padding*0.5f, scaleBarBox.width, scaleBarBox.height-padding);


		//draw ticks if padding>0
		if(padding>0.0f)
		{
			// Ticks run from the bar's bottom edge down to the top of the label box at the bar's
			// two ends, bridging the half-padding gap.
			sg.drawLine(labelTextBox.x+widthOfZero*0.5f, labelTextBox.y, labelTextBox.x+widthOfZero*0.5f, labelTextBox.y-padding*0.5f);
			sg.drawLine(labelTextBox.x+labelTextBox.width-widthOfEndLabel*0.5f, labelTextBox.y, labelTextBox.x+labelTextBox.width-widthOfEndLabel*0.5f, labelTextBox.y-padding*0.5f);
		}

		sg.drawStringWithinBox("0",labelTextBox, textLayoutPreferencesLabel);
		// Both labels use the same preferences, so the alignment is switched only after "0" has
		// been drawn.
		textLayoutPreferencesLabel.setHorizontalAlignment(HorizontalAlignment.Right);
		sg.drawStringWithinBox(endLabel,labelTextBox, textLayoutPreferencesLabel);

		sg.drawStringWithinBox(units, unitTextBox,tlp);
	}


	private void drawScaleLabel(SBGraphics sg,TextLayoutPreferences tlp,float x, float y,String label) {
		DimensionF dim=sg.measureText(label, tlp);
		float textX=(float)(x-(0.5*dim.getWidth()));
		// Centres the text on x and drops it below y by its measured height.
		float textY=y+dim.getHeight();

		sg.drawString(label, textX, textY);
	}


	public float getWidth() {
		return width;
	}

	public float getHeight() {
		return height;
	}

	public String getUnits() {
		return units;
	}

	public String getEndLabel() {
		return endLabel;
	}

	public int getNumSections() {
		return numSections;
	}

	public Point2D.Float getPosition() {
		return position;
	}

	public float getFontSize() {
		return fontSize;
	}

}
