package com.fr.report.write;

import com.fr.data.Verifier;
import com.fr.general.ComparatorUtils;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.StringUtils;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.CalculatorUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;
import com.fr.write.VerifierProvider;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * A check of written values: a formula over the sheet's cells that must come out true, and the
 * message shown when it doesn't. Checking gives a result: type 0 passed, 1 failed (with the
 * message and the cells the formula names), 2 the formula can't be calculated.
 */
public class ValueVerifier implements Verifier, VerifierProvider, XMLable, Serializable {

    private static final long serialVersionUID = 1L;

    public static final int TYPE_PASSED = 0;
    public static final int TYPE_FAILED = 1;
    public static final int TYPE_ERROR = 2;

    private String formula;
    private String message;
    /**
     * A verifier starts as passed. Only the results that verify returns carry a real outcome.
     */
    private int type = TYPE_PASSED;
    // the cells of the expanded row a result was checked on (null: the formula's cells)
    private String[] rowColumnRows;

    public ValueVerifier() {
    }

    public ValueVerifier(String formula, String message) {
        this.formula = formula;
        this.message = message;
    }

    public String getFormula() {
        return formula;
    }

    public void setFormula(String formula) {
        this.formula = formula;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * The outcome of the last check (0 passed, 1 failed, 2 formula error).
     */
    public int getType() {
        return type;
    }

    /**
     * A verifier with a formula to check.
     */
    public boolean isValid() {
        return StringUtils.isNotBlank(formula);
    }

    /**
     * The cells the formula names ("A1"...), the ones marked when the check fails; for a result
     * checked on an expanded row, that row's cells.
     */
    public String[] getColumnRows() {
        // A result checked on an expanded row gives that row's names as it was handed them, not
        // the cells parsed from the formula.
        if (rowColumnRows != null) {
            return rowColumnRows;
        }
        Set<ColumnRow> set = columnRows();
        String[] names = new String[set.size()];
        int i = 0;
        for (ColumnRow cr : set) {
            names[i++] = cr.toString();
        }
        return names;
    }

    /**
     * The cells the formula names, by sheet (the formula's own sheet is 0).
     */
    public Map<Integer, Set<ColumnRow>> getSheetColumnRowMap() {
        Map<Integer, Set<ColumnRow>> map = new HashMap<Integer, Set<ColumnRow>>();
        // Every cell goes under key 0, because the cells are not split by sheet here.
        map.put(Integer.valueOf(0), columnRows());
        return map;
    }

    /**
     * The set keeps the cells in the order they first appear.
     */
    private Set<ColumnRow> columnRows() {
        Set<ColumnRow> set = new LinkedHashSet<ColumnRow>();
        if (rowColumnRows != null) {
            for (String name : rowColumnRows) {
                set.add(ColumnRow.valueOf(name));
            }
            return set;
        }
        if (StringUtils.isBlank(formula)) {
            return set;
        }
        try {
            ColumnRow[] crs = CalculatorUtils.relatedColumnRowArray(formula);
            for (int i = 0; crs != null && i < crs.length; i++) {
                set.add(crs[i]);
            }
        } catch (Exception e) {
            // a formula that doesn't parse names no cells
        }
        return set;
    }

    /**
     * Checks the formula with the calculator (which sees the written sheet); gives the result,
     * naming the cells of the row the calculator is on ("columnRowNames") when it is on one.
     */
    public ValueVerifier verify(Calculator calculator) {
        ValueVerifier result;
        try {
            // The check runs on a copy, so this configured verifier keeps type 0 and no row cells,
            // and each call gives its own result.
            result = (ValueVerifier) clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
        // The row cells are set before the validity check, so a blank formula's pass still names
        // the row.
        Object names = calculator.getAttribute("columnRowNames");
        // An empty array is ignored, and the result falls back to the formula's own cells.
        if (names instanceof String[] && ((String[]) names).length > 0) {
            result.rowColumnRows = (String[]) names;
        }
        if (!isValid()) {
            result.type = TYPE_PASSED;
            return result;
        }
        try {
            Object v = calculator.evalValue(formula);
            // The check passes on Boolean.TRUE, on any non-zero number (0.5 passes, 0 fails), or
            // on the text "true" in any case. Null, false, "yes" and any other value fail.
            boolean ok = Boolean.TRUE.equals(v) || v instanceof Number && ((Number) v).doubleValue() != 0
                    || v instanceof String && "true".equalsIgnoreCase((String) v);
            result.type = ok ? TYPE_PASSED : TYPE_FAILED;
        } catch (UtilEvalError e) {
            result.type = TYPE_ERROR;
        }
        return result;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String tag = reader.getTagName();
            if ("Formula".equals(tag)) {
                formula = reader.getElementValue();
            } else if ("Message".equals(tag)) {
                message = reader.getElementValue();
            }
        }
    }

    /**
     * Null fields are left out of the XML, and readXML leaves a field null when its tag is
     * missing.
     */
    public void writeXML(XMLPrintWriter writer) {
        if (formula != null) {
            writer.startTAG("Formula").textNode(formula).end();
        }
        if (message != null) {
            writer.startTAG("Message").textNode(message).end();
        }
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * Only the formula and the message count; the type and row cells of a result are ignored.
     */
    public boolean equals(Object obj) {
        return obj instanceof ValueVerifier && ComparatorUtils.equals(formula, ((ValueVerifier) obj).formula)
                && ComparatorUtils.equals(message, ((ValueVerifier) obj).message);
    }

    public int hashCode() {
        // Equal formulas always give equal hashes, which keeps this in line with equals.
        return formula == null ? 0 : formula.hashCode();
    }
}
