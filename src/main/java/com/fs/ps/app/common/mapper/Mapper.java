package com.fs.ps.app.common.mapper;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Conversions shared by the row mappers.
 */
public final class Mapper {

    private Mapper() {
    }

    /** A numeric flag column: null stays null, 0 is false, anything else true. */
    public static Boolean toBoolean(Integer value) {
        return value == null ? null : value != 0;
    }

    /**
     * A task's restriction set kept within its project's: entries the project set does not hold are
     * dropped. Without a project set (null or empty) the task's set stays as it is.
     */
    public static Set<Long> removeUnwantedFromList(Set<Long> values, Set<Long> allowed) {
        return keepAllowed(values, allowed);
    }

    public static Set<String> removeUnwantedFromStringSet(Set<String> values, Set<String> allowed) {
        return keepAllowed(values, allowed);
    }

    private static <T> Set<T> keepAllowed(Set<T> values, Set<T> allowed) {
        if (values == null || allowed == null || allowed.isEmpty()) {
            return values;
        }
        Set<T> kept = new LinkedHashSet<>(values);
        kept.retainAll(allowed);
        return kept;
    }
}
