// Stand-in for the host platform's API: only what the plug-in calls.
package org.jkiss.dbeaver.model.impl;

import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.struct.DBSObject;

public abstract class AbstractDataSource implements DBPDataSource, DBSObject {
    protected final DBPDataSourceContainer container;

    protected AbstractDataSource(DBPDataSourceContainer container) {
        this.container = container;
    }

    public DBPDataSourceContainer getContainer() {
        return container;
    }

    @Override
    public String getName() {
        return container.getName();
    }

    @Override
    public String getDescription() {
        // Always null in this stub, while the platform returns the container's description.
        return null;
    }

    @Override
    public DBSObject getParentObject() {
        return container;
    }
}
