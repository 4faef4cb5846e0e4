/*
 * Stand-in for SAP JCo 3 (com.sap.conn.jco), which no registry serves: a small working replacement
 * with the members the report server calls, answered by the in-process LocalSAPSystem.
 */
package com.sap.conn.jco;

/**
 * A failure of the SAP system or of the connection to it.
 */
public class JCoException extends Exception {
    private static final long serialVersionUID = 1L;

    /**
     * Only a message is kept here, while JCo's own exception also carries an error group and key.
     */
    public JCoException(String message) {
        super(message);
    }
}
