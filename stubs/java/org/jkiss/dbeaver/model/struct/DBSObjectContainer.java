// Stand-in for the host platform's API: only what the plug-in calls.
package org.jkiss.dbeaver.model.struct;

import java.util.Collection;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public interface DBSObjectContainer extends DBSObject {
    Collection<? extends DBSObject> getChildren(DBRProgressMonitor monitor) throws DBException;

    DBSObject getChild(DBRProgressMonitor monitor, String childName) throws DBException;

    Class<? extends DBSObject> getPrimaryChildType(DBRProgressMonitor monitor) throws DBException;

    /**
     * The platform interface declares bit-flag constants for this scope argument; this stub
     * declares none of them.
     */
    void cacheStructure(DBRProgressMonitor monitor, int scope) throws DBException;
}
