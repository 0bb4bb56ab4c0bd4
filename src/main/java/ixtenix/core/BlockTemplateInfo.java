/*
 * Describes one stored block template and is used where a summary of the template is needed rather
 * than its panels. Its row key and table are passed to the SBRestrictable superclass, and the
 * access-control value is set there as well. The created, modified and user details are all read
 * through one Audit object. The name, toString and parent string all return the description. The
 * block has no well list.
 */
package ixtenix.core;

import java.util.Date;

import ixtenix.block.BlockType;

import model3.Audit;
import model3.SBRestrictable;

public class BlockTemplateInfo
        extends SBRestrictable
        implements TemplateDescr {

    private static final String TABLE_NAME = "CHTBLOCK";
    private static final String TABLE_ID_FIELD = "block_id";

    private final int blockID;
    private int projectID;
    private final BlockType type;
    private String description;
    private String comments;
    private final Audit audit;
    private int nMbrs;

    /**
     * A null audit is replaced by a fresh Audit, so the four date and user getters below always
     * have an object to read from.
     */
    public BlockTemplateInfo(final int blockID, final int projectID, final BlockType type, final String description, final String comments, final Audit audit, final int acm) {
        super(TABLE_NAME, TABLE_ID_FIELD, false, true);
        this.blockID = blockID;
        this.projectID = projectID;
        this.type = type;
        this.description = description;
        this.comments = comments;

        if (audit == null) {
            this.audit = new Audit();
        } else {
            this.audit = audit;
        }
        setAcm(acm);
    }

    @Override
    public String toString() {
        return description;
    }

    public int getBlockID() {
        return blockID;
    }

    @Override
    public int getProjID() {
        return projectID;
    }

    @Override
    public BlockType getType() {
        return type;
    }

    public String getDescription() {
        return description;
    }

    protected int getID() {
        return blockID;
    }

    /**
     * Always false, so getWellListID always returns 0 for this class.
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
    public String getComments() {
        return comments;
    }

    @Override
    public String getName() {
        return description;
    }

    @Override
    public Date getModified() {
        return audit.getModified();
    }

    @Override
    public Date getCreated() {
        return audit.getCreated();
    }

    @Override
    public int getModifier() {
        return audit.getModifier();
    }

    @Override
    public int getCreator() {
        return audit.getCreator();
    }

    public Date getUpdated() {
        return audit.getUpdated();
    }

    @Override
    public String toParentString() {
        return toString();
    }

    /**
     * Changes the name, comments and project together, while the block ID and type stay fixed
     * because those fields are final.
     */
    public void updateDescr(final String name, final String comments, final int projID) {
        description = name;
        this.comments = comments;
        this.projectID = projID;
    }

    /**
     * Stays 0 until setnMbrs is called, because nothing in this class computes the member count.
     */
    @Override
    public int getnMbrs() {
        return nMbrs;
    }

    public void setnMbrs(final int nMbrs) {
        this.nMbrs = nMbrs;
    }
}
