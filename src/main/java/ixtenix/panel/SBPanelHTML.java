/*
 * Abstract base for panels that render as HTML table cells: subclasses add samples and produce
 * each row's markup, while this class builds the header cells and colour markup. The caption cell
 * spans getColSpan columns (one unless overridden) and adds the sub-caption on a second line when
 * present.
 */
package ixtenix.panel;

import java.awt.Color;
import java.util.LinkedList;

import ixtenix.core.ChartProperties;
import ixtenix.core.PanelOcc;
import ixtenix.core.PanelTemplate;

import model3.Sample;

public abstract class SBPanelHTML extends SBPanel{

    protected static final String TD = "<td>";
    protected static final String TD_END = "</td>";
    protected static final String BR = "<br>";
    protected static final String FONT_END = "</font>";

    protected SBPanelHTML() {
        super();
    }

    protected SBPanelHTML(PanelTemplate template, PanelOcc panelOcc) {
        super(template, panelOcc);
    }

    public abstract int addSamples(LinkedList<Sample> samples, ChartProperties props);

    public abstract String getRowString(LinkedList<Sample> samples, int row, ChartProperties props);

    public String getCaptionString() {
        String cap;
        if(getColSpan() > 1)
            cap = "<th colspan=\"" + getColSpan() + "\">" + getCaption();
        else
            cap = "<th>" + getCaption();
        if(getSubCaption()!=null)
            cap += "<br>" + getSubCaption();
        cap += "</th>";
        return cap;
    }

    protected String getSubCaptionString() {
        return TD + (getSubCaption() != null ? getSubCaption() : "") + TD_END;
    }

    public String getSubHeaderString() {
        return "<th>" + (getSubHeader() != null ? getSubHeader() : "") + "</th>";
    }

    protected int getColSpan() {
        return 1;
    }

    /**
     * Returns only the attribute text, to be placed inside an opening td or th tag by the caller.
     */
    protected static String getHTMLRowspan(int span) {
        return "rowspan=\"" + span + "\"";
    }

    protected static String getHTMLFontColour(Color colour) {
        return "<font color=" +  getHexColour(colour) + ">";
    }

    /**
     * Pads each colour component to two hex digits so the result always has six; e.g. a colour of
     * (255, 8, 0) gives "#ff0800", not "#ff80".
     */
    protected static String getHexColour(Color colour) {
        String[] rgb = {Integer.toHexString(colour.getRed()),Integer.toHexString(colour.getGreen()),Integer.toHexString(colour.getBlue())};
        String hex = "#";
        for(int i = 0 ; i < rgb.length ; i ++) {
            if(rgb[i].length() < 2)
                rgb[i] = "0" + rgb[i];
            hex += rgb[i];
        }
        return hex;
    }
}
