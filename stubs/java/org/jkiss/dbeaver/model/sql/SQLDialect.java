// Stand-in for the host platform's API: only what the plug-in calls.
package org.jkiss.dbeaver.model.sql;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.DBPIdentifierCase;
import org.jkiss.dbeaver.model.DBPKeywordType;
import org.jkiss.dbeaver.model.data.DBDDataFilter;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSTypedObject;

public interface SQLDialect {
    String getDialectId();

    String getDialectName();

    DBPKeywordType getKeywordType(String word);

    DBPIdentifierCase storesUnquotedCase();

    String addFiltersToQuery(DBRProgressMonitor monitor, DBPDataSource dataSource, String sql, DBDDataFilter dataFilter) throws DBException;

    String[][] getIdentifierQuoteStrings();

    boolean validIdentifierStart(char c);

    boolean supportsAliasInSelect();

    boolean supportsAliasInUpdate();

    boolean supportsSubqueries();

    String escapeScriptValue(DBSTypedObject attribute, Object value, String strValue);
}
