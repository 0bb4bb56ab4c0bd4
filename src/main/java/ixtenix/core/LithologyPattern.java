/*
 * Draws lithology fills and symbols onto an SBGraphics surface, either as a single box or polygon
 * or as a row of side-by-side shares from a list of sample units. drawList splits a row by
 * percentage and picks one of three routes by lithology ID: a symbol sized to the lithology and
 * centred in its share, a thin horizontal stringer, or a fill of the whole share. All three routes
 * end in the polygon draw. That method dispatches on the ID to hand-drawn symbol routines, to
 * limestone or dolomite textures labelled with a mnemonic, to dot fills, or to a generic
 * interpreter that tiles the drawing operations stored in the Lithology. The only state shared
 * between calls is the graphics context's colour, stroke, font and clip, plus the static
 * STRINGER_HEIGHT.
 */
package ixtenix.core;

import java.awt.Color;
import java.awt.Font;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import ixtenix.graphics.SBGraphics;

import model3.Lithology;
import model3.SampleLithologyUnit;

/**
 * Made up of static methods and one static field, so every call works directly on the SBGraphics
 * it is given and changes its colour, stroke, font and clip as it goes.
 */
public class LithologyPattern {
   
  //Draw each lithology of the list side by side, each taking a share of the
  //width in proportion to its percentage. Any remaining space is left white with a cross.
  public static void drawList(List liths, SBGraphics g, 
      float x, float y, float width, float height,
      boolean monochrome, boolean drawOutline, boolean noPattern) {
    // A null or empty list draws nothing, not even the white remainder box with its cross.
    if ( liths != null && liths.size() > 0) {
      Iterator it = liths.iterator();
      // percent is the running total of the units' percentages, divide is the width of the current
      // share, and lastDivide is the left edge of the current share, starting at x.
      float percent=0;
      float divide=0;
      float lastDivide = x;
      
      while ( it.hasNext() ) {
        SampleLithologyUnit lith = (SampleLithologyUnit) it.next();
        percent += lith.getPercent();
        // Each share is width times percent/100. With width 100 and units of 60% and 30%, the
        // first share spans x to x+60 and the second spans x+60 to x+90.
        divide = width * (lith.getPercent()/100.0f);
        Lithology descr = lith.getDescription();
        int lithID = descr.getLithID();
        // The three ID bands do not overlap. IDs from 2000 to 3999 draw a symbol of the
        // lithology's own size centred in the share. IDs of 4000 and up draw a stringer across the
        // share at mid-height. IDs below 2000 fill the whole share.
        if ( lithID >= 2000 && lithID < 4000) {
            float xmid = lastDivide + 0.5f * divide;
            float ymid = y + 0.5f * height;
            draw(lith.getDescription(), g, xmid, ymid, monochrome, drawOutline, noPattern);
        }
        // The stringer's left edge and width are the share's, so it spans the share exactly while
        // its thickness comes from STRINGER_HEIGHT.
        if ( lithID >= 4000 ) {
            float top = y + 0.5f * height;
            drawStringer(lith.getDescription(), g, lastDivide, top, divide, monochrome, drawOutline, noPattern);
        }
        if ( lithID < 2000 ) {
          draw(lith.getDescription(), g, lastDivide, y, divide, height, monochrome, noPattern);
        }
        // The edge advances for every unit whatever its band, so each share starts where the
        // previous one ended.
        lastDivide += divide;
      }
      // The remainder starts where the summed percentages end. In the 60% plus 30% example it is a
      // white box from x+90, 10 wide, with both diagonals drawn. A total of 100 or more skips this
      // step.
      if ( percent < 100 ) {
        //Remaining space leave white
        g.setColor(Color.WHITE);
        divide = x + width * (percent/100.0f);
        g.fillRect(divide,y,x+width-divide, height, Color.WHITE);
        g.setColor(Color.BLACK);
        g.drawLine(divide,y,x+width,y+height);
        g.drawLine(divide,y+height,x+width,y);
      }
    }
  }

  /**
   * Thickness used by drawStringer and by the 'S' clamp in the rectangle draw. It is public and
   * not final, so changing it changes both.
   */
  public static float STRINGER_HEIGHT = 1.5f;
  
//Draw a stringer, actually makes it horizontal 
  public static void drawStringer(Lithology lith, SBGraphics g, 
      float xleft, float yc, float drawWidth,
      boolean mono, boolean drawOutline, boolean noPattern) {
    // The strip is centred on yc. With yc 20 it spans 19.25 to 20.75. Because its height equals
    // STRINGER_HEIGHT rather than exceeding it, the 'S' clamp in the rectangle draw does not move
    // it a second time.
    float height = STRINGER_HEIGHT;
    float top = yc - 0.5f * height;
    // Stroke 0 is set before delegating. drawOutline is not passed on, so it has no effect here.
    g.setStroke(0.0f);
    draw(lith, g, xleft, top, drawWidth, height, mono, noPattern);
  }
  
  // Draw the lithology pattern in the default colour
  public static void draw(Lithology lith, SBGraphics g, 
                           float drawX, float drawY, float drawWidth, float drawHeight, 
                           boolean mono, boolean noPattern) {
    // Lithologies with component code 'S' are squeezed into a strip whose top edge sits at the
    // box's vertical middle. A box from y 10 with height 8 becomes y 14 to 15.5. Boxes that are
    // already 1.5 or thinner keep their size and position.
    if ( lith.getCmp() == 'S' && drawHeight > STRINGER_HEIGHT ) {
        drawY += drawHeight / 2.0f;
        drawHeight = STRINGER_HEIGHT;
    }
    // The corners run clockwise from the top-left. Most branches of the polygon draw use only
    // their bounding box, but the generic branch fills this polygon as the background.
    float[] x = {drawX, drawX + drawWidth, drawX + drawWidth, drawX};
    float[] y = {drawY, drawY, drawY + drawHeight, drawY + drawHeight };
    // A null outline colour makes the generic branch fill with the background colour at stroke 0,
    // and hasClip false makes the tiling routines set and clear their own clip.
    draw(lith,g,x,y,4,mono,null,noPattern);
  }


  
  /**
   * Centres a box of the lithology's own width and height on the given point, then fills that box.
   * For example, width 6 and height 4 at (50, 20) gives x 47 to 53 and y 18 to 22. drawOutline is
   * not used.
   */
  public static void draw(Lithology lith, SBGraphics g, 
      float xCentre, float yCentre, boolean mono, boolean drawOutline,
      boolean noPattern) {
    float height = lith.getHeight();
    float width = lith.getWidth();
    
    float top = yCentre - 0.5f * height;
    float left = xCentre - 0.5f * width;
    
    draw(lith, g, left, top, width, height, mono, noPattern);
  }

  public static void draw(Lithology lith, SBGraphics g, 
                           float[] xVec, float[] yVec, int nVec, boolean mono,
                           Color outlineColour, boolean noPattern) {
    // Passes hasClip as false, so the generic branch and the limestone textures clip to the draw
    // area themselves and reset the clip when they finish.
    draw(lith, g, xVec, yVec, nVec, mono, outlineColour, noPattern, false);
  }
  
