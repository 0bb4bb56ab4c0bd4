/*
 * Defines every kind of panel and map layer: each constant carries a display name, the block types
 * it can be plotted in, a classpath icon, an optional help page and four caption and overplot
 * flags. The constructor loads each icon once, when the enum class initialises. Static helpers
 * sort constants into taxon, biozone, analyst and scheme groups, and map between constants,
 * disciplines, data types and integer scheme codes. getPanelTypes builds a per-block-type list on
 * first request and keeps it in a shared EnumMap, so later calls return that same list object.
 */
package ixtenix.panel;

import com.stratadata.model3.Discipline;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import ixtenix.block.BlockType;
import ixtenix.core.TemplateType;

import model3.DataType;

/**
 * Constructor arguments run in this order: display name, supported block types, isInterp,
 * wellObserver, icon file, help page, and then the four flags named in the header below.
 */
public enum PanelType implements TemplateType {
    //                                     orientable captionIsExtended allowOverplot captionPreference
    SCALE("Scale",                Set.of(BlockType.WELL, BlockType.PROJECT, BlockType.SCHEME), false, false, "Scale.png",      null, true,  false, false, true ),
    SAMPLES("Samples",            Set.of(BlockType.WELL),               false,    true,  "samples.png",    null, true,  false, false, true ),
    
    /**
     * The four taxon constants share one help page and take their display names from Discipline at
     * class initialisation. isTaxonPanel accepts only these four, and getDiscType returns only
     * these four.
     */
    MICRO(Discipline.MICRO.getNoun(), Set.of(BlockType.WELL, BlockType.PROJECT), true, true, "micro.png",  "dialogpaneltaxon.html", false, false, false, false ),
    NANNO(Discipline.NANNO.getNoun(), Set.of(BlockType.WELL, BlockType.PROJECT), true, true, "nanno.png",  "dialogpaneltaxon.html", false, false, false, false ),
    PALY(Discipline.PALY.getNoun(),   Set.of(BlockType.WELL, BlockType.PROJECT), true, true, "paly.png",   "dialogpaneltaxon.html", false, false, false, false ),
    MACRO(Discipline.MACRO.getNoun(), Set.of(BlockType.WELL, BlockType.PROJECT), true, true, "macro.png",  "dialogpaneltaxon.html", false, false, false, false ),
    BIOCOMS("Biostratigraphic Comments", Set.of(BlockType.WELL),        true,     false, "Biocoms.png",    null, true,  false, false, true ),
    
    EVENT("Events",               Set.of(BlockType.WELL),               true,     false, "Events.png",     null, true,  false, false, true ),
    SQPICK("Sequence Picks",      Set.of(BlockType.WELL),               true,     false, "Sequence.png",   null, false, true,  false, false ),
    CHRONOZONE("Chronostratigraphy", Set.of(BlockType.WELL),            true,     false, "Zone.png",       null, false, true,  false, false ),
    LITHOZONE("Lithostratigraphy",Set.of(BlockType.WELL),               true,     false, "Zone.png",       null, false, true,  false, false ),
    /**
     * allowOverplot is true only on these four biozone rows. canOverplot, however, decides by
     * isBiozonePanel rather than by reading this field.
     */
    MICROZONE("Biozone ("+ Discipline.MICRO.getAbr(true) + ")", Set.of(BlockType.WELL), true, false, "Zone.png", null, false, true,  true,  false ), // allows overplotting each other
    NANNOZONE("Biozone ("+ Discipline.NANNO.getAbr(true) + ")", Set.of(BlockType.WELL), true, false, "Zone.png", null, false, true,  true,  false ),
    PALYZONE("Biozone ("+ Discipline.PALY.getAbr(true)   + ")", Set.of(BlockType.WELL), true, false, "Zone.png", null, false, true,  true,  false ),
    MACROZONE("Biozone ("+ Discipline.MACRO.getAbr(true) + ")", Set.of(BlockType.WELL), true, false, "Zone.png", null, false, true,  true, false ),
    
