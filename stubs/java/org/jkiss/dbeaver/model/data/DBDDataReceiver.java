// Stand-in for the host platform's API: only what the plug-in calls.
package org.jkiss.dbeaver.model.data;

import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.DBCResultSet;
import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.exec.DBCStatistics;

public interface DBDDataReceiver {
    void fetchStart(DBCSession session, DBCResultSet resultSet, long offset, long maxRows) throws DBCException;

    void fetchRow(DBCSession session, DBCResultSet resultSet) throws DBCException;

    void fetchEnd(DBCSession session, DBCResultSet resultSet) throws DBCException;

    static void startFetchWorkflow(DBDDataReceiver dataReceiver, DBCSession session, DBCResultSet resultSet, long offset, long maxRows) throws DBCException {
        dataReceiver.fetchStart(session, resultSet, offset, maxRows);
    }

    static void fetchRowsWithStatistics(DBDDataReceiver dataReceiver, DBCSession session, DBCResultSet resultSet, DBCStatistics statistics) throws DBCException {
        long rowCount = 0;
        while (resultSet.nextRow()) {
            dataReceiver.fetchRow(session, resultSet);
            rowCount++;
        }
        statistics.addRowsFetched(rowCount);
        dataReceiver.fetchEnd(session, resultSet);
    }
}
