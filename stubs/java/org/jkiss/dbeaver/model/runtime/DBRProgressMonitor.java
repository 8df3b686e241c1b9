// Stand-in for the host platform's API: only what the plug-in calls.
package org.jkiss.dbeaver.model.runtime;

/**
 * A monitor that shows no progress and never forces cache use.
 */
public class DBRProgressMonitor {
    public void beginTask(String name, int totalWork) {
    }

    public void subTask(String name) {
    }

    public void done() {
    }

    public boolean isForceCacheUsage() {
        return false;
    }
}
