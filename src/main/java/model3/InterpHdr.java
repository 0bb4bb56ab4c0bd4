package model3;

/** The header of a well interpretation version (table INTERP): its id and description. */
public class InterpHdr {
    private final int interpID;
    private final String description;

    InterpHdr(int interpID, String description) {
        this.interpID = interpID;
        this.description = description;
    }

    public int getInterpID() {
        return interpID;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        // Shows only the description; the id is not part of the text.
        return description;
    }
}
