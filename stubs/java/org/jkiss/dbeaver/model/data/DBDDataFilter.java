// Stand-in for the host platform's API: only what the plug-in calls.
package org.jkiss.dbeaver.model.data;

/**
 * The condition a user types into the filter box.
 */
public class DBDDataFilter {
    private final String where;

    public DBDDataFilter(String where) {
        this.where = where;
    }

    public String getWhere() {
        return where;
    }

    public boolean hasConditions() {
        return where != null && !where.isBlank();
    }
}
