/*
 * Holds one taxonomic panel's type, caption, properties object, default and overplot flags, and an
 * optional Filter that limits what the panel shows. An occurrence is built from a serialised
 * properties string, from an existing properties object, or by copying another occurrence; a copy
 * remembers its source for wasCopiedFrom. The filter setters look up model objects through SBdb
 * and replace the whole filter, while the typed getters test the wrapped object's class. copyToDb
 * rebuilds an occurrence for another database by swapping objects for their links.
 * getPropertiesString writes two filter flags ahead of the properties, and setOccProps reads those
 * flags back.
 */
package ixtenix.panel;

import com.stratadata.model3.taxon.Category;
import com.stratadata.model3.well.analysis.SpeciesType;

import java.sql.SQLException;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import javax.swing.ImageIcon;

import ixtenix.core.CaptionTemplate;

import model3.CompositeStandard;
import model3.IGDScheme;
import model3.SBdb;
import model3.Taxon;
import model3.TxGroup;
import model3.TxGroupSet;

import util.SBException;

/** PanelTaxonOcc represents a single occurrence of a taxonomic data widget (SamplesPanel,
 * TaxonPanel or DendrogramPanel). 
 * 
 * There could be several occurrences of each type of panel, with different filters (eg. Ostracod
 * panel, containing occurences on only species in the Ostracoda category) and/or different 
 * property settings.
 * 
 * Each PanelTaxonOcc can be 'overplotted' on top of an ordination or MDS panel.
 * 
 */

public class PanelTaxonOcc {
    /**
     * Fixed at construction; it picks which properties subclass is built and gates the TAXON-only
     * setters.
     */
    final PanelTaxonType type;
    private String caption;
    private PanelTaxonPropertiesBase panelProperties;
    private boolean isDefaultProps, overplot;
    private Filter filter = null;
    /**
     * Indices of the occurrence-level settings that have special editors; getPropertyClass maps
     * each index to the value class its editor needs.
     */
    public final static int PROP_CAPTION = 0, PROP_FILTER = 1, PROP_SUBCATS = 2, PROP_DEFAULT = 3,
            PROP_OVERPLOT = 4;
    /**
     * The source occurrence when this one was made by the copy constructor, null otherwise; equals
     * and hashCode leave it out, so only wasCopiedFrom can tell a copy from its source.
     */
    private final PanelTaxonOcc original;
        
    
    /**
     * Builds the properties for this type from its serialised string, and the standard is used
     * only by the TAXON variant. No filter is set here; setOccProps or the filter setters add one
     * afterwards.
     */
    public PanelTaxonOcc(PanelTaxonType type, boolean isDefault, String props, 
            CompositeStandard std, boolean overplot) {
        this.type = type;
        isDefaultProps = isDefault;
        this.overplot = overplot;
        original = null;
        setProperties(props, std);
    }
    
    public PanelTaxonOcc(PanelTaxonType type, PanelTaxonPropertiesBase props, boolean isDefault,
            boolean overplot) {
        this.type = type;
        if (props == null)
            setProperties(null, null);
        else {
            // These checks run only when assertions are enabled; otherwise any properties object
            // is accepted unchecked.
            switch (type) {
                case SAMPLES : assert props instanceof PanelTaxonSamplesProperties; break;
                case TAXON : assert props instanceof PanelTaxonProperties; break;
                case DENDRO : assert props instanceof PanelDendrogramProperties; break;
                default : assert false;
            }
            this.panelProperties = props;
        }
        isDefaultProps = isDefault;
        this.overplot = overplot;
        original = null;
    }

    /**
     * Replaces panelProperties with a new type-specific object parsed from props; the second
     * constructor passes null for both arguments. With assertions off, an unknown type leaves
     * panelProperties unchanged.
     */
    private void setProperties(String props, CompositeStandard std) {
        switch (type) {
            case SAMPLES:
                panelProperties = new PanelTaxonSamplesProperties(props);
                break;
            case TAXON:
                panelProperties = new PanelTaxonProperties(props, std);
                break;
            case DENDRO:
                panelProperties = new PanelDendrogramProperties(props);
                break;
            default:
                assert false;
                break;
        }
    }
    
