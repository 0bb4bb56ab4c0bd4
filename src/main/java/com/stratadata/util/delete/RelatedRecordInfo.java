package com.stratadata.util.delete;

/** What still refers to a record that was to be deleted: the kind of record and how many. */
public record RelatedRecordInfo(String what, int count) {
}
