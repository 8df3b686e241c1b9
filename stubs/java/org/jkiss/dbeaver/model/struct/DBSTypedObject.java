// Stand-in for the host platform's API: only what the plug-in calls.
package org.jkiss.dbeaver.model.struct;

import org.jkiss.dbeaver.model.DBPDataKind;

public interface DBSTypedObject {
    DBPDataKind getDataKind();
}
