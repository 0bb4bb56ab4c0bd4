package ixtenix.panel;

import com.stratadata.model3.Discipline;

import java.awt.Color;
import java.awt.Font;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;
import java.util.StringTokenizer;

import ixtenix.block.BlockProperties;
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

import model3.Biocom;
import model3.InterpHdr;
import model3.SBdb;
import model3.Sample;
import model3.Smpdtl;
import model3.TaxonOcc;
import model3.WellInterp;
import model3.WsWell;

import ixtenix.util.colour.ColourUtils;
import util.SBException;
import util.exception.StackError;

public class PanelBiocoms extends SBPanelHTML implements Observer {

	final WellBlock block;

	private PanelBiocomsProperties p;

	// Supplied by chart
	private double[][] sections = null;
	private boolean useAltColour = true; // alternate colours of comments.

	private static final float RANGE_ARROW_SIZE = 2.2f;
	private static final float CORR_TICK_SIZE = 5;
	
	private List<ChartObject> totalChartComments;
	private float[] totalMovedPositions;
	private float[] totalSymbolSizes;

	PanelBiocoms(PanelTemplate template, WellBlock block, PanelOcc occ) throws SBException, SQLException {
		super(template, occ != null ? occ : new PanelOcc(template.getID()));
		this.block = block;
		this.p = (PanelBiocomsProperties)template.getProperties();

		init();
	}

	private void init() throws SBException, SQLException {
		
		if (block.getWell() != null) {
			block.getWell().loadInterps();
			WellInterp interp = block.getWell().getInterp(this.getInterpID(block));
			block.getWell().loadInterp(interp);
			interp.addWeakObserver(this); // our observer is now a WeakObserver, as long as we're on the chart, we don't get garbage collected.
		}
		
	}

