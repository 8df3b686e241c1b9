package com.renritor.model;

import java.util.Collection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.jkiss.dbeaver.model.DBPKeywordType;
import org.jkiss.dbeaver.model.sql.SQLDialect;
import org.jkiss.dbeaver.model.struct.DBSTypedObject;

/**
 * Base dialect of NoSQL data sources: the words of a filter condition, identifiers starting with
 * a letter, and values written as SQL literals.
 */
public abstract class NoSQLDialect implements SQLDialect {

    private final Map<String, DBPKeywordType> keywords = new HashMap<>();

    protected NoSQLDialect() {
        for (String keyword : new String[] {"SELECT", "FROM", "WHERE", "AND", "OR", "NOT", "IN", "LIKE", "IS", "NULL"}) {
            keywords.put(keyword, DBPKeywordType.KEYWORD);
        }
    }

    /**
     * Keywords are matched regardless of case.
     */
    protected void addKeywords(Collection<String> words, DBPKeywordType type) {
        for (String word : words) {
            keywords.put(word.toUpperCase(Locale.ENGLISH), type);
        }
    }

    @Override
    public DBPKeywordType getKeywordType(String word) {
        return keywords.get(word.toUpperCase(Locale.ENGLISH));
    }

    @Override
    public boolean validIdentifierStart(char c) {
        return Character.isLetter(c);
    }

    /**
     * Numbers and booleans are written as they are; any other value becomes a quoted string with
     * its quotes doubled.
     */
    @Override
    public String escapeScriptValue(DBSTypedObject attribute, Object value, String strValue) {
        if (value instanceof Number || value instanceof Boolean) {
            return strValue;
        }
        return "'" + strValue.replace("'", "''") + "'";
    }
}
