package model3;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The taxon under its older name: every taxon the data model hands out is one of these, so callers of either name
 * get the one implementation, {@link com.stratadata.model3.taxon.Taxon}.
 */
public class Taxon extends com.stratadata.model3.taxon.Taxon {
    private final SBdb sbdb;

    /**
     * Takes the row's fields through the parent and keeps the data model, so that getLink can
     * reach the database it is linked to.
     */
    Taxon(SBdb sbdb, ResultSet rs) throws SQLException {
        super(rs);
        this.sbdb = sbdb;
    }

    /** The taxon with the same id in the database this workspace was filled from; null when there is none. */
    public Taxon getLink() throws SQLException {
        SBdb db = sbdb.getLinkedDb();
        return db != null ? db.getTaxon(getSpecID()) : null;
    }
}
