// Stand-in for the host platform's API: only what the plug-in calls.
package org.jkiss.dbeaver.model;

import java.util.List;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.sql.SQLDialect;
import org.jkiss.dbeaver.model.struct.DBSInstance;

public interface DBPDataSource {
    DBSInstance getDefaultInstance();

    List<? extends DBSInstance> getAvailableInstances();

    SQLDialect getSQLDialect();

    DBPDataSourceInfo getInfo();

    Object getDataSourceFeature(String featureId);

    void initialize(DBRProgressMonitor monitor) throws DBException;

    <T> T getAdapter(Class<T> adapter);

    void shutdown(DBRProgressMonitor monitor);
}
