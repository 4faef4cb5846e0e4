package com.fr.stable.unit;

import com.fr.stable.FCloneable;

import java.io.Serializable;

/**
 * A rectangle whose position and size are lengths (UNIT), as blocks of a free-layout report use.
 */
public class UnitRectangle implements FCloneable, Serializable {

    public UNIT x;
    public UNIT y;
    public UNIT width;
    public UNIT height;

    public UnitRectangle(UNIT x, UNIT y, UNIT width, UNIT height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public UnitRectangle(UnitRectangle rect) {
        // Copies references, so both rectangles share the same unit objects.
        this(rect.x, rect.y, rect.width, rect.height);
    }

    // units are immutable, so a shallow copy is a full copy
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public boolean equals(Object o) {
        if (!(o instanceof UnitRectangle)) {
            return false;
        }
        UnitRectangle r = (UnitRectangle) o;
        return same(x, r.x) && same(y, r.y) && same(width, r.width) && same(height, r.height);
    }

    public int hashCode() {
        // Built from FU values so rectangles that are equal (same FU) hash alike. A null side
        // counts as 0, and the long sum is cut to int.
        return (int) (fu(x) * 31 + fu(y) * 17 + fu(width) * 7 + fu(height));
    }

    private static boolean same(UNIT a, UNIT b) {
        // Units compare by FU, not by class, so 1 inch equals 72 points here.
        return a == null ? b == null : b != null && a.toFU() == b.toFU();
    }

    private static long fu(UNIT u) {
        return u == null ? 0 : u.toFU();
    }

    public String toString() {
        return "UnitRectangle[x=" + x + ",y=" + y + ",width=" + width + ",height=" + height + "]";
    }
}
