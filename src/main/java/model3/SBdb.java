package model3;

import com.stratadata.model3.user.Userdef;

import java.awt.Color;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import model3.exception.SuppressedSQLException;
import model3.project.WellList;
import model3.project.WellListService;

import util.SBPermissionException;

/**
 * The handle on one data model: the connected database (H2 over JDBC) or a disconnected workspace.
 */
public class SBdb extends ConnectionProvider {

    // ==== core: connection, ids, users, transactions ====

    private final boolean connected;
    private final int userID;
    private final Map<Integer, Userdef> users = new HashMap<>();
    private final WellListService wellListService = new WellListService(this);

    /**
     * Opens the database at the JDBC URL as the user with that abbreviation, who is added to USERDEF when new.
     * An empty database first gets the schema.
     */
    public SBdb(String jdbcUrl, String userAbr) throws SQLException {
        this(jdbcUrl, userAbr, true);
    }

    /**
     * connected is false only for workspaces made by newWorkspace.
     */
    private SBdb(String jdbcUrl, String userAbr, boolean connected) throws SQLException {
        super(jdbcUrl);
        this.connected = connected;
        try (Statement stmt = getDatabase().createStatement()) {
            boolean empty;
            // The schema script runs only when the current schema has no tables at all. A database
            // that has any tables is left untouched.
            try (ResultSet rs = stmt.executeQuery(
                    "SELECT count(*) AS n FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA=CURRENT_SCHEMA")) {
                rs.next();
                empty = rs.getInt("n") == 0;
            }
            if (empty) {
                stmt.execute("RUNSCRIPT FROM 'classpath:/schema.sql'");
            }
        }
        // A null abbreviation (a workspace) gives user 0 and no USERDEF row. An unknown
        // abbreviation gets the next control id and a new row.
        int id = userAbr == null ? 0 : getUserID(userAbr);
        if (userAbr == null || id > 0) {
            this.userID = id;
        } else {
            this.userID = nextControl("USERDEF", "usr_id");
            try (PreparedStatement pStmt = getDatabase().prepareStatement(
                    modQuery("INSERT INTO " + DBTableName("USERDEF") + " (usr_id,abr) VALUES (?,?)"))) {
                pStmt.setInt(1, userID);
                pStmt.setString(2, userAbr);
                pStmt.executeUpdate();
            }
        }
        // Commits the new USERDEF row before the handle is returned, so later rollbacks by callers
        // cannot remove it.
        commit();
    }

    /** A disconnected workspace over its own private in-memory database with the same schema; it has no user (0). */
    public static SBdb newWorkspace() {
        try {
            // A random UUID gives each workspace its own named H2 in-memory database, so two
            // workspaces never share tables.
            return new SBdb("jdbc:h2:mem:ws-" + UUID.randomUUID(), null, false);
        } catch (SQLException e) {
            throw SuppressedSQLException.withoutRollback(e);
        }
    }

    /** True for the database, false for a workspace. */
    public boolean isConnected() {
        return connected;
    }

    /** The id of the user who opened the database. */
    public int getUserID() {
        return userID;
    }

    /** The id of the user with that abbreviation, 0 when there is none. */
    public int getUserID(String abr) throws SQLException {
        String sql = "SELECT usr_id FROM " + DBTableName("USERDEF") + " WHERE abr=?";
        try (PreparedStatement pStmt = getDatabase().prepareStatement(modQuery(sql))) {
            pStmt.setString(1, abr);
            try (ResultSet rs = pStmt.executeQuery()) {
                return rs.next() ? rs.getInt("usr_id") : 0;
            }
        }
    }

    /** The user with that id, null when there is none. */
    public synchronized Userdef getUser(int usrID) throws SQLException {
        // Only users that are found get cached. A missing id is queried again on the next call.
        Userdef u = users.get(usrID);
        if (u == null) {
            String sql = "SELECT abr,colour FROM " + DBTableName("USERDEF") + " WHERE usr_id=" + usrID;
            try (Statement stmt = getDatabase().createStatement(); ResultSet rs = stmt.executeQuery(modQuery(sql))) {
                if (!rs.next()) {
                    return null;
                }
                // The colour column is read as a packed RGB int.
                u = new Userdef(usrID, rs.getString("abr"), new Color(rs.getInt("colour")));
            }
            users.put(usrID, u);
        }
        return u;
    }

