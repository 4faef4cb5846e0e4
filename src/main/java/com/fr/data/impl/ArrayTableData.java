package com.fr.data.impl;

import com.fr.data.AbstractDataModel;
import com.fr.data.AbstractParameterTableData;
import com.fr.general.data.DataModel;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * A data set of rows given in memory (rows may be shorter than the column list: the missing cells
 * are empty).
 */
public class ArrayTableData extends AbstractParameterTableData {

    private static final long serialVersionUID = 1L;

    private String[] columnNames;
    private Object[][] data;

    public ArrayTableData(String[] columnNames, Object[][] data) {
        // Null arguments become empty arrays, so the model shows no columns or rows instead of
        // failing.
        this.columnNames = columnNames == null ? new String[0] : columnNames;
        this.data = data == null ? new Object[0][] : data;
    }

    public DataModel createDataModel(Calculator calculator) {
        // The model reads the arrays directly, so later changes to them show in it. The calculator
        // is not used.
        return new AbstractDataModel() {
            public int getColumnCount() {
                return columnNames.length;
            }

            public String getColumnName(int columnIndex) {
                return columnNames[columnIndex];
            }

            public int getRowCount() {
                return data.length;
            }

            public Object getValueAt(int rowIndex, int columnIndex) {
                // A row may be null or shorter than columnNames, and such cells read as null.
                Object[] row = data[rowIndex];
                return row == null || columnIndex < 0 || columnIndex >= row.length ? null : row[columnIndex];
            }

            // There is nothing to release, because the rows stay in memory.
            public void release() {
            }
        };
    }

    /**
     * The rows are not kept in templates.
     */
    public void readXML(XMLableReader reader) {
        super.readXML(reader);
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
    }
}
