package ixtenix.panel;

import com.stratadata.model3.user.Userdef;
import com.stratadata.model3.well.analysis.SpeciesType;

import java.io.BufferedWriter;
import java.io.IOException;
import java.sql.SQLException;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

import model3.SBdb;
import model3.TxGroupSet;

import util.SB;

/**
 * Properties of a taxon distribution panel (MICRO, NANNO, PALY, MACRO): which analyses of the discipline are
 * plotted (analysts, analysis type, group set, categories, synonymy) and the inner panels (samples, taxon
 * columns, dendrograms) that it holds, in order, with their overplot relations.
 */
public class PanelTaxonGroupProperties extends PanelProperties {

    /** Which analyses are plotted: analysed ones, those only prepared (not yet analysed), or all. */
    public enum AnalysisTypeFilter {
        ANALYSED("analysed"),
        PREPARED_ONLY("prepared only"),
        ALL("all");

        private final String name;

        AnalysisTypeFilter(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    public static final int PROP_GRPSET = 0, PROP_SYNSCH = 1, PROP_SYN_GROUPS = 2, PROP_CATS = 3,
            PROP_ANALYSIS_TYPE = 4, PROP_ANALYSTS = 5;
    private static final String[] propNames = {PROP_NAME_TXSET, "Synonymy scheme", "Apply synonymy to groups",
        "Categories", "Analyses", "Analysts"};

    private LinkedList<PanelTaxonOcc> innerPanels;
    private TxGroupSet grpSet;
    private int synSchID;
    boolean applySynToGroups = false;
    private String[] cats;                  // category mnemonics (with their sub-categories), null for all
    private AnalysisTypeFilter analysisType = AnalysisTypeFilter.ANALYSED;
    private HashSet<Userdef> analysts;      // null for all

    /**
     * @param props the string made by getPropertiesString, or null for defaults
     * @param innerPanels the inner panels in order; null gives a samples and a taxon panel
     */
    public PanelTaxonGroupProperties(PanelType type, SBdb sbdb, String props, LinkedList<PanelTaxonOcc> innerPanels,
            int synSchID, TxGroupSet grpSet, HashSet<Userdef> analysts) {
        super(type);
        this.synSchID = synSchID;
        this.grpSet = grpSet;
        // Empty means all analysts and is stored as null, like no set. A given set is copied so
        // later changes to it do not reach here.
        this.analysts = analysts == null || analysts.isEmpty() ? null : new HashSet<>(analysts);
        this.innerPanels = innerPanels != null ? innerPanels : new LinkedList<>();
        // Tests the parameter, not the field: only a missing list gets the default samples and
        // taxon panels, in that order.
        if (innerPanels == null) {
            addInnerPanel(PanelTaxonType.SAMPLES);
            addInnerPanel(PanelTaxonType.TAXON);
        }
        if (props == null) {
            return;
        }
        // Fields by position: 0 is "1" to apply synonymy to groups, 1 is the filter's enum name, 2
        // is the comma-separated categories. Later fields are ignored. split drops trailing empty
        // fields, so "0|ANALYSED||" yields two fields and cats stays null.
        String[] s = props.split("\\|");
        for (int i = 0; i < s.length; i++) {
            switch (i) {
                case 0:
                    applySynToGroups = Integer.parseInt(s[i]) == 1;
                    break;
                case 1:
                    analysisType = AnalysisTypeFilter.valueOf(s[i]);
                    break;
                case 2:
                    setCats(s[i]);
                    break;
                default:
                    break;
            }
        }
    }

    private PanelTaxonGroupProperties(PanelTaxonGroupProperties rhs) {
        super(rhs.getPanelType());
        copy(rhs);
        // inner panels are copied, default ones of a type again sharing one properties object
        innerPanels = new LinkedList<>();
        for (PanelTaxonOcc occ : rhs.innerPanels) {
            PanelTaxonOcc copy = new PanelTaxonOcc(occ);
            // Only panels already copied are searched. The first default panel of a type keeps its
            // own copied properties, and each later default panel of that type takes that same
            // object.
            for (PanelTaxonOcc o : innerPanels) {
                if (copy.isDefault() && o.isDefault() && o.getType() == copy.getType()) {
                    copy.setPropertiesObj(o.getProperties());
                    break;
                }
            }
            innerPanels.add(copy);
        }
    }

    private void setCats(String s) {
        // Null or blank means all categories. Otherwise entries are trimmed, e.g. " A1 , B " gives
        // {"A1", "B"}.
        cats = s == null || s.isBlank() ? null : s.trim().split("\\s*,\\s*");
    }

    public LinkedList<PanelTaxonOcc> getInnerPanels() {
        return innerPanels;
    }

    /** Adds a new inner panel of the type, with default properties, at the right. */
    public PanelTaxonOcc addInnerPanel(PanelTaxonType type) {
        return addInnerPanel(new PanelTaxonOcc(type, false, null, null, false));
    }

    public PanelTaxonOcc addInnerPanel(PanelTaxonOcc occ) {
        innerPanels.add(occ);
        return occ;
    }

    /** Removes the inner panel; panels overplotted on it then overplot the panel before it, if they can. */
    public void removeInnerPanel(PanelTaxonOcc occ) {
        innerPanels.remove(occ);
        clearInvalidOverplots();
    }

    /** Moves the inner panel one place to the left or right. */
    public void moveInnerPanel(PanelTaxonOcc occ, boolean left) {
        int i = innerPanels.indexOf(occ);
        int j = left ? i - 1 : i + 1;
        // indexOf gives -1 for a panel not in the list. A move past either end is ignored too.
        if (i < 0 || j < 0 || j >= innerPanels.size()) {
            return;
        }
        innerPanels.set(i, innerPanels.get(j));
        innerPanels.set(j, occ);
        // A swap can put an overplot panel first or after a non-taxon panel, so the overplot flags
        // are checked again.
        clearInvalidOverplots();
    }

    private void clearInvalidOverplots() {
        for (PanelTaxonOcc occ : innerPanels) {
            if (occ.isOverplot() && !canOverplot(innerPanels, occ)) {
                occ.setOverplot(false);
            }
        }
    }

    /** True if the panel is a taxon panel that the panel after it is overplotted on. */
    public static boolean isOverplotBase(LinkedList<PanelTaxonOcc> innerPanels, PanelTaxonOcc occ) {
        int i = innerPanels.indexOf(occ);
        // A panel not in the list, or one that is itself an overplot, is never a base.
        return i >= 0 && !occ.isOverplot() && i + 1 < innerPanels.size() && innerPanels.get(i + 1).isOverplot();
    }

    /** The panels overplotted on the base panel: the overplot panels directly after it. */
    public static List<PanelTaxonOcc> getOverplotted(LinkedList<PanelTaxonOcc> innerPanels, PanelTaxonOcc base) {
        List<PanelTaxonOcc> list = new LinkedList<>();
        // A base not in the list gives i = 0, which the i > 0 test stops at once. The run ends at
        // the first panel that is not an overplot.
        for (int i = innerPanels.indexOf(base) + 1; i > 0 && i < innerPanels.size() && innerPanels.get(i).isOverplot(); i++) {
            list.add(innerPanels.get(i));
        }
        return list;
    }

    /** True if the panel can be overplotted on the panel before it: both are taxon panels. */
    public static boolean canOverplot(LinkedList<PanelTaxonOcc> innerPanels, PanelTaxonOcc occ) {
        int i = innerPanels.indexOf(occ);
        // The first panel, or one not in the list, cannot be overplotted.
        return i > 0 && occ.getType() == PanelTaxonType.TAXON && innerPanels.get(i - 1).getType() == PanelTaxonType.TAXON;
    }

    /** The panel that the panel is overplotted on (itself if it is not an overplot). */
    public static PanelTaxonOcc getOverplotBase(LinkedList<PanelTaxonOcc> innerPanels, PanelTaxonOcc occ) {
        int i = innerPanels.indexOf(occ);
        // Walks back over consecutive overplot panels. The first panel is returned even if
        // flagged. The panel must be in the list: indexOf gives -1 and get(-1) throws.
        while (i > 0 && innerPanels.get(i).isOverplot()) {
            i--;
        }
        return innerPanels.get(i);
    }

    /**
     * Checks a property value for an inner panel against the panels it is overplotted with: their data, grouping,
     * sorting and column rows must be the same.
     *
     * @return why the value is invalid, or null if it is valid
     */
    public String verifyInnerPanelProperty(PanelTaxonOcc occ, int nProp, Object value) {
        // Only taxon panels, and only the properties isOverplotRow names, must match. Anything
        // else is accepted.
        if (occ.getType() != PanelTaxonType.TAXON || !PanelTaxonProperties.isOverplotRow(nProp)) {
            return null;
        }
        PanelTaxonOcc base = getOverplotBase(innerPanels, occ);
        List<PanelTaxonOcc> stack = getOverplotted(innerPanels, base);
        stack.add(base);
        for (PanelTaxonOcc o : stack) {
            // The panel being changed is skipped, and a lone panel with no overplots always
            // passes. The first other member whose value differs is named.
            if (o != occ && stack.size() > 1 && !Objects.equals(o.getProperties().getProperty(nProp), value)) {
                return "\"" + o.getProperties().getPropertyName(nProp) + "\" must be the same in overplotted panels";
            }
        }
        return null;
    }

    /** Writes the inner panels as the InnerPanel elements that PanelTemplate.parseXML reads. */
    public void writeInnerPanelsXML(BufferedWriter out, int indent, SBdb ws) throws IOException {
        String ind = SB.getXMLIndent(indent), ind1 = SB.getXMLIndent(indent + 1);
        for (PanelTaxonOcc occ : innerPanels) {
            PanelTaxonPropertiesBase props = occ.getProperties();
            out.write(ind + "<InnerPanel Type=\"" + occ.getType().name() + "\">\n");
            out.write(ind1 + "<Properties>" + SB.getXMLstring(occ.getPropertiesString()) + "</Properties>\n");
            out.write(ind1 + "<IsDefault>" + occ.isDefault() + "</IsDefault>\n");
            if (occ.isOverplot()) {
                // LEFT, onto the panel before, is the only overplot relation written.
                out.write(ind1 + "<Overplot>LEFT</Overplot>\n");
            }
            writeElement(out, ind1, "Caption", occ.getCaption() != null ? SB.getXMLstring(occ.getCaption()) : null);
            writeElement(out, ind1, "FilterSpecies", occ.getFilterSpec() != null ? occ.getFilterSpec().getSpecID() : null);
            writeElement(out, ind1, "FilterTaxonGroup", occ.getFilterGroup() != null ? occ.getFilterGroup().getID() : null);
            writeElement(out, ind1, "FilterGroupSet", occ.getFilterSet() != null ? occ.getFilterSet().getID() : null);
            writeElement(out, ind1, "FilterCategory", occ.getFilterCat() != null ? SB.getXMLstring(occ.getFilterCat().getMnemonic()) : null);
            writeElement(out, ind1, "ForEachFilter", occ.getForEachInt() != null ? PanelTaxonOcc.Filter.getForEachString(occ.getForEachInt()) : null);
            writeElement(out, ind1, "FilterCompositeStandard", occ.getStdID());
            writeElement(out, ind1, "ExcludeTaxonGroup", props.getExclGrpID());
            writeElement(out, ind1, "HighlightTaxonGroup", props.getFilterGrpID());
            writeElement(out, ind1, "HeaderStratigraphicScheme", props.getSchID());
            if (props.getSubTypes() != null) {
                for (Integer specType : props.getSubTypes()) {
                    try {
                        // An ID with no species type ends in orElseThrow's NoSuchElementException,
                        // not an IOException.
                        writeElement(out, ind1, "SpeciesTypeFilter", SB.getXMLstring(ws.getSpeciesTypeService().getSpeciesType(specType)
                                .map(SpeciesType::description).orElseThrow()));
                    } catch (SQLException e) {
                        // The database error is wrapped so callers handle IOException only.
                        throw new IOException("Can't read species type " + specType, e);
                    }
                }
            }
            out.write(ind + "</InnerPanel>\n");
        }
    }

    private static void writeElement(BufferedWriter out, String ind, String name, Object value) throws IOException {
        if (value != null) {
            // A null value writes no element. Values go out as given, so callers pass text through
            // SB.getXMLstring first.
            out.write(ind + "<" + name + ">" + value + "</" + name + ">\n");
        }
    }

    @Override
    public int getSynSchID() {
        return synSchID;
    }

    @Override
    public int getGrpSetID() {
        // 0 stands for no group set.
        return grpSet != null ? grpSet.getID() : 0;
    }

    TxGroupSet getGrpSet() {
        return grpSet;
    }

    @Override
    public Collection getAnalystList() {
        return analysts;
    }

    /** True if the analyst (abbreviation) is plotted. */
    boolean useAnalyst(String analystAbr) {
        return analysts == null || analysts.stream().anyMatch(u -> u.getAbr().equals(analystAbr));
    }

    AnalysisTypeFilter getAnalysisType() {
        return analysisType;
    }

    boolean hasFilterCat() {
        return cats != null;
    }

    /** True if the category (mnemonic) is one of the filter categories or a sub-category of one. */
    boolean useCat(String catMnem) {
        if (cats == null) {
            return true;
        }
        for (String cat : cats) {
            // Prefix match: "AB" accepts "AB" and "ABC". With a filter set, a null mnemonic is
            // never accepted.
            if (catMnem != null && catMnem.startsWith(cat)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String getPropertiesString() {
        // Written with name(), not toString(), because the constructor reads it back with valueOf.
        // For example, synonymy on, ALL, and categories A and B give "1|ALL|A,B|".
        return (applySynToGroups ? 1 : 0) + "|" + analysisType.name() + "|" + (cats != null ? String.join(",", cats) : "") + "|";
    }

    @Override
    public String getPrefs() {
        return getPropertiesString();
    }

    @Override
    public int getnProps() {
        return propNames.length;
    }

    @Override
    public String getPropertyName(int nProp) {
        return propNames[nProp];
    }

    @Override
    public Object getProperty(int nProp) {
        switch (nProp) {
            case PROP_GRPSET:
                return grpSet;
            case PROP_SYNSCH:
                return synSchID;
            case PROP_SYN_GROUPS:
                return applySynToGroups;
            case PROP_CATS:
                return cats != null ? String.join(",", cats) : null;
            case PROP_ANALYSIS_TYPE:
                return analysisType;
            case PROP_ANALYSTS:
                return analysts;
            default:
                return null;
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public boolean setProperty(int nProp, Object value) {
        // An unchanged value returns false without touching the field, so true means something
        // changed.
        if (Objects.equals(getProperty(nProp), value)) {
            return false;
        }
        switch (nProp) {
            case PROP_GRPSET:
                grpSet = (TxGroupSet) value;
                break;
            case PROP_SYNSCH:
                // A null is stored as 0.
                synSchID = value != null ? (Integer) value : 0;
                break;
            case PROP_SYN_GROUPS:
                // allowNull does not list this property, and a null here fails on unboxing.
                applySynToGroups = (Boolean) value;
                break;
            case PROP_CATS:
                setCats((String) value);
                break;
            case PROP_ANALYSIS_TYPE:
                analysisType = (AnalysisTypeFilter) value;
                break;
            case PROP_ANALYSTS:
                // As in the constructor, an empty collection becomes null, meaning all analysts,
                // and the set is copied.
                analysts = value == null || ((Collection<Userdef>) value).isEmpty() ? null : new HashSet<>((Collection<Userdef>) value);
                break;
            default:
                return false;
        }
        return true;
    }

    @Override
    public Class<?> getPropertyClass(int nProp) {
        switch (nProp) {
            case PROP_GRPSET:
                return TxGroupSet.class;
            case PROP_SYNSCH:
                return Integer.class;
            case PROP_SYN_GROUPS:
                return Boolean.class;
            case PROP_CATS:
                return String.class;
            case PROP_ANALYSIS_TYPE:
                return AnalysisTypeFilter.class;
            default:
                // Also the class of PROP_ANALYSTS.
                return Collection.class;
        }
    }

    @Override
    public boolean allowNull(int nProp) {
        // For these three, null means none or all. The others need a value.
        return nProp == PROP_GRPSET || nProp == PROP_CATS || nProp == PROP_ANALYSTS;
    }

    @Override
    public PanelProperties copy() {
        return new PanelTaxonGroupProperties(this);
    }

    @Override
    public void copy(PanelProperties from) {
        PanelTaxonGroupProperties rhs = (PanelTaxonGroupProperties) from;
        grpSet = rhs.grpSet;
        synSchID = rhs.synSchID;
        applySynToGroups = rhs.applySynToGroups;
        // setCats only ever replaces this array and never writes into it, so both objects can hold
        // the same one.
        cats = rhs.cats;
        analysisType = rhs.analysisType;
        analysts = rhs.analysts != null ? new HashSet<>(rhs.analysts) : null;
        // The list itself is shared, not copied, so after copy(from) both objects see the same
        // inner panels. The private copy constructor replaces it right after.
        innerPanels = rhs.innerPanels;
    }

    @Override
    public boolean equals(Object rhs) {
        return rhs instanceof PanelTaxonGroupProperties && super.equals(rhs)
                && innerPanels.equals(((PanelTaxonGroupProperties) rhs).innerPanels);
    }

    @Override
    public int hashCode() {
        return Objects.hash(getGrpSetID(), synSchID, applySynToGroups, getProperty(PROP_CATS), analysisType, innerPanels);
    }

    /** Similar: the same plotted analyses and inner panels of the same types, filters and similar properties. */
    @Override
    public boolean isSimilarTo(PanelProperties rhs) {
        // super.equals must hold first. Inner panels are then compared pairwise in order, with
        // their properties only similar, not equal.
        if (!(rhs instanceof PanelTaxonGroupProperties) || !super.equals(rhs)) {
            return false;
        }
        List<PanelTaxonOcc> other = ((PanelTaxonGroupProperties) rhs).innerPanels;
        if (other.size() != innerPanels.size()) {
            return false;
        }
        for (int i = 0; i < other.size(); i++) {
            PanelTaxonOcc a = innerPanels.get(i), b = other.get(i);
            if (a.getType() != b.getType() || !Objects.equals(a.getFilterObj(), b.getFilterObj())
                    || a.isOverplot() != b.isOverplot() || !a.getProperties().isSimilarTo(b.getProperties())) {
                return false;
            }
        }
        return true;
    }
}
