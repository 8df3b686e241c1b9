// Stand-in for the host platform's API: only what the plug-in calls.
package org.jkiss.dbeaver.model.exec;

public enum DBCLogicalOperator {
    EQUALS, NOT_EQUALS, LESS, GREATER
}
