/*
 * Holds a named, reusable set of correlation lines of one CorrelationType, stored as a CHARTCORR
 * header row plus line rows in a member table chosen by that type. Static factories create, load,
 * parse from XML or copy templates between a workspace and a database, and loadLines fills the
 * saved line set once a header row is read. Edits go to a working copy (editing) seeded from the
 * saved set, getLineList reads whichever is current, and storeLines rewrites the member rows from
 * it, promotes it to the saved set and notifies listeners. The deleteLinesLinkedTo methods return
 * two-phase processes whose database step must run before the model step, and refresh pulls
 * another loaded instance's state into this one.
 */
package ixtenix.correlation;

import com.stratadata.model3.event.EventType;

import java.io.BufferedWriter;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import ixtenix.core.ChartManager;
import ixtenix.core.TemplateDescr;
import ixtenix.core.TemplateNotifierService;

import model3.Audit;
import model3.IGDIntervalZone;
import model3.IGDScheme;
import model3.IGDUnitBase;
import model3.LithostratUnit;
import model3.SBEvent;
import model3.SBRestrictable;
import model3.SBdb;
import model3.Surface;

import org.apache.commons.lang3.StringUtils;
import org.jdom2.Element;
import org.jdom2.filter.ElementFilter;
import org.jdom2.util.IteratorIterable;

import util.InvalidFieldException;
import util.SB;
import util.SBException;
import util.SBPermissionException;
import util.listener.WeakListenerList;
import util.process.ModelProcess;

/**
 * Scheme for correlation line sets that can be used on multiple charts.
 * 
 */
@SuppressWarnings("serial")
public class CorrelationTemplate extends SBRestrictable implements TemplateDescr {
	
	/**
	 * Callback for objects that must react when the saved lines change; storeLines fires it after
	 * a write, and mergeEvents and unloadEvent fire it when they alter any line.
	 */
	public interface Listener {
		
		void onCorrelationTemplateUpdated();
		
	}
	
	private final WeakListenerList<CorrelationTemplate.Listener> listeners = new WeakListenerList<CorrelationTemplate.Listener>();
	
	/**
	 * Primary key corrsch_id; it keys every SQL statement issued for this template, and refresh
	 * rejects a source with a different value.
	 */
	private final int ID;
	private final CorrelationType type;
	/**
	 * Creation and modification stamps; replaced as a whole by copyToDB and refresh, and updated
	 * in the database whenever lines, description or linked lines are written.
	 */
	private Audit audit;
	
	private String descr;
	private String comments;
	/**
	 * Owning project, with 0 meaning global; written as SQL NULL whenever it is not positive.
	 */
	private int projID;
	/**
	 * Saved lines as last loaded or stored; per the note in checkDirty, element equality is on
	 * object and line type, so a style-only change does not alter set membership.
	 */
	private final Set<CorrelationLine> lines = new HashSet<>();
	
	/**
	 * Unsaved working copy of the lines, or null when there are no pending changes.
	 */
	private Set<CorrelationLine> editing;
	
	/**
	 * Private, so instances come only from the static factories, which fill the lines and, except
	 * for the workspace copy, set acm afterwards.
	 */
	private CorrelationTemplate(int ID, CorrelationType type, String descr, String comments, int projID, Audit audit) {
		super("CHARTCORR", "CORRSCH_ID", false);
		this.ID = ID;
		this.type = type;
		this.descr = descr;
		this.comments = comments;
		this.projID = projID;
		// A null audit is replaced by a fresh Audit so the audit getters do not see null from
		// construction.
		this.audit = Objects.requireNonNullElseGet(audit, Audit::new);
	}
	
	/**
	 * Create a new correlation template and store it in the database. Must be used to create Correlation Templates separate from charts. The template layout ({@link CorrelationLine} must be added separately. The template descr must be unique.
	 * @param sbdb
	 * @param type
	 * @param descr
	 * @param comments
	 * @param projID project to assign to template, or 0 to make it global.
	 * @return
	 * @throws SQLException
	 * @throws InvalidFieldException Duplicate descr
	 */
	public static CorrelationTemplate newStoredInstance(SBdb sbdb, CorrelationType type, String descr, String comments,
			int projID) throws SQLException, InvalidFieldException {
		try (Statement stmt = sbdb.getDatabase().createStatement()) {
			// The name check runs before the key is allocated and the row inserted, so a rejected
			// name leaves no header row behind.
			ChartManager.checkNewTemplateName(sbdb, descr, type, projID);
			Audit audit = new Audit();
			int id = sbdb.nextControl("CHARTCORR", "corrsch_id", stmt);
			// descr and comments are bind parameters, while the type name and id are spliced into
			// the SQL; projID 0 or below becomes NULL, e.g. projID 0 gives ...,NULL,... and a
			// global template.
			String sql = "INSERT INTO " + sbdb.DBTableName("CHARTCORR") + " (corrsch_id,corr_type,descr,comments,proj_id," + Audit.sqlFieldString() + ") VALUES (" + id + ","
					+ SB.DBString(type.name()) + ",?,?," + (projID > 0 ? projID : "NULL") + "," + audit.sqlInsert(sbdb, stmt) + ")";
			try (PreparedStatement pStmt = sbdb.getDatabase().prepareStatement(sbdb.modQuery(sql))) {
				pStmt.setString(1, descr);
				pStmt.setString(2, comments);
				pStmt.executeUpdate();
			}
			CorrelationTemplate t = new CorrelationTemplate(id, type, descr, comments, projID, audit);
			t.setAcm(0);
			return t;
		}
	}
	
