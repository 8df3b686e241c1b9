// Stand-in for the host platform's API: only what the plug-in calls.
package org.jkiss.dbeaver.model.impl;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.connection.DBPDriver;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public abstract class AbstractDataSourceProvider<T extends DBPDataSource> {
    private final Class<T> dataSourceClass;

    protected AbstractDataSourceProvider(Class<T> dataSourceClass) {
        this.dataSourceClass = dataSourceClass;
    }

    public abstract long getFeatures();

    public abstract String getConnectionURL(DBPDriver driver, DBPConnectionConfiguration connectionInfo);

    public abstract T openDataSource(DBRProgressMonitor monitor, DBPDataSourceContainer container) throws DBException;
}
