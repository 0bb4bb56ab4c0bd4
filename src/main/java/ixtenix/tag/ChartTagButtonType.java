/*
 * Button kinds above a selected tag: pointer add/remove, tag removal.
 */
package ixtenix.tag;

public enum ChartTagButtonType {
    ADD_POINTER,
    REMOVE_POINTER,
    REMOVE_TAG
}