    /**
     * Reads the flag prefix that getPropertiesString writes before "^": field 0 is the
     * include-sub-categories flag and field 1 is 1 when the filter is a composite standard. For
     * "1|1" with a standard, field 0 is applied first, so it only changes a filter that already
     * exists. Field 1 then replaces the filter with a standard filter whose flag is false. Null or
     * empty input changes nothing, a non-numeric field throws NumberFormatException, and fields
     * after the second are ignored.
     */
    public void setOccProps (String occProps, CompositeStandard std) {
        if (occProps == null || occProps.isEmpty())
            return;
        String[] splits = occProps.split("\\|");
        for (int i = 0; i < splits.length; i++) {
            switch (i) {
                case 0: 
                    // Filter.setFilter keeps the flag only for Category or Category[] filters and
                    // resets it to false for every other kind.
                    if (filter != null)
                        filter.setFilter(filter.filter, (Integer.parseInt(splits[i]) == 1) ?  
                                true : false);
                    break;
                case 1: 
                    // Only the fact that the filter is a standard is stored, not which standard,
                    // so the standard must come from std; when std is null the flag is ignored.
                    if ((Integer.parseInt(splits[i]) == 1) && (std != null))
                        filter = new Filter(std, false);
                    break;
            }

        }
    }
    
    // (copy construction)
    public PanelTaxonOcc(PanelTaxonOcc rhs) {
        // The filter gets a new wrapper through Filter.createCopy and the properties come from
        // createCopy, so rhs.panelProperties must be non-null. Storing rhs lets wasCopiedFrom
        // recognise the pair.
        original = rhs;
        type = rhs.type;
        caption = rhs.caption;
        filter = Filter.createCopy(rhs.filter);
        panelProperties = rhs.panelProperties.createCopy();
        isDefaultProps = rhs.isDefaultProps;
        overplot = rhs.overplot;
    }

    /**
     * Leaves caption, properties and filter null for copyToDb to fill in.
     */
    private PanelTaxonOcc(PanelTaxonType type) {
        this.type = type;
        this.original = null;
    }  

    /**
     * Rebuilds the occurrence for db from one held in ws, where each model object's getLink()
     * gives its counterpart. The properties are copied, their header scheme, standard and exclude
     * group are swapped for links, and species sub-type IDs are remapped by description. The
     * filter is copied and then replaced with a db-side object for the kinds that hold database
     * objects. For-each filters pass through unchanged.
     */
    public static PanelTaxonOcc copyToDb(PanelTaxonOcc wsOcc, SBdb ws, SBdb db) throws SQLException, SBException {
        PanelTaxonOcc dbOcc = new PanelTaxonOcc(wsOcc.type);
        dbOcc.caption = wsOcc.caption;
        dbOcc.isDefaultProps = wsOcc.isDefaultProps;
        dbOcc.overplot = wsOcc.overplot;

        // special handling for props
        PanelTaxonPropertiesBase wsPropertiesCopy = wsOcc.panelProperties.createCopy();
        if (wsPropertiesCopy instanceof PanelTaxonProperties) {
            PanelTaxonProperties wsProp = (PanelTaxonProperties)wsPropertiesCopy;
            if (wsProp.hdrScheme != null) { // need to convert to db link
                wsProp.hdrScheme = wsProp.hdrScheme.getLink();
                assert wsProp.hdrScheme != null;
            }
            if (wsProp.cmpStd != null) { // need to convert to db link
                wsProp.cmpStd = wsProp.cmpStd.getLink();
                assert wsProp.cmpStd != null;
            }
            if (wsProp.exclGroup != null) { // need to convert to db link
                wsProp.exclGroup = wsProp.exclGroup.getLink();
                assert wsProp.exclGroup != null;
            }
            // Species type IDs differ between the two databases. Each ws ID is therefore turned
            // into its description, and the db ID that getAddSpeciesType returns for that
            // description is collected. An ID unknown in ws makes orElseThrow throw
            // NoSuchElementException.
            if (wsProp.subTypes != null) { // need to update the subtypes
                Set<Integer> dbSubTypes = new HashSet<>();
                for (Integer wsSpecTypeID : wsProp.subTypes) {
                    String specType = ws.getSpeciesTypeService().getSpeciesType(wsSpecTypeID).map(SpeciesType::description).orElseThrow();
                    dbSubTypes.add(db.getSpeciesTypeService().getAddSpeciesType(specType).specTypeID());
                }
                wsProp.subTypes = dbSubTypes;
            }
        }
        dbOcc.panelProperties = wsPropertiesCopy;

        // The copy is made first so that kinds not handled below keep their value; each branch
        // below overwrites it.
        dbOcc.filter = Filter.createCopy(wsOcc.filter);
        // specID acts only for TAXON panels with a positive ID; otherwise the copied filter stays.
        if (wsOcc.getFilterSpec() != null) // need to look up taxon in databse
            dbOcc.specID(wsOcc.getFilterSpec().getLink().getSpecID(), db);
        if (wsOcc.getFilterGroup() != null) // need to look up group
            dbOcc.setFilterGroup (wsOcc.getFilterGroup().getLink());
        if (wsOcc.getFilterSet() != null) // need to look up set
            dbOcc.setID(wsOcc.getFilterSet().getLink().getID(), db);
        if (wsOcc.getFilterCmpStd() != null) // need to look up std
            dbOcc.setFilter(new Filter(wsOcc.getFilterCmpStd().getLink(), true));
        // Tries an exact mnemonic match first and then findCategoryOrSuperCategory, carrying the
        // include-sub-categories flag over in both cases. If neither finds a category, a warning
        // is printed and the occurrence ends up with no filter.
        if (wsOcc.getFilterCat() != null) { // need to look up cat
            Category dbCat =  db.getCategoryService().findCategory(wsOcc.getFilterCat().getMnemonic())
                            .orElse(null);
            if (dbCat != null)
                dbOcc.setFilter(new Filter(dbCat, wsOcc.getIncludeSubCats()));
            else {
                dbCat =  db.getCategoryService().findCategoryOrSuperCategory(wsOcc.getFilterCat().getMnemonic())
                            .orElse(null);
                if (dbCat != null)
                    dbOcc.setFilter(new Filter(dbCat, wsOcc.getIncludeSubCats()));
                else {
                    System . out . println("Warning: could not set filter category for ws cat: " + wsOcc.getFilterCat().getMnemonic());
                    dbOcc.filter = null;
                }
            }
        }
        
        return dbOcc;
    }
    
