// Stand-in for the host platform's API: only what the plug-in calls.
package org.jkiss.utils;

public class CommonUtils {
    public static int toInt(Object value) {
        return value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(String.valueOf(value).trim());
    }

    public static Throwable getRootCause(Throwable error) {
        while (error.getCause() != null && error.getCause() != error) {
            error = error.getCause();
        }
        return error;
    }
}
