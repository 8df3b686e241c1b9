/*
 * Base class for CouchDB statements. It holds the row window set through setLimit and gives
 * neutral answers for features these statements do not use: no warnings, ignored timeouts and
 * fetch sizes, no update count, a single result and no batching. Subclasses supply the query text,
 * the execution and the result set.
 */
package com.renritor.db.couchdb.exec;

import org.jkiss.code.NotNull;
import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.DBCFeatureNotSupportedException;
import org.jkiss.dbeaver.model.exec.DBCResultSet;
import org.jkiss.dbeaver.model.impl.AbstractStatement;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

/**
 * Base statement for CouchDB
 */
public abstract class CouchDBAbstractStatement extends AbstractStatement<CouchDBSession> {
    
    /**
     * Offset and limit stay 0 until setLimit is called.
     */
    private long offset;
    private long limit;

    public CouchDBAbstractStatement(@NotNull CouchDBSession session) {
        super(session);
    }

    @Nullable
    @Override
    public Throwable[] getStatementWarnings() throws DBCException {
        return null;
    }

    @Override
    public void setStatementTimeout(int timeout) throws DBCException {

    }

    @Override
    public void setResultsFetchSize(int fetchSize) throws DBCException {

    }

    @Override
    public void cancelBlock(@NotNull DBRProgressMonitor monitor, @Nullable Thread blockThread) throws DBException {
        // Cancelling only interrupts the blocked thread when one is given; with a null thread
        // there is nothing to do.
        if (blockThread != null) {
            blockThread.interrupt();
        }
    }

    @Override
    public void setLimit(long offset, long limit) throws DBCException {
        this.offset = offset;
        this.limit = limit;
    }

    public long getOffset() {
        return offset;
    }

    public long getLimit() {
        return limit;
    }

    @Override
    public long getUpdateRowCount() {
        // -1 reports that no update count is known.
        return -1;
    }

    @Override
    public boolean nextResults() throws DBCException {
        return false;
    }

    @Override
    public void addToBatch() throws DBCException {
        throw new DBCFeatureNotSupportedException();
    }

    @Nullable
    @Override
    public DBCResultSet openResultSet() throws DBCException {
        // Null here means no result set; statements that return documents override this.
        return null;
    }

}
