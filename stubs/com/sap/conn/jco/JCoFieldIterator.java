/*
 * Stand-in for SAP JCo 3 (com.sap.conn.jco), which no registry serves: a small working replacement
 * with the members the report server calls, answered by the in-process LocalSAPSystem.
 */
package com.sap.conn.jco;

/**
 * The fields of a record in order.
 */
public class JCoFieldIterator {

    protected final JCoRecord record;
    protected int next = 0;

    JCoFieldIterator(JCoRecord record) {
        this.record = record;
    }

    public boolean hasNextField() {
        return next < record.getFieldCount();
    }

    public JCoField nextField() {
        return new JCoField(record, next++);
    }
}