	public static CorrelationTemplate load(SBdb sbdb, int ID) throws SQLException {
		try (Statement stmt = sbdb.getDatabase().createStatement()) {
			return load(stmt, sbdb, ID);
		}
	}
	
	/**
	 * Same as the SBdb overload but reads through the supplied connection; both open their own
	 * statement and close it on return.
	 */
	public static CorrelationTemplate loadFromConnection(Connection conn, SBdb sbdb, int ID) throws SQLException {
		try (Statement stmt = conn.createStatement()) {
			return load(stmt, sbdb, ID);
		}
	}
	
	private static CorrelationTemplate load(Statement stmt, SBdb sbdb, int ID) throws SQLException {
		// Header row only; the line rows come from loadLines on the same statement once these
		// fields are read.
		String sql = "SELECT corr_type,descr,comments,proj_id," + Audit.sqlFieldString() + ",acm FROM " + sbdb.DBTableName("CHARTCORR") + " WHERE corrsch_id=" + ID;
		ResultSet rs = stmt.executeQuery(sbdb.modQuery(sql));
		// An ID with no row yields null rather than an exception.
		if (rs.next()) {
			CorrelationType type = CorrelationType.valueOf(rs.getString("corr_type"));
			String descr = rs.getString("descr");
			String comments = rs.getString("comments");
			// A NULL proj_id reads as 0 through getInt, which is the global marker.
			int projID = rs.getInt("proj_id");
			Audit audit = new Audit(rs);
			CorrelationTemplate templ = new CorrelationTemplate(ID, type, descr, comments, projID, audit);
			templ.setAcm(rs.getInt("acm"));
			// Runs after every column of rs is read, because executing another query on this
			// statement closes rs.
			loadLines(templ, stmt, sbdb);
			return templ;
		} else
			return null;
	}

	/**
	 * @param sbdb
	 * @param type Type to get, must not be null
	 * @return
	 * @throws SQLException
	 */
	public static List<CorrelationTemplate> load(SBdb sbdb, CorrelationType type) throws SQLException {
		List<CorrelationTemplate> templates = new LinkedList<>();
		try (Statement stmt = sbdb.getDatabase().createStatement()) {
			String sql = "SELECT corrsch_id,descr,comments,proj_id," + Audit.sqlFieldString() + ",acm FROM " + sbdb.DBTableName("CHARTCORR") + " WHERE corr_type=" + SB.DBString(type.name());
			ResultSet rs = stmt.executeQuery(sbdb.modQuery(sql));
			// All header rows are read into memory first; loadLines reuses stmt, and running its
			// query inside this loop would close rs mid-iteration.
			while (rs.next()) {
				int ID = rs.getInt("corrsch_id");
				String descr = rs.getString("descr");
				String comments = rs.getString("comments");
				int projID = rs.getInt("proj_id");
				Audit audit = new Audit(rs);
				CorrelationTemplate templ = new CorrelationTemplate(ID, type, descr, comments, projID,audit);
				templ.setAcm(rs.getInt("acm"));
				templates.add(templ);
			}
			for (CorrelationTemplate cs : templates)
				loadLines(cs, stmt, sbdb);
		}
		// Empty list when no template of the type exists.
		return templates;
	}
	
	/**
	 * The audit modifier/create user will be from the dbModel 
	 * @param ws
	 * @param db
	 * @param wsCorr
	 * @param name New name to use, must already be tested for validity
	 * @param dbProjID project to assign to new template.
	 * @return
	 * @throws SQLException
	 * @throws SBException
	 * @throws InvalidFieldException Duplicate name in database
	 * @throws SBPermissionException
	 */
	public static CorrelationTemplate copyToDB(SBdb ws, SBdb db, CorrelationTemplate wsCorr, String name, int dbProjID) throws SQLException, SBException, InvalidFieldException, SBPermissionException {
		// Inserts the header under the new name and dbProjID first, so a duplicate name fails
		// before anything is linked or copied.
		CorrelationTemplate dbCorr = newStoredInstance(db, wsCorr.getType(), name, wsCorr.getComments(), dbProjID);
		// Replaces the audit made by newStoredInstance with one built from the workspace
		// template's audit and both databases.
		dbCorr.audit = new Audit(db, ws, wsCorr.audit);
		// Records the database copy on the workspace template, reachable afterwards through
		// getLink.
		wsCorr.setLink(dbCorr);
		// Each line is copied with copyLink into dbCorr's working copy, which makes dbCorr dirty
		// so storeLines below writes; with no source lines the template stays clean and storeLines
		// writes nothing.
		for (CorrelationLine wsLine : wsCorr.getLineList())
			dbCorr.addCorrelationLine(wsLine.copyLink());
		dbCorr.storeLines(db);
		return dbCorr;
	}
	
