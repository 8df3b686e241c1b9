/*
 * Converts the values of document-kind attributes into CouchDBDocument objects for viewing and
 * editing. Fetching reads the single document column of a result row and passes it through
 * getValueFromObject, which also serves new and copied values. Display text for maps and values
 * comes from their own toString, and binding into statements does nothing.
 */
package com.renritor.db.couchdb.data;

import com.renritor.db.couchdb.model.CouchDBDataSource;
import com.google.gson.JsonObject;

import java.util.Map;

import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.model.DBValueFormatting;
import org.jkiss.dbeaver.model.data.DBDDisplayFormat;
import org.jkiss.dbeaver.model.data.DBDValue;
import org.jkiss.dbeaver.model.data.DBDValueHandlerComposite;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.DBCLogicalOperator;
import org.jkiss.dbeaver.model.exec.DBCResultSet;
import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.exec.DBCStatement;
import org.jkiss.dbeaver.model.struct.DBSTypedObject;

/**
 * Document value handler
 */
public class CouchDBDocumentValueHandler implements DBDValueHandlerComposite {

    /**
     * One stateless instance is shared by every caller; the provider returns it for each document
     * attribute.
     */
    public static final CouchDBDocumentValueHandler INSTANCE = new CouchDBDocumentValueHandler();

    @Override
    public Class<Object> getValueObjectType(DBSTypedObject attribute) {
        return Object.class;
    }

    @Override
    public String getValueContentType(DBSTypedObject attribute) {
        return "text/json";
    }

    @Override
    public String getValueDisplayString(DBSTypedObject column, Object value, @NotNull DBDDisplayFormat format) {
        // Maps and DBDValue objects, which include CouchDBDocument, show their own text; for a
        // document that is its raw JSON. Everything else falls back to the default formatting for
        // the given format.
        if (value instanceof Map || value instanceof DBDValue) {
            return value.toString();
        } else {
            return DBValueFormatting.getDefaultValueDisplayString(value, format);
        }
    }

    @Override
    public Object getValueFromObject(@NotNull DBCSession session, @NotNull DBSTypedObject type, Object object, boolean copy, boolean validateValue)
        throws DBCException
    {
        CouchDBDataSource dataSource = (CouchDBDataSource) session.getDataSource();
        // A null source becomes an empty document, the same value createNewValueObject builds. An
        // existing document is returned as is, or as a new wrapper when copy is set. Any other
        // type is rejected with its class name.
        if (object == null) {
            return new CouchDBDocument(dataSource, new JsonObject());
        } else if (object instanceof CouchDBDocument) {
            CouchDBDocument srcDocument = (CouchDBDocument) object;
            return copy ? srcDocument.copy() : srcDocument;
        }
        throw new DBCException("Unsupported struct type: " + object.getClass().getName());
    }

    @Override
    public Object createNewValueObject(@NotNull DBCSession session, @NotNull DBSTypedObject type) throws DBCException {
        CouchDBDataSource dataSource = (CouchDBDataSource) session.getDataSource();
        return new CouchDBDocument(dataSource, new JsonObject());
    }

    @Override
    public void releaseValueObject(Object value) {
    }

    @Override
    public DBCLogicalOperator[] getSupportedOperators(DBSTypedObject attribute) {
        // Only these four comparison operators are offered for filters on document attributes.
        return new DBCLogicalOperator[] { DBCLogicalOperator.EQUALS, DBCLogicalOperator.NOT_EQUALS, DBCLogicalOperator.LESS, DBCLogicalOperator.GREATER };
    }

    @Override
    public final Object fetchValueObject(@NotNull DBCSession session, @NotNull DBCResultSet resultSet, @NotNull DBSTypedObject type, int index)
        throws DBCException
    {
        // The index argument is not used: the document is always read from attribute 0 of the
        // current row and returned without copying or validation.
        Object attributeValue = resultSet.getAttributeValue(0);
        return getValueFromObject(session, type, attributeValue, false, false);
    }

    @Override
    public void bindValueObject(@NotNull DBCSession session, @NotNull DBCStatement statement, @NotNull DBSTypedObject type, int index, Object value)
        throws DBCException
    {
        // Not supported
    }

}
