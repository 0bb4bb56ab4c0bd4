/*
 * Holds every layout, font, colour and drawing option for a chart, and turns them to and from one
 * pipe-separated string kept in the database. Most options are public fields with defaults;
 * setters return whether a value really changed, often with a tolerance, so callers can decide
 * whether a redraw is needed. The panel header height is kept equal to caption height plus
 * sub-header height, and the setters keep that sum in step. encode writes the string, the
 * background scheme id, and the header and key strings under four keys; ChartPropertiesFactory
 * reads them back through the decoding constructor, attaches header and key, then calls
 * clearNonPrefFields.
 */
package ixtenix.core;

import java.awt.Color;
import java.sql.SQLException;
import java.util.Date;

import ixtenix.util.ChartKeyData;

import model3.Lastval;
import model3.SBdb;

import util.AgeFormat;
import ixtenix.util.colour.ColourUtils;
import util.SB;

/**
 * Encapsulates the (many) properties of a SB chart.<br>
 * The fields need to be set to the desired values (inclusive defaults)
 */
public class ChartProperties {

    //Default Options
    /**
     * In mm units.
     */
    public float margin = 5;
    /**
     * Caption part of the panel header; header height is always rebuilt as this plus
     * panelSubHeaderHeight.
     */
    public float panelCaptionHeight = 10;
    /**
     * Extended panel caption height.
     */
    public float panelExtCaptionHeight = 35;
    /**
     * Private so that changes go through the setters, which keep header = caption + sub-header.
     */
    private float panelHeaderHeight = 90;
    /**
     * Field initializers run in textual order, so this gets 90 - 10 = 80 only because
     * panelHeaderHeight and panelCaptionHeight are declared above it.
     */
    public float panelSubHeaderHeight = panelHeaderHeight - panelCaptionHeight;
    public String font = "Arial";

    /**
     * Font size in mm units.
     */
    public float fontSize = 3;
    /**
     * The point to mm conversion factor.
     */
    public static final float FONT_FACTOR = .3527f;

    /**
     * The font size in mm units.
     *
     * @return
     */
    public float getFontSize() {
        return fontSize;
    }

    /**
     * Every size below scales the base fontSize; with the default 3 mm: small 2.49, tiny 1.92, XS
     * 1.5, panel 3.81, header 4.95, XL 6, XXL 9.
     */
    public float getFontSizeSmall() {
        return fontSize * .83f;
    }

    public float getFontSizeTiny() {
        return fontSize * .64f;
    }

    public float getFontSizeXS() {
        return fontSize * .5f;
    }

    public float getFontSizePanel() {
        return fontSize * 1.27f;
    }

    public float getFontSizeXL() {
        return fontSize * 2f;
    }

    public float getFontSizeXXL() {
        return fontSize * 3f;
    }

    public float getFontSizeHeader() {
        return fontSize * 1.65f;
    }

    /**
     * Line widths shared by all instances; they are constants and are not written by
     * getProperties.
     */
    public static final float linePanelFrame = 0.4f;
    public static final float linePanelInternal = 0.2f;
    public static final float linePanelThinInternal = 0.1f;

    /**
     * Both flags are stored as 1 or 0 and are normally changed together through setCorrections.
     */
    public boolean correctCuttings = false;
    public boolean correctDepths = true;
    public AgeFormat ageFormat = AgeFormat.MA;
    /**
     * Width of Chart blank panel if selected.
     */
    public float blankPanel = 10;
    /**
     * When true, blankPanel is read as a relative width rather than an absolute one; both are
     * stored and set together by setBlankPanel.
     */
    public boolean blankPanelRelative = false;
    /**
     * Background layers.
     *
     */
    public int bgSchID;
    /**
     * bgSchID is not part of the pipe string; encode stores it under its own key, and the factory
     * parses it and passes it to the decoding constructor, falling back to 0 if it is not a
     * number.
     */
    public int bgHier;
    public float bgDensity = 0.3f;
    public boolean bgBlocks = true;
    public boolean bgPinchouts = true;
    public Color gapHatchColour = Color.CYAN;
    public boolean drawEmptyPanels = true;
    public boolean hideAdjacentBlankPanels = true;
    public boolean drawDisconformities = false;
    public boolean drawDisconfDuration = false;

