package com.renritor.model.document.data;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.data.DBDDisplayFormat;
import org.jkiss.dbeaver.model.data.DBDValueHandlerComposite;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.impl.data.DefaultValueHandler;
import org.jkiss.dbeaver.model.struct.DBSTypedObject;

/**
 * Map value handler: object nodes of a document.
 */
public class DBMapValueHandler extends DefaultValueHandler implements DBDValueHandlerComposite {

    public static final DBMapValueHandler INSTANCE = new DBMapValueHandler();

    @Override
    public String getValueDisplayString(DBSTypedObject column, Object value, DBDDisplayFormat format) {
        if (value instanceof DBMapValue || value instanceof Map) {
            return value.toString();
        }
        return super.getValueDisplayString(column, value, format);
    }

    /**
     * A null object becomes a new empty map and a plain map is wrapped; a map value is returned
     * as is, or over a copy of its fields when copy is set.
     */
    @Override
    public Object getValueFromObject(DBCSession session, DBSTypedObject type, Object object, boolean copy, boolean validateValue) throws DBCException {
        DBPDataSource dataSource = session.getDataSource();
        if (object == null) {
            return new DBMapValue<>(dataSource, null, new LinkedHashMap<>());
        } else if (object instanceof DBMapValue) {
            DBMapValue<?> map = (DBMapValue<?>) object;
            return copy ? new DBMapValue<>(dataSource, map.getParent(), new LinkedHashMap<>(map.getRawValue())) : map;
        } else if (object instanceof Map) {
            return new DBMapValue<>(dataSource, null, (Map<String, Object>) object);
        }
        throw new DBCException("Unsupported map type: " + object.getClass().getName());
    }

    @Override
    public Object createNewValueObject(DBCSession session, DBSTypedObject type) throws DBCException {
        return getValueFromObject(session, type, null, false, false);
    }
}
