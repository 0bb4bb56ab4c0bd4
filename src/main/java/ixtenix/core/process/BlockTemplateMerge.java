/*
 * Merges one or more donor block templates into a target block template as a staged process driven
 * by an integer step counter. Each call to process dispatches one step: checks on type, project
 * and write permission, a search for each donor's usages, a confirmation prompt, then rewriting of
 * chart templates, panel template headers and stored chart tab preferences to point at the target,
 * and finally deletion of the donors. The steps share the donor list, a per-donor usage map filled
 * during the search, and counters used in the final success message. Validation, usage search,
 * chart updates and deletion each stop at their first failure and report it as a FAIL result.
 */
package ixtenix.core.process;

import com.stratadata.util.process.AbstractMultiStageProcess;
import com.stratadata.util.process.ProcessMessage;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import ixtenix.block.BlockType;
import ixtenix.core.BlockTemplate;
import ixtenix.core.BlockTemplateParent;
import ixtenix.core.ChartManager;
import ixtenix.core.ChartTemplate;
import ixtenix.core.ChartTemplateBase;
import ixtenix.core.PanelOcc;
import ixtenix.core.PanelTemplate;
import ixtenix.panel.PanelType;
import ixtenix.panel.PanelWellDepthAgeProperties;

import model3.SBdb;

import org.apache.commons.lang3.StringUtils;

import util.SBException;
import util.SBPermissionException;

public class BlockTemplateMerge extends AbstractMultiStageProcess<BlockTemplateMerge.BlockTemplateMergeStep> {
    private static final Logger LOGGER = Logger.getLogger(BlockTemplateMerge.class.getName());
    private final ChartManager chartManager;
    private final SBdb sbdb;
    private final BlockTemplateParent target;
    private final List<BlockTemplateParent> donors;

    /**
     * Steps in execution order; currentStep indexes values(), so reordering these constants
     * changes the order in which process dispatches them.
     */
    public enum BlockTemplateMergeStep {
        VALIDATE,
        FIND_USAGES,
        CONFIRM,
        UPDATE_CHARTS,
        UPDATE_PANELS,
        UPDATE_TABS,
        DELETE
    }

    /**
     * Merge block templates.
     * This process will update all charts and panels using the donor templates to use the target template.
     * Donor templates will be deleted upon successful completion.
     * @param chartManager chart manager
     * @param sbdb database
     * @param target target block template
     * @param donors donor(s) to be replaced by target. must be of the same type, and must be within the same
     *               project or global.
     */
    public BlockTemplateMerge(ChartManager chartManager, SBdb sbdb, BlockTemplateParent target, List<BlockTemplateParent> donors) {
        // Null arguments fail fast with NullPointerException at construction.
        this.chartManager = Objects.requireNonNull(chartManager);
        this.sbdb = Objects.requireNonNull(sbdb);
        this.target = Objects.requireNonNull(target);
        // Copied so that validate removing the target does not alter the caller's list.
        this.donors = new ArrayList<>(Objects.requireNonNull(donors));
    }

    /**
     * Index into BlockTemplateMergeStep.values(); starts at VALIDATE and is advanced by the step
     * methods themselves, or by process when the current step has a YES response.
     */
    private int currentStep = 0;

    protected void process() {
        // A YES answer recorded for the current step moves past it before dispatch; confirm is the
        // only step here that posts a message, so a YES to its prompt dispatches UPDATE_CHARTS on
        // the same call.
        if (getResponse(getCurrentStep()) == ProcessMessage.Response.YES) {
            currentStep++;
        }
        switch (getCurrentStep()) {
            case VALIDATE -> validate();
            case FIND_USAGES -> findUsages();
            case CONFIRM -> confirm();
            case UPDATE_CHARTS -> updateUsagesInCharts();
            case UPDATE_PANELS -> updateUsagesInPanels();
            case UPDATE_TABS -> updateTabs();
            case DELETE -> deleteDonors();
        }
    }

    @Override
    public BlockTemplateMergeStep getCurrentStep() {
        // deleteDonors does not advance the counter, so DELETE is the last step the step methods
        // lead to.
        return BlockTemplateMergeStep.values()[currentStep];
    }