    /**
     * An enumeration to describe the chart datum applied to a panel.
     *
     */
    public enum ChartDatum{
        /**
         * No datum.
         */
        NONE("None"), 
        /**
         * Rotary Table.
         */
        RT("Rotary Table"),
        /**
         * Sea Level.
         */
        SL("Sea Level"),
        /**
         * Sea Bed.
         */
        SB("Sea Bed");

        private final String description;

        private ChartDatum(String name) {
            description = name;
        }

        public String toString() {
            return description;
        }

        /**
         * Decodes the stored datum; getProperties writes name(), so "RT", "SL", "SB" and "NONE"
         * come back as themselves, "1" and "0" are accepted too, and any other text gives NONE; a
         * null argument throws NullPointerException from the string switch.
         */
        public static ChartDatum getValueFromPropString(String prop) {
            switch (prop) {
                case "RT":
                    return ChartDatum.RT;
                case "SL":
                    return ChartDatum.SL;
                case "SB":
                case "1"://sea bed may be stored as 1
                    return ChartDatum.SB;
                case "0":
                case "NONE":
                default:
                    return ChartDatum.NONE;
            }
        }
    };

    /**
     * Stored at PROP_CORRTICK; only its setter and the decoding constructor change it.
     */
    private boolean drawCorrelationTicks = true;

    /**
     * Set only by the decoding constructor in this class; new instances start with NONE.
     */
    private ChartDatum datum = ChartDatum.NONE;

    public ChartDatum getChartDatum() {
        return datum;
    }
    
    public boolean alignMaps = true;
    
    public boolean plotBlockCaptions = true;

    public float blockCapHeight = 10;

    public boolean blockCapTop = true;
    public boolean blockCapAlignChart = true;        

    /**
     * Persisted by enum name and read back with valueOf, so renaming a FontSize constant makes
     * older stored strings fail to decode at this index.
     */
    public FontSize blockcapFontSize = FontSize.TINY; 

    /**
     * Also persisted by name and read with valueOf, with the same dependence on constant names.
     */
    public PanelWellHeader.WellNameDisplay blockCapWellNameDisplay = PanelWellHeader.WellNameDisplay.NORMAL;

    public boolean greyscale = false;
    public boolean border = false;

    /**
     * Both stay null unless the factory finds a non-blank stored string for them; getHeader and
     * getKey then return null.
     */
    public PanelWellHeader header;
    public PanelKey key;

    //Property Indexes for Printing
    public static final int PROP_FONT = 0;
    public static final int PROP_FONT_SIZE = 1;
    public static final int PROP_CORR = 2;
    public static final int PROP_CORR_CU = 3;
    public static final int PROP_CAP_HEIGHT = 4;
    public static final int PROP_HDR_HEIGHT = 5;
    public static final int PROP_MARGIN = 6;
    public static final int PROP_FOREGROUND = 7;
    public static final int PROP_BACKGROUND = 8;
    public static final int PROP_BLANKPANEL = 9;
    public static final int PROP_BG_HIER = 10;
    public static final int PROP_BG_DENSITY = 11;
    public static final int PROP_BG_BLOCKS = 12;
    public static final int PROP_EMPTY_PANELS = 13;
    public static final int PROP_BCAPS = 14;
    public static final int PROP_BCAP_HEIGHT = 15;
    public static final int PROP_BCAP_TOP = 16;
    public static final int PROP_BCAP_ALIGN = 17;
    public static final int PROP_NVFREEZE = 18;
    public static final int PROP_GAPHATCHCOLOUR = 19;
    public static final int PROP_GREYSCALE = 20;
    public static final int PROP_DISCONFS = 21;
    public static final int PROP_DISCONF_TEXT = 22;
    public static final int PROP_BCAPFONTSIZE = 23;
    public static final int PROP_BLANKRELATIVE = 24;
    public static final int PROP_BGPINCH = 25;
    public static final int PROP_BORDER = 26;
    public static final int PROP_EXTCAP_HEIGHT = 27;
    public static final int PROP_CORRTICK = 28;
    public static final int PROP_CHART_DATUM = 29;
    public static final int PROP_MAP_ALIGN = 30;
    public static final int PROP_BCAP_WELLNAMES = 31;
    /**
     * Size of the encoding array: one more than the highest index, 31 + 1 = 32. A new property
     * needs a new index, a larger nProps, a line in getProperties and a case in the decoding
     * constructor, all using the same index.
     */
    private static final int nProps = 32;

