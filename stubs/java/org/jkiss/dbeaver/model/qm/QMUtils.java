// Stand-in for the host platform's API: only what the plug-in calls.
package org.jkiss.dbeaver.model.qm;

import org.jkiss.dbeaver.model.exec.DBCStatement;

/**
 * The query manager records nothing outside the platform.
 */
public class QMUtils {
    private static final Handler DEFAULT_HANDLER = new Handler();

    public static class Handler {
        public void handleStatementOpen(DBCStatement statement) {
        }

        public void handleStatementExecuteBegin(DBCStatement statement) {
        }

        public void handleStatementExecuteEnd(DBCStatement statement, long rows, Throwable error) {
        }
    }

    public static Handler getDefaultHandler() {
        return DEFAULT_HANDLER;
    }
}