	@Override
	public synchronized float draw(SBGraphics g, float x, float y, ChartProperties cp, BlockProperties bp, Chart.Mode mode, EnumMap<CorrelationType, HashSet<CorrelationPoint>> cLines) {

		// An invisible panel still advances x by its full width so later panels keep their
		// positions.
		if (!isVisible(g, x, y, bp, cp, mode, null))
			return x + getWidth(bp);
		
		// AFTER visibility test.
		for (HashSet<CorrelationPoint> lineSet : cLines.values())
			getBlock().drawCorrelationLines(g, x+getWidth(bp)-5, x+getWidth(bp), y, cp, mode, lineSet); // distance is measured from the top of the header 		
		
		// Main code
		try {
			
			// Setup
			final float fontSize = cp.getFontSize(p.getFontSize());
			g.setFont(cp.font, Font.PLAIN, fontSize);
			g.setStroke(0.1f);
			// drawComment toggles this flag, so resetting it makes every draw start with the
			// normal colour.
			useAltColour = false; // reset
			
			HashMap<String, ChartObject> CommentMap = new HashMap<>();
			float sampleWidth = 0;
			float analystWidth = 0;
			WellInterp interp = null;
			
			// Load the well's interpretation if available - get the intended one with the correct interp ID
			if(block.getWell() != null){
				// The interpretation is reloaded on every draw so changes reported through update
				// are shown.
				block.getWell().loadInterps();
				interp = block.getWell().getInterp(this.getInterpID(block));
				block.getWell().loadInterp(interp);
			}

			// Update the plottable depths with the scale and scale of the other blocks (via chart)
			ScaleConverter sc = block.getScaleConverter();
			// bp differs from the block's own properties when the chart splits the block into
			// depth sections. The sub-range then limits what is plottable.
			if (bp != block.getProp()) {
				sc.setSubScaleProperties(bp.getMin(), bp.getMax());
			}

			// Fill out the CommentMap with all the ChartObjects
			List comments = interp != null ? interp.getComments() : getTemplateData();
			for(Object biocom : comments) {
				
				Sample topSample;
				Discipline disc;
				boolean useAnalyst;
				if (biocom instanceof Biocom) {
					topSample = ((Biocom)biocom).getTopSample();
					disc = ((Biocom)biocom).getDiscipline();
					useAnalyst = p.useAnalyst(((Biocom)biocom).getAnalystString());
				}
				else {
					topSample = ((Biocom.Builder)biocom).getTopSample();
					disc = ((Biocom.Builder)biocom).getDiscipline();
					useAnalyst = true;
				}
				
				// Get the depth to show
				double correctedDepth = block.getWell() != null ? block.getWell().getDepth(topSample, cp.correctDepths, cp.correctCuttings) : topSample.getDepth();

				// Builders skip the analyst filter because useAnalyst is set true for them.
				if (sc.isWithinPlottableRange(correctedDepth) && p.useDisc(disc) && useAnalyst) { // check that the calculated depth can be plotted
					
					// Work out the y position of where we are going on the chart to draw this comment.
					float yPos = y + block.scaleMeasuredDepth(correctedDepth, sc) + getPanelHeaderHeight(cp, mode);						
					ChartObject chartComment = new ChartObject<>(biocom, yPos);
					
					// Set the corrected depth, if it differs from the sample's depth
					float depth = (float)topSample.getDepth();
					// The corrected depth is recorded only when it differs by more than a small
					// tolerance, so float rounding alone never marks a comment as corrected.
					if(Math.abs(depth - correctedDepth) > 0.0029f)
						chartComment.setCorrDepth(correctedDepth);						
					
					// Add the ChartObject
					CommentMap.put(block.getWell() == null ? "" + CommentMap.size() : (topSample.getSampID() + ((Biocom)biocom).getAnalystString() + "-" + ((Biocom)biocom).getDiscID()), chartComment);
					
					// Draw short horizontal line to indicate the depth of the comment.
					g.drawLine(x, yPos, x + 1, yPos);
				}
			}
			
			// Add any comments from occurrences
			if(block.getWell() != null && p.occComments) {
				for(Smpdtl dtl : block.getWell().getAnalyses((char)0, null, 0)) {
					
					// Filter by discipline
					if(p.useDisc(Discipline.getDisc(dtl.getDiscID()))) {						
						
						// Get the depth to show
						double correctedDepth = block.getWell().getDepth(dtl.getSample(), cp.correctDepths, cp.correctCuttings);
						
						if(sc.isWithinPlottableRange(correctedDepth)) {
							
							// Get the existing ChartComment, or the one we're part building
							ChartObject chartComment = CommentMap.get(dtl.getSample().getSampID() + dtl.getAnalystAbr() + "-" + dtl.getDiscID());
							// An existing builder is reused so that every occurrence comment for
							// this sample, analyst and discipline is appended to one entry.
							Biocom.Builder builder = (chartComment != null && chartComment.getO() instanceof Biocom.Builder) ? (Biocom.Builder)chartComment.getO() : null;
							
							// Add the occurrence comment
							for(TaxonOcc occ : dtl.getOccurSorted()) {
								String comment = occ.getComment();
								if(comment != null && !comment.isEmpty()) {
									
									// Create a builder if necessary (if one didn't exist, or if there was a Biocom instead of a builder)
									if(builder == null) {
										
										// A stored Biocom is turned into a builder so occurrence
										// text can be appended after its own text.
										if(chartComment != null && chartComment.getO() instanceof Biocom)
											builder = Biocom.Builder.copyOf((Biocom)chartComment.getO(), getDb());
										else // Create a new builder without text
											builder = new Biocom.Builder(getDb(), Discipline.getDisc(dtl.getDiscID()), getDb().getUserID(dtl.getAnalystAbr()), dtl.getSample(), "");
										
										// Work out the y position of where we are going on the chart to draw this comment.
										float depth = (float)dtl.getSample().getDepth();
										float yPos = y + block.scaleMeasuredDepth(correctedDepth, sc) + getPanelHeaderHeight(cp, mode);
										
										// Create the new ChartComment
										ChartObject newCO = new ChartObject<>(builder, yPos);
										
										// Set the corrected depth, if it differs from the sample's depth
										if(Math.abs(depth - correctedDepth) > 0.0029f)
											newCO.setCorrDepth(correctedDepth);								
										
										// Add the ChartObject
										CommentMap.put(dtl.getSample().getSampID() + dtl.getAnalystAbr() + "-" + dtl.getDiscID(), newCO);
									}
									
									// Each occurrence comment is prefixed with its taxon name.
									builder.appendComment(occ.getTaxon().toGenString(true, false) + " " + occ.getComment());
								}
							}
						}
					}
				}				
			}

			// Draw the comments
			List<ChartObject> chartComments = new ArrayList<>();
			chartComments.addAll(CommentMap.values()); // Get all the chartComments from the map
			float[] symbolSizes = new float[chartComments.size()]; // Size of each symbol
			float[] movedPositions = new float[chartComments.size()]; // Position on side of page of each symbol			

			// Move the symbols, if the y positions are close together
			Collections.sort(chartComments); // sort in order of depth first

			// First row: - Set the symbol positions: the line from the comment to the symbol.
			for (int i = 0; i < chartComments.size(); i++)
				movedPositions[i] = chartComments.get(i).getyPos();

			// Calculate sample and analyst column widths.
			for(int i = 0; i < chartComments.size(); i++) {
				
				Object o = chartComments.get(i).getO();				
				Sample topSample = (o instanceof Biocom) ? ((Biocom)o).getTopSample() : ((Biocom.Builder)o).getTopSample();
				Sample baseSample = (o instanceof Biocom) ? ((Biocom)o).getBaseSample() : ((Biocom.Builder)o).getBaseSample();
	
				if (p.drawSamples()) {
					
					// The sample column is as wide as the widest top label or base label, with the
					// base label adding room for the range arrow.
					float sampS = g.stringWidth(topSample.toString(block.getProp().getUnits(), false, false, true, true, null, null));
					if (sampS > sampleWidth)
						sampleWidth = sampS;
					
					if (baseSample != null) {
						sampS = (g.stringWidth(baseSample.toString(block.getProp().getUnits(), false, false, true, true, null, null)) + RANGE_ARROW_SIZE);
						if (sampS > sampleWidth)
							sampleWidth = sampS;
					}
				}
	
				if (p.drawAnalyst()) {
					// "ANA" stands in for the analyst when there is no well to look up the user.
					String analystString = (o instanceof Biocom) ? ((Biocom)o).getAnalystString() : 
						(block.getWell() != null && (o instanceof Biocom.Builder)) ?
							getDb().getUser(((Biocom.Builder)o).getAnalyst()).getAbr() : "ANA";
					float analyS = g.stringWidth(analystString);
					if (analyS > analystWidth)
						analystWidth = analyS;
				}
			}
			
			// The x terms cancel. This is the panel width minus a 4.5 left margin, each shown
			// column plus 1, and 1.5 at the right. For example, width 60 with sample 12 and
			// analyst 8 gives 60 - (4.5 + 13 + 9) - 1.5 = 32.
			float textWidth = (x + p.getPanelWidth()) - (x + 4.5f + (p.drawSamples() ? sampleWidth + 1 : 0) + (p.drawAnalyst() ? analystWidth + 1 : 0)) - 1.5f;
			
			// Second row: Set the symbol sizes
			for(int i = 0; i < chartComments.size(); i++) {
				
				Object o = chartComments.get(i).getO();
				String comment = (o instanceof Biocom) ? ((Biocom)o).getText() : ((Biocom.Builder)o).getText();
				boolean hasBaseSample = ((o instanceof Biocom) ? ((Biocom)o).getBaseSample() : ((Biocom.Builder)o).getBaseSample()) != null;
				
				symbolSizes[i] = calcSymbolSize(g, comment, hasBaseSample, textWidth);
			}

			// Third row: Move the symbols, if necessary
			if (sections != null) {

				// Go from the first section to the last - 1 (as we need two depths to get the boundary of each section).
				int ypos = 0;
				int ddepth = 1;
				int pos = 0;

				// Each section row holds a y offset in [0] and a depth in [1]. Comments down to
				// the depth of row j+1 belong to section j, and pos moves forward, so each comment
				// is placed in one section only. Comments deeper than the last row's depth keep
				// their unmoved positions.
				for (int j = 0; j < sections.length - 1; j++) {


					int k;
					for (k = pos; k < movedPositions.length; k++) {
						if(chartComments.get(k).getDepth() > sections[j+1][1])
							break;
					}

					if (k - pos > 0) {// Does anything need to be moved?
						// The end index is exclusive, so comment k, the first one below the
						// boundary, is left for the next section.
						float[] section = Arrays.copyOfRange(movedPositions, pos, k);
						float[] sizes = Arrays.copyOfRange(symbolSizes, pos, k);

						// Which is higher up the chart, start or end?
						float hPosition = (float)Math.min(sections[j][0], sections[j + 1][0]) + y + getPanelHeaderHeight(cp, mode) + cp.getFontSize(p.getFontSize());
						// The lower limit is raised by the last symbol's height so the last symbol
						// still fits inside the section.
						float lPosition = (float)Math.max(sections[j][0], sections[j + 1][0]) + y + getPanelHeaderHeight(cp, mode) - sizes[sizes.length - 1]; // Leave room at the bottom to draw the last symbol.

						moveSamplePositions(k - pos, section, sizes, hPosition, lPosition);
						// The moved slice is copied back into the same index range it was taken
						// from.
						System.arraycopy(section, 0, movedPositions, pos, k - pos);
					}

					pos = k;

				}
			}
			else {
				// No sections - just select the range from the scale
				float hPosition = y + block.scaleLimitOfPlottableRange(sc, IBlockProperties.ScaleLimitType.MIN) + getPanelHeaderHeight(cp, mode) + fontSize/2;

				// This guards the empty list, where there is no last symbol to leave room for.
				float lastSymbolSize = 0;
				if (symbolSizes.length > 0)
					lastSymbolSize = symbolSizes[symbolSizes.length - 1];

				float lPosition = y + block.scaleLimitOfPlottableRange(sc, IBlockProperties.ScaleLimitType.MAX) + getPanelHeaderHeight(cp, mode) - lastSymbolSize + fontSize/2;
				moveSamplePositions(chartComments.size(), movedPositions, symbolSizes, hPosition, lPosition);
			}

			// Draw seabed
			drawSeaBed(g, cp, bp, block, sc, x, y + getPanelHeaderHeight(cp, mode));

			// Now actually draw the positions/symbols and the text.
			for(int i = 0; i < chartComments.size(); i++) {
				
				g.setColor(cp.foreground); // Reset the colour to foreground.
				// This connects the comment's true depth to its moved symbol position.
				g.drawLine(x + 1, chartComments.get(i).getyPos(), x + 3, movedPositions[i]);

				Color analystColour = null;
				if(p.useAnalystColours()) {
					if(chartComments.get(i).getO() instanceof Biocom)
						analystColour = block.getWell().getDataModel().getUser(((Biocom)chartComments.get(i).getO()).getAnalyst()).getColour();
					else if((chartComments.get(i).getO() instanceof Biocom.Builder) && block.getWell() != null)
						analystColour = block.getWell().getDataModel().getUser(((Biocom.Builder)chartComments.get(i).getO()).getAnalyst()).getColour();
					else
						analystColour = new Color(148, 49, 99);
				}

				// Draw symbol and text
				drawComment(g, chartComments.get(i).getO(), x, movedPositions[i], sampleWidth, analystWidth, analystColour, cp);
			}

			// Tidy up and prepare reference positions for later touch/click usage.
			for (int i = 0; i < movedPositions.length; i++)
				movedPositions[i] -= (y + getPanelHeaderHeight(cp, mode)); // make all the symbols relative to the panel

			// If chart has looped around (i.e. not the last one), then append the inputs to the object variables, otherwise reset
			if(getBlock().getProp() != bp && !sc.isTopDepth(bp.getMin())) {
				
				totalChartComments.addAll(chartComments);
			
				float[] temp = new float[totalMovedPositions.length + movedPositions.length];
				System.arraycopy(totalMovedPositions, 0, temp, 0, totalMovedPositions.length);
				System.arraycopy(movedPositions, 0, temp, totalMovedPositions.length, movedPositions.length);
				totalMovedPositions = temp;
			
				temp = new float[totalSymbolSizes.length + symbolSizes.length];
				System.arraycopy(totalSymbolSizes, 0, temp, 0, totalSymbolSizes.length);
				System.arraycopy(symbolSizes, 0, temp, totalSymbolSizes.length, symbolSizes.length);
				totalSymbolSizes = temp;				
			}
			else {
				totalChartComments = chartComments;
				totalMovedPositions = movedPositions;
				totalSymbolSizes = symbolSizes;
			}						

		} catch (Exception e) {
			handleException(g, x, y, cp, bp, e);
		}

		// Return the x-position for the next panel to start at.
		return x + getWidth(bp);
	}