    /**
     * Leaves every field at its declared default; bgSchID stays 0.
     */
    public ChartProperties() {
    }

    /**
     * Writes this object's properties to the database.
     *
     * @param sbdb
     */
    public void encode(SBdb sbdb) {
        // Header and key strings are null when those parts are absent.
        String properties = getProperties();
        String schProp = "" + bgSchID;
        try {
            Lastval.putString(sbdb, (ChartPropertiesFactory.PREF_STRING), properties);
            Lastval.putString(sbdb, (ChartPropertiesFactory.PREF_STRING_SCH), schProp);

            Lastval.putString(sbdb, (ChartPropertiesFactory.PREF_STRING_HDR), getHeader());
            Lastval.putString(sbdb, (ChartPropertiesFactory.PREF_STRING_KEY), getKey());
            // The four writes are committed together; if any write throws, the commit is not
            // reached.
            sbdb.commit();
        } catch (SQLException e) {
            // Failures are only printed, so callers get no sign that nothing was saved.
            e.printStackTrace();
        }
    }

    /**
     * Recomputes the sub-header from the current header and caption, e.g. header 90 and caption 12
     * give 78.
     */
    public void setSubHeaderHeight() {
        panelSubHeaderHeight = panelHeaderHeight - panelCaptionHeight;
    }

    public float getPanelHeaderHeight() {
        return panelHeaderHeight;
    }

    /**
     * Keeps the sub-header and grows or shrinks the header: caption 10 to 15 with sub-header 80
     * gives header 95. The extended caption is raised to match when it would be smaller. The value
     * is stored even when the returned change flag is false.
     */
    public boolean setPanelCaptionHeight(float panelCaptionHeight) {
        boolean changed = Math.abs(this.panelCaptionHeight - panelCaptionHeight) > 0.001;
        this.panelCaptionHeight = panelCaptionHeight;
        //The extended caption is never smaller than the caption
        if (this.panelCaptionHeight > panelExtCaptionHeight) {
            panelExtCaptionHeight = this.panelCaptionHeight;
        }
        setPanelHeaderHeight();
        return changed;
    }

    /**
     * Accepts only values from the caption height up to the header height; outside that range
     * nothing is stored, and false is returned both for rejection and for a change of 0.001 or
     * less.
     */
    public boolean setPanelExtCaptionHeight(float panelExtCaptionHeight) {
        if (panelExtCaptionHeight < panelCaptionHeight || panelExtCaptionHeight > panelHeaderHeight) {
            return false;
        }
        boolean changed = Math.abs(this.panelExtCaptionHeight - panelExtCaptionHeight) > 0.001;
        this.panelExtCaptionHeight = panelExtCaptionHeight;
        return changed;
    }

    /**
     * Rebuilds the header from caption plus sub-header, the reverse of setSubHeaderHeight.
     */
    public void setPanelHeaderHeight() {
        panelHeaderHeight = panelCaptionHeight + panelSubHeaderHeight;
    }

    /**
     * Keeps the caption and lets the sub-header absorb the difference, e.g. header 100 with
     * caption 10 gives sub-header 90.
     */
    public void setPanelHeaderHeight(float panelHeaderHeight) {
        this.panelHeaderHeight = panelHeaderHeight;
        setSubHeaderHeight();
    }

    /**
     * Keeps the caption and lets the header follow, e.g. sub-header 70 with caption 10 gives
     * header 80.
     */
    public boolean setPanelSubHeaderHeight(float panelSubHeaderHeight) {
        boolean changed = Math.abs(this.panelSubHeaderHeight - panelSubHeaderHeight) > 0.001;
        this.panelSubHeaderHeight = panelSubHeaderHeight;
        setPanelHeaderHeight();
        return changed;
    }

    /**
     * Changes of 1 or less are still stored but reported as no change, e.g. 5 to 5.8 returns
     * false.
     */
    public boolean setMargin(float margin) {
        boolean changed = Math.abs(this.margin - margin) > 1;
        this.margin = margin;
        return changed;
    }

