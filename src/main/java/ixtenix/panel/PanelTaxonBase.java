/*
 * Defines the shared base for taxon panel columns that sit inside a parent taxon-group panel. It
 * keeps the parent and its panel-occurrence settings, and it resolves the active filter from the
 * panel's own settings, falling back to a per-item for-each filter. Chart updates arrive through
 * the listener setData, which passes the update's properties and data sections to the subclass's
 * abstract setData. Subclasses call useOcc to decide whether each taxon occurrence is shown. It
 * applies the parent's filter first, then this panel's own filter, then the type, exclusion,
 * status-flag and count rules from the panel properties.
 */
package ixtenix.panel;

import com.stratadata.model3.taxon.Category;

import java.awt.Font;
import java.io.IOException;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Observer;
import java.util.logging.Level;
import java.util.logging.Logger;

import ixtenix.block.BlockProperties;
import ixtenix.block.CorrelationPoint;
import ixtenix.block.WellBlock;
import ixtenix.core.Chart;
import ixtenix.core.ChartProperties;
import ixtenix.graphics.SBGraphics;
import ixtenix.listener.ChartEvent;
import ixtenix.listener.ChartNode;
import ixtenix.listener.ChartUpdate;

import model3.CompositeStandard;
import model3.Sample;
import model3.Taxon;
import model3.TaxonOcc;
import model3.TxGroup;
import model3.TxGroupSet;
import model3.WellInterp;

import util.SBException;

public abstract class PanelTaxonBase extends ChartNode implements Observer {

    
    final PanelTaxonGroup parent;
    private final PanelTaxonOcc panelOcc;
    /**
     * Holds the per-item filter used when the panel is repeated for each category or group; it
     * stays null when there is none.
     */
    private PanelTaxonOcc.Filter forEachFilter;

    PanelTaxonBase (PanelTaxonGroup parent, PanelTaxonOcc occ) {
        this.parent = parent;
        this.panelOcc = occ;
    }
    
    /**
     * The filter argument itself must not be null, because its inner filter field is read first; a
     * Filter whose inner object is null is stored as null. The constructor throws only when the
     * occurrence settings have no for-each value, a filter remains, and the parent block has a
     * well.
     */
    PanelTaxonBase (PanelTaxonGroup parent, PanelTaxonOcc occ, PanelTaxonOcc.Filter filter) {
        this.parent = parent;
        this.panelOcc = occ;
        if (filter.filter == null) {filter = null;}
        if ((occ.getForEachInt() == null) && (filter != null) && (parent.getBlock().getWell() != null)) {
            throw new IllegalArgumentException("Attempt to create forEach element with no filter");
        }
        this.forEachFilter = filter;
    }
    
    public PanelTaxonOcc getPanelTaxonOcc() {
        return panelOcc;
    }
    
    abstract PanelTaxonPropertiesBase getPanelTaxonProperties();
    abstract float draw (SBGraphics graphics, float panelX, float panelY, ChartProperties cp, 
            BlockProperties bp, Chart.Mode mode, int hoverOccIndex, int selectOccIndex, Integer selectDataInt, HashSet<CorrelationPoint> selectCorrPoints, 
            List<String> tooltipText, float transparency) throws SBException;
    abstract int getnKeyTracks ();
    abstract float getWidth(BlockProperties bp);
    abstract String getTooltip (float mouseX, float mouseY, ChartProperties cp, BlockProperties bp, float transparency);
    abstract Object getObject (float mouseX, float mouseY, ChartProperties cp, BlockProperties bp, float transparency);
    abstract void setData(ChartProperties cp, double[][] dataSections) throws SQLException, SBException;
    void terminate() {}
    
    /**
     * Logs at CONFIG level, then forwards only the update's chart properties and data sections;
     * the event is not used.
     */
    @Override
    public void setData(ChartEvent e, ChartUpdate update) throws SBException, SQLException, IOException {
        Logger.getLogger(getClass().getName()).log(Level.CONFIG, "{0}.setData ({1})", new Object[]{getClass().getSimpleName(), this});
        setData(update.getChartProperties(), update.getDataSections());
    }
        
    @Override
    public void prepareData(ChartUpdate update) {
    }    
    
    public WellBlock getBlock () {
        return parent.getBlock();
    }

    /**
     * Only the category, group, set and species filters count here, so a panel with just a
     * composite-standard filter returns false.
     */
    boolean hasFilter () {
        return getFilterCat() != null || getFilterGroup() != null || getFilterSet() != null || getFilterSpec() != null;
    }
    
