/*
 * Stand-in for SAP JCo 3 (com.sap.conn.jco), which no registry serves: a small working replacement
 * with the members the report server calls, answered by the in-process LocalSAPSystem.
 */
package com.sap.conn.jco;

import java.util.Properties;

/**
 * A configured logon to a system: host, system number, client, user, password, language.
 */
public class JCoDestination {

    private final String name;
    private final Properties properties;
    private final LocalSAPSystem system;

    JCoDestination(String name, Properties properties, LocalSAPSystem system) {
        this.name = name;
        this.properties = properties;
        this.system = system;
    }

    public String getDestinationName() {
        return name;
    }

    public String getApplicationServerHost() {
        return properties.getProperty("jco.client.ashost");
    }

    public String getClient() {
        return properties.getProperty("jco.client.client");
    }

    public String getUser() {
        return properties.getProperty("jco.client.user");
    }

    /**
     * Logs on and gives the system's function definitions.
     */
    public JCoRepository getRepository() throws JCoException {
        checkLogon();
        return new JCoRepository(system);
    }

    void checkLogon() throws JCoException {
        system.logon(properties.getProperty("jco.client.client"), properties.getProperty("jco.client.user"),
                properties.getProperty("jco.client.passwd"));
    }
}
