/*
 * Stand-in for SAP JCo 3 (com.sap.conn.jco), which no registry serves: a small working replacement
 * with the members the report server calls, answered by the in-process LocalSAPSystem.
 */
package com.sap.conn.jco;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

/**
 * Finds destinations: the properties file NAME.jcoDestination in the working folder names the
 * host of the system (jco.client.ashost) and the logon.
 */
public class JCoDestinationManager {

    private JCoDestinationManager() {
    }

    public static JCoDestination getDestination(String name) throws JCoException {
        File file = new File(name + ".jcoDestination");
        if (!file.isFile()) {
            throw new JCoException("Destination " + name + " does not exist");
        }
        Properties properties = new Properties();
        try {
            InputStream in = new FileInputStream(file);
            try {
                properties.load(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            throw new JCoException("Destination " + name + " can't be read: " + e.getMessage());
        }
        String host = properties.getProperty("jco.client.ashost");
        LocalSAPSystem system = LocalSAPSystem.find(host, properties.getProperty("jco.client.sysnr"));
        if (system == null) {
            throw new JCoException("Connect to SAP gateway failed: partner '" + host + "' not reached");
        }
        return new JCoDestination(name, properties, system);
    }
}