	/**
	 * Fills the saved set from the member table for the template type; it may run only while the
	 * set is empty, so a second call throws.
	 */
	private static void loadLines(CorrelationTemplate t, Statement stmt, SBdb sbdb) throws SQLException {
		if (!t.lines.isEmpty())
			throw new IllegalStateException("Attempt to re-load correlation lines");
		ResultSet rs2 = null;
		// Synchronized on the template, the same lock getLineList and the other synchronized
		// accessors use, so readers do not see a half-filled set.
		synchronized (t) {
			switch (t.type) {
				case EVENT:
					// Each row resolves its event by id through sbdb and keeps the stored event
					// type and raw style string.
					String sql = "SELECT ev_id,ev_type,style FROM " + sbdb.DBTableName("CHTLN_EV") + " where corrsch_id=" + t.ID;
					rs2 = stmt.executeQuery(sbdb.modQuery(sql));
					while (rs2.next()) {
						int ev_id = rs2.getInt("ev_id");
						SBEvent event = sbdb.getSBEvent(ev_id);
						EventType ev_type = EventType.valueOf(rs2.getString("ev_type"));
						String style = rs2.getString("style");
						t.lines.add(new EventLine(event, ev_type, style));
					}
					break;
				case SURFACE:
					// Joins SURFACE to learn each surface's scheme, since the surface object is
					// looked up through its IGDScheme.
					sql = "SELECT l.surface_id,l.style,s.sch_id FROM " + sbdb.DBTableName("CHTLN_SURFACE") + " l, " + sbdb.DBTableName("SURFACE")
							+ " s where l.corrsch_id=" + t.ID + " AND l.surface_id=s.surface_id";
					rs2 = stmt.executeQuery(sbdb.modQuery(sql));
					while (rs2.next()) {
						int surfaceID = rs2.getInt("surface_id");
						String style = rs2.getString("style");
						int schID = rs2.getInt("sch_id");
						// A surface id that its scheme does not contain aborts the load with
						// IllegalStateException.
						Surface surface = sbdb.getIGDScheme(schID).getSurface(surfaceID);
						if (surface == null)
							throw new IllegalStateException("Surface null, you messed up");
						t.lines.add(new SurfaceLine(surface, style));
					}
					break;
				// LITHO runs its own query against the lithostrat tables and then falls through,
				// so the shared loop below reads its rows.
				case LITHO:
					sql = "SELECT l.unit_id,l.style,l.bnd_type,d.sch_id FROM " + sbdb.DBTableName("CHTLN_UNIT_LSTRAT") + " l, " + sbdb.DBTableName("IGD_DICT_LSTRAT")
							+ " d where l.corrsch_id=" + t.ID + " AND l.unit_id=d.unit_id";
					rs2 = stmt.executeQuery(sbdb.modQuery(sql));
				case CHRONO:
				case BIOZONE:
					// rs2 is still null only for CHRONO and BIOZONE, which read the general unit
					// tables; LITHO skips this because rs2 is already set.
					if (rs2 == null) {
						sql = "SELECT l.igd_id,l.style,l.bnd_type,d.sch_id FROM " + sbdb.DBTableName("CHTLN_UNIT") + " l, " + sbdb.DBTableName("IGD_DICT")
								+ " d where l.corrsch_id=" + t.ID + " AND l.igd_id=d.igd_id";
						rs2 = stmt.executeQuery(sbdb.modQuery(sql));
					}
					while (rs2.next()) {
						// The key column name differs by table: unit_id for lithostrat rows,
						// igd_id otherwise.
						int unitID = rs2.getInt(t.type == CorrelationType.LITHO ? "unit_id" : "igd_id");
						String style = rs2.getString("style");
						// bnd_type must hold a constant name of BoundaryType; any other value
						// makes valueOf throw IllegalArgumentException.
						IGDIntervalZone.BoundaryType bndType = IGDIntervalZone.BoundaryType.valueOf(rs2.getString("bnd_type"));
						int schID = rs2.getInt("sch_id");
						IGDUnitBase unit = sbdb.getIGDScheme(schID).findUnitBase(unitID);
						if (unit == null)
							throw new IllegalStateException("Unit null, you messed up");
						t.lines.add(new IGDUnitLine(t.type, unit, bndType, style));
					}
					break;
				default:
					break;
			}
		}
	
	}

	/**
	 * The lines from the correlation are copied to the workspace, but the style properties between the database and template copies may lead to conflicts.
	 * @param ws Workspace database
	 * @param db Database storing this template
	 * @param dbTempl
	 * @return
	 * @throws SQLException
	 * @throws SBException
	 */
	public static CorrelationTemplate copyToWorkspace(SBdb ws, SBdb db, CorrelationTemplate dbTempl) throws SQLException, SBException {
		// Only a connected database into a disconnected workspace is accepted; any other
		// combination throws IllegalArgumentException.
		if (!ws.isConnected() && db.isConnected()) {
			ws.fillUser(db, dbTempl.getCreator());
			ws.fillUser(db, dbTempl.getModifier());
			// The copy keeps the database ID but is made global with projID 0, and acm is not set
			// here.
			CorrelationTemplate wsTempl = new CorrelationTemplate(dbTempl.ID, dbTempl.type, dbTempl.descr, dbTempl.comments, 0, new Audit(dbTempl.audit));
			for (CorrelationLine line : dbTempl.getLineList()) {
				Object o = line.getObject();
				// Style travels as its property string, or null when the line has none.
				String lineStyle = line.getStyle() != null ? line.getStyle().getProperties() : null;
				// Each line object is refilled from db into the workspace and a new line built on
				// the workspace object; lines whose object is none of the three handled kinds are
				// skipped.
				if (o instanceof SBEvent) {
					SBEvent wsEvent = ws.fillEvent(db, (SBEvent)o);
					wsTempl.lines.add(new EventLine(wsEvent, ((EventLine)line).getEventType(), lineStyle));
				} else if (o instanceof Surface) {
					IGDScheme wsScheme = ws.fillIGDScheme(db, ((Surface)o).getSchID());
					Surface wsSurface = wsScheme.getSurface(((Surface)o).getSurfaceID());
					wsTempl.lines.add(new SurfaceLine(wsSurface, lineStyle));
				} else if (o instanceof IGDUnitBase) {
					IGDScheme wsScheme = ws.fillIGDScheme(db, ((IGDUnitBase)o).getSchID());
					IGDUnitBase wsUnit = wsScheme.findUnitBase(((IGDUnitBase)o).getUnitID());
					// For unit lines getObjectType holds the boundary type, hence the cast.
					wsTempl.lines.add(new IGDUnitLine(line.getCorrelationType(), wsUnit, (IGDIntervalZone.BoundaryType)line.getObjectType(), lineStyle));
				}
			}
			return wsTempl;
		} else 
			throw new IllegalArgumentException("Illegal attempt to copy to workspace");
	}
	
