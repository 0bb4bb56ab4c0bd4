package model3;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * An interval comment of an interpretation (table INTCOM): text over a depth range (metres), either a general
 * comment (type 0) or one on the zones of a scheme type.
 */
public class Intcom {
    private final int igdType;
    private final double topDepth;
    private final double baseDepth;
    private final String comments;

    private Intcom(Builder b) {
        igdType = b.igdType;
        topDepth = b.topDepth;
        baseDepth = b.baseDepth;
        comments = b.comments;
    }

    /** Stores the comment for that interpretation of the well in the data model given. */
    void insert(SBdb target, int interpID, int wellID) throws SQLException {
        // The table name comes from the target data model, so the comment can be written into a
        // model other than the one it was built for.
        String sql = "INSERT INTO " + target.DBTableName("INTCOM")
                + " (interp_id,well_id,igd_type,top_depth,base_depth,comments) VALUES (?,?,?,?,?,?)";
        // One insert per call; no commit is made here.
        try (PreparedStatement pStmt = target.getDatabase().prepareStatement(target.modQuery(sql))) {
            pStmt.setInt(1, interpID);
            pStmt.setInt(2, wellID);
            pStmt.setInt(3, igdType);
            pStmt.setDouble(4, topDepth);
            pStmt.setDouble(5, baseDepth);
            pStmt.setString(6, comments);
            pStmt.executeUpdate();
        }
    }

    int getIGDType() {
        return igdType;
    }

    public double getTopDepth() {
        return topDepth;
    }

    public double getBaseDepth() {
        return baseDepth;
    }

    public String getComments() {
        return comments;
    }

    @Override
    public String toString() {
        return comments;
    }

    /** A comment being made up (its data model is null for chart templates); it ends where it starts until given a base. */
    public static class Builder {
        private final int igdType;
        private final double topDepth;
        private double baseDepth;
        /**
         * Starts as "" rather than null, so a builder whose text is never set stores an empty
         * comment.
         */
        private String comments = "";

        public Builder(SBdb sbdb, int igdType, double topDepth) {
            this.igdType = igdType;
            this.topDepth = topDepth;
            // Until baseDepth() is called, top and base are equal and the interval has no
            // thickness.
            this.baseDepth = topDepth;
        }

        public void baseDepth(double depth) {
            baseDepth = depth;
        }

        public void comments(String text) {
            comments = text;
        }

        /**
         * Package-private: only this package turns a builder into a comment.
         */
        Intcom build() {
            return new Intcom(this);
        }

        public double getTopDepth() {
            return topDepth;
        }

        public double getBaseDepth() {
            return baseDepth;
        }

        public String getComment() {
            return comments;
        }
    }
}
