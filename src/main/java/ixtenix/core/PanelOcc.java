package ixtenix.core;

import ixtenix.core.BlockTemplate.CaptionOrientation;

import model3.IGDScheme;
import model3.InterpHdr;

import util.SB;
import util.SBObservable;

/**
 * An occurrence of a panel with its caption and display settings.
 */
public class PanelOcc extends SBObservable {

    /**
     * Panel ID.
     */
    public final int panelID;

    /**
     * Interpretation ID.
     */
    private Integer interpID;

    private String caption;
    private String subcaption;
    /**
     * Scheme ID.
     */
    private int schID;

    /**
     * Caption orientation.
     */
    private CaptionOrientation capOrient = CaptionOrientation.getDefault();

    /**
     * The Panel number this occ is associated with.
     */
    private Integer panelNo;

    /**
     *
     * @param panelID the panel ID
     */
    public PanelOcc(int panelID) {
        this.panelID = panelID;
    }

    /**
     * A new panel occurrence
     * @param panelID
     * @param interpID
     * @param caption
     * @param subcaption
     * @param panelNo the panel number
     */
    public PanelOcc(int panelID, Integer interpID, String caption, String subcaption, int panelNo) {
        // A null orientation becomes the default and the scheme ID is 0. panelNo is set only after
        // delegation because the full constructor leaves it null.
        this(panelID, interpID, caption, subcaption, null, 0);
        this.panelNo = panelNo;
    }

    /**
     * Full constructor.
     * @param panelID
     * @param interpID
     * @param caption
     * @param subcaption
     * @param capOrient
     * @param schID
     */
    public PanelOcc(int panelID, Integer interpID, String caption, String subcaption, BlockTemplate.CaptionOrientation capOrient, int schID) {
        this.panelID = panelID;
        this.interpID = interpID;
        this.caption = caption;
        this.subcaption = subcaption;
        // The constructors never leave capOrient null.
        this.capOrient = capOrient != null ? capOrient : CaptionOrientation.getDefault();
        this.schID = schID;
    }

    /**
     * Check to see if another object is a PanelOcc object with the same field values
     *
     * @param o The object to test
     * @return true if all fields are equal
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof PanelOcc) {
            PanelOcc rhs = (PanelOcc) o;

            // panelNo takes no part in equals or hashCode, so occurrences that differ only in
            // panel number are equal.
            if (rhs.getPanelID() != panelID) {
                return false;
            }
            if (!SB.equal(rhs.getInterpID(), interpID)) {
                return false;
            }
            // XOR rejects the case where exactly one caption is null. The next check compares the
            // text only when both are present.
            if (rhs.caption == null ^ caption == null) {
                return false;
            }
            if (rhs.caption != null && caption != null && !rhs.caption.equals(caption)) {
                return false;
            }

            if (rhs.subcaption == null ^ subcaption == null) {
                return false;
            }
            if (rhs.subcaption != null && subcaption != null && !rhs.subcaption.equals(subcaption)) {
                return false;
            }
            if (capOrient != rhs.capOrient) {
                return false;
            }
            if (rhs.schID != schID) {
                return false;
            }
            return true;
        }
        return false;
    }

    // Required when equals is overridden.
    @Override
    public int hashCode() {
        int hash = 7;
        hash = 37 * hash + panelID;
        hash = 37 * hash + (interpID != null ? interpID.hashCode() : 0);
        hash = 37 * hash + (caption != null ? caption.hashCode() : 0);
        hash = 37 * hash + (subcaption != null ? subcaption.hashCode() : 0);
        hash = 37 * hash + capOrient.hashCode();
        hash = 37 * hash + schID;
        return hash;
    }

    /**
     * @return the panelID
     */
    public int getPanelID() {
        return panelID;
    }

    /**
     * @return the interpID
     */
    public Integer getInterpID() {
        return interpID;
    }

    /**
     * @return the caption
     */
    public String getCaption() {
        return caption;
    }

    /**
     * @return the subcaption
     */
    public String getSubCaption() {
        return subcaption;
    }

    /**
     * @return the schID
     */
    public int getSchID() {
        return schID;
    }

    /**
     * @return the capOrient
     */
    public BlockTemplate.CaptionOrientation getCapOrient() {
        return capOrient;
    }

    /**
     * @return the panelNo
     */
    public Integer getPanelNo() {
        return panelNo;
    }

    public void setPanelNo(Integer panelNo) {
        this.panelNo = panelNo;
    }

    /**
     * Get the display name of a property.
     *
     * @param nProp Integer identifying the property.
     * @return The property name.
     */
    public static String getPropertyName(int nProp) {
        switch (nProp) {
            case PROP_CAPTION:
                return "Caption";
            case PROP_SUBCAPTION:
                return "Sub caption";
            case PROP_CAPORIENT:
                return "Caption orientation";
            case PROP_OVERPLOT:
                return "Overplot";
            case PROP_VERSION:
                return "Version";
            case PROP_SCHEME:
                return "Scheme";
        }
        return "";
    }

