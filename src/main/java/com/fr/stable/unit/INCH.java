package com.fr.stable.unit;

import java.math.BigDecimal;

/**
 * Length in inches: one inch is 3657600 FU, kept to hundredths of an inch.
 */
public class INCH extends UNIT {

    private static final BigDecimal SCALE = new BigDecimal(100);

    public INCH(float inch) {
        super(inch);
    }

    protected BigDecimal getScaleNumber() {
        return SCALE;
    }

    // one hundredth of an inch in FU
    protected long getMoreFUScale() {
        // 36576 × 100 = 3657600 FU, one inch, with a scale of 100 for hundredths.
        return 36576L;
    }
}
