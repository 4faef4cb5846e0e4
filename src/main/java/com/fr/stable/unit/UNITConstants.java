package com.fr.stable.unit;

/**
 * Shared lengths: the comparison tolerance and the default column width and row height.
 */
public class UNITConstants {

    /**
     * Tolerance when comparing positions: one pixel at 96 dpi.
     */
    public static final UNIT DELTA = FU.getInstance(38100);

    /**
     * These refer to FU's default objects, so they are the same instances.
     */
    public static final UNIT DEFAULT_COL_WIDTH = FU.DEFAULT_WIDTH_FU;

    public static final UNIT DEFAULT_ROW_HEIGHT = FU.DEFAULT_HEIGHT_FU;

    private UNITConstants() {
    }
}
