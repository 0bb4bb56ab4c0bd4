/*
 * Holds the display and filter settings for an events panel: width, layout flags, a colour for
 * each discipline, a discipline set, a category set, confidence bounds, an event-type switch and
 * an optional composite standard. The settings are read and written through an indexed property
 * API (name, class, value, visibility, null rule) keyed by the PROP_ constants, whose order
 * matches PROP_NAMES. They are saved as one pipe-separated string: getPrefs writes fields 0 to 9,
 * getPropertiesString appends fields 10 to 23, and the string constructor parses them back by
 * position. copy and createCopy rebuild an instance by replaying every index through setProperty.
 * plotEventDisc, plotEventCategory and plotEventType answer whether a given event passes the
 * current filters.
 */
package ixtenix.panel;

import com.stratadata.model3.Discipline;
import com.stratadata.model3.scheme.Confidence;
import com.stratadata.model3.taxon.Category;

import java.awt.Color;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import ixtenix.core.ChartProperties;

import model3.CompositeStandard;
import model3.SBdb;

import ixtenix.util.colour.ColourUtils;

public class PanelEventsProperties extends PanelProperties{

    /**
     * Choice of which events are kept relative to the composite standard. toString supplies the
     * display text, and intProperty is the code saved in field 17 of the properties string.
     */
    public static enum EventFilter{

        INCLUDE_ALL("Include all events",2),
        INCLUDE_ONLY_CMPSTDEV("Only events in Composite",0),
        EXCLUDE_CMPSTDEV("Only events NOT in Composite",1),
        ;
        
        /**
         * Saved code for the choice. It differs from ordinal(): INCLUDE_ALL is 2 although it is
         * declared first.
         */
        int intProperty;
        String filterText;
        
        private EventFilter(String filterText,int property) {
            this.filterText=filterText;
            intProperty=property;
        }

        @Override
        public String toString() {
            return filterText;
        }
    
        /**
         * Reverse of getIntProperty; it overloads the enum's built-in valueOf(String).
         */
        public static EventFilter valueOf(int property){
            switch(property){
                case 1:
                    return EXCLUDE_CMPSTDEV;
                case 2:
                    return INCLUDE_ALL;
                // Any unknown code, such as 7 or -1, falls back to INCLUDE_ONLY_CMPSTDEV, which is
                // also the field default.
                default:return INCLUDE_ONLY_CMPSTDEV;
            }
        }
    
        public int getIntProperty() {
            return intProperty;
        }
    }
    
    /**
     * Row labels indexed by the PROP_ constants below. Its length is the property count returned
     * by getnProps, so adding a property needs a label here, a constant, and a case in
     * getProperty, getPropertyClass and setProperty.
     */
    private static final String[] PROP_NAMES={"Composite Standard","Events to include","Panel width","Single column","Show depths","Show age from composite",
        "Type","Disciplines","Categories","Use colours",
        Discipline.MICRO.getAbr(false)+" colour",Discipline.NANNO.getAbr(false)+" colour",Discipline.PALY.getAbr(false)+" colour",Discipline.MACRO.getAbr(false)+" colour","No discipline colour",
        "Filter by well events","Font size",
        "Minimum confidence","Maximum confidence","Confidence colours","Use abbrs."
        ,"Show names","Show top events","Show base events","Show single events"
    };
    
    public static final int PROP_STD=0;
    public static final int PROP_CMPSTD_EXCL=1;
    public static final int PROP_WIDTH=2;
    public static final int PROP_SINGLE=3;
    public static final int PROP_DEPTHS=4;
    public static final int PROP_CMPSTDAGE=5;
    public static final int PROP_TYPE=6;
    public static final int PROP_DISC=7;
    public static final int PROP_CATS=8;
    public static final int PROP_COLOURS=9;
    public static final int PROP_COL_M=10;
    public static final int PROP_COL_N=11;
    public static final int PROP_COL_P=12;
    public static final int PROP_COL_A=13;
    public static final int PROP_COL_NULL=14;
    public static final int PROP_FILTER=15;
    public static final int PROP_FONT_SIZE=16;
    public static final int PROP_MIN_CONF=17;
    public static final int PROP_MAX_CONF=18;
    public static final int PROP_CONF=19;
    public static final int PROP_ABR=20;
    public static final int PROP_EVENTNAME=21;
    public static final int PROP_TOPS=22;
    public static final int PROP_BASES=23;
    public static final int PROP_SINGLES=24;
    
