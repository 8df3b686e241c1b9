/*
 * Steps through a list of JSON objects returned by a CouchDB statement, presenting each row as a
 * single document attribute. The row position lives in itemNumber and is advanced by nextRow or
 * set by moveTo. Every value read wraps the current object in a new CouchDBDocument.
 */
package com.renritor.db.couchdb.exec;

import com.renritor.db.couchdb.data.CouchDBDocument;
import com.renritor.model.document.exec.DocumentResultSet;
import com.google.gson.JsonObject;

import java.util.List;

import org.jkiss.dbeaver.model.exec.DBCException;

/**
 * Result set implementation
 */
public class CouchDBResultSet extends DocumentResultSet<CouchDBSession, CouchDBAbstractStatement> {

    private final List<JsonObject> docs;

    CouchDBResultSet(CouchDBAbstractStatement statement, List<JsonObject> docs) {
        super(statement);
        this.docs = docs;
    }

    private Object createDocument(JsonObject valueMap) {
        // Each call gives a new wrapper, so two reads of the same row return different objects
        // over that row's JsonObject.
        return new CouchDBDocument(getSession().getDataSource(), valueMap);
    }

    @Override
    public Object getAttributeValue(int index) throws DBCException {
        checkRowFetched();
        JsonObject valueMap = docs.get(itemNumber);
        if (index == 0) {
            return createDocument(valueMap);
        } else {
            // Only attribute 0 exists, because each row is one whole document.
            throw new DBCException("Index out of range (" + index + ")");
        }
    }

    @Override
    public Object getAttributeValue(String name) throws DBCException {
        checkRowFetched();
        // The name is not used; any name yields the whole document of the current row.
        return createDocument(docs.get(itemNumber));
    }

    @Override
    public boolean nextRow() throws DBCException {
        itemNumber++;
        // With 3 documents, nextRow returns true while the incremented position is 0, 1 or 2, and
        // false once it reaches 3.
        return itemNumber < docs.size();
    }

    @Override
    protected String getSourceEntityName() {
        // Only database statements know their source database; query and other statements give no
        // entity name.
        if (statement instanceof CouchDBDatabaseStatement) {
            return ((CouchDBDatabaseStatement) statement).getDatabase().getName();
        }
        return null;
    }

    @Override
    public boolean moveTo(int position) throws DBCException {
        itemNumber = position;
        // The position is set even when it is past the end, in which case false is returned.
        return itemNumber < docs.size();
    }
}