  // Draw the lithology pattern inside the given polygon
  public static void draw(Lithology lith, SBGraphics g, 
                           float[] xVec, float[] yVec, int nVec, boolean mono,
                           Color outlineColour, boolean noPattern, boolean hasClip) {
    
	// The dispatch below depends on this ID alone. Specific values and ranges go to hand-written
	// routines, and every other ID goes to the generic interpreter in the final else.
	int lithID = lith.getLithID();

	Color backColour = lith.getBackColour();
	g.setColor(Color.BLACK);
    g.setFont("Arial",Font.BOLD,3.5f);
    // This is read after the colour has been set to black and is restored on normal exit, so
    // colour changes made by the pattern operations do not carry over to later drawing on g.
    Color originalColour = g.getColor();
    
    //get the borders
    Float top = null;
    Float base = null;
    Float left = null;
    Float right = null;
    // Computes the bounding box of the first nVec points. Null is used as "not yet set", so nVec
    // must be at least 1; with zero points, unboxing the null top fails with a
    // NullPointerException when drawX is assigned.
    for( int i =0; i < nVec; i++) {
    	if (top == null || yVec[i] < top ) top = yVec[i];
    	if (base == null || yVec[i] > base ) base = yVec[i];
    	if (left == null || xVec[i] < left ) left = xVec[i];
    	if (right == null || xVec[i] > right ) right = xVec[i];
    }
    
    float drawX = left;
    float drawY = top;
    float drawHeight = base-drawY;
    float drawWidth = right-drawX;
    
    // These copies keep the box size for the tile counts and the clip, because left and top can be
    // moved by the 'A'/'Y' centring below.
    float awidth = drawWidth;
    float aheight = drawHeight;
    
    // Two IDs draw plain boxes with no pattern: 1900 draws a white box with a cross, and 1901
    // draws only the white box.
    if ( lithID == 1900 ) {
      //Just draw white box. with a cross.
      g.setColor(Color.WHITE);
      g.fillRect( drawX, drawY, drawWidth, drawHeight, Color.WHITE);
      g.setColor(Color.BLACK);
      g.drawLine(drawX, drawY, drawX + drawWidth, drawY + drawHeight);
      g.drawLine(drawX, drawY + drawHeight, drawX + drawWidth, drawY);
    } else if (lithID == 1901 )  {
      //Just draw white box.
      g.setColor(Color.WHITE);
      g.fillRect(drawX, drawY, drawWidth, drawHeight, Color.WHITE);
    } else if ( lithID == 2006 ) { 
      // Symbol IDs draw one fixed-size mark at the centre of the bounding box whatever the box
      // size. None of the shown symbol routines use mono.
      plotSymbolPebbly(g, drawX, drawY, drawWidth, drawHeight, mono);
    } else if ( lithID == 3000 ) { 
        plotSymbolAlgalLumps(g, drawX, drawY, drawWidth, drawHeight, mono);
    } else if ( lithID == 3003 ) { 
        plotSymbolBivalve(g, drawX, drawY, drawWidth, drawHeight, mono);
    } else if ( lithID == 3004 ) { 
        plotSymbolBrachiopod(g, drawX, drawY, drawWidth, drawHeight, mono);
    } else if ( lithID == 3005 ) { 
        plotSymbolBryzoan(g, drawX, drawY, drawWidth, drawHeight, mono);
    } else if ( lithID == 3018 ) { 
      plotSymbolFishRemains(g, drawX, drawY, drawWidth, drawHeight, mono);
    } else if ( lithID == 3016 ) { 
      plotSymbolEchinoderm(g, drawX, drawY, drawWidth, drawHeight, mono);
    } else if ( lithID == 3008 ) { 
        plotSymbolCalcite(g, drawX, drawY, drawWidth, drawHeight, mono);
    } else if ( lithID == 3019 ) { 
      plotSymbolFormaniferaLargeBenthic(g, drawX, drawY, drawWidth, drawHeight, mono);
    } else if ( lithID == 3021 ) { 
      plotSymbolFormaniferaSmallBenthic(g, drawX, drawY, drawWidth, drawHeight, mono);
    } else if ( lithID == 2000 ) { 
    	plotSymbolArgillaceous(g, drawX, drawY, drawWidth, drawHeight, mono);
    } else if ( lithID == 2004 ) { 
    	plotSymbolCarbonaceous(g, drawX, drawY, drawWidth, drawHeight, mono);
    } else if ( lithID == 2005 ) { 
    	plotSymbolDolomitic(g, drawX, drawY, drawWidth, drawHeight, mono);
    } else if ( lithID == 2008 ) { 
    	plotSymbolSandy(g, drawX, drawY, drawWidth, drawHeight, mono);
    } else if ( lithID == 2009 ) { 
    	plotSymbolSilty(g, drawX, drawY, drawWidth, drawHeight, mono);
    } else if ( lithID == 2003 ) { 
    	plotSymbolCalcareous(g, drawX, drawY, drawWidth, drawHeight, mono);
    } else if ( lithID == 2001 ) { 
    	plotSymbolBituminous(g, drawX, drawY, drawWidth, drawHeight, mono);
    } else if ( lithID == 3010 ) { 
    	plotSymbolCharophyte(g, drawX, drawY, drawWidth, drawHeight, mono);
    } else if ( lithID == 3020 ) { 
    	plotSymbolForamPlanktonic(g, drawX, drawY, drawWidth, drawHeight, mono);
    } else if ( lithID == 3041 ) { 
    	plotSymbolRelictGrains(g, drawX, drawY, drawWidth, drawHeight, mono);
    } else if ( lithID == 3033 ) { 
    	plotSymbolOolith(g, drawX, drawY, drawWidth, drawHeight, mono);
    } else if ( lithID == 3011 ) { 
    	plotSymbolChert(g, drawX, drawY, drawWidth, drawHeight, mono);
    } else if ( lithID == 3013 ) { 
    	plotSymbolCoatedParticle(g, drawX, drawY, drawWidth, drawHeight, mono);
    } else if ( lithID == 3040 ) { 
    	plotSymbolRadiolaria(g, drawX, drawY, drawWidth, drawHeight, mono);
    } else if ( lithID == 3014 ) { 
      plotSymbolCoral(g, drawX, drawY, drawWidth, drawHeight, mono);
    } else if ( lithID == 1035 ) { 
        // Only the limestone-based routines receive hasClip, because they are the ones that set a
        // clip of their own.
        plotRecrystallisedLimestone(g, drawX, drawY, drawWidth, drawHeight, mono, hasClip);
    } else if ( lithID == 1042 ) { 
      plotChert(g, drawX, drawY, drawWidth, drawHeight, mono);
    } else if (lithID >= 1069 && lithID <= 1081) {
        plotDolomiticDunham(g, drawX, drawY, drawWidth, drawHeight, mono, lithID);
    } else if (lithID >= 1012 && lithID <= 1015) {
    	// The offset from 1012 picks a dot density of 0.3, 0.9, 1.8 or 3.5. On a 10 by 10 box,
    	// 1014 gives 1.8 × 100 / 4 = 45 dots.
    	float dens = 1;
    	int d = lithID-1012;
    	if ( d == 0 ) dens = 0.3f;
    	if ( d == 1 ) dens = 0.9f;
    	if ( d == 2 ) dens = 1.8f;
    	if ( d == 3 ) dens = 3.5f;
    	// The background is filled before the dots, white in mono and the lithology's back colour
    	// otherwise, because plotIrregularSandstone draws only dots.
    	if ( mono ) {
    		g.setColor(Color.WHITE);
    		g.fillRect(drawX, drawY, drawWidth, drawHeight, Color.WHITE);
    	} else {
    		g.setColor(backColour);
    		g.fillRect(drawX, drawY, drawWidth, drawHeight, backColour);
    	}
    	plotIrregularSandstone(g, drawX, drawY, drawWidth, drawHeight, mono, dens, 0.05f );
    } else if ((lithID >= 1021 &&  lithID <= 1029) ||
    			(lithID >= 1065 && lithID <= 1068) ||
    		        lithID == 1082) {
    	// These three ranges cover every index of plotDunham's two mnemonic arrays and its "COQ"
    	// fallback. Any other ID in this path would go out of range there.
    	plotDunham(g, drawX, drawY, drawWidth, drawHeight, mono, lithID, hasClip);
    } else {
	    // The generic interpreter tiles the lithology's stored drawing operations over the
	    // bounding box. ok is set to true before each use, so every operation it guards is drawn.
	    boolean ok = true;
		
	    // This is the current point for path-style operations. "L" and "LT" move it to their end
	    // point, and "MV" moves it without drawing. It starts at absolute (0, 0), so a pattern
	    // should begin a path with "MV" or "L" before any "LT".
	    float lastx = 0; 
	    float lasty = 0;
	    
	    float height = lith.getHeight();
	    float width = lith.getWidth();
	    // These are parallel arrays indexed by operation k, and each must hold at least nLines
	    // entries. Coordinates are relative to the top-left corner of each tile.
	    float[] lineWidth = lith.getLineWidth();
	    lith.getStyle();
	    int nLines = lith.getNLines();
	    String[] oType = lith.getOType();
	    Color[] colour = lith.getPenColour();
	    float[] x1 = lith.getX1();
	    float[] y1 = lith.getY1();
	    float[] x2 = lith.getX2();
	    float[] y2 = lith.getY2();
	    
	    
	    // Pen and brush start as black and white and change only through "CP" and "CB" operations.
	    // A change lasts for the rest of this call, including later tiles, so the first tile can
	    // draw in the defaults while later tiles draw in the changed colours unless the pattern
	    // sets colours at its start.
	    Color brushColour = Color.WHITE;
	    Color penColour = Color.BLACK;
	    float penWidth = 0;
	    float brushWidth = 1;
	    
	    // Tiles narrower or shorter than 1 return before anything is drawn. This also keeps the
	    // tile counts below finite. The final colour restore does not run on this path.
	    if ( lith.getWidth() < 1. || lith.getHeight() < 1. ) return;
	    
		float alpha = 0.52359873f;
		
		g.setColor(Color.BLACK);
		g.setStroke(0.1f );
		
		char qtype = lith.getCmp();	
		
		
		// Component codes 'A' and 'Y' leave the background unfilled, so their single centred motif
		// is drawn over whatever is already there.
		boolean fill_background = true;
		if ( qtype == 'A' ||
				qtype == 'Y' ) fill_background=false;
		//Fill the background of the pattern
		if ( fill_background ) {
			// The area is filled with the back colour only when one is set and mono is off;
			// otherwise it is filled white. An outline colour, when given, becomes the current
			// colour with a 0.1 stroke; otherwise the back colour is used with stroke 0.
			if ( lith.getBackColour() != null && ! mono ) {
				if ( outlineColour != null ) {
					//Outline the fill area in the given outline colour
					g.setColor(outlineColour);
					g.setStroke(0.1f);
				} else {
					g.setColor(backColour);
					g.setStroke(0);
				}
				g.fillPolygon(xVec, yVec, nVec, backColour);
			} else {
				g.setColor(Color.WHITE);
				g.setStroke(0);
				g.fillPolygon(xVec, yVec, nVec, Color.WHITE);
			}
        }//fill background
		
		// Symbol-band lithologies with no stored operations are shown as their abbreviation in 3.0
		// bold text near the box centre. For "Bry" in a box 10 wide, xc is left + 5 − 1.5 − 1 =
		// left + 2.5, and the baseline is 1.25 below the middle.
		if ( nLines == 0 && (lithID >= 3000 && lithID < 4000) ) {
		    g.setFont("Arial",Font.BOLD,3.0f);
			String abr = lith.getAbr();
			int length = abr.length();
			float xc = left + 0.5f*drawWidth - 0.5f * length - 1.0f;
			float yc = top + 0.5f*drawHeight + 1.25f;
			g.drawString(abr, xc, yc);
			
		} else {
			// These are tile counts and may be fractional. An area 10 wide with tiles 4 wide gives
			// 2.5, and the inclusive loop then draws tiles at offsets 0, 4 and 8, with the last
			// one cut off by the clip.
			float nHorz = awidth/width;
			float nVert = aheight/height;
		    
		    // 'A' and 'Y' fall through into 'S', so they end with both counts at 0 and draw one
		    // tile centred in the box. 'S' on its own keeps a single row of tiles along the top.
		    switch ( qtype ) {
		    case 'A': 
		    case 'Y': 
		            nHorz=0; left += drawWidth/2f - width/2f; top += drawHeight/2f - height/2f;
		    case 'S':
		            nVert=0;
		    }
		    //Set the clipping area to the draw region
		    if ( ! hasClip ) {
		    	g.setStroke(0);
				g.setStroke(0.1f);
				g.setClip(left, top, awidth, aheight);
			}
		    
		    //Fill in the area with the pattern
		    try {
		    
		    
			    // The loops are inclusive of the fractional counts, so a partial last column and
			    // row are still drawn, and a count of 0 still draws one tile.
			    for ( int i =0; i <= nHorz; i++ ) {
			        float xleft = left + i * width;
			        for ( int j=0; j<=nVert; j++) {
			            float ytop = top + j * height;
			            // Operations run in stored order within each tile, so colour operations
			            // must come before the shapes they should affect.
			            for ( int k=0; k < nLines; k++ ) {
			                if ( oType[k] != null ) {
			                    // "L" is a line from (x1, y1) to (x2, y2). Its end point becomes
			                    // the current point for a following "LT".
			                    if ( oType[k].equals("L") ) {
			                        float fx = xleft + x1[k];
			                        float tx = xleft + x2[k];
			                        float fy = ytop + y1[k];
			                        float ty = ytop + y2[k];
			                        lastx = tx; lasty = ty;
			                        g.setColor(penColour);
			                        g.drawLine(fx, fy, tx, ty);
			                    } else if ( oType[k].equals("C") ) {
			                        // "C" is a circle centred at (x1, y1) with radius x2, drawn
			                        // with the pen as the current colour and filled with the brush
			                        // colour. y2 is not read.
			                        float xc = xleft + x1[k];
			                        float yc = ytop + y1[k];
			                        float r = x2[k];
			                        float fx = xc;
			                        float fy = yc+r;
			                        g.setColor(penColour);
			                        g.fillEllipse(xc-x2[k], yc-x2[k], 2*x2[k], 2*x2[k], brushColour);
			                    } else if ( oType[k].equals("MV") ) {
			                        // "MV" moves the current point to (x1, y1) in this tile
			                        // without drawing.
			                        lastx = xleft + x1[k];
			                        lasty = ytop + y1[k];
			                    } else if ( oType[k].equals("LT") ) {
			                        // "LT" draws from the current point to (x1, y1) and makes that
			                        // the new current point. The current point is not reset
			                        // between tiles, so a path that opens without an "MV" joins
			                        // onto the previous tile's last point.
			                        float fx = lastx;
			                        float fy = lasty;
			                        float tx = xleft + x1[k];
			                        float ty = ytop + y1[k];
			                        ok = true;
			                        if ( ok ) {
			                            lastx = tx; lasty = ty;
			                            if ( ok ) g.setColor(penColour);
			                            g.drawLine(fx, fy, tx, ty);
			                        }
			                    } else if ( oType[k].equals("B") || oType[k].equals("RE") ) {
			                        // "B" and "RE" are rectangles from corner (x1, y1) to corner
			                        // (x2, y2). The corners must be ordered top-left to
			                        // bottom-right, or the width and height passed to fillRect
			                        // come out negative.
			                        float fx = xleft + x1[k];
			                        float tx = xleft + x2[k];
			                        float fy = ytop + y1[k];
			                        float ty = ytop + y2[k];
			                        ok = true;
			                        if ( ok ) {
			                            if ( ok ) g.setColor(penColour);
			                            g.fillRect(fx, fy, tx-fx, ty-fy, brushColour);
			                        }
			                    } else if ( oType[k].equals("E") ) {
			                        // "E" is an ellipse centred at (x1, y1) with x radius x2 and y
			                        // radius y2.
			                        float xc = xleft + x1[k];
			                        float yc = ytop + y1[k];
			                        float rx = x2[k];
			                        float ry = y2[k];
			                        float fx = xc;
			                        float fy = yc+ry;
			                        g.setColor(penColour);
			                        g.fillEllipse(xc-rx, yc-ry, 2*rx, 2*ry, brushColour);
			                    } else if ( oType[k].equals("EL") ) {
			                        //Ellipse given by its bounding box corners
			                        float xc = xleft + x1[k];
			                        float yc = ytop + y1[k];
			                        // Both corners are moved by the same tile origin, so the
			                        // ellipse size is x2 − x1 by y2 − y1 in every tile.
			                        float rx = xleft + x2[k];
			                        float ry = ytop + y2[k];
			                        g.setColor(penColour);
			                        g.fillEllipse(xc, yc, rx-xc, ry-yc, brushColour);
			                    } else if ( oType[k].equals("CP") ) {
			                        // "CP" sets the pen colour, and the stroke-width entry is
			                        // stored in penWidth. Neither penWidth nor brushWidth is
			                        // applied to g anywhere in this method.
			                        penColour = colour[k];
			                        g.setColor(penColour);
			                        penWidth = lineWidth[k];
			                    } else if ( oType[k].equals("CB") ) {
			                        brushColour = colour[k];
			                        g.setColor(brushColour);
			                        brushWidth = lineWidth[k];
			                    }
			                }
			            }
			        }
			    }
		    } finally {
		    	//Restore the clipping area
		    	if ( ! hasClip ) {
		    		// This sits in the finally block, so the clip is reset even when an operation
		    		// throws, for example when a pattern array is shorter than nLines.
		    		g.setClip(0,0,0,0);
		    	}
		    }
		}
	    // These two IDs get the seeded random dots drawn over their stored pattern, at density
	    // 1.2, across the whole bounding box.
	    if ( lithID == 1007 || lithID == 1011 ) {
	    	//plot dots to enhance sandstone pattern
	    	float dens = 1.2f;
	    	plotIrregularSandstone(g, drawX, drawY, drawWidth, drawHeight, mono, dens, 0.05f);
	    }
		
    }
	// Reached by every branch except the early return for tiny tiles.
	g.setColor(originalColour);

  }

  
  //Plot a coral symbol
  private static void plotSymbolCoral(SBGraphics g, float left, float top, 
                                    float width, float height, boolean mono) {
      // The circle is 3 wide, which is twice the radius, and is filled white with a black 0.15
      // stroke set, then three spokes are drawn through the centre.
      float radius = 1.5f;
      float sint = 0.5f;
      float cost = 0.866025403784439f;
      float xmid = left + 0.5f * width;
      float ymid = top + 0.5f * height;
      float x1 = xmid-radius;
      float y1 = ymid - radius;
      
      g.setColor(Color.BLACK);
      g.setStroke(0.15f);
      
      //Circle
      g.fillEllipse(x1,y1,3,3, Color.WHITE);
      
      // (cost, sint) is a unit vector 30 degrees off horizontal, because 0.5² + 0.866² ≈ 1. The
      // two slanted spokes therefore end on the circle, at 1.3 across and 0.75 up or down from the
      // centre.
      float dx = radius * cost;
      float dy = radius * sint;
      
      //N-S line
      g.drawLine(xmid, ymid-radius, xmid, ymid+radius);
      //NE-SW
      g.drawLine(xmid+dx, ymid-dy, xmid-dx, ymid+dy);
      //NW-SE
      g.drawLine(xmid-dx, ymid-dy, xmid+dx, ymid+dy);
      
  }
  /**
   * Draws a white circle 3 wide with two diagonal spokes. f is 1/√2, so each spoke end lies 1.06
   * across and 1.06 up or down from the centre, on the circle of radius 1.5.
   */
  private static void plotSymbolRelictGrains(SBGraphics g, float left, float top, 
          float width, float height, boolean mono) {
	float radius = 1.5f;
	float f =  (float) (1./Math.sqrt(2));
	float xmid = left + 0.5f * width;
	float ymid = top + 0.5f * height;
	float x1 = xmid-radius;
	float y1 = ymid - radius;

	g.setColor(Color.BLACK);
	g.setStroke(0.15f);

	//Circle
	g.fillEllipse(x1,y1,3,3, Color.WHITE);

	float dx = radius * f;
	float dy = radius * f;


	//NE-SW
	g.drawLine(xmid+dx, ymid-dy, xmid-dx, ymid+dy);
	//NW-SE
	g.drawLine(xmid-dx, ymid-dy, xmid+dx, ymid+dy);
	  
  }

