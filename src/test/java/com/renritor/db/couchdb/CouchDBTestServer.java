/*
 * Lazily starts one Node server process per JVM on the first call to port(), on a port found free
 * by binding port 0, and keeps that port in shared static state. Helpers built on it create
 * databases filled with documents through the LightCouch client, and fetch raw documents. Others
 * open a CouchDBDataSource and a session as the platform would, and read documents through
 * readData. Each helper that builds a connection goes through port(), so the server is running
 * before any request is made.
 */
package com.renritor.db.couchdb;

import com.renritor.db.couchdb.data.CouchDBDocument;
import com.renritor.db.couchdb.exec.CouchDBSession;
import com.renritor.db.couchdb.model.CouchDBDataSource;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.data.DBDDataFilter;
import org.jkiss.dbeaver.model.data.DBDDataReceiver;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.DBCExecutionPurpose;
import org.jkiss.dbeaver.model.exec.DBCExecutionSource;
import org.jkiss.dbeaver.model.exec.DBCResultSet;
import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSAttributeBase;
import org.lightcouch.CouchDbClient;

/**
 * Starts the CouchDB stand-in once for the test run, on a free port from a scratch folder, and
 * opens data sources on it as the platform does.
 */
final class CouchDBTestServer {

    /**
     * Shared progress monitor, and an empty execution source passed wherever the platform API
     * requires one.
     */
    static final DBRProgressMonitor MONITOR = new DBRProgressMonitor();
    static final DBCExecutionSource SOURCE = new DBCExecutionSource() {};
    /**
     * Held in a static field because java.util.logging keeps loggers only weakly, and a level set
     * on an unreferenced logger can be lost when it is garbage-collected.
     */
    private static final Logger CLIENT_LOG = Logger.getLogger("org.lightcouch");

    static {
        // Silences LightCouch's info-level logging during tests.
        CLIENT_LOG.setLevel(Level.WARNING);
    }

    /**
     * Zero means the server has not been started yet.
     */
    private static int port;

    /**
     * The document attribute captured in fetchStart, and the documents in the order they were
     * fetched.
     */
    record Read(DBSAttributeBase attribute, List<CouchDBDocument> documents) {}

    /**
     * Synchronized so that concurrent first callers cannot start two servers or read a half-set
     * port.
     */
    static synchronized int port() throws Exception {
        if (port == 0) {
            // Binding port 0 lets the operating system pick a free port; the socket is closed
            // again so the server can bind it.
            try (ServerSocket socket = new ServerSocket(0)) {
                port = socket.getLocalPort();
            }
            // The scratch folder is the server's working directory, and its merged output and
            // error stream go to server.out there.
            File scratch = Files.createTempDirectory("couchdb").toFile();
            Process server = new ProcessBuilder("node", new File("stubs/couchdb/server.js").getAbsolutePath(), String.valueOf(port))
                .directory(scratch).redirectErrorStream(true).redirectOutput(new File(scratch, "server.out")).start();
            // Destroys the server process when the JVM exits.
            Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
            // Polls the root URL until any HTTP response arrives, sleeping 200 ms after each
            // failure. The failure at i == 100 is rethrown, so startup gets about 100 × 200 ms =
            // 20 s.
            for (int i = 0; ; i++) {
                try {
                    ((HttpURLConnection) new URL("http://127.0.0.1:" + port + "/").openConnection()).getResponseCode();
                    break;
                } catch (Exception e) {
                    if (i == 100) {
                        throw e;
                    }
                    Thread.sleep(200);
                }
            }
        }
        return port;
    }

    /**
     * A new database holding the given documents.
     */
    static String newDatabase(String... documents) throws Exception {
        // CouchDB database names must start with a lowercase letter; the prefix db and the
        // lowercase hex of a UUID without dashes satisfy that.
        String name = "db" + UUID.randomUUID().toString().replace("-", "");
        // create = true makes the database if it does not exist.
        CouchDbClient client = client(name, true);
        for (String document : documents) {
            client.post(JsonParser.parseString(document).getAsJsonObject());
        }
        // Releases the client's HTTP resources once the documents are posted.
        client.shutdown();
        return name;
    }

    static CouchDbClient client(String database, boolean create) throws Exception {
        return new CouchDbClient(database, create, "http", "127.0.0.1", port(), null, null);
    }

    static JsonObject find(String database, String id) throws Exception {
        // create = false, so a missing database is not made. The returned JSON is the stored
        // document, including _id and _rev.
        return client(database, false).find(JsonObject.class, id);
    }

    static CouchDBDataSource open(String database) throws Exception {
        // Host, port as a string and database name, with no credentials.
        DBPConnectionConfiguration configuration = new DBPConnectionConfiguration("127.0.0.1", String.valueOf(port()), database, null, null);
        CouchDBDataSource dataSource = new CouchDBDataSourceProvider().openDataSource(MONITOR, new DBPDataSourceContainer(configuration));
        // The data source is initialized before it is returned, so callers receive it ready to
        // use.
        dataSource.initialize(MONITOR);
        return dataSource;
    }

    static CouchDBSession session(CouchDBDataSource dataSource) {
        // Opens a session on the default instance's default context, cast to the plug-in's session
        // type.
        return (CouchDBSession) dataSource.getDefaultInstance().getDefaultContext(MONITOR, false).openSession(MONITOR, DBCExecutionPurpose.USER, "Test");
    }

    /**
     * Reads documents through readData, as the platform's data viewer does.
     */
    static Read read(CouchDBSession session, String condition, long firstRow, long maxRows) throws DBException {
        List<CouchDBDocument> documents = new ArrayList<>();
        // A one-element array because the anonymous receiver can only capture effectively final
        // locals; fetchStart stores the first attribute in it.
        DBSAttributeBase[] attribute = new DBSAttributeBase[1];
        session.getDataSource().getDefaultInstance().readData(SOURCE, session, new DBDDataReceiver() {
            @Override
            public void fetchStart(DBCSession session, DBCResultSet resultSet, long offset, long maxRows) {
                attribute[0] = resultSet.getMeta().getAttributes().get(0);
            }

            @Override
            public void fetchRow(DBCSession session, DBCResultSet resultSet) throws DBCException {
                // Column 0 of each row is the whole document.
                documents.add((CouchDBDocument) resultSet.getAttributeValue(0));
            }

            @Override
            public void fetchEnd(DBCSession session, DBCResultSet resultSet) {
            }
        }, condition == null ? null : new DBDDataFilter(condition), firstRow, maxRows, 0, 0);
        // The attribute stays null if fetchStart was never called.
        return new Read(attribute[0], documents);
    }
}
