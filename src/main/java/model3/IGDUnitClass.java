package model3;

/**
 * A unit of a stratigraphic scheme, as far as its ages go.
 */
public interface IGDUnitClass {

    /** The age of the unit's upper boundary (Ma), null when the unit has no ages. */
    Double getUage();
}