  //Plot a calcite symbol
  private static void plotSymbolCalcite(SBGraphics g, float left, float top, 
                                    float width, float height, boolean mono) {
      float radius = 1.5f;
      
      float xmid = left + 0.5f * width;
      float ymid = top + 0.5f * height;
      float x1 = xmid-radius;
      float x2 = xmid+radius;
      float y1 = ymid - radius;
      float y2 = ymid + radius;
      
      g.setColor(Color.BLACK);
      g.setStroke(0.15f);
      
      //Circle
      g.fillEllipse(x1,y1,3,3, Color.WHITE);
      
      // The arc's box is inset by 0.4 on each side, so it is 2.2 wide inside the 3-wide circle.
      // Its extent of 315 leaves a gap of 45 before the circle closes.
      x1 += 0.4f; y1 += 0.4f; x2 -= 0.4f; y2 -=0.4f;
      g.drawArc(x1, y1, x2-x1, y2-y1, 45, 315);
  }

  /**
   * Places three balls of radius 0.75 on a ring of radius shellR = 0.75 / cos30 ≈ 0.866 around the
   * box centre: two below at (±0.75, +0.433) and one above at (0, −0.866). Each pair of centres is
   * 1.5 apart, so the balls just touch. The caller chooses the fill colour and sets pen and stroke
   * first.
   */
  private static void plotSymbolThreeBalls(SBGraphics g, float left, float top, 
          float width, float height, boolean mono, Color colour) {
float radius = 0.75f;
float cos30 = (float)(Math.sqrt(3)/2d);
float sin30 = 0.5f;
float xmid = left + 0.5f * width;
float ymid = top + 0.5f * height;
float shellR = radius / cos30;
float dy = shellR * sin30;
float dx = shellR * cos30;

float xmid1 = xmid + dx;
float ymid1 = ymid + dy;
g.fillEllipse(xmid1-radius,ymid1-radius,1.5f,1.5f, colour);
xmid1 = xmid - dx;
g.fillEllipse(xmid1-radius,ymid1-radius,1.5f,1.5f, colour);
xmid1 = xmid;
ymid1 = ymid - shellR;
g.fillEllipse(xmid1-radius,ymid1-radius,1.5f,1.5f, colour);
  }

