package model3;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * JDBC access to one database: the shared connection (autocommit off), table names and statements
 * as the database wants them, new ids and the transaction calls.
 */
public abstract class ConnectionProvider {
    private static final Logger LOGGER = Logger.getLogger(ConnectionProvider.class.getName());

    private final String jdbcUrl;
    private final Connection connection;
    private final Map<String, Integer> lastIDs = new HashMap<>();

    protected ConnectionProvider(String jdbcUrl) throws SQLException {
        this.jdbcUrl = jdbcUrl;
        // Opened once here; if it fails, the constructor throws.
        this.connection = getNewConnection();
    }

    /** The shared connection; callers close their statements, never the connection. */
    public Connection getDatabase() {
        return connection;
    }

    /** A further connection to the same database (autocommit off) that the caller closes. */
    public Connection getNewConnection() throws SQLException {
        Connection conn = DriverManager.getConnection(jdbcUrl);
        // Autocommit is off, so nothing is stored until commit(), and doRollback() discards
        // uncommitted work.
        conn.setAutoCommit(false);
        return conn;
    }

    /** The table's name in SQL: on H2 the logical name itself. */
    public String DBTableName(String name) {
        return name;
    }

    /** The statement as the database takes it: H2 runs the callers' SQL unchanged. */
    public String modQuery(String sql) {
        return sql;
    }

    /** The next free id of a table: one above the largest stored or already handed out, at least 1. */
    public synchronized int nextControl(String table, String idField, Statement stmt) throws SQLException {
        int next;
        // MAX over an empty table is NULL, which getInt reads as 0, so the first id is 1.
        try (ResultSet rs = stmt.executeQuery(modQuery("SELECT MAX(" + idField + ") AS max FROM " + DBTableName(table)))) {
            rs.next();
            next = Math.max(1, rs.getInt("max") + 1);
        }
        // Upper-cased, so differently cased names share one counter.
        String key = (table + "." + idField).toUpperCase();
        // Stays above the last id handed out, so two calls before either insert get different ids.
        next = Math.max(next, lastIDs.getOrDefault(key, 0) + 1);
        lastIDs.put(key, next);
        return next;
    }

    public int nextControl(String table, String idField) throws SQLException {
        try (Statement stmt = connection.createStatement()) {
            return nextControl(table, idField, stmt);
        }
    }

    public void commit() throws SQLException {
        connection.commit();
    }

    public void doRollback() {
        try {
            connection.rollback();
        } catch (SQLException e) {
            LOGGER.log(Level.WARNING, "Rollback failed", e);
        }
    }
}
