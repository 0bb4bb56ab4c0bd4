package ixtenix.core;

import java.util.Date;

import model3.project.ProjectMember;

/**
 * A light weight version of a template description.
 */
public interface TemplateDescr extends ProjectMember, Comparable<TemplateDescr> {

    /**
     * Get the ID of the project of this description.
     *
     * @return the integer value project ID
     */
    int getProjID();

    /**
     * Check if this description object has a well list assigned.
     *
     * @return true if a well list is assigned, false otherwise
     */
    boolean hasWellList();

    /**
     * Get the ID of the assigned wellList.
     *
     * @return the integer value well list ID
     */
    int getWellListID();

    /**
     * Return the description comments.
     *
     * @return the String value comments
     */
    String getComments();

    /**
     * Return the description name.
     *
     * @return the String value name
     */
    String getName();

    Date getModified();

    Date getCreated();

    /**
     * Return the id of the user that last modified the description.
     *
     * @return the id of the user that last modified the description.
     */
    int getModifier();
    /**
     * Return the id of the user that created the description.
     *
     * @return the int value of the user id that created the description.
     */
    int getCreator();

    /**
     * Get the enum categorising this template type (e.g. Study Template, side strip Template).
     *
     * @return the enum value signifying the template type
     */
    Enum getType();

    /**
     * Get string description indentifying any additional information linking this description to a parent collection of
     * descriptions (e.g. the block name for each side strip).
     *
     * @return a textual description providing any additional information
     */
    String toParentString();

    /**
     * @param l - add a listener
     */
    default void addListener(Listener l) {
    }

    /**
     * @return - the number of members of the set which may be used to construct the description
     */
    default int getnMbrs() {
        // The default reports no members.
        return 0;
    }

    /**
     * Compares the names of two descriptions; a null name is treated as empty.
     *
     * @param o Object to test
     * @return n the value 0 if the argument string is equal to this string, less than 0 if this string is lexicographically less than the string argument, or greater than 0 if this string is lexicographically greater than the string argument.
     */
    @Override
    default int compareTo(TemplateDescr o) {
        // A null name on either side counts as "". The comparison is case-sensitive
        // String.compareTo, so "Zeta" sorts before "alpha".
        if (getName() == null) {
            return (o == null || o.getName() == null) ? 0 : "".compareTo(o.getName());
        }
        return getName().compareTo(o.getName() == null ? "" : o.getName());
    }

    /**
     * Listen to changes to the TemplateDescr
     */
    interface Listener {

        /**
         * Called when the description is changed.
         *
         * @param descr The description that has changed.
         */
        void onTemplateDescriptionChanged(TemplateDescr descr);
    }
}
