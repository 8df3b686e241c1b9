// Stand-in for the host platform's API: only what the plug-in calls.
package org.jkiss.dbeaver.model.impl;

import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.DBCExecutionContext;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSInstance;

public abstract class AbstractExecutionContext<DATASOURCE extends DBPDataSource, CONTEXT_INSTANCE extends DBSInstance> implements DBCExecutionContext {
    protected final DATASOURCE dataSource;
    protected final CONTEXT_INSTANCE instance;
    private final String purpose;

    @SuppressWarnings("unchecked")
    protected AbstractExecutionContext(CONTEXT_INSTANCE instance, String purpose) {
        this.dataSource = (DATASOURCE) instance.getDataSource();
        this.instance = instance;
        this.purpose = purpose;
    }

    @Override
    public DATASOURCE getDataSource() {
        return dataSource;
    }

    public abstract void connect(DBRProgressMonitor monitor) throws DBCException;

    /**
     * The platform would run the connection's bootstrap queries here; a plug-in context has none.
     */
    protected void initContextBootstrap(DBRProgressMonitor monitor, boolean autoCommit) {
    }

    protected void closeContext() {
    }
}
