package model3;

/**
 * A well interpretation version: header, line of correlation, and the interpreted items.
 */
public class WellInterp extends util.SBObservable {

    // ==== core: header, LOC, observers ====

    private final Well well;
    private final InterpHdr header;
    private LOC loc;
    /** Set by Well.loadInterp once the version's data are loaded. */
    boolean loaded;

    WellInterp(Well well, InterpHdr header) {
        this.well = well;
        this.header = header;
    }

    Well getWell() {
        return well;
    }

    public InterpHdr getHeader() {
        return header;
    }

    /** The line of correlation, null when the version has none in the well (or it is not loaded yet). */
    public LOC getLOC() {
        return loc;
    }

    /** (Re)loads the line of correlation of this version in the well with that id (table LOC_NODE). */
    public void loadLOC(int wellID) throws java.sql.SQLException {
        SBdb db = well.getDataModel();
        java.util.List<com.stratadata.model3.wellinterp.LOCNode> nodes = new java.util.ArrayList<>();
        // The nodes reach LOC sorted by depth, then age. The well id comes from the argument, not
        // from this interpretation's well.
        String sql = "SELECT depth,age,node_type FROM " + db.DBTableName("LOC_NODE") + " WHERE well_id=" + wellID
                + " AND interp_id=" + header.getInterpID() + " ORDER BY depth,age";
        try (java.sql.Statement stmt = db.getDatabase().createStatement();
             java.sql.ResultSet rs = stmt.executeQuery(db.modQuery(sql))) {
            while (rs.next()) {
                nodes.add(new com.stratadata.model3.wellinterp.LOCNode(rs.getDouble("depth"), rs.getDouble("age"),
                        rs.getInt("node_type")));
            }
        }
        // With no rows, getLOC returns null rather than an empty LOC.
        loc = nodes.isEmpty() ? null : new LOC(nodes);
    }

    /** Copies the line of correlation of the database interpretation into this workspace version, replacing any here. */
    public void fillLOC(WellInterp dbInterp) throws java.sql.SQLException {
        // Only rows of this well and version are copied. The LOC is then reloaded from this
        // workspace before observers are told.
        well.getDataModel().copyRows(dbInterp.well.getDataModel(), "LOC_NODE",
                "well_id=" + well.getWellID() + " AND interp_id=" + header.getInterpID());
        loadLOC(well.getWellID());
        setChanged();
        notifyObservers(17);
    }

    // ==== comments: biocoms, intcoms ====

    /** Biostratigraphic and interval comments, loaded on first use. */
    private java.util.List<Biocom> biocoms;
    private java.util.List<Intcom> intcoms;

    /** The biostratigraphic comments in order of their top sample's depth (table BIOCOM). */
    public synchronized java.util.List<Biocom> getComments() throws java.sql.SQLException {
        if (biocoms == null) {
            Well well = getWell();
            SBdb db = well.getDataModel();
            java.util.List<Biocom> list = new java.util.ArrayList<>();
            String sql = "SELECT samp_id,base_samp_id,disc,analyst_id,text FROM " + db.DBTableName("BIOCOM") + " WHERE interp_id="
                    + getHeader().getInterpID() + " AND well_id=" + well.getWellID();
            try (java.sql.Statement stmt = db.getDatabase().createStatement(); java.sql.ResultSet rs = stmt.executeQuery(db.modQuery(sql))) {
                while (rs.next()) {
                    Biocom.Builder b = new Biocom.Builder(db, com.stratadata.model3.Discipline.getDisc(rs.getString("disc")),
                            rs.getInt("analyst_id"), well.getSample(rs.getInt("samp_id")), rs.getString("text"));
                    // base_samp_id is checked with getObject because getInt would return 0 for
                    // NULL.
                    if (rs.getObject("base_samp_id") != null) {
                        b.baseSample(well.getSample(rs.getInt("base_samp_id")));
                    }
                    list.add(b.build());
                }
            }
            // The query has no ORDER BY, so the order is set here.
            list.sort(java.util.Comparator.comparingDouble(b -> b.getTopSample().getDepth()));
            biocoms = list;
        }
        return biocoms;
    }

