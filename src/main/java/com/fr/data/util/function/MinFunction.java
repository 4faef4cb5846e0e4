package com.fr.data.util.function;

import java.math.BigDecimal;

/**
 * The smallest numeric value; 0 when there are none.
 */
public class MinFunction extends AbstractDataFunction {

    private static final long serialVersionUID = 1L;

    private BigDecimal result;

    public void addData(Object value) {
        BigDecimal number = toNumber(value);
        // Non-numeric values are skipped, so a group of only text gives Integer 0, the same as an
        // empty group.
        if (number != null && (result == null || number.compareTo(result) < 0)) {
            result = number;
        }
    }

    public Object getResult() {
        return result == null ? Integer.valueOf(0) : plain(result);
    }

    public void reset() {
        result = null;
    }
}
