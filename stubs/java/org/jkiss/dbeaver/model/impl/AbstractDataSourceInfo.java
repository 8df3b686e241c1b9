// Stand-in for the host platform's API: only what the plug-in calls.
package org.jkiss.dbeaver.model.impl;

import org.jkiss.dbeaver.model.DBPDataSourceInfo;

public abstract class AbstractDataSourceInfo implements DBPDataSourceInfo {
}
