package com.fr.data.impl;

import com.fr.base.TableData;
import com.fr.data.AbstractDataModel;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.DataModel;
import com.fr.script.Calculator;
import com.fr.stable.ParameterProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A data set whose columns and rows are kept in the definition itself (and in its XML).
 * Serializable: FineBI sends one as Java-serialized bytes.
 */
public class EmbeddedTableData implements TableData {

    private static final long serialVersionUID = 1L;

    private String name;
    private List<String> columnNames = new ArrayList<String>();
    private List<Class> columnClasses = new ArrayList<Class>();
    // Each row is a List of values, in column order.
    private List rowData = new ArrayList();

    public EmbeddedTableData() {
    }

    public void addColumn(String columnName, Class columnClass) {
        columnNames.add(columnName);
        // A null class is stored as Object, so writeXML can always call getName on it.
        columnClasses.add(columnClass == null ? Object.class : columnClass);
    }

    /**
     * Adds one row; the list is kept as given.
     */
    public void addRow(List row) {
        // A null row is allowed: its cells read as null and it is written as an empty R.
        rowData.add(row);
    }

    /**
     * Replaces columns and rows: the columns get these names, the rows are this list (kept, not
     * copied; rows given as Object[] are turned into Lists in it), and the data set takes the name.
     */
    public void addColumnNameAndData(String[] names, List rows, String name) {
        columnNames.clear();
        columnClasses.clear();
        // With null names there are no columns; every column is typed Object.
        for (int i = 0; names != null && i < names.length; i++) {
            addColumn(names[i], Object.class);
        }
        // The given list is kept and changed in place, so it must accept set when it holds
        // Object[] rows.
        this.rowData = rows == null ? new ArrayList() : rows;
        for (int i = 0; i < rowData.size(); i++) {
            Object row = rowData.get(i);
            if (row instanceof Object[]) {
                // getValueAt, writeXML and clone cast each row to List, so arrays are converted
                // here; the ArrayList lets the row grow.
                rowData.set(i, new ArrayList(Arrays.asList((Object[]) row)));
            }
        }
        this.name = name;
    }

    /**
     * The name given with addColumnNameAndData (a procedure result's name), or null.
     */
    public String getName() {
        return name;
    }

    /**
     * The rows, each a List of values.
     */
    public List getRowData() {
        return rowData;
    }

    public int getColumnCount() {
        return columnNames.size();
    }

    public String getColumnName(int columnIndex) {
        // An index out of range gives null rather than an exception.
        return columnIndex >= 0 && columnIndex < columnNames.size() ? columnNames.get(columnIndex) : null;
    }

    public int getRowCount() {
        return rowData.size();
    }

    /**
     * The value at a cell; null outside the table or past the end of a short row.
     */
    public Object getValueAt(int rowIndex, int columnIndex) {
        if (rowIndex < 0 || rowIndex >= rowData.size() || columnIndex < 0) {
            return null;
        }
        List row = (List) rowData.get(rowIndex);
        return row != null && columnIndex < row.size() ? row.get(columnIndex) : null;
    }

    public DataModel createDataModel(Calculator calculator) {
        // The model reads this object live, so rows added after it is made are seen.
        return new EmbeddedDataModel(this);
    }

    /**
     * The name is ignored; the same model comes back.
     */
    public DataModel createDataModel(Calculator calculator, String name) {
        return createDataModel(calculator);
    }

    /**
     * The flag is ignored; the same model comes back.
     */
    public DataModel createDataModel(Calculator calculator, int execWithOutCalculate) {
        return createDataModel(calculator);
    }

    public ParameterProvider[] getParameters(Calculator calculator) {
        // Embedded data takes no parameters.
        return new ParameterProvider[0];
    }

