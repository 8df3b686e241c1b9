// Stand-in for the host platform's API: only what the plug-in calls.
package org.jkiss.dbeaver.model.impl;

import org.jkiss.dbeaver.model.exec.DBCExecutionPurpose;
import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public abstract class AbstractSession implements DBCSession {
    private final DBRProgressMonitor monitor;

    /**
     * The purpose and task title are dropped here, while the platform's session keeps both.
     */
    protected AbstractSession(DBRProgressMonitor monitor, DBCExecutionPurpose purpose, String taskTitle) {
        this.monitor = monitor;
    }

    @Override
    public DBRProgressMonitor getProgressMonitor() {
        return monitor;
    }

    public boolean isLoggingEnabled() {
        return true;
    }

    @Override
    public void close() {
    }
}
