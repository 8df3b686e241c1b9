/*
 * Base of a document value: it keeps a data source's native document and, built lazily, its root
 * node as a map of plain values. Subclasses supply the id, properties, JSON reading and writing,
 * copying and that map.
 */
package com.renritor.model.document.data;

import java.io.Reader;
import java.io.Writer;
import java.util.Map;

import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.data.DBDValue;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

/**
 * A document value. RAW is the data source's native document; its root node, a map of plain
 * values, is built on first use.
 */
public abstract class DBAbstractDocument<DS extends DBPDataSource, RAW> implements DBDValue {

    protected final DS dataSource;
    protected RAW rawValue;
    /**
     * Cached by getRootNode; it stays the map makeRawMap first returned until a subclass resets
     * it, even if rawValue changes.
     */
    protected DBMapValue<DS> rawMap;
    /**
     * Starts false and only markModified sets it; nothing here clears it.
     */
    private boolean modified;

    protected DBAbstractDocument(DS dataSource, RAW rawValue) {
        this.dataSource = dataSource;
        this.rawValue = rawValue;
    }

    public RAW getRawValue() {
        return rawValue;
    }

    public DBMapValue<DS> getRootNode() {
        // Built on the first call only; later calls return the same instance.
        if (rawMap == null) {
            rawMap = makeRawMap();
        }
        return rawMap;
    }

    public boolean isModified() {
        return modified;
    }

    protected void markModified() {
        modified = true;
    }

    public abstract Object getDocumentId();

    public abstract Object getDocumentProperty(String name);

    public abstract String getDocumentContentType();

    protected abstract DBMapValue<DS> makeRawMap();

    public abstract void serializeDocument(DBRProgressMonitor monitor, Writer writer);

    public abstract void updateDocument(DBRProgressMonitor monitor, Reader reader);

    public abstract DBAbstractDocument<DS, RAW> copy();

    public abstract Map<String, Object> getPlainMap();
}
