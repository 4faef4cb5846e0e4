package com.fr.stable.script;

/**
 * A scope of names: answers the value of a variable (a name, or a ColumnRowRange for cells), or null if it doesn't know it.
 */
public interface NameSpace {

    /**
     * Returns null for a name it doesn't know, rather than throwing.
     */
    Object getVariable(Object var, CalculatorProvider cal);
}
