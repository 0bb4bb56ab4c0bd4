package util.process;

import java.sql.SQLException;

/**
 * A change in two steps: the database step runs inside the caller's transaction, and the model step applies the
 * change to the objects in memory once that transaction has been committed.
 */
public interface ModelProcess {

    /**
     * This runs inside the caller's transaction, before the commit.
     */
    void doDatabaseProcess() throws SQLException;

    /**
     * Call this only after that transaction has been committed. It declares no checked exception.
     */
    void doModelProcess();

    /** A process with nothing to do. */
    static ModelProcess emptyProcess() {
        // Each call returns a new instance.
        return new ModelProcess() {
            @Override
            public void doDatabaseProcess() {
                // nothing to change in the database
            }

            @Override
            public void doModelProcess() {
                // nothing to change in the model
            }
        };
    }
}
