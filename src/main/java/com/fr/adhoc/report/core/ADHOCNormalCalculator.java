package com.fr.adhoc.report.core;

/**
 * The calculator of the operators whose operands may change places: + and *.
 * All the chosen columns are joined by the operator, the constant last when one is used,
 * e.g. A3+B3+C3 or A3*B3*2.
 */
public class ADHOCNormalCalculator extends ADHOCCalculator {

    protected String parse2FormulaContent(String[] cells) {
        StringBuffer sb = new StringBuffer();
        String operator = getOperator();
        for (int i = 0; cells != null && i < cells.length; i++) {
            if (i > 0) {
                sb.append(operator);
            }
            sb.append(cells[i]);
        }
        // The constant follows the last column, as in A3*B3*2. With no cells it stands alone as
        // "2", since no operator is put before it.
        if (isUserNumber()) {
            if (sb.length() > 0) {
                sb.append(operator);
            }
            sb.append(getNumber());
        }
        return sb.toString();
    }
}
