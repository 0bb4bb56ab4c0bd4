package com.stratadata.util.delete;

/** Thrown when a record cannot be deleted because other records still refer to it. */
public class RelatedRecordException extends Exception {

    public RelatedRecordException(RelatedRecordInfo info) {
        // Plural "s" for every count but one, so a count of 0 also takes it.
        super("Cannot delete: used by " + info.count() + " " + info.what() + (info.count() == 1 ? "" : "s"));
    }
}
