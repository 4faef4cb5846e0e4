/*
 * Stand-in for SAP JCo 3 (com.sap.conn.jco), which no registry serves: a small working replacement
 * with the members the report server calls, answered by the in-process LocalSAPSystem.
 */
package com.sap.conn.jco;

/**
 * A structure: one record.
 */
public class JCoStructure extends JCoRecord {

    private final Object[] values;

    public JCoStructure(JCoMetaData metaData) {
        super(metaData);
        this.values = newValues();
    }

    protected Object[] values() {
        return values;
    }
}