  //Plot a planktonic foram symbol
  private static void plotSymbolForamPlanktonic(SBGraphics g, float left, float top, 
                                        float width, float height, boolean mono) {
      g.setColor(Color.BLACK);
      g.setStroke(0.15f);
      // Planktonic forams use open white balls, while the benthic variant below passes black for
      // solid balls.
      plotSymbolThreeBalls(g, left, top, width, height, mono, Color.WHITE);
  }

  //Plot a benthic foram symbol
  private static void plotSymbolForamBenthic(SBGraphics g, float left, float top, 
                                    float width, float height, boolean mono) {
      g.setColor(Color.BLACK);
      g.setStroke(0.15f);
      // Draws the same three balls with a black fill.
      plotSymbolThreeBalls(g, left, top, width, height, mono, Color.BLACK);
      
  }

  //Plot charophyte symbol
  private static void plotSymbolCharophyte(SBGraphics g, float left, float top, 
                                    float width, float height, boolean mono) {
      float radius = 1.5f;
      
      float xmid = left + 0.5f * width;
      float ymid = top + 0.5f * height;
      float x1 = xmid-radius;
      float y1 = ymid - radius;
      
      g.setColor(Color.BLACK);
      g.setStroke(0.15f);
      
      //Circle
      g.fillEllipse(x1, y1, 3,3,Color.WHITE);
      
      //Arcs
      g.drawArc(x1 + 0.2f, y1 - 0.2f, radius*2, radius*2, 140, 165);
      g.drawArc(x1 + 0.5f, y1 - 0.5f, radius*2, radius*2, 150, 150);
      g.drawArc(x1 + 0.8f, y1 - 0.8f, radius*2, radius*2, 160, 130);
  }

  //Plot Ooliths symbol
  private static void plotSymbolOolith(SBGraphics g, float left, float top, 
          float width, float height, boolean mono) {
	// Draws a white disc 3 wide and then a black dot 1 wide on the same centre. The order matters,
	// because the later fill covers the earlier one.
	float radius = 1.5f;
	float xmid = left + 0.5f * width;
	float ymid = top + 0.5f * height;
	float x1 = xmid-radius;
	float y1 = ymid - radius;



	g.setColor(Color.BLACK);
	g.setStroke(0.15f);

	//Clear surround
	g.fillEllipse(x1, y1, 3,3,Color.WHITE);

	//Solid centre
	g.fillEllipse(xmid-0.5f, ymid-0.5f, 1,1,Color.BLACK);
  }

  //Plot chert symbol
  private static void plotSymbolChert(SBGraphics g, float left, float top, 
          float width, float height, boolean mono) {
	// Draws a black triangle pointing down, 2.5 wide and 2.5 high, centred on the box centre. Only
	// three of the four array slots are used.
	float[] xpos = {0,0,0,0}, ypos = {0,0,0,0};
	float xmid = left + 0.5f * width;
	float ymid = top + 0.5f * height;
	
	g.setColor(Color.BLACK);
	g.setStroke(0.15f);
	
	xpos[0] = xmid - 1.25f;ypos[0] = ymid - 1.25f;
	xpos[1] = xmid + 1.25f;ypos[1] = ymid - 1.25f;
	xpos[2] = xmid;ypos[2] = ymid + 1.25f;  
	
	g.fillPolygon(xpos, ypos, 3, Color.BLACK);
  }

  
  //Plot radiolaria symbol
  private static void plotSymbolRadiolaria(SBGraphics g, float left, float top, 
          float width, float height, boolean mono) {
float radius = 1f;
float xmid = left + 0.5f * width;
float ymid = top + 0.5f * height;
float x1 = xmid-radius;
float y1 = ymid - radius;


g.setColor(Color.BLACK);
g.setStroke(0.15f);

//Clear surround
g.fillEllipse(x1, y1, 2,2,Color.WHITE);
g.drawLine(xmid, ymid - 1.25f, xmid, ymid + 1.25f);
g.drawLine(xmid - 1.25f, ymid, xmid + 1.25f, ymid);
  }
  
  //Plot Coated Particles symbol
  private static void plotSymbolCoatedParticle(SBGraphics g, float left, float top, 
                                    float width, float height, boolean mono) {
      // Draws two white discs on one centre, 3 wide and 1 wide, so the inner one shows only as a
      // ring outline inside the outer disc.
      float radius = 1.5f;
      float xmid = left + 0.5f * width;
      float ymid = top + 0.5f * height;
      float x1 = xmid-radius;
      float y1 = ymid - radius;

      
      
      g.setColor(Color.BLACK);
      g.setStroke(0.15f);
      
      //Clear surround
      g.fillEllipse(x1, y1, 3,3,Color.WHITE);
      
      //Inner circle
      g.fillEllipse(xmid-0.5f, ymid-0.5f, 1,1,Color.WHITE);
  }
  
  //Plot Bituminous symbol
  private static void plotSymbolBituminous(SBGraphics g, float left, float top, 
                                    float width, float height, boolean mono) {
      float radius = 1.5f;
      float[] xpos = new float[8];
      float[] ypos = new float[8];
      // Despite their names, xmid and ymid are the top-left of a 3 by 3 cell, the centre minus
      // 1.5. The eight points form a four-pointed star around cell point (2, 2), which is 0.5
      // right of and 0.5 below the box centre.
      float xmid = left + 0.5f * width - radius;
      float ymid = top + 0.5f * height - radius;
  
      
      
      xpos[0] = xmid + 0.5f;ypos[0] = ymid+2;
      xpos[1] = xmid + 1.5f;ypos[1] = ymid+1.5f;
      xpos[2] = xmid + 2;ypos[2] = ymid+0.5f;
      xpos[3] = xmid + 2.5f;ypos[3] = ymid+1.5f;
      xpos[4] = xmid + 3.5f;ypos[4] = ymid+2;
      xpos[5] = xmid + 2.5f;ypos[5] = ymid+2.5f;
      xpos[6] = xmid + 2f;ypos[6] = ymid+3.5f;
      xpos[7] = xmid + 1.5f;ypos[7] = ymid+2.5f;
      
      g.setColor(Color.BLACK);
      g.setStroke(0.15f);
      
      g.fillPolygon(xpos, ypos, 8, Color.BLACK); 
  }

  
  //Just plot an Argillaceous symbol. Dash
  private static void plotSymbolArgillaceous(SBGraphics g, float left, float top, 
          float width, float height, boolean mono) {
          // The dash is 3 by 1 and spans from 1 left to 2 right of the centre horizontally, and
          // from the centre down to 1 below it.
          left = left + width / 2 - 1f;
          top = top + height /2 - 0f;
				
		g.setColor(Color.BLACK);
		g.setStroke(0.15f);
		
		g.fillRect( left, top, 3f,1f, Color.BLACK);
	
  }