    /** Copies the user of database db with that id into this workspace, unless it is there already. */
    public void fillUser(SBdb db, int usrID) throws SQLException {
        // Since a missing user is not cached here, the copied row is seen by the next getUser
        // call.
        if (db.getUser(usrID) != null && getUser(usrID) == null) {
            copyRows(db, "USERDEF", "usr_id=" + usrID);
        }
    }

    public WellListService getWellListService() {
        return wellListService;
    }

    /** The project's default well list (its id is the project's), made when missing. */
    public WellList getDefaultWellList(int projID) throws SQLException {
        return wellListService.getDefaultWellList(projID);
    }

    /** Adds the well to the project's default well list; the user must be allowed to write the project. */
    public void addWellToProject(Well well, int projID) throws SQLException, SBPermissionException {
        try (Statement stmt = getDatabase().createStatement()) {
            // The permission check uses its own statement, which is closed before the well is
            // added.
            if (!canWriteProject(projID, stmt)) {
                throw new SBPermissionException("You may not add wells to project " + projID);
            }
        }
        wellListService.addWell(well, projID);
    }

    /**
     * True when the user may write the project: in a workspace, when the project is not restricted (acm 0), or
     * when PROJECT_ACL lists the user for it.
     */
    boolean canWriteProject(int projID, Statement stmt) throws SQLException {
        // A workspace may always write any project.
        if (!connected) {
            return true;
        }
        String sql = "SELECT acm FROM " + DBTableName("PROJECT") + " WHERE proj_id=" + projID;
        try (ResultSet rs = stmt.executeQuery(modQuery(sql))) {
            // A project with no row, or with acm 0, may be written by anyone.
            if (!rs.next() || rs.getInt("acm") == 0) {
                return true;
            }
        }
        return SBRestrictable.isGranted(this, stmt, "PROJECT", "proj_id", projID);
    }

    /** The wells of the well list, in id order. */
    public Iterator<Well> getWellIterator(int wellListID) throws SQLException {
        List<Well> wells = new ArrayList<>();
        for (int wellID : wellListService.getWellIDs(wellListID)) {
            wells.add(getWell(wellID));
        }
        return wells.iterator();
    }

    // ==== wells, depths, interpretations, age curves ====

    private final Map<Integer, WsWell> wells = new HashMap<>();
    private final Map<Integer, InterpHdr> interpHdrs = new HashMap<>();
    private final Map<Integer, AgeCurve> ageCurves = new HashMap<>();

    /**
     * The well with that id (one object per well), null when there is none. A workspace filled from a database
     * first copies the well's header from there when it does not have it.
     */
    public synchronized WsWell getWell(int wellID) throws SQLException {
        // One object per well id: only found wells are cached, so a miss is looked up again next
        // time.
        WsWell well = wells.get(wellID);
        if (well == null) {
            well = loadWell(wellID);
            // Only a workspace filled from a database has a linked db. The header row is copied
            // from there and then read again locally.
            if (well == null && getLinkedDb() != null) {
                copyRows(getLinkedDb(), "WELLS", "well_id=" + wellID);
                well = loadWell(wellID);
            }
            if (well != null) {
                wells.put(wellID, well);
            }
        }
        return well;
    }

    private WsWell loadWell(int wellID) throws SQLException {
        String sql = "SELECT * FROM " + DBTableName("WELLS") + " WHERE well_id=" + wellID;
        try (Statement stmt = getDatabase().createStatement(); ResultSet rs = stmt.executeQuery(modQuery(sql))) {
            return rs.next() ? new WsWell(this, rs) : null;
        }
    }

    /** The well with that name or code, null when there is none. */
    public WsWell getWell(String name) throws SQLException {
        // The name is matched against both name and code. When several wells match, the lowest id
        // wins.
        String sql = "SELECT well_id FROM " + DBTableName("WELLS") + " WHERE well_name=? OR well_code=? ORDER BY well_id";
        try (PreparedStatement pStmt = getDatabase().prepareStatement(modQuery(sql))) {
            pStmt.setString(1, name);
            pStmt.setString(2, name);
            try (ResultSet rs = pStmt.executeQuery()) {
                return rs.next() ? getWell(rs.getInt("well_id")) : null;
            }
        }
    }

