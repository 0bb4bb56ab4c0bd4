package ixtenix.core;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;

import ixtenix.block.BlockType;
import ixtenix.panel.PanelType;

import model3.Audit;
import model3.SBdb;

import util.SB;
import util.SBException;
import util.SBPermissionException;

/**
 * Base block template holding per-well child templates; deletion,
 * notification and panel updates are passed on to its children.
 */
public class BlockTemplateParent extends BlockTemplate {

    /**
     * Keyed by well ID, so there is at most one child per well.
     */
    private final HashMap<Integer, BlockTemplateChild> children = new HashMap<>();

    private static final Logger LOGGER = Logger.getLogger(BlockTemplateParent.class.getName());

    public BlockTemplateParent(final ChartManager manager, final int ID, final BlockType type, final String descr, final String comments, final int projID, final Audit audit, final int acm) {
        super(manager, ID, type, descr, comments, projID, audit, acm);
    }

    @Override
    public Integer getParentID() {
        // A null parent ID is what marks a template as a parent when templates are loaded.
        return null;
    }

    public BlockTemplateChild getChild(final int wellID) {
        return children.get(wellID);
    }

    /**
     * Looks up by template ID instead of well ID by scanning all children; returns null if none
     * matches.
     */
    public BlockTemplateChild getChild(final boolean useTemplateID, final int childID) {
        for (BlockTemplateChild child : children.values()) {
            if (child.getID() == childID) {
                return child;
            }
        }
        return null;
    }

    public Set<Integer> getChildWellIDs() {
        // Returns a copy, so callers cannot change the map through it.
        return new HashSet<>(children.keySet());
    }

    /**
     * Both templates must already be saved (non-zero IDs). The well must not already have a child,
     * and the child must point at this parent.
     */
    void addChild(final BlockTemplateChild child) {
        if (getID() == 0) {
            throw new IllegalStateException("Cannot add child before parent is saved");
        }
        if (child.getID() == 0) {
            throw new IllegalStateException("Cannot add child before child is saved");
        }
        if (getChild(child.getWellID()) != null) {
            throw new IllegalArgumentException("Block: " + getID() + " already has child panel for this well (" + child.getWellID() + ")");
        }
        // getParentID is unboxed for this comparison, so a null parent ID throws
        // NullPointerException.
        if (child.getParentID() != getID()) {
            throw new IllegalArgumentException("Tried to add child (" + child.getID() + ") for wrong parent (" + getID());
        }
        children.put(child.getWellID(), child);
    }

    BlockTemplateChild removeChild(final int wellID) {
        return children.remove(wellID);
    }

    @Override
    public int getWellID() {
        return 0;
    }

    @Override
    String getInsertFields(final SBdb sbdb, final int ID) {
        // The column list is left open. getInsertValues must supply values in the same order: ID,
        // type, descr, comments, proj_id.
        return "INSERT INTO " + sbdb.DBTableName(getTableName()) + "(" + getTableIDField() + ",type,descr,comments,proj_id";
    }

    @Override
    String getInsertValues(final SBdb sbdb, final int ID) {
        // descr and comments are bound through the two placeholders. A project of 0 or less is
        // stored as NULL; for example, project 0 ends the list with ",?,?,NULL".
        return ID + "," + SB.DBString(getType().name()) + ",?,?," + (getProjID() > 0 ? getProjID() : "NULL");
    }

