/*
 * Base result set for documents. It supplies the session and the one-column metadata. itemNumber
 * starts at -1, and checkRowFetched refuses row access while it is negative.
 */
package com.renritor.model.document.exec;

import java.util.Collections;
import java.util.List;

import org.jkiss.dbeaver.model.DBPDataKind;
import org.jkiss.dbeaver.model.exec.DBCAttributeMetaData;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.DBCResultSet;
import org.jkiss.dbeaver.model.exec.DBCResultSetMetaData;
import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.exec.DBCStatement;

/**
 * Result set whose rows are documents. Each row has one attribute, the whole document, which
 * stands before the first row until nextRow is called.
 */
public abstract class DocumentResultSet<SESSION extends DBCSession, STATEMENT extends DBCStatement> implements DBCResultSet {

    public static final String DOCUMENT_ATTRIBUTE_NAME = "document";

    protected final STATEMENT statement;
    /**
     * -1 means no row yet; checkRowFetched throws a DBCException while it stays negative, so
     * subclasses must raise it once a row is fetched.
     */
    protected int itemNumber = -1;

    protected DocumentResultSet(STATEMENT statement) {
        this.statement = statement;
    }

    @Override
    public SESSION getSession() {
        // Unchecked cast: the statement's session must be a SESSION.
        return (SESSION) statement.getSession();
    }

    protected void checkRowFetched() throws DBCException {
        if (itemNumber < 0) {
            throw new DBCException("No row fetched");
        }
    }

    /**
     * Name of the entity the documents come from, or null when they have none.
     */
    protected abstract String getSourceEntityName();

    @Override
    public DBCResultSetMetaData getMeta() {
        // A new attribute is built on each call, named "document" and of kind DOCUMENT;
        // getEntityName asks the subclass each time it runs.
        DBCAttributeMetaData attribute = new DBCAttributeMetaData() {
            @Override
            public String getName() {
                return DOCUMENT_ATTRIBUTE_NAME;
            }

            @Override
            public DBPDataKind getDataKind() {
                return DBPDataKind.DOCUMENT;
            }

            @Override
            public String getEntityName() {
                return getSourceEntityName();
            }

            @Override
            public String toString() {
                return DOCUMENT_ATTRIBUTE_NAME;
            }
        };
        List<DBCAttributeMetaData> attributes = Collections.singletonList(attribute);
        // The lambda implements the metadata by returning the one-element list, so attribute index
        // 0 is always the whole document.
        return () -> attributes;
    }

    /**
     * Nothing is held here to release.
     */
    @Override
    public void close() {
    }
}
