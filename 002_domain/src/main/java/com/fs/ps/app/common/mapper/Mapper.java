package com.fs.ps.app.common.mapper;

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
}
