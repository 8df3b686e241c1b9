/*
 * Picks the value handler for an attribute by its data kind. Documents get the CouchDB document
 * handler, structs get the shared map handler, and every other kind gets the default handler.
 */
package com.renritor.db.couchdb.data;

import com.renritor.model.document.data.DBMapValueHandler;

import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.data.DBDFormatSettings;
import org.jkiss.dbeaver.model.data.DBDValueHandler;
import org.jkiss.dbeaver.model.data.DBDValueHandlerProvider;
import org.jkiss.dbeaver.model.impl.data.DefaultValueHandler;
import org.jkiss.dbeaver.model.struct.DBSTypedObject;

/**
 * CouchDB implementation of value handler provider.
 */
public class CouchDBValueHandlerProvider implements DBDValueHandlerProvider {

    @Override
    public DBDValueHandler getValueHandler(DBPDataSource dataSource, DBDFormatSettings preferences, DBSTypedObject typedObject) {
        // Each branch returns a shared singleton, so the data source and the format settings never
        // affect the choice.
        switch (typedObject.getDataKind()) {
            case DOCUMENT:
                return CouchDBDocumentValueHandler.INSTANCE;
            case STRUCT:
                return DBMapValueHandler.INSTANCE;
            default:
                return DefaultValueHandler.INSTANCE;
        }
    }

}
