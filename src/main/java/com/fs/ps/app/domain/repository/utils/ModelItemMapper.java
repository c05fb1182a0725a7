/*
 * Splits comma-separated text columns, such as GROUP_CONCAT results and the stored restriction
 * lists, into string or Long lists and sets for the row mappers. Null or blank text gives null, not
 * an empty collection, in line with the other null-for-absent conversions of the mappers and
 * JsonUtils. Items are trimmed and empty items (as in "1,,2" or a trailing comma) are dropped.
 * Returned collections are mutable.
 */
package com.fs.ps.app.domain.repository.utils;

import com.fs.ps.app.common.util.StringUtils;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Static helpers only; the private constructor keeps the class from being instantiated.
 */
public final class ModelItemMapper {

    private ModelItemMapper() {
    }

    /** "a, b,,c" gives [a, b, c]; order and duplicates are kept. */
    public static List<String> commaSeparatedToStringList(String commaSeparated) {
        return StringUtils.isBlank(commaSeparated) ? null : items(commaSeparated).collect(Collectors.toList());
    }

    /** Like commaSeparatedToStringList, but duplicates are dropped while first-seen order is kept. */
    public static Set<String> commaSeparatedToStringSet(String commaSeparated) {
        return StringUtils.isBlank(commaSeparated) ? null
                : items(commaSeparated).collect(Collectors.toCollection(LinkedHashSet::new));
    }

    /** "3, 7,x,3" gives [3, 7, 3]; an item that is not a whole number is skipped. */
    public static List<Long> commaSeparatedToLongList(String commaSeparated) {
        return StringUtils.isBlank(commaSeparated) ? null : longItems(commaSeparated).collect(Collectors.toList());
    }

    /** Like commaSeparatedToLongList, but duplicates are dropped while first-seen order is kept. */
    public static Set<Long> commaSeparatedToLongSet(String commaSeparated) {
        return StringUtils.isBlank(commaSeparated) ? null
                : longItems(commaSeparated).collect(Collectors.toCollection(LinkedHashSet::new));
    }

    // Trimmed, non-empty items of the text
    private static Stream<String> items(String commaSeparated) {
        return Arrays.stream(commaSeparated.split(","))
                     .map(String::trim)
                     .filter(item -> !item.isEmpty());
    }

    // Items parsed as Long; one bad item must not fail the whole row, so it is left out
    private static Stream<Long> longItems(String commaSeparated) {
        return items(commaSeparated).map(ModelItemMapper::toLong).filter(Objects::nonNull);
    }

    private static Long toLong(String item) {
        try {
            return Long.valueOf(item);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
