/*
 * Deletes one document from a CouchDB database. Like the insert statement, it accepts exactly one
 * document-kind attribute. Unlike the insert statement, it sends the document's raw JSON object,
 * not a converted plain map, to the client's remove call. It produces no result set and no query
 * text.
 */
package com.renritor.db.couchdb.exec;

import com.renritor.db.couchdb.data.CouchDBDocument;
import com.renritor.db.couchdb.model.CouchDBDatabase;
import com.google.gson.JsonObject;

import java.util.Arrays;

import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.model.DBPDataKind;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.struct.DBSAttributeBase;

/**
 * Statement removing a CouchDB document
 */
public class CouchDBRemoveStatement extends CouchDBAbstractStatement {

    private CouchDBDatabase database;
    private DBSAttributeBase[] valueAttributes;
    private Object[] rowValues;

    public CouchDBRemoveStatement(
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
     * Lets the same statement remove another row's document.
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
            // Any shape other than a single document-kind attribute is rejected before the client
            // is called.
            if (valueAttributes.length != 1 || valueAttributes[0].getDataKind() != DBPDataKind.DOCUMENT) {
                throw new DBCException("Unsupported document value: " +  Arrays.toString(valueAttributes));
            }
            // The raw object is passed as read, because LightCouch's remove takes the document id
            // and revision from it.
            JsonObject o = ((CouchDBDocument) rowValues[0]).getRawValue();
            database.getClient().remove(o);

            // false means there is no result set.
            return false;
        } catch (Throwable e) {
            throw new DBCException("Error saving document", e);
        }
    }

}
