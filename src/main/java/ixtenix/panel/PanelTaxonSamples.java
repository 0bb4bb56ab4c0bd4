/*
 * Draws the samples column of a taxon group chart: each sample's name and depth text at its
 * plotted position, optional barren markers, and optional analysis-label and analyst columns to
 * its right. Its owner fills it in steps. setSampleStrings builds the text and its width,
 * completeSampleString adjusts that width for dog legs and barren marks, and setAnalystStrings
 * sizes the extra columns. draw then reads these stored values together with the parent group's
 * per-sample positions and barren flags. getWidth sums the visible columns, and draw returns x
 * plus that sum so the next panel can start there.
 */
package ixtenix.panel;

import java.awt.Font;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Observable;

import ixtenix.block.BlockProperties;
import ixtenix.block.CorrelationPoint;
import ixtenix.core.Chart;
import ixtenix.core.ChartProperties;
import ixtenix.graphics.SBGraphics;

import model3.Sample;

import util.SBException;

public class PanelTaxonSamples extends PanelTaxonBase {

    /**
     * The occurrence's properties must be a PanelTaxonSamplesProperties, or this cast throws
     * ClassCastException.
     */
    private PanelTaxonSamplesProperties props() {
    	// The properties of this panel, cast to their actual type.
    	return (PanelTaxonSamplesProperties)getPanelTaxonOcc().getProperties();
    }
    
    /**
     * Null until setSampleStrings runs; draw then skips the sample text but still draws lines and
     * barren marks.
     */
    private String[][] sampleString;	// 1st index is sample -> array of name and depth strings
    /**
     * Width of the sample text column, taken as the widest sample entry and then adjusted by
     * completeSampleString, which keeps it at zero or above.
     */
    private float width;
    // If there are no dogLegs, the text will always be drawn right up to the root line, so
    // we don't need to add an extra width for the dogLegs. This flag is passed on to
    // PanelSamples.drawSamples(...).
    private boolean hasDogLegs = true;
    private PanelTaxonGroup.AnalysisInfo[] analysisInfo;
    /**
     * The 10 default holds only until setAnalystStrings replaces it.
     */
    float analystWidth = 10f;
    // Width of the analysis labels. 0 if not choosen
    float analysisLabelWidth = 0;
    
    PanelTaxonSamples(PanelTaxonGroup parent, String data) {
        super(parent, null);
    }
    
    PanelTaxonSamples(PanelTaxonGroup parent, PanelTaxonOcc occ) {
    	// A null occurrence is replaced by a new SAMPLES occurrence, so the base class never
    	// receives null here.
    	super(parent, (occ == null)?new PanelTaxonOcc(PanelTaxonType.SAMPLES, true, null, null, false):occ);
    }
    
    /**
     * Builds the strings for the samples and the width needed to show them.
     * 
     * @param size The number of samples.
     * @param samples The samples to describe.
     * @param cp The chart properties giving the font sizes.
     */
    void setSampleStrings(int size, List<Sample> samples, ChartProperties cp) {
        // Rows past the number of samples stay null, and more samples than size overflow the
        // array, so size must be at least samples.size().
        String[][] newSampleStrings = new String[size][2];
        float newWidth = 0;
        int nSample = 0;
        for (Sample sample : samples) {
			String sampleString[] = PanelSamples.getSampleString(sample, cp, getBlock(), props().panelSamplesProperties);
			newSampleStrings[nSample] = sampleString;
			// Only the first string of each entry sets the width; the 2 is padding.
			float currentSampleWidth = SBGraphics.stringWidth(sampleString[0], cp.getFontSizeSmall()) + 2;
			// Fixed and font-scaled extra space: for small font size 8 this adds 9.5 + 8.85 × 0.6
			// = 14.81, so a name 40 wide needs 40 + 2 + 14.81 = 56.81.
			currentSampleWidth += 9.5f + (cp.getFontSizeSmall()+0.85f) * 0.6f;
			newWidth = Math.max(currentSampleWidth, newWidth);
			nSample++;
        }
        sampleString = newSampleStrings;
        width = newWidth;
    }

