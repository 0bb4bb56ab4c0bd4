package model3;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

/** The taxon dictionary of one data model (tables TAXON and GENUS), each taxon read once and kept by id. */
public class TaxonService {
    private final SBdb sbdb;
    private final Map<Integer, Taxon> taxa = new HashMap<>();

    TaxonService(SBdb sbdb) {
        this.sbdb = sbdb;
    }

    /** The taxon with that species id, null when there is none. */
    synchronized Taxon getTaxon(int specID) throws SQLException {
        // containsKey rather than a null check, because an id with no taxon is cached as null and
        // must not be queried again.
        if (!taxa.containsKey(specID)) {
            String sql = "SELECT " + com.stratadata.model3.taxon.Taxon.FIELDS + " FROM " + sbdb.DBTableName("TAXON") + " t LEFT JOIN "
                    + sbdb.DBTableName("GENUS") + " g ON g.gen_id=t.gen_id WHERE t.spec_id=" + specID;
            try (Statement stmt = sbdb.getDatabase().createStatement(); ResultSet rs = stmt.executeQuery(sbdb.modQuery(sql))) {
                // Only the first row is used. An id without a row is stored as null, so every
                // later call returns null without a query.
                taxa.put(specID, rs.next() ? new Taxon(sbdb, rs) : null);
            }
        }
        return taxa.get(specID);
    }

    public Optional<com.stratadata.model3.taxon.Taxon> findTaxon(int specID) throws SQLException {
        return Optional.ofNullable(getTaxon(specID));
    }
}
