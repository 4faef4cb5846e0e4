/*
 * Stand-in for SAP JCo 3 (com.sap.conn.jco), which no registry serves: a small working replacement
 * with the members the report server calls, answered by the in-process LocalSAPSystem.
 */
package com.sap.conn.jco;

/**
 * The metadata of a parameter list.
 */
public class JCoListMetaData extends JCoMetaData {

    public JCoListMetaData(String name) {
        super(name);
    }
}
