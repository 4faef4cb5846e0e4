package com.fr.base;

/**
 * Column widths or row heights in pixels. It keeps the lengths it was made from: as a number
 * list it holds their pixels at its current resolution (96 dpi until derived), and get(i, res)
 * gives the pixels at any other resolution.
 */
public class DynamicPixList extends DynamicNumberList {

    private static final long serialVersionUID = 1L;
    private static final int DEFAULT_RESOLUTION = 96;

    private final DynamicUnitList units;
    private int resolution;

    public DynamicPixList(DynamicUnitList units) {
        this(units, DEFAULT_RESOLUTION);
    }

    public DynamicPixList(DynamicUnitList units, int resolution) {
        // A null list of lengths becomes an empty one whose default is zero.
        this.units = units == null ? new DynamicUnitList() : units;
        deriveResolution(resolution);
    }

    /** Recomputes the pixels at the resolution. */
    public void deriveResolution(int resolution) {
        this.resolution = resolution;
        // The order matters. clear drops the pixels of the old resolution; the default then fills
        // all unstored slots; only then are the lengths converted one by one.
        clear();
        setDefaultValue(units.getDefaultValue().toPixI(resolution));
        for (int i = 0, n = units.getElementSize(); i < n; i++) {
            set(i, units.get(i).toPixI(resolution));
        }
    }

    public int getResolution() {
        return resolution;
    }

    /** The pixels of the length at the index at the resolution. */
    public int get(int index, int resolution) {
        // Converted on each call from the lengths. The stored pixels are neither read nor changed.
        return units.get(index).toPixI(resolution);
    }

    /** The pixels of the range start (included) to end (excluded) at the resolution, the lengths summed first. */
    public int getRangeValue(int start, int end, int resolution) {
        // Sums the lengths first and rounds once. The inherited getRangeValue(start, end) instead
        // sums pixels that were each rounded, so the two can differ.
        return units.getRangeValue(start, end).toPixI(resolution);
    }

    /** The lengths this list was made from. */
    public DynamicUnitList getUnitList() {
        return units;
    }

    public Object clone() throws CloneNotSupportedException {
        // The copy shares the same DynamicUnitList; only the pixel array is copied.
        return super.clone();
    }
}
