/*
 * Runs user-written CouchDB find query text against one database. executeStatement sends the text
 * unchanged through the client and keeps the returned objects for openResultSet. When session
 * logging is on, the query manager is told when the statement opens, when execution starts and
 * when it ends.
 */
package com.renritor.db.couchdb.exec;

import com.renritor.db.couchdb.model.CouchDBDatabase;
import com.google.gson.JsonObject;

import java.util.List;

import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.qm.QMUtils;
import org.jkiss.utils.CommonUtils;

/**
 * Statement executing a CouchDB query
 */
public class CouchDBQueryStatement extends CouchDBAbstractStatement {

    private static final Log log = Log.getLog(CouchDBQueryStatement.class);

    private CouchDBDatabase database;
    private final String queryText;
    private List<JsonObject> results;

    public CouchDBQueryStatement(
        @NotNull CouchDBSession session,
        @NotNull CouchDBDatabase database,
        @NotNull String queryText)
    {
        super(session);
        this.database = database;
        this.queryText = queryText;
        if (session.isLoggingEnabled()) {
            QMUtils.getDefaultHandler().handleStatementOpen(this);
        }
    }

    @Override
    public String getQueryString() {
        return queryText;
    }

    @Override
    public boolean executeStatement() throws DBCException {
        if (getSession().isLoggingEnabled()) {
            QMUtils.getDefaultHandler().handleStatementExecuteBegin(this);
        }
        // The error is kept so the execution-end notice in the finally block can report it; it
        // stays null on success.
        Throwable executeError = null;
        try {
            results = database.getClient().findDocs(queryText, JsonObject.class);
            return true;
        } catch (Exception e) {
            executeError = e;
            if (e instanceof DBCException) {
                throw (DBCException) e;
            } else {
                // Other failures are reported by their root cause, attached to the session's
                // execution context.
                throw new DBCException(CommonUtils.getRootCause(e), getSession().getExecutionContext());
            }
        } finally {
            if (getSession().isLoggingEnabled()) {
                // The row count passed here is the base class's -1, since this statement does not
                // override getUpdateRowCount.
                QMUtils.getDefaultHandler().handleStatementExecuteEnd(this, getUpdateRowCount(), executeError);
            }
        }
    }

    @NotNull
    @Override
    public CouchDBResultSet openResultSet() throws DBCException {
        return new CouchDBResultSet(this, results);
    }

}
