/*
 * Stand-in for SAP JCo 3 (com.sap.conn.jco), which no registry serves: a small working replacement
 * with the members the report server calls, answered by the in-process LocalSAPSystem.
 */
package com.sap.conn.jco;

/**
 * Named fields with values: a structure, a parameter list, or the current row of a table.
 * A STRUCTURE field holds a JCoStructure, a TABLE field a JCoTable.
 */
public abstract class JCoRecord {

    protected final JCoMetaData metaData;

    protected JCoRecord(JCoMetaData metaData) {
        this.metaData = metaData;
    }

    /**
     * The values of the record now read and written.
     */
    protected abstract Object[] values();

    /**
     * A new record's values: empty structures and tables for those fields.
     */
    protected Object[] newValues() {
        Object[] values = new Object[metaData.getFieldCount()];
        for (int i = 0; i < values.length; i++) {
            if (metaData.isStructure(i)) {
                values[i] = new JCoStructure(metaData.getRecordMetaData(i));
            } else if (metaData.isTable(i)) {
                values[i] = new JCoTable(metaData.getRecordMetaData(i));
            }
        }
        return values;
    }

    public JCoMetaData getMetaData() {
        return metaData;
    }

    public int getFieldCount() {
        return metaData.getFieldCount();
    }

    private int index(String name) {
        int index = metaData.indexOf(name);
        if (index < 0) {
            // Here an unknown name throws IllegalArgumentException. JCo throws a
            // JCoRuntimeException with this message.
            throw new IllegalArgumentException("Field " + name + " not a member of " + metaData.getName());
        }
        return index;
    }

    public Object getValue(int index) {
        return values()[index];
    }

    public Object getValue(String name) {
        return getValue(index(name));
    }

    public String getString(int index) {
        Object value = getValue(index);
        return value == null ? "" : value.toString();
    }

    public String getString(String name) {
        return getString(index(name));
    }

    public void setValue(int index, Object value) {
        // The object is stored as given, with no conversion to the field's type, unlike JCo.
        values()[index] = value;
    }

    public void setValue(String name, Object value) {
        setValue(index(name), value);
    }

    public JCoTable getTable(String name) {
        return (JCoTable) getValue(name);
    }

    public JCoStructure getStructure(String name) {
        return (JCoStructure) getValue(name);
    }

    /**
     * The class of the field's values: com.sap.conn.jco.JCoStructure / JCoTable for those fields.
     */
    public String getClassNameOfValue(String name) {
        int index = index(name);
        if (metaData.isStructure(index)) {
            return JCoStructure.class.getName();
        }
        if (metaData.isTable(index)) {
            return JCoTable.class.getName();
        }
        String type = metaData.getTypeAsString(index);
        if (type.startsWith("INT")) {
            return Integer.class.getName();
        }
        if ("FLOAT".equals(type) || type.startsWith("DECF")) {
            return Double.class.getName();
        }
        if ("BCD".equals(type)) {
            return java.math.BigDecimal.class.getName();
        }
        if ("DATE".equals(type) || "TIME".equals(type)) {
            return java.util.Date.class.getName();
        }
        if ("BYTE".equals(type) || "XSTRING".equals(type)) {
            return byte[].class.getName();
        }
        return String.class.getName();
    }

    public JCoFieldIterator getFieldIterator() {
        return new JCoFieldIterator(this);
    }

    public JCoRecordFieldIterator getRecordFieldIterator() {
        return new JCoRecordFieldIterator(this);
    }
}
