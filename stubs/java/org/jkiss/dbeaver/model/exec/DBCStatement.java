// Stand-in for the host platform's API: only what the plug-in calls.
package org.jkiss.dbeaver.model.exec;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public interface DBCStatement extends AutoCloseable {
    DBCSession getSession();

    String getQueryString();

    boolean executeStatement() throws DBCException;

    DBCResultSet openResultSet() throws DBCException;

    Throwable[] getStatementWarnings() throws DBCException;

    void setStatementTimeout(int timeout) throws DBCException;

    void setResultsFetchSize(int fetchSize) throws DBCException;

    void cancelBlock(DBRProgressMonitor monitor, Thread blockThread) throws DBException;

    void setLimit(long offset, long limit) throws DBCException;

    long getUpdateRowCount();

    boolean nextResults() throws DBCException;

    void addToBatch() throws DBCException;

    @Override
    void close();
}