    /**
     * Makes db the database that this workspace is filled from and gives the workspace copy of its well with that
     * id, its header copied from db unless here already.
     */
    public WsWell fillWell(SBdb db, int wellID) throws SQLException {
        // This replaces any earlier linked database. Later misses in getWell copy from db.
        setLinkedDb(db);
        return getWell(wellID);
    }

    public com.stratadata.model3.well.WellRepository<Well> getWellService() {
        // A new repository is built on every call.
        return new com.stratadata.model3.well.WellRepository<>(this, Well.class);
    }

    /**
     * The header of the interpretation version with that id (table INTERP), null when there is none. Id 0 is the
     * version that every well has, used where no other is chosen; "None" unless stored.
     */
    public synchronized InterpHdr getInterp(int interpID) throws SQLException {
        // containsKey is used because a missing non-zero id is never stored, so it is queried
        // again each time.
        if (!interpHdrs.containsKey(interpID)) {
            String sql = "SELECT descr FROM " + DBTableName("INTERP") + " WHERE interp_id=" + interpID;
            try (Statement stmt = getDatabase().createStatement(); ResultSet rs = stmt.executeQuery(modQuery(sql))) {
                if (rs.next()) {
                    // Goes through interpHdr, so an id already cached keeps its existing object.
                    return interpHdr(interpID, rs);
                }
            }
            // Id 0 always exists. When it is not stored, a "None" header is cached, and a row for
            // 0 stored later is not read again.
            if (interpID != 0) {
                return null;
            }
            interpHdrs.put(0, new InterpHdr(0, "None"));
        }
        return interpHdrs.get(interpID);
    }

    /** The header with that id, made from the descr column of the current row when not known yet. */
    synchronized InterpHdr interpHdr(int interpID, ResultSet rs) throws SQLException {
        // The first header made for an id is kept. A later row's descr is ignored.
        InterpHdr hdr = interpHdrs.get(interpID);
        if (hdr == null) {
            hdr = new InterpHdr(interpID, rs.getString("descr"));
            interpHdrs.put(interpID, hdr);
        }
        return hdr;
    }

    /** Copies the interpretation header of the database into this workspace unless it is here; the workspace's header. */
    public synchronized InterpHdr fillInterp(InterpHdr dbHdr) throws SQLException {
        if (dbHdr == null) {
            return null;
        }
        // Interpretation 0 never returns null here, so it is never inserted.
        if (getInterp(dbHdr.getInterpID()) == null) {
            String sql = "INSERT INTO " + DBTableName("INTERP") + " (interp_id,descr) VALUES (?,?)";
            try (PreparedStatement pStmt = getDatabase().prepareStatement(modQuery(sql))) {
                pStmt.setInt(1, dbHdr.getInterpID());
                pStmt.setString(2, dbHdr.getDescription());
                pStmt.executeUpdate();
            }
        }
        // Returns this handle's header object, not dbHdr.
        return getInterp(dbHdr.getInterpID());
    }

    /** The age curve with that id, null when there is none. */
    public synchronized AgeCurve getAgeCurve(int curveID) throws SQLException {
        if (!ageCurves.containsKey(curveID)) {
            // The loaded result is cached even when it is null, so a missing curve is not looked
            // up again.
            ageCurves.put(curveID, AgeCurve.load(this, curveID));
        }
        return ageCurves.get(curveID);
    }

    // ==== samples, analyses, taxa, groups, comments ====

    private final java.util.Map<Integer, TxGroup> txGroups = new java.util.HashMap<>();
    private final java.util.Map<Integer, TxGroupSet> txGroupSets = new java.util.HashMap<>();
    private TaxonService taxonService;
    private com.stratadata.model3.taxon.CategoryService categoryService;
    private com.stratadata.model3.taxon.GenusService genusService;
    private com.stratadata.model3.taxon.TaxonImageService taxonImageService;
    private com.stratadata.model3.well.analysis.SpeciesTypeService speciesTypeService;
    private com.stratadata.model3.well.analysis.hdr.AbundanceSchemeService abundanceSchemeService;
    /** For a workspace: the database its comments were filled from, where its copies have their counterparts. */
    private SBdb linkedDb;

    SBdb getLinkedDb() {
        return linkedDb;
    }

    void setLinkedDb(SBdb db) {
        linkedDb = db;
    }

    /** The workspace data-type code of a discipline's biostratigraphic comments. */
    public static Integer getBSint(com.stratadata.model3.Discipline disc) {
        // Codes start at 1 (the first constant gives 1), so reordering the Discipline constants
        // changes every code.
        return disc.ordinal() + 1;
    }