	@Override
	public synchronized int getProjID() {
		return projID;
	}

	/**
	 * A correlation template carries no well list, so both TemplateDescr well-list methods return
	 * fixed values.
	 */
	@Override
	public boolean hasWellList() {
		return false;
	}

	@Override
	public int getWellListID() {
		return 0;
	}
	
	@Override
	public synchronized String getComments() {
		return comments;
	}
	
	public int getID() {
		return ID;
	}
	
	@Override
	public CorrelationType getType() {
		return type;
	}
	
	@Override
	public String toString() {
		return descr;
	}
	
	@Override
	public synchronized String getName() {
		return descr;
	}
	
	@Override
	public String toParentString() {
		return toString();
	}

	public void addListener(CorrelationTemplate.Listener listener) {
		listeners.addListener(listener);
	}
	
	public void deleteListener(CorrelationTemplate.Listener listener) {
		listeners.deleteListener(listener);
	}

	/**
	 * Returns a sorted snapshot of the pending edits when present, otherwise of the saved lines;
	 * changing the returned list touches neither set.
	 */
	public synchronized List<CorrelationLine> getLineList() {
		List<CorrelationLine> list = new LinkedList<CorrelationLine>(Objects.requireNonNullElse(editing, lines));
		Collections.sort(list);
		return list;
	}
	
	/**
	 * Returns true if this has unsaved changes.
	 * @return
	 */
	public boolean isDirty() {
		// A non-null working copy means dirty; checkDirty drops it again when it ends up matching
		// the saved lines.
		return editing != null;
	}
	
	public boolean addCorrelationLine(CorrelationLine line) {
		// When the working copy is created here it holds the very same line objects as lines, so
		// checkDirty can skip the style comparison; once edits exist, styles must be compared.
		boolean includeStyle = true;
		if (editing == null) {
			editing = new HashSet<CorrelationLine>( lines );
			includeStyle = false;
		}
		// HashSet.add returns false for a line equal in object and type to one already present,
		// and the existing line with its style stays.
		boolean added = editing.add(line);
		// Drops the working copy again if the add left it equal to the saved lines, e.g. adding a
		// duplicate of a saved line with no earlier edits.
		checkDirty(includeStyle);
		return added;
	}
	
	public boolean addCorrelationLines(Collection<CorrelationLine> newLines) {
		boolean includeStyle = true;
		if (editing == null) {
			editing = new HashSet<CorrelationLine>( lines );
			includeStyle = false;
		}
		boolean added = false;
		// editing.add is evaluated first so every line is added; with added on the left, the
		// short-circuit would skip adds after the first success.
		for (CorrelationLine newLine : newLines)
			added = editing.add(newLine) || added;

		checkDirty(includeStyle);
		return added;
	}

	/**
	 * Removing a line that is absent returns false and, with no earlier edits, leaves the template
	 * clean.
	 */
	public boolean deleteCorrelationLine(CorrelationLine line) {
		boolean includeStyle = true;
		if (editing == null) {
			editing = new HashSet<CorrelationLine>( lines );
			includeStyle = false;
		}
		boolean removed = editing.remove(line);
		checkDirty(includeStyle);
		return removed;
	}

	/**
	 * Returns true if the correlation template already contains a line for the object and object type.
	 * @param corrObj
	 * @param type
	 * @return
	 */
	public boolean containsLine(Object corrObj, Object type) {
		// Matches by reference on both the object and its type, not by equals, and searches the
		// pending edits when present.
		return getLineList().stream()
				.filter(correlationLine -> correlationLine.getObject() == corrObj)
				.anyMatch(line -> line.getObjectType() == type);
	}
	
	/**
	 * Delete any lines in the correlation line that are linked to the given units in the database.
	 * Returned process shouldn't be called if a database process for delete scheme of units is already being executed.
	 * @param units Units to be deleted
	 * @param sbdb
	 * @param stmt
	 * @return
	 */
	public ModelProcess deleteLinesLinkedToUnits(Collection<IGDUnitBase> units, SBdb sbdb, Statement stmt) {
		// No units means nothing to delete, so an empty process is returned.
		if (units.isEmpty())
			return ModelProcess.emptyProcess();
		return new ModelProcess() {
			
			// Set by doDatabaseProcess and applied by doModelProcess, so the database step must
			// run first.
			private Audit.AuditUpdate auditUpdate;
			
			@Override
			public void doDatabaseProcess() throws SQLException {
				// Lithostrat units live in a separate member table, so their ids are split off.
				List<Integer> unitIDs = new LinkedList<>();
				List<Integer> lstratUnitIDs = new LinkedList<>();
				for (IGDUnitBase unit : units) {
					if (unit instanceof LithostratUnit)
						lstratUnitIDs.add(unit.getUnitID());
					else
						unitIDs.add(unit.getUnitID());
				}
				if (!unitIDs.isEmpty()) {
					// There is no corrsch_id condition, so rows for these units are removed from
					// every template's member table, not only this one's.
					String sql = "DELETE FROM " + sbdb.DBTableName("CHTLN_UNIT") + " WHERE igd_id in(" + StringUtils.join(unitIDs, ",") + ")";
					stmt.executeUpdate(sbdb.modQuery(sql));
				}
				if (!lstratUnitIDs.isEmpty()) {
					String sql = "DELETE FROM " + sbdb.DBTableName("CHTLN_UNIT_LSTRAT") + " WHERE unit_id in(" + StringUtils.join(lstratUnitIDs, ",") + ")";
					stmt.executeUpdate(sbdb.modQuery(sql));
				}
				// Only this template's audit is stamped, in the same statement batch as the
				// deletes.
				auditUpdate = audit.createUpdate(sbdb, stmt, false);
				String sql = "UPDATE " + sbdb.DBTableName("CHARTCORR") + " SET " + auditUpdate.getSql()
						 + " WHERE corrsch_id=" + ID;
				stmt.executeUpdate(sbdb.modQuery(sql));
			}
			
			@Override
			public void doModelProcess() {
				List<CorrelationLine> toRemove = new LinkedList<>();
				// Only the saved set is pruned here; a pending working copy keeps any matching
				// lines.
				for (CorrelationLine l : lines)
					if ((l.getObject() instanceof IGDUnitBase) && units.contains((IGDUnitBase)l.getObject()))
						toRemove.add(l);
				lines.removeAll(toRemove);
				auditUpdate.doUpdate();
			}
		};
	}
	
