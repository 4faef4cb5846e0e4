package com.fr.script;

import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.NameSpace;

/**
 * The value of the cell being worked on, which formulas name $$$.
 */
public class CurrentValueNameSpace implements NameSpace {
    // the name formulas use for the current value
    private static final String CURRENT_VALUE = "$$$";

    private final Object value;

    public CurrentValueNameSpace(Object value) {
        this.value = value;
    }

    public Object getVariable(Object var, CalculatorProvider cal) {
        // Any other name, or a name that is not a String, gives null because this space does not
        // know it.
        return CURRENT_VALUE.equals(var) ? value : null;
    }
}
