package com.fr.stable.unit;

import java.math.BigDecimal;

/**
 * Length in millimetres: one millimetre is 144000 FU, kept to hundredths of a millimetre.
 */
public class MM extends UNIT {

    private static final BigDecimal SCALE = new BigDecimal(100);

    public MM(float mm) {
        super(mm);
    }

    protected BigDecimal getScaleNumber() {
        return SCALE;
    }

    // one hundredth of a millimetre in FU
    protected long getMoreFUScale() {
        // 1440 × 100 = 144000 FU, one millimetre (3657600 / 25.4).
        return 1440L;
    }
}
