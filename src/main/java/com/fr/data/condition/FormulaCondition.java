package com.fr.data.condition;

import com.fr.cache.list.IntList;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRLogger;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.json.JSONObject;
import com.fr.stable.StringUtils;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.NameSpace;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * A condition given by a formula that must come out true. $$$ is the value tested; when rows of
 * a data model are tested, the row's column names stand for its values.
 */
public class FormulaCondition extends AbstractCondition {

    private static final long serialVersionUID = 1L;
    private static final String CURRENT_VALUE = "$$$";

    private String formula;

    public FormulaCondition() {
    }

    public boolean eval(Object value, CalculatorProvider calculator) {
        // A single value has no model, so only $$$ is answered, with the value passed.
        return evalWith(new RowNameSpace(null, -1, value), calculator);
    }

    public int[] evalTableData(DataModel model, int[] rows, int colIndex, CalculatorProvider calculator) {
        if (model == null) {
            return new int[0];
        }
        try {
            if (rows == null) {
                rows = IntList.range(model.getRowCount());
            }
            IntList passed = new IntList(rows.length);
            for (int i = 0; i < rows.length; i++) {
                // A colIndex outside the model leaves $$$ null; the formula can still use the
                // row's column names.
                Object current = colIndex >= 0 && colIndex < model.getColumnCount() ? model.getValueAt(rows[i], colIndex) : null;
                if (evalWith(new RowNameSpace(model, rows[i], current), calculator)) {
                    passed.add(rows[i]);
                }
            }
            return passed.toArray();
        } catch (TableDataException e) {
            FRLogger.getLogger().error(e.getMessage(), e);
            return new int[0];
        }
    }

    private boolean evalWith(NameSpace nameSpace, CalculatorProvider calculator) {
        // A blank formula accepts every value; a missing calculator accepts none.
        if (StringUtils.isBlank(formula)) {
            return true;
        }
        if (calculator == null) {
            return false;
        }
        // Pushed for this evaluation only. The finally block removes it even when evaluation
        // throws, so these names don't reach later formulas.
        calculator.pushNameSpace(nameSpace);
        try {
            // A leading "=" is stripped: " =a>1" is evaluated as "a>1". Without "=", the formula
            // is evaluated untrimmed.
            return isTrue(calculator.evalValue(formula.trim().startsWith("=") ? formula.trim().substring(1) : formula));
        } catch (UtilEvalError e) {
            // An evaluation error counts as false, so the row is dropped.
            FRLogger.getLogger().error(e.getMessage(), e);
            return false;
        } finally {
            calculator.removeNameSpace(nameSpace);
        }
    }

    /**
     * A Boolean is used as is. Any nonzero number is true (0.5 passes, 0 fails). Otherwise only
     * the text "true" in any letter case passes, and null fails.
     */
    private static boolean isTrue(Object result) {
        if (result instanceof Boolean) {
            return ((Boolean) result).booleanValue();
        } else if (result instanceof Number) {
            return ((Number) result).doubleValue() != 0;
        }
        return result != null && "true".equalsIgnoreCase(result.toString());
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "Formula".equals(reader.getTagName())) {
            formula = reader.getElementValue();
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("Formula").textNode(formula).end();
    }

    public JSONObject createJSON() throws Exception {
        return super.createJSON().put("formula", formula);
    }

    public void parseJSON(JSONObject jo) throws Exception {
        if (jo.has("formula")) {
            formula = jo.getString("formula");
        }
    }

    public boolean equals(Object obj) {
        return obj instanceof FormulaCondition && ComparatorUtils.equals(formula, ((FormulaCondition) obj).formula);
    }

    public int hashCode() {
        return formula == null ? 0 : formula.hashCode();
    }

    public String toString() {
        return formula;
    }

    /**
     * Answers $$$ with the tested value and, for a row, each column name with the row's value.
     */
    private static class RowNameSpace implements NameSpace {
        private final DataModel model;
        private final int row;
        private final Object current;

        RowNameSpace(DataModel model, int row, Object current) {
            this.model = model;
            this.row = row;
            this.current = current;
        }

        public Object getVariable(Object var, CalculatorProvider cal) {
            if (!(var instanceof String)) {
                return null;
            }
            if (CURRENT_VALUE.equals(var)) {
                return current;
            }
            if (model == null) {
                return null;
            }
            try {
                for (int i = 0, count = model.getColumnCount(); i < count; i++) {
                    // Column names match in any letter case; the first match wins.
                    if (((String) var).equalsIgnoreCase(model.getColumnName(i))) {
                        return model.getValueAt(row, i);
                    }
                }
            } catch (TableDataException e) {
                // A read error is logged and the name resolves to null.
                FRLogger.getLogger().error(e.getMessage(), e);
            }
            return null;
        }
    }
}
