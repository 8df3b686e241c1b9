// Stand-in for the host platform's API: only what the plug-in calls.
package org.jkiss.dbeaver.model;

import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public class DBFetchProgress {
    public DBFetchProgress(DBRProgressMonitor monitor) {
    }
}
