package ixtenix.core;

import util.SBException;

/**
 * Thrown on an attempt to create a panel template of an unknown panel type.
 */
public class UnknownPanelTypeException extends SBException {

    private final String panelTypeString;

    public UnknownPanelTypeException(String panelTypeString) {
        super("Attempt to create a panel template of unknown type, " + panelTypeString);
        this.panelTypeString = panelTypeString;
    }

    /**
     * Keeps the unrecognised type string for callers, apart from the message text.
     */
    public String getPanelTypeString() {
        return panelTypeString;
    }

}
