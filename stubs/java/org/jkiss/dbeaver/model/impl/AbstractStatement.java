// Stand-in for the host platform's API: only what the plug-in calls.
package org.jkiss.dbeaver.model.impl;

import org.jkiss.dbeaver.model.exec.DBCExecutionSource;
import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.exec.DBCStatement;

public abstract class AbstractStatement<SESSION extends DBCSession> implements DBCStatement {
    protected final SESSION connection;
    private DBCExecutionSource source;

    protected AbstractStatement(SESSION connection) {
        this.connection = connection;
    }

    @Override
    public SESSION getSession() {
        return connection;
    }

    public DBCExecutionSource getStatementSource() {
        return source;
    }

    public void setStatementSource(DBCExecutionSource source) {
        this.source = source;
    }

    @Override
    public void close() {
    }
}
