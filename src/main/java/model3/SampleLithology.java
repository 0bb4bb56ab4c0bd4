package model3;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * The lithology description of a sample (table SAMPLE_LITH): its lithologies with percentages,
 * largest first.
 */
public class SampleLithology {

    private final List<SampleLithologyUnit> units;

    private SampleLithology(List<SampleLithologyUnit> units) {
        this.units = units;
    }

    /** Loads the lithology of the sample with the given id (empty if none is recorded). */
    public static SampleLithology load(SBdb db, int sampleID) throws SQLException {
        // When no row is recorded, the list stays empty and toString gives "".
        List<SampleLithologyUnit> units = new ArrayList<>();
        Lithdesc dict = db.getLithdesc();
        try (Statement stmt = db.getDatabase().createStatement();
                ResultSet rs = stmt.executeQuery(db.modQuery("SELECT lith_id, percent FROM "
                        + db.DBTableName("SAMPLE_LITH") + " WHERE sample_id=" + sampleID
                        + " ORDER BY percent DESC, lith_id"))) {
            while (rs.next()) {
                // getFloat gives 0 for a NULL percent.
                units.add(new SampleLithologyUnit(dict.getLithology(rs.getInt("lith_id")), rs.getFloat("percent")));
            }
        }
        return new SampleLithology(units);
    }

    /**
     * Returns the held list itself, so a caller's changes show here.
     */
    public List<SampleLithologyUnit> getLithology() {
        return units;
    }

    @Override
    public String toString() {
        return units.stream().map(SampleLithologyUnit::toString).collect(Collectors.joining(", "));
    }
}
