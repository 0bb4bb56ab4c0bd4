/*
 * Holds the shared state and behaviour of a chart block: its wells (set directly or followed
 * through a well list), an interpretation ID, a caption and a block template. The wells feed
 * subclass observation hooks. setInterpID loads the chosen interpretation on every well and moves
 * weak observers from the old interpretation to the new one. Member panels stay in step with the
 * template in both directions: updateTemplate pushes a snapshot of the panels up, and
 * updateFromTemplate rebuilds the panels from a template. The updatingTemplate flag keeps a block
 * from rebuilding itself in answer to its own push. templateUpdated and templateUpdatedUser record
 * the template version this block last synchronized with, which hasBeenRefreshed compares against.
 */
package ixtenix.block;

import com.stratadata.model3.well.WellRepository;
import com.stratadata.model3.wellinterp.DepthAgeCurve;

import java.awt.Font;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Observer;
import java.util.Optional;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import ixtenix.core.BlockTemplate;
import ixtenix.core.CaptionTemplate;
import ixtenix.core.Chart;
import ixtenix.core.ChartPanelSnapshot;
import ixtenix.core.ChartProperties;
import ixtenix.core.PanelOcc;
import ixtenix.core.PanelTemplate;
import ixtenix.correlation.Correlation;
import ixtenix.correlation.CorrelationLine;
import ixtenix.correlation.CorrelationType;
import ixtenix.data.ScaleConverter;
import ixtenix.graphics.SBGraphics;
import ixtenix.graphics.text.HorizontalAlignment;
import ixtenix.graphics.text.SBFont;
import ixtenix.graphics.text.TextLayoutPreferences;
import ixtenix.graphics.text.VerticalAlignment;
import ixtenix.listener.ChartNode;
import ixtenix.panel.ChartPanel;
import ixtenix.panel.PanelProperties;
import ixtenix.panel.spatial.LayerWellLocationWithSelection;
import ixtenix.util.DrawZone;

import model3.InterpHdr;
import model3.LOC;
import model3.SBdb;
import model3.TVDList;
import model3.TWTList;
import model3.Well;
import model3.WellInterp;
import model3.project.WellList;
import model3.project.WellListObserver;

import util.SBException;
import util.SBPermissionException;

public abstract class ChartBlockBase extends ChartNode implements  BlockTemplate.Listener, WellListObserver, Observer {
    private static final Logger LOGGER = Logger.getLogger(ChartBlockBase.class.getName());
    private BlockTemplate template;
    /**
     * When true, addWell loads samples and interpretations before it accepts a well, and a well
     * whose load fails is dropped; disableWellDataPreload turns this off so wells are accepted
     * without any loading.
     */
    private boolean preloadWellData = true;

    /**
     * The template may be null, but sbdb may not, because the well service is fetched from it once
     * here and reused by every well-list lookup.
     */
    ChartBlockBase(BlockTemplate template, SBdb sbdb, boolean enabled) {
        super(enabled);
        this.template=template;
        this.sbdb=sbdb;
        this.wellService=sbdb.getWellService();
        init();
    }

    /**
     * The block registers as a listener on any template, but records a sync baseline only for
     * templates with a positive ID; otherwise templateUpdated stays null and hasBeenRefreshed
     * returns false.
     */
    private void init() {
        if (template!=null) template.addListener(this);
        if (template!=null && template.getID()>0) {
            // The template's time is copied into a new Date so the baseline is a fixed value; the
            // current time is used when the template has no update time.
            templateUpdated= (template.getUpdated()!=null) ? new Date(template.getUpdated().getTime()) : new Date();
            // An updater of 0 or less counts as the current user, so a template with no recorded
            // updater is treated as this user's own change.
            templateUpdatedUser= (template.getUpdater()>0) ? template.getUpdater() : sbdb.getUserID();
        }
    }
    /**
     * Baseline of the template version this block last synchronized with; it is reset by
     * setTemplate and set again by setTemplateUpdated.
     */
    private Date templateUpdated;
    private int templateUpdatedUser;
    /**
     * 
     * @return true if this chart block relies on a template which has been modified/updated remotely by ANOTHER USER, and therefore children blocks 
     * in other charts based on the same template should be notified
     */
    public boolean hasBeenRefreshed() {
        // For example, with a baseline time of 1000 by user 5, a template updated at 2000 by user
        // 7 gives true; updated at 2000 by user 5 gives false, since it is this user's own change.
        if (templateUpdated==null) return false;
        if (template.getUpdated()==null) return false;
        boolean b= template.getUpdated().after(templateUpdated)
                && templateUpdatedUser != template.getUpdater();
        return b;
    }

