package com.fr.stable.script;

import java.util.List;

/**
 * Rewrites the cells of a formula while Calculator.exStatement turns it into the form an export or the engine needs.
 */
public interface ExTool {
    // the Calculator attribute key the tool is kept under
    String TAG = "__ex_tool__";

    void setCreateRelation(boolean b);

    /**
     * Returns the text that replaces the cells of crr in the rewritten formula.
     */
    String ex(CalculatorProvider cp, ColumnRowRange crr);

    String exSIL(CalculatorProvider cp, String reportName, ColumnRowRange crr);

    List exBoxes(ColumnRowRange crr);
}