    /**
     * Same length as PROP_NAMES. Only three entries are filled, so every other row returns null
     * from getToolTipText.
     */
    private static final String[] TOOLTIP_TEXT=new String[PROP_NAMES.length];
    static{
        TOOLTIP_TEXT[PROP_EVENTNAME]="Check this box to concatenate the abbr. and the event name if abbr. is selected.";
        TOOLTIP_TEXT[PROP_CMPSTDAGE]="Show age of event in composite standard. Must have composite std selected";
        TOOLTIP_TEXT[PROP_CATS]="Select categories of taxa to include in the panel. If selected, "
                + "ONLY events linked to taxa can be plotted.";                
    }
        
    /**
     * Composite standard, passed to the constructor or set through PROP_STD. Neither getPrefs nor
     * getPropertiesString writes it.
     */
    private CompositeStandard std;
    private EventFilter cmpStdExclude=EventFilter.INCLUDE_ONLY_CMPSTDEV;
    /**
     * Stored as a float but exposed and set as an int through PROP_WIDTH.
     */
    float panelWidth=70;
    boolean singleColumn=false;
    boolean showDepths=true;
    boolean showCmpStdAge=false;
    boolean showType=true;
    boolean abrs=false;
    /**
     * Evaluates to true because abrs is initialised on the line above. The invariant is that names
     * are shown whenever abbreviations are off.
     */
    boolean eventNames=!abrs;
    ChartProperties.FontSize fontSize=ChartProperties.FontSize.TINY;
    private boolean useColours=false;
    private Color col_M=Color.BLACK;
    private Color col_N=Color.BLUE;
    private Color col_P=Color.RED;
    private Color col_A=Color.GREEN;
    private Color col_null=Color.LIGHT_GRAY;
    /**
     * null means no discipline filter, so every discipline is plotted.
     */
    private Set<Discipline> discs=null;
    /**
     * null or empty means no category filter.
     */
    private Set<Category> filter_cat=null;
    private boolean filter;
    boolean confidence;
    boolean showTops=true;
    boolean showBases=true;
    boolean showSingles=true;
    /**
     * Raw confidence values behind the two confidence rows. They are converted to and from
     * Confidence in getProperty and setProperty.
     */
    int maxUnconfidence=100;
    int minUnconfidence=0;
    
    private PanelEventsProperties(PanelType panelType) {
        super(panelType);
    }
    /**
     * Builds an empty instance of the same panel type and fills it through copy, so the new object
     * gets its own discipline and category sets.
     */
    public static PanelEventsProperties createCopy(PanelEventsProperties rhs){
        PanelEventsProperties p=new PanelEventsProperties(rhs.getPanelType());
        p.copy(rhs);
        return p;
    }
    @Override
    public PanelProperties copy(){
        return createCopy(this);
    }
    
    @Override
    public void copy(PanelProperties pp){
        if (!(pp instanceof PanelEventsProperties)){
            throw new IllegalArgumentException("PanelEventsProperties cannot copy "+pp);
        }
        PanelEventsProperties rhs=(PanelEventsProperties) pp;
        // Indices run in ascending order, which matters because PROP_ABR (20) is set before
        // PROP_EVENTNAME (21). For example, if rhs has abrs true and eventNames false, abrs is set
        // first, so the later eventNames=false is not forced back to true.
        for (int i = 0; i < getnProps(); i++) {
            switch(i){
                case PROP_DISC:
                    // A fresh set, so later edits to either instance's disciplines do not affect
                    // the other.
                    discs=rhs.discs!=null?new HashSet<>(rhs.discs):null;
                    break;
                case PROP_CATS:
                    if (rhs.filter_cat==null){
                        this.filter_cat=null;
                    }else{
                        // Each Category is copied one by one through Category.copy into a new
                        // HashSet.
                        this.filter_cat=(Set<Category>) rhs.filter_cat.stream()
                                .map(cat->Category.copy(cat))
                                .collect(Collectors.toCollection(HashSet::new));
                    }
                    break;
                default:
                    // Goes through setProperty, so the width passes through its int form: 70.7 is
                    // read back as 70 and stored as 70.0.
                    setProperty(i, rhs.getProperty(i));
            }
        }
    }
    