    public abstract BlockType getBlockType();


    private final SBdb sbdb;

    public SBdb getDb() {
        return sbdb;
    }

    /**
     * drawBlock passes in the current correlation points from getCorrelationLines and returns this
     * method's float result unchanged.
     */
    abstract float draw(SBGraphics g, float x, float y, final ChartProperties cp, final Chart.Mode hMode, final EnumMap<CorrelationType, HashSet<CorrelationPoint>> correlationLines, Chart.Mode vMode);
    public abstract EnumMap<CorrelationType, HashSet<CorrelationPoint>> getCorrelationLines();
    public abstract Set<CorrelationPoint> getCorrelationLines(CorrelationType ct);
    public abstract Set<CorrelationLine> getCorrelationLines(Correlation c, final ChartProperties cp) throws SQLException, SBException;

    public abstract void clearCorrelationData();
    public abstract void addCorrelationData(Correlation c,final ChartProperties cp) throws SBException, SQLException;

    /**
     * The block is drawn first and the selection frame on top of it, so the frame is not hidden by
     * block content.
     */
    public float drawBlock(SBGraphics g, float x, float y, final ChartProperties cp, final Chart.Mode hMode, final Chart.Mode vMode) {
        final float xpos=draw(g,x,y,cp, hMode,getCorrelationLines(), vMode);
        // A selected block gets a solid 1.6 stroke; a block that is only template-selected gets a
        // dashed stroke, and direct selection wins when both flags are set. The frame covers
        // getWidth by getTotalHeight.
        if (isSelected() || isTemplateSelected()) {
            if (isSelected()) {
                g.setStroke(1.6f);
            } else if (isTemplateSelected()) {
                g.setDashStroke(1.2f, 3.5f);
            }
            g.setColor(cp.foreground);
            g.drawRect(x, y, getWidth(cp), getTotalHeight(cp,hMode));
        }
        return xpos;
    }

    public void drawCaption(SBGraphics g, float x, float y, final ChartProperties cp, final boolean hasRowHeader) {
        String capString = getTemplatedCaption(cp);
        // An empty templated caption draws nothing at all, not even the connector lines.
        if (capString.isEmpty()) return;
        g.setColor(cp.foreground);
        g.setFont(cp.font, Font.BOLD, cp.getGiantFontSize(cp.blockcapFontSize));
        float width = getWidth(cp);
        // With a row header the caption spans only the panel area, so the header's width is taken
        // off.
        if (hasRowHeader) width -= getVheaderWidth(cp.getnVfreeze(),cp.drawEmptyPanels);
        // The caption line sits one third down the caption band when the caption is on top, two
        // thirds down otherwise; with blockCapHeight 30 that is y+9.9 or y+19.8.
        float captionMiddleY = y + cp.blockCapHeight * (cp.blockCapTop ? 0.33f : 0.66f);
        final float fontSize;
        // Font size follows band height: below 6 uses the small size, 6 up to but not including 10
        // uses the panel size, and 10 or more uses the giant caption size (a height of 8 gives the
        // panel size).
        if (cp.blockCapHeight<10) {
            if (cp.blockCapHeight < 6) fontSize=cp.getFontSize(ChartProperties.FontSize.SMALL);
            else fontSize=cp.getFontSize(ChartProperties.FontSize.PANEL);
        } else {
            fontSize=cp.getGiantFontSize(cp.blockcapFontSize);
        }
        // The box is one string height tall, centred on the caption line. The text is neither
        // truncated nor clipped, and the area actually drawn is returned so the connector gaps can
        // follow the real text width.
        final Rectangle2D.Float drawnArea = g.drawStringWithinBox(capString, new Rectangle2D.Float(x,captionMiddleY-g.stringHeightSB()*0.5f,width,g.stringHeightSB()),
                new TextLayoutPreferences().overflowVisible().dontTruncateText().setHorizontalAlignment(HorizontalAlignment.Centre).setVerticalAlignment(VerticalAlignment.Middle).setFont(new SBFont(cp.font, Font.BOLD,fontSize)));


        //Draw horizontal connectors to caption block either side
        g.setStroke(0.4f);
        final float stringWidth = drawnArea.width;
        final float pad=2.5f;
        // Connectors are drawn only when the text plus padding fits. With width 200, text width 60
        // and pad 2.5, the left line runs from x to x+67.5 and the right from x+132.5 to x+200.
        if (width> stringWidth + pad) {
            g.drawLine(x, captionMiddleY, x + width / 2f - stringWidth / 2f - pad, captionMiddleY);
            g.drawLine(x + width / 2f + stringWidth / 2f + pad, captionMiddleY, x + width, captionMiddleY);

            // Vertical ticks at both ends run from the caption line toward the block body: down to
            // 3 above the band's bottom when the caption is on top, up to y+3 when it is below.
            if (cp.blockCapTop) {
                g.drawLine(x, captionMiddleY, x, y + cp.blockCapHeight - 3);
                g.drawLine(x + width, captionMiddleY, x + width, y + cp.blockCapHeight - 3);
            } else {
                g.drawLine(x, captionMiddleY, x, y + 3);
                g.drawLine(x + width, captionMiddleY, x + width, y + 3);
            }
        }
    }