    /**
     * Takes points and stores millimetres: 10 pt gives 3.527 mm. The comparison uses the unrounded
     * millimetre value against the stored size, so 8.5 pt (2.998 mm) counts as a change from 3
     * because the difference, about 0.002, exceeds 0.001.
     */
    public boolean setFontSize(float ptSize) {
        boolean change = false;
        float mmSize = ptSize * FONT_FACTOR;
        if (Math.abs(mmSize - fontSize) > 0.001) {
            change = true;
            fontSize = (float) SB.round(mmSize, 3);
        }
        return change;

    }

    /**
     * Vertical start of the chart blocks below the header, e.g. 90 + 5 = 95 with defaults.
     */
    public float getBlockTop() {
        return panelHeaderHeight + margin;
    }

    /**
     * Booleans become 1 or 0, enums their name(), numbers their default string form. Each value
     * sits at its PROP_ index, so the order here must match the decoding constructor's switch.
     */
    public String getProperties() {
        String[] props = new String[nProps];
        props[PROP_FONT] = font;
        props[PROP_FONT_SIZE] = "" + fontSize;
        props[PROP_CORR] = "" + (correctDepths ? 1 : 0);
        props[PROP_CORR_CU] = "" + (correctCuttings ? 1 : 0);
        props[PROP_CAP_HEIGHT] = "" + panelCaptionHeight;
        props[PROP_HDR_HEIGHT] = "" + panelHeaderHeight;
        props[PROP_MARGIN] = "" + margin;
        props[PROP_FOREGROUND] = "" + ColourUtils.DBColourString(foreground, false, false);
        props[PROP_BACKGROUND] = "" + ColourUtils.DBColourString(background, false, false);
        props[PROP_BLANKPANEL] = "" + blankPanel;
        props[PROP_BG_HIER] = "" + bgHier;
        props[PROP_BG_DENSITY] = "" + bgDensity;
        props[PROP_BG_BLOCKS] = "" + (bgBlocks ? 1 : 0);
        props[PROP_EMPTY_PANELS] = "" + (drawEmptyPanels ? 1 : 0);
        props[PROP_BCAPS] = "" + (plotBlockCaptions ? 1 : 0);
        props[PROP_BCAP_HEIGHT] = "" + blockCapHeight;
        props[PROP_BCAP_TOP] = "" + (blockCapTop ? 1 : 0);
        props[PROP_BCAP_ALIGN] = "" + (blockCapAlignChart ? 1 : 0);
        props[PROP_NVFREEZE] = "" + nVfreeze;
        props[PROP_GAPHATCHCOLOUR] = "" + ColourUtils.DBColourString(gapHatchColour, false, false);
        props[PROP_GREYSCALE] = "" + (greyscale ? 1 : 0);
        props[PROP_DISCONFS] = "" + (drawDisconformities ? 1 : 0);
        props[PROP_DISCONF_TEXT] = "" + (drawDisconfDuration ? 1 : 0);
        props[PROP_BCAPFONTSIZE] = "" + (blockcapFontSize.name());
        props[PROP_BLANKRELATIVE] = "" + (blankPanelRelative ? 1 : 0);
        props[PROP_BGPINCH] = "" + (bgPinchouts ? 1 : 0);
        props[PROP_BORDER] = "" + (border ? 1 : 0);
        props[PROP_EXTCAP_HEIGHT] = "" + panelExtCaptionHeight;
        props[PROP_CORRTICK] = "" + (drawCorrelationTicks ? 1 : 0);
        props[PROP_CHART_DATUM] = "" + datum.name();
        props[PROP_MAP_ALIGN] = "" + (alignMaps ? 1 : 0);
        props[PROP_BCAP_WELLNAMES] = "" + blockCapWellNameDisplay.name();
        String string = new String();

        // Every value is followed by "|", so the string ends with a separator; the decoding split
        // drops the trailing empty piece.
        for (String prop : props) {
            string += (prop + "|");
        }
        return string;
    }

    /**
     * Returns null when no header is attached, instead of an empty string.
     */
    public String getHeader() {
        return header != null ? header.getProperties() : null;
    }

    /**
     * Same as getHeader but passes a default header to the header's own encoding.
     */
    public String getHeader(PanelWellHeader defaultForExclusions) {
        return header != null ? header.getProperties(defaultForExclusions) : null;
    }