    @Override
    public String getPrefs(){
        String string=new String();
        String[] props=new String[10];
        props[0]=""+panelWidth;
        props[1]=""+(singleColumn?1:0);
        props[2]=""+(showDepths?1:0);
        // Colours are written as r,g,b with alpha dropped, in the order A, M, N, P, null. This
        // order differs from the PROP_ order, and the constructor's cases 3 to 7 must follow it.
        props[3]=col_A.getRed()+","+col_A.getGreen()+","+col_A.getBlue();
        props[4]=col_M.getRed()+","+col_M.getGreen()+","+col_M.getBlue();
        props[5]=col_N.getRed()+","+col_N.getGreen()+","+col_N.getBlue();
        props[6]=col_P.getRed()+","+col_P.getGreen()+","+col_P.getBlue();
        props[7]=col_null.getRed()+","+col_null.getGreen()+","+col_null.getBlue();
        props[8]=""+(useColours?1:0);
        props[9]=""+(showType?1:0);
        for (String prop:props){
                string+=prop+"|";
        }
        return string;
    }

    @Override
    public String getToolTipText(int nProp){
        // Indices past the array end return null, and so does any row without text.
        if (nProp>=TOOLTIP_TEXT.length){
            return null;
        }
        return TOOLTIP_TEXT[nProp];
    }
    
    /**
     * Parses a string made by getPropertiesString. Each field is matched by position: 0 to 9
     * follow getPrefs and 10 to 23 follow the extra fields. A null props leaves every field at its
     * default.
     */
    public PanelEventsProperties(String props,SBdb sbdb,CompositeStandard std,PanelType panelType) throws SQLException {
        super(panelType);
        this.std=std;
        if (std!=null){
            // Runs before any parsing and can throw SQLException, in which case the object is
            // never built.
            std.loadEvents();
        }
        if (props==null){
            return;
        }
        // The pipe is escaped because split takes a regex. split also drops trailing empty
        // strings, so a shorter or older string leaves the later fields at their defaults.
        String[] s=props.split("\\|");
        try{
            for(int i=0;i<s.length;i++){
                switch(i){
                    case 0:
                        // Reads the float form written by getPrefs, for example "70.0".
                        panelWidth=Float.parseFloat(s[i]);
                        break;
                    case 1:
                        singleColumn=(Integer.parseInt(s[i])==1);
                        break;
                    case 2:
                        showDepths=(Integer.parseInt(s[i])==1);
                        break;
                    case 3:
                        col_A=ColourUtils.getColour(s[i]);
                        break;
                    case 4:
                        col_M=ColourUtils.getColour(s[i]);
                        break;
                    case 5:
                        col_N=ColourUtils.getColour(s[i]);
                        break;
                    case 6:
                        col_P=ColourUtils.getColour(s[i]);
                        break;
                    case 7:
                        col_null=ColourUtils.getColour(s[i]);
                        break;
                    case 8:
                        useColours=(Integer.parseInt(s[i])==1);
                        break;
                    case 9:
                        showType=(Integer.parseInt(s[i])==1);
                        break;
                    case 10:
                        if (!s[i].isEmpty()){
                            String[] t=s[i].split(",");
                            discs=new HashSet<>();
                            for (String t1 : t) {
                                // Each comma-separated token is turned back into a Discipline
                                // through Discipline.getDisc. An empty field keeps discs null,
                                // meaning all disciplines.
                                discs.add(Discipline.getDisc(t1));
                            }
                        }
                        break;
                    case 11:    //filter by well events
                        if (!s[i].isEmpty()){
                            filter=(Integer.parseInt(s[i])==1);
                        }
                        break;
                    case 12:
                        if (!s[i].isEmpty()){
                            ChartProperties.FontSize fSize;
                            try {
                                // A bad name is reported on stdout and the default size is kept.
                                // Parsing then goes on, because this exception is caught here and
                                // not by the outer handler.
                                fSize=ChartProperties.FontSize.valueOf(s[i]);
                                fontSize=fSize;
                            } catch (IllegalArgumentException e) {
                                System.out.println("Exception parsing: "+s[i]+" : "+e.toString());
                            }
                        }
                        break;
                    case 13:
                        confidence=(Integer.parseInt(s[i])==1);
                        break;
                    case 14:
                        maxUnconfidence=Integer.parseInt(s[i]);
                        break;
                    case 15:
                        // Sets eventNames from abrs for strings that end before field 18. If field
                        // 18 is present, case 18 then overrides it.
                        abrs=(Integer.parseInt(s[i])==1);
                        eventNames=!abrs;
                        break;
                    case 16:
                        minUnconfidence=Integer.parseInt(s[i]);
                        break;                        
                    case 17:
                        // Uses the int code written by getIntProperty, not the enum ordinal.
                        cmpStdExclude=EventFilter.valueOf(Integer.parseInt(s[i]));
                        break;                        
                    case 18:
                        eventNames=(Integer.parseInt(s[i])==1);
                        break;
                    case 19:
                        showCmpStdAge=(Integer.parseInt(s[i])==1);
                        break;
                    case 20:
                        if (!s[i].isEmpty()){
                            String[] catString=s[i].split(",");
                            filter_cat=new HashSet<>();
                            for (int j = 0; j < catString.length; j++) {
                                String mnemonic=catString[j];
                                // Mnemonics that are not found either get a placeholder (see
                                // below) or are dropped.
                                Category cat=sbdb.getCategoryService().findCategory(mnemonic)
                                        .orElse(null);
                                // While the database is not connected, an unknown mnemonic is
                                // added as a MICRO category coloured black, so the saved category
                                // filter is kept.
                                if (cat==null&&!sbdb.isConnected()){
                                    cat=sbdb.getCategoryService().addCategory(mnemonic, Discipline.MICRO, mnemonic, Color.BLACK);
                                }
                                if (cat!=null){
                                    filter_cat.add(cat);
                                }
                            }
                        }
                        break;     
                    case 21:
                        showTops=(Integer.parseInt(s[i])==1);
                        break;
                    case 22:
                        showBases=(Integer.parseInt(s[i])==1);
                        break;
                    case 23:
                        showSingles=(Integer.parseInt(s[i])==1);
                        break;
                }
            }
        }catch(NumberFormatException e){}
    }
    