    /**
     * Get the width of the block in scaled pixel coordinates
     * @param cp
     * @return
     */
    public abstract float getWidth(final ChartProperties cp);
    public abstract float getVheaderWidth(int nVfreeze,final boolean drawEmptyPanels);

    /**
     * Get the height of the block in scaled pixel coordinates
     * @return
     */
    public abstract float getHeight();
    public abstract float getHeaderHeight(final ChartProperties cp);
    public abstract float getTotalHeight(ChartProperties cp, final Chart.Mode hMode);
    public abstract float getDatumOffset();
    public abstract Object getObject(float x, float y, final ChartProperties cp, final float zoom);
    public abstract String getTooltip(float x, float y, final ChartProperties cp, final float zoom);
    public abstract boolean isEmpty();

    /**
     * Call this when the block is discarded, so that its wells and template stop notifying it.
     */
    public void terminate() {
        wells.forEach((well) -> well.deleteObserver(this));
        if (template!=null) template.deleteListener(this);
    }

    public abstract void setData(ChartProperties cp) throws SBException, SQLException, IOException;

    /**
     * Stays 0 until setInterpID is called, so getInterp and loadWellData use ID 0 until then.
     */
    private int interpID;

    public int getInterpID() {
        return interpID;
    }

    /**
     *   This method assumes that loadInterps has previously been called on all the related wells
     *   This is problematic when a member well is removed after loadInterps has been called.
     * @param well
     * @return
     */
    public WellInterp getInterp(Well well) {
        return getInterp(well,interpID);
    }
    /**
     * Never loads anything. It returns null when the well is null, when that interpretation isn't
     * loaded on the well, or when the lookup throws, so callers must handle null.
     */
    public WellInterp getInterp(Well well, int interpID) {
        if (well !=null && well.hasInterpLoaded(interpID)) {
            try {
                return well.getInterp(interpID);
            } catch (SBException e) {
                e.printStackTrace();
                return null;
            }
        } else return null;
    }

    /**
     * Loads each well's interpretation list first, then the interpretation for the block's current
     * ID.
     */
    public void loadInterps() throws SBException, SQLException {
        for (final Well well : getWells()) {
            well.loadInterps();
            well.loadInterp(well.getInterp(interpID));
        }
    }


    /**
     * Kept sorted by setWells; the first element is the well that getWell, getWellID and the
     * caption elements use.
     */
    private final ArrayList<Well> wells = new ArrayList<>();
    private WellList wellList;
    private String caption;

    public Well getWell() {
        if (wells.isEmpty()) return null;
        else return wells.get(0);
    }

    public WellInterp getInterp() {
        return getInterp(getWell());
    }

