package model3.wellinterp;

/** Something interpreted in a well interpretation version (an event, a zone, a pick, a comment). */
public interface InterpItem {

    /** The id of the interpretation version the item belongs to. */
    int getInterpID();
}
