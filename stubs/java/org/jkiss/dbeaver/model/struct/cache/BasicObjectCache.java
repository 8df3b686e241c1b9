// Stand-in for the host platform's API: only what the plug-in calls.
package org.jkiss.dbeaver.model.struct.cache;

import java.util.ArrayList;
import java.util.List;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSObject;

/**
 * A plain cached list of objects; subclasses load it in getAllObjects.
 */
public abstract class BasicObjectCache<OWNER, OBJECT extends DBSObject> {
    private List<OBJECT> objects = new ArrayList<>();
    private boolean fullyCached;

    public abstract List<OBJECT> getAllObjects(DBRProgressMonitor monitor, OWNER owner) throws DBException;

    public OBJECT getObject(DBRProgressMonitor monitor, OWNER owner, String name) throws DBException {
        for (OBJECT object : getAllObjects(monitor, owner)) {
            // Matches the exact, case-sensitive name by scanning a freshly loaded list, while the
            // platform's caches look names up in a map and can ignore case.
            if (object.getName().equals(name)) {
                return object;
            }
        }
        return null;
    }

    public List<OBJECT> getCachedObjects() {
        return objects;
    }

    public void setCache(List<OBJECT> objects) {
        this.objects = objects;
        this.fullyCached = true;
    }

    public boolean isFullyCached() {
        return fullyCached;
    }

    public void clearCache() {
        this.objects = new ArrayList<>();
        this.fullyCached = false;
    }
}
