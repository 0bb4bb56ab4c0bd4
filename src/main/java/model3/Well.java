package model3;

/**
 * A well: header, ids and names, depth units, and its lazily loaded data.
 */
public class Well extends util.SBObservable implements Comparable<Well> {

    // ==== core: header, ids, interpretations, depth lists, curves ====

    private final SBdb sbdb;
    private final int wellID;
    private final WellHeader header;
    /** The interpretation versions loaded so far by id. */
    private final java.util.Map<Integer, WellInterp> interps = new java.util.LinkedHashMap<>();
    /**
     * Index 0 holds the actual deviation survey and index 1 the planned one.
     */
    private final TVDList[] tvdLists = new TVDList[2];
    private TWTList twtList;
    private com.stratadata.model3.well.curve.CurveService curveService;

    /** The well of the data model in the current row of a query on WELLS. */
    Well(SBdb sbdb, java.sql.ResultSet rs) throws java.sql.SQLException {
        this.sbdb = sbdb;
        this.wellID = rs.getInt("well_id");
        this.header = new WellHeader(rs);
    }

    public SBdb getDataModel() {
        return sbdb;
    }

    public int getWellID() {
        return wellID;
    }

    public WellHeader getHeader() {
        return header;
    }

    public String getWellName() {
        return header.name;
    }

    public String getWellCode() {
        return header.code;
    }

    /** The depth units the well is shown in: 'M' or 'F'. */
    public char getWellUnits() {
        return header.units;
    }

    /** 'W' for a well, 'O' for an outcrop. */
    public char getType() {
        return header.type;
    }

    public com.stratadata.model3.well.SectionType getSectionType() {
        return header.getSectionType();
    }

    /** By name, then by id. */
    @Override
    public int compareTo(Well o) {
        // String.valueOf turns a null name into "null" so the comparison cannot throw. Ties fall
        // back to the id, so different wells never compare as equal.
        int c = String.CASE_INSENSITIVE_ORDER.compare(String.valueOf(getWellName()), String.valueOf(o.getWellName()));
        return c != 0 ? c : Integer.compare(wellID, o.wellID);
    }

    @Override
    public String toString() {
        return getWellName();
    }

    /**
     * Loads the list of the well's interpretation versions: version 0 and those in table WELL_INTERP, keeping the
     * ones already loaded.
     */
    public synchronized void loadInterps() throws java.sql.SQLException {
        // Version 0 goes in first, so it is there even when WELL_INTERP does not list it. In a
        // workspace this may also write its row.
        getAddInterp(sbdb.getInterp(0));
        String sql = "SELECT i.interp_id,i.descr FROM " + sbdb.DBTableName("WELL_INTERP") + " w JOIN "
                + sbdb.DBTableName("INTERP") + " i ON i.interp_id=w.interp_id WHERE w.well_id=" + wellID
                + " ORDER BY i.interp_id";
        try (java.sql.Statement stmt = sbdb.getDatabase().createStatement();
             java.sql.ResultSet rs = stmt.executeQuery(sbdb.modQuery(sql))) {
            while (rs.next()) {
                int id = rs.getInt("interp_id");
                // Versions already in the map are left alone, so existing WellInterp objects and
                // their loaded data survive a reload.
                if (!interps.containsKey(id)) {
                    interps.put(id, new WellInterp(this, sbdb.interpHdr(id, rs)));
                }
            }
        }
    }

    /**
     * The interpretation version with that id, once listed by loadInterps or added by getAddInterp; id 0 (or less),
     * the version every well has, is always there.
     */
    public synchronized WellInterp getInterp(int interpID) throws util.SBException {
        // Any id below 0 is looked up as version 0.
        WellInterp interp = interps.get(Math.max(interpID, 0));
        // Version 0 is added on demand. Any other version must have been loaded or added first.
        if (interp == null && interpID <= 0) {
            try {
                interp = getAddInterp(sbdb.getInterp(0));
            } catch (java.sql.SQLException e) {
                throw new util.SBException("Reading the interpretation header failed", e);
            }
        }
        if (interp == null) {
            throw new util.SBException("Interpretation " + interpID + " is not loaded in well " + getWellName());
        }
        return interp;
    }

