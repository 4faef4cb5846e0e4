/*
 * A percent-growth formula: the difference of the two operands divided by the absolute value of
 * the base operand. Cells x and y give "(x-y)/ABS(y)" when asc is true and "(y-x)/ABS(x)" when it
 * is false.
 */
package com.fr.adhoc.report.core;

/**
 * 百分比增长的计算器
 */
public class ADHOCPercentGrowthCalculator extends ADHOCExchangeCalculator {

    @Override
    protected String parse2Formula(String cell0, String cell1) {
        StringBuffer sb = new StringBuffer();
        sb.append("(");
        sb.append(asc ? cell0 + "-" + cell1 : cell1 + "-" + cell0);
        sb.append(")");
        sb.append(getOperator());
        sb.append("ABS(");
        sb.append(asc ? cell1 : cell0);
        sb.append(")");
        return sb.toString();
    }
}