    /**
     * A null discipline maps to col_null. MACRO uses col_A.
     */
    public Color getColor(Discipline discID){
        if (discID==null){
            return col_null;
        }
        switch(discID){
            case NANNO:
                return col_N;
            case MICRO:
                return col_M;
            case PALY:
                return col_P;
            case MACRO:
                return col_A;
            default:
                // Only reached by a discipline with no case above. With assertions off it returns
                // col_null.
                assert(false);
                return col_null;
        }
    }
  
    /**
     * True when no discipline filter is set. A null discID passes only if the set holds a null
     * entry, which setProperty adds for non-Discipline items.
     */
    public boolean plotEventDisc(Discipline discID){
        return (discs==null||discs.contains(discID) );
    }
    
    /**
     * The event's mnemonic is upper-cased and passes if it starts with any filter mnemonic. For
     * example "ab12" becomes "AB12" and matches a category "AB". Filter mnemonics are compared
     * exactly as stored.
     */
    public boolean plotEventCategory(String mnem){
        if (filter_cat==null||filter_cat.isEmpty()){
            return true;
        }
        if (mnem==null||mnem.isEmpty()){
            return false;
        }
        return filter_cat.stream()
                .map(Category::getMnemonic)
                .anyMatch(m->mnem.toUpperCase().startsWith(m));
    }
    
    /**
     * 'F' is governed by showTops and 'L' by showBases. Every other character, including
     * unexpected ones, is governed by showSingles.
     */
    public boolean plotEventType(char eventType){
        switch(eventType){
            case 'F':
                return showTops;
            case 'L':
                return showBases;
            default:
                return showSingles;
        }
    }
    @Override
    public int getnProps() {
        return PROP_NAMES.length;
    }

    @Override
    public boolean showRow(int row) {
        switch(row){
            case PROP_CMPSTD_EXCL:
                return getPanelType()==PanelType.EVENT && std!=null;
            case PROP_CMPSTDAGE:
                return getPanelType()==PanelType.EVENT;
            case PROP_FILTER:
                return getPanelType()==PanelType.CMPSTD;
            default:
                return true;
        }
    }

    @Override
    public boolean hasShowRowDependencies(int row){
        switch(row){
            case PROP_STD:
                return true;
            default:
                return false;
        }
    }

