package com.fr.data.util.function;

import java.math.BigDecimal;

/**
 * The sum of the numeric values; 0 when there are none.
 */
public class SumFunction extends AbstractDataFunction {

    private static final long serialVersionUID = 1L;

    private BigDecimal sum = BigDecimal.ZERO;

    public void addData(Object value) {
        BigDecimal number = toNumber(value);
        if (number != null) {
            sum = sum.add(number);
        }
    }

    public Object getResult() {
        // An empty group gives Integer 0; 1.5 + 2.5 gives Integer 4, because whole sums come back
        // as whole numbers.
        return plain(sum);
    }

    public void reset() {
        sum = BigDecimal.ZERO;
    }
}