	/**
	 * Delete any lines in the correlation line that are linked to the given surfaces in the database.
	 * Returned process shouldn't be called if a database process for delete scheme of surfaces is already being executed.
	 * @param surfaces
	 * @param sbdb
	 * @param stmt
	 * @return
	 */
	public ModelProcess deleteLinesLinkedToSurfaces(Collection<Surface> surfaces, SBdb sbdb, Statement stmt) {
		if (surfaces.isEmpty())
			return ModelProcess.emptyProcess();
		return new ModelProcess() {
			
			private Audit.AuditUpdate auditUpdate;
			
			@Override
			public void doDatabaseProcess() throws SQLException {
				List<Integer> surfaceIDs = new LinkedList<>();
				for (Surface surface : surfaces)
					surfaceIDs.add(surface.getSurfaceID());
				// As in the unit variant, the rows for these surfaces go from every template, then
				// this template's audit is stamped.
				String sql = "DELETE FROM " + sbdb.DBTableName("CHTLN_SURFACE") + " WHERE surface_id in(" + StringUtils.join(surfaceIDs, ",") + ")";
				stmt.executeUpdate(sbdb.modQuery(sql));
				auditUpdate = audit.createUpdate(sbdb, stmt, false);
				sql = "UPDATE " + sbdb.DBTableName("CHARTCORR") + " SET " + auditUpdate.getSql()
						 + " WHERE corrsch_id=" + ID;
				stmt.executeUpdate(sbdb.modQuery(sql));
			}
			
			@Override
			public void doModelProcess() {
				List<CorrelationLine> toRemove = new LinkedList<>();
				for (CorrelationLine l : lines)
					if ((l.getObject() instanceof Surface) && surfaces.contains((Surface)l.getObject()))
						toRemove.add(l);
				lines.removeAll(toRemove);
				auditUpdate.doUpdate();
			}
		};
	}

	/**
	 * Drops the working copy when it no longer differs from the saved lines; it stays as soon as
	 * membership or any matched style differs.
	 */
	private synchronized void checkDirty(boolean includeStyle) {
		if (editing == null)
			return;
		// This equals is just on object and line type
		if (!editing.equals(lines)) {
			return;
		}
		// The sets contain the same objects, see if any style or line types have been updated
		if (includeStyle) {
			// Pairs each saved line with its equal in the working copy: exactly one null style, or
			// two unequal styles, keeps the edits, while a matching pair breaks to the next saved
			// line.
			for (CorrelationLine l : lines) {
				for (CorrelationLine e : editing) {
					if (l.equals(e)) {
						// Same object and line type, check for update
						if ((l.getStyle() == null) ^ (e.getStyle() == null) || (l.getStyle() != null && e.getStyle() != null && !l.getStyle().equals(e.getStyle())))
							return;
						else
							break;
					}
				}
			}
		}
		// Reached when the sets match and either styles were skipped or all of them agreed.
		clearEditing();
	}

	/**
	 * Applies the style and object type to a copy of the line and swaps the copy into the working
	 * copy, leaving the original line object unmodified; false when the line is absent or nothing
	 * changes.
	 */
	public boolean updateCorrelationLine(CorrelationLine line, Object type, CorrLineStyle style) {
		if (!getLineList().contains(line))
			return false;
		CorrelationLine copyLine = line.copy();
		boolean change = false;
		// The XOR catches a null paired with a non-null style before SB.equal compares values.
		if ((copyLine.getStyle() == null) ^ (style == null) || !SB.equal(copyLine.getStyle(), style)) {
			copyLine.setStyle(style);
			change = true;
		}
		// updateObjectType reports whether the type actually changed.
		if (copyLine.updateObjectType(type))
			change = true;
		if (change) {
			// No checkDirty call follows, so the working copy remains until storeLines or
			// restoreSavedProperties.
			if (editing == null)
				editing = new HashSet<CorrelationLine>( lines );
			// Remove before add: the copy may equal line, and HashSet.add would otherwise keep the
			// old element.
			editing.remove(line);
			editing.add(copyLine);
			return true;
		} else
			return false;
	}

