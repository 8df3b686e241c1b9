package com.renritor.model.document;

import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.struct.DBSDataContainer;
import org.jkiss.dbeaver.model.struct.DBSEntity;

/**
 * An entity whose data are documents, such as a database or a collection.
 */
public abstract class DBAbstractDocumentContainer<DS extends DBPDataSource> implements DBSEntity, DBSDataContainer {

    protected final DS dataSource;

    protected DBAbstractDocumentContainer(DS dataSource) {
        this.dataSource = dataSource;
    }

    public DS getDataSource() {
        return dataSource;
    }
}