	// Draw a comment at xPos, yPos; samples to the left of analyst, which is to the left of the comment text.
	private void drawComment(SBGraphics g, Object o, float x, float yPos, float sampleWidth, float analystWidth, Color analystColour, ChartProperties cp) throws SQLException, SBException {

		// Draw the little line from the symbol to the start of the text.
		float xPos = x + 3;
		
		final float horzPad = cp.getFontSize()/3; // horizontal padding in points
		
		// Java evaluates arguments left to right, so the line starts at the old xPos and ends at
		// xPos + horzPad.
		g.drawLine(xPos, yPos, xPos += horzPad, yPos);
		// The baseline is moved down half a line so a one-line comment sits centred on its symbol
		// line.
		yPos += g.stringHeightSB()/2; // Add half a line for a one-lined comment.

		xPos += horzPad/2;
		
		// Draw samples
		if (p.drawSamples()) {
			Sample topSample = (o instanceof Biocom) ? ((Biocom)o).getTopSample() : ((Biocom.Builder)o).getTopSample();
			Sample baseSample = (o instanceof Biocom) ? ((Biocom)o).getBaseSample() : ((Biocom.Builder)o).getBaseSample();

			String comString = getSampleLabel(topSample, cp) + ": ";
			g.drawString(comString, xPos, yPos);

			// Draw base
			if (baseSample != null) {
				// Top connector bar
				g.drawLine(xPos, yPos, xPos, yPos + g.stringHeightSB()/2);
				// Base connector bar - end set-off from base sample depth
				g.drawLine(xPos, yPos + g.stringHeightSB()/2, xPos + RANGE_ARROW_SIZE, yPos + g.stringHeightSB()/2);
				// Arrow-head
				float[] xpoints = {xPos + (RANGE_ARROW_SIZE / 2), xPos + RANGE_ARROW_SIZE, xPos + (RANGE_ARROW_SIZE / 2) };
				float[] ypoints = {(yPos + g.stringHeightSB()/2) - 0.4f, yPos + g.stringHeightSB()/2, (yPos + + g.stringHeightSB()/2) + 0.4f };
				g.fillPolygon(xpoints, ypoints, 3);
				
				// Draw base sample
				comString = getSampleLabel(baseSample, cp);

				// The base sample goes one line lower in a smaller font, and the panel font size
				// is restored right after.
				float tempypos = yPos + g.stringHeightSB(); // dodge the arrow head
				g.setFontSize(cp.getFontSize(p.getFontSize())*0.75f);	// smaller font for the base sample
				g.drawString(comString, xPos + RANGE_ARROW_SIZE + 0.5f, tempypos);
				g.setFontSize(cp.getFontSize(p.getFontSize()));
			}


			// Now space for the next one
			xPos += sampleWidth + horzPad;
		}

		// Draw analyst
		if (p.drawAnalyst()) {
			if (analystColour != null)
				g.setColor(analystColour);
			
			String analystString = (o instanceof Biocom) ? ((Biocom)o).getAnalystString() : 
				(block.getWell() != null && (o instanceof Biocom.Builder)) ?
					getDb().getUser(((Biocom.Builder)o).getAnalyst()).getAbr() : "ANA";
			g.drawString(analystString, xPos, yPos);
			xPos += analystWidth + horzPad; // now add space for the comment text
		}

		// Add half the padding
		xPos = (float) (xPos + (horzPad*0.5));

		// Go back to default colour (since we have changed it for analyst)
		Discipline disc = (o instanceof Biocom) ? ((Biocom)o).getDiscipline() : ((Biocom.Builder)o).getDiscipline();
		// The colour alternates between comments when alternate colouring is on. The flag flips
		// after each comment.
		if (useAltColour) // alternate between normal and a lighter colour.
			g.setColor(p.useColours ? ColourUtils.getLighterColour(p.colours.get(disc)) : PanelBiocomsProperties.getAltColour());
		else
			g.setColor(p.useColours ? p.colours.get(disc) : cp.foreground);

		if (p.useAltColour())
			useAltColour = !useAltColour;
		
		// Draw comment
		String comment = (o instanceof Biocom) ? ((Biocom)o).getText() : ((Biocom.Builder)o).getText();
		float width = (x + p.getPanelWidth()) - xPos - horzPad;
		// Wrapping is by words split on spaces and line breaks. A single word wider than the space
		// is drawn on a line of its own and overflows.
		if (g.stringWidth(comment) > width) {

			// Split string into individual words
			StringTokenizer tokeniser = new StringTokenizer(comment, " \n\r");

			// Space tokens out on multiple lines
			String text = "";
			while (tokeniser.hasMoreTokens()) {
				final String tok = tokeniser.nextToken();
				if (g.stringWidth(text + tok) < width) {
					// Append and go round again
					text += tok + " ";
				}
				else {
					g.drawString(text, xPos, yPos);
					text = tok + " ";
					yPos += g.stringHeight();
				}
			}

			g.drawString(text, xPos, yPos);
		}
		else
			g.drawString(comment, xPos, yPos);
	}

