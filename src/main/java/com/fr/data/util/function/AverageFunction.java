package com.fr.data.util.function;

import java.math.BigDecimal;
import java.math.MathContext;

/**
 * The mean of the numeric values; 0 when there are none.
 */
public class AverageFunction extends AbstractDataFunction {

    private static final long serialVersionUID = 1L;

    private BigDecimal sum = BigDecimal.ZERO;
    private int count;

    public void addData(Object value) {
        BigDecimal number = toNumber(value);
        if (number != null) {
            sum = sum.add(number);
            count++;
        }
    }

    public Object getResult() {
        // Divides to 16 significant digits, so a sum of 1 over 3 values gives Double
        // 0.3333333333333333, while 6 over 3 gives Integer 2.
        return count == 0 ? Integer.valueOf(0) : plain(sum.divide(BigDecimal.valueOf(count), MathContext.DECIMAL64));
    }

    public void reset() {
        sum = BigDecimal.ZERO;
        count = 0;
    }
}
