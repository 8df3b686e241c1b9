/*
 * Exercises the CouchDB plug-in against a live server that CouchDBTestServer starts. It checks how
 * a filter condition becomes a Mango selector and which conditions are refused. It also checks how
 * JSON documents turn into Java values, and how result sets, the document value handler and save
 * batches behave. A single database holding one document is created before all tests and shared
 * through static fields, together with one data source and one session. Queries are only built
 * here, never run, and are compared as parsed JSON.
 */
package com.renritor.db.couchdb;

import static com.renritor.db.couchdb.CouchDBTestServer.*;
import static org.junit.jupiter.api.Assertions.*;

import com.renritor.db.couchdb.data.CouchDBDocument;
import com.renritor.db.couchdb.data.CouchDBDocumentValueHandler;
import com.renritor.db.couchdb.exec.CouchDBDatabaseStatement;
import com.renritor.db.couchdb.exec.CouchDBSession;
import com.renritor.db.couchdb.model.CouchDBDataSource;
import com.renritor.db.couchdb.model.CouchDBDatabase;
import com.renritor.model.document.data.DBMapValue;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;
import java.util.Map;

import org.jkiss.dbeaver.model.DBPDataKind;
import org.jkiss.dbeaver.model.data.DBDDataFilter;
import org.jkiss.dbeaver.model.exec.DBCAttributeMetaData;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.DBCResultSet;
import org.jkiss.dbeaver.model.exec.DBCStatement;
import org.jkiss.dbeaver.model.exec.DBCStatementType;
import org.jkiss.dbeaver.model.struct.DBSAttributeBase;
import org.jkiss.dbeaver.model.struct.DBSDataManipulator;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The rules and error paths the jobs rest on.
 */
class CouchDBRulesTest {

    /**
     * The random name of the one database all tests use; the data source and session below are
     * opened on it once and shared by every test.
     */
    private static String name;
    private static CouchDBDataSource dataSource;
    private static CouchDBSession session;

    @BeforeAll
    static void openDatabase() throws Exception {
        // Seeds exactly one document with _id one and v 1. resultSetRows expects nextRow to end
        // after it, and statementsSaveOnlyDocuments expects its revision to reach 2-.
        name = newDatabase("{\"_id\": \"one\", \"v\": 1}");
        dataSource = open(name);
        session = session(dataSource);
    }

    /**
     * Builds a statement over the default database with the given row window and filter, and
     * returns the Mango JSON it would send without running it.
     */
    private static String query(String condition, long firstRow, long maxRows) throws DBCException {
        return new CouchDBDatabaseStatement(session, dataSource.getDefaultInstance(), firstRow, maxRows, new DBDDataFilter(condition)).getQueryString();
    }

    /**
     * Compares parsed JSON trees, so key order and whitespace in the generated query do not
     * matter. A row window of 0, 0 means the query must hold the selector alone, with no skip or
     * limit.
     */
    private static void assertSelector(String selector, String condition) throws DBCException {
        assertEquals(JsonParser.parseString("{\"selector\": " + selector + "}"), JsonParser.parseString(query(condition, 0, 0)));
    }

    /**
     * The parse error arrives as the cause of the DBCException and only its message prefix is
     * matched. The full cause message is passed as the failure text.
     */
    private static void assertRefused(String message, String condition) {
        DBCException error = assertThrows(DBCException.class, () -> query(condition, 0, 0));
        assertTrue(error.getCause().getMessage().startsWith(message), error.getCause().getMessage());
    }