    /**
     * The interpretation version of that header, added to the well when new (in a workspace also to its table
     * WELL_INTERP); null for no header.
     */
    public synchronized WellInterp getAddInterp(InterpHdr hdr) throws java.sql.SQLException {
        if (hdr == null) {
            return null;
        }
        WellInterp interp = interps.get(hdr.getInterpID());
        if (interp == null) {
            interp = new WellInterp(this, hdr);
            interps.put(hdr.getInterpID(), interp);
            if (!sbdb.isConnected()) { // a workspace keeps the list of the versions filled into it
                try (java.sql.Statement stmt = sbdb.getDatabase().createStatement()) {
                    // MERGE keyed on the pair leaves a single row, however many times the same
                    // version is added.
                    stmt.executeUpdate(sbdb.modQuery("MERGE INTO " + sbdb.DBTableName("WELL_INTERP")
                            + " (well_id,interp_id) KEY (well_id,interp_id) VALUES (" + wellID + "," + hdr.getInterpID() + ")"));
                }
            }
        }
        return interp;
    }

    /** Whether the interpretation version with that id is here with its data loaded. */
    public synchronized boolean hasInterpLoaded(int interpID) {
        WellInterp interp = interps.get(interpID);
        return interp != null && interp.loaded;
    }

    /** Loads the data of the interpretation version (its line of correlation) unless loaded already. */
    public void loadInterp(WellInterp interp) throws java.sql.SQLException {
        if (interp != null && !interp.loaded) {
            interp.loadLOC(wellID);
            // The flag is set only after loadLOC returns, so a failed load is tried again on the
            // next call.
            interp.loaded = true;
        }
    }

    /** The well's interpretation versions loaded so far. */
    public synchronized java.util.Iterator<WellInterp> getInterpIterator() {
        // Returns an iterator over a copy, so versions added during iteration neither show up nor
        // cause a ConcurrentModificationException.
        return java.util.List.copyOf(interps.values()).iterator();
    }

    /** The deviation survey, or with plan the planned one; loaded on first use, empty when there is none. */
    public synchronized TVDList getTVDlist(boolean plan) throws java.sql.SQLException {
        int i = plan ? 1 : 0;
        if (tvdLists[i] == null) {
            tvdLists[i] = TVDList.load(this, plan);
        }
        return tvdLists[i];
    }

    /** The time-depth table, loaded on first use. */
    public synchronized TWTList getTWTlist() throws java.sql.SQLException {
        if (twtList == null) {
            twtList = TWTList.load(this);
        }
        return twtList;
    }

    /** Drops the loaded deviation survey so that it is read again. */
    synchronized void resetTVDlist(boolean plan) {
        // Only the survey chosen by plan is dropped; the other stays loaded.
        tvdLists[plan ? 1 : 0] = null;
    }

    public synchronized com.stratadata.model3.well.curve.CurveService getCurveService() {
        if (curveService == null) {
            curveService = new com.stratadata.model3.well.curve.CurveService(sbdb, wellID);
        }
        return curveService;
    }

    // ==== samples, analyses, taxa ====

    /** Samples in depth order, loaded on first use; analyses and analyst headers likewise. */
    private java.util.List<Sample> samples;
    private java.util.List<Smpdtl> analyses;
    private java.util.List<AnalystHeader> analystHeaders;

    /** (Re)loads the well's samples; its analyses and analyst headers are read again when next asked for. */
    public synchronized void initSamples() throws java.sql.SQLException {
        // The list is built locally and assigned at the end, so a failing query leaves the
        // previous samples in place.
        java.util.List<Sample> list = new java.util.ArrayList<>();
        SBdb db = getDataModel();
        String sql = "SELECT " + Sample.FIELDS + " FROM " + db.DBTableName("SAMPLE") + " WHERE well_id=" + getWellID()
                + " ORDER BY depth,samp_id";
        try (java.sql.Statement stmt = db.getDatabase().createStatement(); java.sql.ResultSet rs = stmt.executeQuery(db.modQuery(sql))) {
            while (rs.next()) {
                list.add(new Sample(db, rs));
            }
        }
        samples = list;
        // The cached analyses refer to the old sample list, so they are read again on next use.
        analyses = null;
        analystHeaders = null;
    }

    /** The samples in order of their stored depth. */
    public synchronized java.util.List<Sample> getSamples() throws java.sql.SQLException {
        if (samples == null) {
            initSamples();
        }
        return samples;
    }

