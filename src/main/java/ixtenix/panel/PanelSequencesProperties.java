/*
 * Holds the display settings of a sequences panel: the scheme, on/off flags for depths, tracts and
 * unit-column depth labels, and width-and-visibility pairs for the picks, disconformity and three
 * hierarchy columns. Settings round-trip through a pipe-separated string, written by getPrefs and
 * read back by decode, which also maps two legacy fields onto the hierarchy columns. A property
 * table reads and writes the settings by PROP_ index through getProperty, setProperty and
 * getPropertyClass. getnProps shows all rows only for SQPICK panels. Column changes go through
 * setColumnWidth, which will not hide the only column still shown, so copy applies columns in two
 * passes.
 */
package ixtenix.panel;

import java.util.List;
import java.util.Objects;

import model3.DataType;
import model3.IGDIntervalZone;
import model3.IGDScheme;

public class PanelSequencesProperties extends PanelProperties{

    /**
     * Stroke width for boundary lines; PanelSurfaces also uses it as the text offset and padding
     * around vertical labels.
     */
    public static final float bndStroke = 0.3F;
    
    private static final float DEFAULT_COL_WIDTH = 40;
    private static final float DEFAULT_UNIT_COL_WIDTH = 15;
    
    /**
     * Only the picks column starts visible; the other four columns stay hidden until decode or
     * setProperty shows them.
     */
    private ColumnWidth columnWidth = new ColumnWidth(DEFAULT_COL_WIDTH, true);
    private boolean drawDepths = false;
    private boolean drawTracts = true;
    private boolean drawUnitColDepthLabels = false;
    private ColumnWidth disconfColumn = new ColumnWidth(DEFAULT_COL_WIDTH, false);
    private ColumnWidth hier1 = new ColumnWidth(DEFAULT_UNIT_COL_WIDTH, false);
    private ColumnWidth hier2 = new ColumnWidth(DEFAULT_UNIT_COL_WIDTH, false);
    private ColumnWidth hier3 = new ColumnWidth(DEFAULT_UNIT_COL_WIDTH, false);
    
    /**
     * Not part of the encoded string, so decode and getPrefs leave it at its initial value; only
     * getDrawSubUnits reads it.
     */
    @Deprecated
    boolean subUnits = true;
    
    private IGDScheme scheme;
    
    /**
     * Used only by createCopy, which fills every field through copy; until then the scheme is null
     * and the columns keep their defaults.
     */
    private PanelSequencesProperties(PanelType panelType){
        super(panelType);
    }
    
    /**
     * A null props string keeps every default. The scheme is assigned after decode because the
     * encoded string never carries it.
     */
    PanelSequencesProperties(String props, IGDScheme scheme, PanelType panelType){
        super(panelType);
        if(props != null)
            decode(props);
        this.scheme = scheme;
    }
    
    /**
     * The new instance takes its values through copy(rhs), so the rule in setColumnWidth that
     * keeps one column shown applies to the copy too.
     */
    public static PanelSequencesProperties createCopy(PanelSequencesProperties rhs){
        PanelSequencesProperties p = new PanelSequencesProperties(rhs.getPanelType());
        p.copy(rhs);
        return p;
    }
    
    public boolean isDrawPicks(){
        return columnWidth.show();
    }
    
    /**
     * @return the pickColumnWidth
     */
    public float getColumnWidth() {
        return columnWidth.width();
    }
    
    /**
     *
     * @return the width of the disconformity column.
     */
    public float getDisconfColumnWidth(){
        return disconfColumn.width();
    }
    
    /**
     * @return the drawUnitColDepthLabels
     */
    public boolean getDrawUnitColDepthLabels() {
        return drawUnitColDepthLabels;
    }
    
    /**
     * @return the drawSubUnits
     * @deprecated
     */
    public boolean getDrawSubUnits() {
        return subUnits;
    }
    
    public boolean isDrawUnits(){
        return hier1.show();
    }
    
    /**
     * @return the DrawDepths
     */
    public boolean isDrawDepths() {
        return drawDepths;
    }
    
    public boolean isDrawTracts(){
        return drawTracts;
    }
    
