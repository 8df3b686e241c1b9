// Stand-in for the host platform's API: only what the plug-in calls.
package org.jkiss.dbeaver.model.connection;

public class DBPConnectionConfiguration {
    private final String hostName;
    private final String hostPort;
    private final String databaseName;
    private final String userName;
    private final String userPassword;

    /**
     * Values are fixed by this constructor; the platform class is filled through setters instead.
     */
    public DBPConnectionConfiguration(String hostName, String hostPort, String databaseName, String userName, String userPassword) {
        this.hostName = hostName;
        this.hostPort = hostPort;
        this.databaseName = databaseName;
        this.userName = userName;
        this.userPassword = userPassword;
    }

    public String getHostName() {
        return hostName;
    }

    public String getHostPort() {
        return hostPort;
    }

    public String getDatabaseName() {
        return databaseName;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserPassword() {
        return userPassword;
    }
}