	/**
	 * Corrected depths are passed to the label only when correction actually changes the sample
	 * depth. Otherwise the label shows the sample's own depths.
	 */
	private String getSampleLabel(Sample sample, ChartProperties cp) throws SQLException {
		Double correctedTop = null;
		Double correctedBase = null;
		if (cp.correctDepths && block.getWell() != null) {
			try {
				if(Math.abs(sample.getDepth() - block.getWell().getDepth(sample, true, cp.correctCuttings)) > 0.0029f) {
					correctedTop = (sample.getTopDepth() != null) ? block.getWell().getCorrectedDepth(sample.getTopDepth()) : null;
					correctedBase = (sample.getBaseDepth() != null) ? block.getWell().getCorrectedDepth(sample.getBaseDepth()) : null;
				}
			} catch (SQLException sql) {
				// On an SQL error the label falls back to the uncorrected depths.
				StackError.showStackError("SQL Error", sql);
			}
		}

		String labelString;
		final BlockProperties.ScaleType labelScaleType = getBlock().getProp().getWorkingLabelScaleType();
		switch (labelScaleType) {
		case TVD:
			// TVD conversion uses the corrected depth when one was found, otherwise the sample's
			// own depth.
			if(correctedTop != null || sample.getTopDepth() != null)
				correctedTop = block.getWell().getTVDlist(false).getTVD(correctedTop != null ? correctedTop : sample.getTopDepth()).getTVDepth();
			if(correctedBase != null || sample.getBaseDepth() != null)
				correctedBase = block.getWell().getTVDlist(false).getTVD(correctedBase != null ? correctedBase : sample.getBaseDepth()).getTVDepth();
			labelString = sample.toString(block.getProp().getUnits(), false, false, true, true, correctedTop, correctedBase);
			break;

		case MD:
		default:
			labelString = sample.toString(block.getProp().getUnits(), false, false, true, true, correctedTop, correctedBase);
		}

		return labelString;
	}

