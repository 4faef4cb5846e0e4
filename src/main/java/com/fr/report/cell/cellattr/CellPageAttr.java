package com.fr.report.cell.cellattr;

import com.fr.stable.FCloneable;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;

/**
 * Page breaks at a cell: a new page before or after its row or column, and whether the cell may be
 * split between two pages.
 */
public class CellPageAttr implements XMLable, FCloneable, Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * A shared instance with public setters; clone it before changing it.
     */
    public static final CellPageAttr DEFAULT_CELLPAGEATTR = new CellPageAttr();

    private boolean pageBeforeRow = false;
    private boolean pageAfterRow = false;
    private boolean pageBeforeColumn = false;
    private boolean pageAfterColumn = false;
    /**
     * The only flag that is true by default, so writeXML writes it only when it is false.
     */
    private boolean canBreakOnPaginate = true;
    private boolean repeat = false;

    public boolean isPageBeforeRow() {
        return pageBeforeRow;
    }

    public void setPageBeforeRow(boolean pageBeforeRow) {
        this.pageBeforeRow = pageBeforeRow;
    }

    public boolean isPageAfterRow() {
        return pageAfterRow;
    }

    public void setPageAfterRow(boolean pageAfterRow) {
        this.pageAfterRow = pageAfterRow;
    }

    public boolean isPageBeforeColumn() {
        return pageBeforeColumn;
    }

    public void setPageBeforeColumn(boolean pageBeforeColumn) {
        this.pageBeforeColumn = pageBeforeColumn;
    }

    public boolean isPageAfterColumn() {
        return pageAfterColumn;
    }

    public void setPageAfterColumn(boolean pageAfterColumn) {
        this.pageAfterColumn = pageAfterColumn;
    }

    public boolean isCanBreakOnPaginate() {
        return canBreakOnPaginate;
    }

    public void setCanBreakOnPaginate(boolean canBreakOnPaginate) {
        this.canBreakOnPaginate = canBreakOnPaginate;
    }

    public boolean isRepeat() {
        return repeat;
    }

    public void setRepeat(boolean repeat) {
        this.repeat = repeat;
    }

    /**
     * Each missing attribute falls back to its field's start value, matching what writeXML leaves
     * out.
     */
    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            pageBeforeRow = reader.getAttrAsBoolean("pageBeforeRow", false);
            pageAfterRow = reader.getAttrAsBoolean("pageAfterRow", false);
            pageBeforeColumn = reader.getAttrAsBoolean("pageBeforeColumn", false);
            pageAfterColumn = reader.getAttrAsBoolean("pageAfterColumn", false);
            canBreakOnPaginate = reader.getAttrAsBoolean("canBreakOnPaginate", true);
            repeat = reader.getAttrAsBoolean("repeat", false);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("PageAttr");
        if (pageBeforeRow) {
            writer.attr("pageBeforeRow", true);
        }
        if (pageAfterRow) {
            writer.attr("pageAfterRow", true);
        }
        if (pageBeforeColumn) {
            writer.attr("pageBeforeColumn", true);
        }
        if (pageAfterColumn) {
            writer.attr("pageAfterColumn", true);
        }
        if (!canBreakOnPaginate) {
            writer.attr("canBreakOnPaginate", false);
        }
        if (repeat) {
            writer.attr("repeat", true);
        }
        writer.end();
    }

    /**
     * Every field is a primitive, so the copy is fully independent.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof CellPageAttr)) {
            return false;
        }
        CellPageAttr o = (CellPageAttr) obj;
        return pageBeforeRow == o.pageBeforeRow && pageAfterRow == o.pageAfterRow
                && pageBeforeColumn == o.pageBeforeColumn && pageAfterColumn == o.pageAfterColumn
                && canBreakOnPaginate == o.canBreakOnPaginate && repeat == o.repeat;
    }

    /**
     * Each page flag adds its own bit: after row and before column give 1 + 8 = 9.
     * canBreakOnPaginate and repeat are left out, which equals allows.
     */
    public int hashCode() {
        return (pageAfterRow ? 1 : 0) + (pageAfterColumn ? 2 : 0) + (pageBeforeRow ? 4 : 0) + (pageBeforeColumn ? 8 : 0);
    }
}
