/*
 * Exposes one CouchDB database both as a catalog object, whose properties the UI shows, and as a
 * data container that can be read, counted and edited. The constructor creates one execution
 * context and opens it, and every context accessor returns that same context until shutdown closes
 * it. The property getters read the client or the database info from that context on each call.
 * Reads and counts build a CouchDBDatabaseStatement from the row range and filter. Inserts,
 * updates and deletes return batches that build one typed statement per row and rebind it with
 * each row's values. Truncation is rejected.
 */
package com.renritor.db.couchdb.model;

import com.renritor.db.couchdb.exec.CouchDBDatabaseStatement;
import com.renritor.db.couchdb.exec.CouchDBExecutionContext;
import com.renritor.db.couchdb.exec.CouchDBInsertStatement;
import com.renritor.db.couchdb.exec.CouchDBRemoveStatement;
import com.renritor.db.couchdb.exec.CouchDBResultSet;
import com.renritor.db.couchdb.exec.CouchDBSession;
import com.renritor.db.couchdb.exec.CouchDBUpdateStatement;
import com.renritor.model.document.DBAbstractDocumentContainer;
import com.google.gson.JsonObject;

import java.net.URI;
import java.util.Collection;
import java.util.Date;
import java.util.Map;

import org.jkiss.code.NotNull;
import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.DBFetchProgress;
import org.jkiss.dbeaver.model.DBPExclusiveResource;
import org.jkiss.dbeaver.model.DBPNamedObject2;
import org.jkiss.dbeaver.model.DBPRefreshableObject;
import org.jkiss.dbeaver.model.DBPSaveableObject;
import org.jkiss.dbeaver.model.data.DBDDataFilter;
import org.jkiss.dbeaver.model.data.DBDDataReceiver;
import org.jkiss.dbeaver.model.data.DBDValueHandler;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.DBCExecutionContext;
import org.jkiss.dbeaver.model.exec.DBCExecutionSource;
import org.jkiss.dbeaver.model.exec.DBCFeatureNotSupportedException;
import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.exec.DBCStatement;
import org.jkiss.dbeaver.model.exec.DBCStatistics;
import org.jkiss.dbeaver.model.exec.DBExecUtils;
import org.jkiss.dbeaver.model.impl.SimpleExclusiveLock;
import org.jkiss.dbeaver.model.impl.data.ExecuteBatchImpl;
import org.jkiss.dbeaver.model.meta.Property;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSAttributeBase;
import org.jkiss.dbeaver.model.struct.DBSDataManipulator;
import org.jkiss.dbeaver.model.struct.DBSEntityType;
import org.jkiss.dbeaver.model.struct.DBSInstance;
import org.jkiss.dbeaver.model.struct.DBSObject;
import org.jkiss.dbeaver.model.struct.rdb.DBSCatalog;
import org.jkiss.utils.ArrayUtils;
import org.lightcouch.CouchDbClientBase;

