package com.fr.report.core.utils;

import com.fr.base.Formula;
import com.fr.general.FRLogger;
import com.fr.script.Calculator;
import com.fr.stable.UtilEvalError;

/**
 * Runs formulas of report parts.
 */
public class ScriptUtils {

    private ScriptUtils() {
    }

    /**
     * The value of the formula (its result is kept in it); a formula that fails gives its error text,
     * as a cell shows it.
     */
    public static Object executeNormalFormula(Calculator calculator, Formula formula) {
        // A null formula gives null, and the calculator is not called.
        if (formula == null) {
            return null;
        }
        try {
            Object value = calculator.evalValue(formula);
            formula.setResult(value);
            return value;
        } catch (UtilEvalError e) {
            FRLogger.getLogger().error("error in formula " + formula.getContent() + ": " + e.getMessage());
            // The result of an earlier run is cleared, so a failed formula keeps no old value.
            formula.setResult(null);
            // The caller gets text rather than an exception, so the value must be tested before it
            // is used as data.
            return "#ERROR: " + e.getMessage();
        }
    }
}
