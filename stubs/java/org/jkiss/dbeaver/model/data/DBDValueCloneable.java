// Stand-in for the host platform's API: only what the plug-in calls.
package org.jkiss.dbeaver.model.data;

import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public interface DBDValueCloneable extends DBDValue {
    DBDValueCloneable cloneValue(DBRProgressMonitor monitor) throws DBCException;
}
