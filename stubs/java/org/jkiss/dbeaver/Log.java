// Stand-in for the host platform's API: only what the plug-in calls.
package org.jkiss.dbeaver;

public class Log {
    public static Log getLog(Class<?> forClass) {
        return new Log();
    }
}