    ENV("Palaeoenvironments",     Set.of(BlockType.WELL),               true,     false, "env.png",        null, false, false, false, false ),
    INTCOM("Interval Comments",   Set.of(BlockType.WELL),               true,     false, "intcoms.png",    null, true,  false, false, false ),
    WLOG("Wireline Logs",         Set.of(BlockType.WELL),               false,    false, "curve.png",      "howtowireline.html#panel", false, false, false, false ),
    INTLITH("Interpreted Lithology", Set.of(BlockType.WELL),            false,    true,  "intLith.png",    null, true,  false, false, true ),
    SAMPLELITH("Sample Lithology",Set.of(BlockType.WELL),               false,    true,  "SampleLith.png", null, true,  false, false, true ),
    DEPTHAGE("Depth/Age",         Set.of(BlockType.WELL),               true,     true,  "depthAge.png",   null, false, false, false, false ),
    ACCUMRATE("Accumulation Rate",Set.of(BlockType.WELL),               true,     true,  "depthAge.png",   null, false, false, false, false ),
    SUBSIDENCE("Subsidence",      Set.of(BlockType.PROJECT),            false,    false, "depthAge.png",   null, false, false, false, false ),
    VS("Vertical Section",        Set.of(BlockType.WELL),               true,     true,  "vs.png",         "dialogtvdoffsetchart.html", true, false, false, false ),
    CASING("Casing",              Set.of(BlockType.WELL),               false,    true,  "casing.png",     null, true,  false, false, true ),
    CORES("Cored Intervals",      Set.of(BlockType.WELL),               false,    true,  "cores.png",      null, false, false, false, true ),
    COREIMAGES("Core Images",     Set.of(BlockType.WELL),               false,    true,  "coreImages.png", null, true,  false, false, true ),
    MARKERS("Seismic Markers",    Set.of(BlockType.WELL),               false,    true,  "markers.png",    null, true,  false, false, true ),
    
    CHROMALOG("Chromatic Log",    Set.of(BlockType.WELL),               false,    false, "curve.png",      null, false, false, false, false ),
    
    /**
     * requiresScheme returns true for every constant from CHRONOSCHEME through MAGNETOSCHEME, and
     * for no other constant.
     */
    CHRONOSCHEME("Chronostratigraphy Scheme", Set.of(BlockType.SCHEME), false,    false, "Zone.png",       null, false, true,  false, false ),
    LITHOSCHEME("Lithostratigraphy Scheme",   Set.of(BlockType.SCHEME), false,    false, "Zone.png",       null, false, true,  false, false ),
    BIOSCHEME("Biozone Scheme",               Set.of(BlockType.SCHEME), false,    false, "Zone.png",       null, false, true,  false, false ),
    SURFACE("Surfaces",                       Set.of(BlockType.SCHEME), false,    false, "Sequence.png",   null, false, true,  false, false ),
    SEQUENCE("Sequences",                     Set.of(BlockType.SCHEME), false,    false, "Zone.png",       null, false, true,  false, false ),
    CMPSTD("Composite Standard",              Set.of(BlockType.SCHEME), false,    false, "Events.png",     null, true,  false, false, false ),
    RANGE("Stratigraphic Range",              Set.of(BlockType.SCHEME), false,    false, "range.png",      "rangechart.html", false, false, false, false ),
    AGECURVE("Age Curve",                     Set.of(BlockType.SCHEME), false,    false, "curve.png",      null, false, false, false, false ),
    MAGNETOSCHEME("Magnetostratigraphy",      Set.of(BlockType.SCHEME), false,    false, "chron.png",      "magnetostrat.html", false, true,  false, false ),

    /**
     * BLANK is plottable in well, project and scheme blocks.
     */
    BLANK("Blank",                Set.of(BlockType.WELL, BlockType.PROJECT, BlockType.SCHEME), false, false, "blank.png",      null, true,  false, false, false ),

    /**
     * Map layers use the five-argument constructor, so their help page is null and all four flags
     * are false. Because they support MAP, typeString gives "Layer". For example, ENVLAYER's noun
     * is "Palaeoenvironments Layer", while ENV's is "Palaeoenvironments Panel".
     */
    PIN("Well Marker",            Set.of(BlockType.MAP),                false,    true,  "layer_location.png"  ),
    SIDETRACKLAYER("Sidetracks",  Set.of(BlockType.MAP),                true,     true,  "layer_location.png"  ),
    SHAPE("Shape",                Set.of(BlockType.MAP),                false,    false, "layer_shape.png"     ),
    COVERAGE("Data Coverage",     Set.of(BlockType.MAP),                true,     true,  "layer_coverage.png"  ),
    SETLAYER("Taxa",              Set.of(BlockType.MAP),                false,    true,  "layer_pie.png"       ),
    ENVLAYER("Palaeoenvironments",Set.of(BlockType.MAP),                true,     true,  "layer_pie.png"       ),
    LITHLAYER("Lithology",        Set.of(BlockType.MAP),                false,    true,  "layer_pie.png"       ),
    S_CROP_LAYER("Sub-crop/Supra-crop",
                                  Set.of(BlockType.MAP),                true,     true,  "layer_sucrop.png"    ),
    PRESABSLAYER("Presence/Absence",
                                  Set.of(BlockType.MAP),                true,     true,  "layer_presabs.png"   ),
    ACCUMRATELAYER("Accumulation Rate/Thickness",
                                  Set.of(BlockType.MAP),                true,     true,  "layer_pie.png"       );

    
    /**
     * Each icon file name is appended to this absolute classpath root, so SCALE loads
     * "/icon/panel/Scale.png".
     */
    private static final String ICON_ROOT = "/icon/panel/";
    
