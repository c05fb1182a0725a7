/*
 * Static helpers for LocalDateTime: day bounds, the current time, conversion from java.util.Date
 * through the JVM's default zone, and formatting with a given pattern or the fixed "yyyy-MM-dd
 * HH:mm:ss". The class is final and its constructor private, so it is never instantiated.
 */
package com.fs.ps.app.common.util;

import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Date;

public final class DateUtils {

    /**
     * DateTimeFormatter is immutable, so one shared instance serves every call to the one-argument
     * toStringDateTime.
     */
    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private DateUtils() {
    }

    /**
     * Drops the time of day: 14:30:15 on any day gives 00:00:00 of that same day.
     */
    public static LocalDateTime dayStart(LocalDateTime dateTime) {
        return dateTime.toLocalDate().atStartOfDay();
    }

    public static LocalDateTime dayEnd(LocalDateTime dateTime) {
        // The end is 23:59:59 with zero nanoseconds.
        return dateTime.toLocalDate().atTime(LocalTime.of(23, 59, 59));
    }

    public static LocalDateTime getCurrentTimeStamp() {
        return LocalDateTime.now();
    }

    public static LocalDateTime toLocalDateTime(Date date) {
        // The result depends on the host's default zone, and a null date throws
        // NullPointerException.
        return LocalDateTime.ofInstant(date.toInstant(), ZoneId.systemDefault());
    }

    public static String toString(LocalDateTime dateTime, String pattern) {
        return toStringDateTime(dateTime, pattern);
    }

    public static String toStringDateTime(LocalDateTime dateTime, String pattern) {
        // Builds a new formatter on each call, and a malformed pattern throws
        // IllegalArgumentException.
        return dateTime.format(DateTimeFormatter.ofPattern(pattern));
    }

    public static String toStringDateTime(LocalDateTime dateTime) {
        return dateTime.format(DATE_TIME);
    }
}
