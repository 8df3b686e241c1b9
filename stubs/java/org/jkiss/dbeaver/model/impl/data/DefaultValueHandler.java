// Stand-in for the host platform's API: only what the plug-in calls.
package org.jkiss.dbeaver.model.impl.data;

import org.jkiss.dbeaver.model.DBValueFormatting;
import org.jkiss.dbeaver.model.data.DBDDisplayFormat;
import org.jkiss.dbeaver.model.data.DBDValueHandler;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.DBCLogicalOperator;
import org.jkiss.dbeaver.model.exec.DBCResultSet;
import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.exec.DBCStatement;
import org.jkiss.dbeaver.model.struct.DBSTypedObject;

/**
 * Values as they come: fetched from the result set and shown as text.
 */
public class DefaultValueHandler implements DBDValueHandler {
    public static final DefaultValueHandler INSTANCE = new DefaultValueHandler();

    @Override
    public Class<?> getValueObjectType(DBSTypedObject attribute) {
        return Object.class;
    }

    @Override
    public String getValueContentType(DBSTypedObject attribute) {
        return "text/plain";
    }

    @Override
    public String getValueDisplayString(DBSTypedObject column, Object value, DBDDisplayFormat format) {
        return DBValueFormatting.getDefaultValueDisplayString(value, format);
    }

    @Override
    public Object getValueFromObject(DBCSession session, DBSTypedObject type, Object object, boolean copy, boolean validateValue) throws DBCException {
        return object;
    }

    @Override
    public Object createNewValueObject(DBCSession session, DBSTypedObject type) throws DBCException {
        return null;
    }

    @Override
    public void releaseValueObject(Object value) {
    }

    @Override
    public DBCLogicalOperator[] getSupportedOperators(DBSTypedObject attribute) {
        return DBCLogicalOperator.values();
    }

    @Override
    public Object fetchValueObject(DBCSession session, DBCResultSet resultSet, DBSTypedObject type, int index) throws DBCException {
        return getValueFromObject(session, type, resultSet.getAttributeValue(index), false, false);
    }

    @Override
    public void bindValueObject(DBCSession session, DBCStatement statement, DBSTypedObject type, int index, Object value) throws DBCException {
    }
}
