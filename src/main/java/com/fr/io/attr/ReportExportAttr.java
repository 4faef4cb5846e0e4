package com.fr.io.attr;

import com.fr.general.ComparatorUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;

/**
 * Export settings of a book (the Excel ones so far).
 */
public class ReportExportAttr implements XMLable, Serializable {

    private static final long serialVersionUID = 1L;

    private ExcelExportAttr excelExportAttr;

    public ExcelExportAttr getExcelExportAttr() {
        return excelExportAttr;
    }

    public void setExcelExportAttr(ExcelExportAttr excelExportAttr) {
        this.excelExportAttr = excelExportAttr;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "Excel".equals(reader.getTagName())) {
            excelExportAttr = new ExcelExportAttr();
            reader.readXMLObject(excelExportAttr);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("ReportExportAttr");
        if (excelExportAttr != null) {
            excelExportAttr.writeXML(writer);
        }
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        ReportExportAttr a = (ReportExportAttr) super.clone();
        if (excelExportAttr != null) {
            a.excelExportAttr = (ExcelExportAttr) excelExportAttr.clone();
        }
        return a;
    }

    public boolean equals(Object obj) {
        return obj instanceof ReportExportAttr && ComparatorUtils.equals(excelExportAttr, ((ReportExportAttr) obj).excelExportAttr);
    }

    public int hashCode() {
        return 1;
    }
}
