/*
 * Holds the LightCouch client for one CouchDB database and acts as its own defaults provider, with
 * that database as the fixed catalog and no schema. connect builds the client from the data
 * source's connection settings and fetches the database info. close shuts the client down, and
 * isConnected only checks whether a client is held. Sessions are opened over this context, and
 * switching catalog or schema is refused.
 */
package com.renritor.db.couchdb.exec;

import com.renritor.db.couchdb.model.CouchDBDataSource;
import com.renritor.db.couchdb.model.CouchDBDatabase;

import org.jkiss.code.NotNull;
import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.DBCExecutionContextDefaults;
import org.jkiss.dbeaver.model.exec.DBCExecutionPurpose;
import org.jkiss.dbeaver.model.exec.DBCFeatureNotSupportedException;
import org.jkiss.dbeaver.model.exec.DBCInvalidatePhase;
import org.jkiss.dbeaver.model.exec.DBExecUtils;
import org.jkiss.dbeaver.model.impl.AbstractExecutionContext;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.rdb.DBSSchema;
import org.jkiss.utils.CommonUtils;
import org.lightcouch.CouchDbClient;
import org.lightcouch.CouchDbClientBase;
import org.lightcouch.CouchDbInfo;

/**
 * Execution context.
 */
public class CouchDBExecutionContext
        extends AbstractExecutionContext<CouchDBDataSource, CouchDBDatabase>
        implements DBCExecutionContextDefaults<CouchDBDatabase, DBSSchema>
{

    /**
     * Null until connect succeeds, and null again after a failed connect or after close. getClient
     * returns it as is, so callers get null when the context is not connected.
     */
    private CouchDbClient client;
    /**
     * Info from the last successful connect; close does not clear it.
     */
    private CouchDbInfo dbInfo;

    public CouchDBExecutionContext(@NotNull CouchDBDatabase database, String purpose) {
        super(database, purpose);
    }

    public CouchDbClientBase getClient() {
        return client;
    }

    public CouchDbInfo getDbInfo() {
        return dbInfo;
    }

    @Override
    public void connect(@NotNull DBRProgressMonitor monitor) throws DBCException {
        // Start and finish of context initiation are paired, with the finish in the finally block,
        // so initiation ends whether connecting succeeds or fails.
        DBExecUtils.startContextInitiation(dataSource.getContainer());
        try {
            monitor.subTask("Open CouchDB session");
            DBPConnectionConfiguration configuration = dataSource.getContainer().getActualConnectionConfiguration();
            String nodeAddress = configuration.getHostName();
            String nodePort = configuration.getHostPort();
            String userName = configuration.getUserName();
            String userPassword = configuration.getUserPassword();

            monitor.subTask("Initialize LightCouch client");
            // The database name is the catalog's name, and the connection uses plain http with the
            // configured host, port and credentials. The false argument tells LightCouch not to
            // create the database when it does not exist.
            client = new CouchDbClient(instance.getName(), false, "http", nodeAddress, CommonUtils.toInt(nodePort), userName, userPassword);

            monitor.subTask("Get database info");
            // Fetching the database info is the first request to the server, so a wrong host, bad
            // credentials or a missing database shows up here and lands in the catch block.
            dbInfo = this.client.context().info();

            // Bootstrap runs only after the client and the info are in place.
            super.initContextBootstrap(monitor, true);
        } catch (Exception e) {
            // Any failure is wrapped with this context attached. A client built before it is shut
            // down and dropped.
            if (client != null) {
                client.shutdown();
                client = null;
            }
            throw new DBCException(e, this);
        } finally {
            DBExecUtils.finishContextInitiation(dataSource.getContainer());
        }
    }

    @NotNull
    @Override
    public CouchDBSession openSession(@NotNull DBRProgressMonitor monitor, @NotNull DBCExecutionPurpose purpose, @NotNull String taskTitle) {
        return new CouchDBSession(monitor, purpose, taskTitle, this);
    }

    @Override
    public void checkContextAlive(DBRProgressMonitor monitor) throws DBException {

    }

    @Override
    public boolean isConnected() {
        return client != null;
    }

    @Override
    public void invalidateContext(@NotNull DBRProgressMonitor monitor, @NotNull DBCInvalidatePhase phase) {
        // do nothing
    }

    /**
     * The client is shut down and dropped before the context closes, so isConnected reports false
     * from this point.
     */
    @Override
    public void close() {
        if (client != null) {
            client.shutdown();
        }
        client = null;

        // The base closeContext runs while holding this object's monitor.
        synchronized (this) {
            super.closeContext();
        }
    }

    @Override
    public DBCExecutionContextDefaults getContextDefaults() {
        // The context serves as its own defaults and answers with its one database.
        return this;
    }

    @Nullable
    @Override
    public CouchDBDatabase getDefaultCatalog() {
        return instance;
    }

    @Nullable
    @Override
    public DBSSchema getDefaultSchema() {
        return null;
    }

    @Override
    public boolean supportsCatalogChange() {
        return false;
    }

    @Override
    public boolean supportsSchemaChange() {
        return false;
    }

    @Override
    public void setDefaultCatalog(@NotNull DBRProgressMonitor monitor, @NotNull CouchDBDatabase catalog, @Nullable DBSSchema schema) throws DBCException {
        throw new DBCFeatureNotSupportedException();
    }

    @Override
    public void setDefaultSchema(@NotNull DBRProgressMonitor monitor, @Nullable DBSSchema schema) throws DBCException {
        throw new DBCFeatureNotSupportedException();
    }

    @Override
    public boolean refreshDefaults(DBRProgressMonitor monitor, boolean useBootstrapSettings) throws DBException {
        return false;
    }
}
