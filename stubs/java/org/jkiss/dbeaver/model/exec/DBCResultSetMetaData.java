// Stand-in for the host platform's API: only what the plug-in calls.
package org.jkiss.dbeaver.model.exec;

import java.util.List;

public interface DBCResultSetMetaData {
    List<? extends DBCAttributeMetaData> getAttributes();
}
