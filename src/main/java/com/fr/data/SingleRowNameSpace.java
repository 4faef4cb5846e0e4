package com.fr.data;

import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.NameSpace;

/**
 * One row of a data model as names: each column name gives the row's value, $$$ the value of the
 * group the row belongs to. Row -1 knows only $$$.
 */
public class SingleRowNameSpace implements NameSpace {

    private static final String CURRENT_VALUE = "$$$";

    private final DataModel model;
    private final int row;
    private final Object value;

    public SingleRowNameSpace(DataModel model, int row, Object value) {
        this.model = model;
        this.row = row;
        this.value = value;
    }

    public Object getVariable(Object var, CalculatorProvider cal) {
        // Non-string names are never found.
        if (!(var instanceof String)) {
            return null;
        }
        String name = (String) var;
        // $$$ is checked before the model and the row, so it works for row -1 and for a null
        // model.
        if (CURRENT_VALUE.equals(name)) {
            return value;
        }
        if (model == null || row < 0) {
            return null;
        }
        // One leading $ is stripped ("$sales" finds "sales"); names starting with $$ are kept as
        // they are.
        if (name.startsWith("$") && !name.startsWith("$$")) {
            name = name.substring(1);
        }
        try {
            for (int i = 0, n = model.getColumnCount(); i < n; i++) {
                // Names match without regard to case, and the first matching column wins.
                if (name.equalsIgnoreCase(model.getColumnName(i))) {
                    return model.getValueAt(row, i);
                }
            }
        } catch (TableDataException e) {
            // A failure in the model reads as an unknown name.
            return null;
        }
        return null;
    }
}