    /**
     * Compares references, so an equal but distinct occurrence gives false.
     */
    public boolean wasCopiedFrom(PanelTaxonOcc original) {
        return this.original == original;
    }

    /** Create the filter for a Taxon */
    public void specID(int specID, SBdb sbdb) throws SQLException {
        // Non-TAXON panels and IDs of zero or below leave the current filter untouched; a new
        // taxon filter never includes sub-categories.
        if (type == PanelTaxonType.TAXON && specID > 0)
            filter = new Filter(sbdb.getTaxon(specID), false);
    }
    
    public void groupID(int groupID, SBdb sbdb) throws SQLException {
        // IDs of zero or below are ignored; a positive ID replaces any existing filter with a
        // group filter.
        if (groupID > 0) 
            setFilterGroup(sbdb.getTxGroup(groupID));
    }

    void setFilterGroup(TxGroup group) {
         filter = new Filter(group, false);
    }

    /** Create the filter for a group set*/
    public void setID(int setID, SBdb sbdb) throws SQLException {
        // As with specID, a non-positive ID keeps the current filter.
        if (setID > 0)
            filter = new Filter(sbdb.getTxGroupSet(setID), false);
    }

    /** create/set the filter category */
    public void catMnem(String mnem, SBdb sbdb) throws SQLException {
        // A null, empty or unknown mnemonic leaves the filter unchanged; a category that is found
        // gets a filter with include-sub-categories false.
        if (mnem != null && !mnem.isEmpty())
            sbdb.getCategoryService().findCategory(mnem)
                    .ifPresent(this::setFilterCat);
    }
    
    /** create/set the forEach attribute */
    public void forEach(int forEachInt) {
        // The constant objects themselves are wrapped, so the identity checks (==) in Filter
        // recognise them; any value other than 1 or 2 is ignored.
        if (forEachInt == Filter.FOR_EACH_CAT)
            filter = new Filter(Filter.FOR_EACH_CAT, false);
        else if (forEachInt == Filter.FOR_EACH_GROUP)
            filter = new Filter(Filter.FOR_EACH_GROUP, false);
    }
    void setFilterCat(Category cat) {
        filter = new Filter(cat, false);
    }

    public PanelTaxonPropertiesBase getProperties() {
        return panelProperties;
    }

    public String getCaption() {
        return caption;
    }

    public boolean isDefault() {
        return isDefaultProps;
    }

    public boolean isOverplot() {
        return overplot;
    }

