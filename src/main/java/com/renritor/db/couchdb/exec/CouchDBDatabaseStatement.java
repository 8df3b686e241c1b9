/*
 * Reads the documents of one CouchDB database through a find query. The constructor turns the row
 * window and the optional data filter into JSON query text once. executeStatement sends that text
 * through the database client and keeps the returned objects. openResultSet wraps those objects
 * for row-by-row reading, so it must be called after executeStatement.
 */
package com.renritor.db.couchdb.exec;

import com.renritor.db.couchdb.CouchDBUtils;
import com.renritor.db.couchdb.model.CouchDBDatabase;
import com.google.gson.JsonObject;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.StringWriter;
import java.util.List;

import net.sf.jsqlparser.expression.Expression;

import org.jkiss.code.NotNull;
import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.data.DBDDataFilter;
import org.jkiss.dbeaver.model.data.json.JSONUtils;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.qm.QMUtils;
import org.jkiss.dbeaver.model.sql.SQLUtils;
import org.jkiss.dbeaver.model.sql.parser.SQLSemanticProcessor;

/**
 * Statement reading documents of a CouchDB database
 */
public class CouchDBDatabaseStatement extends CouchDBAbstractStatement {

    private static final Log log = Log.getLog(CouchDBDatabaseStatement.class);

    /**
     * Each inner pair is an opening and a closing quote string; only double quotes are listed.
     */
    public static final String[][] QUOTE_STRINGS = new String[][] {{"\"", "\""}};

    private CouchDBDatabase database;
    private final String queryText;

    private long offset;
    private long limit;

    private List<JsonObject> results;

    public CouchDBDatabaseStatement(
        @NotNull CouchDBSession session,
        @NotNull CouchDBDatabase database,
        long firstRow,
        long maxRows,
        @Nullable DBDDataFilter dataFilter)
        throws DBCException
    {
        super(session);
        this.database = database;
        // firstRow and maxRows, like the database, are stored before the query text is built,
        // because createQueryText reads them.
        this.offset = firstRow;
        this.limit = maxRows;
        this.queryText = createQueryText(dataFilter);
        if (session.isLoggingEnabled()) {
            QMUtils.getDefaultHandler().handleStatementOpen(this);
        }
    }

    private String createQueryText(DBDDataFilter dataFilter) throws DBCException {
        try {
            StringWriter out = new StringWriter();
            JsonWriter json = database.getClient().getGson().newJsonWriter(out);
            // Null values written into the query are kept rather than skipped.
            json.setSerializeNulls(true);
            json.beginObject();

            // selector
            json.name("selector");
            json.beginObject();
            // Without filter conditions the selector stays an empty object, which matches every
            // document.
            if (dataFilter != null && dataFilter.hasConditions()) {
                addSelectorFilter(json, dataFilter);
            }
            json.endObject();

            // offset
            if (offset > 0) {
                JSONUtils.field(json, "skip", offset);
            }
            // limit
            if (limit > 0) {
                JSONUtils.field(json, "limit", limit);
            }

            json.endObject();
            json.flush();

            return out.toString();
        } catch (Exception e) {
            throw new DBCException("Error constructing JSON query", e);
        }
    }

    private void addSelectorFilter(JsonWriter json, DBDDataFilter dataFilter) throws IOException, DBException {
        // The filter is first rendered as an SQL condition string and parsed into a JSqlParser
        // expression. That expression is then written as members of the selector object currently
        // open in the writer.
        StringBuilder condString = new StringBuilder();
        SQLUtils.appendConditionString(dataFilter, database.getDataSource(), null, condString, true);
        Expression expr = SQLSemanticProcessor.parseCondExpression(condString.toString());
        CouchDBUtils.injectSQLExpression(json, expr);
    }

    public CouchDBDatabase getDatabase() {
        return database;
    }

    @Override
    public String getQueryString() {
        return queryText;
    }

    @Override
    public boolean executeStatement() throws DBCException {
        if (getSession().isLoggingEnabled()) {
            QMUtils.getDefaultHandler().handleStatementExecuteBegin(this);
        }

        // The query text fixed in the constructor is sent unchanged, and results replaces any list
        // from an earlier execution.
        results = database.getClient().findDocs(queryText, JsonObject.class);
        return true;
    }

    @NotNull
    @Override
    public CouchDBResultSet openResultSet() throws DBCException {
        return new CouchDBResultSet(this, results);
    }

}
