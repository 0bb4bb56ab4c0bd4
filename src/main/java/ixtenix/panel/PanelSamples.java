/*
 * Draws a well's samples as a column of ticks, optional type symbols and depth or label text, and
 * also supplies them as HTML table cells and workspace data. setData must run first: it picks the
 * samples in the block's depth range, builds their text, sets the column width and spaces out
 * crowded positions. It keeps both the original and the moved positions, so draw and drawSamples
 * can link them with dog-leg lines. The panel watches the block's well and notifies its listeners
 * when a sample changes there. draw and setData are synchronized because they share these arrays.
 */
package ixtenix.panel;

import com.stratadata.model3.well.sample.SampleType;

import java.awt.Font;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

import ixtenix.block.BlockProperties;
import ixtenix.block.ChartBlock;
import ixtenix.block.CorrelationPoint;
import ixtenix.block.WellBlock;
import ixtenix.core.Chart;
import ixtenix.core.ChartProperties;
import ixtenix.core.PanelOcc;
import ixtenix.core.PanelTemplate;
import ixtenix.correlation.CorrelationType;
import ixtenix.graphics.SBGraphics;
import ixtenix.util.DrawingUtils;

import model3.SBdb;
import model3.Sample;
import model3.Smpdtl;
import model3.WsWell;

import util.SBException;
import util.exception.StackError;

class PanelSamples extends SBPanelHTML implements Observer
{
	private final WellBlock block;
	/**
	 * Panel settings; setProperties may replace them, so the next setData or draw uses the new
	 * choices.
	 */
	private PanelSamplesProperties p;
	/**
	 * Column width in drawing units; it stays 30 until setData has measured the sample text.
	 */
	private float sampleWidth=30;
	/**
	 * Depth-scaled positions before spacing, parallel to samplePosition, sampleString and
	 * plotSamples.
	 */
	private float [] origSamplePosition;
	private float [] samplePosition;
    /**
     * Per sample: text, type abbreviation, and "true"/"false" for whether correction shifted the
     * depth.
     */
    private String [][] sampleString;
	private Sample[] plotSamples;
    /**
     * Set by setData when any sample moved more than 0.1 from its original position.
     */
    private boolean hasDogLegs=true;

    /**
     * Length of each of the two dog-leg segments: a flat one, then a slanted one.
     */
    static final float DOGLEG_LEGTH=2;
	
	public PanelSamples(PanelTemplate template, WellBlock block, PanelOcc occ)
	{
        // A panel built without an occurrence gets a new one tied to the template's ID.
        super(template, occ != null ? occ : new PanelOcc(template.getID()));
        assert template.getType()==PanelType.SAMPLES;
		this.block=block;
		p=(PanelSamplesProperties)template.getProperties();
		init();
	}

	private void init()
	{
		// A weak observer lets the panel hear about sample changes without the well holding it
		// alive; terminate removes it.
		if(block.getWell()!=null)block.getWell().addWeakObserver(this);
	}

