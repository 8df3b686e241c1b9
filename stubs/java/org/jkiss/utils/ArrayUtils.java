// Stand-in for the host platform's API: only what the plug-in calls.
package org.jkiss.utils;

import java.util.Arrays;

public class ArrayUtils {
    public static <T> T[] concatArrays(T[] first, T[] second) {
        T[] result = Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, result, first.length, second.length);
        return result;
    }
}
