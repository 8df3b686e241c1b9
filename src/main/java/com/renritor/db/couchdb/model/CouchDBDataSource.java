/*
 * Represents one CouchDB connection. It owns the default database, which is created from the
 * connection settings during construction, and lists the server's other databases lazily through
 * an inner cache. It also exposes the document data types and converts between Gson JSON objects
 * and plain maps. getInfo returns null until initialize has run. The database list is loaded from
 * the server on first request and is kept until shutdown or refreshObject clears it; afterwards it
 * is fetched again.
 */
package com.renritor.db.couchdb.model;

import com.renritor.db.couchdb.CouchDBUtils;
import com.renritor.model.NoSQLDataType;
import com.renritor.model.document.DocumentDataManager;
import com.renritor.model.document.data.DBDocumentUtils;
import com.renritor.model.document.data.DBMapValue;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jkiss.code.NotNull;
import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.DBPDataKind;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.DBPDataSourceInfo;
import org.jkiss.dbeaver.model.DBPDataTypeProvider;
import org.jkiss.dbeaver.model.DBPRefreshableObject;
import org.jkiss.dbeaver.model.data.json.JSONUtils;
import org.jkiss.dbeaver.model.exec.DBCQueryTransformProvider;
import org.jkiss.dbeaver.model.exec.DBCQueryTransformType;
import org.jkiss.dbeaver.model.exec.DBCQueryTransformer;
import org.jkiss.dbeaver.model.impl.AbstractDataSource;
import org.jkiss.dbeaver.model.impl.sql.QueryTransformerLimit;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.sql.SQLDialect;
import org.jkiss.dbeaver.model.struct.DBSDataType;
import org.jkiss.dbeaver.model.struct.DBSObject;
import org.jkiss.dbeaver.model.struct.DBSObjectContainer;
import org.jkiss.dbeaver.model.struct.DBSStructureAssistant;
import org.jkiss.dbeaver.model.struct.cache.BasicObjectCache;
import org.jkiss.utils.IntKeyMap;

public class CouchDBDataSource extends AbstractDataSource implements DocumentDataManager<CouchDBDataSource, JsonObject>, DBSObjectContainer, DBPRefreshableObject, DBPDataTypeProvider, DBCQueryTransformProvider
{
    private final static Log log = Log.getLog(CouchDBDataSource.class);

    /**
     * Shared by every instance: it pretty-prints output, parses leniently, writes null members,
     * and formats dates with this pattern, which ends in a literal Z.
     */
    public static Gson GSON = new GsonBuilder().setPrettyPrinting().setDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'").setLenient().serializeNulls().create();

    /**
     * Type ID to type, built once by DBDocumentUtils; the lookups below scan it by name or fetch
     * by ID.
     */
    private final IntKeyMap<NoSQLDataType<?>> dataTypes;

    private final CouchDBDatabase defaultDatabase;
    /**
     * Set only by initialize.
     */
    private CouchDBDataSourceInfo info;
    private final DatabaseCache databaseCache = new DatabaseCache();

    public CouchDBDataSource(DBRProgressMonitor monitor, DBPDataSourceContainer container)
        throws DBException
    {
        super(container);
        this.dataTypes = DBDocumentUtils.makeDocumentDataTypes(this);

        // The database name comes from the connection configuration; the cache reuses this object
        // when the server lists the same name.
        this.defaultDatabase = new CouchDBDatabase(monitor, this, container.getConnectionConfiguration().getDatabaseName(), true);
    }

    @NotNull
    @Override
    public CouchDBDatabase getDefaultInstance() {
        return defaultDatabase;
    }

    @NotNull
    @Override
    public List<CouchDBDatabase> getAvailableInstances() {
        // Returns only what is already cached and never contacts the server, so the list is empty
        // before the first load.
        return databaseCache.getCachedObjects();
    }

    @Override
    public SQLDialect getSQLDialect() {
        return CouchDBSQLDialect.INSTANCE;
    }

    @NotNull
    @Override
    public DBPDataSourceInfo getInfo() {
        return info;
    }

    @Override
    public Object getDataSourceFeature(String featureId) {
        // This is the only feature ID recognised; every other ID yields null.
        if (featureId.equals("datasource.document-data-source")) {
            return true;
        }
        return null;
    }

    @Override
    public void initialize(@NotNull DBRProgressMonitor monitor) throws DBException {
        this.info = new CouchDBDataSourceInfo(this);
    }

    @Nullable
    @Override
    public <T> T getAdapter(Class<T> adapter) {
        // No structure assistant is offered, while the transform provider is this object itself,
        // which makes createQueryTransformer reachable through adaptation.
        if (adapter == DBSStructureAssistant.class) {
            return null;
        } else if (adapter == DBCQueryTransformProvider.class) {
            return adapter.cast(this);
        }
        return null;
    }

    @Override
    public void shutdown(@NotNull DBRProgressMonitor monitor) {
        // Only the cached database list is dropped here.
        this.databaseCache.clearCache();
    }

    public List<CouchDBDatabase> getDatabases(@NotNull DBRProgressMonitor monitor) throws DBException {
        return this.databaseCache.getAllObjects(monitor, this);
    }