  //Just plot a Calcarous symbol. Cross
  private static void plotSymbolCalcareous(SBGraphics g, float left, float top, 
          float width, float height, boolean mono) {
          // A bar 2 by 0.5 runs from 1 left to 1 right of centre, 1 above the middle. A stem 0.5
          // wide and 3 long starts under it at centre − 0.25 and runs down to 2 below the middle.
          left = left + width / 2 - 1f;
          top = top + height /2 - 1f;
	
		g.setColor(Color.BLACK);
		g.setStroke(0.15f);
		
		g.fillRect(left, top, 2f, 0.5f, Color.BLACK);//cf dash above
		g.fillRect(left + 0.75f, top, 0.5f, 3f, Color.BLACK);
		g.fillRect(left, top, 2f, 0.5f, Color.BLACK);//cf dash above
	}
  
  //Just plot a Carbonaceous symbol. Block
  private static void plotSymbolCarbonaceous(SBGraphics g, float left, float top, 
          float width, float height, boolean mono) {
          // The block is 2 by 1.5 and centred exactly, because the offsets of 1 and 0.75 are half
          // its size.
          left = left + width / 2 - 1f;
          top = top + height /2 - 0.75f;
	
		g.setColor(Color.BLACK);
		g.setStroke(0.15f);
		
		g.fillRect(left, top, 2f, 1.5f, Color.BLACK);//cf with dash
		
	}
  
