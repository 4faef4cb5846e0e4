package com.fr.stable.unit;

import java.math.BigDecimal;

/**
 * Length in points (1/72 inch): one point is 50800 FU, kept to hundredths of a point.
 */
public class PT extends UNIT {

    private static final BigDecimal SCALE = new BigDecimal(100);

    public PT(float pt) {
        super(pt);
    }

    /**
     * Points to pixels at the given resolution (dots per inch); 72 pt is one inch.
     */
    public static double pt2pix(double pt, int resolution) {
        // E.g. 12 pt at 96 dpi is 12 × 96 / 72 = 16 pixels.
        return pt * resolution / PT_PER_INCH;
    }

    protected BigDecimal getScaleNumber() {
        return SCALE;
    }

    // one hundredth of a point in FU
    protected long getMoreFUScale() {
        // 508 × 100 = 50800 FU; 72 points make 3657600 FU, one inch.
        return 508L;
    }
}