	/**
	 * Does nothing without pending edits; otherwise it needs write permission.
	 */
	public synchronized void storeLines(SBdb sbdb) throws SQLException, SBPermissionException {
		if (!isDirty())
			return;
		try (Statement stmt = sbdb.getDatabase().createStatement()) {
			if (!canWrite(sbdb, stmt))
				throw new SBPermissionException("Correlation line template is ready-only");
			// Rewrites the member rows: every row for this ID is deleted, then each line in the
			// working copy inserts its own row through store.
			String sql = "DELETE FROM " + sbdb.DBTableName(getMbrTableName()) + " WHERE corrsch_id=" + ID;
			stmt.executeUpdate(sbdb.modQuery(sql));
			for (CorrelationLine line : editing)
				line.store(ID, sbdb, stmt);
			sql = "UPDATE " + sbdb.DBTableName("CHARTCORR") + " SET " + audit.sqlUpdate(sbdb, stmt, false)
					+ " WHERE corrsch_id=" + ID;
			stmt.executeUpdate(sbdb.modQuery(sql));
		}
		// In-memory state is promoted only after every statement succeeded, so an exception leaves
		// lines and editing as they were.
		lines.clear();
		lines.addAll(editing);
		clearEditing();
		// Listeners run after the working copy is cleared, so getLineList already returns the new
		// saved lines.
		listeners.notify(Listener::onCorrelationTemplateUpdated);
	}
	
	/**
	 * Get a copy of the template's correlation lines adjusted to be for the given interp and default line style applied (style from template or global default if template style is null).
	 * @param defaultStyle Default line style used if template line doesn't have a style.
	 * @param interpID
	 * @return
	 */
	synchronized Set<CorrelationLine> getImplementedLines(CorrLineStyle defaultStyle, int interpID) {
		// Builds an implemented copy of each saved line for interpID, with defaultStyle filling in
		// where a line has no style; pending edits are not used.
		Set<CorrelationLine> cLines = new HashSet<>();
		Iterator<CorrelationLine> it = lines.iterator();
		while (it.hasNext()) {
			// The template type decides which cast and factory apply to the next line.
			switch (type) {
				case EVENT:
					EventLine l = (EventLine) it.next();
					cLines.add(EventLine.createImplementedCopy(l, defaultStyle, interpID));
					break;
				case SURFACE:
					SurfaceLine sl = (SurfaceLine) it.next();
					cLines.add(SurfaceLine.createImplementedCopy(sl, defaultStyle, interpID));
					break;
				case LITHO:
				case CHRONO:
				case BIOZONE:
					IGDUnitLine ul = (IGDUnitLine) it.next();
					cLines.add(IGDUnitLine.createImplementedCopy(ul, defaultStyle, interpID));
					break;

				default:
					break;
			}
		}
		return cLines;
	}

	public synchronized void updateDescr(SBdb sbdb, String descr, String comments, int projID) throws InvalidFieldException, SQLException, SBPermissionException {
		// Returns without touching the database when name, comments and project are all unchanged.
		if (descr.equals(this.descr) && comments.equals(this.comments) && projID == this.projID)
			return;
		try (Statement stmt = sbdb.getDatabase().createStatement()) {
			if (!canWrite(sbdb, stmt))
				throw new SBPermissionException("Correlation line template is ready-only");
			// Uniqueness is checked within the correlation type and only when the name changes, so
			// keeping the same name cannot collide with this row.
			if (!this.descr.equals(descr)) {
				String sql = "SELECT corrsch_id FROM " + sbdb.DBTableName("CHARTCORR") + " WHERE descr=? AND corr_type=" + SB.DBString(type.name());
				try (PreparedStatement pStmt = sbdb.getDatabase().prepareStatement(sbdb.modQuery(sql))) {
					pStmt.setString(1, descr);
					ResultSet rs = pStmt.executeQuery();
					if (rs.next())
						throw new InvalidFieldException("Name is already in use");
				}
			}
			
			// Moving to a non-global project is only allowed if every non-global chart using this template
			// belongs to that project
			if (projID != this.projID && projID != 0) {
				String sql = "SELECT DISTINCT c.proj_id as proj_id from " + sbdb.DBTableName("CHART") + " c, " + sbdb.DBTableName("CHTCORROCC") + " m WHERE m.corrsch_id=" + ID
						+ " AND c.chart_id=m.chart_id";
				// Rejects the move as soon as one chart using the template has a project other
				// than 0 or the target, e.g. a chart in project 5 blocks a move to 7 but not to 5.
				ResultSet rs = stmt.executeQuery(sbdb.modQuery(sql));
				while (rs.next()) {
					int pID = rs.getInt("proj_id");
					if (pID != 0 && pID != projID) {
						throw new InvalidFieldException("Can't update project: this correaltion template is a member of non-global charts");
					}
				}
			}
			// projID 0 stores NULL, making the template global; the audit is updated in the same
			// statement.
			String sql = "UPDATE " + sbdb.DBTableName("CHARTCORR") + " SET descr=?,comments=?,proj_id=" + (projID > 0 ? projID : "NULL")
					+ "," + audit.sqlUpdate(sbdb, stmt, false) + " WHERE corrsch_id=" + ID;
			try (PreparedStatement pStmt = sbdb.getDatabase().prepareStatement(sbdb.modQuery(sql))) {
				pStmt.setString(1, descr);
				pStmt.setString(2, comments);
				pStmt.executeUpdate();
			}
		}
		// Fields change only after the update succeeded.
		this.descr = descr;
		this.comments = comments;
		this.projID = projID;
	}
	
	/**
	 * Member table holding this type's line rows, shared by storeLines and delete.
	 */
	private String getMbrTableName() {
		switch (type) {
			case EVENT:
				return "CHTLN_EV";
			case SURFACE:
				return "CHTLN_SURFACE";
			case LITHO:
				return "CHTLN_UNIT_LSTRAT";
			case CHRONO:
			case BIOZONE:
				return "CHTLN_UNIT";
			default:
				assert false;
				return "";
		}
	}
	
