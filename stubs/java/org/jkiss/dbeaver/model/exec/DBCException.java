// Stand-in for the host platform's API: only what the plug-in calls.
package org.jkiss.dbeaver.model.exec;

import org.jkiss.dbeaver.DBException;

public class DBCException extends DBException {
    public DBCException(String message) {
        super(message);
    }

    public DBCException(String message, Throwable cause) {
        super(message, cause);
    }

    public DBCException(Throwable cause, DBCExecutionContext executionContext) {
        super(cause.getMessage(), cause);
    }
}
