package com.fr.stable.unit;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

/**
 * 基本长度单位，1英寸为3657600FU
 */
public class FU extends UNIT {
    public static final FU ZERO = new FU(0);
    /**
     * 表格单元格的默认宽度度
     */
    public static final long DEFAULT_WIDTH = 2743200;
    /**
     * 默认高度
     */
    public static final long DEFAULT_HEIGHT = 723900;

    public static final FU DEFAULT_WIDTH_FU = new FU(DEFAULT_WIDTH);

    public static final FU DEFAULT_HEIGHT_FU = new FU(DEFAULT_HEIGHT);

    /**
     * Shared cache of FU instances keyed by length; entries are never removed, so every distinct
     * length stays in memory.
     */
    private static Map cache = new HashMap();


    public long getLen() {
        return toFU();
    }

    public static FU getInstance(long len) {
    	return getCache(len);
    }

    /**
     * 根据指定的分辨率计算这个点数在这个分辨率下表示的长度
     * @param pix	屏幕或点路上的像素
     * @param resolution 分辨率（每英寸的像素数）
     * @return FU
     */
    public static FU valueOfPix(int pix, int resolution) {
        // Multiplies in long before dividing, so large pixel counts do not overflow int; e.g. 96
        // px at 96 dpi gives 3657600, one inch. A resolution of zero throws ArithmeticException.
        return getCache(pix * 3657600L / resolution);
    }

    private static FU getCache(long len) {
        Long key;

        // Common lengths return the static instances without touching the map.
        if(len == DEFAULT_WIDTH) return DEFAULT_WIDTH_FU;
        if(len == DEFAULT_HEIGHT) return DEFAULT_HEIGHT_FU;
        if(len == 0) return ZERO;

        key = new Long(len);
        // The read and the put share one lock, so each length maps to a single cached FU object;
        // equals compares lengths in any case.
        FU fu;
        synchronized(cache) {
            fu = (FU)cache.get(key);

            if(fu == null) {
                fu = new FU(len);
                cache.put(key, fu);
            }
        }

        return fu;
    }

    FU(long len) {
        super(len);
    }

    public boolean equals(Object o) {
        // Rejects other UNIT subclasses even when their FU length matches.
        return !(o instanceof FU) ? false : super.equals(o);
    }

    /**
     * FU is stored directly in FU, so the float-based UNIT constructor, which needs these scales,
     * must never be used for FU.
     */
    protected long getMoreFUScale() {
        throw new UnsupportedOperationException();
    }

    protected BigDecimal getScaleNumber() {
        throw new UnsupportedOperationException();
    }

}