    private void validate() {
        // remove target if present
        donors.remove(target);
        // if that leaves empty list, fail
        if (donors.isEmpty()) {
            super.setResult(new ProcessResult(ResultType.FAIL, "No templates to merge"));
            return;
        }

        // A single donor whose type differs from the target fails the whole merge.
        if (donors.stream().anyMatch(donor -> donor.getType() != target.getType())) {
            super.setResult(new ProcessResult(ResultType.FAIL, "Block templates must all be of the same type"));
            return;
        }
        // Project ID 0 is excluded from the set, so global donors can mix with donors from at most
        // one project: IDs {0, 5, 5} give {5} and pass, while {5, 7} give a set of size 2 and
        // fail.
        if (donors.stream().map(ChartTemplateBase::getProjID).filter(projID -> projID > 0).collect(Collectors.toSet()).size() > 1) {
            super.setResult(new ProcessResult(ResultType.FAIL, "Block templates must all be in the same project or global"));
            return;
        }
        // A target inside a project may only absorb project donors; a global target (project ID 0)
        // skips this check.
        if (target.getProjID() > 0) {
            for (BlockTemplate donor : donors) {
                if (donor.getProjID() == 0) {
                    super.setResult(new ProcessResult(ResultType.FAIL, "Cannot replace global template '" + donor.getName() + "' with template from project."));
                    return;
                }
            }
        }
        // One statement is shared by every donor's permission check; the first donor without write
        // access stops validation.
        try (Statement stmt = sbdb.getDatabase().createStatement()) {
            for (BlockTemplate donor : donors) {
                if (!donor.canWrite(sbdb, stmt)) {
                    super.setResult(new ProcessResult(ResultType.FAIL, "You do not have permission to edit template '" + donor.getName() + "'."));
                    return;
                }
            }
        } catch (SQLException e) {
            LOGGER.log(Level.SEVERE, "Error checking permissions", e);
            super.setResult(new ProcessResult(ResultType.FAIL, "Error checking permissions" + e.getMessage()));
            return;
        }
        // Reached only when every check passed.
        currentStep++;
    }

    /**
     * Usage summary for one donor, built in findUsages: nOverrides is the number of child well
     * IDs, and panelTypesInTarget is a "matched/total" string shown in the confirmation prompt.
     */
    private record BlockTemplateUsage(int nOverrides,
                                      List<ChartTemplate> chartTemplates,
                                      List<PanelTemplate> panelTemplates,
                                      List<String[]> tabs,
                                      String panelTypesInTarget) {
        /**
         * Joins only the non-empty categories. For example, 2 overrides, 3 charts, no panels and 4
         * tabs across 2 users give "2 well overrides, 3 chart templates, 4 chart tabs for 2
         * users", and all-empty gives "no usages".
         */
        @Override
        public String toString() {
            List<String> s = new LinkedList<>();
            if (nOverrides > 0) {
                s.add(nOverrides + " well overrides");
            }
            if (!chartTemplates.isEmpty()) {
                s.add(chartTemplates.size() + " chart templates");
            }
            if (!panelTemplates().isEmpty()) {
                s.add(panelTemplates.size() + " panel template headers");
            }
            if (!tabs.isEmpty()) {
                // The second element of each tab row is taken as the user, so the number of
                // distinct values is the user count.
                Set<String> users = tabs.stream().map(strings -> strings[1]).collect(Collectors.toSet());
                s.add(tabs().size() + " chart tabs for " + users.size() + " users");
            }
            String description;
            if (s.isEmpty()) {
                description = "no usages";
            } else {
                description = StringUtils.join(s, ", ");
            }
            return description;
        }
    }

    /**
     * Filled by findUsages and keyed by donor ID; confirm and the update steps read donors from
     * here, so they depend on findUsages having completed.
     */
    private final Map<Integer, BlockTemplateUsage> donorUsage = new HashMap<>();