    public String getKey() {
        return key != null ? key.getProperties() : null;
    }

    /**
     * Decodes a string made by getProperties. Null or blank input leaves all defaults but still
     * keeps schID. A shorter string, such as one with fewer properties, leaves the later fields at
     * their defaults, and extra pieces fall to the default case and are ignored.
     */
    public ChartProperties(String props, int schID) {
        this.bgSchID = schID;
        if (props == null || props.trim().isEmpty()) {
            return;
        }
        // The bar must be escaped because split takes a regular expression.
        String[] split = props.split("\\|");
        // The position of a piece, not a name, decides which field it fills.
        for (int i = 0; i < split.length; i++) {
            try {
                switch (i) {
                    case PROP_FONT:
                        font = split[i];
                        break;
                    case PROP_FONT_SIZE:
                        fontSize = Float.parseFloat(split[i]);
                        break;
                    case PROP_CORR:
                        correctDepths = Integer.parseInt(split[i]) == 1;
                        break;
                    case PROP_CORR_CU:
                        correctCuttings = Integer.parseInt(split[i]) == 1;
                        break;
                    case PROP_CAP_HEIGHT:
                        panelCaptionHeight = Float.parseFloat(split[i]);
                        break;
                    case PROP_HDR_HEIGHT:
                        panelHeaderHeight = Float.parseFloat(split[i]);
                        break;

                    case PROP_MARGIN:
                        margin = Float.parseFloat(split[i]);
                        break;

                    case PROP_FOREGROUND:
                        foreground = ColourUtils.getColour(split[i]);
                        break;

                    case PROP_BACKGROUND:
                        background = ColourUtils.getColour(split[i]);
                        break;

                    case PROP_BLANKPANEL:
                        blankPanel = Float.parseFloat(split[i]);
                        break;

                    case PROP_BG_HIER:
                        bgHier = Integer.parseInt(split[i]);
                        break;

                    case PROP_BG_DENSITY:
                        bgDensity = Float.parseFloat(split[i]);
                        break;

                    case PROP_BG_BLOCKS:
                        bgBlocks = Integer.parseInt(split[i]) == 1;
                        break;

                    case PROP_EMPTY_PANELS:
                        drawEmptyPanels = Integer.parseInt(split[i]) == 1;
                        break;
                    case PROP_BCAPS:
                        plotBlockCaptions = (Integer.parseInt(split[i]) == 1);
                        break;
                    case PROP_BCAP_HEIGHT:
                        blockCapHeight = Float.parseFloat(split[i]);
                        break;

                    case PROP_BCAP_TOP:
                        blockCapTop = (Integer.parseInt(split[i]) == 1);
                        break;

                    case PROP_BCAP_ALIGN:
                        blockCapAlignChart = Integer.parseInt(split[i]) == 1;
                        break;

                    // Goes through the setter so stored values are clamped to 1..8.
                    case PROP_NVFREEZE:
                        setNvFreeze(Integer.parseInt(split[i]));
                        break;

                    case PROP_GAPHATCHCOLOUR:
                        gapHatchColour = ColourUtils.getColour(split[i]);
                        break;

                    case PROP_GREYSCALE:
                        greyscale = Integer.parseInt(split[i]) == 1;
                        break;

                    case PROP_DISCONFS:
                        drawDisconformities = Integer.parseInt(split[i]) == 1;
                        break;

                    case PROP_DISCONF_TEXT:
                        drawDisconfDuration = Integer.parseInt(split[i]) == 1;
                        break;

                    // valueOf throws IllegalArgumentException for an unknown name, which ends
                    // decoding in the catch below.
                    case PROP_BCAPFONTSIZE:
                        blockcapFontSize = FontSize.valueOf(split[i]);
                        break;

                    case PROP_BLANKRELATIVE:
                        blankPanelRelative = (Integer.parseInt(split[i]) == 1);
                        break;

                    case PROP_BGPINCH:
                        bgPinchouts = (Integer.parseInt(split[i]) == 1);
                        break;

                    case PROP_BORDER:
                        border = (Integer.parseInt(split[i]) == 1);
                        break;

                    case PROP_EXTCAP_HEIGHT:
                        panelExtCaptionHeight = Float.parseFloat(split[i]);
                        break;

                    case PROP_CORRTICK:
                        drawCorrelationTicks = (Integer.parseInt(split[i]) == 1);
                        break;

                    case PROP_CHART_DATUM:
                        datum = ChartDatum.getValueFromPropString(split[i]);
                        break;

                    case PROP_MAP_ALIGN:
                        alignMaps = (Integer.parseInt(split[i]) == 1);
                        break;

                    case PROP_BCAP_WELLNAMES:
                        blockCapWellNameDisplay = PanelWellHeader.WellNameDisplay.valueOf(split[i]);
                        break;

                    default:
                        break;
                }
            } catch (IllegalArgumentException e) {
                // NumberFormatException is a subclass of IllegalArgumentException, so a bad number
                // also lands here; decoding stops at that piece, later fields keep their defaults
                // and the sub-header recalculation below is skipped.
                e.printStackTrace();
                return;
            }
        }
        // Header and caption are read independently, so the sub-header is derived afterwards, e.g.
        // 95 - 15 = 80.
        setSubHeaderHeight();
    }