    /** The biostratigraphic comments of the discipline with that code. */
    public java.util.List<Biocom> getComments(char disc) throws java.sql.SQLException {
        // Returns a new unmodifiable list. The codes are compared as chars.
        return getComments().stream().filter(b -> b.getDiscID() == disc).toList();
    }

    /** The general interval comments (type 0). */
    public java.util.List<Intcom> getIntcoms() {
        return getIntcoms(0);
    }

    /** The interval comments of that type (0, or the scheme type of the zones they describe) by top depth. */
    public synchronized java.util.List<Intcom> getIntcoms(int igdType) {
        // The cache holds comments of every type, and each call filters it. SQLException is
        // rethrown unchecked here, unlike in getComments.
        if (intcoms == null) {
            Well well = getWell();
            SBdb db = well.getDataModel();
            java.util.List<Intcom> list = new java.util.ArrayList<>();
            String sql = "SELECT igd_type,top_depth,base_depth,comments FROM " + db.DBTableName("INTCOM") + " WHERE interp_id="
                    + getHeader().getInterpID() + " AND well_id=" + well.getWellID() + " ORDER BY top_depth,base_depth";
            try (java.sql.Statement stmt = db.getDatabase().createStatement(); java.sql.ResultSet rs = stmt.executeQuery(db.modQuery(sql))) {
                while (rs.next()) {
                    Intcom.Builder b = new Intcom.Builder(db, rs.getInt("igd_type"), rs.getDouble("top_depth"));
                    // A NULL base_depth reads as 0.
                    b.baseDepth(rs.getDouble("base_depth"));
                    b.comments(rs.getString("comments"));
                    list.add(b.build());
                }
            } catch (java.sql.SQLException e) {
                throw model3.exception.SuppressedSQLException.withoutRollback(e);
            }
            intcoms = list;
        }
        return intcoms.stream().filter(c -> c.getIGDType() == igdType).toList();
    }

    /** Copies interval comments of the database into this workspace interpretation of the well. */
    public void fillIntcoms(WsWell wsWell, java.util.List<Intcom> list) throws java.sql.SQLException {
        SBdb ws = wsWell.getDataModel();
        for (Intcom c : list) {
            // A comment is skipped only if one with the same type, top, base and text exists;
            // depths are compared with exact ==. The cache is refreshed only after the loop, so
            // repeated entries within the list are each inserted.
            boolean present = getIntcoms(c.getIGDType()).stream().anyMatch(o -> o.getTopDepth() == c.getTopDepth()
                    && o.getBaseDepth() == c.getBaseDepth() && java.util.Objects.equals(o.getComments(), c.getComments()));
            if (!present) {
                c.insert(ws, getHeader().getInterpID(), wsWell.getWellID());
            }
        }
        // Dropping the cache makes the next getIntcoms reload, including the rows just inserted.
        synchronized (this) {
            intcoms = null;
        }
        setChanged();
        notifyObservers(22);
    }

    /**
     * Copies biostratigraphic comments of the database into this workspace interpretation of the well, replacing
     * any there by the same analyst in the same discipline at the same sample; with fillSamples their samples are
     * copied first.
     */
    public void fillBiocoms(WsWell wsWell, java.util.List<Biocom> list, boolean fillSamples) throws java.sql.SQLException {
        SBdb ws = wsWell.getDataModel();
        for (Biocom b : list) {
            ws.setLinkedDb(b.getDataModel());
            if (fillSamples) {
                // Samples are copied before the comment row that refers to them.
                wsWell.fillSample(b.getTopSample().getSampID());
                if (b.getBaseSample() != null) {
                    wsWell.fillSample(b.getBaseSample().getSampID());
                }
            }
            // The key has no well_id, and disc is quoted as a single character. Deleting first
            // makes the insert replace a comment rather than add a second one.
            String sql = "DELETE FROM " + ws.DBTableName("BIOCOM") + " WHERE interp_id=" + getHeader().getInterpID() + " AND samp_id="
                    + b.getTopSample().getSampID() + " AND analyst_id=" + b.getAnalyst() + " AND disc='" + b.getDiscID() + "'";
            try (java.sql.Statement stmt = ws.getDatabase().createStatement()) {
                stmt.executeUpdate(ws.modQuery(sql));
            }
            b.insert(ws, getHeader().getInterpID());
        }
        synchronized (this) {
            biocoms = null;
        }
        setChanged();
        notifyObservers(19);
    }

