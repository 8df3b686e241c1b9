/*
 * Builds the fixed set of document data types that a data source looks up by type id.
 */
package com.renritor.model.document.data;

import com.renritor.model.NoSQLDataType;

import java.sql.Types;

import org.jkiss.dbeaver.model.DBPDataKind;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.utils.IntKeyMap;

public class DBDocumentUtils {

    /**
     * One type for each kind a document value takes and one for the whole document, keyed by
     * type id.
     */
    public static <DS extends DBPDataSource> IntKeyMap<NoSQLDataType<?>> makeDocumentDataTypes(DS dataSource) {
        // Keys are java.sql.Types constants, so Types.BOOLEAN maps to the "boolean" type of kind
        // BOOLEAN.
        IntKeyMap<NoSQLDataType<?>> types = new IntKeyMap<>();
        addType(types, dataSource, NoSQLDataType.TypeName.STRING, Types.VARCHAR, DBPDataKind.STRING);
        addType(types, dataSource, NoSQLDataType.TypeName.NUMBER, Types.NUMERIC, DBPDataKind.NUMERIC);
        addType(types, dataSource, NoSQLDataType.TypeName.BOOLEAN, Types.BOOLEAN, DBPDataKind.BOOLEAN);
        addType(types, dataSource, NoSQLDataType.TypeName.DATE, Types.TIMESTAMP, DBPDataKind.DATETIME);
        addType(types, dataSource, NoSQLDataType.TypeName.OBJECT, Types.STRUCT, DBPDataKind.STRUCT);
        addType(types, dataSource, NoSQLDataType.TypeName.ARRAY, Types.ARRAY, DBPDataKind.ARRAY);
        // The whole document uses Types.OTHER with kind DOCUMENT; all seven ids differ, so the map
        // ends with seven entries.
        addType(types, dataSource, NoSQLDataType.TypeName.DOCUMENT, Types.OTHER, DBPDataKind.DOCUMENT);
        return types;
    }

    private static <DS extends DBPDataSource> void addType(IntKeyMap<NoSQLDataType<?>> types, DS dataSource, NoSQLDataType.TypeName name, int typeId, DBPDataKind kind) {
        // put replaces any earlier entry with the same id, so a repeated id would keep only the
        // last type.
        types.put(typeId, new NoSQLDataType<>(dataSource, name.getTypeName(), typeId, kind));
    }
}
