package model3;

/**
 * The workspace copy of a well: its fill methods copy data from a well of the connected database.
 */
public class WsWell extends Well {

    // ==== core ====

    /** The well of the data model in the current row of a query on WELLS. */
    WsWell(SBdb sbdb, java.sql.ResultSet rs) throws java.sql.SQLException {
        super(sbdb, rs);
    }

    /**
     * Copies the deviation survey of the well (with plan, the planned one) from the database this workspace is
     * filled from, replacing the one here.
     */
    public void fillTVD(boolean plan) throws java.sql.SQLException {
        // The boolean goes into the condition as true or false, so only the survey of the asked
        // kind is copied.
        getDataModel().copyRows(getDataModel().getLinkedDb(), "DEVSURVEY", "well_id=" + getWellID() + " AND plan=" + plan);
        // Runs after the copy, so the list for that kind is built again from the rows just copied.
        resetTVDlist(plan);
    }

    // ==== samples ====

    /**
     * Copies the database sample with that id (the same id here) into this workspace well, with its lithology
     * description left in the database; nothing happens when it is here already.
     */
    public void fillSample(Integer sampID) throws java.sql.SQLException {
        // A sample already here is not copied again, so no second row with the same id is made.
        if (getSample(sampID) != null) {
            return;
        }
        getDataModel().copyRows(getDataModel().getLinkedDb(), "SAMPLE", "samp_id=" + sampID);
        // Samples are read again before the notice, so getSample below finds the new one and
        // observers are handed it.
        initSamples();
        setChanged();
        notifyObservers(getSample(sampID));
    }

    // ==== markers ====

    /** Adds copies of database markers to this workspace well (table MARKER). */
    public void fillMarkers(java.util.List<SeismicMarker> list) throws java.sql.SQLException {
        SBdb ws = getDataModel();
        try (java.sql.PreparedStatement ins = ws.getDatabase().prepareStatement(ws.modQuery("INSERT INTO " + ws.DBTableName("MARKER")
                + " (well_id,depth,name,colour) VALUES (?,?,?,?)"))) {
            for (SeismicMarker m : list) {
                // The workspace well's id, not that of the well the marker came from.
                ins.setInt(1, getWellID());
                ins.setFloat(2, m.getDepth());
                ins.setString(3, m.getName());
                // Keeps only the red, green and blue bits and drops alpha: opaque red, getRGB()
                // 0xFFFF0000 (a negative int), is stored as 0xFF0000 = 16711680.
                ins.setInt(4, m.getColour().getRGB() & 0xFFFFFF);
                ins.executeUpdate();
            }
        }
        // The cached markers are cleared under this object's lock, so the next read includes the
        // new rows.
        synchronized (this) {
            markers = null;
        }
        setChanged();
        notifyObservers(24);
    }

    // ==== lithology, cores, casing ====

    /** Copies interpreted lithology items, and the dictionary entries they use, into this workspace well. */
    public void fillLithology(java.util.List<LithBase> list) throws java.sql.SQLException {
        SBdb ws = getDataModel();
        for (LithBase li : list) {
            // The dictionary entry is added before the item, so the copied item refers to an entry
            // that exists in the workspace.
            ws.getLithdesc().add(li.getLithology());
            li.copyTo(ws).insert(getWellID());
        }
        // Cleared so the intervals are read again with the copied items.
        lithIntervals = null;
    }

    /** Copies casing points into this workspace well. */
    public void fillCasing(java.util.List<CasingPoint> points) throws java.sql.SQLException {
        SBdb ws = getDataModel();
        try (java.sql.PreparedStatement ps = ws.getDatabase().prepareStatement(ws.modQuery("INSERT INTO "
                + ws.DBTableName("CASING") + " (well_id, depth, diameter) VALUES (?,?,?)"))) {
            for (CasingPoint p : points) {
                ps.setInt(1, getWellID());
                ps.setDouble(2, p.getDepth());
                ps.setString(3, p.getDiameter());
                ps.executeUpdate();
            }
        }
        // Cleared so the casing is read again with the new rows.
        casing = null;
    }

    /**
     * Copies cored intervals (with the core shift of their well when withShift) and core photographs (with their
     * stored images) into this workspace well; either list may be null.
     */
    public void fillCores(java.util.List<CoredInterval> list, java.util.List<CoreImage> images, boolean withShift)
            throws java.sql.SQLException {
        SBdb ws = getDataModel();
        java.sql.Connection con = ws.getDatabase();
        if (list != null) {
            for (CoredInterval c : list) {
                // One statement per core, because each core's audit values are written into the
                // SQL text.
                try (java.sql.PreparedStatement ps = con.prepareStatement(ws.modQuery("INSERT INTO "
                        + ws.DBTableName("CORES") + " (well_id, corenum, top_depth, base_depth, recovered, "
                        + Audit.sqlFieldString() + ") VALUES (?,?,?,?,?," + c.getAudit().sqlInsert(ws, null) + ")"))) {
                    ps.setInt(1, getWellID());
                    ps.setString(2, c.getCorenum());
                    ps.setDouble(3, c.getTopDepth());
                    ps.setDouble(4, c.getBaseDepth());
                    // Recovered is stored as "Y" or "N".
                    ps.setString(5, c.getRecovered() ? "Y" : "N");
                    ps.executeUpdate();
                }
            }
            // The shift is taken from the well of the first interval, so all intervals should come
            // from one well. An empty list copies no shift.
            if (withShift && !list.isEmpty()) {
                com.stratadata.model3.well.CoreShift shift = list.get(0).well.getCoreShiftObj();
                try (java.sql.PreparedStatement ps = con.prepareStatement(ws.modQuery("INSERT INTO "
                        + ws.DBTableName("CORE_SHIFT") + " (well_id, depth, shift) VALUES (?,?,?)"))) {
                    for (int i = 0; i < shift.size(); i++) {
                        ps.setInt(1, getWellID());
                        ps.setDouble(2, shift.get(i).getDepth());
                        ps.setFloat(3, shift.get(i).getShift());
                        ps.executeUpdate();
                    }
                }
                coreShift = null;
            }
            cores = null;
        }
        if (images != null) {
            for (CoreImage img : images) {
                try (java.sql.PreparedStatement ps = con.prepareStatement(ws.modQuery("INSERT INTO "
                        + ws.DBTableName("CORE_IMAGE") + " (well_id, image_id, top_depth, base_depth) VALUES (?,?,?,?)"))) {
                    ps.setInt(1, getWellID());
                    ps.setInt(2, img.getImageID());
                    ps.setDouble(3, img.getTopDepth());
                    ps.setDouble(4, img.getBaseDepth());
                    ps.executeUpdate();
                }
                // The image record is copied from the data model of the image's own well under the
                // same id, so the image_id just inserted finds its record here.
                ws.copyRows(img.well.getDataModel(), "IMAGE_RECORD", "image_id=" + img.getImageID());
            }
            coreImages = null;
        }
    }
}