	public void terminate()
	{
		super.terminate();
		if(block.getWell()!=null)block.getWell().deleteWeakObserver(this);
		origSamplePosition=null;
		samplePosition=null;
	}
	public String getTooltip(float x, float y, ChartProperties cp, BlockProperties bp, float zoom)
	{
		return null;
	}
	public Object getObject(float x, float y, ChartProperties cp, BlockProperties bp, float zoom)
	{
		return "Samples";
	}
	public String toString()
	{
		return "Samples panel";
	}
	public WellBlock getBlock()
	{
		return block;
	}
	public synchronized float draw(SBGraphics g, float x, float y, ChartProperties cp, BlockProperties bp, Chart.Mode mode, EnumMap<CorrelationType, HashSet<CorrelationPoint>> cLines)
	{
		// When bp is not the block's own range, the visible test starts at the scaled depth of the
		// range's top end, min or max depending on bp.getNormal(). Off-screen panels skip all
		// drawing but still report their width so layout continues.
		if(!g.isVisible(x,(bp==block.getProp()?0:block.scaleDepth(bp.getNormal()?bp.getMin():bp.getMax()))+y+getPanelHeaderHeight(cp, mode), getWidth(bp), bp.getHeight()))return x+getWidth(bp);

		drawSeaBed(g, cp, bp, block, block.getScaleConverter(), x, y+getPanelHeaderHeight(cp, mode));
		// Before setData there are no positions, so only the sea bed is drawn.
		if(samplePosition==null)return x+getWidth(bp);
		float xpos=x;
		
		// draw the samples
		g.setStroke(.1f);
		g.setFont(cp.font, Font.PLAIN, cp.getFontSizeSmall());
		g.setColor(cp.foreground);
		
		try
		{
			float defaultWidth=sampleWidth;
			if(block.getProp()!=bp)
			{
				Integer begin=null;
				int end=0;
				// Finds the first and last samples whose corrected depth falls within bp's range.
				// The slice copied below spans everything from the first to the last match.
				for(int i=0;i<samplePosition.length;i++)
				{
					Sample s=plotSamples[i];
					double sampleDepth=block.getWell().getDepth(s,cp.correctDepths, cp.correctCuttings);
					// The 0.0029 tolerance keeps samples lying just on a range boundary.
					if(sampleDepth +0.002899999963119626 > bp.getMin() && sampleDepth -0.002899999963119626 <=bp.getMax())
					{
						if(begin==null)begin=i;
						if(i>end)end=i;
					}
				}
				if(begin!=null && end-begin>=0)
				{
					// copyOfRange excludes its upper bound, so end is moved one past the last
					// match.
					end++;
					drawSamples(g, y, xpos, cp, mode, p, 
							Arrays.copyOfRange(samplePosition, begin, end), Arrays.copyOfRange(origSamplePosition, begin, end), Arrays.copyOfRange(sampleString, begin, end), null, block, hasDogLegs);
				}
			}
			else
			{
				drawSamples(g, y, xpos, cp, mode, p, samplePosition, origSamplePosition, sampleString, null, block, hasDogLegs);
			}
				
			// The correction note is drawn only in the header of the block's own range, or of a
			// range starting within 0.01 of the block top, so split views show it once.
			if(mode!=Chart.Mode.NO_HEADER && (bp==block.getProp() || Math.abs(block.getTopDepth()-bp.getMin())<.01) && (cp.correctDepths || cp.correctCuttings))
			{
				boolean b=false;
				// Index 2 of each sample row holds the shifted flag from getSampleString.
				for(int i=0;i<samplePosition.length;i++)if(Boolean.valueOf(sampleString[i][2])){b=true;break;}
				if(b)
				{
					String s="Displaying core-corrected depths for ";
					if(cp.correctDepths)s+="CO";
					if(cp.correctCuttings)
					{
						if(cp.correctDepths)s+=", ";
						s+="CU";
					}
					g.setFontSize(cp.getFontSizeSmall());
					g.drawStringVertical(s,x+cp.getFontSizeSmall()+1, y+getPanelHeaderHeight(cp, mode)-1, getMaxSubheaderStringHeight(cp),false,false,true);
				}
			}
			// Falls back to the width held when draw began if the stored width is zero or
			// negative.
			if(sampleWidth<=0)sampleWidth=defaultWidth;
			xpos+=sampleWidth;
		}
		catch(Exception e){
			// Any failure, such as a sample without a depth, is logged; the panel then returns its
			// starting x.
			System.out.println("Warning: null sample depth");
			e.printStackTrace();
		}
		return xpos;
	}
	
	public float getWidth(BlockProperties bp)
	{
		float width=0;
		width+=sampleWidth;
		return width;
	}
	

    protected String getCaption()
    {
        return "Samples";
    }
	
