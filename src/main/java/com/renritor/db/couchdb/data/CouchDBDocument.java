/*
 * Wraps one CouchDB JSON object as a document value. The raw JsonObject is the source of truth,
 * and the map view, plain map, JSON text and id are all derived from it. updateDocument replaces
 * that object with parsed text and rebuilds the map view. copy and cloneValue give a new wrapper
 * over the same data source and object.
 */
package com.renritor.db.couchdb.data;

import com.renritor.db.couchdb.CouchDBConstants;
import com.renritor.db.couchdb.CouchDBUtils;
import com.renritor.db.couchdb.model.CouchDBDataSource;
import com.renritor.model.document.data.DBAbstractDocument;
import com.renritor.model.document.data.DBMapValue;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.Reader;
import java.io.Writer;
import java.util.Map;

import org.jkiss.code.NotNull;
import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.data.DBDValueCloneable;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

/**
 * CouchDB document
 */
public class CouchDBDocument extends DBAbstractDocument<CouchDBDataSource, JsonObject> implements DBDValueCloneable {
    private static final Log log = Log.getLog(CouchDBDocument.class);

    public CouchDBDocument(@NotNull CouchDBDataSource dataSource, @NotNull JsonObject rawValue) {
        super(dataSource, rawValue);
    }

    @Nullable
    @Override
    public Object getDocumentId() {
        // The id is the ATTR_ID member of the raw object. A document without that member, such as
        // one created from an empty object, has a null id.
        JsonElement id = rawValue.get(CouchDBConstants.ATTR_ID);
        return id == null ? null : id.getAsString();
    }

    @Nullable
    @Override
    public Object getDocumentProperty(String name) {
        // Only the id attribute name is answered here; every other property name yields null.
        if (name.equals("idAttributeName")) {
            return CouchDBConstants.ATTR_ID;
        }
        return null;
    }

    @Override
    public String getDocumentContentType() {
        return "text/json";
    }

    @Override
    protected DBMapValue<CouchDBDataSource> makeRawMap() {
        return CouchDBUtils.makeMapValue(dataSource, this, rawValue);
    }

    @Override
    public void serializeDocument(DBRProgressMonitor monitor, Writer writer) {
        dataSource.serializeDocument(getRawValue(), writer);
    }

    @Override
    public void updateDocument(DBRProgressMonitor monitor, Reader reader) {
        // Text from the reader is parsed into a fresh object with the default instance's client
        // Gson. The map view is rebuilt after that, because makeRawMap reads rawValue; without the
        // rebuild the map would still show the old fields.
        this.rawValue = dataSource.getDefaultInstance().getClient().getGson().fromJson(reader, JsonObject.class);
        this.rawMap = makeRawMap();
        markModified();
    }

    @Override
    public CouchDBDocument copy() {
        // The new wrapper is built from the same data source and the same JsonObject reference
        // this document holds.
        return new CouchDBDocument(dataSource, rawValue);
    }

    @Override
    public DBDValueCloneable cloneValue(DBRProgressMonitor monitor) throws DBCException {
        return copy();
    }

    @Override
    public String toString() {
        return rawValue.toString();
    }

    @Override
    public Map<String, Object> getPlainMap() {
        // The plain map is unwrapped from the root node of the map view, so it reflects the last
        // rawValue the map was built from.
        return CouchDBUtils.unwrapMapValue(getRootNode());
    }
}