    /**
     * Same ID returns at once. For each well, the new interpretation is added and loaded, the
     * block's weak observation moves from the old to the new interpretation, and interpretation
     * panels with no ID of their own (those following the block) are moved too.
     */
    public void setInterpID(int interpID) throws SQLException, SBException {
        if (this.interpID==interpID) return;
        for (Well well : getWells()) {
            well.loadInterps();
            well.loadInterp(well.getAddInterp(well.getDataModel().getInterp(interpID)));
            final WellInterp oldInterp;
            WellInterp oldInterpTemp;
            try {
                oldInterpTemp = well.getInterp(this.interpID);
                oldInterpTemp.deleteWeakObserver(this);
            } catch (SBException ignored) {oldInterpTemp=null;}
            // A final copy is needed so the panel lambda below can capture it.
            oldInterp=oldInterpTemp;

            final WellInterp newInterp = well.getInterp(interpID);
            newInterp.addWeakObserver(this);
            members().filter((panel) -> panel.getPanelType().isInterpPanel()).filter((panel) -> panel.getPanelOcc().getInterpID()==null).forEach((panel) -> {
                if (oldInterp!=null) oldInterp.deleteWeakObserver(panel);
                newInterp.addWeakObserver(panel);
            } );
        }
        // Assigned only after the loop, because the loop reads this.interpID as the old ID; if a
        // well throws part-way, the field keeps the old ID.
        this.interpID=interpID;
        setPropertyChanged();
        notifyListeners();
    }



    public List<Well> getWells() {
        // A copy is returned, so callers cannot change the block's membership through it.
        return new ArrayList<>(wells);
    }

    /**
     * @return The well ID if there is precisely one well associated with this panel or 0 otherwise
     */
    public int getWellID() {
        // For example, two wells or none give 0.
        if (wells.size() == 1) return getWell().getWellID();
        else return 0;
    }

    /**
     * Detaching from the well list stops later list notifications from overwriting this explicit
     * choice of well.
     */
    public void setWell(Well well) {
        setWells(well==null ? Collections.emptyList() : List.of(well));
        if (wellList!=null) {
            wellList.deleteListener(this);
            wellList=null;
        }
    }

    @Override
    public void wellListChanged(WellList notifier) {
        //TODO: check that well list ID matches
        try {
            // The whole membership is reloaded from the service; a runtime failure is logged
            // rather than thrown, and listeners are notified only on success.
            setWells(wellService.getWellListWells(getWellListID()));
            notifyListeners();
        } catch (RuntimeException e) {
            LOGGER.log(Level.WARNING,"Error setting updated well list",e);
        }
    }

    @Override
    public void wellRemoved(Well notifier) {
        // Membership events are accepted only while the block follows a well list.
        if (wellList==null) throw new IllegalStateException("Well list observation erroneously triggered");
        clearMemberWellObservation(notifier);
        wells.remove(notifier);
        setPropertyChanged();
        notifyListeners();
    }
    
    @Override
    public void wellsAdded(List<Well> notifier) {
        if (wellList==null) throw new IllegalStateException("Well list observation erroneously triggered");
        // The property change is flagged for each added well, but listeners are notified once
        // after the whole batch.
        for (Well well: notifier) {
            addWell(well);
            setPropertyChanged();
        }
        notifyListeners();
    }

    @Override
    public void wellAdded(Well notifier) {
        wellsAdded(List.of(notifier));
    }

    /**
     * Returns early when the new wells form the same set, ignoring order and duplicates. Otherwise
     * every current well is unobserved and removed, each new one goes through addWell (which may
     * skip it), and the result is sorted. Listeners are not notified here; callers do that.
     */
    public void setWells(Collection<Well> newWells) {
        if (new HashSet<>(wells).equals(new HashSet<>(newWells)))
            return;
        wells.forEach(w -> {
            w.deleteWeakObserver(this);
            clearMemberWellObservation(w);
        });
        wells.clear();
        newWells.forEach(w -> addWell(w));
        Collections.sort(wells);
        setPropertyChanged();
    }

    /**
     * Drains the iterator into a list so the set comparison in setWells can run.
     */
    public void setWells(Iterator<Well> wellIterator) {
        List<Well> list=new ArrayList<>();
        while (wellIterator.hasNext()) {
            list.add(wellIterator.next());
        }
        setWells(list);
    }

