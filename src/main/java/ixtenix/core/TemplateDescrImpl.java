/*
 * Mutable description of a template. Its ID is fixed at construction, while project, well list,
 * name, comments, type and member count are set through setters, and creator and modification
 * details are read from an attached Audit. getName returns the description field, which the
 * interface's compareTo uses for ordering. The four audit-backed getters dereference audit, so
 * setAudit must be called before them or they throw NullPointerException.
 */
package ixtenix.core;

import com.stratadata.model3.audit.Audit;
import com.stratadata.util.DateUtils;

import java.util.Date;

public class TemplateDescrImpl implements TemplateDescr {

    /**
     * Key ID.
     */
    private final int id;
    /**
     * Project ID.
     */
    private int projectID;
    private int wellListID;
    /**
     * Description
     */
    private String description;
    /**
     * Comments.
     */
    private String comments;

    private Enum type;

    private Audit audit;

    /**
     * Public constructor.
     *
     * @param id the key ID
     */
    public TemplateDescrImpl(int id) {
        this.id = id;
    }

    /**
     * @return the key ID.
     */
    public int getId() {
        return id;
    }

    /**
     * @return the project ID.
     */
    @Override
    public int getProjID() {
        return projectID;
    }

    public void setProjectID(int projectID) {
        this.projectID = projectID;
    }

    /**
     * Table field.
     *
     * @return true if a well list has been assigned to this description.
     */
    @Override
    public boolean hasWellList() {
        // Only a positive ID counts as assigned; the default 0 or any negative value means none.
        return wellListID > 0;
    }

    /**
     * Table field.
     *
     * @return the ID of any assigned wellList to this description.
     */
    @Override
    public int getWellListID() {
        return wellListID;
    }

    public void setWellListID(int wellListID) {
        this.wellListID = wellListID;
    }

    public void setAudit(Audit audit) {
        this.audit = audit;
    }

    @Override
    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    @Override
    public String getName() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public Date getModified() {
        // DateUtils.asDate converts the audit's value into the Date the interface returns.
        return DateUtils.asDate(audit.getModified());
    }

    @Override
    public Date getCreated() {
        return DateUtils.asDate(audit.getCreated());
    }

    @Override
    public int getModifier() {
        return audit.getModifierID();
    }

    @Override
    public int getCreator() {
        return audit.getCreatorID();
    }

    @Override
    public Enum getType() {
        return type;
    }

    public void setType(Enum type) {
        this.type = type;
    }

    @Override
    public String toParentString() {
        // There is no parent collection, so the parent string is always empty.
        return "";
    }

    /**
     * Replaces the interface's default member count of 0; it stays 0 until setnMbrs is called.
     */
    private int nMbrs;

    @Override
    public int getnMbrs() {
        return nMbrs;
    }

    public void setnMbrs(int nMbrs) {
        this.nMbrs = nMbrs;
    }

}
