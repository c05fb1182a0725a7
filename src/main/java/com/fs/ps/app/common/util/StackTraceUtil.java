/*
 * Captures a throwable's printed stack trace, causes included, as a String by printing it into an
 * in-memory StringWriter.
 */
package com.fs.ps.app.common.util;

import java.io.PrintWriter;
import java.io.StringWriter;

public final class StackTraceUtil {

    private StackTraceUtil() {
    }

    public static String getStackTraceAsString(Throwable throwable) {
        StringWriter writer = new StringWriter();
        throwable.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