    /**
     * Accessing a property to change.
     *
     * @param nProp Integer identifying the property to change.
     * @return The property.
     */
    public Object getProperty(int nProp) {
        switch (nProp) {
            case PROP_CAPTION:
                return getCaption();
            case PROP_SUBCAPTION:
                return getSubCaption();
            case PROP_CAPORIENT:
                return getCapOrient();
            case PROP_OVERPLOT:
                // Overplot has no stored value to return.
                return null;
            case PROP_VERSION:
                return getInterpID();
            case PROP_SCHEME:
                return getSchID();
        }
        return null;
    }

    public static Class<?> getPropertyClass(int nProp) {
        switch (nProp) {
            case PROP_CAPTION:
            case PROP_SUBCAPTION:
                // Both caption properties report CaptionTemplate as their class, while setProperty
                // casts the value to String.
                return CaptionTemplate.class;
            case PROP_CAPORIENT:
                return CaptionOrientation.class;
            case PROP_OVERPLOT:
                return Boolean.class;
            case PROP_VERSION:
                return InterpHdr.class;
            case PROP_SCHEME:
                return IGDScheme.class;
        }
        return Object.class;
    }

    public boolean setProperty(int nProp, Object prop) {
        switch (nProp) {
            case PROP_CAPTION:
                return setCaption((String) prop);
            case PROP_SUBCAPTION:
                return setSubCaption((String) prop);
            case PROP_CAPORIENT:
                return setCaptionOrientation((CaptionOrientation) prop);
            case PROP_OVERPLOT:
                return setOverplot((Boolean) prop);
            case PROP_VERSION:
                return setInterpID((Integer) prop);
            case PROP_SCHEME:
                // The Integer is unboxed into setSchID's int, so a null value throws
                // NullPointerException. The same applies to Boolean for overplot.
                return setSchID((Integer) prop);
        }
        return false;
    }

    /**
     * Set the caption of this PanelOcc.
     *
     * @param caption New caption of this PanelOcc
     * @return true if caption was updated
     */
    private boolean setCaption(String caption) {
        // This returns true only on a real change. Null to null, or an equal string, returns
        // false. None of the setters call setChanged.
        if (caption == null ^ this.caption == null || (caption != null && !caption.equals(this.caption))) {
            this.caption = caption;
            return true;
        }
        return false;
    }

    /**
     * Set the sub-caption of this PanelOcc.
     *
     * @param caption New sub-caption of this PanelOcc
     * @return true if caption was updated
     */
    private boolean setSubCaption(String caption) {
        if (subcaption == null ^ caption == null || (caption != null && !caption.equals(subcaption))) {
            subcaption = caption;
            return true;
        }
        return false;
    }

    /**
     * Set the interpretation ID of this PanelOcc.
     *
     * @param interpID the interpretation ID
     * @return true if interpretation ID was updated
     */
    private boolean setInterpID(Integer interpID) {
        if (interpID == null ^ this.interpID == null || (interpID != null && this.interpID != null && !interpID.equals(this.interpID))) {
            this.interpID = interpID;
            return true;
        }
        return false;
    }

    /**
     * @param schID the schID to set
     */
    private boolean setSchID(int schID) {
        if (schID != this.schID) {
            this.schID = schID;
            return true;
        }
        return false;
    }

    /**
     * @param capOrient the capOrient to set
     */
    private boolean setCaptionOrientation(CaptionOrientation capOrient) {
        if (this.capOrient != capOrient) {
            this.capOrient = capOrient;
            return true;
        }
        return false;
    }

    /* Massive Hack. Uses CaptionOrientation.getNotDefault() to indicate overplot */
    private boolean setOverplot(boolean overplot) {
        // Overplot has no field of its own. True is stored as getNotDefault() and false as
        // getDefault() in capOrient, so setting overplot overwrites the caption orientation.
        CaptionOrientation massiveHack = overplot ? CaptionOrientation.getNotDefault() : CaptionOrientation.getDefault();
        return setCaptionOrientation(massiveHack);
    }

    public static PanelOcc copy(PanelOcc rhs) {
        // The copy's panelNo is null, because the full constructor never sets it.
        PanelOcc occ = new PanelOcc(rhs.panelID, rhs.interpID, rhs.caption, rhs.subcaption, rhs.capOrient, rhs.schID);
        return occ;
    }

    public void copyFields(PanelOcc rhs) {
        // setChanged is called only when some field differs. panelID and panelNo are never copied.
        if (this.equals(rhs)) {
            return;
        }
        this.interpID = rhs.interpID;
        this.caption = rhs.caption;
        this.subcaption = rhs.subcaption;
        this.schID = rhs.schID;
        this.capOrient = rhs.capOrient;
        this.setChanged();
    }

    /**
     * These property IDs run from 0 to N_PROPS - 1 and are shared by every property switch in this
     * class.
     */
    public static final int PROP_CAPTION = 0;
    public static final int PROP_SUBCAPTION = 1;
    public static final int PROP_CAPORIENT = 2;
    public static final int PROP_OVERPLOT = 3;
    public static final int PROP_VERSION = 4;
    public static final int PROP_SCHEME = 5;
    public static final int N_PROPS = 6;

}
