package com.fs.ps.app.common.util;

/**
 * The project's string checks, on top of commons-lang3.
 */
public final class StringUtils extends org.apache.commons.lang3.StringUtils {

    private StringUtils() {
    }
}