    public void setPropertiesObj(PanelTaxonPropertiesBase props) {
        this.panelProperties = props;
    }

    /** Get the category or taxon object that the new chart is 
     * restricted to */
    public Object getFilter() {
        // Returns the wrapped object (Category, Taxon, group, set, standard or for-each constant),
        // not the Filter itself.
        if (filter != null)
            return filter.filter;
        else
            return null;
    }
    
    public Filter getFilterObj() {
        return filter;
    }
    
    /**
     * Returns false when there is no filter or the filter is not a single Category, including
     * Category[] filters.
     */
    public boolean getIncludeSubCats() {
        if (filter != null && filter.filter instanceof Category) {
            return filter.includeSubCats;
        }
        return false;
    }
    
    /**
     * Like the getters below, this returns the wrapped object only when it has the requested
     * class, and null otherwise.
     */
    public Taxon getFilterSpec() {
        return (filter != null && filter.filter instanceof Taxon ? 
            (Taxon)filter.filter : null);
    }
    
    public TxGroup getFilterGroup() {
        return (filter != null && filter.filter instanceof TxGroup ? 
            (TxGroup)filter.filter : null);
    }
    
    public TxGroupSet getFilterSet() {
        return (filter != null && filter.filter instanceof TxGroupSet ? 
            (TxGroupSet)filter.filter : null);
    }
    
    public Category getFilterCat() {
        return (filter != null && filter.filter instanceof Category ? 
            Category.copy((Category)filter.filter) : null);
    }
    
    /**
     * A for-each filter comes back as its constant: 1 for a panel per category, 2 for a panel per
     * group.
     */
    public Integer getForEachInt() {
        return (filter != null && filter.filter instanceof Integer ? 
            (Integer)filter.filter : null);
    }
    
    public CompositeStandard getFilterCmpStd() {
        return (filter != null && filter.filter instanceof CompositeStandard ? 
            (CompositeStandard)filter.filter : null);
    }
    
    public void highlightGroup(int groupID, SBdb sbdb) throws SQLException {
        // Applies only to TAXON panels, whose properties the cast expects to be
        // PanelTaxonProperties; a group ID of zero or below is ignored.
        if (type == PanelTaxonType.TAXON && groupID > 0) {
            TxGroup group = sbdb.getTxGroup(groupID);
            // 46: highlight group property
            ((PanelTaxonProperties)getProperties()).setProperty(46, group);
        }
    }
    
    public void hdrScheme(int schID, SBdb sbdb) throws SQLException {
        // Same rule as highlightGroup: TAXON only, and only a positive scheme ID is looked up.
        if (type == PanelTaxonType.TAXON && schID > 0) {
            IGDScheme scheme = sbdb.getIGDScheme(schID);
            // 49: header scheme property
            ((PanelTaxonProperties)getProperties()).setProperty(49, scheme);
        }
    }
    
    public void exclGrp(int exclGrpID, SBdb sbdb) throws SQLException {
        // Same rule again, for the exclude-group property.
        if (type == PanelTaxonType.TAXON && exclGrpID > 0) {
            TxGroup txGroup = sbdb.getTxGroup(exclGrpID);
            // 5: exclude group property
            ((PanelTaxonProperties)getProperties()).setProperty(5, txGroup);
        }
    }
    
    /**
     * A composite-standard filter takes precedence; otherwise the properties supply the ID, and
     * the base properties class returns null.
     */
    public Integer getStdID() {
        if (getFilterCmpStd() != null)
            return getFilterCmpStd().getID();
        
        return panelProperties.getStdID();
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals and leaves out original, so hashing stays consistent with
        // equality.
        int hash = 7;
        hash = 97 * hash + Objects.hashCode(this.type);
        hash = 97 * hash + Objects.hashCode(this.caption);
        hash = 97 * hash + Objects.hashCode(this.panelProperties);
        hash = 97 * hash + (this.isDefaultProps ? 1 : 0);
        hash = 97 * hash + Objects.hashCode(this.filter);
        hash = 97 * hash + Objects.hashCode(this.overplot);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final PanelTaxonOcc other = (PanelTaxonOcc) obj;
        if (type != other.type) {
            return false;
        }
        if (isDefaultProps != other.isDefaultProps) {
            return false;
        }
        if (overplot != other.overplot) {
            return false;
        }
        // Compares captions null-safely; properties and filter below are compared through their
        // own equals, with reference equality as a shortcut.
        if ((caption == null) ? (other.caption != null) : !caption.equals(other.caption)) {
            return false;
        }
        if (panelProperties != other.panelProperties && (panelProperties == null || !panelProperties.equals(other.panelProperties))) {
            return false;
        }
        return !(filter != other.filter && (filter == null || !filter.equals(other.filter)));
    }

