/*
 * Wraps one object node of a document as a map from field names to plain values, linked to its
 * parent value.
 */
package com.renritor.model.document.data;

import java.util.Map;

import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.data.DBDValue;

/**
 * An object node of a document: its fields as plain values.
 */
public class DBMapValue<DS extends DBPDataSource> implements DBDValue {

    protected final DS dataSource;
    private final Object parent;
    private final Map<String, Object> rawMap;

    public DBMapValue(DS dataSource, Object parent, Map<String, Object> rawMap) {
        this.dataSource = dataSource;
        this.parent = parent;
        this.rawMap = rawMap;
    }

    public Object getParent() {
        return parent;
    }

    /**
     * Returns the stored map itself, so changes made through it show in this node and in its
     * toString.
     */
    public Map<String, Object> getRawValue() {
        return rawMap;
    }

    @Override
    public String toString() {
        return String.valueOf(rawMap);
    }
}
