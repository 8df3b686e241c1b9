// Stand-in for the host platform's API: only what the plug-in calls.
package org.jkiss.utils;

import java.util.HashMap;

public class IntKeyMap<V> extends HashMap<Integer, V> {
}