  //Just plot a Dolomitic symbol. 'Zig zag'
  private static void plotSymbolDolomitic(SBGraphics g, float left, float top, 
          float width, float height, boolean mono) {
	  // Draws a top bar, a slanted parallelogram falling to the left and a bottom bar offset to
	  // the left, each 0.5 thick, within a region starting 1 left of and 1 above the centre. The
	  // parallelogram uses four of the five array slots.
	  float[] xpos = new float[5], ypos = new float[5];
      left = left + width / 2 - 1f;
      top = top + height /2 - 1f;
	
		g.setColor(Color.BLACK);
		g.setStroke(0.15f);
		
		//Top line
		g.fillRect(left + 1f, top + 0.5f, 2.5f, 0.5f, Color.BLACK);

		//middle right
		xpos[0] = left + 2f;ypos[0] = top + 1f;
		xpos[1] = left + 2.5f;ypos[1] = top + 1f;
		xpos[2] = left + 2f;ypos[2] = top + 3f;
		xpos[3] = left + 1.5f;ypos[3] = top + 3f;
		
		g.fillPolygon(xpos, ypos, 4, Color.BLACK); 

		//Bottom line
		g.fillRect( left + 0.5f, top + 3f, 2.5f,0.5f, Color.BLACK);
	
}

//Just plot a Sandy symbol. 3 dots
private static void plotSymbolSandy(SBGraphics g, float left, float top, 
		float width, float height, boolean mono) {
	// Draws three 0.3 squares spaced 1 apart, starting 1 left of the centre, so the row spans from
	// centre − 1 to centre + 1.3 on the middle line.
	left = left + width / 2 - 1f;
	top = top + height /2 - 0.15f;

	g.setColor(Color.BLACK);
	g.setStroke(0.15f);
	
	g.fillRect( left, top, 0.3f,0.3f, Color.BLACK);
	g.fillRect( left + 1f, top, 0.3f,0.3f, Color.BLACK);
	g.fillRect( left + 2f, top, 0.3f,0.3f, Color.BLACK);

}

//Just plot a silty symbol. Two line
private static void plotSymbolSilty(SBGraphics g, float left, float top, 
		float width, float height, boolean mono) {
	g.setColor(Color.BLACK);
	g.setStroke(0);
	
	// Draws two bars, each 1 long and 0.3 thick, with a gap of 0.75. The row starts 1.875 left of
	// the centre and ends at centre + 0.875.
	left = left + width / 2 - 1.875f;
	top = top + height /2 - 0.15f;

	g.fillRect(left, top, 1f, 0.3f, Color.BLACK);
	g.fillRect(left + 1.75f, top, 1f, 0.3f, Color.BLACK);
}

//Plot fish remains
private static void plotSymbolFishRemains(SBGraphics g, float left, float top, 
        float width, float height, boolean mono) {
// The outline is defined on a 70 by 50 grid scaled by 0.05, so the fish is 3.5 by 2.5 and centred
// on the box. Only the first nPoints = 9 of the ten coordinate pairs are filled.
float mult = 0.05f;
float[] xdata = {20,10,10,20,40,70,70,40,20,0};
float[] ydata = {50,40,30,20,20,45,25,50,50,0};

float[] xpos = new float[10];
float[] ypos = new float[10];

int nPoints = 9;
float fwidth = 70;
float fheight = 50;

left = left + width / 2 - mult * fwidth/2;
top = top + height /2 - mult * fheight/2;

g.setColor(Color.BLACK);
g.setStroke(0.15f);

for(int i = 0; i < nPoints; i++){
xpos[i] = left + mult*xdata[i];
ypos[i] = top + mult*ydata[i];
}
g.fillPolygon(xpos, ypos, 9, Color.WHITE); 

//eye
g.fillRect(left + mult * 2, top + mult * 3, 0.025f,0.025f, Color.BLACK);
}

//Plot echinoderm remains
private static void plotSymbolEchinoderm(SBGraphics g, float left, float top, 
float width, float height, boolean mono) {
// Draws on a 70 by 60 grid scaled by 0.05, so 3.5 by 3: a white outer dome, a white inner dome
// over it, and five spokes from the outer edge to the inner one. The point buffers hold 10 and are
// reused, and each fill passes its own count.
float mult = 0.05f;
float[] xdata1 = {10,14,25,40,55,66,70,10};
float[] ydata1 = {60,40,30,28,30,40,60,60};
float[] xdata2 = {20,24,32,48,56,60};
float[] ydata2 = {60,42,37,37,42,60};
float[] x1 = {11,22,58,69,40};
float[] y1 = {31,20,20,31,15};
float[] x2 = {24,32,48,56,40};
float[] y2 = {42,37,37,42,37};


float[] xpos = new float[10];
float[] ypos = new float[10];

int nPoints1 = 8;
int nPoints2 = 6;
int nVecs = 5;
float fwidth = 70;
float fheight = 60;

left = left + width / 2 - mult * fwidth/2;
top = top + height /2 - mult * fheight/2;

g.setColor(Color.BLACK);
g.setStroke(0.15f);

for(int i = 0; i < nPoints1; i++){
xpos[i] = left + mult * xdata1[i];
ypos[i] = top + mult * ydata1[i];
}
g.fillPolygon(xpos, ypos, nPoints1, Color.WHITE); 

for(int i = 0; i < nPoints2; i++){
xpos[i] = left + mult * xdata2[i];
ypos[i] = top + mult * ydata2[i];
}
g.fillPolygon(xpos, ypos, nPoints2, Color.WHITE); 

for(int i = 0; i < nVecs; i++){
g.drawLine(left + mult * x1[i], top + mult * y1[i], left + mult * x2[i], top + mult * y2[i]);
}

}

//Plot pebbles symbol
private static void plotSymbolPebbly(SBGraphics g, float left, float top, 
              float width, float height, boolean mono) {
// Draws three white blobs on a 92 by 91 grid scaled by 0.04, about 3.7 by 3.6 in all. The shared
// buffers are sized for the largest blob, 16 points, and each fill passes only its own point
// count, so leftover entries from a longer blob are ignored.
float mult = 0.04f;
float[] blob1_x = {6,20,35,42,43,27,19,13,6};
float[] blob1_y = {64,61,64,76,85,86,78,78,64};
int blob1_nvecs = 9;
float[] blob2_x = {84,60,47,51,65,82,90,84};
float[] blob2_y = {61,64,75,82,91,82,72,61};
int blob2_nvecs = 8;
float[] blob3_x = {34,23,10,7,7,28,54,76,87,92,82,65,59,54,46,34};
float[] blob3_y = {43,47,48,37,24,15,12,11,22,37,50,51,54,46,48,43};
int blob3_nvecs = 16;


float fwidth = 92;
float fheight = 91;

float[] xpos = new float[16];
float[] ypos = new float[16];

left = left + width / 2 - mult * fwidth/2;
top = top + height /2 - mult * fheight/2;

g.setColor(Color.BLACK);
g.setStroke(0.15f);

for(int i = 0; i < blob1_nvecs; i++){
xpos[i] = left + mult*blob1_x[i];
ypos[i] = top + mult*blob1_y[i];
}
g.fillPolygon(xpos, ypos, blob1_nvecs, Color.WHITE); 

for(int i = 0; i < blob2_nvecs; i++){
xpos[i] = left + mult*blob2_x[i];
ypos[i] = top + mult*blob2_y[i];
}
g.fillPolygon(xpos, ypos, blob2_nvecs, Color.WHITE); 

for(int i = 0; i < blob3_nvecs; i++){
xpos[i] = left + mult*blob3_x[i];
ypos[i] = top + mult*blob3_y[i];
}
g.fillPolygon(xpos, ypos, blob3_nvecs, Color.WHITE); 

}

//Plot algal lumps symbol
private static void plotSymbolAlgalLumps(SBGraphics g, float left, float top, 
              float width, float height, boolean mono) {
// Draws a single white outline of 40 points on an 87 by 80 grid scaled by 0.04, about 3.5 by 3.2,
// centred on the box.
float mult = 0.04f;
float[] blob1_x = {48,55,62,65,65,62,67,78,87,87,85,84,78,68,58,56,55,54,51,37,26,21,21,24,23,29,33,27,18,14,15,14,19,27,33,41,42,42,45,48};
float[] blob1_y = {15,14,14,24,32,36,35,40,45,53,68,74,77,77,77,73,66,71,78,80,78,71,66,63,54,51,47,51,48,38,29,19,15,16,12,13,19,25,18,15};
int blob1_nvecs = 40;

float fwidth = 87;
float fheight = 80;

float[] xpos = new float[40];
float[] ypos = new float[40];

g.setColor(Color.BLACK);
g.setStroke(0.15f);

left = left + width / 2 - mult * fwidth/2;
top = top + height /2 - mult * fheight/2;

for(int i = 0; i < blob1_nvecs; i++){
xpos[i] = left + mult*blob1_x[i];
ypos[i] = top + mult*blob1_y[i];
}
g.fillPolygon(xpos, ypos, blob1_nvecs, Color.WHITE); 

}

//Plot bivalves symbol
private static void plotSymbolBivalve(SBGraphics g, float left, float top, 
              float width, float height, boolean mono) {
// Draws a white shell outline on a 91 by 92.5 grid scaled by 0.04, then five ribs from near the
// hinge down to the lower part of the shell.
float mult = 0.04f;
float[] blob1_x = {9,23,15,9,14,30,50,72,85,91,86,77,91,9};
float[] blob1_y = {92.5f,74.5f,64.5f,47.5f,26.5f,13.5f,7.5f,13.5f,26.5f,47.5f,64.5f,74.5f,92.5f,92.5f};
int blob1_nvecs = 14;

float fwidth = 91;
float fheight = 92.5f;

float[] xpos = new float[14];
float[] ypos = new float[14];

left = left + width / 2 - mult * fwidth/2;
top = top + height /2 - mult * fheight/2;

g.setColor(Color.BLACK);
g.setStroke(0.15f);

for(int i = 0; i < blob1_nvecs; i++){
xpos[i] = left + mult*blob1_x[i];
ypos[i] = top + mult*blob1_y[i];
}
g.fillPolygon(xpos, ypos, blob1_nvecs, Color.WHITE); 



g.drawLine(left + mult * 50, top + mult * 8, left + mult * 50, top + mult * 69);
g.drawLine(left + mult * 14, top + mult * 25, left + mult * 39, top + mult * 75);
g.drawLine(left + mult * 84, top + mult * 24, left + mult * 59, top + mult * 75);
g.drawLine(left + mult * 27, top + mult * 16, left + mult * 43, top + mult * 70);
g.drawLine(left + mult * 73, top + mult * 16, left + mult * 56, top + mult * 68);

}

//Plot brachiopods symbol
private static void plotSymbolBrachiopod(SBGraphics g, float left, float top, 
              float width, float height, boolean mono) {
// Draws a white wedge of nine points on an 89 by 85 grid scaled by 0.04, about 3.6 by 3.4, whose
// last point repeats the start to close the shape.
float mult = 0.04f;
float[] blob1_x = {11,89,75,56,50,44,25,11,11};
float[] blob1_y = {15,15,31,62,85,62,31,16,15};
int blob1_nvecs = 9;

float fwidth = 89;
float fheight = 85;

float[] xpos = new float[9];
float[] ypos = new float[9];

left = left + width / 2 - mult * fwidth/2;
top = top + height /2 - mult * fheight/2;

g.setColor(Color.BLACK);
g.setStroke(0.15f);

for(int i = 0; i < blob1_nvecs; i++){
xpos[i] = left + mult*blob1_x[i];
ypos[i] = top + mult*blob1_y[i];
}
g.fillPolygon(xpos, ypos, blob1_nvecs, Color.WHITE); 

}

//Plot bryzoans symbol
private static void plotSymbolBryzoan(SBGraphics g, float left, float top, 
              float width, float height, boolean mono) {
// Draws one white outline of 11 points on an 80 by 85 grid scaled by 0.04, centred on the box.
float mult = 0.04f;
float[] blob1_x = {20,40,50,60,80,62,62,38,38,38,20};
float[] blob1_y = {15,15,40,15,15,60,85,85,62,62,15};
int blob1_nvecs = 11;

float fwidth = 80;
float fheight = 85;

float[] xpos = new float[11];
float[] ypos = new float[11];

left = left + width / 2 - mult * fwidth/2;
top = top + height /2 - mult * fheight/2;

g.setColor(Color.BLACK);
g.setStroke(0.15f);

for(int i = 0; i < blob1_nvecs; i++){
xpos[i] = left + mult*blob1_x[i];
ypos[i] = top + mult*blob1_y[i];
}
g.fillPolygon(xpos, ypos, blob1_nvecs, Color.WHITE); 

}

//Plot larger benthic forams symbol
private static void plotSymbolFormaniferaLargeBenthic(SBGraphics g, float left, float top, 
              float width, float height, boolean mono) {
// Draws an eight-sided white outline on an 80 by 90 grid scaled by 0.04, with a vertical axis line
// and a black dot 0.56 wide at the middle. Nine of the eleven buffer slots are used.
float mult = 0.04f;
float[] blob1_x = {50,70,80,70,50,30,20,30,50};
float[] blob1_y = {10,20,50,80,90,80,50,20,10};
int blob1_nvecs = 9;

float[] xpos = new float[11];
float[] ypos = new float[11];

float fwidth = 80;
float fheight = 90;

g.setColor(Color.BLACK);
g.setStroke(0.15f);

left = left + width / 2 - mult * fwidth/2;
top = top + height /2 - mult * fheight/2;

for(int i = 0; i < blob1_nvecs; i++){
xpos[i] = left + mult*blob1_x[i];
ypos[i] = top + mult*blob1_y[i];
}
g.fillPolygon(xpos, ypos, blob1_nvecs, Color.WHITE); 

g.drawLine(left + mult * 50, top + mult * 10, left + mult * 50, top + mult * 90);

g.fillEllipse(left + mult * 43, top + mult * 43, mult * 14, mult * 14, Color.BLACK);

}

//Plot smaller benthic forams
private static void plotSymbolFormaniferaSmallBenthic(SBGraphics g, float left, float top, 
              float width, float height, boolean mono) {
// Draws a white outline on an 84 by 92 grid scaled by 0.04, then a chain of segments spiralling
// inward and eight short ticks off the spiral, all at a finer 0.05 stroke.
float mult = 0.04f;
float[] blob1_x = {76,91,71,61,46,34,26,18,14,13,16,20,26,35,43,55,67,76,84,87,85,81,74,76};
float[] blob1_y = {37,22,12,11,12,16,23,32,43,56,68,79,85,90,92,93,92,85,72,61,50,40,36,37};
int blob1_nvecs = 24;

float fwidth = 84;
float fheight = 92;

float[] xpos = new float[24];
float[] ypos = new float[24];

g.setColor(Color.BLACK);
g.setStroke(0.05f);

left = left + width / 2 - mult * fwidth/2;
top = top + height /2 - mult * fheight/2;

for(int i = 0; i < blob1_nvecs; i++){
xpos[i] = left + mult*blob1_x[i];
ypos[i] = top + mult*blob1_y[i];
}
g.fillPolygon(xpos, ypos, blob1_nvecs, Color.WHITE); 

g.drawLine(left + mult * 76, top + mult * 37, left + mult * 63, top + mult * 29);
g.drawLine(left + mult * 63, top + mult * 29, left + mult * 51, top + mult * 29);
g.drawLine(left + mult * 51, top + mult * 29, left + mult * 36, top + mult * 36);
g.drawLine(left + mult * 36, top + mult * 36, left + mult * 29, top + mult * 47);
g.drawLine(left + mult * 29, top + mult * 47, left + mult * 27, top + mult * 59);

g.drawLine(left + mult * 29, top + mult * 64, left + mult * 36, top + mult * 71);
g.drawLine(left + mult * 36, top + mult * 71, left + mult * 48, top + mult * 75);
g.drawLine(left + mult * 48, top + mult * 75, left + mult * 60, top + mult * 74);
g.drawLine(left + mult * 60, top + mult * 74, left + mult * 69, top + mult * 67);
g.drawLine(left + mult * 69, top + mult * 67, left + mult * 72, top + mult * 55);
g.drawLine(left + mult * 72, top + mult * 55, left + mult * 69, top + mult * 46);
g.drawLine(left + mult * 69, top + mult * 46, left + mult * 58, top + mult * 40);
g.drawLine(left + mult * 58, top + mult * 40, left + mult * 49, top + mult * 41);
g.drawLine(left + mult * 49, top + mult * 41, left + mult * 41, top + mult * 51);
g.drawLine(left + mult * 41, top + mult * 50, left + mult * 41, top + mult * 60);
g.drawLine(left + mult * 41, top + mult * 60, left + mult * 48, top + mult * 65);
g.drawLine(left + mult * 48, top + mult * 65, left + mult * 56, top + mult * 65);
g.drawLine(left + mult * 56, top + mult * 65, left + mult * 61, top + mult * 62);
g.drawLine(left + mult * 61, top + mult * 62, left + mult * 62, top + mult * 55);
g.drawLine(left + mult * 62, top + mult * 55, left + mult * 60, top + mult * 52);
g.drawLine(left + mult * 60, top + mult * 52, left + mult * 56, top + mult * 51);
g.drawLine(left + mult * 56, top + mult * 51, left + mult * 52, top + mult * 51);
g.drawLine(left + mult * 52, top + mult * 51, left + mult * 50, top + mult * 54);
g.drawLine(left + mult * 50, top + mult * 54, left + mult * 51, top + mult * 57);
g.drawLine(left + mult * 51, top + mult * 57, left + mult * 53, top + mult * 57);

g.drawLine(left + mult * 63, top + mult * 29, left + mult * 65, top + mult * 20);
g.drawLine(left + mult * 39, top + mult * 34, left + mult * 35, top + mult * 29);
g.drawLine(left + mult * 29, top + mult * 49, left + mult * 22, top + mult * 46);
g.drawLine(left + mult * 28, top + mult * 58, left + mult * 28, top + mult * 63);
g.drawLine(left + mult * 30, top + mult * 66, left + mult * 24, top + mult * 69);
g.drawLine(left + mult * 43, top + mult * 74, left + mult * 41, top + mult * 81);
g.drawLine(left + mult * 62, top + mult * 72, left + mult * 65, top + mult * 81);
g.drawLine(left + mult * 72, top + mult * 58, left + mult * 79, top + mult * 58);


}

//Draw dunham etc textures
private static void plotDunham(SBGraphics g, float left, float top,
                                 float width, float height, boolean mono, int lithID, boolean hasClip) {
        String[] dmnem = { "M","M/W","W","W/P","P","P/G","G","G/B","B"};
        String[] addDmnem = { "F","Ba","Fr","R"};
        
        String mnem;
        // IDs 1021 to 1029 index the nine-entry array, IDs 1065 to 1068 index the four-entry
        // array, and anything higher gets "COQ". The caller limits IDs to these ranges plus 1082.
        if ( lithID < 1065) {
        	mnem = dmnem[lithID-1021];
        } else
        if ( lithID < 1069) {
          //Additional mnems
          mnem = addDmnem[lithID-1065];
        } else {
          //Coquinite
          mnem = "COQ";
        }
        
        float base = top + height;
        

        // The limestone texture goes down first. The white band and label box are then painted
        // over it so the mnemonic stays readable.
        plotLimestone( g, left, top, width, height, mono, hasClip);
        

        // The band is 20% of the width and centred. For a width of 30 it is 6 wide, from xmid − 3
        // to xmid + 3, over the full height.
        float xwidth = 0.2f*width;
        float xmid = left + 0.5f * width;
        float xleft = xmid - 0.5f * xwidth;
        g.setColor(Color.WHITE);
        g.fillRect( xleft, top, xwidth, height, Color.WHITE);
        
        
        float ymid = 0.5f * (top + base);
        xleft = xmid - 0.5f * xwidth;
        float rectHeight = 5f;
        float rectWidth = 10f;
        // The extra label box is centred vertically on the middle, because its top is ymid + 1.75
        // − 3.5 = ymid − 1.75. It is 4 wide for the single-letter IDs listed and 6.5 wide for the
        // slashed mnemonics and 1082. Other IDs rely on the band alone.
        if (lithID == 1021 || lithID == 1023 || lithID == 1025 || lithID == 1027 ||
                 lithID == 1029) {
          rectHeight = 3.5f;
          rectWidth = 4f;
          
          g.fillRect( xmid-2f, ymid + 1.75f - rectHeight, rectWidth, rectHeight, Color.WHITE);
        }
        if (lithID == 1022 || lithID == 1024 || lithID == 1026 || lithID == 1028 ||
                lithID == 1082 ) {
        
          rectHeight = 3.5f;
          rectWidth = 6.5f;
          g.fillRect( xmid-3.25f, ymid + 1.75f - rectHeight, rectWidth, rectHeight, Color.WHITE);
       } else if (lithID == 1082 ) {
            rectHeight = 3.5f;
            rectWidth = 7.0f;
            g.fillRect( xmid-3.25f, ymid + 1.75f - rectHeight, rectWidth, rectHeight, Color.WHITE);
         }
        g.setColor(Color.BLACK);
        g.setFont("Arial",Font.BOLD,3.0f);
        // The text offsets roughly centre each mnemonic's width at font size 3.0: 1 for one
        // letter, 1.8 for two, 3 for the slashed pairs and 3.5 for "COQ". The baseline sits 1.25
        // below the middle.
        if (lithID == 1021 || lithID == 1025 || lithID == 1027 || lithID == 1029 || 
                  lithID == 1065 || lithID == 1068) {
          g.drawString(mnem, xmid - 1f, ymid + 1.25f);
        } else if (lithID == 1023 || lithID == 1066 || lithID == 1067) {
          g.drawString(mnem, xmid - 1.8f, ymid + 1.25f);
        } else if (lithID == 1022 || lithID == 1024 || lithID == 1026 || lithID == 1028) {
          g.drawString(mnem, xmid - 3f, ymid + 1.25f);
        } else if (lithID == 1082) {
            g.drawString(mnem, xmid - 3.5f, ymid + 1.25f);
          }
}

//Draw dunham etc textures
private static void plotDolomiticDunham(SBGraphics g, float left, float top,
                                 float width, float height, boolean mono, int lithID) {
    String[] dmnem = { "M","M/W","W","W/P","P","P/G","G","G/B","B","F","Ba","Fr","R"};
    
    // The caller passes only IDs 1069 to 1081, which are exactly the 13 indices of this array.
    String mnem = dmnem[lithID-1069];
    
    // The dolomite texture goes first, and the white band and box cover its centre so the text can
    // be read.
    plotDolomite(g, left, top, width, height, mono);
    
    float base = top + height;
    
    g.setStroke(0);
    
    
    g.setColor(Color.WHITE);
    float xwidth = 0.2f*width;
    float xmid = left + 0.5f * width;
    float ymid = 0.5f * (top + base);
    float xleft = xmid - 0.5f * xwidth;
    float xright = xleft + xwidth;


    g.fillRect( xleft, top, xwidth, height, Color.WHITE);
    
    float rectHeight = 3.5f;
    float rectWidth = 4f;
     
    // Single-letter and two-letter mnemonics get a box 4 wide, and the slashed ones get a box 6.5
    // wide. Both are 3.5 high and centred on the middle.
    if (lithID == 1069 || lithID == 1071 || lithID == 1073 || lithID == 1075 || lithID == 1077 || lithID == 1078 || lithID == 1079 || lithID == 1080 || lithID == 1081 ) {
      rectHeight = 3.5f;
      rectWidth = 4f;
      
      g.fillRect( xmid-2f, ymid + 1.75f - rectHeight, rectWidth, rectHeight, Color.WHITE);
    }
    if (lithID == 1070 || lithID == 1072 || lithID == 1074 || lithID == 1076) {
      rectHeight = 3.5f;
      rectWidth = 6.5f;
      g.fillRect( xmid-3.25f, ymid + 1.75f - rectHeight, rectWidth, rectHeight, Color.WHITE);
    }

    //Text
    g.setColor(Color.BLACK);
    g.setFont("Arial",Font.BOLD,3.0f);
    ymid = 0.5f * (top + base);
    // Text offsets are grouped by mnemonic width, and "M/W" gets its own offset of 1.6.
    if (lithID == 1069 || lithID == 1073 || lithID == 1075 || lithID == 1077 || lithID == 1078 || lithID == 1081) {
      g.drawString(mnem, xmid - 1f, ymid + 1.25f);
    }
    if (lithID == 1070 || lithID == 1072 || lithID == 1074 || lithID == 1076) {
        g.drawString(mnem, xmid - 3f, ymid + 1.25f);
      }
    if (lithID == 1079 || lithID == 1080 ) {
        g.drawString(mnem, xmid - 2f, ymid + 1.25f);
      }
    
    if (lithID == 1071) {
        g.drawString(mnem, xmid - 1.6f, ymid + 1.25f); //M/W
      }

}
  // Plot random irregular points in the drawing area
  static void plotIrregularSandstone(SBGraphics g, float left, float top, float width,
                                float height, boolean mono_lith, float dens, float bdim) {
    float CellSize = 2.0f;
    
    g.setColor(Color.BLACK);
    g.setStroke(0.25f);
    // The dot count is density times area over a 2 by 2 cell. With density 1.2 on a 20 by 10 area
    // that is 60 dots, and a fractional count rounds up because the loop compares an int with a
    // float.
    float nPlot = (dens * width * height) / (CellSize * CellSize);
    //Adjust size of rectangle that can be plotted to take into account that the
    //point being plotted is not a single pixel
    float w1 = width - bdim;
    float h1 = height - bdim;
    
    // The fixed seed gives the same dot positions on every redraw and on every area of the same
    // size, so repaints do not shimmer.
    Random generator = new Random(1000);
    float x,y;
    
    for (int i=0; i < nPlot; i++) {
        x = left + w1*(float) generator.nextDouble();
        y = top + h1*(float) generator.nextDouble();
        g.drawLine(x,y, x+0.01f, y+0.01f);
    }
}

//Plot a regular grid of dots over the drawing area.
static void plotRegularSandstone(SBGraphics g, float left, float top, float width,
 float height, boolean mono_lith, float dens) {
float bdim = 0.05f;

//Number of spaces per side.
float dx = 70/dens;

if ( dens == 10 ) {
dx = 3.3333f;
} else if ( dens == 30 ) {
dx=2.333f;
} else if ( dens == 50) {
dx=1.666f;
} else if ( dens == 70) {
dx=1.333f;
}

g.setColor(Color.BLACK);
// The first dot is half a spacing in from the top-left. A dot is kept only while it fits fully
// inside the area, so no clipping is needed.
for (float x = left + 0.5f * dx; x +bdim <= left + width; x +=dx) {
for (float y = top + 0.5f * dx; y +bdim <= top + height; y +=dx) {
       g.fillRect(x, y, bdim, bdim, Color.BLACK);
}
}

}

private static void plotChert(SBGraphics g, float left, float top,
       float width, float height, boolean mono_lith) {
float[] xpos = new float[4];
float[] ypos = new float[4];

g.setColor(Color.WHITE);
g.fillRect( left, top, width, height, Color.WHITE);
g.setColor(Color.BLACK);
//Fill in the area with the pattern
float x,y;
// Columns are whole multiples of 5, so a width of 12 gives two columns, at 0 and 5. Rows are at
// least two because the count is at least 1 and the loop is inclusive, so a height of 3 gives rows
// at top and top + 5. No clip is set here.
int nx = (int) (width / 5.0);
int ny = Math.max(1, (int) (height / 5.0));
for(int i = 0; i < nx; i++) {
x = left + i*5;
for(int j = 0; j <= ny; j++) {
    y = top + j*5;
    xpos[0] = x + 0.5f; ypos[0] = y + 0.25f;
    xpos[1] = x + 2.25f; ypos[1] = y + 0.25f;
    xpos[2] = x + 1.25f; ypos[2] = y + 2.5f;
    g.fillPolygon(xpos, ypos, 3, Color.BLACK);
}
}
}


private static void plotLimestone(SBGraphics g, float left, float top,
       float width, float height, boolean mono, boolean hasClip) {
boolean isMeta = false;
boolean ok = true;
float right, base;
// These five segments make a brick tile 4 by 4: full-width lines at y 1 and y 3, plus short
// vertical joints at x 3 above, x 1 in the middle and x 3 below.
float[] x1={0,0,3f,1,3f};
float[] y1={1,3,0,1,3};
float[] x2={4,4,3,1,3};
float[] y2={1,3,1,3,4};

// The background is white in mono and RGB (128, 255, 255) otherwise, and it is painted before the
// lines.
Color backColour = new Color(128,255,255);
if ( mono ) {
g.setColor(Color.WHITE);
g.fillRect(left, top, width, height, Color.WHITE);
} else {
g.setColor(backColour);
g.fillRect(left, top, width, height, backColour);
}

right = left + width;
base = top + height;

g.setColor(Color.BLACK);
g.setStroke(0.05f );

// Tile counts, used with inclusive loops, so a width of 10 gives tiles at 0, 4 and 8. The third
// tile runs past the edge and is cut by the clip, or by the caller's clip when hasClip is set.
float nx = width/4;
float ny = height/4;

if ( ! hasClip ) {
	g.setClip(left, top, width, height);
}
//Fill in the area with the pattern
float x,y;
// isMeta is false, so every segment of every tile is drawn.
for( int i =0; i <= nx; i++ ) {
	x = left + i*4;
	for( int j=0; j<=ny; j++ ) {
		y = top + j*4;
		for ( int k=0; k<5; k++ ) {
			float fx,fy,tx,ty;
			fx = x + x1[k]; fy = y + y1[k];
			tx = x + x2[k]; ty = y + y2[k];
			if ( isMeta ) {
				if ( ok )
					g.drawLine(fx, fy, tx, ty);
			} else {
				g.drawLine(fx, fy, tx, ty);
			}
		}
	}
}
if (! hasClip ) {
	//Restore clip
	g.setClip(0,0,0,0);
}
}

//Plot dolomitic patterns
private static void plotDolomite(SBGraphics g, float left, float top,
				   float width, float height, boolean mono) {
	boolean isMeta = false;
	boolean ok = false;
	float right, base;
	// Uses the same horizontal lines as the limestone tile, but the three joints slant. This
	// routine sets no clip of its own, so the partial last column and row are not cut here.
	float[] x1={0,0,3f,2f,3.5f};
	float[] y1={1,3,0,1,3};
	float[] x2={4,4,2.5f,1,3};
	float[] y2={1,3,1,3,4};

	// The background is white in mono and RGB (128, 128, 255) otherwise.
	Color backColour = new Color(128,128,255);
	if ( mono ) {
		g.setColor(Color.WHITE);
		g.fillRect(left, top, width, height, Color.WHITE);
	} else {
		g.setColor(backColour);
		g.fillRect(left, top, width, height, backColour);
	}

	right = left + width;
	base = top + height;

	g.setColor(Color.BLACK);
	g.setStroke(0.05f);
	//Fill in the area with the pattern
	float x,y;
	float nx = width/4;
	float ny = height/4;
	for( int i =0; i <= nx; i++ ) {
		x = left + i*4;
		for( int j=0; j<=ny; j++ ) {
			y = top + j*4;
			for ( int k=0; k<5; k++ ) {
				float fx,fy,tx,ty;
				fx = x + x1[k]; fy = y + y1[k];
				tx = x + x2[k]; ty = y + y2[k];
				g.drawLine(fx, fy, tx, ty);
			}
		}
	}
}
 
