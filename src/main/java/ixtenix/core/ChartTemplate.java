/*
 * Stores and caches a chart template in the CHART table, together with its ordered block
 * occurrences, correlation occurrences, standard correlations and tag templates, which live in
 * member tables. loadMbrs fills the member collections from the database once. update compares new
 * values with the cached ones and rewrites only the changed tables, deleting old rows and then
 * inserting new ones, before updating the audit and notifying registered charts. storeMembers
 * forces a full write by blanking the cache and then calling update. deleteWell detaches a well in
 * both the database and the cache. writeXML and parseXML carry the same state to and from XML.
 */
package ixtenix.core;

import com.stratadata.model3.event.EventType;
import com.stratadata.model3.scheme.Confidence;

import java.io.BufferedWriter;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Objects;
import java.util.Set;
import java.util.WeakHashMap;

import ixtenix.block.BlockProperties;
import ixtenix.block.BlockType;
import ixtenix.block.IBlockProperties;
import ixtenix.block.MapBlockProperties;
import ixtenix.correlation.CorrStdOcc;
import ixtenix.correlation.CorrTemplateOcc;
import ixtenix.correlation.CorrelationScope;
import ixtenix.correlation.CorrelationType;
import ixtenix.tag.ChartTag;
import ixtenix.tag.ChartTagManager;
import ixtenix.tag.ChartTagTemplate;

import model3.Audit;
import model3.DataType;
import model3.IGDIntervalZone;
import model3.SBdb;
import model3.Well;

import org.jdom2.Element;

import com.stratadata.util.depth.DepthUnits;
import util.InvalidFieldException;
import util.SB;
import util.SBException;
import util.SBPermissionException;

/**
 * Member collections stay null for a stored template until loadMbrs or addOcc fills them. Most
 * accessors below assume they have been loaded.
 */
public class ChartTemplate extends ChartTemplateBase {
	private static String TABLE_NAME = "CHART";
	private static String TABLE_NAME_MBR = "CHTMBR";
	private static String TABLE_ID_FIELD = "chart_id";

	/**
	 * Chart-level property string, stored in CHART.props through SB.DBString.
	 */
	private String props;
	private String headerProps;
	private String keyProps;
	/**
	 * Background stratigraphic scheme id. update writes a value of 0 or less as NULL in sch_id.
	 */
	private int schID;
	/**
	 * Written as NULL in wellist_id when it is not positive.
	 */
	private int wellListID;
	/**
	 * List position becomes block_no in CHTMBR, and loadMbrs reads rows back ORDER BY block_no, so
	 * the order survives a round trip.
	 */
	private LinkedList<BlockOcc> blocks;
	private Set<CorrTemplateOcc> corrTemplates;
	private Set<CorrStdOcc> corrStds;
	private Set<ChartTagTemplate> tags;

	/**
	 * Only a new template (ID 0) gets empty collections here. For a stored one they stay null, so
	 * the null check in loadMbrs triggers a read.
	 */
	public ChartTemplate(ChartManager manager, int ID, String descr, String comments,
		int projID, int wellListID, String props, int schID, String header, String key, Audit audit,int acm) {
		super(manager, ID, descr, comments, projID, audit, TABLE_NAME,
			TABLE_ID_FIELD,acm);

		if (ID == 0) {
			blocks = new LinkedList<>();
			corrTemplates = new HashSet<>();
			corrStds = new HashSet<>();
			tags = new HashSet<>();
		}
		this.props = props;
		this.schID = schID;
		this.wellListID = wellListID;
		headerProps = header;
		keyProps = key;
	}

	@Override
	String getTableName() {return TABLE_NAME;}

	@Override
	public String getTypeDescr() {return "chart";}

	@Override
	String getTableNameMbr() { return TABLE_NAME_MBR; }

	@Override
	String getTableIDField() { return TABLE_ID_FIELD; }

	/**
	 * Chart templates have no subtype enum, so this returns null.
	 */
	@Override
	public Enum getType() { return null; }

	@Override
	public boolean hasWellList() { return true; }

	@Override
	public int getWellListID() { return wellListID; }

	void setWellListID(int ID) { wellListID = ID; }

	/**
	 * The column list is left open, without VALUES. getInsertValues supplies the values in the
	 * same column order.
	 */
	@Override
	String getInsertFields(SBdb sbdb, int ID) {
		return "INSERT INTO " + sbdb.DBTableName(getTableName())
				   + " (chart_id,descr,comments,props,header,cht_key,proj_id,wellist_id";
	}

	@Override
	String getInsertValues(SBdb sbdb, int ID) {
		// descr and comments are bound as ? parameters and the other values are inlined. Project
		// and well list ids are formatted by ChartManager.getIDString.
		return ID + ",?,?," + SB.DBString(props) + "," + SB.DBString(headerProps) + "," + SB.DBString(keyProps) + ","
				   + ChartManager.getIDString(getProjID()) + ","
				   + ChartManager.getIDString(getWellListID());
	}

