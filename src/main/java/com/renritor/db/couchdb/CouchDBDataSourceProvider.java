/*
 * Connects DBeaver to CouchDB data sources: it builds a display URL from the host and port of a
 * connection, and opens a new CouchDBDataSource for a container when asked.
 */
package com.renritor.db.couchdb;

import com.renritor.db.couchdb.model.CouchDBDataSource;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.connection.DBPDriver;
import org.jkiss.dbeaver.model.impl.AbstractDataSourceProvider;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public class CouchDBDataSourceProvider extends AbstractDataSourceProvider<CouchDBDataSource> {
    public CouchDBDataSourceProvider() {
        super(CouchDBDataSource.class);
    }

    @Override
    public long getFeatures() {
        return 2L;
    }

    @Override
    public String getConnectionURL(DBPDriver driver, DBPConnectionConfiguration connectionInfo) {
        return "couchdb://" + connectionInfo.getHostName() + ":" + connectionInfo.getHostPort(); //$NON-NLS-1$ //$NON-NLS-2$
    }

    @Override
    public CouchDBDataSource openDataSource(DBRProgressMonitor monitor, DBPDataSourceContainer container) throws DBException {
        // Each call creates a separate data source from the given monitor and container.
        return new CouchDBDataSource(monitor, container);
    }
}
