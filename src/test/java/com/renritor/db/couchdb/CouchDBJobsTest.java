/*
 * Exercises each job the platform asks of the CouchDB plug-in against a test server: connecting
 * and shutting down, describing the server, browsing databases, filtered reads and counts, Mango
 * queries, batch inserts, updates and deletes, document values, and type, dialect and feature
 * lookups. Each test creates its own database through CouchDBTestServer's static helpers, opens a
 * data source on it and checks what the plug-in returns. Writes are checked by reading the server
 * back directly.
 */
package com.renritor.db.couchdb;

import static com.renritor.db.couchdb.CouchDBTestServer.*;
import static org.junit.jupiter.api.Assertions.*;

import com.renritor.db.couchdb.data.CouchDBDocument;
import com.renritor.db.couchdb.data.CouchDBDocumentValueHandler;
import com.renritor.db.couchdb.data.CouchDBValueHandlerProvider;
import com.renritor.db.couchdb.exec.CouchDBSession;
import com.renritor.db.couchdb.model.CouchDBDataSource;
import com.renritor.db.couchdb.model.CouchDBDatabase;
import com.renritor.db.couchdb.model.CouchDBSQLDialect;
import com.renritor.model.document.data.DBMapValue;
import com.renritor.model.document.data.DBMapValueHandler;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.StringReader;
import java.io.StringWriter;
import java.sql.Types;
import java.util.List;
import java.util.Map;

import org.jkiss.dbeaver.model.DBPDataKind;
import org.jkiss.dbeaver.model.DBPDataSourceInfo;
import org.jkiss.dbeaver.model.DBPKeywordType;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.data.DBDDataFilter;
import org.jkiss.dbeaver.model.data.DBDDisplayFormat;
import org.jkiss.dbeaver.model.data.DBDValueHandler;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.DBCQueryTransformProvider;
import org.jkiss.dbeaver.model.exec.DBCQueryTransformType;
import org.jkiss.dbeaver.model.exec.DBCResultSet;
import org.jkiss.dbeaver.model.exec.DBCStatement;
import org.jkiss.dbeaver.model.exec.DBCStatementType;
import org.jkiss.dbeaver.model.impl.data.DefaultValueHandler;
import org.jkiss.dbeaver.model.impl.sql.QueryTransformerLimit;
import org.jkiss.dbeaver.model.struct.DBSAttributeBase;
import org.jkiss.dbeaver.model.struct.DBSDataManipulator;
import org.jkiss.dbeaver.model.struct.DBSStructureAssistant;
import org.jkiss.dbeaver.model.struct.DBSTypedObject;
import org.junit.jupiter.api.Test;

/**
 * One test for each job the platform calls, against the CouchDB stand-in.
 */
class CouchDBJobsTest {

    @Test
    void connectAndDisconnect() throws Exception {
        String name = newDatabase();
        CouchDBDataSource dataSource = open(name);
        CouchDBDatabase database = dataSource.getDefaultInstance();
        assertTrue(database.getDefaultContext(MONITOR, false).isConnected());
        assertEquals("couchdb://127.0.0.1:" + port(),
            new CouchDBDataSourceProvider().getConnectionURL(null, new DBPConnectionConfiguration("127.0.0.1", String.valueOf(port()), name, null, null)));
        // Opening a database name that was never created must fail with DBCException.
        assertThrows(DBCException.class, () -> open("missing" + name));

        assertFalse(dataSource.getDatabases(MONITOR).isEmpty());
        // Shutting down the data source empties its cached database list; the database's context
        // reports disconnected after the database is shut down too.
        dataSource.shutdown(MONITOR);
        assertTrue(dataSource.getAvailableInstances().isEmpty());
        database.shutdown(MONITOR);
        assertFalse(database.getDefaultContext(MONITOR, false).isConnected());
    }

    @Test
    void describeServer() throws Exception {
        DBPDataSourceInfo info = open(newDatabase()).getInfo();
        // The expected version comes from a separate client on the _users database, so the plug-in
        // must report the server's own version string.
        String serverVersion = client("_users", false).context().serverVersion();
        assertEquals(serverVersion, info.getDatabaseProductVersion());
        // Without the driver bundle the driver version cannot be read, and the error names the
        // missing bundle.
        IllegalStateException error = assertThrows(IllegalStateException.class, info::getDriverVersion);
        assertTrue(error.getMessage().contains("driver bundle 'org.jkiss.bundle.lightcouch' not found"));
    }

