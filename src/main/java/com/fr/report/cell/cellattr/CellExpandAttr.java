package com.fr.report.cell.cellattr;

import com.fr.general.ComparatorUtils;
import com.fr.stable.ColumnRow;
import com.fr.stable.FCloneable;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;

/**
 * How a cell expands: its direction (down, across or not at all), its left and up parent cells
 * (default: found by the engine), and the order and sort formula of its groups.
 */
public class CellExpandAttr implements XMLable, FCloneable, Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Stored as a byte and read back through a byte cast, so only these three values round-trip as
     * named.
     */
    public static final byte TOP_TO_BOTTOM = 0;
    public static final byte LEFT_TO_RIGHT = 1;
    public static final byte NONE = 2;

    /**
     * New cells expand downwards, and that default is never written to XML.
     */
    private byte direction = TOP_TO_BOTTOM;
    private boolean leftParentDefault = true;
    private ColumnRow leftParentColumnRow = null;
    private boolean upParentDefault = true;
    private ColumnRow upParentColumnRow = null;
    private int order = 0;
    private String sortFormula = null;

    public CellExpandAttr() {
    }

    public byte getDirection() {
        return direction;
    }

    public void setDirection(byte direction) {
        this.direction = direction;
    }

    public boolean isLeftParentDefault() {
        return leftParentDefault;
    }

    public void setLeftParentDefault(boolean leftParentDefault) {
        this.leftParentDefault = leftParentDefault;
    }

    public ColumnRow getLeftParentColumnRow() {
        return leftParentColumnRow;
    }

    /**
     * Names the left parent; the parent is then no longer the default one.
     */
    public void setLeftParentColumnRow(ColumnRow leftParentColumnRow) {
        this.leftParentColumnRow = leftParentColumnRow;
        // Any call turns the default off, even with null; only setLeftParentDefault(true) turns it
        // back on.
        this.leftParentDefault = false;
    }

    public boolean isUpParentDefault() {
        return upParentDefault;
    }

    public void setUpParentDefault(boolean upParentDefault) {
        this.upParentDefault = upParentDefault;
    }

    public ColumnRow getUpParentColumnRow() {
        return upParentColumnRow;
    }

    public void setUpParentColumnRow(ColumnRow upParentColumnRow) {
        this.upParentColumnRow = upParentColumnRow;
        // As with the left parent, naming an up parent, even null, turns the default off.
        this.upParentDefault = false;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getSortFormula() {
        return sortFormula;
    }

    public void setSortFormula(String sortFormula) {
        this.sortFormula = sortFormula;
    }

    /**
     * Missing attributes fall back to the same values the fields start with, so writeXML may leave
     * defaults out. Without attributes the object is left unchanged.
     */
    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            // The int is narrowed to a byte; a value outside -128..127 would wrap.
            direction = (byte) reader.getAttrAsInt("dir", TOP_TO_BOTTOM);
            leftParentDefault = reader.getAttrAsBoolean("leftParentDefault", true);
            String left = reader.getAttrAsString("left", null);
            // The cell is read back with valueOf from the toString form written by writeXML.
            leftParentColumnRow = left == null ? null : ColumnRow.valueOf(left);
            upParentDefault = reader.getAttrAsBoolean("upParentDefault", true);
            String up = reader.getAttrAsString("up", null);
            upParentColumnRow = up == null ? null : ColumnRow.valueOf(up);
            order = reader.getAttrAsInt("order", 0);
            sortFormula = reader.getAttrAsString("sortFormula", null);
        }
    }

    /**
     * Only values that differ from the field defaults are written. Each default in readXML has to
     * match its field's start value, or a reload would change the object.
     */
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("Expand");
        if (direction != TOP_TO_BOTTOM) {
            writer.attr("dir", direction);
        }
        if (!leftParentDefault) {
            writer.attr("leftParentDefault", false);
        }
        if (leftParentColumnRow != null) {
            writer.attr("left", leftParentColumnRow.toString());
        }
        if (!upParentDefault) {
            writer.attr("upParentDefault", false);
        }
        if (upParentColumnRow != null) {
            writer.attr("up", upParentColumnRow.toString());
        }
        if (order != 0) {
            writer.attr("order", order);
        }
        if (sortFormula != null) {
            writer.attr("sortFormula", sortFormula);
        }
        writer.end();
    }

    /**
     * A shallow copy: the copy shares the ColumnRow objects with the original.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof CellExpandAttr)) {
            return false;
        }
        CellExpandAttr o = (CellExpandAttr) obj;
        return direction == o.direction && leftParentDefault == o.leftParentDefault
                && upParentDefault == o.upParentDefault && order == o.order
                && ComparatorUtils.equals(leftParentColumnRow, o.leftParentColumnRow)
                && ComparatorUtils.equals(upParentColumnRow, o.upParentColumnRow)
                && ComparatorUtils.equals(sortFormula, o.sortFormula);
    }

    /**
     * Equal objects always share a direction, so hashing on it alone keeps the rule that equal
     * objects have equal hashes.
     */
    public int hashCode() {
        return direction;
    }
}