    public java.util.Date chartGenDate = null;

    /**
     * toString gives a display label while name() is what gets stored; the labels do not match the
     * names (SMALL shows "Normal").
     */
    public enum FontSize{
        PANEL("Large"), SMALL("Normal"), TINY("Small");
        String stringName;

        FontSize(String stringName) {
            this.stringName = stringName;
        }

        @Override
        public String toString() {
            return stringName;
        }

    };

    public enum FontSizeExtended {
        XXL("XXL"),
        XL("XL"),
        PANEL("Large"),
        SMALL("Normal"),
        TINY("Small");
        String stringName;

        FontSizeExtended(String stringName) {
            this.stringName = stringName;
        }

        @Override
        public String toString() {
            return stringName;
        }

        /**
         * XXL and XL have no FontSize match and fall through the default to PANEL.
         */
        public FontSize convertToFontSize() {
            switch (this) {
                case SMALL:
                    return FontSize.SMALL;
                case TINY:
                    return FontSize.TINY;
                case PANEL:
                default:
                    return FontSize.PANEL;
            }
        }
    }
    /**
     * With a base of 3 mm: XXL 9, XL 6, PANEL 3.81, SMALL 2.49, TINY 1.92. A null argument throws
     * NullPointerException from the enum switch.
     */
    public float getFontSize(FontSizeExtended fontSize) {
        switch (fontSize) {
            case XXL:
                return getFontSizeXXL();
            case XL:
                return getFontSizeXL();
            case PANEL:
                return getFontSizePanel();
            case SMALL:
                return getFontSizeSmall();
            case TINY:
                return getFontSizeTiny();
        }
        // Reached only if a new constant is added without a case.
        return getFontSizePanel();
    }

    /**
     * This mapping is one step larger than the extended one: SMALL returns the base size and TINY
     * the small size, so with 3 mm: PANEL 3.81, SMALL 3, TINY 2.49.
     */
    public float getFontSize(FontSize fontSize) {
        switch (fontSize) {
            case PANEL:
                return getFontSizePanel();
            case SMALL:
                return getFontSize();
            case TINY:
                return getFontSizeSmall();
        }
        // Unreachable for the three current constants; with assertions disabled a new unhandled
        // constant would yield 0.
        assert false;
        return 0;
    }

    /**
     * With a base of 3 mm: PANEL 12.69, SMALL 6.99, TINY 4.95.
     */
    public float getGiantFontSize(FontSize fontSize) {
        switch (fontSize) {
            case PANEL:
                return this.fontSize * 4.23f;
            case SMALL:
                return this.fontSize * 2.33f;
            case TINY:
                return getFontSizeHeader();
        }
        assert false;
        return getFontSizeHeader();
    }


    /**
     * Comparison ignores case, so a change that differs only in case is neither stored nor
     * reported; a null argument throws NullPointerException.
     */
    public boolean setFont(String font) {
        if (font.equalsIgnoreCase(this.font)) {
            return false;
        }
        this.font = font;
        return true;
    }

    /**
     * Reports a change if either flag differs, then stores both.
     */
    public boolean setCorrections(boolean correctDepths, boolean correctCuttings) {
        boolean changed = this.correctCuttings != correctCuttings || this.correctDepths != correctDepths;
        this.correctDepths = correctDepths;
        this.correctCuttings = correctCuttings;
        return changed;
    }

