package com.fr.data.util.function;

import com.fr.stable.Primitive;

import java.math.BigDecimal;

/**
 * Base of the summaries: turns values into numbers where they need them.
 */
public abstract class AbstractDataFunction implements DataFunction {

    private static final long serialVersionUID = 1L;

    /**
     * The value as a number: numbers as they are, number texts parsed; null for anything else.
     */
    protected static BigDecimal toNumber(Object value) {
        if (value == null || value == Primitive.NULL) {
            return null;
        } else if (value instanceof BigDecimal) {
            return (BigDecimal) value;
        } else if (value instanceof Number && !(value instanceof Double && (((Double) value).isNaN() || ((Double) value).isInfinite()))) {
            // Going through the text keeps the printed digits: 0.1 becomes 0.1, not its binary
            // value.
            return new BigDecimal(value.toString());
        } else if (value instanceof Boolean) {
            // Booleans are not numbers here, not even as 1 or 0.
            return null;
        }
        try {
            // Surrounding spaces are allowed: " 12.5 " gives 12.5.
            return new BigDecimal(value.toString().trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * A whole number as an Integer or Long, any other as a Double.
     */
    protected static Number plain(BigDecimal number) {
        if (number == null) {
            return null;
        }
        try {
            // longValueExact fails on any fractional part or a value beyond long, so 3.00 gives
            // Integer 3, while 3.5 gives Double 3.5.
            long whole = number.longValueExact();
            // 7 gives Integer 7; 5000000000 gives Long.
            return whole >= Integer.MIN_VALUE && whole <= Integer.MAX_VALUE ? Integer.valueOf((int) whole) : Long.valueOf(whole);
        } catch (ArithmeticException e) {
            return Double.valueOf(number.doubleValue());
        }
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
