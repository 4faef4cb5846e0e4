/*
 * Stand-in for SAP JCo 3 (com.sap.conn.jco), which no registry serves: a small working replacement
 * with the members the report server calls, answered by the in-process LocalSAPSystem.
 */
package com.sap.conn.jco;

/**
 * The fields of the current row of a table.
 */
public class JCoRecordFieldIterator extends JCoFieldIterator {

    JCoRecordFieldIterator(JCoRecord record) {
        super(record);
    }

    public JCoRecordField nextRecordField() {
        return new JCoRecordField(record, next++);
    }
}
