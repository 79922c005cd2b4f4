package com.ralnoro.commons.expr.util;

import edu.umd.cs.findbugs.annotations.NonNull;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;

/**
 * Converts ISO-8601 date, time and date-time text to and from Joda DateTime values, in UTC.
 * Text that does not parse throws IllegalArgumentException.
 */
public final class Timestamp {

    private static final DateTimeFormatter DATE = ISODateTimeFormat.date().withZoneUTC();
    private static final DateTimeFormatter TIME = ISODateTimeFormat.hourMinuteSecond().withZoneUTC();
    private static final DateTimeFormatter TIME_PARSER = ISODateTimeFormat.timeParser().withZoneUTC();
    private static final DateTimeFormatter TIMESTAMP_PARSER = ISODateTimeFormat.dateTimeParser().withZoneUTC();

    private Timestamp() {
    }

    /** Parses yyyy-mm-dd. */
    public static @NonNull DateTime parseDateAsDateTime(@NonNull final String text) {
        return DATE.parseDateTime(text);
    }

    /** Parses hh:mm[:ss[.fff]], with an optional offset. */
    public static @NonNull DateTime parseTimeAsDateTime(@NonNull final String text) {
        return TIME_PARSER.parseDateTime(text);
    }

    /** Parses yyyy-mm-dd[Thh:mm[:ss[.fff]][offset]]. */
    public static @NonNull DateTime parseTimestampAsDateTime(@NonNull final String text) {
        return TIMESTAMP_PARSER.parseDateTime(text);
    }

    /** Prints yyyy-mm-dd. */
    public static @NonNull String dateString(@NonNull final DateTime dateTime) {
        return DATE.print(dateTime);
    }

    /** Prints hh:mm:ss. */
    public static @NonNull String timeString(@NonNull final DateTime dateTime) {
        return TIME.print(dateTime);
    }
}
