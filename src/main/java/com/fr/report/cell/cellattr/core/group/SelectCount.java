package com.fr.report.cell.cellattr.core.group;

import com.fr.general.ComparatorUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;

/**
 * Which groups of a data column are kept: the first (TOP) or last (BOTTOM) count of them, the odd or
 * even ones, or those at the serial numbers given (a list like "1,3,5" or a formula starting with '=').
 */
public class SelectCount implements XMLable, Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The type numbers are written to XML as they are, so their values must not change.
     */
    public static final int UNDEFINE = 0;
    public static final int TOP = 1;
    public static final int BOTTOM = 2;
    public static final int ODD = 3;
    public static final int EVEN = 4;
    public static final int SPECIFY = 5;

    private int type = UNDEFINE;
    private String formulaCount = "";
    private String serial = "";

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getFormulaCount() {
        return formulaCount;
    }

    public void setFormulaCount(String formulaCount) {
        this.formulaCount = formulaCount;
    }

    /**
     * The serial numbers to keep; never null.
     */
    public String getSerial() {
        // setSerial may store null; it reads back here as the empty string.
        return serial == null ? "" : serial;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            // Missing attributes give UNDEFINE and empty strings. A null or empty count or serial
            // that was written out therefore reads back as empty.
            this.type = reader.getAttrAsInt("type", UNDEFINE);
            this.formulaCount = reader.getAttrAsString("count", "");
            this.serial = reader.getAttrAsString("serial", "");
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("SelectCount").attr("type", type);
        // Null or empty strings are left out of the XML.
        if (formulaCount != null && formulaCount.length() > 0) {
            writer.attr("count", formulaCount);
        }
        if (serial != null && serial.length() > 0) {
            writer.attr("serial", serial);
        }
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public boolean equals(Object obj) {
        // Serial is compared through getSerial, so a null serial equals an empty one. The count is
        // compared as stored.
        return obj instanceof SelectCount && type == ((SelectCount) obj).type
                && ComparatorUtils.equals(getFormulaCount(), ((SelectCount) obj).getFormulaCount())
                && ComparatorUtils.equals(getSerial(), ((SelectCount) obj).getSerial());
    }

    public int hashCode() {
        // Objects equal by equals share the type, so hashing the type alone stays consistent.
        return type;
    }
}