    @Test
    void browseDatabases() throws Exception {
        String name = newDatabase("{\"a\": 1}", "{\"a\": 2}");
        String other = newDatabase();
        CouchDBDataSource dataSource = open(name);
        // The database list is loaded lazily, so nothing is available before getDatabases.
        assertTrue(dataSource.getAvailableInstances().isEmpty());
        List<CouchDBDatabase> databases = dataSource.getDatabases(MONITOR);
        assertTrue(databases.contains(dataSource.getDefaultInstance()));
        // getChildren returns the very list loaded before, not a new one.
        assertSame(databases, dataSource.getChildren(MONITOR));
        assertEquals(other, dataSource.getChild(MONITOR, other).getName());
        assertEquals(databases, dataSource.getAvailableInstances());
        // refreshObject returns the data source itself and drops the loaded list; cacheStructure
        // then loads it again with the same number of databases.
        assertSame(dataSource, dataSource.refreshObject(MONITOR));
        assertTrue(dataSource.getAvailableInstances().isEmpty());
        dataSource.cacheStructure(MONITOR, 0);
        assertEquals(databases.size(), dataSource.getAvailableInstances().size());

        CouchDBDatabase database = dataSource.getDefaultInstance();
        assertEquals(2, database.getDocCount());
        assertTrue(database.getDBUri().toString().endsWith("/" + name + "/"));
        assertEquals(database.getDBUri(), database.getBaseUri().resolve(name + "/"));
    }

    @Test
    void readDocuments() throws Exception {
        CouchDBDataSource dataSource = open(newDatabase("{\"name\": \"a\", \"age\": 10}", "{\"name\": \"b\", \"age\": 30}", "{\"name\": \"c\", \"age\": 40}"));
        CouchDBSession session = session(dataSource);
        // Both clauses must hold, and only b has an age above 20 and the name b.
        List<CouchDBDocument> found = read(session, "age > 20 AND name = 'b'", 0, 0).documents();
        assertEquals(1, found.size());
        assertEquals("b", found.get(0).getPlainMap().get("name"));
        // A null condition reads all three documents; 0 as the row limit means no limit.
        assertEquals(3, read(session, null, 0, 0).documents().size());
        // All three match age >= 10; starting at row 1 with a limit of 1 returns exactly one.
        assertEquals(1, read(session, "age >= 10", 1, 1).documents().size());
        assertEquals(1, read(session, "age >= 20 AND age <= 30", 0, 0).documents().size());
        // LIKE '_' matches every one-letter name, NOT LIKE 'b%' removes b and NOT IN ('a') removes
        // a, leaving only c.
        assertEquals(List.of("c"), read(session, "name LIKE '_' AND name NOT LIKE 'b%' AND name NOT IN ('a')", 0, 0).documents().stream().map(document -> document.getPlainMap().get("name")).toList());
        assertEquals(3, dataSource.getDefaultInstance().countData(SOURCE, session, null, 0));
        // countData applies the filter too: ages 30 and 40 exceed 20, giving 2.
        assertEquals(2, dataSource.getDefaultInstance().countData(SOURCE, session, new DBDDataFilter("age > 20"), 0));
    }

    @Test
    void runMangoQuery() throws Exception {
        CouchDBSession session = session(open(newDatabase("{\"n\": 1}", "{\"n\": 2}", "{\"n\": 3}")));
        // The query text is a Mango JSON request; its selector n >= 2 matches the documents with n
        // equal to 2 and 3.
        DBCStatement statement = session.prepareStatement(DBCStatementType.QUERY, "{\"selector\": {\"n\": {\"$gte\": 2}}}", false, false, false);
        assertTrue(statement.executeStatement());
        int count = 0;
        try (DBCResultSet resultSet = statement.openResultSet()) {
            while (resultSet.nextRow()) {
                // Whole JSON numbers come back from getPlainMap as Long.
                assertTrue(((Long) ((CouchDBDocument) resultSet.getAttributeValue(0)).getPlainMap().get("n")) >= 2);
                count++;
            }
        }
        assertEquals(2, count);
        // A truncated JSON query must fail with DBCException, at prepare or at execute, since the
        // lambda covers both.
        assertThrows(DBCException.class, () -> session.prepareStatement(DBCStatementType.QUERY, "{\"selector\": ", false, false, false).executeStatement());
    }