	@Override
	protected String getCaption() {
		return "Comments";
	}

	@Override
	protected String getSubCaption() {
		InterpHdr hdr = block.getVersion(getInterpID(block));
		if (hdr != null && hdr.getInterpID() > 0) {
			return hdr.toString();
		}
		else
			return null;
	}

	@Override
	protected String getSubHeader() {
		String hdr;
		hdr = null;
		// The sub-header lists disciplines only when a filter selects fewer than all of them. It
		// stays null when all are selected or no filter is set.
		if ((p.getDiscs() != null) && (p.getDiscs().size() != Discipline.values().length)) {

			hdr = "";
			for (Discipline discID : p.getDiscs()) {
				if (!hdr.isEmpty())
					hdr += ", ";
				hdr += discID.getAbr(true);
			}
		}
		return hdr;
	}

	@Override
	public void setData(ChartProperties cp, double[][] sections) throws SQLException, SBException {
		// Clearing the totals makes hasData query the interpretation again and makes addSamples
		// return 0 until the next draw.
		totalChartComments = null;
		this.sections = sections; // used if required in draw
	}

	@Override
	public float getWidth(BlockProperties bp) {
		return p.getPanelWidth();
	}

	@Override
	public WellBlock getBlock() {
		return block;
	}
	
	@Override
	public boolean drawsLines(CorrelationType corrType) {
		return true;
	}

