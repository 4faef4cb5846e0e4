package com.fr.data.condition;

import com.fr.cache.list.IntList;
import com.fr.data.core.Compare;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRLogger;
import com.fr.general.GeneralUtils;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.FormulaProvider;
import com.fr.stable.ModColumnRowProvider;
import com.fr.stable.ParameterProvider;
import com.fr.stable.StringUtils;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ExTool;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.List;

/**
 * Compares a named column (or a named variable) with a value: "column op value".
 */
public class CommonCondition extends AbstractCondition {

    private static final long serialVersionUID = 1L;

    private String columnName;
    /**
     * Starts as EQUALS null. Only the Compare constructor can set it to null, which is why the
     * methods below check it.
     */
    private Compare compare = new Compare(Compare.EQUALS, null);

    public CommonCondition() {
    }

    public CommonCondition(String columnName, int op, Object value) {
        this(columnName, new Compare(op, value));
    }

    public CommonCondition(String columnName, Compare compare) {
        this.columnName = columnName;
        this.compare = compare;
    }

    public Compare getCompare() {
        return compare;
    }

    /**
     * A copy of the compare whose value is worked out: a formula evaluated, a parameter or cell
     * reference (or an "@name") resolved. The stored compare is left as it is.
     */
    public Compare resolveRightValueOfCompare(CalculatorProvider calculator) {
        Compare resolved;
        try {
            // Cloned so that resolving never writes into the stored compare; if cloning fails the
            // stored one is returned as is.
            resolved = (Compare) compare.clone();
        } catch (CloneNotSupportedException e) {
            return compare;
        }
        // Without a calculator nothing can be resolved, so the copy keeps the raw value.
        if (calculator == null) {
            return resolved;
        }
        Object value = compare.getValue();
        Object result = null;
        if (value instanceof FormulaProvider) {
            try {
                result = calculator.evalValue(((FormulaProvider) value).getPureContent());
            } catch (UtilEvalError e) {
                FRLogger.getLogger().error(e.getMessage(), e);
            }
        } else if (value instanceof ParameterProvider) {
            result = calculator.resolveVariable(((ParameterProvider) value).getName());
            // A parameter the calculator doesn't know falls back to the parameter's own value.
            result = result == null ? ((ParameterProvider) value).getValue() : result;
        } else if (value instanceof ColumnRow) {
            result = calculator.resolveVariable(value);
        } else if (value instanceof String && ((String) value).startsWith("@")) {
            result = calculator.resolveVariable(value);
        }
        // A null result keeps the unresolved value rather than comparing against null.
        if (result != null) {
            resolved.setValue(result);
        }
        return resolved;
    }

    /**
     * The index of the condition's column in the model: the exact name, else the name in any
     * letter case, else "#n" for the n-th column (from 1). -1 when there is none.
     */
    public int findColumIndexInDataModel(DataModel model) throws TableDataException {
        if (model == null || StringUtils.isBlank(columnName)) {
            return -1;
        }
        int count = model.getColumnCount();
        // An exact match wins over a case-insensitive one: with columns "id" and "ID", the name
        // "ID" picks the second.
        for (int i = 0; i < count; i++) {
            if (ComparatorUtils.equals(columnName, model.getColumnName(i))) {
                return i;
            }
        }
        for (int i = 0; i < count; i++) {
            if (columnName.equalsIgnoreCase(model.getColumnName(i))) {
                return i;
            }
        }
        // Tried only after both name searches fail, so a column really named "#2" is found by name
        // first. "#2" gives index 1; "#0" or a number past the last column gives -1.
        if (columnName.matches("#\\d+")) {
            int index = Integer.parseInt(columnName.substring(1)) - 1;
            return index >= 0 && index < count ? index : -1;
        }
        return -1;
    }

    /**
     * Tests the value the calculator gives the column name, or the value passed when it gives none.
     */
    public boolean eval(Object value, CalculatorProvider calculator) {
        Object left = null;
        if (calculator != null && StringUtils.isNotBlank(columnName)) {
            // A calculator variable with the column's name takes precedence over the value passed
            // in.
            left = calculator.resolveVariable(columnName);
        }
        // The right side is resolved again on every call.
        return resolveRightValueOfCompare(calculator).eval(left == null ? value : left);
    }

