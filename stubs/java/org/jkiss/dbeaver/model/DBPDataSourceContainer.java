// Stand-in for the host platform's API: only what the plug-in calls.
package org.jkiss.dbeaver.model;

import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.struct.DBSObject;

/**
 * The connection a data source is opened for, named after its host.
 */
public class DBPDataSourceContainer implements DBSObject {
    private final DBPConnectionConfiguration configuration;

    public DBPDataSourceContainer(DBPConnectionConfiguration configuration) {
        this.configuration = configuration;
    }

    public DBPConnectionConfiguration getConnectionConfiguration() {
        return configuration;
    }

    public DBPConnectionConfiguration getActualConnectionConfiguration() {
        return configuration;
    }

    @Override
    public String getName() {
        return configuration.getHostName();
    }

    @Override
    public String getDescription() {
        return null;
    }

    @Override
    public DBSObject getParentObject() {
        return null;
    }
}
