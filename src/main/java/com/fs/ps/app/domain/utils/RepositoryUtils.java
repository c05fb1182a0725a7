/*
 * Builds SQL select lists from the column constants of TableNameMapping. constructQueryValueFields
 * finds the holder class whose TABLE_NAME equals the given table, collects its public static String
 * constants (those inherited from TableBaseModel included, TABLE_NAME excluded) and selects each
 * column through the table's alias under a label of the form `table.column`. The labels stay
 * distinct when several tables with the same column names are joined in one query.
 */
package com.fs.ps.app.domain.utils;

import com.fs.ps.app.domain.model.table.mapping.TableNameMapping;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Static helpers only. Everything is read by reflection at call time, which for ReactiveQueries
 * means once, while its query constants are initialized.
 */
public final class RepositoryUtils {

    private static final String TABLE_NAME_FIELD = "TABLE_NAME";

    private RepositoryUtils() {
    }

    /**
     * For "fs_task_model" gives "fstm.id AS `fs_task_model.id`, fstm.created_by AS
     * `fs_task_model.created_by`, ..." with the inherited base columns first, then the table's own
     * columns, each column once. The alias is the one the queries use: the leading "fs" part kept
     * whole, followed by the initial of every further part (fstm, fstam, fspm). Throws
     * IllegalArgumentException when no holder class in TableNameMapping has that TABLE_NAME.
     */
    public static String constructQueryValueFields(String tableName) {
        Class<?> holder = findHolderClass(tableName);
        String alias = toAlias(tableName);
        return columnsOf(holder).stream()
                                .map(column -> alias + "." + column + " AS `" + tableName + "." + column + "`")
                                .collect(Collectors.joining(", "));
    }

    // The nested class of TableNameMapping whose own or inherited TABLE_NAME equals tableName
    private static Class<?> findHolderClass(String tableName) {
        return Arrays.stream(TableNameMapping.class.getDeclaredClasses())
                     .filter(holder -> tableName != null && tableName.equals(readTableName(holder)))
                     .findFirst()
                     .orElseThrow(() -> new IllegalArgumentException(
                             "No TableNameMapping class has TABLE_NAME " + tableName));
    }

    private static String readTableName(Class<?> holder) {
        try {
            Field field = holder.getField(TABLE_NAME_FIELD);
            return Modifier.isStatic(field.getModifiers()) ? (String) field.get(null) : null;
        } catch (NoSuchFieldException | IllegalAccessException | ClassCastException e) {
            return null;
        }
    }

    // Column values of the public static String constants, superclass first, without duplicates
    private static Set<String> columnsOf(Class<?> holder) {
        Deque<Class<?>> hierarchy = new ArrayDeque<>();
        for (Class<?> type = holder; type != null && type != Object.class; type = type.getSuperclass()) {
            hierarchy.push(type);
        }
        Set<String> columns = new LinkedHashSet<>();
        for (Class<?> type : hierarchy) {
            for (Field field : type.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isPublic(modifiers) && Modifier.isStatic(modifiers)
                        && field.getType() == String.class && !TABLE_NAME_FIELD.equals(field.getName())) {
                    columns.add(readConstant(field));
                }
            }
        }
        columns.remove(null);
        return columns;
    }

    private static String readConstant(Field field) {
        try {
            return (String) field.get(null);
        } catch (IllegalAccessException e) {
            return null;
        }
    }

    // "fs_task_activity_model" -> "fstam": first part whole, then one initial per further part
    private static String toAlias(String tableName) {
        String[] parts = tableName.split("_");
        return parts[0] + Arrays.stream(parts, 1, parts.length)
                                .filter(part -> !part.isEmpty())
                                .map(part -> part.substring(0, 1))
                                .collect(Collectors.joining());
    }
}
