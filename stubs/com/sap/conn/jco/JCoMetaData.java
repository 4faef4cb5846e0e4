/*
 * Stand-in for SAP JCo 3 (com.sap.conn.jco), which no registry serves: a small working replacement
 * with the members the report server calls, answered by the in-process LocalSAPSystem.
 */
package com.sap.conn.jco;

import java.util.ArrayList;
import java.util.List;

/**
 * The fields of a record: name, ABAP type (CHAR, NUM, INT, FLOAT, BCD, DATE, TIME, STRING, XSTRING,
 * STRUCTURE, TABLE ...), description, and for a structure or table the fields of its records.
 */
public class JCoMetaData {

    private final String name;
    private final List<String> names = new ArrayList<String>();
    private final List<String> types = new ArrayList<String>();
    private final List<String> descriptions = new ArrayList<String>();
    private final List<JCoMetaData> recordMetaData = new ArrayList<JCoMetaData>();

    public JCoMetaData(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Adds a plain field.
     */
    public JCoMetaData add(String fieldName, String type, String description) {
        return add(fieldName, type, description, null);
    }

    /**
     * Adds a field; a STRUCTURE or TABLE field has the metadata of its records.
     */
    public JCoMetaData add(String fieldName, String type, String description, JCoMetaData record) {
        names.add(fieldName);
        types.add(type);
        descriptions.add(description == null ? "" : description);
        recordMetaData.add(record);
        return this;
    }

    public int getFieldCount() {
        return names.size();
    }

    public String getName(int index) {
        return names.get(index);
    }

    public String getTypeAsString(int index) {
        return types.get(index);
    }

    public String getDescription(int index) {
        return descriptions.get(index);
    }

    public JCoMetaData getRecordMetaData(int index) {
        return recordMetaData.get(index);
    }

    /**
     * The position of the field, -1 when there is none.
     */
    public int indexOf(String fieldName) {
        for (int i = 0; i < names.size(); i++) {
            if (names.get(i).equalsIgnoreCase(fieldName)) {
                return i;
            }
        }
        return -1;
    }

    public boolean isStructure(int index) {
        return "STRUCTURE".equals(types.get(index));
    }

    public boolean isTable(int index) {
        return "TABLE".equals(types.get(index));
    }
}