	/**
	 * Delete this from the database.
	 * @throws SQLException
	 * @throws SBException
	 * @throws SBPermissionException
	 */
	public void delete(SBdb sbdb) throws SQLException, SBException, SBPermissionException {
		try (Statement stmt = sbdb.getDatabase().createStatement()) {
			if (!canWrite(sbdb, stmt))
				throw new SBPermissionException("Correlation line template is ready-only");
			// Member rows and ACL rows go first, then the header row.
			String sql = "DELETE FROM " + sbdb.DBTableName(getMbrTableName()) + " WHERE corrsch_id=" + ID;
			stmt.executeUpdate(sbdb.modQuery(sql));
			sql = "DELETE FROM " + sbdb.DBTableName("CHARTCORR_ACL") + " WHERE corrsch_id=" + ID;
			stmt.executeUpdate(sbdb.modQuery(sql));
			sql = "DELETE FROM " + sbdb.DBTableName("CHARTCORR") + " WHERE corrsch_id=" + ID;
			int nRows = stmt.executeUpdate(sbdb.modQuery(sql));
			// Exactly one header row must be deleted; zero or several raise SBException after the
			// member and ACL deletes already ran.
			if (nRows != 1)
				throw new SBException("Rows updated when deleting correlation template " + ID + ": " + nRows);
		}
	}
	
	/**
	 * Dropping the working copy also resets the refreshed flag.
	 */
	private void clearEditing() {
		editing = null;
		refreshed = false;
	}
	
	/**
	 * Discards pending edits, so getLineList returns the saved lines again.
	 */
	public void restoreSavedProperties() {
		if (editing == null)
			return;
		clearEditing();
	}

	/**
	 * Changes only the in-memory project; nothing is written to the database.
	 */
	public void setGlobal() {
		projID = 0;
	}

	@Override
	public synchronized Date getModified() {
		return audit.getModified();
	}
	
	@Override
	public synchronized Date getCreated() {
		return audit.getCreated();
	}
	
	@Override
	public synchronized int getModifier() {
		return audit.getModifier();
	}
	
	@Override
	public synchronized int getCreator() {
		return audit.getCreator();
	}
	
	public synchronized Date getUpdated() {
		return audit.getUpdated();
	}

	/**
	 * Set by refresh when it replaces the saved lines; cleared whenever the working copy is
	 * dropped.
	 */
	private boolean refreshed = false;
	
	/**
	 * Keep track of whether this template has been replaced by user properties. This will occur when more than one chart using the template is updated by callbacks from a database process.
	 * @return
	 */
	public boolean hasBeenRefreshed() {
		return refreshed;
	}

	/**
	 * Copies name, comments, project and audit from another instance of the same template, then
	 * replaces the saved lines when membership or any matched style differs, marking the object
	 * changed and submitting a notification.
	 */
	public synchronized void refresh(CorrelationTemplate updated) {
		if (updated.getID() != ID)
			throw new IllegalArgumentException("Attempt to update correlation template " + this + " from different template");
		assert updated.type == type;
		descr = updated.descr;
		comments = updated.comments;
		projID = updated.projID;
		audit = updated.audit;
		// Set equality covers object and line type only, e.g. equal sets with one restyled line
		// fall to the style scan below.
		if (!lines.equals(updated.lines)) {
			lines.clear();
			lines.addAll(updated.lines);
			setChanged();
			TemplateNotifierService.submitNotify(this, null);
			refreshed = true;
		} else {
			boolean update = false;
			for (CorrelationLine line : lines) {
				for (CorrelationLine comp : updated.lines) {
					if (comp.equals(line)) {
						// SB.equal compares the paired lines' styles; one mismatch is enough to
						// replace the set.
						if (!SB.equal(line.getStyle(), comp.getStyle())) {
							update = true;
							break;
						}
					}
				}
				if (update)
					break;
			}
			if (update) {
				lines.clear();
				lines.addAll(updated.lines);
				setChanged();
				TemplateNotifierService.submitNotify(this, null);
				refreshed = true;
			}
		}
	}
	
	/**
	 * Convenience method for switching donor and target events in correlation lines.
	 * @param donorEvent The event to remove from correlation lines.
	 * @param targetEvent The event to substitute in the same correlation lines by the donor event.
	 */
	public void mergeEvents(SBEvent donorEvent, SBEvent targetEvent) {
		// Walks the saved set, then the working copy if one exists, replacing each line on
		// donorEvent with an EventLine on targetEvent that keeps its event type and style
		// properties.
		Set<CorrelationLine> lineSet = lines;
		boolean changed = false;
		while (lineSet != null) {
			// Replacements are collected and added after iteration, since adding to the set while
			// its iterator runs would fail.
			List<CorrelationLine> toAdd = new ArrayList<>();
			Iterator<CorrelationLine> it = lineSet.iterator();
			while (it.hasNext()) {
				CorrelationLine line = it.next();
				// Identity comparison: only lines holding this exact event instance are replaced.
				if (line.getObject() == donorEvent) {
					it.remove();
					toAdd.add(new EventLine(targetEvent, ((EventLine)line).getEventType(), line.getStyle() == null ? null : line.getStyle().getProperties()));
					changed = true;
				}
			}
			lineSet.addAll(toAdd);
			// The second pass covers pending edits; after it, or when there are none, lineSet
			// becomes null and the loop ends.
			if (lineSet == lines && editing != null)
				lineSet = editing;
			else
				lineSet = null;
		}
		if (changed)
			listeners.notify(Listener::onCorrelationTemplateUpdated);
	}
	
