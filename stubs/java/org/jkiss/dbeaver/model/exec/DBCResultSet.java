// Stand-in for the host platform's API: only what the plug-in calls.
package org.jkiss.dbeaver.model.exec;

public interface DBCResultSet extends AutoCloseable {
    DBCSession getSession();

    Object getAttributeValue(int index) throws DBCException;

    Object getAttributeValue(String name) throws DBCException;

    boolean nextRow() throws DBCException;

    boolean moveTo(int position) throws DBCException;

    DBCResultSetMetaData getMeta();

    @Override
    void close();
}
