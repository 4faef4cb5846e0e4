package com.fr.base;

import com.fr.general.ComparatorUtils;
import com.fr.stable.unit.INCH;
import com.fr.stable.unit.MM;
import com.fr.stable.unit.UNIT;

import java.io.Serializable;

/**
 * The width and height of a paper (upright), as lengths; the usual sizes are constants.
 */
public class PaperSize implements Cloneable, Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The constants are shared instances. Setting width or height on one changes it for every
     * user, so clone before changing.
     */
    public static final PaperSize PAPERSIZE_LETTER = new PaperSize(new INCH(8.5f), new INCH(11f));
    public static final PaperSize PAPERSIZE_HALFLETTER = new PaperSize(new INCH(5.5f), new INCH(8.5f));
    public static final PaperSize PAPERSIZE_LEGAL = new PaperSize(new INCH(8.5f), new INCH(14f));
    public static final PaperSize PAPERSIZE_TABLOID = new PaperSize(new INCH(11f), new INCH(17f));
    /**
     * LEDGER is TABLOID with width and height swapped.
     */
    public static final PaperSize PAPERSIZE_LEDGER = new PaperSize(new INCH(17f), new INCH(11f));
    /**
     * NOTE has the same size as LETTER and equals it.
     */
    public static final PaperSize PAPERSIZE_NOTE = new PaperSize(new INCH(8.5f), new INCH(11f));
    /**
     * These sizes are in millimetres; the ones above are in inches.
     */
    public static final PaperSize PAPERSIZE_A3 = new PaperSize(new MM(297f), new MM(420f));
    public static final PaperSize PAPERSIZE_A4 = new PaperSize(new MM(210f), new MM(297f));
    public static final PaperSize PAPERSIZE_A5 = new PaperSize(new MM(148f), new MM(210f));
    public static final PaperSize PAPERSIZE_A6 = new PaperSize(new MM(105f), new MM(148f));
    public static final PaperSize PAPERSIZE_B4 = new PaperSize(new MM(250f), new MM(353f));
    public static final PaperSize PAPERSIZE_B5_JIS = new PaperSize(new MM(182f), new MM(257f));

    private UNIT width;
    private UNIT height;

    /** An A4 paper. */
    public PaperSize() {
        // This has the same size as PAPERSIZE_A4 but is a separate instance.
        this(new MM(210f), new MM(297f));
    }

    public PaperSize(UNIT width, UNIT height) {
        this.width = width;
        this.height = height;
    }

    public UNIT getWidth() {
        return width;
    }

    public void setWidth(UNIT width) {
        this.width = width;
    }

    public UNIT getHeight() {
        return height;
    }

    public void setHeight(UNIT height) {
        this.height = height;
    }

    public boolean equals(Object o) {
        if (!(o instanceof PaperSize)) {
            return false;
        }
        PaperSize p = (PaperSize) o;
        return ComparatorUtils.equals(width, p.width) && ComparatorUtils.equals(height, p.height);
    }

    public int hashCode() {
        // For example, width w and height h in FU hash as (int)(w*31 + h). A null side counts as
        // 0.
        return (int) ((width == null ? 0 : width.toFU()) * 31 + (height == null ? 0 : height.toFU()));
    }

    public Object clone() throws CloneNotSupportedException {
        // This is a shallow copy that shares the UNIT objects.
        return super.clone();
    }

    public String toString() {
        return "PaperSize[" + width + " x " + height + "]";
    }
}