public class CouchDBDatabase extends DBAbstractDocumentContainer<CouchDBDataSource> implements DBSInstance, DBSCatalog, DBPSaveableObject,
    DBPNamedObject2, DBPRefreshableObject, DBSDataManipulator {

    private static final Log log = Log.getLog(CouchDBDatabase.class);

    /**
     * Handed out unchanged by getExclusiveLock; it is created once per database object, so it
     * locks only this database, not the whole data source.
     */
    private final DBPExclusiveResource exclusiveLock = new SimpleExclusiveLock();
    /**
     * The only context this database ever uses; the client, the info getters and all data
     * operations go through it.
     */
    private final CouchDBExecutionContext executionContext;
    private boolean persisted;
    /**
     * Volatile so that a name set through setName on one thread is seen by getName and toString on
     * others.
     */
    private volatile String dbName;

    public CouchDBDatabase(DBRProgressMonitor monitor, CouchDBDataSource dataSource, String name, boolean persisted) throws DBException {
        super(dataSource);
        this.dbName = name;
        this.persisted = persisted;

        // The context label captures the name given at construction; a later setName changes
        // getName but not this label.
        executionContext = new CouchDBExecutionContext(this, "CouchDB Database '" + name + "' Connection");
        // Connecting uses the constructor's monitor, so building a CouchDBDatabase already talks
        // to the server.
        DBExecUtils.tryOpenContext(executionContext, context -> ((CouchDBExecutionContext) context).connect(monitor));
    }

    public CouchDbClientBase getClient() {
        return executionContext.getClient();
    }

    @Override
    public DBCExecutionContext getDefaultContext(DBRProgressMonitor monitor, boolean meta) {
        return executionContext;
    }

    @Override
    public DBCExecutionContext[] getAllContexts() {
        return new DBCExecutionContext[] { executionContext };
    }

    /**
     * Purpose and initFrom are ignored: callers asking for an isolated context get the shared one,
     * so they share its client and state with the default context.
     */
    @Override
    public DBCExecutionContext openIsolatedContext(DBRProgressMonitor monitor, String purpose, DBCExecutionContext initFrom) throws DBException {
        return executionContext;
    }

    /**
     * Closes the single context; getClient and the info getters still reach it afterwards, so they
     * should not be used after shutdown.
     */
    @Override
    public void shutdown(DBRProgressMonitor monitor) {
        executionContext.close();
    }

    @Override
    public DBPExclusiveResource getExclusiveLock() {
        return exclusiveLock;
    }

    @Property(viewable = true, editable = true, order = 1)
    @Override
    public String getName() {
        return dbName;
    }

    @Override
    public void setName(String newName) {
        this.dbName = newName;
    }

    /**
     * The base and database URIs come from the client on each call, not from fields of this
     * object.
     */
    @Property(order = 20)
    public URI getBaseUri() {
        return getClient().getBaseUri();
    }

    @Property(order = 21)
    public URI getDBUri() {
        return getClient().getDBUri();
    }

    /**
     * Like the other info getters below, this calls getDbInfo on each access rather than keeping a
     * copy here.
     */
    @Property(viewable = true, order = 30)
    public long getDocCount() {
        return executionContext.getDbInfo().getDocCount();
    }

    @Property(viewable = false, order = 31)
    public String getDocDelCount() {
        return executionContext.getDbInfo().getDocDelCount();
    }

    @Property(viewable = false, order = 32)
    public String getUpdateSeq() {
        return executionContext.getDbInfo().getUpdateSeq();
    }

    @Property(viewable = false, order = 33)
    public Object getPurgeSeq() {
        return executionContext.getDbInfo().getPurgeSeq();
    }

    @Property(viewable = false, order = 34)
    public boolean isCompactRunning() {
        return executionContext.getDbInfo().isCompactRunning();
    }

    @Property(viewable = true, order = 35)
    public long getDiskSize() {
        return executionContext.getDbInfo().getDiskSize();
    }

    /**
     * The start time is taken as milliseconds since the epoch, which is what the Date(long)
     * constructor expects.
     */
    @Property(viewable = false, order = 36)
    public Date getInstanceStartTime() {
        return new Date(executionContext.getDbInfo().getInstanceStartTime());
    }

    @Property(viewable = false, order = 37)
    public int getDiskFormatVersion() {
        return executionContext.getDbInfo().getDiskFormatVersion();
    }

    @Nullable
    @Override
    public String getDescription() {
        return null;
    }

    @Override
    public DBSObject getParentObject() {
        return dataSource.getContainer();
    }

    /**
     * Returns whatever the constructor or setPersisted last stored; nothing here checks the
     * server.
     */
    @Override
    public boolean isPersisted() {
        return persisted;
    }

    public void setPersisted(boolean persisted) {
        this.persisted = persisted;
    }

    @Override
    public String toString() {
        return getName();
    }

    /**
     * Returns the same instance without reloading anything; the info properties reflect whatever
     * getDbInfo returns on their next read.
     */
    @Override
    public DBSObject refreshObject(@NotNull DBRProgressMonitor monitor) throws DBException {
        return this;
    }

    @Override
    public void cacheStructure(@NotNull DBRProgressMonitor monitor, int scope) throws DBException {

    }

    @NotNull
    @Override
    public Collection<? extends DBSObject> getChildren(@NotNull DBRProgressMonitor monitor) throws DBException {
        return null;
    }

    @Nullable
    @Override
    public DBSObject getChild(@NotNull DBRProgressMonitor monitor, @NotNull String childName) throws DBException {
        return null;
    }

    @Override
    public Class<? extends DBSObject> getPrimaryChildType(@NotNull DBRProgressMonitor monitor) throws DBException {
        return DBSObject.class;
    }

    /**
     * The database is reported as a TABLE so that generic data viewers treat its documents as
     * rows.
     */
    @Override
    public DBSEntityType getEntityType() {
        return DBSEntityType.TABLE;
    }

    @Nullable
    @Override
    public String[] getSupportedFeatures() {
        // These ids say which data operations the container offers; truncation is left out, which
        // matches truncateData throwing.
        return new String[]{
            "data.select", // SELECT
            "data.count", // COUNT
            "data.filter", // Filters
            "data.insert", // INSERT
            "data.update", // UPDATE
            "data.delete", // DELETE
        };
    }

    /**
     * Only firstRow, maxRows and dataFilter shape the query; flags and fetchSize are accepted but
     * not passed on to the statement.
     */
    @NotNull
    @Override
    public DBCStatistics readData(@NotNull DBCExecutionSource source, @NotNull DBCSession session, @NotNull DBDDataReceiver dataReceiver, @Nullable DBDDataFilter dataFilter, long firstRow, long maxRows, long flags, int fetchSize) throws DBException
    {
        DBCStatistics statistics = new DBCStatistics();
        long startTime = System.currentTimeMillis();

        DBRProgressMonitor monitor = session.getProgressMonitor();
        // The monitor is begun here and always ended by the finally block, even when the statement
        // or the fetch throws.
        monitor.beginTask("Read database documents", 1);

        monitor.subTask("Query database '" + getName() + "' documents");
        try {
            DBFetchProgress fetchProgress = new DBFetchProgress(session.getProgressMonitor());

            // The session must be a CouchDBSession, or this cast throws ClassCastException;
            // try-with-resources closes the result set before the statement.
            try (CouchDBDatabaseStatement dbStat = new CouchDBDatabaseStatement((CouchDBSession) session, this, firstRow, maxRows, dataFilter)) {
                dbStat.setStatementSource(source);
                // Rows are fetched only when executeStatement returns true; otherwise the receiver
                // gets nothing and the returned statistics stay empty.
                if (dbStat.executeStatement()) {
                    try (CouchDBResultSet resultSet = dbStat.openResultSet()) {
                        // The fetch workflow is started before the rows are pulled, and
                        // fetchRowsWithStatistics fills the statistics that are returned.
                        DBDDataReceiver.startFetchWorkflow(dataReceiver, session, resultSet, firstRow, maxRows);
                        DBDDataReceiver.fetchRowsWithStatistics(dataReceiver, session, resultSet, statistics);
                    }
                }
            }

        } finally {
            monitor.done();
        }
        return statistics;
    }

    @Override
    public long countData(@NotNull DBCExecutionSource source, @NotNull DBCSession session, @Nullable DBDDataFilter dataFilter, long flags) throws DBCException {
        // A filter that exists but has no conditions counts the same as no filter.
        if (dataFilter != null && dataFilter.hasConditions()) {
            // A filter is counted by running its find. The limit lifts CouchDB's default of 25
            // rows.
            try (CouchDBDatabaseStatement dbStat = new CouchDBDatabaseStatement((CouchDBSession) session, this, 0, Integer.MAX_VALUE, dataFilter)) {
                // The matching documents are loaded as JsonObjects and only the list size is kept,
                // so the cost grows with the number of matches.
                return executionContext.getClient().findDocs(dbStat.getQueryString(), JsonObject.class).size();
            }
        }
        // The unfiltered count comes from a fresh info call on the client, not from the getDbInfo
        // used by the property getters.
        return executionContext.getClient().context().info().getDocCount();
    }

    @NotNull
    @Override
    public ExecuteBatch insertData(@NotNull DBCSession session, @NotNull DBSAttributeBase[] attributes, @Nullable DBDDataReceiver keysReceiver, @NotNull DBCExecutionSource source, @Nullable Map<String, Object> options) throws DBCException {
        CouchDBSession cdbSession = (CouchDBSession) session;
        // keysReceiver is not used, so ids the server assigns to new documents are not reported
        // back through it.
        return new ExecuteBatchImpl(attributes, null, false) {
            @NotNull
            @Override
            protected DBCStatement prepareStatement(@NotNull DBCSession session, @NotNull DBDValueHandler[] handlers, @NotNull Object[] attributeValues, @Nullable Map<String, Object> options) throws DBCException {
                // The statement is built with the first row's values; bindStatement then puts each
                // later row's values into the same statement.
                CouchDBInsertStatement statement = new CouchDBInsertStatement(cdbSession, CouchDBDatabase.this, this.attributes, attributeValues);
                statement.setStatementSource(source);
                return statement;
            }

            @Override
            protected void bindStatement(@NotNull DBDValueHandler[] handlers, @NotNull DBCStatement statement, @NotNull Object[] attributeValues) throws DBCException {
                ((CouchDBInsertStatement)statement).setRowValues(attributeValues);
            }
        };
    }

    @NotNull
    @Override
    public ExecuteBatch updateData(@NotNull DBCSession session, @NotNull DBSAttributeBase[] updateAttributes, @NotNull DBSAttributeBase[] keyAttributes, @Nullable DBDDataReceiver keysReceiver, @NotNull DBCExecutionSource source) throws DBCException {
        CouchDBSession cdbSession = (CouchDBSession) session;
        // Each row's values list the update attributes first and the key attributes after them.
        // With two update attributes and one key, a row is [u1, u2, k1]; the statement gets both
        // attribute arrays so it can split the row that way.
        return new ExecuteBatchImpl(ArrayUtils.concatArrays(updateAttributes, keyAttributes), null, false) {
            @NotNull
            @Override
            protected DBCStatement prepareStatement(@NotNull DBCSession session, @NotNull DBDValueHandler[] handlers, @NotNull Object[] attributeValues, @Nullable Map<String, Object> options) throws DBCException {
                CouchDBUpdateStatement statement = new CouchDBUpdateStatement(cdbSession, CouchDBDatabase.this, updateAttributes, keyAttributes, attributeValues);
                statement.setStatementSource(source);
                return statement;
            }

            @Override
            protected void bindStatement(@NotNull DBDValueHandler[] handlers, @NotNull DBCStatement statement, @NotNull Object[] attributeValues) throws DBCException {
                ((CouchDBUpdateStatement)statement).setRowValues(attributeValues);
            }
        };
    }

    @NotNull
    @Override
    public ExecuteBatch deleteData(@NotNull DBCSession session, @NotNull DBSAttributeBase[] keyAttributes, @NotNull DBCExecutionSource source) throws DBCException {
        CouchDBSession cdbSession = (CouchDBSession) session;
        // A delete needs only key values, so each row holds just the key attributes' values, in
        // keyAttributes order.
        return new ExecuteBatchImpl(keyAttributes, null, false) {
            @NotNull
            @Override
            protected DBCStatement prepareStatement(@NotNull DBCSession session, @NotNull DBDValueHandler[] handlers, @NotNull Object[] attributeValues, @Nullable Map<String, Object> options) throws DBCException {
                CouchDBRemoveStatement statement = new CouchDBRemoveStatement(cdbSession, CouchDBDatabase.this, this.attributes, attributeValues);
                statement.setStatementSource(source);
                return statement;
            }

            @Override
            protected void bindStatement(@NotNull DBDValueHandler[] handlers, @NotNull DBCStatement statement, @NotNull Object[] attributeValues) throws DBCException {
                ((CouchDBRemoveStatement)statement).setRowValues(attributeValues);
            }
        };
    }

    @Override
    public DBCStatistics truncateData(@NotNull DBCSession session, @NotNull DBCExecutionSource source) throws DBCException {
        throw new DBCFeatureNotSupportedException();
    }

}