    /** The samples in order of the depth they are plotted at (see {@link #getDepth(Sample, boolean, boolean)}). */
    public java.util.List<Sample> getSamples(boolean correctDepths, boolean correctCuttings) throws java.sql.SQLException {
        // Sorts a copy, so the cached list keeps its stored-depth order.
        java.util.List<Sample> list = new java.util.ArrayList<>(getSamples());
        // Each plotted depth is worked out once before sorting. List.sort is stable, so samples at
        // equal plotted depth keep their stored order.
        java.util.Map<Sample, Double> depths = new java.util.HashMap<>();
        for (Sample s : list) {
            depths.put(s, getDepth(s, correctDepths, correctCuttings));
        }
        list.sort(java.util.Comparator.comparing(depths::get));
        return list;
    }

    /** The sample with that id, null when the well has none. */
    Sample getSample(int sampID) throws java.sql.SQLException {
        for (Sample s : getSamples()) {
            if (s.getSampID() == sampID) {
                return s;
            }
        }
        return null;
    }

    /** The shallowest sample depth (metres), 0 without samples. */
    public double getTopSampleDepth() throws java.sql.SQLException {
        // Relies on the stored depth order, so this is the uncorrected depth.
        return getSamples().isEmpty() ? 0 : getSamples().get(0).getDepth();
    }

    /** The deepest sample depth (metres), 0 without samples. */
    public double getBaseSampleDepth() throws java.sql.SQLException {
        return getSamples().isEmpty() ? 0 : getSamples().get(getSamples().size() - 1).getDepth();
    }

    /**
     * The depth a sample is plotted at: with correctDepths moved by the core shift, cuttings only when
     * correctCuttings too (they do not come from the cores).
     */
    public double getDepth(Sample sample, boolean correctDepths, boolean correctCuttings) throws java.sql.SQLException {
        // Cuttings (type CU) move only when correctCuttings is also set.
        if (correctDepths && (sample.getType() != com.stratadata.model3.well.sample.SampleType.CU || correctCuttings)) {
            return getCorrectedDepth(sample.getDepth());
        }
        return sample.getDepth();
    }

    /** The sample plotted deepest, null without samples. */
    public Sample getBaseSample(boolean correctDepths, boolean correctCuttings) throws java.sql.SQLException {
        java.util.List<Sample> list = getSamples(correctDepths, correctCuttings);
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }

    /** The sample plotted nearest the depth, if within the tolerance (metres); otherwise null. */
    public Sample getSampleNearest(float depth, float tolerance, boolean correctDepths, boolean correctCuttings)
            throws java.sql.SQLException {
        // Infinite bounds let every sample compete.
        Sample nearest = getSampleNearestWithinRange(depth, correctDepths, correctCuttings, Float.NEGATIVE_INFINITY, Float.POSITIVE_INFINITY);
        // The tolerance is inclusive: a sample exactly that far away is still returned.
        return nearest != null && Math.abs(getDepth(nearest, correctDepths, correctCuttings) - depth) <= tolerance ? nearest : null;
    }

    /** The sample plotted nearest the depth among those plotted between minDepth and maxDepth; null if none is. */
    public Sample getSampleNearestWithinRange(float depth, boolean correctDepths, boolean correctCuttings, float minDepth, float maxDepth)
            throws java.sql.SQLException {
        Sample nearest = null;
        double best = Double.MAX_VALUE;
        for (Sample s : getSamples()) {
            double d = getDepth(s, correctDepths, correctCuttings);
            // Both bounds are inclusive. With strict less-than, the first of two equally near
            // samples in stored order wins.
            if (d >= minDepth && d <= maxDepth && Math.abs(d - depth) < best) {
                best = Math.abs(d - depth);
                nearest = s;
            }
        }
        return nearest;
    }

    /**
     * The analyses in sample depth order, of one discipline (null for all), one analyst (abbreviation, null for
     * all) and one suite number (0 for all).
     */
    public java.util.List<Smpdtl> getAnalyses(com.stratadata.model3.Discipline disc, String analyst, int analyNo)
            throws util.SBException, java.sql.SQLException {
        java.util.List<Smpdtl> all;
        // Only the cache fill runs under the lock; the filtering works on the list taken while the
        // lock was held.
        synchronized (this) {
            if (analyses == null) {
                analyses = Smpdtl.load(this, getSamples());
            }
            all = analyses;
        }
        java.util.List<Smpdtl> list = new java.util.ArrayList<>();
        for (Smpdtl d : all) {
            // Analyst abbreviations are compared case-sensitively.
            if ((disc == null || d.getDiscipline() == disc) && (analyst == null || analyst.equals(d.getAnalystAbr()))
                    && (analyNo == 0 || analyNo == d.getAnalyNo())) {
                list.add(d);
            }
        }
        return list;
    }