    // ==== zones, schemes, events, SQ picks, faults, environments ====

    /** Zones, events, SQ picks, environments and faults, loaded on first use and dropped when the workspace is filled. */
    private java.util.List<IGDIntervalZone> zones;
    private java.util.List<WellEvent> events;
    private java.util.List<SQPick> sqPicks;
    private java.util.List<IGDIntervalEnv> envs;
    private java.util.List<Fault> faults;

    /**
     * This targets this interpretation's own well. Workspace writes in fillRow build their own
     * condition with the workspace well's id.
     */
    private String interpWhere() {
        return " WHERE interp_id=" + getHeader().getInterpID() + " AND well_id=" + getWell().getWellID();
    }

    private java.util.List<Object[]> rows(String table, String... cols) throws java.sql.SQLException {
        SBdb db = getWell().getDataModel();
        java.util.List<Object[]> list = new java.util.ArrayList<>();
        try (java.sql.Statement stmt = db.getDatabase().createStatement();
                java.sql.ResultSet rs = stmt.executeQuery(db.modQuery("SELECT " + String.join(",", cols) + " FROM " + db.DBTableName(table) + interpWhere()))) {
            while (rs.next()) {
                Object[] row = new Object[cols.length];
                for (int i = 0; i < cols.length; i++) {
                    // Values are read by position, so row[i] holds cols[i].
                    row[i] = rs.getObject(i + 1);
                }
                list.add(row);
            }
        }
        return list;
    }

    private static int num(Object o) {
        // NULL becomes 0, so a missing id is looked up as 0.
        return o == null ? 0 : ((Number) o).intValue();
    }