    public boolean getIncludeSubCats () {
        return panelOcc.getIncludeSubCats();
    }
    
    public Taxon getFilterSpec() {
        return panelOcc.getFilterSpec();
    }
    
    /**
     * The panel's own category takes precedence; the for-each filter is used only when that is
     * null and its object is a Category, and the assert checks that the panel is in
     * for-each-category mode.
     */
    public Category getFilterCat() {
        Category filter = panelOcc.getFilterCat();
        if (filter == null && forEachFilter != null && forEachFilter.filter instanceof Category) {
            assert panelOcc.getFilterObj().filter == PanelTaxonOcc.Filter.FOR_EACH_CAT;
            filter = (Category) forEachFilter.filter;
        }
        return filter;
    }

    public TxGroupSet getFilterSet() {
        return panelOcc.getFilterSet();
    }
    
    /**
     * Resolves the group the same way as getFilterCat: the panel's own group first, then a TxGroup
     * held by the for-each filter.
     */
    public TxGroup getFilterGroup() {
        TxGroup filter = panelOcc.getFilterGroup();
        if (filter == null && forEachFilter != null && forEachFilter.filter instanceof TxGroup) {
            assert panelOcc.getFilterObj().filter == PanelTaxonOcc.Filter.FOR_EACH_GROUP;
            filter = (TxGroup) forEachFilter.filter;
        }
        return filter;
    }
    
    CompositeStandard getFilterCmpStd() {
        return panelOcc.getFilterCmpStd();
    }
    
    /**
     * Returns the explicit caption when one is set, otherwise the filter description, which may be
     * null.
     */
    String getCaption() {
        if (panelOcc.getCaption() != null) {
            return panelOcc.getCaption();
        }
        return getFilterString();
    }
    
    /**
     * Uses the first non-null filter in this order: category mnemonic, group name, set name,
     * species text, composite standard; returns null when no filter is set.
     */
    String getFilterString() {
        String hdr = null;
        if (getFilterCat() != null) { 
            hdr = getFilterCat().getMnemonic();
        }
        else if (getFilterGroup() != null) {
            hdr = getFilterGroup().getName();
        }
        else if (getFilterSet() != null) {
            hdr = getFilterSet().getName();
        }
        else if (getFilterSpec() != null) { 
            hdr = getFilterSpec().toString(false,false);
        }
        else if (getFilterCmpStd() != null) {
            hdr = getFilterCmpStd().toString();
        }
        return hdr;
    }

    /**
     * When there is neither a caption nor a filter, falls back to "all " followed by the parent's
     * discipline abbreviation.
     */
    @Override
    public String toString() {
        String caption = getCaption();
        if (caption == null) {
            caption = "all " + parent.getDiscID().getAbr(true);
        }
        return caption;
    }
    
    /**
     * Returns true when the caption was drawn horizontally, and false when there is no caption or
     * it was drawn vertically. If the first drawString reports false, a caption with no space is
     * drawn vertically over a background-filled rectangle. That rectangle is as wide as the text
     * height and as tall as the text width, matching the rotated text. A caption containing a
     * space is instead redrawn with the final flag set to true.
     */
    boolean drawInnerCaption (SBGraphics g, float panelX, float panelY, ChartProperties cp, BlockProperties bp) {
        String caption = getCaption();
        if ((caption != null) && !caption.isEmpty()) {
            caption = parent.convertCaption(caption,cp);
            float fontSize = cp.getFontSizePanel();
            g.setFont(cp.font, Font.BOLD, fontSize);
            if (!g.drawString(caption, panelX, panelY+fontSize, getWidth(bp),0,false)) {
                if (!caption.contains(" ")) {
                    g.setColor(cp.background);
                    g.fillRect(panelX+1f, panelY+1f, g.stringHeightSB(), g.stringWidth(caption));
                    g.setColor(cp.foreground);
                    g.drawStringVertical(caption,panelX+g.stringHeightSB()+0.75f,panelY+g.stringWidth(caption)+1f);
                    return false;
                }
                else {
                    g.drawString(caption, panelX, panelY+fontSize, getWidth(bp),0,true);
                }
            }
            return true;
        }
        else {
            return false;
        }
    }
    
    /**
     * Rethrows SQLException as an unchecked RuntimeException, so occurrence filtering can be
     * called where checked exceptions are not allowed.
     */
    protected boolean useOccNoException(TaxonOcc occ) {
        try {
            return useOcc(occ);
        } 
        catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }
    