  private static void plotRecrystallisedLimestone(SBGraphics g, float left, float top, 
			   float width, float height, 
			   boolean mono_lith, boolean hasClip) {
		
	Color backColour = new Color(128,255,255);
	   
  // The area is filled with the back colour even in mono, then plotLimestone repaints it, white in
  // mono, and draws the brick lines and clip handling.
  g.setColor(backColour);
  g.fillRect(left, top, width, height, backColour);
  
  plotLimestone(g, left, top, width, height, mono_lith, hasClip);
  g.setColor(Color.BLACK);
  g.setStroke(0.05f);
  // The tick columns are 8 apart and the rows 4 apart. A width of 20 gives columns at 0 and 8, and
  // the row count is at least 1 with an inclusive loop.
  int nx = (int) (width / 8.0f);
  int ny = Math.max((int) (height / 4.0f), 1);
  float x,y, x1,y1,x2,y2;
  for(int i = 0; i < nx; i++) {
    x = left + i*8;
    for(int j = 0; j <=  ny; j++) {
      y = top + j*4;
      x1 = x+2f;
      y1 = y+2.5f;
      x2 = x+4f;
      y2 = y+1.5f;
      // Each tick is a short segment rising to the right, 2 across and 1 up, drawn once in each
      // direction.
      g.drawLine(x1,y1,x2,y2);
      g.drawLine(x2,y2,x1,y1);
    }
  }
}


}
