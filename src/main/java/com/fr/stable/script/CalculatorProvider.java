package com.fr.stable.script;

import com.fr.stable.ColumnRow;
import com.fr.stable.FormulaProvider;
import com.fr.stable.UtilEvalError;

import java.util.LinkedList;

/**
 * What evaluates formulas: the name spaces, the attributes handed in by the engine and the evaluation itself.
 */
public interface CalculatorProvider {

    Object eval(String formula) throws UtilEvalError;

    Object eval(FormulaProvider formula) throws UtilEvalError;

    Object evalValue(String formula) throws UtilEvalError;

    Object evalValue(FormulaProvider formula) throws UtilEvalError;

    /**
     * Returns the rewritten formula text, with cells handled by the ExTool kept under ExTool.TAG.
     */
    String exStatement(ColumnRow cr, String formula);

    Object resolveVariable(Object var);

    void pushNameSpace(NameSpace ns);

    void removeNameSpace(NameSpace ns);

    LinkedList getNameSpaceList();

    /**
     * Looked up by key, such as ExTool.TAG.
     */
    Object getAttribute(Object key);
}
