/*
 * Defines the SQL dialect used for CouchDB, with one shared instance in INSTANCE. On top of
 * NoSQLDialect it adds the limit and offset keywords and quotes identifiers with backticks. It
 * stores unquoted names in mixed case and allows identifiers that start with an underscore. It
 * turns off aliases and subqueries and injects data filters through SQLSemanticProcessor. When
 * values are written into scripts, object values are put in single quotes.
 */
package com.renritor.db.couchdb.model;

import com.renritor.model.NoSQLDialect;

import java.util.Arrays;

import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPDataKind;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.DBPIdentifierCase;
import org.jkiss.dbeaver.model.DBPKeywordType;
import org.jkiss.dbeaver.model.data.DBDDataFilter;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.sql.parser.SQLSemanticProcessor;
import org.jkiss.dbeaver.model.struct.DBSTypedObject;

/**
 * CouchDB SQL dialect
 */
public class CouchDBSQLDialect extends NoSQLDialect {

    public static final CouchDBSQLDialect INSTANCE = new CouchDBSQLDialect();

    /**
     * One pair in which the backtick both opens and closes a quoted identifier.
     */
    public static final String[][] DEFAULT_IDENTIFIER_QUOTES = { { "`", "`" } };

    public CouchDBSQLDialect() {
        super();
        addKeywords(Arrays.asList(
            "limit",
            "offset"
        ), DBPKeywordType.KEYWORD);
    }

    @Override
    public String getDialectId() {
        return "couchdb";
    }

    @Override
    public String getDialectName() {
        return "CouchDB";
    }

    @NotNull
    @Override
    public DBPIdentifierCase storesUnquotedCase() {
        return DBPIdentifierCase.MIXED;
    }

    @Override
    public String addFiltersToQuery(DBRProgressMonitor monitor, DBPDataSource dataSource, String sql, DBDDataFilter dataFilter) throws DBException {
        // Add filters to query
        return SQLSemanticProcessor.injectFiltersToQuery(
            monitor,
            dataSource,
            sql,
            dataFilter);
    }

    @Override
    public String[][] getIdentifierQuoteStrings() {
        return DEFAULT_IDENTIFIER_QUOTES;
    }

    @Override
    public boolean validIdentifierStart(char c) {
        // Accepting '_' as a first character lets CouchDB names such as _id parse as identifiers
        // without quotes.
        return super.validIdentifierStart(c) || c == '_';
    }


    @Override
    public boolean supportsAliasInSelect()
    {
        return false;
    }

    @Override
    public boolean supportsAliasInUpdate()
    {
        return false;
    }

    @Override
    public boolean supportsSubqueries() {
        return false;
    }

    @Override
    public String escapeScriptValue(DBSTypedObject attribute, Object value, String strValue) {
        // Object values are turned into text by string concatenation, so a value {"a":1} becomes
        // '{"a":1}' and null becomes 'null'.
        if (attribute.getDataKind() == DBPDataKind.OBJECT) {
            // Enclose object values in single quotes
            return "'" + value + "'";
        }
        return super.escapeScriptValue(attribute, value, strValue);
    }

}