	/**
	 * Writes only what differs from the cache, in this order: the CHART row, then CHTMBR, the
	 * correlation tables and the tags. One Statement is created lazily the first time a section
	 * needs to write. Afterwards, a non-null stmt is the sign that something changed, and it gates
	 * updateAudit and fireTemplateUpdated. canWrite is checked before each write section, so a
	 * denied user gets SBPermissionException before that section touches anything.
	 */
	public synchronized void update(SBdb ws,
		List<BlockOcc> newbOccs, Set<CorrTemplateOcc> newcTempOccs, Set<CorrStdOcc> newcsTempOccs,
		Set<ChartTagTemplate> newTags, String properties, String header, String key, int bgSchID)
		throws SQLException, SBException, IOException, SBPermissionException {
		Statement stmt = null;
		try {
			// A null cached props always counts as a change, as does any difference in the scheme
			// id, header or key. storeMembers relies on this to force the row to be written.
			if ((props == null || !props.equals(properties)) || schID != bgSchID || !SB.equal(header, this.headerProps) ||
				!SB.equal(key, this.keyProps)) {
				// wellist_id comes from the current field, not from a parameter. Non-positive ids
				// become NULL; for example, bgSchID 0 gives sch_id=NULL.
				String sql = "UPDATE " + ws.DBTableName(TABLE_NAME) + " set props=" + SB.DBString(properties) + ",wellist_id=" +
								 (wellListID > 0 ? wellListID : "NULL") + ",sch_id=" + (bgSchID > 0 ? bgSchID : "NULL")
								 + ",header=" + (header != null ? SB.DBString(header) : "NULL") + ",cht_key=" +
								 (key != null ? SB.DBString(key) : "NULL") + " WHERE chart_id=" + getID();

				stmt = ws.getDatabase().createStatement(); //Get an SQL statement object

				if (!canWrite(ws,stmt))
					throw new SBPermissionException(getDeniedReason(ws,"update","chart template",true));
				stmt.executeUpdate(ws.modQuery(sql));
			}

			ChartTagManager tagManager = new ChartTagManager(ws);
			boolean updatedCHTMBR = false;
			// List equality compares BlockOcc values position by position, so reordering the same
			// blocks also triggers a rewrite.
			if (!newbOccs.equals(blocks)) { // don't bother to update if they haven't changed
				updatedCHTMBR = true;
				if (stmt == null) {
					stmt = ws.getDatabase().createStatement();
				}
				if (!canWrite(ws,stmt))
					throw new SBPermissionException(getDeniedReason(ws,"update","chart template",true));
				// Tags are removed before the member rows are cleared. Setting updatedCHTMBR then
				// forces the tag section below to re-insert them, even if the tag set is
				// unchanged.
				tagManager.deleteTagsForChart(getID()); // will be re-added later if applicable
				String sql = "DELETE FROM " + ws.DBTableName(TABLE_NAME_MBR) + " WHERE chart_id=" + getID();

				stmt.executeUpdate(ws.modQuery(sql));
				// Example: with three occurrences, the first is stored with block_no 0, the second
				// with 1 and the third with 2.
				int blockNo = 0;

				for (BlockOcc occ : newbOccs) {
					sql = "INSERT INTO " + ws.DBTableName(TABLE_NAME_MBR) +
							  " (chart_id,block_id,block_no,well_id,wellist_id,interp_id,props,caption) VALUES (" +
							  getID() + "," + occ.getBlockID() + "," + blockNo + ",";
					// Zero ids are stored as NULL, and getInt in loadMbrs reads them back as 0.
					sql += (occ.getWellID() > 0 ? occ.getWellID() : "NULL") + ",";
					sql += (occ.getWellListID() > 0 ? occ.getWellListID() : "NULL") + ",";
					sql += (occ.getInterpID() > 0 ? occ.getInterpID() : "NULL") + ",";
					sql += SB.DBString(occ.getProps()) + ",";
					// Captions are converted with CaptionTemplate.getDbString here and converted
					// back with getDisplayString in loadMbrs.
					sql += SB.DBString(CaptionTemplate.getDbString(occ.getCaption())) + ")";
					stmt.executeUpdate(ws.modQuery(sql));
					blockNo++;
				}
				// The cache keeps its own list copy, so later changes to the caller's list do not
				// alter it.
				blocks = new LinkedList<>(newbOccs);
			}

			if (!newcTempOccs.equals(corrTemplates)) { // don't bother to update if they haven't changed
				if (stmt == null) {
					stmt = ws.getDatabase().createStatement();
				}
				if (!canWrite(ws,stmt))
					throw new SBPermissionException(getDeniedReason(ws,"update","chart template",true));
				String sql = "DELETE FROM " + ws.DBTableName("CHTCORROCC") +
								 " where chart_id=" + getID();
				stmt.executeUpdate(ws.modQuery(sql));

				for (CorrTemplateOcc occ : newcTempOccs) {
					sql = occ.getDbInsertString(ws, getID());
					stmt.executeUpdate(ws.modQuery(sql));
				}
				// The caller's set is kept as the cache without being copied.
				corrTemplates = newcTempOccs;
			}
			if (!newcsTempOccs.equals(corrStds)) { // don't bother to update if they haven't changed
				if (stmt == null) {
					stmt = ws.getDatabase().createStatement();
				}
				if (!canWrite(ws,stmt))
					throw new SBPermissionException(getDeniedReason(ws,"update","chart template",true));
				// loadMbrs reads standard occurrences from both of these tables into one set, so
				// both tables are cleared before the whole set is re-inserted.
				String sql = "DELETE FROM " + ws.DBTableName("CHTCORROCC_STD") +
								 " where chart_id=" + getID();
				stmt.executeUpdate(ws.modQuery(sql));
				sql = "DELETE FROM " + ws.DBTableName("CHTCORROCC_STD_UNIT") +
								 " where chart_id=" + getID();
				stmt.executeUpdate(ws.modQuery(sql));

				for (CorrStdOcc occ : newcsTempOccs) {
					sql = occ.getDbInsertString(ws, getID());
					stmt.executeUpdate(ws.modQuery(sql));
				}
				corrStds = newcsTempOccs;
			}
			// A CHTMBR rewrite already deleted the chart's tags, so they must be re-inserted even
			// when newTags equals the cached set.
			if (updatedCHTMBR || !newTags.equals(tags)) { // don't bother to update tags unless chtmbrs were updated or tags have changed
				if (stmt == null) {
					stmt = ws.getDatabase().createStatement();
				}
				if (!canWrite(ws,stmt))
					throw new SBPermissionException(getDeniedReason(ws,"update","chart template",true));
				// When CHTMBR was rewritten, the tags were already deleted above, so the delete is
				// not repeated.
				if (!updatedCHTMBR) {
					tagManager.deleteTagsForChart(getID());
				}
				for (ChartTagTemplate tag : newTags) {
					tagManager.insertChartTag(getID(), tag);
				}
				tags = newTags;
			}
			// stmt exists only if at least one section wrote, so an unchanged template leaves the
			// audit untouched.
			if (stmt != null) {
				updateAudit(ws, stmt);
			}
		}
		finally {
			if (stmt != null) {
				stmt.close();
			}
		}
		// The cached scalars are set only after the try completes. If an exception is thrown, they
		// keep their old values, while collections written earlier in the call already hold their
		// new ones.
		props = properties;
		headerProps = header;
		keyProps = key;
		schID = bgSchID;

		// stmt is closed by this point but still serves as the flag that something was written, so
		// listeners hear only of real changes.
		if (stmt != null) {
			fireTemplateUpdated(ws);
		}
	}