	@Override
	public Object getObject(float x, float y, ChartProperties cp, BlockProperties bp, float zoom) {
		if(totalMovedPositions != null && totalChartComments != null) {
			// The tolerance is divided by zoom so the hit band stays the same size on screen: 2.5
			// at zoom 1 and 1.25 at zoom 2. A hit runs from that band above the symbol down to the
			// symbol's bottom.
			final float BRACKET = 2.5f / zoom;
			int i = 0;
			for(ChartObject chartComment : totalChartComments) {
				final float yPos = totalMovedPositions[i];
				final float symbolSize = totalSymbolSizes[i];
				if(y > yPos - BRACKET && y < yPos + symbolSize) {
				
					// Restrict hit range to within the correct block
					try {
						// The totals hold comments from every looped section, so for a sub-block
						// only comments inside its depth range count as hits.
						if(bp == block.getProp() || (chartComment.getDepth() > bp.getMin() && chartComment.getDepth() < bp.getMax()))	
							return chartComment.getO();
					} catch (SBException sbe) {
						sbe.printStackTrace();
					}
					
				}
				i++;
			}
		}
		return null;
	}
	
	@Override
	public String getTooltip(float x, float y, ChartProperties cp, BlockProperties bp, float zoom) {
		
		final Object o = getObject(x, y, cp, bp, zoom);
		if(o != null) {
			try {
				if(o instanceof Biocom) {
					final Biocom b = (Biocom)o;
					return b.getTopSample().toString(bp.getUnits()) + ", " + b.getAnalystString();
				}
				else if((o instanceof Biocom.Builder) && block.getWell() != null){
					final Biocom.Builder b = (Biocom.Builder)o;
					return b.getTopSample().toString(bp.getUnits()) + ", " + block.getWell().getDataModel().getUser(b.getAnalyst()).getAbr();					
				}
			} catch (SBException | SQLException sbe) {
				sbe.printStackTrace();
			}
		}

		return null;
		
	}

