package com.fr.report.write;

import com.fr.base.ParameterMapNameSpace;
import com.fr.data.TableDataSource;
import com.fr.general.ComparatorUtils;
import com.fr.report.report.Report;
import com.fr.script.Calculator;
import com.fr.stable.StringUtils;
import com.fr.stable.UtilEvalError;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;
import com.fr.write.DMLReport;
import com.fr.write.WClassSubmiterProvider;

import java.io.Serializable;
import java.sql.Connection;
import java.util.HashMap;
import java.util.Map;

/**
 * What is done with a written report when it is submitted. The base checks that the report can be
 * submitted (a written report) and that the submitter's condition holds for it; subclasses then
 * write the data.
 */
public abstract class AbstractSubmiter implements WClassSubmiterProvider, XMLable, Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    // a formula over the report's cells and the parameters; blank: always submit
    private String condition;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCondition() {
        return condition;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }

    /**
     * The connection the submitter writes through (for submitters that write to a database).
     */
    public abstract Connection getConnection();

    public abstract void setConnection(Connection connection);

    /**
     * A calculator seeing the report (as DMLReport), its data sets and the parameters.
     */
    protected Calculator createCalculator(Report report, TableDataSource tableDataSource, Map parameterMap) {
        Calculator c = Calculator.createCalculator();
        // The report is set under both keys, so a lookup by either class finds it.
        c.setAttribute(DMLReport.class, report);
        c.setAttribute(Report.class, report);
        c.setAttribute(TableDataSource.class, tableDataSource);
        // Null parameters become an empty map, so formulas still get a parameter namespace.
        c.pushNameSpace(ParameterMapNameSpace.create(parameterMap == null ? new HashMap() : parameterMap));
        return c;
    }

    /**
     * Checks the report can be submitted here; a MismatchException when it can't (not a written
     * report, or the condition doesn't hold).
     */
    public void execute(Report report, TableDataSource tableDataSource, Map parameterMap) throws Exception {
        if (!(report instanceof DMLReport)) {
            // Any report that isn't a DMLReport, null included, is rejected before the condition
            // is looked at.
            throw new MismatchException("not a written report: " + (report == null ? null : report.getClass().getName()));
        }
        if (StringUtils.isNotBlank(condition)) {
            Object ok;
            try {
                ok = createCalculator(report, tableDataSource, parameterMap).evalValue(condition);
            } catch (UtilEvalError e) {
                // An evaluation error becomes a MismatchException, the same as a condition that
                // doesn't hold.
                throw new MismatchException("submit condition " + condition + ": " + e.getMessage());
            }
            // The condition holds for Boolean.TRUE or any non-zero number. So 1 and 0.5 pass,
            // while 0, null, FALSE and the string "true" fail.
            if (!(Boolean.TRUE.equals(ok) || ok instanceof Number && ((Number) ok).doubleValue() != 0)) {
                throw new MismatchException("submit condition doesn't hold: " + condition);
            }
        }
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String tag = reader.getTagName();
            if ("Attributes".equals(tag)) {
                // Tags other than these two are ignored here, so subclasses call super and then
                // read their own. A missing name attribute reads as null.
                name = reader.getAttrAsString("name", null);
            } else if ("Condition".equals(tag)) {
                condition = reader.getElementValue();
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        if (name != null) {
            writer.startTAG("Attributes").attr("name", name).end();
        }
        // A blank condition is not written, so it reads back as null, which again means "always
        // submit".
        if (StringUtils.isNotBlank(condition)) {
            writer.startTAG("Condition").textNode(condition).end();
        }
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public boolean equals(Object obj) {
        // The classes must match exactly. hashCode uses only the name, which equal submitters
        // share.
        return obj != null && obj.getClass() == getClass() && ComparatorUtils.equals(name, ((AbstractSubmiter) obj).name)
                && ComparatorUtils.equals(condition, ((AbstractSubmiter) obj).condition);
    }

    public int hashCode() {
        return name == null ? 0 : name.hashCode();
    }
}
