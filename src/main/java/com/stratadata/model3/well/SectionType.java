package com.stratadata.model3.well;

/** What a well's depths run through: a drilled well, or an outcrop section measured from its top. */
public enum SectionType {
    WELL,
    /**
     * Depth runs downward from the top of the exposed section.
     */
    OUTCROP
}