	/**
	 * Removes a well from this chart. WELL-type block occurrences for the well are deleted, and
	 * SCHEME-type ones keep their block but lose their well and interpretation. The returned array
	 * holds [0] rows deleted, [1] scheme rows detached and [2] a value of 1 when the chart has no
	 * blocks left. The caller owns stmt.
	 */
	synchronized int[] deleteWell(SBdb sbdb, int wellID, Statement stmt)throws SQLException {
		// Index names for the results array.
		int deletedBlocks = 0;
		int updatedSchemeBlocks = 1;
		int deleteChart = 2;

		int[] results = new int[3];

		if (sbdb.isConnected()) {
			String sql = "SELECT count(block_id) as n FROM " + sbdb.DBTableName(TABLE_NAME_MBR)
					+ " WHERE chart_id=" + getID() + " AND well_id=" + wellID;
			ResultSet rs = stmt.executeQuery(sbdb.modQuery(sql));
			int nMbrs = 0;
			if (rs.next())
				nMbrs = rs.getInt("n");

			// A well with no member rows returns {0,0,0} before the cache is looked at.
			if (nMbrs < 1) return results; // Well not in this chart

			sql = "DELETE FROM " + sbdb.DBTableName(TABLE_NAME_MBR) + " WHERE chart_id=" + getID()
					 + " AND well_id="+wellID+" AND block_id IN(SELECT block_id FROM " + sbdb.DBTableName("CHTBLOCK")
					 + " WHERE type=" + SB.DBString(BlockType.WELL.name())+")";

			results[0] = stmt.executeUpdate(sbdb.modQuery(sql));

			// Example: with 3 member rows for the well and 2 WELL blocks deleted, the remaining
			// row is detached if it is a SCHEME block, giving results[1] = 1.
			if (results[0] < nMbrs) {
				sql = "UPDATE " + sbdb.DBTableName(TABLE_NAME_MBR)+" set well_id=NULL, interp_id=NULL WHERE chart_id=" + getID()
						+ " AND well_id=" + wellID+" AND block_id IN(SELECT block_id FROM " + sbdb.DBTableName("CHTBLOCK")
						+ " WHERE type=" + SB.DBString(BlockType.SCHEME.name())+")";

				results[1] = stmt.executeUpdate(sql);

			}
			// Holds when every member row for the well belongs to either a WELL block or a SCHEME
			// block.
			assert results[0] + results[1] == nMbrs;
		}
		if (blocks != null || !sbdb.isConnected()) {
			boolean changed = false;
			ListIterator<BlockOcc> it = blocks.listIterator();
			while (it.hasNext()) {
				BlockOcc occ = it.next();
				if (occ.getWellID() == wellID) {
					// Blocks of any other type that use this well are left unchanged in the cache.
					switch (getBlockTemplate(occ.getBlockID()).getType()) {
					case WELL:
						it.remove();
						changed = true;
						break;
					case SCHEME:
						it.remove();
						// ListIterator.add inserts the replacement at the position of the removed
						// element, so the block keeps its order. The iterator then moves past the
						// new element, so it is not visited again.
						it.add(new BlockOcc(occ.getBlockID(), 0, occ.getWellListID(), 0, occ.getProps(),occ.caption));
						changed = true;
						break;
					}
				}
			}
			// An empty block list flags the chart for deletion in results[2].
			if (blocks.isEmpty())
				results[deleteChart] = 1;
			if (changed) {
				fireWellDeleted(wellID);
			}
		}
		else {
			// Without cached blocks, the remaining member count comes from the database, and a
			// count of 0 sets the delete flag.
			ResultSet rs = stmt.executeQuery(sbdb.modQuery("SELECT count(block_id) as n FROM " +
															 sbdb.DBTableName(TABLE_NAME_MBR) + " WHERE chart_id="+getID()));
			if (rs.next()) {
				int n = rs.getInt("n");
				if (n < 1) results[deleteChart] = 1;
			}
		}
		return results;
	}