    @Test
    void filterBecomesMangoSelector() throws DBCException {
        assertSelector("{\"a\": 1}", "a = 1");
        assertSelector("{\"b\": {\"$ne\": \"x\"}}", "b <> 'x'");
        assertSelector("{\"d\": {\"$gte\": 2.5}}", "d >= 2.5");
        // Two conditions on the same field stay separate $and entries instead of being merged into
        // one operator object.
        assertSelector("{\"$and\": [{\"c\": {\"$gt\": 2}}, {\"c\": {\"$lt\": 3}}]}", "c > 2 AND c < 3");
        assertSelector("{\"$and\": [{\"e\": {\"$lte\": 4}}, {\"on\": true}]}", "e <= 4 AND on = true");
        // IN list values keep their own JSON types, here a number and a string.
        assertSelector("{\"a\": {\"$in\": [1, \"x\"]}}", "a IN (1, 'x')");
        assertSelector("{\"a\": {\"$nin\": [1, 2]}}", "a NOT IN (1, 2)");
        // IS NULL and IS NOT NULL map to $exists false and true, not to a comparison with JSON
        // null.
        assertSelector("{\"$and\": [{\"a\": {\"$exists\": false}}, {\"b\": {\"$exists\": true}}]}", "a IS NULL AND b IS NOT NULL");
        // LIKE becomes an anchored regex: _ turns into a dot, the literal dot is escaped, and %
        // turns into .*, so a_.% gives ^a.\..*$.
        assertSelector("{\"name\": {\"$regex\": \"^a.\\\\..*$\"}}", "name LIKE 'a_.%'");
        assertSelector("{\"$not\": {\"name\": {\"$regex\": \"^a.*$\"}}}", "name NOT LIKE 'a%'");
        // REGEXP passes the pattern through as written, with no $ added at the end, unlike LIKE.
        assertSelector("{\"name\": {\"$regex\": \"^a.*\"}}", "name REGEXP '^a.*'");
        assertSelector("{\"off\": false}", "off = false");
        // Quoted identifiers joined by a dot become one dotted field path, the Mango form for a
        // nested field.
        assertSelector("{\"address.city\": \"Oslo\"}", "\"address\".\"city\" = 'Oslo'");
        // Parenthesised groups keep their nesting as an inner $and rather than being flattened
        // into the outer one.
        assertSelector("{\"$and\": [{\"a\": 1}, {\"$and\": [{\"b\": 2}, {\"c\": 3}]}]}", "(a = 1) AND (b = 2 AND c = 3)");
    }

    @Test
    void skipAndLimitOnlyAboveZero() throws DBCException {
        // With an empty condition the selector is an empty object, which matches every document,
        // and zero row values leave out skip and limit.
        assertEquals(JsonParser.parseString("{\"selector\": {}}"), JsonParser.parseString(query("", 0, 0)));
        // firstRow 2 and maxRows 3 become skip 2 and limit 3.
        assertEquals(JsonParser.parseString("{\"selector\": {}, \"skip\": 2, \"limit\": 3}"), JsonParser.parseString(query("", 2, 3)));
    }

    @Test
    void unsupportedConditionsAreRefused() {
        // Each case fails while the query string is being built, before any request reaches the
        // server; OR is refused rather than translated.
        assertRefused("OR conditions not supported", "a = 1 OR b = 2");
        assertRefused("IN conditions mast have column on the left side", "1 IN (1, 2)");
        // The right side must be a literal, so a column name there is refused.
        assertRefused("Unexpected literal", "a = b");
        // The left side must be a column, so a literal there is refused.
        assertRefused("Unsupported left operand", "1 = a");
        // A JDBC date escape literal is not a value the translator accepts.
        assertRefused("Unsupported field value", "d = {d '2020-01-01'}");
        assertRefused("Unsupported expression", "a BETWEEN 1 AND 2");
    }

    @Test
    void documentValuesBecomePlainJavaValues() {
        // One of each JSON kind, plus an object holding an array that itself holds an object, to
        // check conversion at each nesting level.
        JsonObject json = JsonParser.parseString("{\"i\": 2, \"f\": 1.5, \"s\": \"x\", \"b\": true, \"n\": null, \"o\": {\"k\": [1, {\"z\": 2}]}}").getAsJsonObject();
        DBMapValue<CouchDBDataSource> map = CouchDBUtils.makeMapValue(dataSource, null, json);
        Map<String, Object> raw = map.getRawValue();
        // Integral numbers become Long and fractional ones Double, so 2 reads as 2L and 1.5 as
        // 1.5.
        assertEquals(2L, raw.get("i"));
        assertEquals(1.5, raw.get("f"));
        assertEquals(true, raw.get("b"));
        // JSON null is turned into the four-letter string null rather than a Java null.
        assertEquals("null", raw.get("n"));
        // Nested objects stay DBMapValue, and arrays become Lists whose object items are
        // DBMapValue as well.
        List<?> list = (List<?>) ((DBMapValue<?>) raw.get("o")).getRawValue().get("k");
        assertTrue(list.get(1) instanceof DBMapValue);
        // unwrapMapValue replaces the DBMapValue at both levels shown with plain Maps, so the
        // result equals values built with Map.of and List.of.
        assertEquals(Map.of("k", List.of(1L, Map.of("z", 2L))), CouchDBUtils.unwrapMapValue(map).get("o"));
    }

