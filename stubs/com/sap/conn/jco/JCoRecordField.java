/*
 * Stand-in for SAP JCo 3 (com.sap.conn.jco), which no registry serves: a small working replacement
 * with the members the report server calls, answered by the in-process LocalSAPSystem.
 */
package com.sap.conn.jco;

/**
 * A field of the current row of a table (or of a structure).
 */
public class JCoRecordField extends JCoField {

    JCoRecordField(JCoRecord record, int index) {
        super(record, index);
    }
}
