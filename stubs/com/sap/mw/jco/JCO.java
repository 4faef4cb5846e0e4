/*
 * Stand-in for SAP JCo 2 (com.sap.mw.jco.JCO), which no registry serves. The report server takes
 * this path only on a Java older than 5, so on Java 17 nothing reaches it: the types are here for
 * compiling, and each call says JCo 2 is not available.
 */
package com.sap.mw.jco;

public class JCO {

    private JCO() {
    }

    private static UnsupportedOperationException missing() {
        return new UnsupportedOperationException("SAP JCo 2 is not available; JCo 3 is used on this Java");
    }

    /**
     * JCo 2 returns a client to connect here; this stub always throws
     * UnsupportedOperationException, as every other call below does.
     */
    public static Client createClient(String client, String user, String password, String language,
                                      String host, String systemNumber) {
        throw missing();
    }

    public static class Client {
        public void connect() {
            throw missing();
        }

        public void disconnect() {
            throw missing();
        }

        public void execute(Function function) {
            throw missing();
        }
    }

    public static class Repository {
        public Repository(String name, Client client) {
            throw missing();
        }

        public Object getFunctionTemplate(String name) {
            throw missing();
        }
    }

    public static class Function {
    }

    public static class MetaData {
        public String getName(int index) {
            throw missing();
        }
    }

    public static class Field {
        public String getString() {
            throw missing();
        }
    }

    public static class FieldIterator {
        public Field nextField() {
            throw missing();
        }
    }

    public static class Record {
        public int getFieldCount() {
            throw missing();
        }

        public MetaData getMetaData() {
            throw missing();
        }

        public Object getValue(String name) {
            throw missing();
        }

        public String getString(int index) {
            throw missing();
        }

        public void setValue(Object value, String name) {
            throw missing();
        }

        public void setValue(Object value, int index) {
            throw missing();
        }

        public Table getTable(String name) {
            throw missing();
        }

        public FieldIterator fields() {
            throw missing();
        }
    }

    public static class ParameterList extends Record {
    }

    public static class Table extends Record {
        public int getNumRows() {
            throw missing();
        }

        public void setRow(int row) {
            throw missing();
        }

        public boolean nextRow() {
            throw missing();
        }

        public void appendRow() {
            throw missing();
        }

        public void appendRows(int count) {
            throw missing();
        }

        public void clear() {
            throw missing();
        }
    }
}
