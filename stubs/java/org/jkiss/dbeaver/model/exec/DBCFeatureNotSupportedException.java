// Stand-in for the host platform's API: only what the plug-in calls.
package org.jkiss.dbeaver.model.exec;

public class DBCFeatureNotSupportedException extends DBCException {
    public DBCFeatureNotSupportedException() {
        super("Feature not supported");
    }
}
