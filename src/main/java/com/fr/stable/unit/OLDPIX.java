package com.fr.stable.unit;

import java.math.BigDecimal;

/**
 * Length in the old screen pixels of 72 dpi (one pixel is one point, 50800 FU), kept to hundredths.
 */
public class OLDPIX extends UNIT {

    private static final BigDecimal SCALE = new BigDecimal(100);

    public OLDPIX(float pix) {
        super(pix);
    }

    protected BigDecimal getScaleNumber() {
        return SCALE;
    }

    // one hundredth of a 72 dpi pixel in FU
    protected long getMoreFUScale() {
        // 508 × 100 = 50800 FU, the same as a point, since a 72 dpi pixel is one point.
        return 508L;
    }
}
