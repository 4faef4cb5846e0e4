package com.fr.base;

import com.fr.stable.unit.FU;
import com.fr.stable.unit.INCH;
import com.fr.stable.unit.MM;
import com.fr.stable.unit.PT;
import com.fr.stable.unit.UNIT;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * Lengths turned into pixels, and the column width / row height lists built on them.
 */
public class DynamicUnitListTest {

    @Test
    public void unitsToPixels() {
        // toPixI takes the resolution: 1 inch is that many pixels. 25.4 mm and 72 pt are each 1
        // inch.
        assertEquals(72, new INCH(1f).toPixI(72));
        assertEquals(96, new INCH(1f).toPixI(96));
        assertEquals(96, new MM(25.4f).toPixI(96));
        assertEquals(72, new PT(72f).toPixI(72));
        assertEquals(96, new PT(72f).toPixI(96));
        assertEquals(new INCH(1f).toFU(), new PT(72f).toFU());
    }

    @Test
    public void unsetIndexesHaveTheDefault() {
        DynamicUnitList list = new DynamicUnitList(new INCH(1f));
        list.set(2, new INCH(2f));
        assertEquals(new INCH(1f).toFU(), list.get(0).toFU());
        assertEquals(new INCH(2f).toFU(), list.get(2).toFU());
        assertEquals(new INCH(1f).toFU(), list.get(10).toFU());
        // Reading past the end gives the default without growing the list. The size is the highest
        // set index plus 1.
        assertEquals(3, list.size());
    }

    @Test
    public void rangesSumSetAndDefaultLengths() {
        DynamicUnitList list = new DynamicUnitList(new INCH(1f));
        list.set(1, new INCH(2f));
        // 1 + 2 + 1 inches before index 3, at 96 dpi
        assertEquals(4 * 96, list.getRangeValueFromZero(3).toPixI(96));
        // The range [1, 3) is 2 + 1 inches, which is 288 px at 96 dpi.
        assertEquals(3 * 96, list.getRangeValue(1, 3).toPixI(96));
        // An empty or reversed range sums to zero.
        assertEquals(0, list.getRangeValue(3, 3).toFU());
        assertEquals(0, list.getRangeValue(3, 1).toFU());
    }

    @Test
    public void removeMovesLaterLengthsBack() {
        DynamicUnitList list = new DynamicUnitList(FU.ZERO);
        list.set(0, new INCH(1f));
        list.set(1, FU.ZERO);
        list.set(2, new INCH(3f));
        // Removing index 1 moves the 3-inch length from index 2 to index 1.
        list.remove(1);
        assertEquals(2, list.size());
        assertEquals(new INCH(3f).toFU(), list.get(1).toFU());
    }

    @Test
    public void pixelListsFollowTheResolution() {
        DynamicUnitList list = new DynamicUnitList(new INCH(0.5f));
        list.set(0, new INCH(1f));
        DynamicPixList pix = list.toDynamicPixList();
        // The default resolution is 96 dpi: 1 inch is 96 px and the 0.5-inch default is 48 px. At
        // 72 dpi they are 72 and 36.
        assertEquals(96, pix.get(0));
        assertEquals(48, pix.get(5));
        assertEquals(72, pix.get(0, 72));
        assertEquals(36, pix.get(1, 72));
        pix.deriveResolution(72);
        assertEquals(72 + 36, pix.getRangeValue(0, 2));
        DynamicNumberList numbers = new DynamicNumberList(20, 3);
        numbers.set(1, 5);
        // With default 20 and index 1 set to 5: 20 + 5 + 20 = 45.
        assertEquals(45, numbers.getRangeValueFromZero(3));
        assertEquals(20, numbers.get(7));
    }

    @Test
    public void paperSizesCompareByLength() {
        UNIT w = new MM(210f);
        assertEquals(PaperSize.PAPERSIZE_A4, new PaperSize(w, new MM(297f)));
        // 612 pt at 72 dpi is 8.5 inches.
        assertEquals(PaperSize.PAPERSIZE_LETTER.getWidth().toPixI(72), 612);
    }
}
