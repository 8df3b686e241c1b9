// Stand-in for the host platform's API: only what the plug-in calls.
package org.jkiss.dbeaver.model.data;

public interface DBDValue {
}