    @Override
    public String getPropertyName(int nProp) {
        if (nProp==PROP_DEPTHS){
            switch (getPanelType()){
                case CMPSTD:
                    return "Show ages";
            }
        }
        return PROP_NAMES[nProp];
    }

    @Override
    public Object getProperty(int nProp) {
        switch(nProp){
            case PROP_STD:
                return std;
            case PROP_CMPSTD_EXCL:
                return cmpStdExclude;
            case PROP_WIDTH:
                // The fractional part is dropped. setProperty parses this int form back.
                return (int) panelWidth;
            case PROP_SINGLE:
                return singleColumn;
            case PROP_DEPTHS:
                return showDepths;
            case PROP_CMPSTDAGE:
                return showCmpStdAge;
            case PROP_TYPE:
                return showType;
            case PROP_DISC:
                return discs;
            case PROP_CATS:
                return filter_cat;
            case PROP_COLOURS:
                return useColours;
            case PROP_COL_M:
                return col_M;
            case PROP_COL_N:
                return col_N;
            case PROP_COL_P:
                return col_P;
            case PROP_COL_A:
                return col_A;
            case PROP_COL_NULL:
                return col_null;
            case PROP_FILTER:
                return filter;
            case PROP_FONT_SIZE:
                return fontSize;
            case PROP_MIN_CONF:
                // The minimum-confidence row reads maxUnconfidence and the maximum-confidence row
                // reads minUnconfidence, each converted through Confidence. setProperty writes
                // them crosswise in the same way.
                return Confidence.getMaxUnconfidence(maxUnconfidence);
            case PROP_MAX_CONF:
                return Confidence.getConfidence(minUnconfidence);
            case PROP_CONF:
                return confidence;
            case PROP_ABR:
                return abrs;
            case PROP_EVENTNAME:
                return eventNames;
            case PROP_TOPS:
                return showTops;
            case PROP_BASES:
                return showBases;
            case PROP_SINGLES:
                return showSingles;
            default:
                assert(false);
                return null;
        }
    }

    @Override
    public Class<?> getPropertyClass(int nProp) {
        switch(nProp){
            case PROP_STD:
                return CompositeStandard.class;
            case PROP_CMPSTD_EXCL:
                return EventFilter.class;
            case PROP_WIDTH:
                return Integer.class;
            case PROP_SINGLE:
                return Boolean.class;
            case PROP_DEPTHS:
                return Boolean.class;
            case PROP_CMPSTDAGE:
                return Boolean.class;
            case PROP_TYPE:
                return Boolean.class;
            case PROP_DISC:
                return Discipline[].class;
            case PROP_CATS:
                return Category.class;
            case PROP_COLOURS:
                return Boolean.class;
            case PROP_COL_M:
                return Color.class;
            case PROP_COL_N:
                return Color.class;
            case PROP_COL_P:
                return Color.class;
            case PROP_COL_A:
                return Color.class;
            case PROP_COL_NULL:
                return Color.class;
            case PROP_FILTER:
                return Boolean.class;
            case PROP_FONT_SIZE:
                return ChartProperties.FontSize.class;
            case PROP_MIN_CONF:
                return Confidence.class;
            case PROP_MAX_CONF:
                return Confidence.class;
            case PROP_CONF:
                return Boolean.class;
            case PROP_ABR:
                return Boolean.class;
            case PROP_EVENTNAME:
                return Boolean.class;
            case PROP_TOPS:
                return Boolean.class;
            case PROP_BASES:
                return Boolean.class;
            case PROP_SINGLES:
                return Boolean.class;
            default:
                assert(false);
                return null;
        }
    }
    