    @Test
    void resultSetRows() throws Exception {
        // Runs a raw Mango query that matches every document, bypassing readData.
        DBCStatement statement = session.prepareStatement(DBCStatementType.QUERY, "{\"selector\": {}}", false, false, false);
        statement.executeStatement();
        DBCResultSet resultSet = statement.openResultSet();
        // Before the first nextRow there is no current row, so even column 0 fails.
        assertThrows(DBCException.class, () -> resultSet.getAttributeValue(0));
        assertTrue(resultSet.nextRow());
        // Each row has only column 0, the document, so index 1 fails.
        assertThrows(DBCException.class, () -> resultSet.getAttributeValue(1));
        // A lookup by name returns the document even for a made-up name such as any.
        assertEquals("one", ((CouchDBDocument) resultSet.getAttributeValue("any")).getDocumentId());
        // The database holds one document, so a second nextRow reports the end.
        assertFalse(resultSet.nextRow());
        // A raw query result carries no entity name, while the attribute reported through readData
        // carries the database name.
        assertNull(resultSet.getMeta().getAttributes().get(0).getEntityName());
        assertEquals(name, ((DBCAttributeMetaData) read(session, null, 0, 0).attribute()).getEntityName());
    }

    @Test
    void documentValueHandler() throws Exception {
        // The document attribute as readData reports it, used as the type for each conversion
        // below.
        DBSAttributeBase attribute = read(session, null, 0, 0).attribute();
        CouchDBDocumentValueHandler handler = CouchDBDocumentValueHandler.INSTANCE;
        // A null object yields a new empty document.
        CouchDBDocument empty = (CouchDBDocument) handler.getValueFromObject(session, attribute, null, false, false);
        assertEquals(0, empty.getRawValue().size());
        CouchDBDocument document = read(session, null, 0, 0).documents().get(0);
        // Without copy the same document instance comes back.
        assertSame(document, handler.getValueFromObject(session, attribute, document, false, false));
        // With copy a distinct instance is returned whose plain map equals the original.
        CouchDBDocument copy = (CouchDBDocument) handler.getValueFromObject(session, attribute, document, true, false);
        assertNotSame(document, copy);
        assertEquals(document.getPlainMap(), copy.getPlainMap());
        // An object that is neither null nor a document is refused, and the message names its Java
        // class.
        DBCException error = assertThrows(DBCException.class, () -> handler.getValueFromObject(session, attribute, "text", false, false));
        assertEquals("Unsupported struct type: java.lang.String", error.getMessage());
    }

    @Test
    void statementsSaveOnlyDocuments() throws Exception {
        CouchDBTestServer.Read read = read(session, null, 0, 0);
        CouchDBDocument document = read.documents().get(0);
        // A STRING attribute named v that is not the document column read through readData.
        DBSAttributeBase[] text = {new DBSAttributeBase() {
            @Override
            public String getName() {
                return "v";
            }

            @Override
            public DBPDataKind getDataKind() {
                return DBPDataKind.STRING;
            }
        }};
        CouchDBDatabase database = dataSource.getDefaultInstance();
        // Insert, update and delete whose attribute arrays hold only this plain attribute all fail
        // with the same message, even though each row carries the document.
        assertSaveRefused(database.insertData(session, text, null, SOURCE, null), document);
        assertSaveRefused(database.updateData(session, text, text, null, SOURCE), "1", document);
        assertSaveRefused(database.deleteData(session, text, SOURCE), document);

        // The same kind of update succeeds once the document attribute from readData is among the
        // attributes; try-with-resources closes the batch.
        try (DBSDataManipulator.ExecuteBatch batch = database.updateData(session, new DBSAttributeBase[] {text[0], text[0]}, new DBSAttributeBase[] {read.attribute()}, null, SOURCE)) {
            // The row lists the two plain values and then the document, in the order the attribute
            // arrays are passed.
            batch.add(new Object[] {"1", "2", document});
            batch.execute(session, null);
        }
        // Reads the document back through LightCouch rather than the plug-in. The seeded document
        // was at a revision starting with 1-, so 2- shows that exactly one save reached the server
        // and the refused batches wrote nothing.
        assertTrue(find(name, "one").get("_rev").getAsString().startsWith("2-"));
    }

    /**
     * Adds the row, runs the batch and expects the top-level DBCException message, not the message
     * of a cause.
     */
    private static void assertSaveRefused(DBSDataManipulator.ExecuteBatch batch, Object... row) {
        batch.add(row);
        DBCException error = assertThrows(DBCException.class, () -> batch.execute(session, null));
        assertEquals("Error saving document", error.getMessage());
    }
}