	/**
	 * Reads all members once and returns early when blocks and both correlation sets are loaded.
	 * It reads CHTMBR in block_no order, then CHTCORROCC, then both standard tables into the
	 * single corrStds set. Tags are read last because they are built against the newly loaded
	 * blocks. The Statement belongs to the caller and is reused for every query.
	 */
	synchronized void loadMbrs(SBdb sbdb, Statement stmt) throws SQLException {
		if (blocks != null && corrTemplates != null && corrStds != null) {
			return;
		}

		String sql = "SELECT block_id,block_no,well_id,wellist_id,interp_id,props,caption FROM "
						 + sbdb.DBTableName(TABLE_NAME_MBR) + " WHERE chart_id=" + getID() + " ORDER BY block_no";
		ResultSet rs = stmt.executeQuery(sbdb.modQuery(sql));
		blocks = new LinkedList<>();
		while (rs.next()) {
			// getInt returns 0 for NULL columns, so missing well, well list or interpretation ids
			// become 0.
			BlockOcc bo = new BlockOcc(rs.getInt("block_id"));
			bo.wellID = rs.getInt("well_id");
			bo.wellListID = rs.getInt("wellist_id");
			bo.interpID = rs.getInt("interp_id");
			bo.props = rs.getString("props");
			bo.caption = CaptionTemplate.getDisplayString(rs.getString("caption"));

			blocks.add(bo);
		}
		rs.close();

		corrTemplates = new HashSet<>();
		sql = "SELECT corrsch_id,interp_id,prop,style,datum from " + sbdb.DBTableName("CHTCORROCC") + " WHERE chart_id="
																										   + getID();
		rs = stmt.executeQuery(sbdb.modQuery(sql));
		while (rs.next()) {
			int cSchID = rs.getInt("corrsch_id");
			int interpID = rs.getInt("interp_id");
			// The prop column holds pipe-separated flags, which CorrelationPropParser decodes.
			CorrelationPropParser prop = new CorrelationPropParser(rs.getString("prop"));
			String style = rs.getString("style");
			String datum = rs.getString("datum");

			corrTemplates.add(new CorrTemplateOcc(cSchID, interpID, prop.visible, style, datum, prop.maxUnconfidence,
												  prop.correlateRangedIntervals, prop.useBlockInterp));
		}
		rs.close();
		corrStds = new HashSet<>();
		sql = "SELECT type,scope,data_types,interp_id,prop,style from " + sbdb.DBTableName("CHTCORROCC_STD")
																			+ " WHERE chart_id=" + getID();
		rs = stmt.executeQuery(sbdb.modQuery(sql));
		while (rs.next()) {
			// valueOf throws IllegalArgumentException if the stored name matches no constant.
			CorrelationType type = CorrelationType.valueOf(rs.getString("type"));
			CorrelationScope scope = CorrelationScope.valueOf(rs.getString("scope"));
			String dataTypes = rs.getString("data_types");
			int interpID = rs.getInt("interp_id");
			CorrelationPropParser prop = new CorrelationPropParser(rs.getString("prop"));
			String style = rs.getString("style");

			corrStds.add(new CorrStdOcc(type, scope, CorrelationType.getDataTypes(type, dataTypes), prop.visible, style,
										interpID, prop.maxUnconfidence, prop.correlateRangedIntervals,prop.useBlockInterp));
		}
		rs.close();
		// Unit-level standard occurrences also carry a scheme id and a hierarchy level, and they
		// join the same corrStds set.
		sql = "SELECT type,scope,data_types,interp_id,sch_id,hier,prop,style from " + sbdb.DBTableName(
			"CHTCORROCC_STD_UNIT") + " WHERE chart_id="
								  + getID();
		rs = stmt.executeQuery(sbdb.modQuery(sql));
		while (rs.next()) {
			CorrelationType type = CorrelationType.valueOf(rs.getString("type"));
			CorrelationScope scope = CorrelationScope.valueOf(rs.getString("scope"));
			String dataTypes = rs.getString("data_types");
			int interpID = rs.getInt("interp_id");
			int schemeID = rs.getInt("sch_id");
			int hier = rs.getInt("hier");
			CorrelationPropParser prop = new CorrelationPropParser(rs.getString("prop"));
			String style = rs.getString("style");

			corrStds.add(new CorrStdOcc(type, scope, CorrelationType.getDataTypes(type, dataTypes), prop.visible, style,
										interpID, schemeID, hier, prop.maxUnconfidence, prop.correlateRangedIntervals,prop.useBlockInterp));
		}
		rs.close();

		ChartTagManager tm = new ChartTagManager(sbdb);
		tags = new HashSet<>(tm.getTagsForChart(this, blocks));
	}

	@Override
	void storeMembers(SBdb sbdb) throws SQLException, SBPermissionException, SBException {
		LinkedList<BlockOcc> blocks2 = new LinkedList<>(blocks);
		blocks.clear();
		Set corrTemplates2 = new HashSet<>(corrTemplates);
		corrTemplates.clear();
		Set corrStds2 = new HashSet<>(corrStds);
		corrStds.clear();
		Set tags2 = new HashSet<ChartTagTemplate>(tags);
		tags.clear();
		String props2 = props;
		props = null;
		String headerProps2 = headerProps;
		headerProps = null;
		String keyProps2 = keyProps;
		keyProps = null;
		int schID2 = schID;
		schID = 0; // now fields will look different, so update() writes every member

		try {
			update(sbdb, blocks2, corrTemplates2, corrStds2, tags2, props2, headerProps2, keyProps2, schID2);
		}
		catch (IOException io) {
			throw new SBException(io.getMessage(), io);
		}
	}

	/**
	 * Decodes a prop string of up to four |-separated fields: the visible flag, the max
	 * unconfidence integer, the correlate-ranged flag and the use-block-interp flag. A flag is
	 * true only when its field starts with 'Y'. Missing fields keep the defaults false, 100, true
	 * and false, and a null prop yields all defaults. Example: "Y|40" gives visible true,
	 * maxUnconfidence 40, correlateRangedIntervals true and useBlockInterp false.
	 */
	private static class CorrelationPropParser {
		final boolean visible;
		final boolean useBlockInterp;
		final int maxUnconfidence;
		final boolean correlateRangedIntervals;

		CorrelationPropParser(String prop) {
			boolean vis = false, ubi = false;
			int maxUnconf = 100;
			boolean correlateRangedInts = true;
			if (prop != null) {
				String[] s = prop.split("\\|");
				// Fields after the fourth match no case and are ignored.
				for (int i = 0; i < s.length; i++) {
					switch (i) {
					case 0:
						vis = (s[i].charAt(0) == 'Y');
						break;
					case 1:
						// Integer.parseInt throws NumberFormatException on a non-numeric second
						// field.
						maxUnconf = Integer.parseInt(s[i]);
						break;
					case 2:
						correlateRangedInts = (s[i].charAt(0) == 'Y');
						break;
					case 3:
						ubi = (s[i].charAt(0) == 'Y');
						break;
					}
				}
			}
			this.visible = vis;
			this.maxUnconfidence = maxUnconf;
			this.correlateRangedIntervals = correlateRangedInts;
			this.useBlockInterp = ubi;
		}
	}

