package com.fr.form.data;

import com.fr.data.core.DataCoreUtils;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRLogger;
import com.fr.general.data.DataModel;
import com.fr.script.Calculator;
import com.fr.stable.FCloneable;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;

/**
 * A widget value taken from a data set: the data set's name and, when given, one column; the
 * value is that column's first value, or the whole first row without a column.
 */
public class DataTableConfig implements XMLable, FCloneable {

    /**
     * The file's comments describe a single column when one is given, or else the whole first row.
     */
    private static final long serialVersionUID = 1L;

    private String tableDataName;
    private String columnName;

    public DataTableConfig() {
    }

    public DataTableConfig(String tableDataName, String columnName) {
        this.tableDataName = tableDataName;
        this.columnName = columnName;
    }

    public String getTableDataName() {
        return tableDataName;
    }

    public void setTableName(String tableDataName) {
        this.tableDataName = tableDataName;
    }

    public String getColumnName() {
        return columnName;
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    /**
     * The value of the data set now (read live through the calculator); null when there is none.
     */
    public Object createAttrResult(Calculator c) {
        // Null when the data set can't be got for this calculator.
        DataModel dm = DataCoreUtils.getLiveDataModel(c, tableDataName);
        if (dm == null) {
            return null;
        }
        try {
            // A data set with no rows gives null, with or without a column.
            if (dm.getRowCount() <= 0) {
                return null;
            }
            int count = dm.getColumnCount();
            if (columnName != null) {
                for (int i = 0; i < count; i++) {
                    // Column names are matched ignoring case, and the first match wins. Only row 0
                    // is ever read.
                    if (columnName.equalsIgnoreCase(dm.getColumnName(i))) {
                        return dm.getValueAt(0, i);
                    }
                }
                // A named column that the data set lacks gives null, not the whole row.
                return null;
            }
            List<Object> row = new ArrayList<Object>();
            for (int i = 0; i < count; i++) {
                row.add(dm.getValueAt(0, i));
            }
            // For example, a data set with 3 columns gives an Object[3] holding row 0.
            return row.toArray();
        } catch (Exception e) {
            FRLogger.getLogger().error(e.getMessage(), e);
            return null;
        }
    }

    public void readXML(XMLableReader reader) {
        // Only a TableDataConfig child is read. The data set name is stored in the "tableName"
        // attribute, and a missing attribute reads as null.
        if (reader.isChildNode() && "TableDataConfig".equals(reader.getTagName())) {
            tableDataName = reader.getAttrAsString("tableName", null);
            columnName = reader.getAttrAsString("columnName", null);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("TableDataConfig");
        // A null field is written as no attribute, which reads back as null.
        if (tableDataName != null) {
            writer.attr("tableName", tableDataName);
        }
        if (columnName != null) {
            writer.attr("columnName", columnName);
        }
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public boolean equals(Object obj) {
        return obj instanceof DataTableConfig && ComparatorUtils.equals(tableDataName, ((DataTableConfig) obj).tableDataName)
                && ComparatorUtils.equals(columnName, ((DataTableConfig) obj).columnName);
    }

    public int hashCode() {
        // Only the data set name is hashed; configs that are equal still hash alike.
        return tableDataName == null ? 0 : tableDataName.hashCode();
    }
}
