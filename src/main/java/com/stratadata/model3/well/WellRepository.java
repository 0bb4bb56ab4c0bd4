/*
 * Turns the well iterator of SBdb into a typed iterator: each well of the list is cast to this
 * repository's class and collected before iterating, so a SQLException is raised here, wrapped
 * unchecked.
 */
package com.stratadata.model3.well;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import model3.SBdb;
import model3.Well;
import model3.exception.SuppressedSQLException;

/** Finds the wells of a data model. */
public class WellRepository<T extends Well> {
    private final SBdb sbdb;
    private final Class<T> type;

    public WellRepository(SBdb sbdb, Class<T> type) {
        this.sbdb = sbdb;
        this.type = type;
    }

    /** The wells of the well list, in id order. */
    public Iterator<T> getWellListWells(int wellListID) {
        try {
            List<T> wells = new ArrayList<>();
            // A well of another class makes type.cast throw ClassCastException.
            sbdb.getWellIterator(wellListID).forEachRemaining(w -> wells.add(type.cast(w)));
            return wells.iterator();
        } catch (SQLException e) {
            throw SuppressedSQLException.withoutRollback(e);
        }
    }
}