    @Override
    public boolean setProperty(int nProp, Object prop) {
        // If exactly one side is null, it skips the equality test and assigns. Otherwise a null
        // current value means both are null, and equals decides the no-change case.
        if (getProperty(nProp)==null^prop==null){

        }else if (getProperty(nProp)==null||getProperty(nProp).equals(prop)){
            return false;
        }
        switch(nProp){
            case PROP_STD:
                std=(CompositeStandard) prop;
                break;
            case PROP_CMPSTD_EXCL:
                cmpStdExclude=(EventFilter) prop;
                break;
            case PROP_WIDTH:
                // Goes through toString, so an Integer, or a String such as "70", is accepted.
                panelWidth=Integer.parseInt(prop.toString());
                break;
            case PROP_SINGLE:
                singleColumn= (Boolean) prop;
                break;
            case PROP_DEPTHS:
                showDepths= (Boolean) prop;
                break;
            case PROP_CMPSTDAGE:
                showCmpStdAge= (Boolean) prop;
                break;
            case PROP_TYPE:
                showType= (Boolean) prop;
                break;
            case PROP_DISC:
                if (prop instanceof Set){
                    // An empty set, or a set of values().length plus one items, means every
                    // discipline plus the no-discipline entry. Either case is stored as null so
                    // that no filter applies.
                    if (((Set)prop).isEmpty()||((Set)prop).size()==Discipline.values().length+1){
                        discs=null;
                    }else{
                        discs=new HashSet<>();
                        for (Iterator it=((Set)prop).iterator();it.hasNext();){
                            Object o=it.next();
                            if (!(o instanceof Discipline)){
                                // A non-Discipline item is stored as a null member, which lets
                                // plotEventDisc(null) pass.
                                o=null;
                            }
                            discs.add((Discipline) o);
                        }
                    }
                }else{
                    discs=null;
                }
                break;
            case PROP_CATS:
                // The given set is kept as is, not copied, so later changes to it show up here.
                // copy builds its own set instead.
                filter_cat=(prop!=null)?(Set)prop:null;
                break;            
            case PROP_COLOURS:
                useColours= (Boolean) prop;
                break;
            case PROP_COL_M:
                col_M=(Color) prop;
                break;
            case PROP_COL_N:
                col_N=(Color) prop;
                break;
            case PROP_COL_P:
                col_P=(Color) prop;
                break;
            case PROP_COL_A:
                col_A=(Color) prop;
                break;
            case PROP_COL_NULL:
                col_null=(Color) prop;
                break;
            case PROP_FILTER:
                filter=(Boolean) prop;
                break;
            case PROP_FONT_SIZE:
                fontSize =((ChartProperties.FontSize) prop);
                break;
            case PROP_MIN_CONF:
                // Stores the raw int from getDBint, which getPropertiesString writes as field 14.
                maxUnconfidence=((Confidence) prop).getDBint();
                break;
            case PROP_MAX_CONF:
                minUnconfidence=((Confidence) prop).getDBint();
                break;
            case PROP_CONF:
                confidence=(Boolean) prop;
                break;
            case PROP_ABR:
                abrs=(Boolean) prop;
                // Turning abbreviations off also turns names on, so labels are never left blank.
                if (!abrs){
                    eventNames=true;
                }
                break;                
            case PROP_EVENTNAME:
                eventNames=(Boolean) prop;
                // A request to hide names is ignored while abbreviations are off.
                if (!abrs){
                    eventNames=true;
                }
                break;
            case PROP_TOPS:
                showTops =(Boolean) prop;
                break;
            case PROP_BASES:
                showBases =(Boolean) prop;
                break;
            case PROP_SINGLES:
                showSingles =(Boolean) prop;
                break;
            default:
                assert(false);
                break;
        }
        return true;
    }

    @Override
    public String getPropertiesString(){
        String string=getPrefs();
        String[] props=new String[14];
        String discString="";
        if (discs!=null){
            for (Iterator<Discipline> it=discs.iterator();it.hasNext();){
                if (!discString.isEmpty()){
                    discString+=",";
                }
                Discipline d=it.next();
                // A null discipline is written as the literal "null".
                if (d!=null){
                    discString+=d.getChar();
                }else{
                    discString+="null";
                }
            }            
        }
        props[0]=""+discString;
        props[1]=""+(filter?1:0);
        props[2]=""+fontSize.name();
        props[3]=""+(confidence?1:0);
        props[4]=""+maxUnconfidence;
        props[5]=""+(abrs?1:0);
        props[6]=""+minUnconfidence;
        // Writes the enum's int code, which EventFilter.valueOf(int) reads back.
        props[7]=""+cmpStdExclude.getIntProperty();
        props[8]=""+(eventNames?1:0);
        props[9]=""+(showCmpStdAge?1:0);
        String catString="";
        if (filter_cat!=null){
            // Category mnemonics joined by commas. The constructor looks each one up again through
            // the category service.
            catString+=filter_cat.stream()
                    .map(Category::getMnemonic)
                    .collect(Collectors.joining(","));
        }
        props[10]=catString;
        props[11]=""+(showTops?1:0);
        props[12]=""+(showBases?1:0);
        props[13]=""+(showSingles?1:0);
        for (String prop:props){
                string+=prop+"|";
        }
        return string;
    }
    