    public boolean isDrawDisconf(){
        return disconfColumn.show();
    }
    
    /**
     * Hierarchy levels are 1 to 3; any other level counts as not plotted.
     */
    public boolean plotHier(int hier){
        switch(hier){
            case 1: return hier1.show();
            case 2: return hier2.show();
            case 3: return hier3.show();
            default: return false;
        }
    }
        
    /**
     * Returns 0 for any level outside 1 to 3, matching plotHier returning false.
     */
    public float getHierColumnWidth(int hier){
        switch(hier){
            case 1: return hier1.width();
            case 2: return hier2.width();
            case 3: return hier3.width();
            default: return 0;
        }
    }
    
    public IGDScheme getScheme(){
        return scheme;
    }
    
    /**
     * Writes ten fields, each followed by "|", with slots 1 and 5 left empty for the legacy fields
     * that decode still reads. With the defaults the result is
     * "40.0||0|1|40.0||0|15.0|15.0|15.0|". Column visibility has no field of its own; only the
     * widths are written.
     */
    @Override
    public String getPrefs() {
        String string = new String();
        String[] props = new String[10];
        props[0]=""+columnWidth.width();
        props[1]="";
        props[2]=""+(drawDepths? 1:0);
        props[3]=""+(drawTracts? 1:0);
        props[4]=""+disconfColumn.width();
        props[5]="";
        props[6]=""+(drawUnitColDepthLabels? 1:0);
        props[7]=""+hier1.width();
        props[8]=""+hier2.width();
        props[9]=""+hier3.width();
        for (String prop : props) {
            string += prop + "|";
        }
        return string;
    }

    /**
     * Reads the fields by position. String.split drops trailing empty strings, so the final "|" of
     * getPrefs adds no element, while the empty slots 1 and 5 stay as "". A shorter string from an
     * older format stops the loop early and leaves the remaining settings at their defaults.
     */
    private void decode(String params){

        String[] s = params.split("\\|");
        ColumnWidth legacyHier2ColWidth=null, legacyHier3ColWidth=null;
        
        try{
            for(int i=0;i<s.length;i++){
                switch(i){
                // All four column cases pass a parsed width, a default width and true to
                // ColumnWidth; visibility then comes from that constructor, not from a separate
                // field.
                case 0: columnWidth = new ColumnWidth(Float.parseFloat(s[i]), DEFAULT_COL_WIDTH, true); break;
                case 1:
                    // Legacy slot 1: a non-empty width here becomes a candidate for hierarchy
                    // column 2.
                    if(s[i].length()>0){
                        // decoding 2 units column from string (if this string exists)
                        legacyHier2ColWidth = new ColumnWidth(Float.parseFloat(s[i]), DEFAULT_UNIT_COL_WIDTH, true); 
                    }
                    break;
                // An empty or non-numeric flag throws NumberFormatException, which ends decoding
                // at this field.
                case 2: drawDepths=Integer.parseInt(s[i])==1; break;
                case 3: drawTracts=Integer.parseInt(s[i])==1; break;
                case 4: disconfColumn = new ColumnWidth(Float.parseFloat(s[i]), DEFAULT_COL_WIDTH, true); break;
                case 5:
                    // Legacy slot 5: only the value 1 creates a candidate for hierarchy column 3,
                    // built with the unit-column default width.
                    if(s[i].length()>0 && Integer.parseInt(s[i])==1){
                        // decoding 3 units column from string (if this string exists)
                        legacyHier3ColWidth = new ColumnWidth(DEFAULT_UNIT_COL_WIDTH, 40, true); 
                    }
                    break;
                case 6: drawUnitColDepthLabels = Integer.parseInt(s[i])==1; break;
                case 7: hier1 = new ColumnWidth(Float.parseFloat(s[i]), DEFAULT_UNIT_COL_WIDTH, true); break;
                case 8: hier2 = new ColumnWidth(Float.parseFloat(s[i]), DEFAULT_UNIT_COL_WIDTH, true); break;
                case 9: hier3 = new ColumnWidth(Float.parseFloat(s[i]), DEFAULT_UNIT_COL_WIDTH, true); break;
                default: break;
                }
            }
        }catch(NumberFormatException | ArrayIndexOutOfBoundsException nfe){
                // A parse failure stops at the failing field. Fields already read keep their new
                // values, and the legacy candidates below are still applied.
                nfe.printStackTrace();
        }
        
        // apply legacy hier 2/3 columns if the new ones aren't shown
        if(legacyHier2ColWidth != null && !hier2.show())
            hier2 = legacyHier2ColWidth;
        // A legacy candidate replaces a hierarchy column only when the decoded column is not
        // shown, so the newer fields win whenever they show the column.
        if(legacyHier3ColWidth != null && !hier3.show())
            hier3 = legacyHier3ColWidth;
    }
    