    /**
     * Observation is registered only after loading succeeds; a well that fails to load is logged,
     * left out of the block and never observed.
     */
    private void addWell(Well well) {
        try {
            if (preloadWellData) {
                loadWellData(well);
            }
        } catch (SQLException | SBException | RuntimeException e) {
            LOGGER.log(Level.SEVERE,"Error initialising well for chart block - well not added",e);
            return;
        }
        well.addWeakObserver(this);
        initMemberWellObservation(well);
        wells.add(well);
    }

    private void loadWellData(Well well) throws SQLException, SBException {
        // Called for its loading side effect; the returned samples are not used here.
        well.getSamples(); //This should enable samples (including typical depth) to be sorted by depth in ChartBlocks subclasses
        well.loadInterps();
        well.loadInterp(well.getInterp(interpID));
    }

    abstract void initMemberWellObservation(Well well);
    abstract void clearMemberWellObservation(Well well);

    public void disableWellDataPreload() {
        preloadWellData = false;
    }

    public WellList getWellList() {
        //TODO: retrieve members from server?
        return wellList;
    }

    public int getWellListID() {
        if (wellList!=null) return wellList.getID(); else return 0;
    }

    /**
     * Giving the same list does nothing. The argument must not be null, since the block registers
     * on it; membership is replaced but listeners are not notified.
     */
    public final void setWellList(WellList wellList) {
        if (this.wellList==wellList) return;
        if (this.wellList!=null) {
            this.wellList.deleteListener(this);
        }
        this.wellList=wellList;
        wellList.addListener(this);
        setWells(wellService.getWellListWells(wellList.getID()));
    }


    private final WellRepository<Well> wellService;

    //Returns depth or two-way-time or bio scale for this well given the current block properties
    public ScaleConverter getScaleConverter(final Well well) {
        final WellInterp interp=getInterp(well,getInterpID());
        DepthAgeCurve depthAgeCurve=null;
        if (interp!=null) {
            final LOC loc = interp.getLOC();
            if (loc!=null) depthAgeCurve = loc.getDepthAgeCurve();
        }
        return new ScaleConverter(getTVDList(well),depthAgeCurve, getTWTList(well),
                getProp().getScaleLimit(IBlockProperties.ScaleLimitType.MIN), getProp().getScaleLimit(IBlockProperties.ScaleLimitType.MAX), getProp().getScaleType());
    }


    /**
     * Returns null when there is no well, when the TVD list is empty, or on an SQL error, so the
     * converter gets either null or a list with entries.
     */
    TVDList getTVDList(Well well) {
        if (well!=null) {
            try {
                TVDList list=well.getTVDlist(false);
                if (list.getList().isEmpty()) return null;
                return list;
            } catch (SQLException sql) {
                sql.printStackTrace();
            }
        }
        return null;
    }

    TWTList getTWTList(Well well) {
        if (well!=null) {
            try {
                final TWTList list=well.getTWTlist();
                // A null list or one with size 0 or less is treated as no TWT data.
                if (list==null || list.getSize()<=0) return null;
                return list;
            } catch (SQLException sql) {
                sql.printStackTrace();
            }
        }
        return null;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        // A soft change is flagged only when the caption actually differs; Objects.equals also
        // handles null on either side.
        if (!Objects.equals(this.caption,caption)) {
            this.caption=caption;
            setSoftChanged();
        }
    }

    /**
     * Returns the string to be drawn for the caption. Scans the string for special expressions contained in angle brackets e.g. <WellName> and replaces with correct string e.g. "6606/12-3".
     *   If no caption is defined, the default caption is used. By default, if no other text is contained in the caption, the caption is empty, as is the default.
     *    If the user has set a custom caption string, the current one is overwritten by the customized string.
     * @param cp
     * @return
     */
    public String getTemplatedCaption(final ChartProperties cp) {
        // There are four cases: no template gives ""; a null caption gives the default caption; an
        // empty caption stays empty because the user set it that way; anything else has its tokens
        // expanded.
        if (getTemplate()==null) return "";
        if (caption==null) return getDefaultCaption(cp); //Use default
        if (caption.isEmpty()) return caption; //User has deliberately set empty caption string.
        return convertCaption(caption,cp);
    }

