package ixtenix.core;

import java.sql.SQLException;
import java.util.List;

import ixtenix.block.BlockType;
import ixtenix.block.ChartBlock;
import ixtenix.block.ChartBlockBase;
import ixtenix.panel.SBPanel;

import model3.Audit;

import util.InvalidFieldException;
import util.SBException;
import util.SBPermissionException;

/**
 * Factory to be used to create templates and child templates.
 */
public class TemplateFactory {

    /**
     * Only static factory methods create templates, so this class is never instantiated.
     */
    private TemplateFactory() {
    }

    public static BlockTemplate newBlockTemplate(ChartManager manager, BlockType type, String descr, String comments, int projID) {
        // ID 0, null audit and acm 0 mark a template that has not been stored yet.
        return new BlockTemplateParent(manager, 0, type, descr, comments, projID, null, 0);
    }

    public static BlockTemplate newBlockTemplateFromResults(ChartManager manager, int ID, BlockType type, String descr, String comments,
                                                            int projID, Audit audit, int acm) {
        return new BlockTemplateParent(manager, ID, type, descr, comments, projID, audit, acm);
    }
    
    public static BlockTemplate newBlockTemplateFromResults(ChartManager manager, int ID, BlockType type, String descr, String comments,
                                                            int projID, Audit audit, int acm, int parentID, int wellID) {
        // Both IDs must be positive for a child. A row with only one of them set is built as a
        // parent template.
        if (wellID > 0 && parentID > 0) {
            return new BlockTemplateChild(manager, ID, type, descr, comments, projID, audit, acm, parentID, wellID);
        }
        return newBlockTemplateFromResults(manager, ID, type, descr, comments, projID, audit, acm);
    }

    /**
     * Make a workspace copy of a template read from the database.
     */
    static BlockTemplate newBlockTemplateForWorkspace(ChartManager wsCM, BlockTemplate dbTemplateToCopy) {
        // The workspace copy keeps the database ID but has project ID 0 and acm 0.
        return new BlockTemplateParent(wsCM, dbTemplateToCopy.getID(), dbTemplateToCopy.getType(), dbTemplateToCopy.getName(), dbTemplateToCopy.getComments(), 0,
            dbTemplateToCopy.getAuditCopy(), 0);
    }

    /**
     * Create a database form block template from an in-workspace one
     *
     * @param dbCM             ChartManager for creating new block template and new panels in database
     * @param wsCM             ChartManager used for workspace chart
     * @param wsTemplateToCopy block template we wish to create equivalent for in database
     * @param dbProjID         database project ID for new block template
     */
    static BlockTemplate newBlockTemplateForDatabase(ChartManager dbCM, ChartManager wsCM, BlockTemplate wsTemplateToCopy, int dbProjID) throws SQLException, SBException {
        String dbTemplateName = wsTemplateToCopy.getName();
        // Tries the plain name first, then "name (1)", "name (2)" and so on until
        // checkNewTemplateName accepts it. If "Logs" and "Logs (1)" are taken, the result is "Logs
        // (2)".
        for (int i = 1; !dbCM.checkNewTemplateName(dbTemplateName, wsTemplateToCopy.getType(), dbProjID); dbTemplateName = wsTemplateToCopy.getName() + " (" + i++ + ')')
            ;
        // ID 0 makes this a new template in the target database. Its audit is built from both
        // databases and the workspace template's audit.
        return new BlockTemplateParent(dbCM, 0, wsTemplateToCopy.getType(), dbTemplateName, wsTemplateToCopy.getComments(), dbProjID,
            new Audit(dbCM.sbdb, wsCM.sbdb, wsTemplateToCopy.getAuditCopy()), 0);
    }

    public static ChartTemplateBase createChildTemplate(Chart chart, ChartManager chartManager, int wellID)
            throws SQLException, SBException, SBPermissionException {
        ChartBlockBase block = chart.getBlockSingle();

        // Only a ChartBlock carries the template needed below. Any other block kind is rejected.
        if (!(block instanceof ChartBlock)) {
            throw new IllegalStateException("Cannot create child template for block type " + block.getClass());
        }
        return createChildTemplate((ChartBlock)block, chartManager, wellID);
    }