    /**
     * Both widths are truncated to int and the change is applied only when they differ by more
     * than 1. Example: a current width of 40.0 and a new width of 41.9 give 40 and 41, so nothing
     * changes and false is returned; 42.3 gives 42, the width becomes 42 and true is returned. The
     * existing ColumnWidth object is changed in place.
     */
    public boolean setPanelWidth(float panelWidth){
        
        // round current number and see if it differs enough from new width to change
        if(Math.abs((int)columnWidth.width()-(int)panelWidth) > 1){
            columnWidth.setWidth((int)panelWidth);
            return true;
        }
        return false;
    }
    
    
    /**
     * The order matches the PROP_ constants below; each index names one row of the property table.
     */
    private static final String[] propNames = {
        "Scheme", "Picks column", "Systems tracts", "Show depths", "Draw depth labels on units column", "Disconformities", 
        "Megasequence", "Sequence", "Sub sequence"    };
    public static final int PROP_SCH = 0;
    public static final int PROP_COL_PICKS = 1;
    public static final int PROP_TRACTS = 2;
    public static final int PROP_DEPTHS = 3;
    public static final int PROP_UNIT_LABELS = 4;
    public static final int PROP_COL_DISCONF = 5;
    public static final int PROP_COL_HIER1 = 6;
    public static final int PROP_COL_HIER2 = 7;
    public static final int PROP_COL_HIER3 = 8;
    /**
     * The disconformity row opens the "Unit columns" group, the one title in titleNames.
     */
    private static final int[] titleRows = {PROP_COL_DISCONF};
    private static final String[] titleNames = {"Unit columns"};

    @Override
    public int getnProps() {
        // SQPICK panels get all nine rows. Other types get the first five (scheme, picks, tracts,
        // depths and unit labels), which hides the disconformity and hierarchy columns.
        if(getPanelType() == PanelType.SQPICK)
            return propNames.length;
        else
            return propNames.length-4;
    }

    @Override
    public int[] getTitleRows() {
        return titleRows;
    }

    @Override
    public String getTitleName(int titleNo) {
        // Returns null for any index outside titleNames.
        if(titleNo >= 0 && titleNo <= titleNames.length - 1)
            return titleNames[titleNo];
        else
            return null;
    }
    
    @Override
    public String getPropertyName(int nProp) {
    
        // SURFACE panels rename the picks and depths rows; every other row falls through to the
        // shared names below.
        if(getPanelType() == PanelType.SURFACE){
            switch(nProp){
            case PROP_COL_PICKS: return "Surfaces column width";
            case PROP_DEPTHS: return "Ages";
            default: break;
            }
        }
        switch(nProp){
        // Hierarchy rows take their labels from IGDIntervalZone rather than propNames, so the last
        // three entries of propNames are not used here. An index outside propNames throws
        // ArrayIndexOutOfBoundsException in the default branch.
        case PROP_COL_HIER1: return IGDIntervalZone.getHierName(10, 1);
        case PROP_COL_HIER2: return IGDIntervalZone.getHierName(10, 2);
        case PROP_COL_HIER3: return IGDIntervalZone.getHierName(10, 3);
        default: return propNames[nProp];
        }
    }