	@Override
	public synchronized int getnMbrs() {
		return blocks.size();
	}

	@Override
	public String getTypeString() {
		return "Chart";
	}



	/**
	 * Linear scan that returns the first occurrence with this block template id, or null. The
	 * three getters below dereference the result directly, so the id must be present in the chart.
	 */
	private synchronized BlockOcc getOcc(int blockTemplID) {
		for (BlockOcc occ : blocks) {
			if (occ.getBlockID() == blockTemplID) {
				return occ;
			}
		}
		return null;
	}

	/**
	 * The list and the sets below are fresh copies, so callers cannot change the cache. The
	 * elements themselves are shared.
	 */
	public synchronized List<BlockOcc> getBlocks() {
		return new LinkedList<>(blocks);
	}

	public synchronized Set<CorrTemplateOcc> getCorrOccs() {
		return new HashSet<>(corrTemplates);
	}

	public synchronized Set<CorrStdOcc> getCorrStdOccs() {
		return new HashSet<>(corrStds);
	}

	/**
	 * Each template is copied through getCopy, so callers get their own tag template objects.
	 */
	public Set<ChartTagTemplate> getTagTemplates() {
		Set<ChartTagTemplate> copy = new HashSet<>();
		tags.forEach((t) -> {
			copy.add(t.getCopy());
		});
		return copy;
	}

	/**
	 * Builds a ChartTag for chart c from each cached tag template.
	 */
	public synchronized Set<ChartTag> getTags(Chart c) {
		Set<ChartTag> copy = new HashSet<>();
		tags.forEach((t) -> {
			copy.add(t.buildTag(c));
		});
		return copy;
	}

	public int getWellID(int blockTempID) {
		return getOcc(blockTempID).getWellID();
	}

	public int getInterpID(int blockID) {
		return getOcc(blockID).getInterpID();
	}

	public String getProps(int blockID) {
		return getOcc(blockID).getProps();
	}

	public synchronized String getProperties() {
		return props;
	}

	public String getHeaderProperties() {
		return headerProps;
	}

	public String getKeyProperties() {
		return keyProps;
	}

	public int getSchID() {
		return schID;
	}

	/**
	 * Refuses the change when any member block template has a positive proj_id, that is, when not
	 * all blocks are global.
	 */
	@Override
	void checkProjectChange(SBdb sbdb, Statement stmt, int newProjID, boolean forCopy) throws SQLException,
																							  InvalidFieldException {
		String sql = "SELECT max(b.proj_id) as max from " + sbdb.DBTableName("CHTBLOCK") + " b, "
						 + sbdb.DBTableName(TABLE_NAME_MBR) + " m WHERE m.chart_id=" + getID()
						 + " AND b.block_id=m.block_id";
		ResultSet rs = stmt.executeQuery(sbdb.modQuery(sql));
		if (rs.next()) {
			int max = rs.getInt("max");
			if (max > 0) {
				throw new InvalidFieldException("Cannot update project: this chart uses non-global block templates");
			}
		}
		// A new project id of 0 or less skips the well check. Otherwise, member wells that are in
		// no well list of that project block the change.
		if (newProjID > 0) {
			sql = "SELECT count(well_id) as n FROM " + sbdb.DBTableName(TABLE_NAME_MBR)
					+ " WHERE chart_id=" + getID() + " AND well_id IS NOT NULL AND well_ID NOT IN "
					+ "(SELECT well_id FROM " + sbdb.DBTableName("WELLIST_MBR") + " m, " + sbdb.DBTableName(
				"PROJECT") + " p, " + sbdb.DBTableName("WELLIST") + " w"
					+ " WHERE m.WELLIST_ID=w.WELLIST_ID AND w.PROJ_ID=p.PROJ_ID AND p.PROJ_ID= " + newProjID + ")";

			rs = stmt.executeQuery(sbdb.modQuery(sql));
			if (rs.next()) {
				int n = rs.getInt("n");
				if (n > 0) {
					throw new InvalidFieldException("Cannot update project: chart contains wells not in new project");
				}
			}
		}
	}

	@Override
	void preDelete(SBdb ws, Statement stmt) throws SQLException {
		String[] sql = new String[4];
		sql[0] = "DELETE FROM " + ws.DBTableName("CHTCORROCC") + " WHERE chart_id="
					 + getID();
		sql[1] = "DELETE FROM " + ws.DBTableName("CHTCORROCC_STD") + " WHERE chart_id="
					 + getID();
		sql[2] = "DELETE FROM " + ws.DBTableName("CHTCORROCC_STD_UNIT") + " WHERE chart_id="
					 + getID();
		sql[3] = "DELETE FROM " + ws.DBTableName("CHTPREF_CHT") + " WHERE chart_id="
					 + getID();
		for (String q : sql) {
			stmt.executeUpdate(ws.modQuery(q));
		}
	}

	/**
	 * Registered charts are the keys of a WeakHashMap, so a chart no longer referenced elsewhere
	 * drops out even without removeChartListener. fireWellDeleted and fireTemplateUpdated iterate
	 * this map.
	 */
	private WeakHashMap<Chart, Object> charts = new WeakHashMap<>();

	private static final Object obj = new Object();
	private ChartTemplate link;

	/*
	 * we use a hashmap so we can use hashing function, default equality is based on object.
	 * The object itself is not important, The key is all there is
	 */
	void registerChartListener(Chart chart) {
		charts.put(chart, obj);
	}

	void
		removeChartListener(Chart chart)
	{
		charts.remove(chart);
	}

	//TODO check if this is thread safe
	private void fireWellDeleted(int wellID) {
		for (Chart chart : charts.keySet()) {
			chart.wellDeleted(wellID);
		}
	}