    @Override
    public boolean allowNull(int nProp){
        switch(nProp){
            case PROP_STD:
                if (getPanelType()==PanelType.EVENT){
                    return true;
                }
            case PROP_DISC:
                return true;
            default:
                return false;
        }
    }

    @Override
    public int hashCode() {
        int hash = 7;
        hash = 29 * hash + (this.std != null ? this.std.hashCode() : 0);
        hash = 29 * hash + Float.floatToIntBits(this.panelWidth);
        hash = 29 * hash + (this.singleColumn ? 1 : 0);
        hash = 29 * hash + (this.showDepths ? 1 : 0);
        hash = 29 * hash + (this.showType ? 1 : 0);
        hash = 29 * hash + (this.useColours ? 1 : 0);
        hash = 29 * hash + (this.col_M != null ? this.col_M.hashCode() : 0);
        hash = 29 * hash + (this.col_N != null ? this.col_N.hashCode() : 0);
        hash = 29 * hash + (this.col_P != null ? this.col_P.hashCode() : 0);
        hash = 29 * hash + (this.col_A != null ? this.col_A.hashCode() : 0);
        hash = 29 * hash + (this.col_null != null ? this.col_null.hashCode() : 0);
        hash = 29 * hash + (this.discs != null ? this.discs.hashCode() : 0);
        hash = 29 * hash + (this.filter ? 1 : 0);
        hash = 29 * hash + (this.confidence ? 1 : 0);
        hash = 29 * hash + (this.abrs ? 1 : 0);
        hash = 29 * hash + this.maxUnconfidence;
        hash = 29 * hash + this.minUnconfidence;
        hash = 29 * hash + this.fontSize.hashCode();
        hash = 29 * hash + cmpStdExclude.getIntProperty();
        hash = 29 * hash + (this.eventNames ? 1 : 0);
        hash = 29 * hash + (this.showCmpStdAge ? 1 : 0);
        hash = 29 * hash + (this.filter_cat != null ? this.filter_cat.hashCode() : 0);
        hash = 29 * hash + (this.showTops ? 1 : 0);
        hash = 29 * hash + (this.showBases ? 1 : 0);
        hash = 29 * hash + (this.showSingles ? 1 : 0);
        return hash;
    }

    @Override
    public boolean isSimilarTo(PanelProperties comp) {
        if (!(comp instanceof PanelEventsProperties)){
            return false;
        }
        if (this.equals(comp)){
            return true;
        }
        PanelEventsProperties rhs=(PanelEventsProperties) comp;
        for (int i=0;i<getnProps();i++){
            Object iProp1=getProperty(i);
            Object iProp2=rhs.getProperty(i);
            switch (i){
                case PROP_WIDTH:
                    // Widths within 3 count as similar: 70 and 73 match (a difference of 3), but
                    // 70 and 74 do not.
                    if (Math.abs(panelWidth-rhs.panelWidth)>3)return false;
                    break;
                case PROP_COL_M:
                case PROP_COL_N:
                case PROP_COL_P:
                case PROP_COL_A:
                    // The M, N, P and A colours are skipped, so two panels that differ only in
                    // those colours are similar.
                    break;
                default:
                    if (!Objects.equals(iProp1, iProp2))return false;
            }
        }
        return true;
    }
    
    public boolean singleColumn(){
        return singleColumn;
    }

    public boolean showType(){
        return showType;
    }

    public boolean showDepths(){
        return showDepths;
    }

    public boolean showCmpStdAge(){
        return showCmpStdAge;
    }

    public float panelWidth(){
        return panelWidth;
    }

    public boolean useColours(){
        return useColours;
    }

    public boolean filter(){
        return filter;
    }

    public boolean showTops(){
        return showTops;
    }

    public boolean showBases() {
        return showBases;
    }

    public boolean showSingles() {
        return showSingles;
    }

    public CompositeStandard getCmpStd(){
        return std;
    }
    
    public EventFilter cmpStdExclude(){
        return cmpStdExclude;
    }

    @Override
    public int getCmpStdID(){
        if (std!=null){
            return std.getStdID();
        }
        return super.getCmpStdID();
    }

}