    @Override
    public List<CouchDBDatabase> getChildren(@NotNull DBRProgressMonitor monitor) throws DBException {
        return getDatabases(monitor);
    }

    @Override
    public DBSObject getChild(@NotNull DBRProgressMonitor monitor, @NotNull String childName) throws DBException {
        // The name is resolved through the cache, which may load the full list first.
        return this.databaseCache.getObject(monitor, this, childName);
    }

    @Nullable
    @Override
    public Class<CouchDBDatabase> getPrimaryChildType(@Nullable DBRProgressMonitor monitor) throws DBException {
        return CouchDBDatabase.class;
    }

    @Override
    public void cacheStructure(@NotNull DBRProgressMonitor monitor, int scope) throws DBException
    {
        // The scope is ignored; this simply fills the database cache.
        this.databaseCache.getAllObjects(monitor, this);
    }

    @Override
    public DBPDataKind resolveDataKind(String typeName, int typeID)
    {
        // The first type matching by ID or by name wins. For example, a type with a matching ID is
        // returned even if its name differs. An unknown type falls back to OBJECT.
        for (NoSQLDataType dt : this.dataTypes.values()) {
            if (dt.getTypeID() == typeID || dt.getTypeName().equals(typeName)) {
                return dt.getDataKind();
            }
        }
        return DBPDataKind.OBJECT;
    }

    @Override
    public DBSDataType resolveDataType(DBRProgressMonitor monitor, String typeFullName)
            throws DBException
    {
        // The monitor is unused, and the full name must equal a type name exactly.
        return getLocalDataType(typeFullName);
    }

    @Override
    public List<DBSDataType> getLocalDataTypes()
    {
        // Copies the values so that callers cannot alter the internal map.
        return new ArrayList<>(dataTypes.values());
    }

    @Override
    public DBSDataType getLocalDataType(String typeName)
    {
        for (NoSQLDataType dt : this.dataTypes.values()) {
            if (dt.getTypeName().equals(typeName)) {
                return dt;
            }
        }
        return null;
    }

    @Nullable
    @Override
    public DBSDataType getLocalDataType(int typeID)
    {
        // Returns null for an unknown ID, as getDocumentDataType below also does.
        return dataTypes.get(typeID);
    }

    @Override
    public DBSDataType getDocumentDataType(int typeId) {
        return dataTypes.get(typeId);
    }

    @Override
    public String getDefaultDataTypeName(DBPDataKind dataKind)
    {
        // STRING is returned for every data kind.
        return NoSQLDataType.TypeName.STRING.getTypeName();
    }

    @Override
    public DBSObject refreshObject(@NotNull DBRProgressMonitor monitor) throws DBException {
        // Clearing the cache makes the next getAllObjects call fetch the list from the server
        // again.
        this.databaseCache.clearCache();
        return this;
    }

    @Nullable
    @Override
    public DBCQueryTransformer createQueryTransformer(@NotNull DBCQueryTransformType type) {
        if (type == DBCQueryTransformType.RESULT_SET_LIMIT) {
            // Result-set limiting is the only supported transform; any other type gets null.
            return new QueryTransformerLimit(false, true);
        }
        return null;
    }

    @Override
    public void serializeDocument(JsonObject document, Writer writer) {
        GSON.toJson(document, writer);
    }

    @NotNull
    @Override
    public Map<String, Object> deserializeDocument(Reader reader) {
        // Parsing goes through the same lenient GSON that is used for output.
        return JSONUtils.parseMap(GSON, reader);
    }

    @Override
    public DBMapValue<CouchDBDataSource> convertNativeDocumentToMap(JsonObject jsonObject) {
        // No parent value is passed for the top-level document map.
        return CouchDBUtils.makeMapValue(this, null, jsonObject);
    }

    @Override
    public JsonObject convertMapToNativeDocument(DBMapValue<CouchDBDataSource> map) {
        // Uses the default database client's own Gson rather than GSON, so the output follows the
        // client's settings.
        return (JsonObject) getDefaultInstance().getClient().getGson().toJsonTree(CouchDBUtils.unwrapMapValue(map));
    }

    public class DatabaseCache extends BasicObjectCache<CouchDBDataSource, CouchDBDatabase> {
        @Override
        public List<CouchDBDatabase> getAllObjects(@NotNull DBRProgressMonitor monitor, @NotNull CouchDBDataSource dataSource) throws DBException {
            // The server is queried only when the list is incomplete and the caller has not forced
            // cache use; otherwise whatever is cached, possibly nothing, is returned.
            if (!isFullyCached() && !monitor.isForceCacheUsage()) {
                List<CouchDBDatabase> result = new ArrayList<>();
                // The full list of database names is obtained through the default database's
                // client.
                for (String dbName : defaultDatabase.getClient().context().getAllDbs()) {
                    // Example: if the default database is "orders" and the server lists "_users"
                    // and "orders", the existing "orders" object is reused and only "_users" is
                    // created.
                    if (dbName.equals(defaultDatabase.getName())) {
                        result.add(defaultDatabase);
                    } else {
                        result.add(new CouchDBDatabase(monitor, dataSource, dbName, true));
                    }
                }
                // Storing the list lets later calls return it without another server round trip.
                setCache(result);
            }
            return getCachedObjects();
        }
    }
}
