/*
 * Integer codes for calculator kinds, numbered 0 to 13 in declaration order.
 * ADHOCCalculator.parseCalculator uses them to pick a subclass, and getOperator uses them to pick
 * the operator or function text.
 */
package com.fr.adhoc.report.core;

public class ADHOCCalContants {
    public static final int JIA = 0;
    public static final int JIAN = 1;
    public static final int CHEN = 2;
    public static final int CHU = 3;
    public static final int POWER = 4;
    public static final int ABS = 5;
    public static final int ROUND = 6;
    /**
     * getOperator maps this code to the text ROUNDDOWN.
     */
    public static final int ROUNDDOW = 7;
    public static final int SQRT = 8;
    public static final int PERCENT = 9;
    public static final int PERCENTGROWTH = 10;
    public static final int AVERAGE = 11;
    public static final int MAX = 12;
    public static final int MIN = 13;
}
