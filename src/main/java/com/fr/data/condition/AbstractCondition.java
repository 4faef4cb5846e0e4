package com.fr.data.condition;

import com.fr.cache.list.IntList;
import com.fr.general.FRLogger;
import com.fr.general.data.Condition;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.ModColumnRowProvider;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ExTool;

import java.util.List;

/**
 * Base of the conditions: rows are filtered by testing each row's value with eval.
 */
public abstract class AbstractCondition implements Condition {

    private static final long serialVersionUID = 1L;

    /**
     * Tests the value in column colIndex of each row.
     */
    public int[] evalTableData(DataModel model, int[] rows, int colIndex, CalculatorProvider calculator) {
        // No model means no rows pass: an empty array, never null.
        if (model == null) {
            return new int[0];
        }
        try {
            // Null rows means every row of the model, 0 to getRowCount()-1.
            if (rows == null) {
                rows = IntList.range(model.getRowCount());
            }
            // Passing rows keep their input order; a row listed twice is tested and kept twice.
            IntList passed = new IntList(rows.length);
            for (int i = 0; i < rows.length; i++) {
                if (eval(model.getValueAt(rows[i], colIndex), calculator)) {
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
        return new String[0];
    }

    public void modColumnRow(ModColumnRowProvider provider) {
    }

    public void analyzeCorrelative(CalculatorProvider calculator, ExTool tool, ColumnRow cr) {
    }

    /**
     * Replaces formulas, parameters and cell references in the condition by their values.
     */
    public void formula2Value(Calculator calculator) {
    }

    /**
     * Adds to the list what must be calculated before the condition can be (cells, formulas).
     */
    public void buidExecuteSequenceList(List list, Calculator calculator) {
    }

    public JSONObject createJSON() throws Exception {
        return new JSONObject();
    }

    public void parseJSON(JSONObject jo) throws Exception {
    }

    /**
     * Shallow copy: subclasses with mutable fields, like CommonCondition's compare, copy them in
     * their own clone.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
