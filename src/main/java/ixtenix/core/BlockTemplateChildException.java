/*
 * Unchecked exception that carries, besides its message, the ID of a child block template and the
 * ID of a well, so handlers can read them with getters.
 */
package ixtenix.core;

public class BlockTemplateChildException extends RuntimeException {

    private final int childTemplateID;
    private final int wellID;

    public BlockTemplateChildException(String msg, int childID, int wellID) {
        super(msg);
        this.childTemplateID = childID;
        this.wellID = wellID;
    }

    public int getChildTemplateID() {
        return childTemplateID;
    }

    public int getWellID() {
        return wellID;
    }
}
