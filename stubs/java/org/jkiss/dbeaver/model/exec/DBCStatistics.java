// Stand-in for the host platform's API: only what the plug-in calls.
package org.jkiss.dbeaver.model.exec;

public class DBCStatistics {
    private long rowsFetched;
    private long rowsUpdated;

    public void addRowsFetched(long rows) {
        rowsFetched += rows;
    }

    public long getRowsFetched() {
        return rowsFetched;
    }

    public void addRowsUpdated(long rows) {
        rowsUpdated += rows;
    }

    public long getRowsUpdated() {
        return rowsUpdated;
    }
}
