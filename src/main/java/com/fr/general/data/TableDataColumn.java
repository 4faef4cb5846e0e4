package com.fr.general.data;

import com.fr.general.ComparatorUtils;
import com.fr.general.FRLogger;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;

/**
 * A column of a data set, named either by its name or by "#n", the n-th column counted from 1.
 */
public class TableDataColumn implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;
    private static final String XML_ATTR = "columnName";

    private final String name;

    private TableDataColumn(String name) {
        this.name = name;
    }

    /**
     * The column for a name or "#n"; null for a null or empty name.
     */
    public static TableDataColumn createColumn(String name) {
        // Empty is folded into null, so every instance has a non-null, non-empty name, which
        // equals, hashCode and getColumnIndex rely on.
        return name == null || name.length() == 0 ? null : new TableDataColumn(name);
    }

    /**
     * The name the column was given, or null for no column.
     */
    public static String getColumnName(TableDataColumn column) {
        return column == null ? null : column.name;
    }

    /**
     * Reads the columnName attribute of the current element.
     */
    public static TableDataColumn readXML(XMLableReader reader) {
        // A missing attribute reads as null, which means no column.
        return createColumn(reader.getAttrAsString(XML_ATTR, null));
    }

    /**
     * Writes the columnName attribute on the element just started; nothing for no column.
     */
    public static void writeXML(XMLPrintWriter writer, TableDataColumn column) {
        if (column != null) {
            writer.attr(XML_ATTR, column.name);
        }
    }

    /**
     * The index of this column in the model (the name first as written, then in any letter case,
     * then as "#n"); -1 when the model has no such column.
     */
    public int getColumnIndex(DataModel model, Calculator calculator) {
        if (model == null) {
            return -1;
        }
        try {
            int count = model.getColumnCount();
            for (int i = 0; i < count; i++) {
                // Exact matches come first, so with columns "Id" and "ID" the name "ID" finds "ID"
                // even if "Id" is earlier.
                if (ComparatorUtils.equals(name, model.getColumnName(i))) {
                    return i;
                }
            }
            for (int i = 0; i < count; i++) {
                if (name.equalsIgnoreCase(model.getColumnName(i))) {
                    return i;
                }
            }
            // Checked after the names, so a column actually named "#2" wins over the second
            // column.
            if (name.matches("#\\d+")) {
                // "#1" gives index 0. With 2 columns, "#3" gives 2, which is not below 2, so -1;
                // "#0" gives -1.
                int index = Integer.parseInt(name.substring(1)) - 1;
                return index < count ? index : -1;
            }
        } catch (TableDataException e) {
            // A failure reading the model is logged and treated as no such column.
            FRLogger.getLogger().error(e.getMessage(), e);
        }
        return -1;
    }

    public Object clone() throws CloneNotSupportedException {
        // A shallow copy is enough, since the only field is a String that is never changed in
        // place.
        return super.clone();
    }

    public boolean equals(Object obj) {
        return obj instanceof TableDataColumn && ComparatorUtils.equals(name, ((TableDataColumn) obj).name);
    }

    public int hashCode() {
        // name is never null, because createColumn refuses null and empty names.
        return name.hashCode();
    }

    public String toString() {
        return name;
    }
}