    private void findUsages() {
        // Computed once outside the loop because every donor is compared against the same target
        // counts.
        Map<PanelType, Long> targetPanelTypes = toPanelTypeMap(target);

        try {
            for (BlockTemplateParent blockTemplate : donors) {
                // Any of these lookups can throw; a failure aborts the whole search, records FAIL
                // and leaves the step counter unchanged.
                Set<Integer> childWellIDs = blockTemplate.getChildWellIDs();
                List<ChartTemplate> chartTemplates = chartManager.searchCharts(blockTemplate.getID(), true);
                List<PanelTemplate> panelTemplates = chartManager.searchPanels(blockTemplate.getID());
                List<String[]> tabs = chartManager.getTabs(blockTemplate);

                Map<PanelType, Long> panelTypes = toPanelTypeMap(blockTemplate);
                // count donor panels whose type is also present in the target, as "matched/total"
                int panelsInTargetByType = 0;
                for (Map.Entry<PanelType, Long> entry : panelTypes.entrySet()) {
                    if (targetPanelTypes.get(entry.getKey()) != null) {
                        int nInDonor = entry.getValue().intValue();
                        int nInTarget = targetPanelTypes.get(entry.getKey()).intValue();
                        // Taking the minimum per type stops surplus panels on either side from
                        // counting. Target {A:2, B:1} and donor {A:3, C:1} give min(2,3)=2 for A
                        // and nothing for C, so a donor with four panels yields "2/4".
                        panelsInTargetByType += Math.min(nInTarget, nInDonor);
                    }
                }
                String panelTypesInTarget = panelsInTargetByType + "/" + blockTemplate.getPanels().size();
                donorUsage.put(blockTemplate.getID(),
                        new BlockTemplateUsage(
                                childWellIDs.size(),
                                chartTemplates,
                                panelTemplates,
                                tabs,
                                panelTypesInTarget));
            }
            currentStep++;
        } catch (SQLException | SBException | RuntimeException ex) {
            LOGGER.log(Level.SEVERE, "Error finding usages", ex);
            super.setResult(new ProcessResult(ResultType.FAIL, "Error searching for usages: " + ex.getMessage()));
        }
    }

    /**
     * Counts the number of occurrences for each panel type in the block template.
     * Does not account for well overrides.
     * @param blockTemplate block template
     * @return map of panel type to count
     */
    private Map<PanelType, Long> toPanelTypeMap(BlockTemplate blockTemplate) {
        return blockTemplate.getPanels().stream()
                .map(this::getPanelType)
                .collect(Collectors.groupingBy(Function.identity(), Collectors.counting()));
    }

    /**
     * Resolves a panel occurrence's type through its panel template. If the lookup fails, the
     * panel is counted as BLANK, so it still appears in the counts and can match a BLANK panel in
     * the target.
     */
    private PanelType getPanelType(PanelOcc pOcc) {
        try {
            return chartManager.getPanelTemplate(pOcc.getPanelID()).getType();
        } catch (SQLException | SBException e) {
            LOGGER.log(Level.WARNING, "Error getting panel type", e);
            return PanelType.BLANK;
        }
    }

    /**
     * Builds the prompt from donorUsage and registers it against CONFIRM; this step does not
     * advance the counter, so only a YES response handled in process moves past it.
     */
    private void confirm() {
        String message;
        // Several donors get an HTML table with one row per donor, while a single donor gets one
        // plain sentence.
        if (donors.size() > 1) {
            message = "<html>These block templates will be replaced with '" + target.getName() + "':<br>";
            // table with columns for donor name, usage, and panel types in target
            message += "<table>";
            message += "<tr><th></th><th align=\"left\">Usages</th><th align=\"left\">Panel types in target</th></tr>";
            for (BlockTemplate donor : donors) {
                message += "<tr><td><b>" + donor.getName() + "</b></td><td>" + donorUsage.get(donor.getID()).toString() + "</td><td>" + donorUsage.get(donor.getID()).panelTypesInTarget + "</td></tr>";
            }
            message += "</table>";
        } else {
            message = "All usages of";
            BlockTemplateUsage usage = donorUsage.get(donors.get(0).getID());
            message += " '" + donors.get(0).getName() + "'" +
                    " (" + usage.toString() + ", " + usage.panelTypesInTarget + " panel types in target) ";
            message += "will be updated to use '" + target.getName() + "'.";
        }
        message += "\n\nMerged templates will be deleted. This operation cannot be undone.";
        message += "\n\nAre you sure you want to continue?";

        super.addProcessMessage(BlockTemplateMergeStep.CONFIRM, message, "Merge Block Templates");
    }