	@Override
	public String toString() {
		return (getPanelOcc() != null && getPanelOcc().getCaption() != null) ? getPanelOcc().getCaption() : "Comments";
	}

	private float calcSymbolSize(SBGraphics g, String comment, boolean hasBaseSample, float width) {

		int lines = 1;
		if (g.stringWidth(comment) > width) {
			// We need to do some guess work and calculate how many lines
			// it has wrapped into. Now, earlier on it wrapped around
			// words, so to maintain consistency, we need to check for
			// word widths exceeding the max width.

			// Count the number of words that might need to be moved.

			StringTokenizer tokeniser = new StringTokenizer(comment, " ");

			// 1. Pick out a token and try adding it to the text so far
			String text = "";
			while (tokeniser.hasMoreTokens()) {
				final String tok = tokeniser.nextToken();

				// 2. If too long, add it to the next line and continue
				// Append and go round again
				if (g.stringWidth(text + tok) < width)
					text += tok + " ";
				else {
					text = tok + " "; // This needs to go on another line
					lines++;
				}
			}

		}

		// The base sample label takes the line under the first one, so a second line is needed
		// only when the text itself does not already wrap.
		if (p.drawSamples() && hasBaseSample && lines == 1)
			lines++; // Add an extra line for showing the base sample depth

		// The height is the wrapped line count times the line height plus a 0.4-line gap. For
		// example, 3 lines at height 10 with stringHeightSB 8 gives 30 + 3.2 = 33.2.
		return g.stringHeight() * lines + g.stringHeightSB() * 0.4f;

	}

	@Override
	public PanelBiocomsProperties getProperties() {
		return p;
	}

	@Override
	protected Class<? extends PanelProperties> getPropertiesClass() {
		return PanelBiocomsProperties.class;
	}

	@Override
	public int addSamples(LinkedList<Sample> samples, ChartProperties cp) {
		if(totalChartComments == null)
			return 0;
		
		for(ChartObject comment : totalChartComments)
			try {
				// Insert failures are ignored, and the count returned is the number of comments,
				// not the number of samples inserted.
				Sample.insert(samples, comment.getSample(), block.getProp().getUnits());
			} catch (SBException e) { }

		return totalChartComments.size();
	}

	@Override
	public String getRowString(LinkedList<Sample> samples, int index, ChartProperties cp) {
		Sample sample = samples.get(index);
		String row = "<td>";
		if(totalChartComments != null)
			for(ChartObject comment : totalChartComments) {
	
				// Only stored Biocoms appear in rows. Builders, whether template entries or
				// entries merged with occurrence comments, are skipped.
				if(!(comment.getO() instanceof Biocom))
					continue;
				Biocom biocom = (Biocom)comment.getO();
				if(biocom.getTopSample().equals(sample)) {
					if(!row.equals("<td>"))
						row += "<br>";
					
					row += (p.drawSamples() ? biocom.getTopSample().toString(block.getProp().getUnits(), false, false, true, true, null, null) + " " : "");
					try {
						if(p.drawAnalyst()) {
							if(p.useAnalystColours()) {
								final Color analystColour = block.getWell().getDataModel().getUser(biocom.getAnalyst()).getColour();
								row += getHTMLFontColour(analystColour);
							}
							
							row += (biocom.getAnalystString() + " ");
							
							if(p.useAnalystColours())
								row += "</font>";							
						}
					} catch (Exception e) { }
					row += biocom.toString();
				}
								
			}
		row += "</td>";
		return row;
	}

	@Override
	public void update(Observable o, Object arg) {
		
		if(o instanceof WellInterp) {
			
			// A different interpretation is treated as impossible here. The assertion fires only
			// when assertions are enabled.
			if(((WellInterp)o).getHeader().getInterpID() == this.getInterpID(block)) {

				if((arg instanceof Biocom) || ((arg instanceof Integer) && ((Integer)arg) == 19)) {
				
					setDataChanged();
					notifyListeners();
				}
			}
			else
				assert (false);
		}
		else
			super.update(o, arg);		
	}
	
