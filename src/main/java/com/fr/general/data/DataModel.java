package com.fr.general.data;

/**
 * A table of values read from a data set: named columns and indexed rows.
 */
public interface DataModel {

    /**
     * A model with no columns and no rows.
     */
    DataModel EMPTY_DATAMODEL = new DataModel() {
        // This shared model holds no state, so any caller may use it and release it any number of
        // times.
        public int getColumnCount() {
            return 0;
        }

        public String getColumnName(int columnIndex) {
            return null;
        }

        public int getRowCount() {
            return 0;
        }

        // Any index gives null and nothing throws, though the model has no rows.
        public Object getValueAt(int rowIndex, int columnIndex) {
            return null;
        }

        public boolean hasRow(int rowIndex) {
            return false;
        }

        public void release() {
        }
    };

    int getColumnCount() throws TableDataException;

    String getColumnName(int columnIndex) throws TableDataException;

    int getRowCount() throws TableDataException;

    Object getValueAt(int rowIndex, int columnIndex) throws TableDataException;

    /**
     * True when a row with this index exists; lets lazy models read only as far as asked.
     */
    boolean hasRow(int rowIndex) throws TableDataException;

    /**
     * Frees what the model holds (result sets, connections, caches).
     */
    void release() throws Exception;
}