    /**
     * Works in two passes. First it collects a replacement for each angle-bracket token that
     * matches a CaptionTemplate display string; then it replaces bracket tokens one at a time,
     * from the left, in the same order.
     */
    public String convertCaption(String caption, final ChartProperties cp) {
        if (caption.isEmpty()) return caption;
        // The non-greedy group makes "<A> and <B>" two matches instead of one match spanning both.
        final Pattern pattern=Pattern.compile("\\<(.*?)\\>");
        final Matcher m=pattern.matcher(caption);
        ArrayList<String> replacements = new ArrayList<>();
        while(m.find( )) {
            String display=caption.substring(m.start(),m.end());
            for (CaptionTemplate el : CaptionTemplate.values()) {
                if (el.toDisplayString().equals(display)) replacements.add(getCaptionElement(el,cp));
            }
        }

        for (String replacement : replacements) {
            // quoteReplacement makes any '$' or '\' in a well or template name appear literally
            // instead of being read as group references.
            caption = pattern.matcher(caption).replaceFirst(Matcher.quoteReplacement(replacement));
        }
        return caption.trim();
    }

    /**
     * Each element falls back to "" when its source is missing.
     */
    String getCaptionElement(CaptionTemplate el, final ChartProperties cp) {
        switch (el) {
            case WELLNAME:
                // The well list's name takes precedence over the first well's name.
                if (getWellList()!=null) return getWellList().getName();
                else if (getWell()!=null) return getWell().getWellName();
                else return "";
            case WELLCODE:
                if (getWell()!=null) return getWell().getWellCode();
                else return "";
            case VERSION:
                if (getWell()==null) return "";
                // The value stays "<error>" both when the header lookup throws and when it returns
                // null.
                String s="<error>";
                try {
                    final InterpHdr hdr=getDb().getInterp(getInterpID());

                    if (hdr!=null) s = hdr.getDescription();
                } catch (SQLException sql) { sql.printStackTrace();
                }
                return s;
            case TEMPLNAME:
                if (getTemplate()!=null) return getTemplate().getName();
                else return "";
            case SCHEME:
                String schName = "";

                try {
                    // A scheme name is looked up only for a positive background scheme ID;
                    // otherwise, or on an SQL error, the result is "".
                    if (cp.bgSchID > 0) schName = "" + String.valueOf(getDb().getIGDScheme(cp.bgSchID));
                } catch (SQLException sql) {
                    sql.printStackTrace();
                }
                return schName;
        }
        return "";
    }


    public abstract String getDefaultCaption(final ChartProperties cp);
    public abstract String getProperties();

    public abstract IBlockProperties getProp();
    public abstract void setScaleType(BlockProperties.ScaleType scaleType);
    public abstract void setLabelScaleType(BlockProperties.ScaleType labelScaleType);
    public List<DrawZone> getBackgroundZones() { return Collections.emptyList(); }

    public BlockTemplate getTemplate() {
        return template;
    }


    /**
     * Giving the same template does nothing. The new template must not be null, since the block
     * registers on it. Clearing templateUpdated makes hasBeenRefreshed return false until
     * setTemplateUpdated runs.
     */
    public void setTemplate(BlockTemplate template) throws SQLException, SBException {
        if (template==this.template) return;
        if (this.template!=null) this.template.deleteListener(this);
        templateUpdated = null;
        this.template = template;
        template.addListener(this);
    }

    /**
     * updatingTemplate signifies that this is the active block which is currently updating its member panels in response to changes made to this block
     */
    boolean updatingTemplate =false;

    /**
     * Update the block template (and any member panel templates/panels) to be consistent with the current local block state
     * @param sbdb
     * @throws SQLException
     * @throws SBPermissionException
     * @throws SBException
     */
    public synchronized void updateTemplate(SBdb sbdb, boolean force) throws SQLException, SBPermissionException, SBException {
        // Pushes a snapshot of the member panels to the template when it differs, or always when
        // force is set. It then refreshes each panel's occurrence, records the new sync baseline
        // and notifies each occurrence's observers, in that order.
        if (getTemplate()==null) throw new IllegalStateException("Template is null");
        Logger.getLogger(this.getClass().getName()).log(Level.CONFIG,"{0} updating template...",this);
        // Set before the push so the template callback this block's own update triggers does not
        // rebuild the panels; the finally block clears it even when the push throws.
        updatingTemplate =true;
        try {
            final List<ChartPanelSnapshot> panelSnapshot = getPanelSnapshot();
            if (force || !getTemplate().equals(panelSnapshot)) {
                getTemplate().updatePanels(sbdb, panelSnapshot);
                members().forEach(ChartPanel::updatePanelOcc);
                setTemplateUpdated();
                members().forEach(m -> m.getPanelOcc().notifyObservers());
            }
        } finally {
            updatingTemplate =false;
        }
    }