	/**
	 * Called by update and refresh so that each registered chart re-reads this template. An
	 * exception from one chart stops the loop and propagates.
	 */
	private void fireTemplateUpdated(SBdb ws)
		throws SQLException, SBException, IOException {
		for (Chart chart : charts.keySet()) {
			chart.updateFromTemplate(ws);
		}
	}

	/**
	 * Adopts the state of a freshly loaded template with the same id and shares its collections
	 * without copying them. A different id throws IllegalArgumentException. Registered charts are
	 * notified afterwards.
	 */
	synchronized void refresh(ChartTemplate updated, SBdb sbdb) throws SQLException, SBException, IOException {
		if (updated.getID() != getID()) throw new IllegalArgumentException("Attempt to update chart template " + this + " from different template");

		super.refreshDescr(updated);
		this.props = updated.props;
		this.headerProps = updated.headerProps;
		this.keyProps = updated.keyProps;
		this.schID = updated.schID;
		this.blocks = updated.blocks;
		this.corrTemplates = updated.corrTemplates;
		this.corrStds = updated.corrStds;
		this.tags = updated.tags;

		fireTemplateUpdated(sbdb);
	}

	/**
	 * Returns a new unsaved template with ID 0, a new Audit and the same scalar properties, so its
	 * member collections start empty. The well list is kept only when the target project equals
	 * this template's project; otherwise it is set to 0.
	 */
	@Override
	ChartTemplateBase
		copy(ChartManager chartManager, String descr, String comments, int projID)
	{
		ChartTemplate copy = new ChartTemplate(chartManager, 0, descr, comments, projID,
											   getProjID() == projID ? wellListID : 0, props, schID, headerProps, keyProps,new
				   Audit(),0);
		return copy;
	}

	/**
	 * Allowed only while the template is unsaved or disconnected. Occurrences are routed by
	 * runtime type, and a collection is created if it is still null. Any other type throws
	 * IllegalArgumentException.
	 */
	void
		addOcc(Object occ)
	{
		if (getID() > 0 && isConnected()) {
			throw new IllegalStateException("Attempt to add ?Occ to stored ChartTemplate");
		}
		if (occ instanceof BlockOcc) {
			if (blocks == null) {
				blocks = new LinkedList<>();
			}
			blocks.add((BlockOcc)occ);
		} else if (occ instanceof CorrTemplateOcc) {
			if (corrTemplates == null) {
				corrTemplates = new HashSet<>();
			}
			corrTemplates.add((CorrTemplateOcc)occ);
		} else if (occ instanceof CorrStdOcc) {
			if (corrStds == null) {
				corrStds = new HashSet<>();
			}
			corrStds.add((CorrStdOcc)occ);
		} else {
			throw new IllegalArgumentException("Illegal element to add to chart template: " + occ.getClass());
		}
	}

	/**
	 * Writes the template's elements at the given indent, with block children at indent + 3. For
	 * each block it writes the well codes, then the interpretation (only when there are wells),
	 * then the caption and the re-serialized properties. Standard correlations are written before
	 * template correlations.
	 */
	void writeXML(BufferedWriter out, final int indent, final SBdb ws, int singleUserID)
		throws IOException, SQLException, SBException {
		String ind = SB.getXMLIndent(indent);
		out.write(ind + "<Description>" + SB.getXMLstring(getName()) + "</Description>\n");
		if (getComments() != null && !getComments().trim().isEmpty()) {
			out.write(ind + "<Comments>" + SB.getXMLstring(getComments().trim()) + "</Comments>\n");
		}
		out.write(ind + "<Properties>" + props + "</Properties>\n");
		if (headerProps != null) out.write(ind + "<HeaderProperties>" + SB.getXMLstring(headerProps) + "</HeaderProperties>\n");
		if (keyProps != null) out.write(ind + "<KeyProperties>" + keyProps + "</KeyProperties>\n");
		// The scheme element is written only when the id is positive, and parseXML reads a missing
		// element as 0.
		if (schID > 0) out.write(ind + "<StratigraphicSchemeID>" + schID + "</StratigraphicSchemeID>\n");
		writeAuditXML(out, indent, singleUserID);

		final String ind2 = SB.getXMLIndent(indent + 3);
		for (BlockOcc blockOcc : blocks) {
			BlockTemplate blockTemplate = getBlockTemplate(blockOcc.getBlockID());

			out.write(ind + "<Block BlockTemplateID=\"" + blockOcc.blockID + "\">\n");
			List<model3.Well> wells = new ArrayList<>();
			// A single well takes precedence over a well list. With neither, no well codes are
			// written.
			if (blockOcc.wellID > 0) {
				wells.add(ws.getWell(blockOcc.getWellID()));
			} else if (blockOcc.wellListID > 0) {
				Iterator<model3.Well> it = ws.getWellIterator(blockOcc.wellListID);
				while (it.hasNext()) {
					wells.add(it.next());
				}
			}
			for (model3.Well well : wells) {
				out.write(ind2 + "<WellCode>" + SB.getXMLstring(well.getWellCode()) + "</WellCode>\n");
			}
			if (!wells.isEmpty()) {
				try {
					// A missing interpretation is only reported on stdout, and the rest of the
					// block is still written.
					if (ws.getInterp(blockOcc.interpID)!=null) {
						out.write(ind2 + "<WellInterpretationID ID=\"" + blockOcc.interpID + "\" Description=\"" +
								  SB.getXMLstring(ws.getInterp(blockOcc.interpID).getDescription()) + "\"/>\n");
					}
					else
						System.out.println("Interp null in blockOcc");
				}
				catch (SQLException sql) {
					throw new RuntimeException("Unexpected SQL error", sql);
				}
			}
			if (blockOcc.caption != null) {
				out.write(ind2 + "<Caption>" + SB.getXMLstring(blockOcc.caption) + "</Caption>\n");
			}

			IBlockProperties ibp;
			// MAP blocks parse their props with MapBlockProperties and all other types with
			// BlockProperties. getProperties re-serializes them, and null props produce an empty
			// element.
			switch (blockTemplate.getType()) {
			case MAP:
				MapBlockProperties mbp = new MapBlockProperties(blockOcc.props);
				ibp = mbp;
				break;
			default:
				BlockProperties bp = new BlockProperties(blockOcc.props);
				ibp = bp;
			}
			out.write(ind2 + "<Properties>" + (blockOcc.props == null ? "" : ibp.getProperties()) + "</Properties>\n");

			out.write(ind + "</Block>\n");
		}
		if (corrStds != null) {
			for (CorrStdOcc occ : corrStds) {
				occ.writeXML(out, ws, indent);
			}
		}
		if (corrTemplates != null) {
			for (CorrTemplateOcc occ : corrTemplates) {
				// The type of each correlation template is looked up through its corrsch id.
				occ.writeXML(out, ws, indent, getCorrelationTemplate(occ.getCorrschID()).getType());
			}
		}
	}