    /**
     * Must follow setSampleStrings, which resets width, and is meant to run once per rebuild
     * because each call without dog legs shrinks the width again. Without dog legs 8 is taken off,
     * giving 4 back when barren marks are plotted and any sample is barren: 56.81 becomes 52.81.
     */
    void completeSampleString(boolean hasDogLegs) {
		if(!hasDogLegs) {
			if(props().plotBarren) {
				for (Boolean b : parent.barren) {
					if(b) {
						width += 4;
						break;
					}
				}
			}
			width -= 8;
		}
		// Clamps the width so a very narrow column cannot end up negative.
		if(width < 0) {
			width = 0;
		}
		this.hasDogLegs = hasDogLegs;
    }
    
    /**
     * Stores the analysis information and works out the widths of the analyst
     * and analysis label columns.
     * 
     * @param analysisInfo The analysis information, one entry per sample.
     * @param cp The chart properties giving the font and font sizes.
     */
    void setAnalystStrings(PanelTaxonGroup.AnalysisInfo[] analysisInfo, ChartProperties cp) {    	
    	this.analysisInfo = analysisInfo;
		// Widest analyst string plus 2 of padding; an empty array falls back to the header font
		// height plus 2.
		analystWidth = Arrays.stream(analysisInfo).map(i -> i.analystString()).
			map(s -> SBGraphics.stringWidthWithFontMetrics(
		    		s, cp.font, Font.PLAIN, cp.getFontSizeSmall()) + 2).
				max(Float::compareTo).orElseGet(
	    			() -> SBGraphics.fontHeightWithFontMetrics(
	    					cp.font, Font.PLAIN, cp.getFontSizeHeader()) + 2);
		// Samples without a label are skipped; with no labels at all the label column width is 0.
		analysisLabelWidth = Arrays.stream(analysisInfo).map(i -> i.analysisLabel()).
			filter(Objects::nonNull).map(s -> SBGraphics.stringWidthWithFontMetrics(
		    		s, cp.font, Font.PLAIN, cp.getFontSizeSmall()) + 2).
				max(Float::compareTo).orElse(0f);
    }
	
	@Override
	PanelTaxonPropertiesBase getPanelTaxonProperties() {
		return props();
	}