    /**
     * A set, so a chart template found under more than one donor is counted once in the success
     * message.
     */
    private final Set<Integer> chartsUpdated = new HashSet<>();

    private void updateUsagesInCharts() {
        for (BlockTemplate blockTemplate : donors) {
            for (ChartTemplate chartTemplate : donorUsage.get(blockTemplate.getID()).chartTemplates) {
                List<ChartTemplate.BlockOcc> blockOccs = chartTemplate.getBlocks();

                // Rewrites each occurrence of this donor in place, keeping its well, well list,
                // interp ID, properties and caption, and swapping only the block ID for the
                // target's.
                for (int i = 0; i < blockOccs.size(); i++) {
                    ChartTemplate.BlockOcc bOcc = blockOccs.get(i);
                    if (bOcc.getBlockID() == blockTemplate.getID()) {
                        blockOccs.set(i, new ChartTemplate.BlockOcc(target.getID(), bOcc.getWellID(), bOcc.getWellListID(), bOcc.getInterpID(), bOcc.getProps(), bOcc.getCaption()));
                    }
                }
                try {
                    // Every other part of the chart is passed back unchanged, so only the block
                    // list differs. Each chart is committed on its own, so a failure rolls back
                    // only the current chart, earlier charts stay updated, and the step stops.
                    chartTemplate.update(sbdb,
                            blockOccs,
                            chartTemplate.getCorrOccs(),
                            chartTemplate.getCorrStdOccs(),
                            chartTemplate.getTagTemplates(),
                            chartTemplate.getProperties(),
                            chartTemplate.getHeaderProperties(),
                            chartTemplate.getKeyProperties(),
                            chartTemplate.getSchID());
                    sbdb.commit();
                    chartsUpdated.add(chartTemplate.getID());
                } catch (SQLException | SBException | IOException | SBPermissionException e) {
                    sbdb.doRollback();
                    LOGGER.log(Level.SEVERE, "Error updating chart template " + chartTemplate.getID(), e);
                    super.setResult(new ProcessResult(ResultType.FAIL, "Error updating chart template: " + e.getMessage()));
                    return;
                }
            }
        }
        currentStep++;
    }

    private void updateUsagesInPanels() {
        for (BlockTemplate blockTemplate : donors) {
            for (PanelTemplate panelTemplate : donorUsage.get(blockTemplate.getID()).panelTemplates) {
                // Only headers whose properties are PanelWellDepthAgeProperties are handled; any
                // other kind throws IllegalStateException out of the step.
                if (panelTemplate.getProperties() instanceof PanelWellDepthAgeProperties) {
                    try {
                        // no scheme, so just replace blocktemplate
                        panelTemplate.updateProperty(target, 0);
                        panelTemplate.update(sbdb);
                        // Committed per panel template; a failure rolls back that panel and
                        // records FAIL, and the loop then continues with the remaining panels.
                        sbdb.commit();
                    } catch (SQLException | SBPermissionException e) {
                        sbdb.doRollback();
                        LOGGER.log(Level.SEVERE, "Error updating panel template " + panelTemplate.getID(), e);
                        super.setResult(new ProcessResult(ResultType.FAIL, "Error updating panel template: " + e.getMessage()));
                    }
                } else {
                    throw new IllegalStateException("Unexpected panel type with scheme block header");
                }
            }
        }
        currentStep++;
    }

