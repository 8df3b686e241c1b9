/*
 * Describes one kind of document value by a name, an int type id and the platform's data kind,
 * tied to the data source that owns it. TypeName holds the names used for document values, and
 * toString shows the name alone.
 */
package com.renritor.model;

import org.jkiss.dbeaver.model.DBPDataKind;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.struct.DBSDataType;

/**
 * Data type of a NoSQL value, known by its type id and type name.
 */
public class NoSQLDataType<DS extends DBPDataSource> implements DBSDataType {

    /**
     * Names of the types a document value takes.
     */
    public enum TypeName {
        /**
         * Each constant carries the lower-case name that becomes the type name, so NUMBER gives
         * "number".
         */
        STRING("string"),
        NUMBER("number"),
        BOOLEAN("boolean"),
        DATE("date"),
        OBJECT("object"),
        ARRAY("array"),
        DOCUMENT("document");

        private final String typeName;

        TypeName(String typeName) {
            this.typeName = typeName;
        }

        public String getTypeName() {
            return typeName;
        }
    }

    protected final DS dataSource;
    private final String typeName;
    /**
     * DBDocumentUtils fills this with a java.sql.Types constant.
     */
    private final int typeID;
    private final DBPDataKind dataKind;

    public NoSQLDataType(DS dataSource, String typeName, int typeID, DBPDataKind dataKind) {
        this.dataSource = dataSource;
        this.typeName = typeName;
        this.typeID = typeID;
        this.dataKind = dataKind;
    }

    public String getTypeName() {
        return typeName;
    }

    public int getTypeID() {
        return typeID;
    }

    @Override
    public DBPDataKind getDataKind() {
        return dataKind;
    }

    @Override
    public String toString() {
        return typeName;
    }
}
