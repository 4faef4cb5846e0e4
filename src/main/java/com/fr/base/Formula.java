package com.fr.base;

import com.fr.general.ComparatorUtils;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.stable.FormulaProvider;
import com.fr.stable.ModColumnRowProvider;
import com.fr.stable.script.CalculatorUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;

/**
 * A formula held as a value (in a cell, a parameter, a condition ...): its text, always with the leading '=',
 * and the result of its last evaluation. XML: &lt;Attributes reserveInResult=".." reserveInWriteAndAnaly=".."&gt;text&lt;/Attributes&gt;.
 */
public class Formula implements FormulaProvider, XMLable, Serializable {

    private String content = "";
    private Object result;
    // keep the formula (not only its value) in the computed report, e.g. for Excel export
    private boolean reserveInResult;
    // keep it when the report is filled in or analysed in the browser
    private boolean reserveOnWriteOrAnaly;

    public Formula() {
    }

    public Formula(String content) {
        setContent(content);
    }

    public String getContent() {
        return content;
    }

    /**
     * Sets the text; a '=' is put in front when it is missing ("1+2" becomes "=1+2").
     */
    public void setContent(String content) {
        // Null and empty both become "", and no lone "=" is added.
        if (content == null || content.length() == 0) {
            this.content = "";
        } else {
            this.content = content.startsWith("=") ? content : "=" + content;
        }
    }

    public String getPureContent() {
        // "=1+2" gives "1+2". Content without '=' can only be the empty string.
        return content.startsWith("=") ? content.substring(1) : content;
    }

    public Object getResult() {
        return result;
    }

    public void setResult(Object result) {
        this.result = result;
    }

    /**
     * The value a cell holding this formula has now: its last result.
     */
    public Object getResultForCurrentValue() {
        return result;
    }

    public boolean isReserveInResult() {
        return reserveInResult;
    }

    public void setReserveInResult(boolean reserveInResult) {
        this.reserveInResult = reserveInResult;
    }

    public boolean isReserveOnWriteOrAnaly() {
        return reserveOnWriteOrAnaly;
    }

    public void setReserveOnWriteOrAnaly(boolean reserveOnWriteOrAnaly) {
        this.reserveOnWriteOrAnaly = reserveOnWriteOrAnaly;
    }

    public void modColumnRow(ModColumnRowProvider provider) {
        // Cell references are shifted in the text without its '='. setContent then puts the '='
        // back, and an empty formula is left alone.
        if (content.length() > 0) {
            setContent(CalculatorUtils.modColumnRow(getPureContent(), provider));
        }
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "Attributes".equals(reader.getTagName())) {
            // The XML attribute is named reserveInWriteAndAnaly, not after the field. Both flags
            // default to false when absent.
            reserveInResult = reader.getAttrAsBoolean("reserveInResult", false);
            reserveOnWriteOrAnaly = reader.getAttrAsBoolean("reserveInWriteAndAnaly", false);
            // The text read from XML goes through setContent, so the '=' is added when missing.
            setContent(GeneralXMLTools.elementValue(reader));
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("Attributes").attr("reserveInResult", reserveInResult)
                .attr("reserveInWriteAndAnaly", reserveOnWriteOrAnaly).textNode(content).end();
    }

    /**
     * This is a shallow copy, so the clone shares the result object.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public boolean equals(Object o) {
        // The classes must match exactly, so a subclass never equals a plain Formula. The result
        // is not compared.
        return o instanceof Formula && o.getClass() == getClass() && ComparatorUtils.equals(content, ((Formula) o).content)
                && reserveInResult == ((Formula) o).reserveInResult && reserveOnWriteOrAnaly == ((Formula) o).reserveOnWriteOrAnaly;
    }

    public int hashCode() {
        // Hashing uses the content only. Formulas equal under equals have equal content, so the
        // two stay consistent.
        return content.hashCode();
    }

    /**
     * The text, as the formula is written in attributes.
     */
    public String toString() {
        return content;
    }
}