    /**
     * Every check rejects by returning false early, so an occurrence is accepted only if it passes
     * all of them.
     */
    boolean useOcc(TaxonOcc occ) throws SQLException {
        
        if (!parentUseOcc(occ)) {
            return false;
        }
        
        // Only the first non-null filter among category, set, group, species and composite
        // standard is applied; set is checked before group here. With sub-categories included, a
        // prefix match is used: filter mnemonic "AB" accepts "AB" and "ABC" but not "A".
        if (this.getFilterCat() != null) {
            if (this.getIncludeSubCats()) {
                if (!occ.getTaxon().getCatMnem().startsWith(this.getFilterCat().getMnemonic())) {
                    return false;
                }
            }
            else {
                if (!occ.getTaxon().getCatMnem().equals(this.getFilterCat().getMnemonic())) {
                    return false;
                }
            }
        }
        else if (this.getFilterSet() != null) {
            boolean found = false;
            for (TxGroup group:  this.getFilterSet().getGroups()) {
                // The synonym scheme ID is passed only when the parent properties enable synonyms
                // for groups; otherwise 0 is passed.
                if (group.isMember(occ.getTaxon().getSpecID(),parent.p.applySynToGroups?parent.p.getSynSchID():0)) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                return false;
            }
        }
        else if (this.getFilterGroup() != null) {
            if (!this.getFilterGroup().isMember(occ.getTaxon().getSpecID(),parent.p.applySynToGroups?parent.p.getSynSchID():0)) {
                return false;
            }
        }
        else if (this.getFilterSpec() != null) {
            if (occ.getTaxon().getSpecID() != this.getFilterSpec().getSpecID()) {
                return false;
            }
        }
        else if (this.getFilterCmpStd() != null) {
            if (!this.getFilterCmpStd().hasTaxon(occ.getTaxon().getSpecID(), parent.p.applySynToGroups?parent.p.getSynSchID():0)) {
                return false;
            }
        }

        PanelTaxonPropertiesBase p = this.getPanelTaxonProperties();
        
        // A null subTypes list allows every species type.
        if (p.subTypes != null && !p.subTypes.contains(occ.getSpecType())) {
            return false;
        }
        
        // if there is a use exclusion group specified, exclude species
        if (p.exclGroup != null) {
            // Unlike the filter checks above, the exclusion group always uses the parent's synonym
            // scheme ID.
            if (p.exclGroup.isMember(occ.getTaxon().getSpecID(),parent.p.getSynSchID())) {
                return false;
            }
        }

        // Each include flag is a tri-state Boolean. False rejects occurrences that have the
        // status, true rejects those that lack it, and null ignores it; Objects.equals keeps null
        // from failing.
        if (occ.getTransported() && Objects.equals(p.includeTr, false)) {
            return false;
        }
        if (occ.getReworked() && Objects.equals(p.includeRw, false)) {
            return false;
        }
        if (occ.getCaved() && Objects.equals(p.includeCv, false)) {
            return false;
        }
        if (occ.getContamination() && Objects.equals(p.includeCn, false)) {
            return false;
        }
        if (occ.getQuestionable() && Objects.equals(p.includeQ, false)) {
            return false;
        }
        if (Objects.equals(p.includeTr,true) && !occ.getTransported()) {
            return false;
        } 
        if (Objects.equals(p.includeRw,true) && !occ.getReworked()) {
            return false;
        } 
        if (Objects.equals(p.includeQ,true) && !occ.getQuestionable()) {
            return false;
        } 
        if (Objects.equals(p.includeCv,true) && !occ.getCaved()) {
            return false;
        } 
        if (Objects.equals(p.includeCn,true) && !occ.getContamination()) {
            return false;
        } 

        // A count below the threshold rejects the occurrence only if it also has no
        // sub-abundances. For example, with threshold 3, a count of 2 and an empty sub-abundance
        // list, the occurrence is rejected.
        if (occ.getTotalCount() < p.thresholdCount && occ.getSubAbund(false).isEmpty()) {
            return false;
        } 

        return true;
    }
    