    /**
     * Children are checked first, so a mismatched child aborts before anything is written. Each
     * child is updated from the parent's original panels before the parent's own panels change.
     */
    @Override
    public synchronized void updatePanels(final SBdb sbdb, final List<ChartPanelSnapshot> newPanelList) throws SQLException, SBPermissionException, SBException {
        verifyChildren();
        // The original panels are captured before any update; the comparisons below depend on
        // them.
        PanelOcc[] originalParentPanels = getPanels().toArray(new PanelOcc[getPanels().size()]);
        //for each modified child:
        for (BlockTemplateChild childTemplate : children.values()) {
            final List<PanelOcc> originalChildPanels = childTemplate.getPanels();

            //all child blocks should have the same number of panels
            assert (originalParentPanels.length == originalChildPanels.size());

            //go through the parent panel occs on their own, looking for overwridden panels
            class PanelOverride {

                final int indexInOriginalPanelList;
                final PanelOcc overridingPanelOcc;

                public PanelOverride(final int indexInOriginalPanelList, final PanelOcc overridingPanelOcc) {
                    this.indexInOriginalPanelList = indexInOriginalPanelList;
                    this.overridingPanelOcc = overridingPanelOcc;
                }
            }
            final List<PanelOverride> panelOverrides = new LinkedList<>();
            //compare the original parent panels and child panels
            for (int i = 0; i < originalParentPanels.length; i++) {
                final PanelOcc orig = originalParentPanels[i];
                final PanelOcc child = originalChildPanels.get(i);
                //every parent and children panel should have the same number
                assert (orig.getPanelNo().equals(child.getPanelNo()));
                // Any child panel not equal to the parent's panel at the same index counts as an
                // override.
                final boolean childIsOverriding = !orig.equals(child);
                if (childIsOverriding) {
                    //meaning the child overrides this panel
                    panelOverrides.add(new PanelOverride(i, child));
                }
            }

            //Now, the child knows whether or not they are overriding any panels themselves
            //they need to know the following for every panel:
            //1. the original child panel occ (for use with updateBlock & revert)
            //2. the currently active child panel occ
            //The difference between them should explain what should be done to the current panel occ -- if there is a difference between them, it should be updated, if not, it should be ignored. In essence, if the childTemplate is updating the panelOcc themselves, we should ignore changes from the parent. otherwise, we should pass in an update
            //the updated child panels list is the one that will be used to update the child's panels
            ArrayList<ChartPanelSnapshot> updatedChildPanels = new ArrayList<>();

            //build the child's snapshot for each of the parent's new panels
            parentUpdateLoop:
            for (final ChartPanelSnapshot parentSnapshot : newPanelList) {
                //if this is a new panel, just add it to the child directly
                final Integer originalParentIndex = parentSnapshot.getRealPanelOcc().getPanelNo();
                if (originalParentIndex != null) {
                    PanelOcc originalChild = originalChildPanels.get(originalParentIndex);
                    //go through and find out if we are overriding at this point
                    boolean wasOverridden = false;
                    for (final PanelOverride panelOverride : panelOverrides) {
                        if (panelOverride.indexInOriginalPanelList == originalParentIndex) {
                            //we're overriding at this point -- let's figure out if it's a change or not
                            //if the parent panel has changed, we update the child panel to match the parent panel ID/props
                            if (parentSnapshot.getActivePanelOcc().getPanelID() != originalParentPanels[originalParentIndex].getPanelID()) {
                                final PanelTemplate originalPanelTemplate = getPanelTemplate(originalParentPanels[originalParentIndex].getPanelID());
                                final PanelTemplate activePanelTemplate = getPanelTemplate(parentSnapshot.getActivePanelOcc().getPanelID());
                                //should be of the same type
                                assert (originalPanelTemplate.getType() == activePanelTemplate.getType());
                                //if the parent's panel properties changed, replace the child panel, otherwise keep the override
                                if (!originalPanelTemplate.getProperties().equals(activePanelTemplate.getProperties())) {
                                    //we're putting a template over the original child panel now, so don't carry over the override data
                                    final ChartPanelSnapshot overridingParent = new ChartPanelSnapshot(PanelOcc.copy(parentSnapshot.getActivePanelOcc()), null, null);
                                    updatedChildPanels.add(overridingParent);
                                    continue parentUpdateLoop;
                                }

                            }

                            // Otherwise the override is kept, and the parent's change is not
                            // passed to this child.
                            originalChild = panelOverride.overridingPanelOcc;
                            wasOverridden = true;
                            break;
                        }
                    }
                    //if we didn't override & the child panel is different from the parent panel, we need to pass the new panel down to the child
                    PanelOcc updatedPanelOcc = null;
                    // A child that does not override receives the parent's active panel only when
                    // it differs from the child's current one.
                    if (!wasOverridden && !originalChild.equals(parentSnapshot.getActivePanelOcc())) {
                        updatedPanelOcc = parentSnapshot.getActivePanelOcc();
                    }
                    final ChartPanelSnapshot snapshot = new ChartPanelSnapshot(originalChild, updatedPanelOcc, null);
                    updatedChildPanels.add(snapshot);
                } else {
                    // Copied so the child does not share the parent's PanelOcc object.
                    final ChartPanelSnapshot overridingParent = new ChartPanelSnapshot(PanelOcc.copy(parentSnapshot.getRealPanelOcc()), null, null);
                    updatedChildPanels.add(overridingParent);
                }
            }

            //update the child panels to reflect the parent panel snapshot
            childTemplate.updatePanels(sbdb, updatedChildPanels);
            //got to update with the panels we passed in
            for (ChartPanelSnapshot u : updatedChildPanels) {
                // Applied only after the child has stored the whole list.
                u.updateRealPanelOcc();
            }
        }
        // The parent is updated last, after every child.
        super.updatePanels(sbdb, newPanelList);
    }