    /**
     * SQLException becomes SuppressedSQLException without rollback. Any other exception, including
     * a runtime one, is wrapped in IllegalStateException.
     */
    private static <T> java.util.List<T> unchecked(java.util.concurrent.Callable<java.util.List<T>> c) {
        try {
            return c.call();
        } catch (java.sql.SQLException e) {
            throw model3.exception.SuppressedSQLException.withoutRollback(e);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Zones with the same top depth are ordered by ascending hierarchy level.
     */
    private static final java.util.Comparator<IGDIntervalZone> ZONE_ORDER = java.util.Comparator
            .comparingDouble((IGDIntervalZone z) -> z.getTopSample().getDepth()).thenComparingInt(IGDIntervalZone::getHier);

    /** Every zone of the interpretation (table IGD_INTERVAL), by top depth then hierarchy level. */
    private synchronized java.util.List<IGDIntervalZone> zones() throws java.sql.SQLException {
        if (zones == null) {
            Well well = getWell();
            SBdb db = well.getDataModel();
            java.util.List<IGDIntervalZone> list = new java.util.ArrayList<>();
            for (Object[] r : rows("IGD_INTERVAL", "zone_id", "sch_id", "top_samp", "base_samp", "top_bnd", "base_bnd", "upp_zone", "low_zone")) {
                list.add(new IGDIntervalZone(num(r[0]), db.getIGDScheme(num(r[1])), well.getSample(num(r[2])), well.getSample(num(r[3])),
                        num(r[4]), num(r[5]), num(r[6]), num(r[7])));
            }
            list.sort(ZONE_ORDER);
            zones = list;
        }
        return zones;
    }

    /** The zones of one interval type. */
    public java.util.List<IGDIntervalZone> getIGDList(int igdType) throws java.sql.SQLException {
        // The range 0 to Integer.MAX_VALUE takes every hierarchy level.
        return getIGDList(igdType, 0, 0, Integer.MAX_VALUE);
    }

    /** The zones of one interval type and scheme (every scheme for 0). */
    public java.util.List<IGDIntervalZone> getIGDList(int igdType, int schID) {
        // Same as the four-argument form, but an SQLException comes out unchecked.
        return unchecked(() -> getIGDList(igdType, schID, 0, Integer.MAX_VALUE));
    }

    /** The zones of one interval type and scheme (every scheme for 0) whose hierarchy level lies in a range. */
    public java.util.List<IGDIntervalZone> getIGDList(int igdType, int schID, int minHier, int maxHier) throws java.sql.SQLException {
        java.util.List<IGDIntervalZone> list = new java.util.ArrayList<>();
        for (IGDIntervalZone z : zones()) {
            // A schID of 0 matches any scheme. Both ends of the hierarchy range are included.
            if (z.getIGDType() == igdType && (schID == 0 || z.getSchID() == schID) && z.getHier() >= minHier && z.getHier() <= maxHier) {
                list.add(z);
            }
        }
        return list;
    }

    /** The biozones of one discipline, in one scheme (every scheme for 0). */
    public java.util.List<IGDIntervalZone> getBiozones(int schID, com.stratadata.model3.Discipline disc) throws java.sql.SQLException {
        return getBiozones(schID, disc, 0, Integer.MAX_VALUE);
    }

    /** The biozones of one discipline and scheme (every scheme for 0) whose hierarchy level lies in a range. */
    public java.util.List<IGDIntervalZone> getBiozones(int schID, com.stratadata.model3.Discipline disc, int minHier, int maxHier)
            throws java.sql.SQLException {
        java.util.List<IGDIntervalZone> list = getIGDList(4, schID, minHier, maxHier);
        // getIGDList returns a new list, so removeIf leaves the cache intact. Schemes with no
        // discipline are always dropped.
        list.removeIf(z -> z.getScheme().getDisc() == null || com.stratadata.model3.Discipline.getDisc(z.getScheme().getDisc()) != disc);
        return list;
    }

    /** Ids of the biozone schemes of one discipline that have zones in this interpretation. */
    public java.util.Collection<Integer> getBiozoneSchemes(com.stratadata.model3.Discipline disc) throws java.sql.SQLException {
        // The insertion-ordered set keeps each id once, in zone order.
        java.util.Set<Integer> ids = new java.util.LinkedHashSet<>();
        for (IGDIntervalZone z : getBiozones(0, disc)) {
            ids.add(z.getSchID());
        }
        return ids;
    }

    /** The schemes of one interval type that have zones in this interpretation. */
    public java.util.List<IGDScheme> getIGDSchemes(int igdType) throws java.sql.SQLException {
        java.util.Set<IGDScheme> set = new java.util.LinkedHashSet<>();
        for (IGDIntervalZone z : getIGDList(igdType)) {
            set.add(z.getScheme());
        }
        return new java.util.ArrayList<>(set);
    }

    /**
     * The columns for the zones of one interval type in this well: one per hierarchy level that has zones here
     * (every level of the type when none has), titled with the level's name.
     */
    public IGDColMap getColMap(int wellID, int igdType) throws java.sql.SQLException {
        // Only this interpretation's own well is accepted.
        if (wellID != getWell().getWellID()) {
            throw new IllegalArgumentException("Well " + wellID + " is not the well of this interpretation");
        }
        // The sorted set gives one column per level, in ascending order.
        java.util.TreeSet<Integer> hiers = new java.util.TreeSet<>();
        for (IGDIntervalZone z : getIGDList(igdType)) {
            hiers.add(z.getHier());
        }
        if (hiers.isEmpty()) {
            // With no zones, levels 1 to getNHier(igdType, true) are all shown.
            for (int h = 1; h <= IGDIntervalZone.getNHier(igdType, true); h++) {
                hiers.add(h);
            }
        }
        java.util.List<IGDColMap.Column> cols = new java.util.ArrayList<>();
        for (int h : hiers) {
            cols.add(new IGDColMap.Column(h, h, IGDIntervalZone.getHierName(igdType, h)));
        }
        return new IGDColMap(cols);
    }

    /** The events of the interpretation (table WELLEVENT), by event id. */
    public synchronized java.util.List<WellEvent> getEvents() {
        if (events == null) {
            events = unchecked(() -> {
                Well well = getWell();
                SBdb db = well.getDataModel();
                java.util.List<WellEvent> list = new java.util.ArrayList<>();
                for (Object[] r : rows("WELLEVENT", "samp_id", "ev_id", "ev_type", "conf", "disc")) {
                    // ev_type must be an EventType constant name, which fillEvents writes with
                    // name(). conf is an integer that fillEvents writes with getDBint.
                    list.add(new WellEvent(well.getSample(num(r[0])), db.getSBEvent(num(r[1])),
                            com.stratadata.model3.event.EventType.valueOf((String) r[2]),
                            com.stratadata.model3.scheme.Confidence.getConfidence(num(r[3])), (String) r[4], well.getWellUnits()));
                }
                list.sort(java.util.Comparator.comparingInt(e -> e.getEvent().getEvID()));
                return list;
            });
        }
        return events;
    }

    /** The events in order of their samples' depth. */
    public java.util.List<WellEvent> getEventsByDepth() {
        // Sorting a copy keeps the cached list in event-id order.
        java.util.List<WellEvent> list = new java.util.ArrayList<>(getEvents());
        list.sort(java.util.Comparator.comparingDouble(e -> e.getSample().getDepth()));
        return list;
    }

    /** The surfaces picked in the interpretation (table SQPICK), in order of depth. */
    public synchronized java.util.List<SQPick> getSQPicks() throws java.sql.SQLException {
        if (sqPicks == null) {
            Well well = getWell();
            SBdb db = well.getDataModel();
            java.util.List<SQPick> list = new java.util.ArrayList<>();
            try (java.sql.Statement stmt = db.getDatabase().createStatement();
                    java.sql.ResultSet rs = stmt.executeQuery(db.modQuery("SELECT p.samp_id,p.surface_id,p.bnd,p.observed,p.questionable,p.inf_name,s.sch_id FROM "
                            + db.DBTableName("SQPICK") + " p, " + db.DBTableName("SURFACE") + " s" + interpWhere().replace(" interp_id", " p.interp_id")
                            .replace(" well_id", " p.well_id") + " AND p.surface_id=s.surface_id"))) {
                while (rs.next()) {
                    list.add(new SQPick(well.getSample(rs.getInt(1)), db.getIGDScheme(rs.getInt(7)).getSurface(rs.getInt(2)), rs.getInt(3),
                            rs.getBoolean(4), rs.getBoolean(5), rs.getString(6)));
                }
            }
            list.sort(java.util.Comparator.comparingDouble(p -> p.getSample().getDepth()));
            sqPicks = list;
        }
        return sqPicks;
    }

    /** The sequence schemes of the surfaces picked in the interpretation. */
    public java.util.List<IGDScheme> getSequenceSchemes() throws java.sql.SQLException {
        java.util.Set<IGDScheme> set = new java.util.LinkedHashSet<>();
        for (SQPick p : getSQPicks()) {
            set.add(p.getSurface().getScheme());
        }
        return new java.util.ArrayList<>(set);
    }

    /** The environment intervals of the interpretation (table IGD_ENV), by top depth. */
    public synchronized java.util.List<IGDIntervalEnv> getEnvs() {
        if (envs == null) {
            envs = unchecked(() -> {
                Well well = getWell();
                SBdb db = well.getDataModel();
                java.util.List<IGDIntervalEnv> list = new java.util.ArrayList<>();
                for (Object[] r : rows("IGD_ENV", "top_samp", "base_samp", "envsch_id", "up", "ud")) {
                    list.add(new IGDIntervalEnv(well.getSample(num(r[0])), well.getSample(num(r[1])), db.getEnvScheme(num(r[2])), num(r[3]), num(r[4])));
                }
                list.sort(java.util.Comparator.comparingDouble(e -> e.getTopSample().getDepth()));
                return list;
            });
        }
        return envs;
    }

    /** The faults of the interpretation (table FAULT), by depth. */
    public synchronized java.util.List<Fault> getFaults() throws java.sql.SQLException {
        if (faults == null) {
            Well well = getWell();
            java.util.List<Fault> list = new java.util.ArrayList<>();
            for (Object[] r : rows("FAULT", "fault_id", "samp_id", "bnd", "throw_m", "label")) {
                // A NULL throw_m reads as 0.
                list.add(new Fault(num(r[0]), well.getSample(num(r[1])), com.stratadata.model3.scheme.Boundary.getBnd(num(r[2])),
                        r[3] == null ? 0 : ((Number) r[3]).doubleValue(), (String) r[4], getHeader().getInterpID()));
            }
            list.sort(java.util.Comparator.comparingDouble(f -> f.getSample().getDepth()));
            faults = list;
        }
        return faults;
    }

    /**
     * Writes one row of a workspace table for this interpretation of a workspace well, after deleting the row with the
     * same key; with replace false an existing row is kept.
     */
    private void fillRow(WsWell wsWell, boolean replace, String table, String[] keys, Object[] keyValues, String[] cols, Object[] values)
            throws java.sql.SQLException {
        SBdb ws = wsWell.getDataModel();
        StringBuilder where = new StringBuilder(" WHERE interp_id=" + getHeader().getInterpID() + " AND well_id=" + wsWell.getWellID());
        for (String k : keys) {
            where.append(" AND ").append(k).append("=?");
        }
        // Both statements use the same key condition and the same parameter values.
        try (java.sql.PreparedStatement q = ws.getDatabase().prepareStatement(ws.modQuery("SELECT COUNT(*) FROM " + ws.DBTableName(table) + where));
                java.sql.PreparedStatement d = ws.getDatabase().prepareStatement(ws.modQuery("DELETE FROM " + ws.DBTableName(table) + where))) {
            for (int i = 0; i < keys.length; i++) {
                q.setObject(i + 1, keyValues[i]);
                d.setObject(i + 1, keyValues[i]);
            }
            try (java.sql.ResultSet rs = q.executeQuery()) {
                // COUNT(*) always returns exactly one row.
                rs.next();
                // With replace false, an existing row is kept and nothing is inserted. Otherwise
                // the delete runs, with no effect when the count is 0.
                if (rs.getInt(1) > 0 && !replace) {
                    return;
                }
            }
            d.executeUpdate();
        }
        // The number of placeholders is 2 + keys + cols; WELLEVENT, for example, gets 2 + 3 + 2 =
        // 7. keyValues and values must match keys and cols in length and order.
        String sql = "INSERT INTO " + ws.DBTableName(table) + " (interp_id,well_id," + String.join(",", keys) + "," + String.join(",", cols)
                + ") VALUES (?,?" + ",?".repeat(keys.length + cols.length) + ")";
        try (java.sql.PreparedStatement ins = ws.getDatabase().prepareStatement(ws.modQuery(sql))) {
            ins.setInt(1, getHeader().getInterpID());
            ins.setInt(2, wsWell.getWellID());
            for (int i = 0; i < keys.length; i++) {
                ins.setObject(3 + i, keyValues[i]);
            }
            for (int i = 0; i < cols.length; i++) {
                ins.setObject(3 + keys.length + i, values[i]);
            }
            ins.executeUpdate();
        }
    }

    private void filled(Object what) {
        // Only zones, events, SQ picks and faults are dropped. Observers are told after the lock
        // is released, with the copied array as the argument.
        synchronized (this) {
            zones = null;
            events = null;
            sqPicks = null;
            faults = null;
        }
        setChanged();
        notifyObservers(what);
    }

    /** Copies events of a database interpretation, with their samples and dictionary events, into this workspace interpretation. */
    public void fillEvents(WsWell wsWell, boolean replace, WellEvent... dbEvents) throws java.sql.SQLException {
        SBdb ws = wsWell.getDataModel();
        for (WellEvent e : dbEvents) {
            // The sample and the dictionary event go into the workspace before the row that refers
            // to them.
            wsWell.fillSample(e.getSampID());
            ws.fillEvent(e.getEvent().getDb(), e.getEvent());
            fillRow(wsWell, replace, "WELLEVENT", new String[] {"samp_id", "ev_id", "ev_type"},
                    new Object[] {e.getSampID(), e.getEvent().getEvID(), e.getTypeObj().name()},
                    new String[] {"conf", "disc"}, new Object[] {e.getConfidence().getDBint(), e.disc});
        }
        filled(dbEvents);
    }

    /** Copies SQ picks of a database interpretation, with their samples and schemes, into this workspace interpretation. */
    public void fillWorkspace(WsWell wsWell, boolean replace, SQPick... dbPicks) throws java.sql.SQLException {
        SBdb ws = wsWell.getDataModel();
        for (SQPick p : dbPicks) {
            wsWell.fillSample(p.getSample().getSampID());
            ws.fillIGDScheme(p.getSurface().getScheme().getDatabase(), p.getSurface().getSchID());
            fillRow(wsWell, replace, "SQPICK", new String[] {"samp_id", "surface_id"}, new Object[] {p.getSample().getSampID(), p.getSurface().getSurfaceID()},
                    new String[] {"bnd", "observed", "questionable", "inf_name"}, new Object[] {p.getBndInt(), p.isObserved(), p.isQuestionable(), p.getInfName()});
        }
        filled(dbPicks);
    }

    /** Copies faults of a database interpretation, with their samples, into this workspace interpretation. */
    public void fillWorkspace(WsWell wsWell, boolean replace, Fault... dbFaults) throws java.sql.SQLException {
        for (Fault f : dbFaults) {
            wsWell.fillSample(f.getSample().getSampID());
            fillRow(wsWell, replace, "FAULT", new String[] {"fault_id"}, new Object[] {f.getFaultID()},
                    new String[] {"samp_id", "bnd", "throw_m", "label"}, new Object[] {f.getSample().getSampID(), f.getBnd().getBndInt(), f.getThrow(), f.getLabel()});
        }
        filled(dbFaults);
    }

    /** Copies zones of a database interpretation, with their samples and schemes, into this workspace interpretation. */
    public void fillIntervals(WsWell wsWell, boolean replace, IGDIntervalZone... dbZones) throws java.sql.SQLException {
        SBdb ws = wsWell.getDataModel();
        for (IGDIntervalZone z : dbZones) {
            // Both boundary samples are copied, as well as the scheme, before the zone row.
            wsWell.fillSample(z.getTopID());
            wsWell.fillSample(z.getBaseID());
            ws.fillIGDScheme(z.getScheme().getDatabase(), z.getSchID());
            fillRow(wsWell, replace, "IGD_INTERVAL", new String[] {"zone_id"}, new Object[] {z.zoneID},
                    new String[] {"sch_id", "top_samp", "base_samp", "top_bnd", "base_bnd", "upp_zone", "low_zone"},
                    new Object[] {z.getSchID(), z.getTopID(), z.getBaseID(), z.getTopBndInt(), z.getBaseBndInt(), z.getUppZone(), z.getLowZone()});
        }
        filled(dbZones);
    }
}