    /**
     * When the parent has a filter set, the occurrence must be a member of one of its groups.
     * Otherwise, if the parent has a category filter, that filter's answer is returned directly;
     * with neither filter, every occurrence passes.
     */
    boolean parentUseOcc(TaxonOcc occ) throws SQLException {
        if (this.parent.getFilterSet() != null) {
            boolean found = false;
            for (TxGroup group:  this.parent.getFilterSet().getGroups()) {
                if (group.isMember(occ.getTaxon().getSpecID(),parent.p.applySynToGroups?parent.getProperties().getSynSchID():0)) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                return false;
            }
        }
        else if (parent.p.hasFilterCat()) {
            return parent.p.useCat(occ.getTaxon().getCatMnem());
        }

        return true;
    }
    
    /**
     * Returns TRUE when the sample is shallower than the block top for its well, and FALSE when it
     * is deeper than the base. It returns null when the depth lies between them inclusive; the
     * depth is compared as a float.
     */
    Boolean isOutsideBlockRange (Sample sample) {
        float depth = (float)sample.getDepth();
        if (depth < getBlock().getTopDepth(sample.getWellID())) {
            return true;
        }
        if (depth > getBlock().getBaseDepth(sample.getWellID())) {
            return false;
        }
        return null;
    }

    abstract String getDataProps ();

    /**
     * Get panel header height.  Without a block, the chart's default header height is used.
     */
    float getPanelHeaderHeight (ChartProperties cp, Chart.Mode mode) {
        if (getBlock() != null) {
            return SBPanel.getPanelHeaderHeight(cp, mode, getBlock());
        }
        
        // (else)
        switch (mode) {
            // NO_HEADER mode reserves no header height when there is no block.
            case NO_HEADER:
                return 0;
            default:
                return cp.getPanelHeaderHeight();
        }
    }

    /**
     * Centres the vertical sub-header text horizontally between leftX and rightX. It starts one
     * header font size above the bottom of the block header and is limited to the sub-header
     * height minus that font size.
     */
    void drawSubHeader (SBGraphics g, float leftX, float rightX, float y, ChartProperties p, BlockProperties bp, String subHeader) {
        g.setFont(p.font, Font.PLAIN, p.getFontSizeHeader());
        g.drawStringVertical(subHeader,leftX + (rightX-leftX)/2,
                y + parent.getBlock().getHeaderHeight(p) - p.getFontSizeHeader(),
                p.panelSubHeaderHeight-p.getFontSizeHeader(),true,false,true);
    }
    
    /**
     * Selection flags are set from within the package and exposed to subclasses only through the
     * protected getters below.
     */
    private boolean isPropertiesSelected = false;
    private boolean isPanelOccSelected = false;
    void setPropertiesSelected (boolean isSelected) {
        isPropertiesSelected = isSelected;
    }
    void setPanelOccSelected (boolean isSelected) {
        isPanelOccSelected = isSelected;
    }
    
    protected boolean isPropertiesSelected () {
        return isPropertiesSelected;
    }
    
    protected boolean isPanelOccSelected () {
        return isPanelOccSelected;
    }

    public PanelTaxonGroup getParent() {
        return parent;
    }
 
    abstract String getText (int forEachItem, String dataTitle);
    abstract String getTextTitle(String dataTitle);
    
    /**
     * The interpretation ID comes from the parent for its block; null is returned when the well
     * lookup throws SBException.
     */
    WellInterp getInterp () {
        int interpID = getParent().getInterpID(getParent().getBlock());
        try {
            return getParent().getBlock().getWell().getInterp(interpID);
        }
        catch (util.SBException sbe) {
            return null;
        }
    }
    
    /**
     * Built lazily on the first call, then the same array is returned every time, so a change made
     * by any caller is seen by all later callers.
     */
    private static float[][] specTemplateData = null;
    static float[][] getTemplateData () {
        if (specTemplateData == null ) {
            specTemplateData = new float[N_SPECIES_TRACKS][];
            specTemplateData[0] = new float[]{6,6,0,24,8};
            specTemplateData[1] = new float[]{2,1,0,0,0};
            specTemplateData[2] = new float[]{0,1,0,0,3};
            specTemplateData[3] = new float[]{17,45,1,71,134};
            specTemplateData[4] = new float[]{5,6,1,4,2};
            specTemplateData[5] = new float[]{0,4,0,2,8};
            specTemplateData[6] = new float[]{0,17,0,26,5};
            specTemplateData[7] = new float[]{2,9,2,17,0};
        }
        return specTemplateData;
    }
    
    /**
     * Sizes the template array; rows 0 to 7 are filled explicitly, so this must stay at least 8.
     */
    static final int N_SPECIES_TRACKS = 8; 

    
}