    /**
     * Throws BlockTemplateChildException when a child's panel count differs from the parent's, or
     * when any position holds a different panel type.
     */
    private void verifyChildren() throws SQLException, SBException {
        PanelOcc[] panelArr = getPanels().toArray(new PanelOcc[getPanels().size()]);
        //for each modified child:
        for (BlockTemplateChild childTemplate : children.values()) {
            final List<PanelOcc> childPanels = childTemplate.getPanels();
            //all child blocks should have the same number of panels
            if (panelArr.length != childPanels.size()) {
                throw new BlockTemplateChildException("Child has wrong number of panels", childTemplate.getID(), childTemplate.getWellID());
            }
            PanelOcc[] childPanelArr = childPanels.toArray(new PanelOcc[childPanels.size()]);
            //all panel types should correspond parent to child
            for (int i = 0; i < childPanelArr.length; i++) {
                PanelType parentType = getPanelTemplate(panelArr[i].panelID).getType();
                PanelType childType = getPanelTemplate(childPanelArr[i].panelID).getType();
                if (parentType != childType) {
                    throw new BlockTemplateChildException("Child panel order is incorrect", childTemplate.getID(), childTemplate.getWellID());
                }
            }
        }
    }

    /**
     * panelIndex is a position in the panel list. With no children the result is empty; an index
     * out of range throws IndexOutOfBoundsException.
     */
    public Set<Integer> getOverridingWellIDsForPanel(final int panelIndex) {
        if (children.isEmpty()) {
            return Collections.emptySet();
        }
        HashSet<Integer> overridingWellIDs = new HashSet<>();
        PanelOcc parentPanel = getPanels().get(panelIndex);
        for (BlockTemplateChild childTemplate : children.values()) {
            PanelOcc childPanel = childTemplate.getPanels().get(panelIndex);
            if (!childPanel.equals(parentPanel)) {
                //if the child's panel is different, this means the child has overridden the parent panel
                overridingWellIDs.add(childTemplate.getWellID());
            }
        }
        return overridingWellIDs;
    }

    @Override
    public void notifyObservers() {
        super.notifyObservers();
        for (BlockTemplate child : children.values()) {
            child.notifyObservers();
        }
    }

    @Override
    public void notifyObservers(final Object arg) {
        super.notifyObservers(arg);
        for (BlockTemplate child : children.values()) {
            // Children are notified without the argument.
            child.notifyObservers();
        }
    }

    /**
     * Order matters. The parent's own member rows go first. The children's member rows must be
     * deleted while the subquery can still find the child rows, and only then are the child rows
     * deleted.
     */
    @Override
    void preDelete(final SBdb sbdb, final Statement stmt) throws SQLException {
        //delete the panelOccs from CHTBLOCKMBR
        super.preDelete(sbdb, stmt);
        //then, delete the children if there are such
        String sql = "DELETE FROM " + sbdb.DBTableName("CHTBLOCKMBR")
                + " WHERE block_id IN("
                + "SELECT block_id FROM " + sbdb.DBTableName("CHTBLOCK")
                + " WHERE parent_id=" + getID()
                + ")";
        stmt.executeUpdate(sbdb.modQuery(sql));
        sql = "DELETE FROM " + sbdb.DBTableName(getTableName()) + " WHERE parent_id=" + getID();
        stmt.executeUpdate(sbdb.modQuery(sql));
    }
}
