package model3;

import java.util.List;

/**
 * The columns in which the zones of one interval type are drawn: each column (numbered from 1) holds a range of
 * hierarchy levels and has a title.
 */
public class IGDColMap {

    /**
     * Holds hierarchy levels minHier to maxHier.
     */
    record Column(int minHier, int maxHier, String title) {
    }

    private final List<Column> columns;

    IGDColMap(List<Column> columns) {
        this.columns = columns;
    }

    public int getSize() {
        return columns.size();
    }

    /**
     * Columns are numbered from 1, so column c is element c - 1; column 0 throws
     * IndexOutOfBoundsException.
     */
    public int getMinhier(int column) {
        return columns.get(column - 1).minHier();
    }

    public int getMaxhier(int column) {
        return columns.get(column - 1).maxHier();
    }

    public String getColTitle(int column) {
        return columns.get(column - 1).title();
    }
}