	/**
	 * This builds the preview comments used when there is no well. The template must hold at least
	 * five samples, since indexes 0 to 4 are read.
	 */
	private List<Biocom.Builder> getTemplateData() {
		List<Biocom.Builder> list = new LinkedList<>();
		LinkedList<Sample> templateSamples = block.getTemplateSamples();
		
		class DiscGetter {
			private Discipline nextDisc(Discipline disc) {
				Discipline next = null;
				
				while(next == null) {
					Discipline[] a = Discipline.values();
					for(int i = 0; i < a.length; i++)
						if(a[i] == disc) {
							if(i < a.length - 2)
								next = a[i + 1];
							else
								next = a[0];
							
							// check if it's a used discipline
							if(p.useDisc(next))
								break;
						}
				}
				
				return next;
			}
		}
		
		DiscGetter discGetter = new DiscGetter();
		
		Sample[] sampArr = new Sample[]{templateSamples.get(0), templateSamples.get(0), templateSamples.get(1), templateSamples.get(2), templateSamples.get(2), templateSamples.get(2), templateSamples.get(3), templateSamples.get(4), templateSamples.get(4)};
		int i = 0;
		Discipline disc = Discipline.MICRO;
		for(i = 0; i < templateComments.length; i++) {
			Biocom.Builder b = new Biocom.Builder(null, (disc = discGetter.nextDisc(disc)), 0, sampArr[i], templateComments[i]);
			// The third comment spans a range; its base sample is the same template sample as its
			// top.
			if(i == 2)
				b.baseSample(sampArr[i + 1]);
			list.add(b);
		}
		
		// Only the first builder in a shown discipline gets the occurrence hint, which is why the
		// loop returns early.
		if(p.occComments && !list.isEmpty()) {
			for(Biocom.Builder b : list) {
				if(!p.useDisc(b.getDiscipline()))
					continue;

				b.appendComment("Occurrence comment - add this on the Occurrence dialog");
					
				return list;
			}
		}
		
		return list;
	}
	
	private static final String[] templateComments = new String[]{
		"Biostratigraphic comments show data at a single sample, by a single analyst, in a single discipline",
		"They are versionable",
		"Comments can co-occur at samples if the analyst and/or discipline are different",
		"Biostrat. comments usually relate to the biostratigraphic analyses at the given sample",
		"E.g. an influx of a particular species",
		"Distribution of species",
		"Relevant notes on the composition of the sample material",
		"etc"
	};

	@Override
	public boolean hasData(BlockProperties bp) {
		// Before any draw, data is checked on the interpretation itself. Without a well the
		// template always counts as data.
		if(totalChartComments == null) {
			try {
				if(block.getWell() == null)
					return true;
			
				WellInterp interp = block.getWell().getInterp(this.getInterpID(block));
				block.getWell().loadInterp(interp);			
				if(interp != null && !interp.getComments().isEmpty()) {
					// A null discipline list means every discipline is shown.
					if(p.getDiscs() == null)
						return !interp.getComments().isEmpty();

					for(Discipline disc : p.getDiscs())
						if(!interp.getComments(disc.getChar()).isEmpty())
							return true;
				}
				return false;
			} catch (SQLException | SBException sbe) {
				sbe.printStackTrace();
			}
			return false;
		}
		else
			return !totalChartComments.isEmpty();
	}

	@Override
	public Float getDataBound(boolean upper) {
		if(totalChartComments != null && !totalChartComments.isEmpty())
			try {
				// This relies on the depth ordering from draw, so the first entry is the
				// shallowest and the last is the deepest.
				return upper ? (float)totalChartComments.get(0).getDepth() : (float)totalChartComments.get(totalChartComments.size() - 1).getDepth();
			} catch (SBException e) {
				e.printStackTrace();
			}
		
		return null;
	}

	@Override
	public void fillWorkspaceWellData(SBdb ws, Set<Integer> dataTypes) throws SQLException, SBException {
		
		// Get the workspace well
		WsWell wsWell = ws.getWell(block.getWell().getWellID());

		if(totalChartComments != null) {
			// Add all the biocoms to the well
			final List<Biocom> wsBiocoms = new ArrayList<>();
			for(ChartObject o : totalChartComments) {
				// Only stored Biocoms are copied to the workspace, and each adds its discipline's
				// type to dataTypes.
				if(!(o.getO() instanceof Biocom))
					continue;
				wsBiocoms.add((Biocom)o.getO());
				dataTypes.add(SBdb.getBSint(((Biocom)o.getO()).getDiscipline()));
			}
			
			// Deal with the biocoms
			if(!wsBiocoms.isEmpty())
				wsWell.getAddInterp(ws.fillInterp(getDb().getInterp(this.getInterpID(block)))).fillBiocoms(wsWell, wsBiocoms, true);
		}
	}

}
