package model3.exception;

import java.sql.SQLException;

import model3.ConnectionProvider;

/**
 * An SQLException carried unchecked out of methods that declare none.
 */
public class SuppressedSQLException extends RuntimeException {

    private SuppressedSQLException(String message, SQLException cause) {
        super(message, cause);
    }

    /**
     * Keeps the original message and leaves any open transaction as it is.
     */
    public static SuppressedSQLException withoutRollback(SQLException e) {
        return new SuppressedSQLException(e.getMessage(), e);
    }

    /** Rolls back the provider's open transaction and wraps the exception. */
    public static SuppressedSQLException withRollback(String message, SQLException e, ConnectionProvider provider) {
        // The rollback comes before the wrapping, so the transaction is undone before the
        // exception leaves the caller.
        provider.doRollback();
        return new SuppressedSQLException(message, e);
    }
}