	/**
	 * Convenience method for removing event correlation lines associated with a unloaded event.
	 * @param event The event to remove from correlation lines.
	 */
	public void unloadEvent(SBEvent event) {
		// Same two-pass walk as mergeEvents, but lines on the event are removed without
		// replacement, so toAdd stays empty.
		Set<CorrelationLine> lineSet = lines;
		boolean changed = false;
		while (lineSet != null) {
			List<CorrelationLine> toAdd = new ArrayList<>();
			Iterator<CorrelationLine> it = lineSet.iterator();
			while (it.hasNext()) {
				CorrelationLine line = it.next();
				if (line.getObject() == event) {
					it.remove();
					changed = true;
				}
			}
			lineSet.addAll(toAdd);
			if (lineSet == lines && editing != null)
				lineSet = editing;
			else
				lineSet = null;
		}
		if (changed)
			listeners.notify(Listener::onCorrelationTemplateUpdated);
	}

	/**
	 * Writes the saved lines, not pending edits, after the description, optional comments and
	 * audit.
	 */
	public void writeXML(BufferedWriter out, int indent, int singleUserID) throws IOException {
		String ind = SB.getXMLIndent(indent);
		out.write(ind + "<Description>" + SB.getXMLstring(getName()) + "</Description>\n");
		// Comments that are null or blank after trimming are left out.
		if (getComments() != null && !getComments().trim().isEmpty())
			out.write(ind + "<Comments>" + SB.getXMLstring(getComments().trim()) + "</Comments>\n");
		audit.writeXML(out, indent, singleUserID);
		for (CorrelationLine line : lines)
			line.writeXML(out, indent);
	}
	
	/**
	 * Builds an unstored template from XML: the first kind of line element found fixes the type,
	 * and any other kind throws IllegalStateException.
	 */
	public static CorrelationTemplate parseXML(ChartManager wsCM, SBdb ws, Element xml, int projID) throws SQLException, ParseException, SBException {
		CorrelationType type = null;
		Set<CorrelationLine> lines = new HashSet<>();
		// Event ids are resolved through ws, and the event type is parsed from its text.
		IteratorIterable<Element> it = xml.getDescendants(new ElementFilter("EventCorrelationLine"));
		while (it.hasNext()) {
			if (type == null)
				type = CorrelationType.EVENT;
			else if (type != CorrelationType.EVENT)
				throw new IllegalStateException("Element contains more than one type of line!");
			Element evEl = it.next();
			lines.add(new EventLine(ws.getSBEvent(Integer.parseInt(evEl.getChildText("EventID"))), EventType.parseType(evEl.getChildText("EventType")), evEl.getChildText("Properties")));
		}
		it = xml.getDescendants(new ElementFilter("SurfaceCorrelationLine"));
		while (it.hasNext()) {
			if (type == null)
				type = CorrelationType.SURFACE;
			else if (type != CorrelationType.SURFACE)
				throw new IllegalStateException("Element contains more than one type of line!");
			Element surfaceEl = it.next();
			// Search every surface scheme for the surface
			int surfaceID = Integer.parseInt(surfaceEl.getChildText("SurfaceID"));
			Surface surface = null;
			// Schemes are searched in order and the first one holding the surface id wins.
			for (IGDScheme scheme : ws.getIGDSchemes(10, true)) {
				surface = scheme.findSurface(surfaceID);
				if (surface != null)
					break;
			}
			if (surface == null)
				throw new IllegalStateException("No surface in file for surface correlation line");
			lines.add(new SurfaceLine(surface, surfaceEl.getChildText("Properties")));
		}
		it = xml.getDescendants(new ElementFilter("IGDUnitCorrelationLine"));
		while (it.hasNext()) {
			Element unitEl = it.next();
			int unitID = Integer.parseInt(unitEl.getChildText("UnitID"));
			IGDUnitBase unit = null;
			IGDScheme scheme = null;
			// A unit line's type comes from the IGD type of the first scheme holding its id, so
			// unit lines can set the type or conflict with it.
			for (IGDScheme sch : ws.getIGDSchemes()) {
				unit = sch.findUnitBase(unitID);
				if (unit != null) {
					scheme = sch;
					break;
				}
			}
			if (unit == null || scheme == null)
				throw new IllegalStateException("No unit in file for unit correlation line");
			if (type == null)
				type = CorrelationType.getType(scheme.getIGDType());
			else if (type != CorrelationType.getType(scheme.getIGDType()))
				throw new IllegalStateException("Element contains more than one type of line!");
			lines.add(new IGDUnitLine(type, unit, IGDIntervalZone.BoundaryType.valueOf(unitEl.getChildText("BoundaryType")), unitEl.getChildText("Properties")));
		}
		// A template with no lines of any kind defaults to CHRONO.
		if (type == null) {
			assert lines.isEmpty();
			type = CorrelationType.CHRONO;
		}

		// Uses the CorrelationID attribute as ID; a missing or non-numeric value throws
		// NumberFormatException.
		CorrelationTemplate templ = new CorrelationTemplate(Integer.parseInt(xml.getAttributeValue("CorrelationID")), type, xml.getChildText("Description"), xml.getChildText("Comments"), projID, new Audit(ws, xml.getChild("Audit")));
		templ.setAcm(0);
		templ.lines.addAll(lines);
		return templ;
	}

	/**
	 * Counterpart in another database, set on the workspace template by copyToDB; null until then.
	 */
	private CorrelationTemplate link;
	
	public CorrelationTemplate getLink() {
		return link;
	}
	
	public void setLink(CorrelationTemplate link) {
		this.link = link;
	}
	
}
