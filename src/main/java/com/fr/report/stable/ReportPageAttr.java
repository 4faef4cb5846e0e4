package com.fr.report.stable;

import com.fr.general.ComparatorUtils;
import com.fr.page.ReportPageAttrProvider;
import com.fr.stable.ColumnRow;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;

/**
 * Page attributes of a sheet: the cell above and left of which the view stays frozen.
 */
public class ReportPageAttr implements ReportPageAttrProvider, XMLable, Serializable {

    private static final long serialVersionUID = 1L;

    private ColumnRow freezeColumnRow;

    public ColumnRow getFreezeColumnRow() {
        return freezeColumnRow;
    }

    public void setFreezeColumnRow(ColumnRow freezeColumnRow) {
        this.freezeColumnRow = freezeColumnRow;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            String f = reader.getAttrAsString("freeze", null);
            freezeColumnRow = f == null ? null : ColumnRow.valueOf(f);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("ReportPageAttr");
        if (freezeColumnRow != null) {
            writer.attr("freeze", freezeColumnRow.toString());
        }
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public boolean equals(Object obj) {
        return obj instanceof ReportPageAttr && ComparatorUtils.equals(freezeColumnRow, ((ReportPageAttr) obj).freezeColumnRow);
    }

    public int hashCode() {
        return freezeColumnRow == null ? 0 : freezeColumnRow.hashCode();
    }
}