	/**
	 * Draw samples at given position.
	 * @param g Graphics context to draw into
	 * @param y Y coordinate of top of panel.
	 * @param xpos Horizontal position to draw sample symbols
	 * @param cp Chart properties
	 * @param mode Chart drawing mode
	 * @param p Panel properties
	 * @param samplePosition Positions to draw samples
	 * @param origSamplePosition Original positions of samples (where dog legs will be drawn)
	 * @param sampleString Text for each sample
	 * @param doubleDogleg Horizontal position to draw dog-leg for 2nd depth track somewhere
	 * @param context Containing block for dimensions of depths
	 * @param hasDoubleDogleg True if samples have been moved up/down so that doglegs need to be drawn
	 * @throws util.SBException
	 */
	static void drawSamples(SBGraphics g, float y, float xpos, ChartProperties cp, Chart.Mode mode, PanelSamplesProperties p,
            final float samplePosition[], final float[] origSamplePosition, final String[][] sampleString, Float doubleDogleg, ChartBlock context, boolean hasDoubleDogleg)
			throws SBException
	{
		// Callers may pass null properties, and the defaults are then used.
		if(p==null)p=new PanelSamplesProperties();

		if(samplePosition.length!=sampleString.length)throw new SBException("Data has not been set correctly in PanelSamples");
		g.setFont(cp.font, Font.PLAIN, cp.getFontSizeSmall());
		for(int i=0;i<samplePosition.length;i++)
		{
			float xposi=xpos;
			// ypos is the sample's original height, where the dog-leg starts; ypos1 is its spaced
			// height, where the tick and text go.
			final float ypos=y+getPanelHeaderHeight(cp, mode, context)+origSamplePosition[i];
			final float ypos1=y+getPanelHeaderHeight(cp, mode, context)+samplePosition[i];
            if (hasDoubleDogleg)
            {
                // The flat leg at the original depth is followed by a slanted leg to the spaced
                // depth, moving xposi 4 units in total.
                g.drawLine(xposi, ypos, xposi+=DOGLEG_LEGTH, ypos);
                g.drawLine(xposi, ypos, xposi+=DOGLEG_LEGTH, ypos1);
			}
			final float lineLength=p.drawSymbols()?3:1.5f;
			g.drawLine(xposi,ypos1,xposi+lineLength,ypos1);
			// Shifted samples get a one-unit vertical mark near the start of their tick.
			if(Boolean.valueOf(sampleString[i][2]))g.drawLine(xposi+.5f, ypos1-.5f, xposi+.5f,ypos1+.5f);
			if(p.drawSymbols())
			{
				DrawingUtils.drawSampleSymbol(sampleString[i][1],g,xposi,ypos1);
			}
			xposi+=lineLength;
			// Adding half the string height to the baseline centers the text on the tick.
			g.drawString(sampleString[i][0],xposi+=.5f,ypos1+g.stringHeightSB()/2);
			// doubleDogleg mirrors the dog-leg at xpos+doubleDogleg, running leftward, and a line
			// joins the end of the text to it.
			if(doubleDogleg!=null)
			{
				float xposj;
                if (hasDoubleDogleg)
                {
                    g.drawLine(xposj=xpos+doubleDogleg, ypos, xposj -= DOGLEG_LEGTH, ypos);
                    g.drawLine(xposj, ypos, xposj-=DOGLEG_LEGTH, ypos1);
                    g.drawLine(xposi+(g.stringWidth(sampleString[i][0])+.5f), ypos1, xposj,ypos1);
                }
                else
                {
                    g.drawLine(xposi+(g.stringWidth(sampleString[i][0])+.5f), ypos1, xpos+doubleDogleg,ypos1);
                }
			}
		}
	}

	/**
	 * Builds the three-part row used by drawSamples. The depth text uses corrected top and base
	 * only when correction moves the sample more than 0.0029, which also marks it shifted. An SQL
	 * failure is shown to the user, and the sample is then treated as unshifted.
	 */
	static String[] getSampleString(Sample sample, ChartProperties cp, WellBlock block, PanelSamplesProperties p)
	{
		boolean shifted=false;
		String strg="";
		if(p.isDrawDepths())
		{
            Double correctedTop=null;
            Double correctedBase=null;
            if(cp.correctDepths && block.getWell()!=null)
            {
                try{
                    if(Math.abs(sample.getDepth()-block.getWell().getDepth(sample, true, cp.correctCuttings))>0.002899999963119626)
                    {
                        correctedTop=(sample.getTopDepth()!=null?Double.valueOf(block.getWell().getCorrectedDepth(sample.getTopDepth().doubleValue())):null);
                        correctedBase=(sample.getBaseDepth()!=null?Double.valueOf(block.getWell().getCorrectedDepth(sample.getBaseDepth().doubleValue())):null);
                        shifted=true;
                    }
                }catch (SQLException sql){StackError.showStackError("SQL Error", sql);}
            }
			strg=sample.toString(block.getProp().getUnits(), !p.drawSymbols(), false, !p.drawSymbols(), p.drawRange(), correctedTop, correctedBase).trim();
			// With drawUnshifted, a shifted sample also shows its uncorrected depth in parentheses
			// after the corrected one.
			if(shifted && p.drawUnshifted())strg+=" ("+sample.toString(block.getProp().getUnits(), false, false, false, p.drawRange(), null, null).trim()+")";
			if(p.drawSymbols() && sample.getType()==SampleType.LOG)strg+=" log";
		}
		if(p.drawLabels() && !sample.getLabel().isEmpty())strg+=" "+sample.getLabel();
		return new String[]{strg, sample.getType().getAbr(), Boolean.toString(shifted)};
	}
		
