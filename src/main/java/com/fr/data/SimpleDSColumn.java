package com.fr.data;

import com.fr.general.ComparatorUtils;
import com.fr.general.data.TableDataColumn;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;

/**
 * A column of a named data set, used as a condition value: all the column's values.
 */
public class SimpleDSColumn implements XMLable, Serializable {

    private static final long serialVersionUID = 1L;

    private String dsName;
    private TableDataColumn column;

    public SimpleDSColumn() {
    }

    public String getDsName() {
        return dsName;
    }

    public TableDataColumn getColumn() {
        return column;
    }

    /**
     * Reads the dsName and columnName attributes of a SimpleDSColumn (or old AnDSColumn) element.
     */
    public void readXML(XMLableReader reader) {
        // Only the element's attributes are read; child elements are ignored.
        if (reader.isAttr()) {
            dsName = reader.getAttrAsString("dsName", null);
            // The column is read from the same element the data set name came from.
            column = TableDataColumn.readXML(reader);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("SimpleDSColumn").attr("dsName", dsName);
        // The column is written inside the SimpleDSColumn tag, before it is closed, so readXML
        // finds it on the same element.
        TableDataColumn.writeXML(writer, column);
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        // The copy is shallow: the column object is shared.
        return super.clone();
    }

    public boolean equals(Object obj) {
        return obj instanceof SimpleDSColumn && ComparatorUtils.equals(dsName, ((SimpleDSColumn) obj).dsName)
                && ComparatorUtils.equals(column, ((SimpleDSColumn) obj).column);
    }

    public int hashCode() {
        // The hash uses only dsName, which equal objects share.
        return dsName == null ? 0 : dsName.hashCode();
    }

    public String toString() {
        // For example "ds1.col"; null parts show as "null".
        return dsName + "." + column;
    }
}
