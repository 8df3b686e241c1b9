/*
 * Saves one row to a CouchDB database by sending its document's raw JSON through the database
 * client's post call, after checking that the row carries exactly one document-kind attribute; any
 * failure surfaces as a DBCException.
 */
package com.renritor.db.couchdb.exec;

import com.renritor.db.couchdb.data.CouchDBDocument;
import com.renritor.db.couchdb.model.CouchDBDatabase;
import com.google.gson.JsonObject;

import java.util.Arrays;

import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.model.DBPDataKind;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.struct.DBSAttributeBase;

/**
 * CouchDB statement
 */
public class CouchDBPostStatement extends CouchDBAbstractStatement {

    private CouchDBDatabase database;
    /**
     * Must hold exactly one attribute of document kind, checked only when the statement executes.
     */
    private DBSAttributeBase[] valueAttributes;
    private Object[] rowValues;

    public CouchDBPostStatement(CouchDBSession session, CouchDBDatabase database, DBSAttributeBase[] updateAttributes, Object[] rowValues) {
        super(session);
        this.database = database;
        this.valueAttributes = updateAttributes;
        this.rowValues = rowValues;
    }

    /**
     * Lets the statement be reused for another row; only element 0 is read.
     */
    public void setRowValues(Object[] rowValues) {
        this.rowValues = rowValues;
    }

    @Nullable
    @Override
    public String getQueryString() {
        return null;
    }

    @Override
    public boolean executeStatement() throws DBCException
    {
        try {
            // This exception is thrown inside the try, so the catch below rewraps it as "Error
            // saving document" with this one as cause.
            if (valueAttributes.length != 1 || valueAttributes[0].getDataKind() != DBPDataKind.DOCUMENT) {
                throw new DBCException("Unsupported document value: " + Arrays.toString(valueAttributes));
            }
            // A non-document value here fails the cast, and that error is wrapped the same way.
            JsonObject o = ((CouchDBDocument) rowValues[0]).getRawValue();
            database.getClient().post(o);
            // False: posting produces no result set.
            return false;
        } catch (Throwable e) {
            throw new DBCException("Error saving document", e);
        }
    }


}
