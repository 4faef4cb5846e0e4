package com.fr.report.cell.cellattr;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;

/**
 * The lines of a currency cell (an amount written digit by digit in boxes): how many boxes the
 * integer part and the decimal part take.
 */
public class CurrencyLineAttr implements XMLable, Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The readXML defaults of 9 and 2 must match these start values.
     */
    public int intPart = 9;
    public int deciPart = 2;

    public CurrencyLineAttr() {
    }

    public CurrencyLineAttr(int intPart, int deciPart) {
        this.intPart = intPart;
        this.deciPart = deciPart;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            intPart = reader.getAttrAsInt("intPart", 9);
            deciPart = reader.getAttrAsInt("deciPart", 2);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // Unlike the other cell attributes, both counts are always written, even at their
        // defaults.
        writer.startTAG("CurrencyLineAttr").attr("intPart", intPart).attr("deciPart", deciPart).end();
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public boolean equals(Object obj) {
        return obj instanceof CurrencyLineAttr && intPart == ((CurrencyLineAttr) obj).intPart
                && deciPart == ((CurrencyLineAttr) obj).deciPart;
    }

    public int hashCode() {
        // Defaults hash to 9 * 31 + 2 = 281.
        return intPart * 31 + deciPart;
    }
}