    /**
     * Skips well-location layers and requires every other panel to have a template ID and an
     * occurrence. A panel is also skipped when it shares the active occurrence of the panel just
     * before it, so panels A, A' and B, where A' shares A's occurrence, give two snapshots; only
     * neighbouring panels are merged.
     */
    private List<ChartPanelSnapshot> getPanelSnapshot() {
        final LinkedList<ChartPanelSnapshot> panelOccUpdates = new LinkedList<>();
        for (final ChartPanel panel : members().collect(Collectors.toList())) {
            if (panel instanceof LayerWellLocationWithSelection) continue;
            if (panel.getTemplateID()==null) throw new IllegalStateException("No template for panel: " + panel);
            if (panel.getPanelOcc()==null) throw new IllegalStateException("No panelOcc for panel: " + panel);
            if (!panelOccUpdates.isEmpty() && panelOccUpdates.getLast().getActivePanelOcc()==panel.getPanelOcc() ) {
                //Conditional panel: has same occurrence as pre-existing panel
                continue;
            }
            panelOccUpdates.add(panel.createPanelSnapshot());
        }
        return panelOccUpdates;
    }

    /**
     * Unlike init, the updater is stored as given, even when it is 0.
     */
    void setTemplateUpdated() {
        if (template==null) return;
        templateUpdated= (template.getUpdated()!=null) ? new Date(template.getUpdated().getTime()) : new Date();
        templateUpdatedUser=template.getUpdater();
    }

    /**
     * Synchronize changes to the block properties (member panel order, visibility, etc) with the template originating from the server
     */
    public void updateFromTemplate() {
        updateFromTemplate(getTemplate());
    }

    public void updateFromTemplate(BlockTemplate blockTemplateToCopy) {
        // Temporary occurrence state is cleared first, so the comparison is made against the
        // panels' own occurrences.
        members().forEach(ChartPanel::clearPanelOccTemp);
        // Rebuilds only when the panels differ. All members are cleared and one member is added
        // per template occurrence; a panel whose template fails to load is logged and skipped, so
        // the block can end up with fewer panels.
        if (!blockTemplateToCopy.equals(getPanelSnapshot())) {
            LOGGER.log(Level.CONFIG, "{0} (block) updating panels from template...", this);
            clearMembers();
            for (PanelOcc po : blockTemplateToCopy.getPanels()) {
                try {
                    PanelTemplate panelTemplate = blockTemplateToCopy.getPanelTemplate(po.getPanelID());
                    Optional<PanelProperties> newPanelProperties=Optional.empty();
                    if (getTemplate() == blockTemplateToCopy) {
                        //If we are loading from our block's template then the panel is what we want to import
                    }   else {
                        //If we are loading from a third-party blockTemplate, we import visible panels only
                        //Otherwise, we offer the default panel for that type as the default option
                        if (!panelTemplate.isVisible()) {
                            PanelTemplate defaultTemplate = blockTemplateToCopy.getPanelTemplate(panelTemplate.getType());
                            newPanelProperties=Optional.of(panelTemplate.getProperties().copy());
                            panelTemplate=defaultTemplate;
                            po = new PanelOcc(panelTemplate.getID(), po.getInterpID(), po.getCaption(), po.getSubCaption(), po.getCapOrient(), po.getSchID());
                        }
                    }

                    final List<ChartPanel> newMembers = addNewMember(panelTemplate, po);
                    newPanelProperties.ifPresent((pprop) -> newMembers.stream().forEach((m) -> m.setProperties(pprop)));
                } catch (SQLException | SBException ex) {
                    LOGGER.log(Level.SEVERE,"Caught exception while loading panel template",ex);
                }
            }
            setPropertyChanged();
        }
        setTemplateUpdated(); //Do this even if block up-to-date: may be the result of an external refresh
    }


