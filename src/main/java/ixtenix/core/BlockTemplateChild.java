/*
 * Concrete block template tied to a parent template and a well; both IDs are fixed at
 * construction. It returns the parent ID as non-null, which puts this template on the child
 * branches of BlockTemplate. It also supplies the insert column list and values, including
 * parent_id and well_id, and describes itself through its parent's string form.
 */
package ixtenix.core;

import java.sql.SQLException;

import ixtenix.block.BlockType;

import model3.Audit;
import model3.SBdb;

import util.SB;

public class BlockTemplateChild extends BlockTemplate {

    private final int parentID;
    private final int wellID;

    BlockTemplateChild(ChartManager cManager, int ID, BlockType type, String descr, String comments, int projID, Audit a,
                       int acm, int parentID, int wellID) {
        super(cManager, ID, type, descr, comments, projID, a, acm);
        this.parentID = parentID;
        this.wellID = wellID;
    }

    @Override
    public int getWellID() {
        return wellID;
    }

    @Override
    public Integer getParentID() {
        return parentID;
    }

    @Override
    String getInsertFields(SBdb sbdb, int ID) {
        return "INSERT INTO " + sbdb.DBTableName(getTableName()) + "(" + getTableIDField()
                + ",type,descr,comments,proj_id,parent_id,well_id";
    }

    @Override
    String getInsertValues(SBdb sbdb, int ID) {
        // Description and comments are left as ? placeholders; a project ID of 0 or below is
        // written as NULL, and the parent and well IDs are written as plain numbers.
        return ID + "," + SB.DBString(getType().name()) + ",?,?,"
                + (getProjID() > 0 ? getProjID() : "NULL") + ","
                + parentID + ","
                + wellID;
    }

    @Override
    public String toParentString() {
        try {
            return getBlockTemplate(parentID).toString();
        } catch (SQLException ex) {
            return toString();
        }
    }
}
