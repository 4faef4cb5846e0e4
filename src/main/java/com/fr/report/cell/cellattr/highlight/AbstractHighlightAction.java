package com.fr.report.cell.cellattr.highlight;

import com.fr.stable.ColumnRow;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ExTool;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * Base of the highlight actions: nothing to analyse, nothing to read or write by default.
 */
public abstract class AbstractHighlightAction implements HighlightAction {

    private static final long serialVersionUID = 1L;

    public void analyzeCorrelative(CalculatorProvider ep, ExTool tool, ColumnRow cr) {
    }

    public void readXML(XMLableReader reader) {
    }

    public void writeXML(XMLPrintWriter writer) {
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public boolean equals(Object obj) {
        // Equal by class alone. Subclasses with fields add their checks on top of this.
        return obj != null && obj.getClass() == this.getClass();
    }

    public int hashCode() {
        // Hash by class, so it stays consistent with any subclass equals that also requires the
        // same class.
        return getClass().hashCode();
    }
}