	@Override
    float draw(SBGraphics g, float x, float y, ChartProperties cp, BlockProperties bp, Chart.Mode mode,
    		int firstSample, int lastSample, Integer iKey, HashSet<CorrelationPoint> cLines,
    		List<String> overplotStackSubHeaders, float headerKeyHeight) throws SBException {
    	// Skips drawing when the panel's box is off screen. For the block's own properties the box
    	// starts at y, otherwise at the scaled top of bp (its minimum when normal, its maximum
    	// when not). The header height is added only for the block's own properties. The right
    	// edge is still returned so later panels keep their place.
    	if(!g.isVisible(x,
                ((bp == parent.getBlock().getProp()) ? 0 : parent.getBlock().scaleDepth(
                (bp.getNormal()) ? bp.getMin() : bp.getMax()))+ y, 
                getWidth(bp), bp.getHeight() + ((bp == getBlock().getProp()) ? getPanelHeaderHeight(cp, mode) : 0))) {
    	    return x + getWidth(bp);
    	}
    	g.setColor(cp.foreground);
        
        // Text is drawn only when there is one string row per plotted position.
        if(sampleString != null && parent.samplePosition.length == sampleString.length) {
            if(getBlock().getProp() == bp) {
                // The block's own properties draw every sample; any other bp draws only
                // firstSample (inclusive) to lastSample (exclusive).
                PanelSamples.drawSamples(g, y, x, cp, mode, 
                	props().panelSamplesProperties, parent.samplePosition, parent.origSamplePosition, sampleString, width, getBlock(), hasDogLegs);
            }
            else {
            	PanelSamples.drawSamples(g, y, x, cp, mode, 
            		props().panelSamplesProperties, Arrays.copyOfRange(parent.samplePosition, firstSample, lastSample),
            		Arrays.copyOfRange(parent.origSamplePosition, firstSample, lastSample),
                    Arrays.copyOfRange(sampleString, firstSample, lastSample), width, getBlock(), hasDogLegs);
            }
        }
        // Draw the barren symbols
        float boxsize = cp.getFontSizeSmall() * 0.6f;
        // Barren boxes are 0.6 of the small font size, e.g. 4.8 for size 8.
        boolean hasBarren = false;
	    for(int j = firstSample; j < lastSample; j++) {
	    	if(props().plotBarren && parent.barren[j]) {
	    		float yPos =  y + getPanelHeaderHeight(cp, mode) + parent.samplePosition[j];
	    		// Each box sits at the right of the text column, 3.5 in from its edge with dog
	    		// legs and 1 without, centred vertically on the sample position.
	    		g.fillRect(x + width - (hasDogLegs ? 3.5f : 1) - boxsize, yPos - boxsize / 2, boxsize, boxsize, cp.foreground);
	    		hasBarren = true;
	    	}
	    }
	    // One key box with a vertical "Barren" label goes in the header, once, when any sample in
	    // the range is barren.
	    if(hasBarren) {
    	    g.setFontSize(cp.getFontSizeSmall());
	    	float yPos = y + getPanelHeaderHeight(cp, mode) - 1;
        	g.fillRect(x + width - 1 - boxsize, yPos - boxsize, boxsize, boxsize, cp.foreground);
    	    g.drawStringVertical("Barren", x + width - 1, yPos - boxsize - 1, cp.panelSubHeaderHeight, false, false, true);
	    }
        float xpos = x + width;
        // The full sub-header is drawn only when headers are shown, bp is the block's own
        // properties or starts within 0.01 of the block's top depth, and there are samples.
        if(mode != Chart.Mode.NO_HEADER && 
        		(getBlock().getProp() == bp || 
                Math.abs(getBlock().getTopDepth()- bp.getMin())<0.01) && 
                parent.getnSamples() > 0) {
            String subHeader = getCaption();
            if(subHeader == null) {
                // Without a caption the heading follows the block's depth units: 'F' gives feet
                // and anything else metres.
                subHeader = 'S' + "amples" + ((getBlock().getProp().getUnits()=='F')?" (ft)":" (m)");
                // Add a postfix when only prepared analyses are shown
                if(parent.getProperties().getProperty(4) ==
                		PanelTaxonGroupProperties.AnalysisTypeFilter.PREPARED_ONLY) {
                	subHeader += " - prepared";
                }
            }
        	drawSubHeader(g, x, xpos, y, cp, bp, subHeader);

            // The right divider runs from below the caption and key down through the panel height.
            g.drawLine(xpos, y + cp.panelCaptionHeight + headerKeyHeight, 
                    xpos, y + bp.getHeight() + getPanelHeaderHeight(cp, mode));
        }
        else {
            // Without a sub-header the divider covers only bp's depth span, starting from its
            // shallower scaled end.
            float topy = 
                Math.min(getBlock().scaleDepth(bp.getMin()),
                getBlock().scaleDepth(bp.getMax())) + y + getPanelHeaderHeight(cp, mode);
            g.drawLine(xpos, topy, 
                    xpos, topy + bp.getHeight());
        }
        // Analysis labels and analyst names go in columns right of xpos, labels first;
        // analysisInfo is indexed by sample and must cover every sample in range.
        if((props().analystPanel || props().analysisLabels) && analysisInfo != null) {
            float fontSize = cp.getFontSizeSmall();
	        g.setFont(cp.font, Font.PLAIN, fontSize);
		    for(int nSample = 0; nSample < parent.getnSamples(); nSample++) {
		    	if(nSample >= firstSample && nSample < lastSample) {
		    		float ypos1 = y + getPanelHeaderHeight(cp, mode) + parent.samplePosition[nSample];
		    		float xposColumn = xpos;
                    if(props().analysisLabels) {
			    	    if(analysisInfo[nSample].analysisLabel() != null) {
                            // The 2/5 font-size offset lowers the baseline so the text lines up
                            // with the sample position.
                            g.drawString(analysisInfo[nSample].analysisLabel(), xposColumn + 1,
                                    ypos1 + 2f * fontSize / 5f);
                        }
                        // The analyst column always starts past the label column width when labels
                        // are on, even for samples without a label.
                        xposColumn += analysisLabelWidth;
                    }
                    if(props().analystPanel) {
                        if(props().analystColours) {
	    	    	        g.setColor(analysisInfo[nSample].analystColor());
                        }
                        g.drawString(analysisInfo[nSample].analystString(), xposColumn + 1,
                                ypos1 + 2f * fontSize / 5f);
                   }
		    	}
		    }
            float xposLabels = x + width;
            // The analyst column starts after the label column only when labels are shown.
            float xposAnalysts = xposLabels + (props().analysisLabels?analysisLabelWidth:0);
            // An analyst colour may still be set from the loop, so the dividers go back to the
            // foreground colour.
            g.setColor(cp.foreground);
            if (mode != Chart.Mode.NO_HEADER &&
                    (getBlock().getProp() == bp
                    || Math.abs(getBlock().getTopDepth() - bp.getMin()) < 0.01) &&
                    parent.getnSamples() > 0) {
                if (props().analystPanel) {
                    drawSubHeader(g, xposAnalysts, xposAnalysts + analystWidth,
                        y, cp, bp, "Analyst");
                }
                if (props().analysisLabels) {
                    // Separates the label column from the analyst column.
                    g.drawLine(xposAnalysts, y + cp.panelCaptionHeight + headerKeyHeight,
                        xposAnalysts, y + bp.getHeight() + getPanelHeaderHeight(cp, mode));
                }
                g.drawLine(xposLabels, y + cp.panelCaptionHeight + headerKeyHeight,
                    xposLabels, y + bp.getHeight() + getPanelHeaderHeight(cp, mode));
            } else {
                float topy =
                    Math.min(getBlock().scaleDepth(bp.getMin()),
                    getBlock().scaleDepth(bp.getMax())) + y + getPanelHeaderHeight(cp, mode);
                if (props().analysisLabels) {
                    g.drawLine(xposAnalysts, topy,
                        xposAnalysts, topy + bp.getHeight());
                }
                g.drawLine(xposLabels, topy,
                    xposLabels, topy + bp.getHeight());
            }
        }
        return x+getWidth(bp);
    }

