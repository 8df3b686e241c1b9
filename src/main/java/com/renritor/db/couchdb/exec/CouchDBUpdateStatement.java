/*
 * Saves one edited row by turning its document value into a Gson JSON object and sending it
 * through the target database's client. The row array holds the updated attribute values, followed
 * by the document itself at index valueAttributes.length. Only a single key of DOCUMENT kind is
 * accepted, and anything else is reported as an error. setRowValues swaps in another row, so the
 * same statement can be executed again.
 */
package com.renritor.db.couchdb.exec;

import com.renritor.db.couchdb.data.CouchDBDocument;
import com.renritor.db.couchdb.model.CouchDBDataSource;
import com.renritor.db.couchdb.model.CouchDBDatabase;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.Map;

import org.jkiss.dbeaver.model.DBPDataKind;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.struct.DBSAttributeBase;

public class CouchDBUpdateStatement extends CouchDBAbstractStatement {

    private CouchDBDatabase database;
    private DBSAttributeBase[] keyAttributes;
    private DBSAttributeBase[] valueAttributes;
    private Object[] rowValues;

    public CouchDBUpdateStatement(CouchDBSession session, CouchDBDatabase database, DBSAttributeBase[] updateAttributes, DBSAttributeBase[] keyAttributes, Object[] rowValues) {
        super(session);
        this.database = database;
        this.keyAttributes = keyAttributes;
        this.valueAttributes = updateAttributes;
        this.rowValues = rowValues;
    }

    public void setRowValues(Object[] rowValues) {
        this.rowValues = rowValues;
    }

    @Override
    public String getQueryString() {
        // There is no query text, because the save is a direct client call.
        return null;
    }

    @Override
    public boolean executeStatement() throws DBCException {
        try {
            // Example: with one update attribute, rowValues must hold at least two entries, and
            // the document is read from index 1.
            if (rowValues.length > 1 && keyAttributes.length == 1 && keyAttributes[0].getDataKind() == DBPDataKind.DOCUMENT) {
                // A value that is not a CouchDBDocument fails the cast here, and the catch below
                // reports it as a save error.
                Map<String, Object> json = ((CouchDBDocument) rowValues[valueAttributes.length]).getPlainMap();
                JsonObject jsonObject = (JsonObject) CouchDBDataSource.GSON.toJsonTree(json);
                database.getClient().post(jsonObject);
            } else {
                throw new DBCException("Unsupported document value: " + Arrays.toString(valueAttributes));
            }
            // False reports that no result set was produced.
            return false;
        } catch (Throwable e) {
            throw new DBCException("Error saving document", e);
        }
    }
}
