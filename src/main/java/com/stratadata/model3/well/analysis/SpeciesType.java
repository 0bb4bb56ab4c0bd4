package com.stratadata.model3.well.analysis;

/** A kind of specimen recorded in an occurrence (e.g. "fragment"), table SPECTYPE. */
public record SpeciesType(int specTypeID, String description) {
}