    @Override
    public Object getProperty(int nProp) {
        // Column rows return the stored ColumnWidth object itself, and the flag rows return boxed
        // Booleans.
        switch(nProp){
        case PROP_SCH: return scheme;
        case PROP_COL_PICKS: return columnWidth;
        case PROP_COL_HIER1: return hier1;
        case PROP_COL_HIER2: return hier2;
        case PROP_COL_HIER3: return hier3;
        case PROP_TRACTS: return drawTracts;
        case PROP_DEPTHS: return drawDepths;
        case PROP_UNIT_LABELS: return drawUnitColDepthLabels;
        case PROP_COL_DISCONF: return disconfColumn;
        default: throw new IllegalArgumentException("No property at: "+nProp);
        }
    }

    @Override
    public boolean setProperty(int nProp, Object prop) {
        
        // detect same
        if((getProperty(nProp)==null) ^ (prop == null))
            ; // continue
        else if(getProperty(nProp) == null || getProperty(nProp).equals(prop))
            return false;
        
        // The casts throw ClassCastException for the wrong type, and unboxing a null flag throws
        // NullPointerException. True is returned once the value differs, even when setColumnWidth
        // keeps the old column.
        switch(nProp){
            case PROP_SCH: scheme = (IGDScheme)prop; break;
            case PROP_COL_PICKS: setColumnWidth(nProp, (ColumnWidth)prop); break;
            case PROP_COL_HIER1: setColumnWidth(nProp, (ColumnWidth)prop); break;
            case PROP_COL_HIER2: setColumnWidth(nProp, (ColumnWidth)prop); break;
            case PROP_COL_HIER3: setColumnWidth(nProp, (ColumnWidth)prop); break;
            case PROP_COL_DISCONF: setColumnWidth(nProp, (ColumnWidth)prop); break;
            case PROP_TRACTS: drawTracts = (boolean)prop; break;
            case PROP_DEPTHS: drawDepths=(boolean)prop; break;
            case PROP_UNIT_LABELS: drawUnitColDepthLabels = (boolean)prop; break;
            default: throw new IllegalArgumentException("No property at: "+nProp);
        }
        return true;
    }
    
    /**
     * A request to hide a column is ignored when none of the other four columns is shown. Example:
     * if only the picks column is shown, hiding it counts zero others and returns with nothing
     * changed. The column being replaced is excluded by identity, so the count uses the stored
     * objects.
     */
    private void setColumnWidth(int nProp, ColumnWidth tempW) {
        
        ColumnWidth existing = getColumnWidth(nProp);
        
        if(!tempW.show()){
            // check at least one other column is showing
            List<ColumnWidth> columns = List.of(columnWidth, disconfColumn, hier1, hier2, hier3);
            short nShowing = (short)columns.stream().filter(c -> c != existing && c.show()).count();
            if(nShowing == 0)
                return;
        }
        switch(nProp){
            case PROP_COL_PICKS: columnWidth = tempW; break;
            case PROP_COL_HIER1: hier1 = tempW; break;
            case PROP_COL_HIER2: hier2 = tempW; break;
            case PROP_COL_HIER3: hier3 = tempW; break;
            case PROP_COL_DISCONF: disconfColumn = tempW; break;
            default: throw new IllegalStateException("Column not recognised");
        }
    }
    
    /**
     * Maps a column index to its field; a non-column index throws IllegalStateException.
     */
    private ColumnWidth getColumnWidth(int nProp){
        ColumnWidth columnWidth;
        switch(nProp){
            case PROP_COL_PICKS: columnWidth = this.columnWidth; break;
            case PROP_COL_HIER1: columnWidth = hier1; break;
            case PROP_COL_HIER2: columnWidth = hier2; break;
            case PROP_COL_HIER3: columnWidth = hier3; break;
            case PROP_COL_DISCONF: columnWidth = disconfColumn; break;
            default: throw new IllegalStateException("Column not recognised");
        }
        return columnWidth;
    }
    
    /**
     * True when any of the three hierarchy columns is shown; the picks and disconformity columns
     * don't count.
     */
    public boolean hasUnitColums(){
        return hier1.show() || hier2.show() || hier3.show();
    }
    
    @Override
    public PanelProperties copy() {
       return PanelSequencesProperties.createCopy(this);
    }

    @Override
    public String getPropertiesString() {
        return getPrefs();
    }