	/**
	 * Builds an in-memory template from XML, taking the id from the ChartID attribute, the given
	 * project, and a well list of 0. Block wells are matched by well code, and codes with no
	 * matching well are skipped. Tags start empty.
	 */
	static ChartTemplate parseXML(ChartManager wsCM, SBdb ws, Element xml, int projID)
		throws SQLException, ParseException, SBException {
		ChartTemplate templ = new ChartTemplate(wsCM, Integer.parseInt(xml.getAttributeValue("ChartID")),
												xml.getChildText("Description"),
												xml.getChildText("Comments"),
												projID, 0,
												xml.getChildText("Properties"), (xml.getChildText("StratigraphicSchemeID") != null
																					 ? Integer.parseInt(xml.getChildText("StratigraphicSchemeID"))
																					 : 0), xml.getChildText("HeaderProperties"),
												xml.getChildText("KeyProperties"), new Audit(ws, xml.getChild("Audit")), 0);

		templ.blocks = new LinkedList<BlockOcc>();
		for (Element blockChild : xml.getChildren("Block")) {
			int wellID = 0;
			int blockOccProjID = 0;
			List<model3.Well> wells = new ArrayList<>();
			for (Element wellEl : blockChild.getChildren("WellCode")) {
				String wellCode = wellEl.getText();
				Well well = ws.getWell(wellCode);
				if (well != null) {
					wells.add(well);
				}
			}
			// Exactly one matched well sets wellID. With several, each is passed to
			// addWellToProject(well, 1) and the occurrence gets well list id 1. Example: two found
			// codes give wellID 0 and wellListID 1.
			if (wells.size() == 1) {
				wellID = wells.get(0).getWellID();
			} else if (!wells.isEmpty()) {
				for (model3.Well well : wells) {
					try {
						ws.addWellToProject(well, 1);
					}
					catch (SBPermissionException pe) {throw new SBException("Unexpected Permission Exception in workspace", pe);}
				}
				blockOccProjID = 1;
			}
			int interpID = 0;
			Element el;
			if ((el = blockChild.getChild("WellInterpretationID")) != null) {
				interpID = ChartManager.parseInterpIDelement(ws, el);
			} else {
				assert wells.isEmpty();
			}
			// When a Properties child exists, its string is used as is. Otherwise, the properties
			// are assembled from the Units, ScaleType and scale elements.
			if (blockChild.getChildText("Properties") != null) {
				templ.blocks.add(new BlockOcc(Integer.parseInt(blockChild.getAttributeValue("BlockTemplateID")),
											  wellID, blockOccProjID, interpID,
											  blockChild.getChildText("Properties"), blockChild.getChildText("Caption")));
			}
			else {
  		    BlockProperties bp = new BlockProperties();
   	 		  bp.setUnits(DepthUnits.getUnits(blockChild.getChildText("Units").charAt(0)).getChar());
      		bp.setScaleType(BlockProperties.ScaleType.valueOf(
    	    blockChild.getChildText("ScaleType")));

   	 		  // A top-level ScaleMinimum gives a single min, max and scale. Otherwise, each
   	 		  // ScaleSection adds one range.
   	 		  if (blockChild.getChildText("ScaleMinimum") != null) {
					bp.setMin(Float.parseFloat(blockChild.getChildText("ScaleMinimum")));
					bp.setMax(Float.parseFloat(blockChild.getChildText("ScaleMaximum")));
					bp.setScale(Float.parseFloat(blockChild.getChildText("Scale")));
      		}
   	 		  else {
		 				for (Element scaleEl : blockChild.getChildren("ScaleSection")) {
							float min = Float.parseFloat(scaleEl.getChildText("ScaleMinimum"));
							float max = Float.parseFloat(scaleEl.getChildText("ScaleMaximum"));
							float scale = Float.parseFloat(scaleEl.getChildText("Scale"));
							bp.addScaleSection(min, max, scale);
  	  				}
      		}
					templ.blocks.add(new BlockOcc(Integer.parseInt(blockChild.getAttributeValue("BlockTemplateID")),
												  wellID, blockOccProjID, interpID,
												  bp.getProperties(), blockChild.getChildText("Caption")));
			}
		}

		templ.corrStds = new HashSet<CorrStdOcc>();
		for (Element corrEl : xml.getChildren("StandardCorrelation")) {
			CorrelationType corrType = CorrelationType.valueOf(corrEl.getChildText("CorrelationType"));
			// dataTypes stays null when no EventType or BoundaryType children exist, or for
			// correlation types the switch does not list.
			EnumSet dataTypes = null;
			switch (corrType) {
			case EVENT:
				for (Element e : corrEl.getChildren("EventType")) {
					EventType type = EventType.valueOf(e.getText());
					if (dataTypes == null) {
						dataTypes = EnumSet.of(type);
					} else {
						dataTypes.add(type);
					}
				}
				break;
			case CHRONO:
			case LITHO:
			case BIOZONE:
				for (Element e : corrEl.getChildren("BoundaryType")) {
					IGDIntervalZone.BoundaryType type = IGDIntervalZone.BoundaryType.valueOf(e.getText());
					if (dataTypes == null) {
						dataTypes = EnumSet.of(type);
					} else {
						dataTypes.add(type);
					}
				}
				break;
			}
			int schID = 0;
			int hier = 0;
			Element el;
			if ((el = corrEl.getChild("StratigraphicSchemeID")) != null) {
				schID = Integer.parseInt(el.getText());
			}
			if ((el = corrEl.getChild("HierarchyLevel")) != null) {
				// The hierarchy name is converted to its number, using the IGD data type of the
				// correlation type.
				hier = IGDIntervalZone.getHierNumber(DataType.getIGDType(corrType.getDataType()), el.getText(), true);
			}
			// MinimumConfidence is mapped to its database integer. When the element is absent the
			// value is 0, whereas CorrelationPropParser defaults to 100.
			int maxUnconfidence = 0;
			if ((el = corrEl.getChild("MinimumConfidence")) != null)
				maxUnconfidence = Confidence.valueOf(el.getText()).getDBint();
			boolean correlateRangedIntervals = true;
			if ((el = corrEl.getChild("CorrelateRangedIntervals")) != null)
				correlateRangedIntervals= Boolean.valueOf(el.getText());
			// useBlockInterp is not read from XML, so imported occurrences always have it false.
			boolean useBlockInterp = false;

			templ.corrStds.add(new CorrStdOcc(corrType, CorrelationScope.valueOf(corrEl
																				 .getChildText("CorrelationScope")),
											  dataTypes, Boolean.valueOf(corrEl.getChildText("VisibleOnly")),
											  corrEl.getChildText("Properties"), ChartManager.parseInterpIDelement(ws,
																												   corrEl.getChild(
																													   "WellInterpretationID")),
											  schID, hier, maxUnconfidence, correlateRangedIntervals,useBlockInterp));
		}
		templ.corrTemplates = new HashSet<CorrTemplateOcc>();
		for (Element corrEl : xml.getChildren("Correlation")) {
			int maxUnconfidence = 0;
			Element el;
			if ((el = corrEl.getChild("MinimumConfidence")) != null)
				maxUnconfidence = Confidence.valueOf(el.getText()).getDBint();
			boolean correlateRangedIntervals = true;
			if ((el = corrEl.getChild("CorrelateRangedIntervals")) != null)
				correlateRangedIntervals= Boolean.valueOf(el.getText());
			boolean useBlockInterp = false;

			templ.corrTemplates.add(new CorrTemplateOcc(Integer.parseInt(corrEl.getAttributeValue("CorrelationID")),
														ChartManager.parseInterpIDelement(ws, corrEl.getChild(
																"WellInterpretationID")),
														Boolean.valueOf(corrEl.getChildText("VisibleOnly")),
														corrEl.getChildText("Properties"), corrEl.getChildText("Datum"),
														maxUnconfidence, correlateRangedIntervals,useBlockInterp));
		}
		templ.tags = new HashSet<ChartTagTemplate>();
		return templ;
	}