    private final String name;
    /**
     * Every constant builds this set with Set.of, which gives an unmodifiable set whose
     * contains(null) throws NullPointerException. canPlot(null) therefore throws rather than
     * returning false.
     */
    private final Set<BlockType>    supportedBlockTypes;
    private final ImageIcon icon;
    private final boolean isInterp;
    private final boolean wellObserver;
    private final String html;
    public final boolean allowCaptionOrientationChange;
    public final boolean allowExtendedCaption;
    public final boolean allowOverplot;
    public final boolean captionPreference;
    /**
     * Cache for getPanelTypes, filled one block type at a time on first lookup. The enum
     * constructor never touches it.
     */
    private static final EnumMap<BlockType, List<PanelType>> blockTypeMap = new EnumMap<>(BlockType.class); 
    
    /**
     * Used by map layers: help page null and every caption and overplot flag false.
     */
    PanelType(String name, Set<BlockType> supportedTypes, boolean isInterp, boolean wellObserver, String iconLocation)  {
        this(name, supportedTypes, isInterp, wellObserver, iconLocation, null, false, false, false, false);
    }
    
    PanelType(String name, Set<BlockType> supportedTypes, boolean isInterp, boolean wellObserver, String iconLocation, String html, boolean allowCaptionOrientationChange, boolean allowExtendedCaption, boolean allowOverplot, boolean captionPreference) {
        this.name = name;
        this.supportedBlockTypes = supportedTypes;
        this.isInterp = isInterp;
        this.wellObserver = wellObserver;
        ImageIcon imageIcon;
        // If the resource is missing, getResource returns null and ImageIcon throws on the null
        // URL. The catch then leaves the icon null, so getIcon can return null.
        try {
            imageIcon = new ImageIcon(PanelType.class.getResource(ICON_ROOT + iconLocation));
        } catch (Exception e) {
            imageIcon = null;
        }
        this.icon = imageIcon;
        this.html = html;
        this.allowCaptionOrientationChange = allowCaptionOrientationChange;
        this.allowExtendedCaption = allowExtendedCaption;
        this.allowOverplot = allowOverplot;
        this.captionPreference = captionPreference;
    }
    
    @Override
    public String toString() {
        return name;
    }
    
    /**
     * Membership test on the constant's supported block types, as fixed by its row.
     */
    public boolean canPlot(BlockType type) {
        return supportedBlockTypes.contains(type);
    }
    
    /**
     * A constant that supports MAP reports "Layer" even if it also supports other block types.
     */
    public String typeString()
    {
        if(canPlot(BlockType.MAP)){
            return "Layer";
        }else{
            return "Panel";
        }
    }

    /**
     * Counts the constants by scanning values() directly, without the cache; the total equals
     * getPanelTypes(type).size(). For MAP the count is 10.
     */
    public static int getnPanels(BlockType type)
    {
        int nPanels = 0;
        for(PanelType t: values()){
            if(t.canPlot(type)){
                nPanels++;
            }
        }
        
        return nPanels;
    }
    
    public boolean isInterpPanel() {
        return isInterp;
    }
    
    public boolean isWellObserver(){
        return wellObserver;
    }
    
    /**
     * Compares by identity with the four taxon constants; a null argument simply returns false.
     */
    public static boolean isTaxonPanel(PanelType t) {
        return (t == MICRO || t == NANNO || t == PALY || t == MACRO);
    }
    
    public static boolean isBiozonePanel(PanelType t) {
        return (t == MICROZONE || t == NANNOZONE || t == PALYZONE || t == MACROZONE);
    }
    
    /**
     * Covers the four taxon panels plus BIOCOMS and ENV. Switching on a null argument throws
     * NullPointerException.
     */
    public static boolean isAnalystPanel(PanelType t) {
        switch(t) {
            case MICRO:
            case NANNO:
            case PALY:
            case MACRO:
            case BIOCOMS:
            case ENV:
                return true;
            default:
                return false;
        }
    }
    