    // *** non-static update methods ***
    public ImageIcon getIcon() {
        return type.getIcon();
    }

    public boolean setCaption(String caption) {
        // Returns true only when the caption actually changes: null to "A" gives true, "A" to "A"
        // gives false, "A" to null gives true.
        if ((this.caption == null) ^ (caption == null) || (this.caption != null
                && caption != null && !this.caption.equals(caption))) {
            this.caption = caption;
            return true;
        }
        return false;
    }

    /** Set the filter 
     * @param filter */
    public boolean setFilter(Filter filter) {
        // Passing null when there is no filter returns false, and passing null clears an existing
        // filter and returns true. Any other call stores the argument and returns true.
        Object thisFilter = getFilter();
        if (thisFilter == filter)
            return false;
        if (thisFilter != null && filter == null) {
            this.filter = null;
            return true;
        }
       
        // When a TAXON panel already has a header standard, a standard filter also replaces that
        // header standard; a panel with no header standard keeps none.
        this.filter = filter;

        // update header std
        if (this.filter.filter instanceof CompositeStandard && type == PanelTaxonType.TAXON
                && ((PanelTaxonProperties)panelProperties).cmpStd != null)
            ((PanelTaxonProperties)panelProperties).cmpStd =  (CompositeStandard)this.filter.filter;
        return true;
    }

    public boolean setIncludeSubCats(boolean includeSubCats) {
        // Only a single Category filter can change this flag, and the method returns true only on
        // a real change.
        if (filter != null && filter.filter instanceof Category) {
            if (includeSubCats != filter.includeSubCats) {
                filter.includeSubCats = includeSubCats;
                return true;
            }
        }
        return false;
    }

    public boolean setIsDefault(boolean isDefault) {
        // Like setOverplot below, this reports whether the stored value changed.
        if (isDefaultProps != isDefault) {
            isDefaultProps = isDefault;
            return true;
        }
        return false;
    }
    
    public boolean setOverplot(boolean overplot) {
        if (this.overplot != overplot) {
            this.overplot = overplot;
            return true;
        }
        return false;
    }

    // use only for the caption and filter - 'special' editors
    public static Class<?> getPropertyClass(int nProp) {
        // The caption and filter map to their own editor classes and the three flags map to
        // Boolean; any other index gives Object.class.
        switch (nProp) {
            case PROP_CAPTION: return CaptionTemplate.class;
            case PROP_FILTER: return Filter.class;
            case PROP_SUBCATS: 
            case PROP_DEFAULT: 
            case PROP_OVERPLOT: 
                return Boolean.class;
        }
        return Object.class;
    }
    
    public String getPropertiesString() {
        // The output has the form "s|c^props". For example, a Category filter that includes
        // sub-categories gives "1|0^..." and a standard filter gives "0|1^...".
        String propString = panelProperties.getPropertiesString();
        String filterString = "";
        // With no filter, the sub-category flag is written as 0.
        if (filter != null)
            filterString += ((filter.includeSubCats) ? 1 : 0);
        else
            filterString += "0";
        filterString += "|" + ((getFilterCmpStd() != null) ? 1 : 0);
        return filterString + "^" + propString;
    }
    

    /**
     * Wraps the one object that restricts a panel, together with the include-sub-categories flag;
     * the constructor limits which kinds are accepted.
     */
    public static class Filter {

        public static final Integer FOR_EACH_CAT = 1, FOR_EACH_GROUP = 2;
        Object filter; // Category, Category[], Taxon, TxGroup, TxGroupSet, CompositeStandard or a for-each constant
        boolean includeSubCats; // only applies if filter is Category
        /**
         * Unlike the constructor, this does no type check and also keeps the flag for Category[];
         * for every other kind the flag is reset to false.
         */
        void setFilter(Object filter, boolean includeSubCats) {
            assert filter != null;
            this.filter = filter;
            if (filter instanceof Category || filter instanceof Category[])
                this.includeSubCats = includeSubCats;
            else
                this.includeSubCats = false;
        }
        