    /** The taxon with that species id, null when there is none. */
    public Taxon getTaxon(int specID) throws SQLException {
        return getTaxonService().getTaxon(specID);
    }

    /** The taxon group with that id (table TXGROUP), null when there is none. */
    public synchronized TxGroup getTxGroup(int grpID) throws SQLException {
        if (!txGroups.containsKey(grpID)) {
            String sql = "SELECT grp_id,name,descr,colour,proj_id FROM " + DBTableName("TXGROUP") + " WHERE grp_id=" + grpID;
            try (Statement stmt = getDatabase().createStatement(); ResultSet rs = stmt.executeQuery(modQuery(sql))) {
                // A missing group is cached as null and is not queried again.
                txGroups.put(grpID, rs.next() ? new TxGroup(this, rs) : null);
            }
        }
        return txGroups.get(grpID);
    }

    /** The group set with that id (table GROUPSET), null when there is none. */
    public synchronized TxGroupSet getTxGroupSet(int grpSetID) throws SQLException {
        if (!txGroupSets.containsKey(grpSetID)) {
            String sql = "SELECT grpset_id,name,proj_id FROM " + DBTableName("GROUPSET") + " WHERE grpset_id=" + grpSetID;
            try (Statement stmt = getDatabase().createStatement(); ResultSet rs = stmt.executeQuery(modQuery(sql))) {
                // A missing group set is cached as null and is not queried again.
                txGroupSets.put(grpSetID, rs.next() ? new TxGroupSet(this, rs) : null);
            }
        }
        return txGroupSets.get(grpSetID);
    }

    public synchronized TaxonService getTaxonService() {
        // Created once, under the handle's lock. The same pattern applies to the services below.
        if (taxonService == null) {
            taxonService = new TaxonService(this);
        }
        return taxonService;
    }

    public synchronized com.stratadata.model3.taxon.CategoryService getCategoryService() {
        if (categoryService == null) {
            categoryService = new com.stratadata.model3.taxon.CategoryService(this);
        }
        return categoryService;
    }

    public synchronized com.stratadata.model3.taxon.GenusService getGenusService() {
        if (genusService == null) {
            genusService = new com.stratadata.model3.taxon.GenusService(this);
        }
        return genusService;
    }

    public synchronized com.stratadata.model3.taxon.TaxonImageService getTaxonImageService() {
        if (taxonImageService == null) {
            taxonImageService = new com.stratadata.model3.taxon.TaxonImageService(this);
        }
        return taxonImageService;
    }

    public synchronized com.stratadata.model3.well.analysis.SpeciesTypeService getSpeciesTypeService() {
        if (speciesTypeService == null) {
            speciesTypeService = new com.stratadata.model3.well.analysis.SpeciesTypeService(this);
        }
        return speciesTypeService;
    }

    public synchronized com.stratadata.model3.well.analysis.hdr.AbundanceSchemeService getAbundanceSchemeService() {
        if (abundanceSchemeService == null) {
            abundanceSchemeService = new com.stratadata.model3.well.analysis.hdr.AbundanceSchemeService(this);
        }
        return abundanceSchemeService;
    }

    // ==== schemes, units, zones, composite standards, events, surfaces ====

    private final Map<Integer, IGDScheme> igdSchemes = new HashMap<>();
    private final Map<Integer, SBEvent> sbEvents = new HashMap<>();
    private final Map<Integer, CompositeStandard> cmpStds = new HashMap<>();
    private final Map<Integer, EnvScheme> envSchemes = new HashMap<>();

    /** The scheme of an id (one instance per id), null when the database has no such scheme. */
    public synchronized IGDScheme getIGDScheme(int schID) throws SQLException {
        // One instance per scheme id. A missing scheme is not cached, so it is queried again.
        IGDScheme scheme = igdSchemes.get(schID);
        if (scheme == null) {
            try (Statement stmt = getDatabase().createStatement();
                    ResultSet rs = stmt.executeQuery(modQuery("SELECT * FROM " + DBTableName("IGD_SCHEME") + " WHERE sch_id=" + schID))) {
                if (!rs.next()) {
                    return null;
                }
                scheme = new IGDScheme(this, rs);
            }
            igdSchemes.put(schID, scheme);
        }
        return scheme;
    }

