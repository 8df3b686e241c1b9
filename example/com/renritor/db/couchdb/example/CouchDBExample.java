/*
 * Runs one command against a CouchDB database named by a URI, calling the plug-in the way the
 * platform would. A provider opens and initializes the data source, the default database gives a
 * session, and reads, queries and batches go through that session. main turns the URI into a
 * connection configuration and dispatches on the command word. The static fields are shared by
 * every helper, and documentAttribute must be filled by a read or a query before print or a batch
 * uses it, which is why insert reads one row first. A DBException prints its message chain and
 * exits with status 1.
 */
package com.renritor.db.couchdb.example;

import com.renritor.db.couchdb.CouchDBConstants;
import com.renritor.db.couchdb.CouchDBDataSourceProvider;
import com.renritor.db.couchdb.data.CouchDBDocument;
import com.renritor.db.couchdb.data.CouchDBValueHandlerProvider;
import com.renritor.db.couchdb.model.CouchDBDataSource;
import com.renritor.db.couchdb.model.CouchDBDatabase;
import com.google.gson.JsonParser;

import java.io.StringReader;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.data.DBDDataFilter;
import org.jkiss.dbeaver.model.data.DBDDataReceiver;
import org.jkiss.dbeaver.model.data.DBDDisplayFormat;
import org.jkiss.dbeaver.model.data.DBDValueHandler;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.DBCExecutionPurpose;
import org.jkiss.dbeaver.model.exec.DBCExecutionSource;
import org.jkiss.dbeaver.model.exec.DBCResultSet;
import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.exec.DBCStatement;
import org.jkiss.dbeaver.model.exec.DBCStatementType;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSAttributeBase;
import org.jkiss.dbeaver.model.struct.DBSDataManipulator;

/**
 * Plays the platform's part: opens the plug-in's data source for a connection and runs one
 * command on its default database.
 * Arguments: http://[user:password@]host:port/database command [arguments].
 */
public class CouchDBExample {

    /**
     * One progress monitor and one execution source, an empty anonymous implementation, serve
     * every call.
     */
    private static final DBRProgressMonitor monitor = new DBRProgressMonitor();
    private static final DBCExecutionSource source = new DBCExecutionSource() {};

    /**
     * Set once in main and read by the helpers; documentAttribute is overwritten by each read or
     * query from its result-set metadata.
     */
    private static CouchDBDataSource dataSource;
    private static DBCSession session;
    private static DBSAttributeBase documentAttribute;

    public static void main(String[] args) {
        // Limits the client library's logger to warnings and above.
        Logger.getLogger("org.lightcouch").setLevel(Level.WARNING);
        try {
            URI uri = URI.create(args[0]);
            // Splits user info at the first colon only, so a password may itself contain colons;
            // without user info both user and password stay null.
            String[] user = uri.getUserInfo() == null ? new String[2] : uri.getUserInfo().split(":", 2);
            DBPConnectionConfiguration configuration = new DBPConnectionConfiguration(
                uri.getHost(), String.valueOf(uri.getPort()), uri.getPath().substring(1), user[0], user.length > 1 ? user[1] : null);
            DBPDataSourceContainer container = new DBPDataSourceContainer(configuration);
            CouchDBDataSourceProvider provider = new CouchDBDataSourceProvider();
            dataSource = provider.openDataSource(monitor, container);
            dataSource.initialize(monitor);
            CouchDBDatabase database = dataSource.getDefaultInstance();
            session = database.getDefaultContext(monitor, false).openSession(monitor, DBCExecutionPurpose.USER, "Example");
            // The optional third argument is a filter condition, a query text, a JSON document or
            // an id, depending on the command.
            String argument = args.length > 2 ? args[2] : null;
            switch (args[1]) {
                case "info":
                    System.out.println(provider.getConnectionURL(null, configuration));
                    System.out.println(dataSource.getInfo().getDatabaseProductName() + " " + dataSource.getInfo().getDatabaseProductVersion()
                        + ", driver " + dataSource.getInfo().getDriverName());
                    for (CouchDBDatabase db : dataSource.getDatabases(monitor)) {
                        System.out.println(db.getName() + ": " + db.getDocCount() + " documents, " + db.getDiskSize() + " bytes");
                    }
                    break;
                case "read":
                    // The fourth and fifth arguments are the first row and the row limit, both 0
                    // when absent, and a limit of 0 reads every match.
                    read(argument, args.length > 3 ? Long.parseLong(args[3]) : 0, args.length > 4 ? Long.parseLong(args[4]) : 0, true);
                    // The count uses no filter, so it covers the whole database whatever the
                    // condition was.
                    System.out.println(database.countData(source, session, null, 0) + " documents in the database");
                    break;
                case "query":
                    DBCStatement statement = session.prepareStatement(DBCStatementType.QUERY, argument, false, false, false);
                    statement.executeStatement();
                    try (DBCResultSet resultSet = statement.openResultSet()) {
                        // print needs the attribute, so it is taken from the query's own metadata
                        // before the first row.
                        documentAttribute = resultSet.getMeta().getAttributes().get(0);
                        while (resultSet.nextRow()) {
                            print(resultSet);
                        }
                    }
                    break;
                case "insert":
                    // Reads at most one row without printing, so that fetchStart sets
                    // documentAttribute for the handler and the batch.
                    read(null, 0, 1, false);
                    DBDValueHandler handler = new CouchDBValueHandlerProvider().getValueHandler(dataSource, null, documentAttribute);
                    // The handler creates an empty document, which the JSON argument then fills.
                    CouchDBDocument document = (CouchDBDocument) handler.createNewValueObject(session, documentAttribute);
                    document.updateDocument(monitor, new StringReader(argument));
                    execute(database.insertData(session, new DBSAttributeBase[] {documentAttribute}, null, source, null), document);
                    break;
                case "update":
                    // The _id of the JSON argument selects the stored document; readById also
                    // refreshes documentAttribute.
                    document = readById(JsonParser.parseString(argument).getAsJsonObject().get(CouchDBConstants.ATTR_ID).getAsString());
                    document.updateDocument(monitor, new StringReader(argument));
                    DBSAttributeBase[] attributes = {documentAttribute};
                    // The same attributes serve as updated and key attributes, so the row carries
                    // the document twice, once for each list.
                    execute(database.updateData(session, attributes, attributes, null, source), document, document);
                    break;
                case "delete":
                    document = readById(argument);
                    execute(database.deleteData(session, new DBSAttributeBase[] {documentAttribute}, source), document);
                    break;
                default:
                    throw new DBException("Unknown command: " + args[1]);
            }
        } catch (DBException e) {
            // Appends each cause's message unless its text already appears, so "Read failed" with
            // cause "Connection refused" prints "Read failed: Connection refused"; a null cause
            // message adds "null".
            StringBuilder message = new StringBuilder(e.getMessage());
            for (Throwable cause = e.getCause(); cause != null; cause = cause.getCause()) {
                String causeMessage = String.valueOf(cause.getMessage());
                if (message.indexOf(causeMessage) < 0) {
                    message.append(": ").append(causeMessage);
                }
            }
            System.err.println(message);
            System.exit(1);
        }
        System.exit(0);
    }