    /**
     * Tests the condition's column of each row; colIndex is used only when no column is named.
     * A column name the model doesn't have lets no row pass.
     */
    public int[] evalTableData(DataModel model, int[] rows, int colIndex, CalculatorProvider calculator) {
        if (model == null) {
            return new int[0];
        }
        try {
            // A named column must exist in the model; colIndex is used only when no name is set.
            int index = StringUtils.isBlank(columnName) ? colIndex : findColumIndexInDataModel(model);
            if (index < 0) {
                FRLogger.getLogger().error("No column \"" + columnName + "\" in the data set.");
                return new int[0];
            }
            if (rows == null) {
                rows = IntList.range(model.getRowCount());
            }
            // Resolved once for all rows, so every row is compared against the same right value.
            Compare resolved = resolveRightValueOfCompare(calculator);
            IntList passed = new IntList(rows.length);
            for (int i = 0; i < rows.length; i++) {
                if (resolved.eval(model.getValueAt(rows[i], index))) {
                    passed.add(rows[i]);
                }
            }
            return passed.toArray();
        } catch (TableDataException e) {
            FRLogger.getLogger().error(e.getMessage(), e);
            return new int[0];
        }
    }

    public String[] getDependence() {
        return compare == null ? new String[0] : compare.getDependence();
    }

    public void modColumnRow(ModColumnRowProvider provider) {
        if (compare != null) {
            compare.modColumnRow(provider);
        }
    }

    public void analyzeCorrelative(CalculatorProvider calculator, ExTool tool, ColumnRow cr) {
        if (compare != null) {
            compare.analyzeCorrelative(calculator, tool, cr);
        }
    }

    public void formula2Value(Calculator calculator) {
        if (compare != null) {
            compare.fm2Value(calculator);
        }
    }

    public void buidExecuteSequenceList(List list, Calculator calculator) {
        if (compare != null) {
            GeneralUtils.dealBuidExecuteSequence(compare.getValue(), list, calculator);
        }
    }

    public void readXML(XMLableReader reader) {
        // Only child elements carry data; attributes of the condition element are ignored.
        if (!reader.isChildNode()) {
            return;
        }
        String tag = reader.getTagName();
        if ("ColumnName".equals(tag)) {
            columnName = reader.getElementValue();
        } else if (Compare.XML_TAG.equals(tag)) {
            // A fresh Compare, so nothing from the default one carries into the one read.
            compare = new Compare();
            reader.readXMLObject(compare);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("ColumnName").textNode(columnName).end();
        if (compare != null) {
            compare.writeXML(writer);
        }
    }

    /**
     * {"columnname": name, "compare": {op, type, value}}.
     */
    public JSONObject createJSON() throws Exception {
        JSONObject jo = super.createJSON();
        jo.put("columnname", columnName);
        if (compare != null) {
            jo.put("compare", compare.createJSON());
        }
        return jo;
    }

    public void parseJSON(JSONObject jo) throws Exception {
        // Absent keys leave the fields as they are, so a JSON object sets only what it names.
        if (jo.has("columnname")) {
            columnName = jo.getString("columnname");
        }
        if (jo.has("compare")) {
            compare = new Compare();
            compare.parseJSON(jo.getJSONObject("compare"));
        }
    }

    public Object clone() throws CloneNotSupportedException {
        // The compare is copied too, so the clone's value can change without touching this one.
        CommonCondition cloned = (CommonCondition) super.clone();
        if (compare != null) {
            cloned.compare = (Compare) compare.clone();
        }
        return cloned;
    }

    public boolean equals(Object obj) {
        return obj instanceof CommonCondition && ComparatorUtils.equals(columnName, ((CommonCondition) obj).columnName)
                && ComparatorUtils.equals(compare, ((CommonCondition) obj).compare);
    }

    public int hashCode() {
        // Only the column name is hashed; equal conditions always share it.
        return columnName == null ? 0 : columnName.hashCode();
    }

    public String toString() {
        return columnName + " " + compare;
    }
}
