/*
 * Saves one new document to a CouchDB database. The statement accepts exactly one attribute of
 * document kind. Its value is turned into a plain map, converted into a Gson JSON tree and posted
 * through the database client. It produces no result set and no query text.
 */
package com.renritor.db.couchdb.exec;

import com.renritor.db.couchdb.data.CouchDBDocument;
import com.renritor.db.couchdb.model.CouchDBDataSource;
import com.renritor.db.couchdb.model.CouchDBDatabase;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.Map;

import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.model.DBPDataKind;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.struct.DBSAttributeBase;

/**
 * Statement inserting a CouchDB document
 */
public class CouchDBInsertStatement extends CouchDBAbstractStatement {

    private CouchDBDatabase database;
    /**
     * Attributes and values are parallel arrays, and only index 0 is used.
     */
    private DBSAttributeBase[] valueAttributes;
    private Object[] rowValues;

    public CouchDBInsertStatement(
        @NotNull CouchDBSession session,
        @NotNull CouchDBDatabase database,
        @NotNull DBSAttributeBase[] updateAttributes,
        @NotNull Object[] rowValues)
    {
        super(session);
        this.database = database;
        this.valueAttributes = updateAttributes;
        this.rowValues = rowValues;
    }

    /**
     * Lets one statement be reused for another row with the same attribute layout.
     */
    public void setRowValues(Object[] rowValues) {
        this.rowValues = rowValues;
    }

    @Override
    public String getQueryString() {
        return null;
    }

    @Override
    public boolean executeStatement() throws DBCException {
        try {
            // Any other attribute shape, such as two attributes or one of struct kind, is rejected
            // before anything is sent.
            if (valueAttributes.length != 1 || valueAttributes[0].getDataKind() != DBPDataKind.DOCUMENT) {
                throw new DBCException("Unsupported document value: " +  Arrays.toString(valueAttributes));
            }
            Map<String, Object> json = ((CouchDBDocument) rowValues[0]).getPlainMap();
            // The cast expects the plain map to serialize to a JSON object.
            JsonObject o = (JsonObject) CouchDBDataSource.GSON.toJsonTree(json);
            database.getClient().post(o);

            // false tells the caller there is no result set to read.
            return false;
        } catch (Throwable e) {
            throw new DBCException("Error saving document", e);
        }
    }

}