    /**
     * Create a child template for the parent template of the block passed in.
     * This method assumes that the parameters are valid, otherwise it throws an <tt>IllegalStateException</tt>.
     * Callers need to validate the parameters first.
     * <p/>
     * This method throws <tt>IllegalStateException</tt> if the parameters are invalid, i.e.:
     * <ul>
     * <li>The block is not a well block</li>
     * <li>The block is already a child template
     * <li>The panel list for the block is different to the parent template panel list</li>
     * <li>A child already exists on the parent for this well ID</li>
     * </ul>
     *
     * @param block        the chart block from which to create the block template
     * @param chartManager API to creating the block template
     * @throws IllegalStateException if the parameters are invalid. See above for details
     * @see {@link BlockTemplateParent#addChild(BlockTemplateChild)}
     */
    public static ChartTemplateBase createChildTemplate(ChartBlock block, ChartManager chartManager, int wellID)
            throws SQLException, SBException, SBPermissionException {
        BlockTemplate template = block.getTemplate();
        // only well block templates can have children
        if (template.getType() != BlockType.WELL) {
            throw new IllegalStateException("Cannot create child template for block type " + template.getTypeString().toLowerCase());
        }
        // template is already a child
        if (template.getParentID() != null) {
            throw new IllegalStateException("Cannot create child of child template");
        }
        // panel list modified
        if (block.getPanels().size() != template.getPanels().size()) {
            throw new IllegalStateException("Template: id=" + template.getID() + " has modified panel list");
        }
        // A template with no parent ID is taken to be a BlockTemplateParent.
        BlockTemplateParent parent = (BlockTemplateParent)template;
        // here we just have to assume the chartManager has the right blocktemplates
        if (parent.getChild(wellID) != null) {
            throw new IllegalStateException("Child template already exists for well");
        }
        // The child is named after the parent and well, e.g. "Logs(id:42)". It has no comments or
        // audit and keeps the parent's project.
        BlockTemplateChild child = new BlockTemplateChild(chartManager, 0, BlockType.WELL, parent.getName() + "(id:" + wellID + ")", null, parent.getProjID(), null, 0, parent.getID(), wellID);
        for (PanelOcc parentPo : parent.getPanels()) {
            // start from a copy of the parent's panel list, differences are applied below
            child.addPanel(new PanelOcc(parentPo.panelID, parentPo.getInterpID(), parentPo.getCaption(), parentPo.getSubCaption(), parentPo.getCapOrient(), parentPo.getSchID()));
        }
        List<SBPanel> panels = block.getPanels();
        // Index i refers to the same slot in the block and in the child, since the child was
        // copied from the parent in order.
        for (int i = 0; i < panels.size(); i++) {
            SBPanel panel = panels.get(i);
            PanelTemplate newChildPanelTemplate = null;
            // When a panel's properties differ from its template, the child gets its own panel
            // template holding those properties.
            if (!panel.getTemplate().getProperties().equals(panel.getProperties())) {
                // Make a panel template local to database block template
                String descr = "Local to " + child.getType().getShortDescr() + " block template [" + child.getName() + "]";
                newChildPanelTemplate = chartManager.addPanelTemplate(panel.getPanelType(), descr, null, child.getProjID(), panel.getProperties(), null, false);
            }
            // A slot is replaced only for a new local template or a changed occurrence. Otherwise
            // the parent's copy stays.
            if (newChildPanelTemplate != null || !panel.getPanelOcc().equals(child.getPanels().get(i))) {
                PanelOcc po = panel.getPanelOcc();
                PanelOcc newChildPanelOcc = new PanelOcc(newChildPanelTemplate != null ? newChildPanelTemplate.getID() : panel.getTemplateID(),
                                                         po.getInterpID(), po.getCaption(), po.getSubCaption(),
                                                         po.getCapOrient(), po.getSchID());
                child.replacePanelAt(i, newChildPanelOcc);
            }
        }
        // A field validation failure is reported like the other invalid-parameter cases.
        try {
            child.store(chartManager.sbdb);
        }
        catch (InvalidFieldException ife) {
            throw new IllegalStateException(ife);
        }
        // The parent is updated and listeners are told only after the store succeeds. Any local
        // panel templates added above remain either way.
        parent.addChild(child);
        chartManager.fireTemplateAdded(child);
        return child;
    }
}
