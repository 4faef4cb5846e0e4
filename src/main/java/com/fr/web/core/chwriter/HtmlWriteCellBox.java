package com.fr.web.core.chwriter;

import com.fr.report.cell.ResultCellElement;
import com.fr.stable.ColumnRow;

/**
 * A cell on its way into an HTML table: the cell, the positions its td stands for (its own by
 * default; the original cell's for a piece of a split merged cell) and whether it is used up.
 */
public class HtmlWriteCellBox {

    private ResultCellElement cell;
    private ColumnRow[] htmlID;
    /**
     * Starts false; nothing in this class sets it back.
     */
    private boolean useless = false;

    public HtmlWriteCellBox(ResultCellElement cell) {
        this.cell = cell;
    }

    public ResultCellElement getCell() {
        return cell;
    }

    public void setCell(ResultCellElement cell) {
        this.cell = cell;
    }

    /** The positions the td stands for; those the cell covers when none were set. */
    public ColumnRow[] getHtmlID() {
        // The fallback is worked out again on each call from the cell held at that time, so
        // setCell changes it.
        return htmlID != null ? htmlID : CellHtmlWriter.retriveCellElementPositions(cell);
    }

    public void setHtmlID(ColumnRow[] htmlID) {
        this.htmlID = htmlID;
    }

    /** Marks the box as replaced (its cell was split into another box). */
    public void setBoxUSELESS() {
        this.useless = true;
    }

    public boolean isBoxUSELESS() {
        return useless;
    }
}