    @Test
    void insertDocument() throws Exception {
        // The seeded document gives the read something to return; its result supplies the document
        // attribute used below.
        String name = newDatabase("{\"seed\": true}");
        CouchDBDataSource dataSource = open(name);
        CouchDBSession session = session(dataSource);
        DBSAttributeBase attribute = read(session, null, 0, 0).attribute();
        // The value handler for that attribute creates an empty document, which updateDocument
        // fills from JSON.
        CouchDBDocument document = (CouchDBDocument) new CouchDBValueHandlerProvider().getValueHandler(dataSource, null, attribute).createNewValueObject(session, attribute);
        document.updateDocument(MONITOR, new StringReader("{\"_id\": \"new\", \"title\": \"x\", \"tags\": [\"a\", {\"b\": 1.5}]}"));
        try (DBSDataManipulator.ExecuteBatch batch = dataSource.getDefaultInstance().insertData(session, new DBSAttributeBase[] {attribute}, null, SOURCE, null)) {
            batch.add(new Object[] {document});
            assertEquals(1, batch.execute(session, null).getRowsUpdated());
        }
        JsonObject saved = find(name, "new");
        // The server assigns _rev, so it is removed before comparing; nested arrays and objects
        // and the fractional 1.5 must come back unchanged.
        saved.remove("_rev");
        assertEquals(JsonParser.parseString("{\"_id\": \"new\", \"title\": \"x\", \"tags\": [\"a\", {\"b\": 1.5}]}"), saved);
    }

    @Test
    void updateDocument() throws Exception {
        String name = newDatabase("{\"_id\": \"doc\", \"price\": 1.5, \"qty\": 2}");
        CouchDBDataSource dataSource = open(name);
        CouchDBSession session = session(dataSource);
        CouchDBTestServer.Read read = read(session, "_id = 'doc'", 0, 0);
        CouchDBDocument document = read.documents().get(0);
        // The edit works on a deep copy, so the document's own raw JSON is not touched directly.
        JsonObject edited = document.getRawValue().deepCopy();
        edited.addProperty("qty", 3);
        document.updateDocument(MONITOR, new StringReader(edited.toString()));
        DBSAttributeBase[] attributes = {read.attribute()};
        try (DBSDataManipulator.ExecuteBatch batch = dataSource.getDefaultInstance().updateData(session, attributes, attributes, null, SOURCE)) {
            // The row holds the document twice, matching the two attribute arrays: once as the new
            // value, once as the key.
            batch.add(new Object[] {document, document});
            batch.execute(session, null);
        }
        JsonObject saved = find(name, "doc");
        // A revision starting with 2- shows exactly one update after creation.
        assertTrue(saved.get("_rev").getAsString().startsWith("2-"));
        assertEquals(3, saved.get("qty").getAsInt());
        // price was not edited and keeps its value of 1.5.
        assertEquals(1.5, saved.get("price").getAsDouble());
    }

    @Test
    void deleteDocument() throws Exception {
        String name = newDatabase("{\"_id\": \"gone\"}", "{\"_id\": \"kept\"}");
        CouchDBDataSource dataSource = open(name);
        CouchDBSession session = session(dataSource);
        CouchDBTestServer.Read read = read(session, "_id = 'gone'", 0, 0);
        try (DBSDataManipulator.ExecuteBatch batch = dataSource.getDefaultInstance().deleteData(session, new DBSAttributeBase[] {read.attribute()}, SOURCE)) {
            batch.add(new Object[] {read.documents().get(0)});
            batch.execute(session, null);
        }
        // Only the selected document is removed; the other one stays.
        assertFalse(client(name, false).contains("gone"));
        assertTrue(client(name, false).contains("kept"));
    }