    /**
     * Reads documents through readData, as the platform's data viewer does.
     */
    private static List<CouchDBDocument> read(String condition, long firstRow, long maxRows, boolean print) throws DBException {
        List<CouchDBDocument> documents = new ArrayList<>();
        dataSource.getDefaultInstance().readData(source, session, new DBDDataReceiver() {
            @Override
            public void fetchStart(DBCSession session, DBCResultSet resultSet, long offset, long maxRows) {
                // Every caller relies on this: the first attribute of the metadata is the document
                // column later used by print and the batches.
                documentAttribute = resultSet.getMeta().getAttributes().get(0);
            }

            @Override
            public void fetchRow(DBCSession session, DBCResultSet resultSet) throws DBCException {
                // With print, the value is fetched and shown through the value handler; otherwise
                // the raw attribute value at index 0 is taken. Either way it must be a
                // CouchDBDocument.
                documents.add((CouchDBDocument) (print ? print(resultSet) : resultSet.getAttributeValue(0)));
            }

            @Override
            public void fetchEnd(DBCSession session, DBCResultSet resultSet) {
            }
        }, condition == null ? null : new DBDDataFilter(condition), firstRow, maxRows, 0, 0);
        return documents;
    }

    private static CouchDBDocument readById(String id) throws DBException {
        // Single quotes in the id are doubled, so it's becomes _id = 'it''s', the quoting the
        // dialect uses for string literals.
        List<CouchDBDocument> documents = read("_id = '" + id.replace("'", "''") + "'", 0, 0, false);
        if (documents.isEmpty()) {
            // An unknown id fails the command instead of passing an empty list on.
            throw new DBException("No document with _id " + id);
        }
        return documents.get(0);
    }

    private static Object print(DBCResultSet resultSet) throws DBCException {
        // documentAttribute must already be set; the handler fetches column 0 of the current row
        // and its UI display string is printed.
        DBDValueHandler handler = new CouchDBValueHandlerProvider().getValueHandler(dataSource, null, documentAttribute);
        Object value = handler.fetchValueObject(session, resultSet, documentAttribute, 0);
        System.out.println(handler.getValueDisplayString(documentAttribute, value, DBDDisplayFormat.UI));
        return value;
    }

    private static void execute(DBSDataManipulator.ExecuteBatch batch, Object... row) throws DBCException {
        // try-with-resources closes the batch even when execute throws.
        try (batch) {
            // Each call adds exactly one row, its values in attribute order.
            batch.add(row);
            System.out.println("Done: " + batch.execute(session, null).getRowsUpdated() + " document(s)");
        }
    }
}
