// Stand-in for the host platform's API: only what the plug-in calls.
package org.jkiss.dbeaver.model.impl.data;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jkiss.dbeaver.model.data.DBDDataReceiver;
import org.jkiss.dbeaver.model.data.DBDValueHandler;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.exec.DBCStatement;
import org.jkiss.dbeaver.model.exec.DBCStatistics;
import org.jkiss.dbeaver.model.struct.DBSAttributeBase;
import org.jkiss.dbeaver.model.struct.DBSDataManipulator;

/**
 * Runs the queued rows: the first one prepares the statement, each next one is bound to it.
 * No value handlers are resolved here, so the handler array holds nulls.
 */
public abstract class ExecuteBatchImpl implements DBSDataManipulator.ExecuteBatch {
    protected final DBSAttributeBase[] attributes;
    private final List<Object[]> values = new ArrayList<>();
    private DBCStatement statement;

    /**
     * This stub ignores keysReceiver and reuseStatement, while the platform reads generated keys
     * into the receiver and prepares a new statement for each row when reuse is off.
     */
    protected ExecuteBatchImpl(DBSAttributeBase[] attributes, DBDDataReceiver keysReceiver, boolean reuseStatement) {
        this.attributes = attributes;
    }

    @Override
    public void add(Object[] attributeValues) {
        values.add(attributeValues);
    }

    @Override
    public DBCStatistics execute(DBCSession session, Map<String, Object> options) throws DBCException {
        DBCStatistics statistics = new DBCStatistics();
        DBDValueHandler[] handlers = new DBDValueHandler[attributes.length];
        for (Object[] rowValues : values) {
            if (statement == null) {
                statement = prepareStatement(session, handlers, rowValues, options);
            } else {
                bindStatement(handlers, statement, rowValues);
            }
            statement.executeStatement();
            // Counts one row for each execution, while the platform adds the update count that the
            // statement reports.
            statistics.addRowsUpdated(1);
        }
        values.clear();
        return statistics;
    }

    @Override
    public void close() {
        if (statement != null) {
            statement.close();
        }
    }

    protected abstract DBCStatement prepareStatement(DBCSession session, DBDValueHandler[] handlers, Object[] attributeValues, Map<String, Object> options) throws DBCException;

    protected abstract void bindStatement(DBDValueHandler[] handlers, DBCStatement statement, Object[] attributeValues) throws DBCException;
}
