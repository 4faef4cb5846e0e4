/*
 * Stand-in for SAP JCo 3 (com.sap.conn.jco), which no registry serves: a small working replacement
 * with the members the report server calls, answered by the in-process LocalSAPSystem.
 */
package com.sap.conn.jco;

/**
 * A field of a record.
 */
public class JCoField {

    protected final JCoRecord record;
    protected final int index;

    JCoField(JCoRecord record, int index) {
        this.record = record;
        this.index = index;
    }

    public String getName() {
        return record.getMetaData().getName(index);
    }

    public String getTypeAsString() {
        return record.getMetaData().getTypeAsString(index);
    }

    public String getDescription() {
        return record.getMetaData().getDescription(index);
    }

    public String getClassNameOfValue() {
        return record.getClassNameOfValue(getName());
    }

    public Object getValue() {
        return record.getValue(index);
    }

    public String getString() {
        return record.getString(index);
    }
}
