package com.fr.data.condition;

import com.fr.data.core.DataCoreXmlUtils;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.Condition;
import com.fr.stable.ColumnRow;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ExTool;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;

/**
 * One item of a ListCondition: a condition and how it joins the items before it (0 AND, 1 OR).
 */
public class JoinCondition implements XMLable, Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 0 is AND; toString prints any other value as OR.
     */
    private int join;
    private Condition condition;

    public JoinCondition() {
    }

    public JoinCondition(int join, Condition condition) {
        this.join = join;
        this.condition = condition;
    }

    public int getJoin() {
        return join;
    }

    public Condition getCondition() {
        return condition;
    }

    public void analyzeCorrelative(CalculatorProvider calculator, ExTool tool, ColumnRow cr) {
        if (condition != null) {
            condition.analyzeCorrelative(calculator, tool, cr);
        }
    }

    /**
     * Reads the join attribute and the Condition child of a JoinCondition element.
     */
    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            // A missing join attribute gives 0, AND.
            join = reader.getAttrAsInt("join", 0);
        } else if ("Condition".equals(reader.getTagName())) {
            // Only a Condition child is read; other children are ignored.
            condition = DataCoreXmlUtils.readXMLCondition(reader);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("JoinCondition").attr("join", join);
        DataCoreXmlUtils.writeXMLCondition(writer, condition);
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        // The condition is cloned too, so the two items can be changed apart.
        JoinCondition cloned = (JoinCondition) super.clone();
        if (condition != null) {
            cloned.condition = (Condition) condition.clone();
        }
        return cloned;
    }

    public boolean equals(Object obj) {
        return obj instanceof JoinCondition && join == ((JoinCondition) obj).join
                && ComparatorUtils.equals(condition, ((JoinCondition) obj).condition);
    }

    public int hashCode() {
        // Only join is hashed, which equal items always share.
        return join;
    }

    public String toString() {
        // Reads as "and x" or "or x", the item joined to what comes before.
        return (join == 0 ? "and " : "or ") + condition;
    }
}
