// Stand-in for the host platform's API: only what the plug-in calls.
package org.jkiss.dbeaver.model.exec;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;

public class DBExecUtils {
    public interface ContextInitializer {
        void initContext(DBCExecutionContext context) throws DBException;
    }

    public static void tryOpenContext(DBCExecutionContext context, ContextInitializer initializer) throws DBException {
        initializer.initContext(context);
    }

    /**
     * Empty in this stub, and so is finishContextInitiation; the platform uses this pair to record
     * which container is having its context set up.
     */
    public static void startContextInitiation(DBPDataSourceContainer container) {
    }

    public static void finishContextInitiation(DBPDataSourceContainer container) {
    }
}