    public boolean setAgeFormat(AgeFormat format) {
        boolean changed = this.ageFormat != format;
        this.ageFormat = format;
        return changed;
    }

    /**
     * The width uses a tolerance of 1 while the relative flag is compared exactly; the new values
     * are stored either way.
     */
    public boolean setBlankPanel(float blankPanel, boolean relative) {
        boolean changed = Math.abs(this.blankPanel - blankPanel) > 1 || relative != this.blankPanelRelative;
        this.blankPanel = blankPanel;
        this.blankPanelRelative = relative;
        return changed;
    }

    /**
     * Changes only the in-memory id; it is persisted by encode under its own key.
     */
    public boolean setSchID(int schID) {
        boolean changed = this.bgSchID != schID;
        this.bgSchID = schID;
        return changed;
    }

    public boolean setHier(int hier) {
        boolean changed = this.bgHier != hier;
        this.bgHier = hier;
        return changed;
    }

    public boolean setBorder(boolean border) {
        boolean changed = this.border != border;
        this.border = border;
        return changed;
    }

    public boolean setMapAlign(boolean alignMaps) {
        boolean changed = this.alignMaps != alignMaps;
        this.alignMaps = alignMaps;
        return changed;
    }
    /**
     * Densities outside 0..1 are ignored and return false; accepted changes of 0.05 or less are
     * stored but reported as no change, e.g. 0.3 to 0.33.
     */
    public boolean setbgDensity(float density) {
        boolean changed = false;
        if (density >= 0 && density <= 1) {
            changed = Math.abs(bgDensity - density) > 0.05;
            bgDensity = density;
        }
        return changed;
    }

    /**
     * Like the setters that follow, it writes only when the value differs and returns whether it
     * wrote.
     */
    public boolean setbgBlocks(boolean b) {
        if (b != bgBlocks) {
            bgBlocks = b;
            return true;
        } else {
            return false;
        }
    }

    public boolean setBlockCapWellNameDisplay(PanelWellHeader.WellNameDisplay displayName) {
        boolean changed = this.blockCapWellNameDisplay != displayName;
        this.blockCapWellNameDisplay = displayName;
        return changed;
    }

    public boolean setbgPinchouts(boolean b) {
        if (b != bgPinchouts) {
            bgPinchouts = b;
            return true;
        } else {
            return false;
        }
    }

    public boolean setDrawEmptyPanels(boolean b) {
        if (b != drawEmptyPanels) {
            drawEmptyPanels = b;
            return true;
        } else {
            return false;
        }
    }

    public boolean setDrawDisconfs(boolean b) {
        if (b != drawDisconformities) {
            drawDisconformities = b;
            return true;
        } else {
            return false;
        }
    }

    public boolean setDrawDisconfDuration(boolean b) {
        if (b != drawDisconfDuration) {
            drawDisconfDuration = b;
            return true;
        } else {
            return false;
        }
    }

    /**
     * One change flag for all caption settings; the height uses a tolerance of 1, the rest exact
     * comparison, and all five values are stored even if nothing is reported.
     */
    public boolean setBlockCap(boolean drawBlockCaps, float capHeight, boolean top, boolean align, FontSize fontSize) {
        boolean change = this.plotBlockCaptions != drawBlockCaps
                || Math.abs(capHeight - blockCapHeight) > 1
                || this.blockCapTop != top
                || this.blockCapAlignChart != align
                || fontSize != blockcapFontSize;
        this.plotBlockCaptions = drawBlockCaps;
        this.blockCapHeight = capHeight;
        this.blockCapTop = top;
        this.blockCapAlignChart = align;
        this.blockcapFontSize = fontSize;
        return change;
    }


    /**
     * The foreground(and default) colour to use on screen chart rendering.
     */
    private final static Color FOREGROUND_COLOR_DEFAULT = Color.BLACK;
    /**
     * The background colour to use on screen chart rendering.
     */
    private final static Color BACKGROUND_COLOR_DEFAULT = Color.WHITE;