    /**
     * On the first call for a block type, scans values() in declaration order and stores the
     * resulting ArrayList. For example, MAP yields PIN through ACCUMRATELAYER, 10 entries. Later
     * calls return that same mutable list, so any change a caller makes to it shows up in every
     * later call for that block type.
     */
    public static List<PanelType> getPanelTypes(BlockType blockType) {
        List<PanelType> panelTypes = blockTypeMap.get(blockType);
        if(panelTypes==null){
            panelTypes = new ArrayList<>();            
            for(PanelType t: values()){
                if(t.canPlot(blockType)){
                    panelTypes.add(t);
                }
            }
            blockTypeMap.put(blockType, panelTypes);
        }
        
        return panelTypes;
    }
    
    public Icon getIcon() {
        return icon;
    }
    
    /**
     * Maps each taxon constant and its matching biozone constant to one discipline: MICRO and
     * MICROZONE both give Discipline.MICRO. All other constants give null. This reverses
     * getDiscType and getBiozoneType.
     */
    public Discipline getDiscipine() {
        switch(this) {
            case MICRO:
            case MICROZONE:
                return Discipline.MICRO;
            case NANNO:
            case NANNOZONE:
                return Discipline.NANNO;
            case PALY:
            case PALYZONE:
                return Discipline.PALY;
            case MACRO:
            case MACROZONE:
                return Discipline.MACRO;
            default:
                return null;
        }
    }
    
    public String getHtml() {
        // The check runs only when assertions are enabled. It accepts a plain page such as
        // "rangechart.html" or an anchored one such as "howtowireline.html#panel".
        assert html == null || html.endsWith(".html") || html.contains(".html#");
        return html;
    }
    
    /**
     * Handles the four disciplines MICRO, PALY, NANNO and MACRO. Any other discipline trips the
     * assertion when assertions are on; otherwise it returns null.
     */
    public static PanelType getDiscType(Discipline d) {
        switch(d) {
            case MICRO: 
                return MICRO;
            case PALY: 
                return PALY;
            case NANNO: 
                return NANNO;
            case MACRO: 
                return MACRO;
            default:
                assert false;
                return null;
        }
    }

    /**
     * Same discipline cases as getDiscType, but returns the biozone constant, so PALY gives
     * PALYZONE.
     */
    public static PanelType getBiozoneType(Discipline d) {
        switch(d) {
            case MICRO: 
                return MICROZONE;
            case PALY: 
                return PALYZONE;
            case NANNO: 
                return NANNOZONE;
            case MACRO: 
                return MACROZONE;
            default:
                assert false;
                return null;
        }
    }

    /**
     * The nine cases are exactly the SCHEME-only rows declared from CHRONOSCHEME to MAGNETOSCHEME.
     */
    public static boolean requiresScheme(PanelType type)
    {
        switch(type)
        {
            case CHRONOSCHEME:
            case LITHOSCHEME:
            case BIOSCHEME:
            case SURFACE:
            case SEQUENCE:
            case CMPSTD:
            case RANGE:
            case AGECURVE:
            case MAGNETOSCHEME:
              return true;
            default:
              return false;
        }
    }
    
    /**
     * Each well zone panel shares a data type with its matching scheme panel. All four biozone
     * panels and BIOSCHEME return BIOZONE, and any other constant returns null.
     */
    public static DataType getDataType(PanelType type){
        switch(type) {
            case CHRONOZONE:
            case CHRONOSCHEME:
                return DataType.CHRONOSTRAT;
            case LITHOZONE:                  
            case LITHOSCHEME:
                return DataType.LITHOSTRAT;
            case MICROZONE:
            case NANNOZONE:
            case PALYZONE:
            case MACROZONE:            
            case BIOSCHEME:
                return DataType.BIOZONE;
            default:
                return null;
        }
    }
    
    // maps IGD scheme type codes to the matching scheme panel
    public static PanelType getSchemeType(int igdType) {
        // Only the four listed codes match. Any other code, such as 5, falls through to null, and
        // SURFACE, MAGNETOSCHEME and the other scheme panels have no code here.
        switch(igdType){
            case 3: 
                return CHRONOSCHEME;
            case 2: 
                return LITHOSCHEME;
            case 4: 
                return BIOSCHEME;
            case 10: 
                return SEQUENCE;
        }
        return null;
    }

    /**
     * Joins the display name and typeString, so SCALE gives "Scale Panel" and PIN gives "Well
     * Marker Layer".
     */
    @Override
    public String getNoun() {
        return name + " " + typeString();
    }

    /**
     * The test is symmetric and includes a panel overplotting its own type. For example, MICROZONE
     * over PALYZONE is true, MICROZONE over MICROZONE is true, and CHRONOZONE over MICROZONE is
     * false.
     */
    public static boolean canOverplot(PanelType under, PanelType over) {
        return isBiozonePanel(under) && isBiozonePanel(over);
    }
}