    /**
     * Reads Columns (Column name/class) and Rows (R of V values); replaces what was there.
     */
    public void readXML(XMLableReader reader) {
        if (!reader.isChildNode()) {
            return;
        }
        String tag = reader.getTagName();
        if ("Columns".equals(tag)) {
            columnNames.clear();
            columnClasses.clear();
            reader.readXMLObject(new XMLReadable() {
                public void readXML(XMLableReader r) {
                    if (r.isChildNode() && "Column".equals(r.getTagName())) {
                        // A missing or unloadable class becomes Object.
                        addColumn(r.getAttrAsString("name", null), loadClass(r.getAttrAsString("class", null)));
                    }
                }
            });
        } else if ("Rows".equals(tag)) {
            // A new list rather than clear, so a list given to addColumnNameAndData is left as it
            // was.
            rowData = new ArrayList();
            reader.readXMLObject(new XMLReadable() {
                public void readXML(XMLableReader r) {
                    if (r.isChildNode() && "R".equals(r.getTagName())) {
                        final List row = new ArrayList();
                        r.readXMLObject(new XMLReadable() {
                            public void readXML(XMLableReader v) {
                                if (v.isChildNode() && "V".equals(v.getTagName())) {
                                    row.add(readValue(v));
                                }
                            }
                        });
                        // The row is added after its V children are read; an R with no V gives an
                        // empty row, not null.
                        rowData.add(row);
                    }
                }
            });
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("Columns");
        for (int i = 0; i < columnNames.size(); i++) {
            writer.startTAG("Column").attr("name", columnNames.get(i))
                    .attr("class", columnClasses.get(i).getName()).end();
        }
        writer.end();
        writer.startTAG("Rows");
        for (int i = 0; i < rowData.size(); i++) {
            writer.startTAG("R");
            List row = (List) rowData.get(i);
            // A null row is written as an empty R and reads back as an empty list.
            for (int j = 0; row != null && j < row.size(); j++) {
                writeValue(writer, row.get(j));
            }
            writer.end();
        }
        writer.end();
    }

    /**
     * A value is written as text with its class when it is not a String; null is marked.
     */
    private static void writeValue(XMLPrintWriter writer, Object value) {
        writer.startTAG("V");
        if (value == null) {
            // null is marked by an attribute so it is told apart from an empty String, which has
            // no class and empty text.
            writer.attr("null", true);
        } else if (value instanceof java.util.Date) {
            // Dates are written as epoch milliseconds with their runtime class, which readValue
            // rebuilds through the long constructor.
            writer.attr("class", value.getClass().getName()).textNode(String.valueOf(((java.util.Date) value).getTime()));
        } else {
            if (!(value instanceof String)) {
                // A String gets no class; readValue treats a missing class as String.
                writer.attr("class", value.getClass().getName());
            }
            // A class readValue does not list, such as Character, comes back as its toString text.
            writer.textNode(value.toString());
        }
        writer.end();
    }

    private static Object readValue(XMLableReader reader) {
        if (reader.getAttrAsBoolean("null", false)) {
            return null;
        }
        String text = reader.getElementValue();
        // An element with no text reads as "", so an empty String comes back empty, not null.
        text = text == null ? "" : text;
        String cls = reader.getAttrAsString("class", null);
        if (cls == null || "java.lang.String".equals(cls)) {
            return text;
        }
        try {
            if ("java.lang.Integer".equals(cls)) {
                // trim tolerates whitespace around the written number.
                return Integer.valueOf(text.trim());
            } else if ("java.lang.Long".equals(cls)) {
                return Long.valueOf(text.trim());
            } else if ("java.lang.Double".equals(cls)) {
                return Double.valueOf(text.trim());
            } else if ("java.lang.Float".equals(cls)) {
                return Float.valueOf(text.trim());
            } else if ("java.lang.Short".equals(cls)) {
                return Short.valueOf(text.trim());
            } else if ("java.lang.Byte".equals(cls)) {
                return Byte.valueOf(text.trim());
            } else if ("java.lang.Boolean".equals(cls)) {
                // Boolean.valueOf never throws; any text other than "true", ignoring case, gives
                // false.
                return Boolean.valueOf(text.trim());
            } else if ("java.math.BigDecimal".equals(cls)) {
                return new BigDecimal(text.trim());
            } else if ("java.math.BigInteger".equals(cls)) {
                return new BigInteger(text.trim());
            } else if ("java.sql.Timestamp".equals(cls)) {
                // These parse the epoch milliseconds writeValue stores for dates.
                return new java.sql.Timestamp(Long.parseLong(text.trim()));
            } else if ("java.sql.Date".equals(cls)) {
                return new java.sql.Date(Long.parseLong(text.trim()));
            } else if ("java.sql.Time".equals(cls)) {
                return new java.sql.Time(Long.parseLong(text.trim()));
            } else if ("java.util.Date".equals(cls)) {
                return new java.util.Date(Long.parseLong(text.trim()));
            }
        } catch (NumberFormatException e) {
            // a damaged number stays as its text
        }
        // Unknown class names and numbers that fail to parse both come back as the text.
        return text;
    }

    /**
     * A column class by name; Object when it is absent or can't be loaded.
     */
    private static Class loadClass(String className) {
        if (className == null) {
            return Object.class;
        }
        try {
            // One-argument forName uses this class's loader; a class that loader cannot see
            // becomes Object.
            return Class.forName(className);
        } catch (ClassNotFoundException | LinkageError e) {
            return Object.class;
        }
    }

    /**
     * Copies the column lists and each row list (the values themselves are shared).
     */
    public Object clone() throws CloneNotSupportedException {
        EmbeddedTableData cloned = (EmbeddedTableData) super.clone();
        cloned.columnNames = new ArrayList<String>(columnNames);
        cloned.columnClasses = new ArrayList<Class>(columnClasses);
        // Each row list is copied so adding to a clone's row leaves this one unchanged; null rows
        // stay null.
        cloned.rowData = new ArrayList();
        for (int i = 0; i < rowData.size(); i++) {
            Object row = rowData.get(i);
            cloned.rowData.add(row == null ? null : new ArrayList((List) row));
        }
        return cloned;
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof EmbeddedTableData)) {
            return false;
        }
        EmbeddedTableData other = (EmbeddedTableData) obj;
        // The name and column classes are not compared.
        return ComparatorUtils.equals(columnNames, other.columnNames) && ComparatorUtils.equals(rowData, other.rowData);
    }

    public int hashCode() {
        // Uses only column names, which equals compares, so it agrees with equals.
        return columnNames.hashCode();
    }

    /**
     * The model of an embedded data set reads straight from it.
     */
    private static class EmbeddedDataModel extends AbstractDataModel {
        private final EmbeddedTableData data;

        EmbeddedDataModel(EmbeddedTableData data) {
            // Holds the data set itself, not a copy.
            this.data = data;
        }

        public int getColumnCount() {
            return data.getColumnCount();
        }

        public String getColumnName(int columnIndex) {
            return data.getColumnName(columnIndex);
        }

        public int getRowCount() {
            return data.getRowCount();
        }

        public Object getValueAt(int rowIndex, int columnIndex) {
            return data.getValueAt(rowIndex, columnIndex);
        }

        public void release() {
        }
    }
}