    /** Every scheme, by type and name. */
    public List<IGDScheme> getIGDSchemes() throws SQLException {
        // An empty condition selects every scheme.
        return igdSchemesWhere("");
    }

    /** The schemes of one IGD type by name, with their units loaded when asked for. */
    public List<IGDScheme> getIGDSchemes(int igdType, boolean loadUnits) throws SQLException {
        List<IGDScheme> list = igdSchemesWhere(" WHERE igd_type=" + igdType);
        if (loadUnits) {
            // Units are loaded only after the whole list is built.
            for (IGDScheme scheme : list) {
                scheme.loadUnits();
            }
        }
        return list;
    }

    private List<IGDScheme> igdSchemesWhere(String where) throws SQLException {
        List<Integer> ids = new ArrayList<>();
        try (Statement stmt = getDatabase().createStatement();
                ResultSet rs = stmt.executeQuery(modQuery("SELECT sch_id FROM " + DBTableName("IGD_SCHEME") + where + " ORDER BY igd_type, name, sch_id"))) {
            while (rs.next()) {
                ids.add(rs.getInt(1));
            }
        }
        // Ids are collected and the result set is closed before getIGDScheme runs its own queries.
        List<IGDScheme> list = new ArrayList<>();
        for (int id : ids) {
            list.add(getIGDScheme(id));
        }
        return list;
    }

    /** The composite standard of an id (one instance per id), null when none; its events load on demand. */
    public synchronized CompositeStandard getCompositeStandard(int stdID) throws SQLException {
        CompositeStandard std = cmpStds.get(stdID);
        if (std == null) {
            try (Statement stmt = getDatabase().createStatement();
                    ResultSet rs = stmt.executeQuery(modQuery("SELECT name FROM " + DBTableName("CMPSTD") + " WHERE std_id=" + stdID))) {
                if (!rs.next()) {
                    return null;
                }
                std = new CompositeStandard(this, stdID, rs.getString("name"));
            }
            cmpStds.put(stdID, std);
        }
        return std;
    }

    /** The environment scheme of an id with its classes, null when none. */
    public synchronized EnvScheme getEnvScheme(Integer envSchID) throws SQLException {
        // A null id builds "envsch_id=null", which matches no row in SQL, so null is returned.
        EnvScheme scheme = envSchemes.get(envSchID);
        if (scheme == null) {
            try (Statement stmt = getDatabase().createStatement()) {
                String name;
                try (ResultSet rs = stmt.executeQuery(modQuery("SELECT name FROM " + DBTableName("ENVSCHEME") + " WHERE envsch_id=" + envSchID))) {
                    if (!rs.next()) {
                        return null;
                    }
                    name = rs.getString(1);
                }
                List<EnvScheme.EnvClass> classes = new ArrayList<>();
                // Reuses the statement only after the name result set is closed. Classes come in
                // class_no order.
                try (ResultSet rs = stmt.executeQuery(modQuery("SELECT term, colour FROM " + DBTableName("ENVCLASS") + " WHERE envsch_id=" + envSchID + " ORDER BY class_no"))) {
                    while (rs.next()) {
                        classes.add(new EnvScheme.EnvClass(rs.getString(1), new Color(rs.getInt(2))));
                    }
                }
                scheme = new EnvScheme(envSchID, name, classes);
            }
            envSchemes.put(envSchID, scheme);
        }
        return scheme;
    }

    /** The event of an id (one instance per id), null when none. */
    public synchronized SBEvent getSBEvent(int evID) throws SQLException {
        SBEvent event = sbEvents.get(evID);
        if (event == null) {
            try (Statement stmt = getDatabase().createStatement();
                    ResultSet rs = stmt.executeQuery(modQuery("SELECT * FROM " + DBTableName("SBEVENT") + " WHERE ev_id=" + evID))) {
                if (!rs.next()) {
                    return null;
                }
                event = new SBEvent(this, rs);
            }
            sbEvents.put(evID, event);
        }
        return event;
    }

    /** Copies an event of the database into this workspace (when absent) and gives the workspace event, linked to it. */
    public SBEvent fillEvent(SBdb db, SBEvent dbEvent) throws SQLException {
        // Rows are copied only when the event is absent here. An event already present is not
        // refreshed from db.
        if (getSBEvent(dbEvent.getEvID()) == null) {
            copyRows(db, "SBEVENT", "ev_id=" + dbEvent.getEvID());
        }
        SBEvent event = getSBEvent(dbEvent.getEvID());
        // The link is set on every call, replacing any earlier one.
        event.link = dbEvent;
        return event;
    }

