/*
 * Loads every block template on a Swing background thread and hands the result to an optional
 * consumer once loading is done. doInBackground opens its own connection, queries through one
 * statement, commits and closes both. done() runs on the event dispatch thread and passes the
 * loaded collection to the consumer; if loading or the consumer throws, the exception is logged
 * and nothing is rethrown.
 */
package ixtenix.core;

import java.sql.Connection;
import java.sql.Statement;
import java.util.Collection;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingWorker;

import model3.SBdb;

public class BlockTemplateBulkLoadTask extends SwingWorker<Collection<BlockTemplateParent>, Void> {

    private static final Logger LOGGER = Logger.getLogger(BlockTemplateBulkLoadTask.class.getName());

    private final ChartManager chartManager;
    private final Consumer<Collection<BlockTemplateParent>> onComplete;

    public BlockTemplateBulkLoadTask(ChartManager chartManager, Consumer<Collection<BlockTemplateParent>> onComplete) {
        this.chartManager = chartManager;
        this.onComplete = onComplete;
    }

    @Override
    protected Collection<BlockTemplateParent> doInBackground() throws Exception {
        SBdb sbdb = chartManager.sbdb;

        // Uses a new connection from SBdb rather than the manager's own; try-with-resources closes
        // the statement and then the connection, even when loading fails.
        try (Connection conn = sbdb.getNewConnection()) {

            try (Statement stmt = conn.createStatement()) {
                Collection<BlockTemplateParent> templates = BlockTemplateLoadingHelper.loadAllBlockTemplates(chartManager, sbdb, stmt);
                // Commits before returning, so the connection is closed with no open transaction.
                conn.commit();
                LOGGER.log(Level.INFO, "Preloaded {0} block templates", templates.size());
                return templates;
            }

        }

    }

    @Override
    public void done() {
        if (onComplete != null) {
            try {
                // get() rethrows a failure from doInBackground wrapped in ExecutionException; that
                // case, and any exception thrown by the consumer, ends in the log, and the
                // consumer is not called when loading failed.
                onComplete.accept(get());
            } catch (Exception ex) {
                LOGGER.log(Level.SEVERE, "Exception sending results to consumer", ex);
            }
        }
    }

}
