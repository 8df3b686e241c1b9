/*
 * Adapts a CouchDB execution context to the generic session API so that the application can
 * prepare and cancel work against a CouchDB connection. The data source is read through the
 * context and is not stored separately. Every prepared statement becomes a query statement on the
 * data source's default database. Cancelling interrupts the blocked thread.
 */
package com.renritor.db.couchdb.exec;

import com.renritor.db.couchdb.model.CouchDBDataSource;
import com.renritor.db.couchdb.model.CouchDBDatabase;

import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.DBCExecutionPurpose;
import org.jkiss.dbeaver.model.exec.DBCStatement;
import org.jkiss.dbeaver.model.exec.DBCStatementType;
import org.jkiss.dbeaver.model.impl.AbstractSession;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public class CouchDBSession extends AbstractSession
{
    private static final Log log = Log.getLog(CouchDBSession.class);

    private final CouchDBExecutionContext executionContext;
    private CouchDBDatabase sessionBucket;

    /**
     * Package-private, so only code in this package can open a session.
     */
    CouchDBSession(DBRProgressMonitor monitor, DBCExecutionPurpose purpose, String taskTitle, CouchDBExecutionContext executionContext)
    {
        super(monitor, purpose, taskTitle);
        this.executionContext = executionContext;
    }

    @NotNull
    @Override
    public CouchDBExecutionContext getExecutionContext()
    {
        return executionContext;
    }

    @Override
    public CouchDBDataSource getDataSource() {
        // Delegating to the context keeps the session and its context on the same data source.
        return executionContext.getDataSource();
    }

    @Override
    public DBCStatement prepareStatement(DBCStatementType type, String query, boolean scrollable, boolean updatable, boolean returnGeneratedKeys) throws DBCException {
        // The statement type and the scrollable, updatable and generated-key flags are ignored,
        // and the query text is passed on unchanged, so every query targets the default database.
        return new CouchDBQueryStatement(this, executionContext.getDataSource().getDefaultInstance(), query);
    }

    @Override
    public void cancelBlock(DBRProgressMonitor monitor, Thread blockThread) throws DBException {
        // Interrupt block thread
        if (blockThread != null) {
            // Only the interrupt flag is set and the monitor is unused, so blocked work stops only
            // if it reacts to interruption; a null thread is ignored.
            blockThread.interrupt();
        }
    }

    @Override
    public void close()
    {
        super.close();
    }
}