    @Override
    public void copy(PanelProperties pp) {

        if(!(pp instanceof PanelSequencesProperties)){
            throw new IllegalArgumentException("PanelSequencesProperties cannot copy "+pp);
        }else{
            PanelSequencesProperties rhs = (PanelSequencesProperties)pp;
            // Only the rows visible for this panel type are copied. Column rows get a new
            // ColumnWidth built from the source column, so the fields don't hold the source's
            // objects.
            for(int i = 0 ; i < this.getnProps() ; i ++)
                switch (i) {
                    case PROP_COL_PICKS:
                    case PROP_COL_HIER1:
                    case PROP_COL_HIER2:
                    case PROP_COL_HIER3:
                    case PROP_COL_DISCONF:
                        setProperty(i, new ColumnWidth((ColumnWidth)rhs.getProperty(i)));
                        break;
                    default:
                        setProperty(i, rhs.getProperty(i));
                        break;
                }
            // apply the columns again now that all shown columns are set
            for(int i : new int[] {PROP_COL_PICKS, PROP_COL_DISCONF, PROP_COL_HIER1, PROP_COL_HIER2})
                if(i < this.getnProps())
                    setProperty(i, new ColumnWidth((ColumnWidth)rhs.getProperty(i)));
        }
    }

    @Override
    public Class<?> getPropertyClass(int nProp) {
        // Types for the property table; they match the values that getProperty returns for each
        // row.
        switch (nProp) {
            case PROP_SCH: return IGDScheme.class;
            case PROP_DEPTHS:
            case PROP_TRACTS:
            case PROP_UNIT_LABELS: return Boolean.class;
            case PROP_COL_PICKS:
            case PROP_COL_HIER1:
            case PROP_COL_HIER2:
            case PROP_COL_HIER3:
            case PROP_COL_DISCONF: return ColumnWidth.class;
            default: throw new IllegalArgumentException("No property at: "+nProp);
        }
    }

    @Override
    public int hashCode() {
        // Combines every setting except the deprecated subUnits, scheme included.
        int hash = 7;
        hash = 37 * hash + Objects.hashCode(this.columnWidth);
        hash = 37 * hash + (this.drawDepths ? 1 : 0);
        hash = 37 * hash + (this.drawTracts ? 1 : 0);
        hash = 37 * hash + (this.drawUnitColDepthLabels ? 1 : 0);
        hash = 37 * hash + Objects.hashCode(this.disconfColumn);
        hash = 37 * hash + Objects.hashCode(this.hier1);
        hash = 37 * hash + Objects.hashCode(this.hier2);
        hash = 37 * hash + Objects.hashCode(this.hier3);
        hash = 37 * hash + Objects.hashCode(this.scheme);
        return hash;
    }

    @Override
    public boolean isSimilarTo(PanelProperties comp) {
        // Panels count as similar when they are equal, or when each visible row matches: columns
        // through ColumnWidth.isSimilarTo and the other rows through Objects.equals. For
        // non-SQPICK panels the hidden disconformity and hierarchy columns are never compared.
        if(!(comp instanceof PanelSequencesProperties))
            return false;
        else if(equals(comp))
            return true;
        else{
            PanelSequencesProperties rhs = (PanelSequencesProperties) comp;
            for(int i = 0 ; i < getnProps() ; i ++)
                switch (i) {
                    case PROP_COL_PICKS:
                    case PROP_COL_HIER1:
                    case PROP_COL_HIER2:
                    case PROP_COL_HIER3:
                    case PROP_COL_DISCONF:
                        if(!getColumnWidth(i).isSimilarTo(rhs.getColumnWidth(i)))
                            return false;
                        break;
                    default:
                        Object iProp1 = getProperty(i);
                        Object iProp2 = rhs.getProperty(i);
                        if(!Objects.equals(iProp1, iProp2))
                            return false;
                        break;
                }
            return true;
        }
    }

    @Override
    public DataType getDataType() {
        return DataType.SEQUENCE;
    }

    @Override
    public int getIGDSchemeID() {
        // Returns 0 when no scheme is set.
        if(scheme != null)
            return scheme.getID();
        else
            return 0;
    }
}