	ChartTemplate
		getLink()
	{
		return link;
	}

	void setLink(ChartTemplate link) {
		this.link = link;
	}

	/**
	 * One block in a chart: a block template id plus well, well list and interpretation ids (0
	 * means none), a property string and a caption. Value equality over all six fields lets update
	 * detect changes by comparing lists. loadMbrs sets the non-final fields directly.
	 */
	public static class BlockOcc {
		private final int blockID;
		private int wellID;
		private int wellListID;
		private int interpID;
		private String props;
		private String caption;

		public BlockOcc(int blockID) {
			this.blockID = blockID;
		}

		public BlockOcc(int blockID, int wellID, int wellListID, int interpID, String props, String caption) {
			this.blockID = blockID;
			this.wellID = wellID;
			this.wellListID = wellListID;
			this.interpID = interpID;
			this.props = props;
			this.caption = caption;
		}

		@Override
		public boolean equals(Object obj) {
			if (obj instanceof BlockOcc) {
				BlockOcc rhs = (BlockOcc)obj;
				if (rhs.getBlockID() != this.getBlockID()) return false;
				if (rhs.getWellID() != this.getWellID()) return false;
				if (rhs.getWellListID() != this.getWellListID()) return false;
				if (rhs.getInterpID() != this.getInterpID()) return false;
				if (!Objects.equals(rhs.getProps(), this.getProps())) return false;
				// XOR rejects the case where exactly one caption is null. The next line compares
				// captions only when both are set, so two null captions count as equal.
				if (rhs.caption == null ^ this.caption == null) return false;
				if (this.caption != null && rhs.caption != null && !this.caption.equals(rhs.caption)) return false;
				return true;
			}
			return false;
		}

		@Override
		public int hashCode() {
			// Combines the same six fields that equals compares, with multiplier 47, so equal
			// occurrences get equal hashes.
			int hash = 7;
			hash = 47 * hash + this.getBlockID();
			hash = 47 * hash + this.getWellID();
			hash = 47 * hash + this.getWellListID();
			hash = 47 * hash + this.getInterpID();
			hash = 47 * hash + (this.getProps() != null ? this.getProps().hashCode() : 0);
			hash = 47 * hash + (this.caption != null ? this.caption.hashCode() : 0);
			return hash;
		}

		public int getBlockID() {
			return blockID;
		}

		public int getWellID() {
			return wellID;
		}

		public int getWellListID() {
			return wellListID;
		}

		public int getInterpID() {
			return interpID;
		}

		public String getProps() {
			return props;
		}

		public String getCaption() {
			return caption;
		}
	}
}