    /** As {@link #getAnalyses(com.stratadata.model3.Discipline, String, int)}, the discipline by its code (0 for all). */
    public java.util.List<Smpdtl> getAnalyses(char disc, String analyst, int analyNo) throws util.SBException, java.sql.SQLException {
        com.stratadata.model3.Discipline d = com.stratadata.model3.Discipline.getDisc(disc);
        // Code 0 means all disciplines; any other unknown code throws rather than matching
        // everything.
        if (d == null && disc != 0) {
            throw new util.SBException("Unknown discipline '" + disc + "'");
        }
        return getAnalyses(d, analyst, analyNo);
    }

    /** The headers of the well's analysis suites (table ANALYSTHDR). */
    public synchronized java.util.List<AnalystHeader> getAnalystHeaders() throws java.sql.SQLException {
        if (analystHeaders == null) {
            java.util.List<AnalystHeader> list = new java.util.ArrayList<>();
            SBdb db = getDataModel();
            String sql = "SELECT analyst_id,disc,analy_no,abnsch_id FROM " + db.DBTableName("ANALYSTHDR") + " WHERE well_id="
                    + getWellID() + " ORDER BY disc,analyst_id,analy_no";
            try (java.sql.Statement stmt = db.getDatabase().createStatement(); java.sql.ResultSet rs = stmt.executeQuery(db.modQuery(sql))) {
                while (rs.next()) {
                    // The analyst is stored by user id and kept here by abbreviation, which is
                    // what matches and getAnalyses compare.
                    list.add(new AnalystHeader(db.getUser(rs.getInt("analyst_id")).getAbr(),
                            com.stratadata.model3.Discipline.getDisc(rs.getString("disc")), rs.getInt("analy_no"), rs.getInt("abnsch_id")));
                }
            }
            analystHeaders = list;
        }
        return analystHeaders;
    }

    /** The header of an analyst's suite in a discipline, null when there is none; reload reads the headers again. */
    public AnalystHeader getAnalystHeader(String analyst, char disc, int analyNo, boolean reload) throws java.sql.SQLException {
        if (reload) {
            // The reload only clears the cache; the loop below reads the headers again.
            synchronized (this) {
                analystHeaders = null;
            }
        }
        for (AnalystHeader h : getAnalystHeaders()) {
            if (h.matches(analyst, disc, analyNo)) {
                return h;
            }
        }
        return null;
    }

    /**
     * Adds to the map, by species id, every taxon found in the well's analyses of the discipline (code), by one
     * analyst (user id, 0 for all) in one suite (0 for all).
     */
    public void fillTaxonList(java.util.HashMap<Integer, Taxon> taxa, char disc, int analystID, int analyNo)
            throws java.sql.SQLException, util.SBException {
        // An analyst id of 0 or less selects all analysts.
        String analyst = analystID > 0 ? getDataModel().getUser(analystID).getAbr() : null;
        for (Smpdtl d : getAnalyses(disc, analyst, analyNo)) {
            for (TaxonOcc occ : d.getOccurUnsorted()) {
                // Entries already in the map stay; a species seen again is put again under the
                // same id.
                taxa.put(occ.getSpecID(), occ.getTaxon());
            }
        }
    }

    // ==== markers and other events ====

    /** The seismic markers, loaded on first use; reset when the workspace copy is filled. */
    Markers markers;

    public synchronized Markers getMarkers() {
        if (markers == null) {
            markers = new Markers(this);
        }
        return markers;
    }

    // ==== lithology, grain size, cores, casing, images ====

    /** Loaded on first use; reset to null when a workspace copy is filled. */
    java.util.List<LithBase> lithIntervals;
    GrainSizeList grainSize;
    Cores cores;
    java.util.List<CoreImage> coreImages;
    Casing casing;
    com.stratadata.model3.well.CoreShift coreShift;

    /** The interpreted lithology: intervals and qualifiers in order of top depth. */
    public java.util.List<LithBase> getLithIntervals() throws java.sql.SQLException {
        if (lithIntervals == null) {
            lithIntervals = LithBase.load(getDataModel(), getWellID());
        }
        return lithIntervals;
    }

    public GrainSizeList getGrainSize() throws java.sql.SQLException {
        if (grainSize == null) {
            // The list is assigned only after a complete load, so a failed load leaves null and is
            // retried next time.
            GrainSizeList gsl = new GrainSizeList();
            gsl.load(getDataModel(), getWellID());
            grainSize = gsl;
        }
        return grainSize;
    }

