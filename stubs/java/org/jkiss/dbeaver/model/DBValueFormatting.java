// Stand-in for the host platform's API: only what the plug-in calls.
package org.jkiss.dbeaver.model;

import org.jkiss.dbeaver.model.data.DBDDisplayFormat;

public class DBValueFormatting {
    public static String getDefaultValueDisplayString(Object value, DBDDisplayFormat format) {
        return String.valueOf(value);
    }
}
