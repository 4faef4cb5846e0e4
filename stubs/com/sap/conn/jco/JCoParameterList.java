/*
 * Stand-in for SAP JCo 3 (com.sap.conn.jco), which no registry serves: a small working replacement
 * with the members the report server calls, answered by the in-process LocalSAPSystem.
 */
package com.sap.conn.jco;

/**
 * The import, export or table parameters of a function.
 */
public class JCoParameterList extends JCoRecord {

    private final Object[] values;

    public JCoParameterList(JCoListMetaData metaData) {
        super(metaData);
        this.values = newValues();
    }

    protected Object[] values() {
        return values;
    }

    public JCoListMetaData getListMetaData() {
        return (JCoListMetaData) metaData;
    }
}