    /**
     * The edit that adds the built qualifier to the interpreted lithology (stored and committed, observers told
     * with the qualifier); nothing happens before its doEdits(), and undo removes the qualifier again.
     */
    public util.SbugsCompoundEdit addLithInterval(LithQualifier.Builder builder) throws java.sql.SQLException {
        // The qualifier is built once: redo inserts this same object, undo deletes it, and a later
        // redo inserts it again.
        LithQualifier qual = builder.build();
        java.util.List<LithBase> list = getLithIntervals();
        util.SbugsCompoundEdit edit = new util.SbugsCompoundEdit();
        edit.addEdit(new javax.swing.undo.AbstractUndoableEdit() {
            // The edit starts as not done, so the first doEdits runs redo and the edit can then be
            // undone.
            private boolean done;

            @Override
            public boolean canUndo() {
                return done;
            }

            @Override
            public boolean canRedo() {
                return !done;
            }

            @Override
            public void redo() {
                try {
                    // The write and the commit come before the list changes, so a failed write
                    // leaves the list and observers untouched. The failure is rolled back and
                    // rethrown unchecked.
                    qual.insert(getWellID());
                    qual.db.commit();
                } catch (java.sql.SQLException e) {
                    throw model3.exception.SuppressedSQLException.withRollback("Adding " + qual, e, qual.db);
                }
                int i = 0;
                // The qualifier goes after every interval with the same or a shallower top, which
                // keeps the list in top-depth order.
                while (i < list.size() && list.get(i).getTopDepth() <= qual.getTopDepth()) {
                    i++;
                }
                list.add(i, qual);
                done = true;
                setChanged();
                notifyObservers(qual);
            }

            @Override
            public void undo() {
                try {
                    qual.delete();
                    qual.db.commit();
                } catch (java.sql.SQLException e) {
                    throw model3.exception.SuppressedSQLException.withRollback("Removing " + qual, e, qual.db);
                }
                // Removes the qualifier by equality from the same list it was added to.
                list.remove(qual);
                done = false;
                setChanged();
                notifyObservers(qual);
            }

            @Override
            public String getPresentationName() {
                return "Add " + qual;
            }
        });
        return edit;
    }

    public Cores getCores() throws java.sql.SQLException, util.SBException {
        return loadedCores();
    }

    /**
     * Declares only SQLException, so getCoreNumber can call it and rethrow unchecked.
     */
    private Cores loadedCores() throws java.sql.SQLException {
        if (cores == null) {
            Cores c = new Cores(getDataModel());
            c.load(this);
            cores = c;
        }
        return cores;
    }

    /** The number of the core whose interval holds the depth, "" when none does. */
    public String getCoreNumber(float depth) {
        try {
            for (CoredInterval core : loadedCores().getList()) {
                // Both ends are inclusive. Where cored intervals touch or overlap, the first one
                // in list order wins.
                if (depth >= core.getTopDepth() && depth <= core.getBaseDepth()) {
                    return core.getCorenum();
                }
            }
            return "";
        } catch (java.sql.SQLException e) {
            // The method declares no checked exception, so a read failure is rethrown unchecked
            // without a rollback.
            throw model3.exception.SuppressedSQLException.withoutRollback(e);
        }
    }

    public com.stratadata.model3.well.CoreShift getCoreShiftObj() throws java.sql.SQLException {
        if (coreShift == null) {
            coreShift = com.stratadata.model3.well.CoreShift.load(getDataModel(), getWellID());
        }
        return coreShift;
    }

    /** The core depth moved by the well's core shift at that depth. */
    public double getCorrectedDepth(double depth) throws java.sql.SQLException {
        // The shift is looked up at the uncorrected depth: 1000 m with a shift of 2.5 there gives
        // 1002.5 m.
        return depth + getCoreShiftObj().getShift(depth);
    }

    /** The core photographs in order of top depth. */
    public java.util.List<CoreImage> getCoreImages() throws java.sql.SQLException {
        if (coreImages == null) {
            coreImages = CoreImage.load(this);
        }
        return coreImages;
    }

    public Casing getCasing() throws java.sql.SQLException {
        if (casing == null) {
            Casing c = new Casing(getDataModel());
            c.load(getWellID());
            casing = c;
        }
        return casing;
    }
}
