// Stand-in for the host platform's API: only what the plug-in calls.
package org.jkiss.dbeaver.model;

import java.util.Collection;

import org.osgi.framework.Version;

public interface DBPDataSourceInfo {
    String getDatabaseProductName();

    String getDatabaseProductVersion();

    Version getDatabaseVersion();

    String getDriverName();

    String getDriverVersion();

    String getSchemaTerm();

    String getProcedureTerm();

    String getCatalogTerm();

    boolean supportsIndexes();

    Collection<DBPTransactionIsolation> getSupportedTransactionsIsolation();

    boolean supportsResultSetLimit();

    boolean supportsResultSetScroll();

    boolean supportsMultipleResults();

    boolean isDynamicMetadata();
}