    /**
     * Returns true if the current block structure differs from the member blockTemplate
     * @return
     */
    public boolean hasLocalChanges() {
        // A panel counts as changed when its properties differ from its template's properties or
        // when its occurrence differs from the template occurrence at the same position.
        record PanelRecord(ChartPanel panel, PanelOcc panelOcc) {
            boolean hasChanges() {
                return !panel.getProperties().equals(panel.getTemplate().getProperties()) || !panelOcc.equals(panel.getPanelOcc());
            }
        }
        final List<PanelOcc> templatePanelOccs = getTemplate().getPanels();
        final List<ChartPanel> panels = members().collect(Collectors.toList());
        // A different panel count counts as a change at once; otherwise panels and occurrences are
        // compared pairwise by position.
        if (panels.size()!=templatePanelOccs.size()) return true;
        return IntStream.range(0, panels.size())
                .mapToObj((i) -> new PanelRecord(panels.get(i),templatePanelOccs.get(i)))
                .anyMatch(PanelRecord::hasChanges);
    }

    /**
     * Drops temporary occurrences and resets every panel's properties to those of its template,
     * then marks the data as changed.
     */
    public void clearLocalChanges() {
        members().forEach(ChartPanel::clearPanelOccTemp);
        members().forEach((chartPanel) -> chartPanel.setProperties(chartPanel.getTemplate().getProperties()));
        setDataChanged();
    }

    //TODO: a method which enacts changes in properties/placement of panels made within the chart block - necessary when updating remote template

    public abstract List<ChartPanel> addNewMember(final PanelTemplate panelTemplate, PanelOcc panelOcc) throws SQLException, SBException;

    public abstract void addMember(final ChartPanel panel);

    public abstract Stream<ChartPanel> members();

    public abstract void clearMembers();

    /**
     * Template selection goes to every panel sharing the same template object, compared by
     * identity; occurrence selection goes only to the given panel. Passing null clears both on
     * every panel.
     */
    public void setSelectedPanel(final ChartPanel chartPanel) {
        members().forEach((m) -> {
            m.setTemplateSelected(chartPanel!=null && chartPanel.getTemplate()!=null && m.getTemplate()==chartPanel.getTemplate());
            m.setPanelOccSelected(m==chartPanel);
        });
    }

    /**
     * Matches panels by template ID rather than by template object, and clears occurrence
     * selection on all of them.
     */
    public void setSelectedPanels(final PanelTemplate panelTemplate) {
        members().forEach((m) -> {
            m.setTemplateSelected(panelTemplate!=null && Objects.equals(panelTemplate.getID(), m.getTemplateID()));
            m.setPanelOccSelected(false);
        });
    }

    public Optional<ChartPanel> getSelectedPanel() {
        // Only the first selected panel is returned, even if several are flagged.
        return members().filter(ChartPanel::isPanelOccSelected).findFirst();
    }

    public void useEditingPanelProperties() {
        members().forEach((m) -> m.useEditingProperties());
    }

    public boolean equalsTemplate() {
        // Runs the same snapshot comparison that updateTemplate uses to decide whether to push.
        final List<ChartPanelSnapshot> panelOccUpdates = getPanelSnapshot();
        return getTemplate().equals(panelOccUpdates);
    }

    public abstract boolean moveSelectedPanel(boolean forward);

    public abstract boolean removeSelectedPanel();

    public abstract void removePanel(ChartPanel panel);

    /**
     * Runs when the template's members change: the panels are rebuilt from the template and
     * listeners notified, unless this block is the one currently pushing the update.
     */
    @Override
    public void onTemplateMembersUpdated() {
        if (updatingTemplate) return; //I.e. do nothing when we are the owner of the blockTemplate
        updateFromTemplate(getTemplate());
        notifyListeners();
    }

    /**
     * Read by drawBlock to choose the selection frame; set independently of isTemplateSelected.
     */
    private boolean isSelected=false;

    public void setSelected(boolean isSelected) {
        this.isSelected=isSelected;
    }

    public boolean isSelected() {
        return isSelected;
    }

    private boolean isTemplateSelected=false;

    public void setTemplateSelected(boolean isSelected) {
        this.isTemplateSelected=isSelected;
    }

    public boolean isTemplateSelected() {
        return isTemplateSelected;
    }
}
