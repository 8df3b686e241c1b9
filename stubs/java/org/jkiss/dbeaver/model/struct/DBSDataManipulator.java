// Stand-in for the host platform's API: only what the plug-in calls.
package org.jkiss.dbeaver.model.struct;

import java.util.Map;

import org.jkiss.dbeaver.model.data.DBDDataReceiver;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.DBCExecutionSource;
import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.exec.DBCStatistics;

/**
 * Unlike the platform interface, this stub declares none of the option name constants for the
 * options maps.
 */
public interface DBSDataManipulator extends DBSDataContainer {
    interface ExecuteBatch extends AutoCloseable {
        void add(Object[] attributeValues);

        DBCStatistics execute(DBCSession session, Map<String, Object> options) throws DBCException;

        @Override
        void close();
    }

    ExecuteBatch insertData(DBCSession session, DBSAttributeBase[] attributes, DBDDataReceiver keysReceiver, DBCExecutionSource source, Map<String, Object> options) throws DBCException;

    ExecuteBatch updateData(DBCSession session, DBSAttributeBase[] updateAttributes, DBSAttributeBase[] keyAttributes, DBDDataReceiver keysReceiver, DBCExecutionSource source) throws DBCException;

    ExecuteBatch deleteData(DBCSession session, DBSAttributeBase[] keyAttributes, DBCExecutionSource source) throws DBCException;

    DBCStatistics truncateData(DBCSession session, DBCExecutionSource source) throws DBCException;
}