        @Override public String toString() {
            return toString(true);
        }
        
        /**
         * abr picks mnemonics over full names; a Category[] gives each category's mnemonic or name
         * joined by ", ".
         */
        String toString(boolean abr) {
            if (filter instanceof Category)
                return (abr ? ((Category)filter).getMnemonic() :
                    ((Category)filter).getName());
            else if (filter instanceof Category[]) {
                String s = "";
                for (Category cat : (Category[])filter) {
                    if (!s.isEmpty())
                        s += ", ";
                    s += (abr ? cat.getMnemonic() : cat.getName());
                }
                return s;
            }
            else if (filter instanceof TxGroup)
                return ((TxGroup)filter).getName();
            else if (filter instanceof TxGroupSet)
                return ((TxGroupSet)filter).getName();
            else if (filter instanceof Taxon)
                return ((Taxon)filter).toString(false, false);
            else if (filter == FOR_EACH_CAT)
                return "<panel per category>";
            else if (filter == FOR_EACH_GROUP)
                return "<panel per group>";
            // Composite standards and any other object fall back to the object's own toString.
            return filter.toString();
        }
        /**
         * Any other kind throws IllegalArgumentException. For-each constants are matched by
         * identity, which autoboxed values such as 1 and 2 pass because Integer caching is
         * guaranteed in that range. The flag is stored only for a single Category.
         */
        public Filter(Object filter, boolean includeSubCats) {
            assert filter != null;
            if (!(filter instanceof Taxon) && !(filter instanceof Category) &&
                    !(filter instanceof Category[]) &&
                    !(filter instanceof TxGroup) && !(filter instanceof TxGroupSet)
                    && !(filter instanceof CompositeStandard) &&
                    filter != FOR_EACH_CAT && filter != FOR_EACH_GROUP)
                throw new IllegalArgumentException("Attempt to create filter from "
                        + filter);
            this.filter = filter;
            if (filter instanceof Category)
                this.includeSubCats = includeSubCats;
        }
        
        /**
         * A null source, or one with no wrapped object, gives null; otherwise the result is a new
         * wrapper around the same filter object.
         */
        public static Filter createCopy(Filter rhs) {
            if (rhs == null || rhs.filter == null)
                return null;
                
            Filter filter = new Filter (rhs.filter, rhs.includeSubCats);
            return filter;
        }

        public Object getFilter() {
            return filter;
        }

        public boolean includeSubCats() {
            return includeSubCats;
        }
        
        public boolean isForEach() {
            // Compares by identity with the shared constants, matching how the constructor accepts
            // them.
            return (filter == FOR_EACH_CAT || filter == FOR_EACH_GROUP);
        }

        @Override
        public int hashCode() {
            int hash = 3;
            // Built from the same two fields that equals compares.
            hash = 47 * hash + (this.filter != null ? this.filter.hashCode() : 0);
            hash = 47 * hash + (this.includeSubCats ? 1 : 0);
            return hash;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == null) {
                return false;
            }
            if (getClass() != obj.getClass()) {
                return false;
            }
            final Filter other = (Filter) obj;
            if (filter != other.filter && (filter == null || !filter.equals(other.filter))) {
                return false;
            }
            return this.includeSubCats == other.includeSubCats;
        }
        
        private final static String FE_CAT_STRG = "category";
        private final static String FE_GRP_STRG = "group";
        /**
         * The inverse of parseForEachString: 1 gives "category" and 2 gives "group"; null or any
         * other value throws IllegalArgumentException.
         */
        static String getForEachString(Integer forEachInt) {
            if (Objects.equals(forEachInt, Filter.FOR_EACH_CAT))
                return FE_CAT_STRG;
            else if (Objects.equals(forEachInt, Filter.FOR_EACH_GROUP))
                return FE_GRP_STRG;
            else
                throw new IllegalArgumentException("Unrecognised forEachInt: " + forEachInt);
        }
        public static Integer parseForEachString(String forEachString) {
            // Matching ignores case, so "Group" gives FOR_EACH_GROUP; unknown text gives null, and
            // a null argument throws NullPointerException from toLowerCase.
            switch (forEachString.toLowerCase()) {
                case FE_CAT_STRG: return FOR_EACH_CAT;
                case FE_GRP_STRG: return FOR_EACH_GROUP;
                default: return null;
            }
        }
    }

    public PanelTaxonType getType() {
        return type;
    }
    
}
