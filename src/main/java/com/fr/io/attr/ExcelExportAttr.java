package com.fr.io.attr;

import com.fr.general.ComparatorUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;

/**
 * Excel export settings of a book: export hidden rows/columns, the file's open password and the
 * sheets' protection word.
 */
public class ExcelExportAttr implements XMLable, Serializable {

    private static final long serialVersionUID = 1L;

    private boolean exportHidedRow = false;
    private boolean exportHidedColumn = false;
    private String password;
    private String protectedWord;

    public boolean isExportHidedRow() {
        return exportHidedRow;
    }

    public void setExportHidedRow(boolean exportHidedRow) {
        this.exportHidedRow = exportHidedRow;
    }

    public boolean isExportHidedColumn() {
        return exportHidedColumn;
    }

    public void setExportHidedColumn(boolean exportHidedColumn) {
        this.exportHidedColumn = exportHidedColumn;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getProtectedWord() {
        return protectedWord;
    }

    public void setProtectedWord(String protectedWord) {
        this.protectedWord = protectedWord;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            exportHidedRow = reader.getAttrAsBoolean("hideRow", false);
            exportHidedColumn = reader.getAttrAsBoolean("hideColumn", false);
            password = reader.getAttrAsString("password", null);
            protectedWord = reader.getAttrAsString("protectedWord", null);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("Excel").attr("hideRow", exportHidedRow).attr("hideColumn", exportHidedColumn);
        if (password != null) {
            writer.attr("password", password);
        }
        if (protectedWord != null) {
            writer.attr("protectedWord", protectedWord);
        }
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public boolean equals(Object obj) {
        return obj instanceof ExcelExportAttr && exportHidedRow == ((ExcelExportAttr) obj).exportHidedRow
                && exportHidedColumn == ((ExcelExportAttr) obj).exportHidedColumn
                && ComparatorUtils.equals(password, ((ExcelExportAttr) obj).password)
                && ComparatorUtils.equals(protectedWord, ((ExcelExportAttr) obj).protectedWord);
    }

    public int hashCode() {
        return (exportHidedRow ? 1 : 0) + (exportHidedColumn ? 2 : 0);
    }
}