	/**
	 * Rebuilds all per-sample arrays. Samples come from the well, filtered by corrected depth
	 * within the block's top and base (with the 0.0029 tolerance) and by the sample types the
	 * panel draws, or else from the block's template samples.
	 */
	public synchronized void setData(ChartProperties cp, double[][] sections) throws SQLException, SBException
	{
        LinkedList<Sample> samples;
		if(block.getWell()!=null)
		{
            samples=new LinkedList<Sample>();
            Iterator<Sample> it=block.getWell().getSamples(cp.correctDepths, cp.correctCuttings).iterator();
            while(it.hasNext())
            {
                Sample sample=it.next();
                if(block.getWell().getDepth(sample,cp.correctDepths, cp.correctCuttings)+0.002899999963119626 >= block.getTopDepth()
                        && block.getWell().getDepth(sample,cp.correctDepths, cp.correctCuttings) -0.002899999963119626<= block.getBaseDepth() && p.draw(sample.getType()))samples.add(sample);
            }
		}
		else
		{
            samples=getTemplateSamples();
		}
        samplePosition = new float[samples.size()];
		// Each row is replaced below by the three-element array from getSampleString.
		sampleString=new String[samples.size()][2];
        plotSamples=new Sample[samples.size()];
        final float sampleSize=(p.drawSymbols()?3:1.5f);
        int i=0;
        // The starting minimum width is 17 with depth text and 8 without.
        float width=p.isDrawDepths()?17:8;
		for(Sample sample:samples)
		{
			samplePosition[i]=block.scaleDepth(block.getWell()!=null?(float)block.getWell().getDepth(sample,cp.correctDepths, cp.correctCuttings):(float)sample.getDepth());
			sampleString[i]=getSampleString(sample, cp, block, p);
			plotSamples[i]=sample;
            // Each entry needs tick length, text width and 4 units of spacing. With symbols and
            // text 20 wide, that is 3+20+4=27, so the width grows to 29.
            final float currentSampleWidth=sampleSize+SBGraphics.stringWidth(sampleString[i][0], cp.getFontSizeSmall())+4;
            if(currentSampleWidth+2>width)width=currentSampleWidth+2;
			i++;
		}
        sampleWidth=width;
        // Remember original positions for use in drawing dog-legs
        origSamplePosition=Arrays.copyOf(samplePosition, samplePosition.length);

		// With fewer than two samples, or no text to collide, positions are left unspaced and
		// hasDogLegs keeps its previous value.
		if(samples.size()<2 || !p.isDrawDepths() && !p.drawLabels())return; // moving samples relative to sections not essential

        moveSamplePositions(cp, sections, block, samplePosition, plotSamples, null, cp.getFontSizeSmall());
        hasDogLegs=false;
        for(i=0;i<samplePosition.length;i++)if(Math.abs(samplePosition[i]-origSamplePosition[i])>.1){hasDogLegs=true;break;}
        if(!hasDogLegs)width-=4;
	}

    /**
     * Template samples pass through the same sample-type filter as well samples.
     */
    private LinkedList<Sample> getTemplateSamples() throws SBException, SQLException
    {
        LinkedList<Sample> fullList=block.getTemplateSamples();
        LinkedList<Sample> tempList=new LinkedList<Sample>();
        for(Sample s:fullList)
        {
            if(p.draw(s.getType()))tempList.add(s);
        }
        return tempList;
    }