    /** Copies a scheme of the database, with its units and surfaces, into this workspace (when absent) and gives it, linked. */
    public IGDScheme fillIGDScheme(SBdb db, int schID) throws SQLException {
        // A scheme already here is not copied again, so its units and surfaces stay as they are.
        if (getIGDScheme(schID) == null) {
            copyRows(db, "IGD_SCHEME", "sch_id=" + schID);
            // Units of lithostratigraphic schemes live in IGD_DICT_LSTRAT and all others in
            // IGD_DICT. The type is read from the source scheme.
            copyRows(db, db.getIGDScheme(schID).getIGDType() == IGDScheme.LITHOSTRAT ? "IGD_DICT_LSTRAT" : "IGD_DICT", "sch_id=" + schID);
            copyRows(db, "SURFACE", "sch_id=" + schID);
        }
        IGDScheme scheme = getIGDScheme(schID);
        scheme.link = db.getIGDScheme(schID);
        return scheme;
    }

    /** Copies the rows of a table that match a condition from another database into this one, replacing those that match here. */
    void copyRows(SBdb from, String table, String where) throws SQLException {
        try (Statement src = from.getDatabase().createStatement();
                Statement dst = getDatabase().createStatement();
                ResultSet rs = src.executeQuery(from.modQuery("SELECT * FROM " + from.DBTableName(table) + " WHERE " + where))) {
            // Deleting first means matching rows are replaced, not duplicated. When the source has
            // no matching rows, the matching rows here are simply removed.
            dst.executeUpdate(modQuery("DELETE FROM " + DBTableName(table) + " WHERE " + where));
            // Column names come from the source result, so the target table must have columns with
            // the same names.
            int n = rs.getMetaData().getColumnCount();
            StringBuilder cols = new StringBuilder(), marks = new StringBuilder();
            for (int i = 1; i <= n; i++) {
                cols.append(i > 1 ? "," : "").append(rs.getMetaData().getColumnName(i));
                marks.append(i > 1 ? ",?" : "?");
            }
            try (PreparedStatement ins = getDatabase().prepareStatement(modQuery("INSERT INTO " + DBTableName(table) + " (" + cols + ") VALUES (" + marks + ")"))) {
                while (rs.next()) {
                    for (int i = 1; i <= n; i++) {
                        // Values are copied as objects, so SQL NULLs stay NULL.
                        ins.setObject(i, rs.getObject(i));
                    }
                    ins.executeUpdate();
                }
            }
        }
    }

    /** Colour of highstand systems tracts. */
    public Color getHstColour() throws SQLException {
        return tractColour("HST", new Color(70, 130, 220));
    }

    /** Colour of transgressive systems tracts. */
    public Color getTstColour() throws SQLException {
        return tractColour("TST", new Color(0, 170, 80));
    }

    /** Colour of lowstand systems tracts. */
    public Color getLstColour() throws SQLException {
        return tractColour("LST", new Color(255, 220, 0));
    }

    /** The colour stored for a systems tract in SYSTRACT, or the usual one when none is stored. */
    private Color tractColour(String tract, Color usual) throws SQLException {
        try (Statement stmt = getDatabase().createStatement();
                ResultSet rs = stmt.executeQuery(modQuery("SELECT colour FROM " + DBTableName("SYSTRACT") + " WHERE tract='" + tract + "'"))) {
            // If several rows exist, the first one returned is used.
            return rs.next() ? new Color(rs.getInt(1)) : usual;
        }
    }

    // ==== lithology, grain size, cores, casing, images ====

    private Lithdesc lithdesc;

    /** The lithology dictionary of this data model. */
    public synchronized Lithdesc getLithdesc() {
        // Created once, under the handle's lock.
        if (lithdesc == null) {
            lithdesc = new Lithdesc(this);
        }
        return lithdesc;
    }

    public com.stratadata.model3.image.ImageRecordService getImageRecordService() {
        // A new service is built on every call.
        return new com.stratadata.model3.image.ImageRecordService(this);
    }

    public com.stratadata.model3.image.ImageLoader getImageLoader() {
        return new com.stratadata.model3.image.ImageLoader(this);
    }
}