    private void updateTabs() {
        // Tab preferences are touched only when at least one donor has tabs and the target is a
        // WELL or SCHEME template, each of which has its own preference table; otherwise the step
        // just advances.
        if (!donorUsage.values().stream().allMatch(blockTemplateUsage -> blockTemplateUsage.tabs.isEmpty()) && (target.getType() == BlockType.WELL || target.getType() == BlockType.SCHEME)) {
            String tableName;
            switch (target.getType()) {
                case WELL -> tableName = sbdb.DBTableName("CHTPREF_BLK");
                case SCHEME -> tableName = sbdb.DBTableName("CHTPREF_SCH");
                default -> {
                    currentStep++;
                    return;
                }
            }
            // select and delete any items where user has target and donation block on same well
            String sql = "SELECT user_id, well_id FROM " + tableName;
            sql += " WHERE ";
            // Matches rows for any donor; donors 12 and 15 give "BLOCK_ID=12 OR BLOCK_ID=15".
            sql += StringUtils.join(donors.stream().map(b -> "BLOCK_ID=" + b.getID()).toList(), " OR ");
            // Two statements are needed because rs from the first stays open while the second runs
            // the per-row lookup and delete.
            try (Statement stmt = sbdb.getDatabase().createStatement();
                 Statement targetStmt = sbdb.getDatabase().createStatement();
            ) {
                ResultSet rs = stmt.executeQuery(sbdb.modQuery(sql));
                while (rs.next()) {
                    int userID = rs.getInt("user_id");
                    int wellID = rs.getInt("well_id");

                    boolean exists = false;
                    ResultSet rsTarget = targetStmt.executeQuery(sbdb.modQuery("SELECT block_id FROM " + tableName + " WHERE block_id=" + target.getID()
                            + " AND user_id=" + userID + " AND well_id=" + wellID));
                    if (rsTarget.next()) {
                        exists = true;
                    }
                    // The lookup result is closed before targetStmt is reused for the delete.
                    rsTarget.close();

                    // When the user already has the target on this well, that user's donor rows
                    // for the well are removed, so the UPDATE below cannot leave two target rows
                    // for one user and well. For example, user 3 with donor 12 and target 20 on
                    // well 10 loses the donor row, while user 3 with only donor 12 on well 11
                    // keeps it, and that row is rewritten to 20 below.
                    if (exists) {
                        String sqlDelete = "DELETE FROM " + tableName + " WHERE user_id=" + userID + " AND well_id=" + wellID + " AND (";
                        sqlDelete += StringUtils.join(donors.stream().map(b -> "BLOCK_ID=" + b.getID()).toList(), " OR ");
                        sqlDelete += ")";
                        int nRows = targetStmt.executeUpdate(sbdb.modQuery(sqlDelete));
                        System.out.println("Chart pref blocks deleted: " + nRows);
                    }
                }
                sbdb.commit();
            } catch (SQLException e) {
                sbdb.doRollback();
                LOGGER.log(Level.SEVERE, "Error querying/deleting open tabs", e);
                super.setResult(new ProcessResult(ResultType.FAIL, "Error querying/deleting open tabs: " + e.getMessage()));
            }

            // chart_preferences can now update safely
            String sqlUpd = "UPDATE " + tableName + " SET BLOCK_ID=" + target.getID() + " WHERE ";
            sqlUpd += StringUtils.join(donors.stream().map(b -> "BLOCK_ID=" + b.getID()).toList(), " OR ");
            // Runs in its own statement and transaction after the delete pass has committed.
            try (Statement stmt = sbdb.getDatabase().createStatement()) {
                stmt.executeUpdate(sbdb.modQuery(sqlUpd));
                sbdb.commit();
            } catch (SQLException e) {
                sbdb.doRollback();
                LOGGER.log(Level.SEVERE, "Error updating open tabs", e);
                super.setResult(new ProcessResult(ResultType.FAIL, "Error updating open tabs: " + e.getMessage()));
            }
            currentStep++;
            return;
        }
        currentStep++;
    }

    /**
     * Donors whose deletion was committed; its size is reported in the success message.
     */
    private final List<BlockTemplateParent> deletedBlocks = new LinkedList<>();

    private void deleteDonors() {
        // Each donor is deleted and committed separately, so when one fails, those before it stay
        // deleted and the step stops with FAIL.
        for (BlockTemplateParent donor : donors) {
            try {
                chartManager.deleteTemplate(donor);
                sbdb.commit();
                deletedBlocks.add(donor);
            } catch (SQLException | SBException | SBPermissionException e) {
                sbdb.doRollback();
                LOGGER.log(Level.SEVERE, "Error deleting template: " + donor.getName(), e);
                super.setResult(new ProcessResult(ResultType.FAIL, "Error deleting template: " + e.getMessage()));
                return;
            }
        }
        // success
        String successMessage = "Merge successful.\n" + deletedBlocks.size() + " block templates deleted.\n" + chartsUpdated.size() + " charts updated.";
        super.setResult(new ProcessResult(ResultType.SUCCESS, successMessage));
    }
}