    /**
     * Spreads positions to reduce overlap, using either samples or sample details, never both.
     * Each row of sections holds a y position at index 0 and a depth at index 1. Samples are
     * grouped by walking forward and stopping at the first one deeper than the next section's
     * depth, so the grouping relies on increasing depth order. Each group goes to the
     * five-argument overload with a band inset by symbolHeight/1.8 from the two section edges.
     * Samples beyond the last section are left where they are.
     */
    static void moveSamplePositions(ChartProperties cp, double[][] sections, WellBlock block, float[] samplePosition, Sample[] plotSamples, Smpdtl plotSmpdtl[], float symbolHeight) throws SQLException
    {
		assert plotSamples==null || plotSmpdtl==null;
        if(sections!=null)
        {
            // Move samples within each section
            int ypos=0;
            int ddepth=1;
            int pos=0;
            for(int j=0;j<sections.length-1;j++)
            {
                int k=pos;
                for(;k<samplePosition.length;k++)
                {
                    Sample s=plotSamples==null?plotSmpdtl[k].getSample():plotSamples[k];

                    // This branch reads depths from block.getWell(), so it needs a well.
                    if(block.getWell().getDepth(s,cp.correctDepths, cp.correctCuttings)>sections[j+1][ddepth])
                    {
						break;
					}
				}
				if(k-pos>0)
				{
                    float section[]=Arrays.copyOfRange(samplePosition, pos, k);
                    float pos1=(float)sections[j][ypos];
                    float pos2=(float)sections[j+1][ypos];
                    moveSamplePositions(k-pos, section, symbolHeight, Math.min(pos1, pos2)+symbolHeight/1.8f, Math.max(pos1, pos2)-symbolHeight/1.8f);
                    System.arraycopy(section, 0, samplePosition, pos, k-pos);
                }
                pos=k;
            }
        }
        else{
            // Without sections, the whole block height is the band, inset by half a symbol at top
            // and bottom.
            final float hSampPosition=symbolHeight/2;
            final float lSampPosition=block.getHeight()-symbolHeight/2;
            moveSamplePositions(samplePosition.length, samplePosition, symbolHeight, hSampPosition, lSampPosition);
        }

    }

	public PanelSamplesProperties getProperties()
	{
		return p;
	}

	public void setProperties(PanelProperties prop)
	{
		// Only samples properties fit this panel; any other type is rejected.
		if(!(prop instanceof PanelSamplesProperties))throw new IllegalArgumentException("Attempt to set panel samples properties to "+prop);
		this.p=(PanelSamplesProperties)prop;	
	}

	public void update(Observable o, Object arg)
	{
		// Only sample changes from this block's well mark the panel as changed; other events go to
		// the parent class.
		if(o==block.getWell() && arg instanceof Sample)
		{
			this.setDataChanged();
			this.notifyListeners();
		}
		else super.update(o, arg);
	}

    /**
     * Merges the plotted samples into the shared list through Sample.insert in the block's units.
     * Samples it rejects are skipped, and the return value is the plotted count, not the number
     * inserted. It needs setData to have run.
     */
    public int addSamples(LinkedList<Sample> samples, ChartProperties cp)
    {
        for(Sample sample:plotSamples)
        {
            try {
                Sample.insert(samples, sample, block.getProp().getUnits());
            } catch (SBException ex) {
            }
        }
        return plotSamples.length;
    }

    /**
     * Returns a table cell holding the sample's text if the sample at index is one this panel
     * plots, or an empty cell otherwise.
     */
    public String getRowString(LinkedList<Sample> samples, int index, ChartProperties cp)
    {
        String rowString="<td>";
        Sample sample=samples.get(index);
        for(Sample plotSample:plotSamples)
        {
            if(plotSample.equals(sample))
            {
                rowString+=getSampleString(sample, cp, block, p)[0];
                break;
            }
        }
        rowString+="</td>";
        return rowString;
    }

    public boolean hasData(BlockProperties bp)
    {
        return plotSamples!=null && plotSamples.length!=0;
    }

    public Float getDataBound(boolean upper)
    {
        // Uses the raw depth of the first plotted sample for the upper bound and of the last for
        // the lower bound.
        return (plotSamples==null || plotSamples.length==0)?null:(float)(upper?plotSamples[0].getDepth():plotSamples[plotSamples.length-1].getDepth());
    }

    public void fillWorkspaceWellData(SBdb ws, Set<Integer> dataTypes) throws SQLException, SBException
    {
        // Looks up the same well ID in the workspace and copies each plotted sample into it by
        // sample ID.
        WsWell wsWell=(WsWell)(Object)ws.getWell(block.getWell().getWellID());
        for(Sample sample:plotSamples)
            wsWell.fillSample(sample.getSampID());
    }

}
