package com.stratadata.util;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Date;

/** Date conversions and the date format used in SQL. */
public final class DateUtils {
    /** Dates in SQL literals, e.g. '2024-03-31'. */
    public static final DateTimeFormatter DB_DATE_FORMAT = DateTimeFormatter.ISO_LOCAL_DATE;

    private DateUtils() {
    }

    public static Date asDate(LocalDateTime t) {
        // A null time gives null; the time is read in the JVM's default zone, so the instant
        // depends on the host's zone.
        return t == null ? null : Date.from(t.atZone(ZoneId.systemDefault()).toInstant());
    }
}
