package com.fr.report.cell.cellattr;

import java.awt.Rectangle;
import java.io.Serializable;

/**
 * How a cell cut by a page break is painted on one page: the part of the whole cell this page
 * shows (clip, in the whole cell's pixels), where the whole cell would lie relative to this part
 * (paint insets), and the value before the cut.
 */
public class BrokenCellInfo implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    private Rectangle clipInfo;
    private Rectangle paintInfo;
    private Object oriValue;

    public BrokenCellInfo() {
    }

    /**
     * The rectangles are kept as given, not copied, so later changes to them show here.
     */
    public BrokenCellInfo(Rectangle clipInfo, Rectangle paintInfo, Object oriValue) {
        this.clipInfo = clipInfo;
        this.paintInfo = paintInfo;
        this.oriValue = oriValue;
    }

    public Rectangle getClipInfo() {
        return clipInfo;
    }

    public void setClipInfo(Rectangle clipInfo) {
        this.clipInfo = clipInfo;
    }

    public Rectangle getPaintInfo() {
        return paintInfo;
    }

    public void setPaintInfo(Rectangle paintInfo) {
        this.paintInfo = paintInfo;
    }

    public Object getOriValue() {
        return oriValue;
    }

    public void setOriValue(Object oriValue) {
        this.oriValue = oriValue;
    }

    public Object clone() throws CloneNotSupportedException {
        BrokenCellInfo b = (BrokenCellInfo) super.clone();
        // The rectangles are copied so changing a clone's clip or paint area leaves the original
        // alone; the value before the cut is shared.
        b.clipInfo = clipInfo == null ? null : new Rectangle(clipInfo);
        b.paintInfo = paintInfo == null ? null : new Rectangle(paintInfo);
        return b;
    }
}
