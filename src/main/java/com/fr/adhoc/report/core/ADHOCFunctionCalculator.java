/*
 * Wraps all cell references, joined by commas, in the function named by getOperator, and appends
 * the constant when the number flag is set. For example, cells x and y with MAX and number 10 give
 * MAX(x,y,10).
 */
package com.fr.adhoc.report.core;

/**
 * 函数集合：AVERAGE、MAX、MIN
 */
public class ADHOCFunctionCalculator extends ADHOCCalculator {
    protected String parse2FormulaContent(String[] cells) {
        StringBuffer sb = new StringBuffer();
        sb.append(getOperator()).append("(");
        sb.append(createFunctionContent(cells));
        sb.append(")");
        return sb.toString();
    }

    /**
     * Subclasses override this to pick arguments, while parse2FormulaContent keeps the function
     * name and the parentheses around them.
     */
    protected String createFunctionContent(String[] cells) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < cells.length; i++) {
            sb.append(cells[i]);
            if (i != cells.length - 1) {
                sb.append(",");
            }
        }

        if (isUserNumber()) {
            sb.append(",").append(getNumber());
        }
        return sb.toString();
    }
}
