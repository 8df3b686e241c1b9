// Stand-in for the host platform's API: only what the plug-in calls.
package org.jkiss.dbeaver.model.impl.sql;

import org.jkiss.dbeaver.model.exec.DBCQueryTransformer;

public class QueryTransformerLimit implements DBCQueryTransformer {
    public QueryTransformerLimit(boolean supportsExtendedLimit, boolean supportsOffset) {
    }
}