    /**
     * Foreground and background are persisted; accent and accent2 are not part of the stored
     * string.
     */
    public Color foreground = Color.BLACK;
    public Color background = Color.WHITE;
    public Color accent = Color.LIGHT_GRAY;
    public Color accent2 = Color.DARK_GRAY;
    //Colours saved by setTemplateColourScheme() and brought back by restoreCachedColourScheme()
    private Color cachedForeground, cachedBackground;

    /**
     * Call restoreCachedColourScheme before calling this again, because a second call caches the
     * template colours and overwrites the saved ones.
     */
    public void setTemplateColourScheme() {
        cachedForeground = foreground;
        cachedBackground = background;
        foreground = Color.DARK_GRAY;
        background = new Color(160, 170, 227);
    }

    /**
     * If no scheme was ever cached, black and white are used instead.
     */
    public void restoreCachedColourScheme() {
        foreground = (cachedForeground != null) ? cachedForeground : FOREGROUND_COLOR_DEFAULT;
        background = (cachedBackground != null) ? cachedBackground : BACKGROUND_COLOR_DEFAULT;
    }

    /**
     * The argument must not be null, since equals is called on it; the same holds for
     * setBackground and setGapHatchColour.
     */
    public boolean setForeground(Color colour) {
        if (!colour.equals(foreground)) {
            foreground = colour;
            return true;
        } else {
            return false;
        }
    }

    public boolean setBackground(Color colour) {
        if (!colour.equals(background)) {
            background = colour;
            return true;
        } else {
            return false;
        }
    }

    public boolean setGapHatchColour(Color colour) {
        if (!colour.equals(gapHatchColour)) {
            gapHatchColour = colour;
            return true;
        } else {
            return false;
        }
    }

    public boolean setGreyscale(boolean b) {
        if (b != greyscale) {
            greyscale = b;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Sums heights for one edge: true adds the header and key placed at TOP, false those at
     * BOTTOM, and an absent part adds 0.
     */
    float getHeaderFooterHeight(boolean header) {
        float height = 0;
        if (this.header != null && this.header.orientation == (header ? PanelWellHeader.Orientation.TOP : PanelWellHeader.Orientation.BOTTOM)) {
            height += this.header.height;
        }
        if (key != null && key.orientation == (header ? PanelKey.Orientation.TOP : PanelKey.Orientation.BOTTOM)) {
            height += key.height;
        }
        return height;
    }

    /* Number of profiles to free scale*/
    private int nVfreeze = 1;

    public int getnVfreeze() {
        return nVfreeze;
    }

    /**
     * Upper bound used by setNvFreeze.
     */
    private static final short NVFREEZE_MAX = 8;

    /**
     * Clamps before comparing: 0 becomes 1 and 12 becomes 8, so a clamped value equal to the
     * current one returns false. It is final, so the constructor's call cannot reach a subclass
     * override.
     */
    public final boolean setNvFreeze(int nVfreeze) {
        if (nVfreeze < 1) {
            nVfreeze = 1;
        } else if (nVfreeze > NVFREEZE_MAX) {
            nVfreeze = NVFREEZE_MAX;
        }
        if (this.nVfreeze == nVfreeze) {
            return false;
        }
        this.nVfreeze = nVfreeze;
        return true;
    }

    /**
     * One instance per ChartProperties; getKeyData returns this same object, so callers share and
     * mutate it.
     */
    final ChartKeyData keyData = new ChartKeyData();

    boolean keyIsVisible;

    /**
     * Set when chart data is requested at high resolution.
     */
    public boolean requestHighResolution;

    public boolean keyIsVisible() {
        return keyIsVisible;
    }

    public ChartKeyData getKeyData() {
        return keyData;
    }

    public boolean isDrawCorrelationTicks() {
        return drawCorrelationTicks;
    }

    /**
     * Returns true only when the flag actually flips.
     */
    public boolean setDrawCorrelationTicks(boolean drawCorrelationTicks) {
        if (this.drawCorrelationTicks == drawCorrelationTicks) {
            return false;
        }
        this.drawCorrelationTicks = drawCorrelationTicks;
        return true;
    }

    /**
     * The factory calls this after attaching the decoded header so that each chart starts with an
     * empty enclosure and title; with no header it does nothing.
     */
    void clearNonPrefFields() {
        //These don't get stored in prefField string, but usually reset for individual charts 
        if (header != null) {
            header.enclosure = "";
            header.title = "";
        }

    }

}
