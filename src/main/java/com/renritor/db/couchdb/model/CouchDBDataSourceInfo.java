/*
 * Reports CouchDB server and driver details to the host platform: fixed product and driver names,
 * capability flags and terminology. The server version is requested once through the default
 * database's client and then cached. The driver version is read from the OSGi bundle named below.
 * Because the version is fetched lazily, the default database must have a working client the first
 * time the version is asked for.
 */
package com.renritor.db.couchdb.model;

import java.util.Collection;

import org.eclipse.core.runtime.Platform;
import org.jkiss.dbeaver.model.DBPTransactionIsolation;
import org.jkiss.dbeaver.model.impl.AbstractDataSourceInfo;
import org.osgi.framework.Bundle;
import org.osgi.framework.Version;

public class CouchDBDataSourceInfo extends AbstractDataSourceInfo {

    /**
     * Symbolic name that getDriverBundle looks up in the platform.
     */
    public static final String DRIVER_BUNDLE_NAME = "org.jkiss.bundle.lightcouch";

    private final CouchDBDataSource dataSource;
    private Version serverVersion;

    public CouchDBDataSourceInfo(CouchDBDataSource dataSource) {
        this.dataSource = dataSource;
    }

    @Override
    public String getDatabaseProductName() {
        return "CouchDB";
    }

    @Override
    public String getDatabaseProductVersion() {
        // The first call contacts the server through getDatabaseVersion.
        return getDatabaseVersion().toString();
    }

    private Bundle getDriverBundle() {
        Bundle bundle = Platform.getBundle(DRIVER_BUNDLE_NAME);
        if (bundle == null) {
            // An unchecked exception is thrown instead of returning null, so getDriverVersion
            // fails when the bundle is absent.
            throw new IllegalStateException("CouchDB driver bundle '" + DRIVER_BUNDLE_NAME + "' not found");
        }
        return bundle;
    }

    @Override
    public Version getDatabaseVersion() {
        // Only the first call queries the server; later calls return the stored value.
        if (serverVersion == null) {
            // The OSGi Version constructor parses major.minor.micro.qualifier and throws
            // IllegalArgumentException for text that is not in that form.
            serverVersion = new Version(dataSource.getDefaultInstance().getClient().context().serverVersion());
        }
        return serverVersion;
    }

    @Override
    public String getDriverName() {
        return "LightCouch";
    }

    @Override
    public String getDriverVersion() {
        return getDriverBundle().getVersion().toString();
    }

    @Override
    public String getSchemaTerm() {
        // Null declares that there is no schema level; the catalog term below maps CouchDB
        // databases to catalogs.
        return null;
    }

    @Override
    public String getProcedureTerm() {
        return null;
    }

    @Override
    public String getCatalogTerm() {
        return "Database";
    }

    @Override
    public boolean supportsIndexes() {
        return true;
    }

    @Override
    public Collection<DBPTransactionIsolation> getSupportedTransactionsIsolation() {
        // Null means that no transaction isolation levels are reported.
        return null;
    }

    @Override
    public boolean supportsResultSetLimit() {
        return true;
    }

    @Override
    public boolean supportsResultSetScroll() {
        return true;
    }

    @Override
    public boolean supportsMultipleResults() {
        return false;
    }

    @Override
    public boolean isDynamicMetadata() {
        return true;
    }
}