    @Test
    void viewAndEditDocument() throws Exception {
        CouchDBDataSource dataSource = open(newDatabase("{\"_id\": \"d\", \"o\": {\"k\": [1, \"v\"]}}"));
        CouchDBSession session = session(dataSource);
        CouchDBTestServer.Read read = read(session, null, 0, 0);
        CouchDBValueHandlerProvider provider = new CouchDBValueHandlerProvider();
        DBDValueHandler handler = provider.getValueHandler(dataSource, null, read.attribute());
        // The handler is chosen by the attribute: the document column gets the document handler, a
        // STRUCT kind the map handler and a STRING kind the default handler.
        assertSame(CouchDBDocumentValueHandler.INSTANCE, handler);
        assertSame(DBMapValueHandler.INSTANCE, provider.getValueHandler(dataSource, null, typed(DBPDataKind.STRUCT)));
        assertSame(DefaultValueHandler.INSTANCE, provider.getValueHandler(dataSource, null, typed(DBPDataKind.STRING)));

        CouchDBDocument document = read.documents().get(0);
        assertEquals("d", document.getDocumentId());
        assertEquals(document.toString(), handler.getValueDisplayString(read.attribute(), document, DBDDisplayFormat.UI));
        StringWriter json = new StringWriter();
        document.serializeDocument(MONITOR, json);
        // Serialized JSON parses back equal to the raw value.
        assertEquals(document.getRawValue(), JsonParser.parseString(json.toString()));

        CouchDBDocument copy = document.copy();
        // Updating the copy leaves the original untouched, which still has its o field.
        copy.updateDocument(MONITOR, new StringReader("{\"_id\": \"d\", \"n\": 2}"));
        // The whole content is replaced, and the number 2 is read as 2L.
        assertEquals(Map.of("_id", "d", "n", 2L), copy.getPlainMap());
        assertTrue(copy.isModified());
        assertTrue(document.getPlainMap().containsKey("o"));

        DBMapValue<CouchDBDataSource> map = dataSource.convertNativeDocumentToMap(document.getRawValue());
        // Converting to a map and back yields JSON equal to the original.
        assertEquals(document.getRawValue(), dataSource.convertMapToNativeDocument(map));
    }

    @Test
    void typesDialectAndLimits() throws Exception {
        CouchDBDataSource dataSource = open(newDatabase());
        // The kind is resolved from the name here (number with id 0 gives NUMERIC), from the id
        // when the name is null, and falls back to OBJECT when neither is known.
        assertEquals(DBPDataKind.NUMERIC, dataSource.resolveDataKind("number", 0));
        assertEquals(DBPDataKind.DOCUMENT, dataSource.resolveDataKind(null, Types.OTHER));
        assertEquals(DBPDataKind.OBJECT, dataSource.resolveDataKind("unknown", -1000));
        assertEquals(DBPDataKind.ARRAY, dataSource.resolveDataType(MONITOR, "array").getDataKind());
        // An unknown type name resolves to no type at all.
        assertNull(dataSource.resolveDataType(MONITOR, "unknown"));
        // Looking up by name or by id returns the same instance.
        assertSame(dataSource.getLocalDataType("boolean"), dataSource.getLocalDataType(Types.BOOLEAN));
        assertEquals(DBPDataKind.DOCUMENT, dataSource.getDocumentDataType(Types.OTHER).getDataKind());

        CouchDBSQLDialect dialect = (CouchDBSQLDialect) dataSource.getSQLDialect();
        // LIMIT is a keyword here, though it is not among NoSQLDialect's base words.
        assertEquals(DBPKeywordType.KEYWORD, dialect.getKeywordType("LIMIT"));
        // An underscore may start an identifier, unlike NoSQLDialect's letters-only rule, while a
        // digit still may not.
        assertTrue(dialect.validIdentifierStart('_'));
        assertFalse(dialect.validIdentifierStart('1'));
        // A map is quoted from its own toString, {a=1}, and the strValue argument is ignored.
        assertEquals("'{a=1}'", dialect.escapeScriptValue(typed(DBPDataKind.OBJECT), Map.of("a", 1), "ignored"));
        assertEquals("'it''s'", dialect.escapeScriptValue(typed(DBPDataKind.STRING), "it's", "it's"));

        assertTrue(dataSource.createQueryTransformer(DBCQueryTransformType.RESULT_SET_LIMIT) instanceof QueryTransformerLimit);
        // The document-data-source feature is reported as true; any other feature name gives null.
        assertEquals(true, dataSource.getDataSourceFeature("datasource.document-data-source"));
        assertNull(dataSource.getDataSourceFeature("other"));
        // The data source serves as its own query-transform provider and offers no structure
        // assistant.
        assertSame(dataSource, dataSource.getAdapter(DBCQueryTransformProvider.class));
        assertNull(dataSource.getAdapter(DBSStructureAssistant.class));
    }

    /**
     * A typed object known only by its data kind, used to ask the value handlers and the dialect
     * about a given kind.
     */
    static DBSTypedObject typed(DBPDataKind kind) {
        return () -> kind;
    }
}