    @Override
    int getnKeyTracks() {
        return 0;
    }
    
    @Override
    void setData(ChartProperties cp, double[][] sections) throws SQLException, SBException {
        // Nothing to do.
    }
    
    @Override
    String getDataProps() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public float getWidth(BlockProperties bp) {
    	// Sum of the text column and any enabled label and analyst columns; draw returns x plus
    	// this.
    	return width + (props().analystPanel?analystWidth:0) + 
                (props().analysisLabels?analysisLabelWidth:0);
    }

    @Override
    Object getObject(float x, float y, ChartProperties cp, BlockProperties bp, float zoom) {
        return null;
    }
    @Override
    public String getTooltip(float x, float y, ChartProperties cp, BlockProperties bp, float zoom) {
    	return parent.getDiscID().getAbr(true) + " samples";
    }

	@Override
	boolean drawInnerCaption(SBGraphics g, float x, float y, ChartProperties cp, BlockProperties bp) {
	    // No inner caption.
	    return false;
	}

	@Override
	public void update(Observable o, Object arg) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

    @Override
    String getText(int nSample, String delim) {
        String s = parent.plotSmpdtl[nSample].getSample().toString(
        		parent.getBlock().getProp().getUnits(),
        		!(Boolean) props().getProperty(0),
        		!(Boolean) props().getProperty(2));
        // Adds the analyst as a further field when the analyst column is on, matching the heading
        // getTextTitle builds under the same flag; analysisInfo must then be set.
        if(props().analystPanel) {
           s += delim + analysisInfo[nSample].analystString();
        }
        return s;     
    }

    @Override
    String getTextTitle(String delim) {
        String s = "Samples";
        if(props().analystPanel) {
            s += delim + "Analyst";
        }
        return s;
    }
}
