package com.fr.report.cell;

import com.fr.base.BaseXMLUtils;
import com.fr.base.Style;
import com.fr.general.ComparatorUtils;
import com.fr.js.NameJavaScriptGroup;
import com.fr.report.cell.cellattr.BrokenCellInfo;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.cell.cellattr.CellGUIAttr;
import com.fr.report.cell.cellattr.CellPageAttr;
import com.fr.report.cell.cellattr.core.attribute.CellElementAttribute;
import com.fr.report.cell.cellattr.core.attribute.OptionalAttribute;
import com.fr.stable.FCloneable;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.xml.ReportXMLUtils;

/**
 * The common part of cells: place, span, value, style, and the optional attributes kept in an
 * OptionalAttribute under the keys of the cell's kind.
 */
public abstract class AbstractCellElement implements CellElement {

    private static final long serialVersionUID = 1L;

    private int column;
    private int row;
    /**
     * Spans start at 1 and never go below it: the constructor, the setters and readXML all clamp
     * with Math.max.
     */
    private int columnSpan = 1;
    private int rowSpan = 1;
    private Object value;
    private Style style;
    /**
     * The shared EMPTY_ATTR is never put into here: setAttribute swaps in a new OptionalAttribute
     * before the first value is stored.
     */
    protected OptionalAttribute cellOptionalAttribute = OptionalAttribute.EMPTY_ATTR;
    // set on the copy a page keeps of a cell a page break went through
    private transient BrokenCellInfo brokenCellInfo;

    protected AbstractCellElement() {
    }

    protected AbstractCellElement(int column, int row, int columnSpan, int rowSpan, Object value) {
        this.column = column;
        this.row = row;
        // For example, a span of 0 or -2 becomes 1.
        this.columnSpan = Math.max(columnSpan, 1);
        this.rowSpan = Math.max(rowSpan, 1);
        this.value = value;
    }

    /** The key of the hyperlinks in this kind of cell. */
    protected abstract CellElementAttribute hyperlinkKey();

    /** The key of the CellGUIAttr in this kind of cell. */
    protected abstract CellElementAttribute guiKey();

    /** The key of the CellPageAttr in this kind of cell. */
    protected abstract CellElementAttribute pageKey();

    public int getColumn() {
        return column;
    }

    public void setColumn(int column) {
        this.column = column;
    }

    public int getRow() {
        return row;
    }

    public void setRow(int row) {
        this.row = row;
    }

    public int getColumnSpan() {
        return columnSpan;
    }

    public void setColumnSpan(int columnSpan) {
        this.columnSpan = Math.max(columnSpan, 1);
    }

    public int getRowSpan() {
        return rowSpan;
    }

    public void setRowSpan(int rowSpan) {
        this.rowSpan = Math.max(rowSpan, 1);
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public Object getShowValue() {
        Object v = getValue();
        // A Formula shows its result; any other value shows as it is.
        if (v instanceof com.fr.base.Formula) {
            return ((com.fr.base.Formula) v).getResult();
        }
        return v;
    }

    public Style getStyle() {
        // An unset style reads as DEFAULT_STYLE, so callers need no null check.
        return style == null ? Style.DEFAULT_STYLE : style;
    }

    public void setStyle(Style style) {
        this.style = style;
    }

    /**
     * The optional attribute under a key; null when unset.
     */
    public Object getAttribute(CellElementAttribute key) {
        // A null key gives null without a lookup.
        return key == null ? null : cellOptionalAttribute.get(key);
    }

    /**
     * Sets (or with null removes) an optional attribute.
     */
    public void setAttribute(CellElementAttribute key, Object val) {
        if (key == null) {
            return;
        }
        // The first value makes the cell its own set. Removing from EMPTY_ATTR returns early.
        if (cellOptionalAttribute == OptionalAttribute.EMPTY_ATTR) {
            if (val == null) {
                return;
            }
            cellOptionalAttribute = new OptionalAttribute();
        }
        // a shared set gives back a changed copy, a plain one changes in place
        cellOptionalAttribute = val == null ? cellOptionalAttribute.remove(key) : cellOptionalAttribute.put(key, val);
    }

    public OptionalAttribute getCellOptionalAttribute() {
        return cellOptionalAttribute;
    }

    public void setCellOptionalAttribute(OptionalAttribute attr) {
        // null is stored as EMPTY_ATTR, so lookups and setAttribute do not meet a null set.
        this.cellOptionalAttribute = attr == null ? OptionalAttribute.EMPTY_ATTR : attr;
    }

    /**
     * How the cell was cut by a page break (set by the page that holds the cut part); null for a
     * whole cell.
     */
    public BrokenCellInfo getBrokenCellInfo() {
        return brokenCellInfo;
    }

    public void setBrokenCellInfo(BrokenCellInfo brokenCellInfo) {
        this.brokenCellInfo = brokenCellInfo;
    }

    public CellGUIAttr getCellGUIAttr() {
        return (CellGUIAttr) getAttribute(guiKey());
    }

    public void setCellGUIAttr(CellGUIAttr attr) {
        setAttribute(guiKey(), attr);
    }

    public CellPageAttr getCellPageAttr() {
        return (CellPageAttr) getAttribute(pageKey());
    }

    public void setCellPageAttr(CellPageAttr attr) {
        setAttribute(pageKey(), attr);
    }

    /**
     * Always null at this level. equals compares it, so a kind that keeps an expand attribute
     * brings it into equals by returning it here.
     */
    public CellExpandAttr getCellExpandAttr() {
        return null;
    }

    public NameJavaScriptGroup getNameHyperlinkGroup() {
        return (NameJavaScriptGroup) getAttribute(hyperlinkKey());
    }

    public void setNameHyperlinkGroup(NameJavaScriptGroup group) {
        setAttribute(hyperlinkKey(), group);
    }

    public CellElement clone(int column, int row) throws CloneNotSupportedException {
        return clone(column, row, this.columnSpan, this.rowSpan);
    }

    public CellElement clone(int column, int row, int columnSpan, int rowSpan) throws CloneNotSupportedException {
        // this.clone() is the deep copy below; only place and span are then changed.
        AbstractCellElement ce = (AbstractCellElement) this.clone();
        ce.column = column;
        ce.row = row;
        // Through the setters, so a span below 1 is clamped as in the constructor.
        ce.setColumnSpan(columnSpan);
        ce.setRowSpan(rowSpan);
        return ce;
    }

    /**
     * A deep copy: the value (when cloneable) and the optional attributes are copied too.
     */
    public Object clone() throws CloneNotSupportedException {
        // Starts as a field-by-field copy, so style and brokenCellInfo stay shared with the
        // original.
        AbstractCellElement ce = (AbstractCellElement) super.clone();
        // FCloneable is tried before XMLable, so a value that is both is copied as FCloneable.
        // Other values, such as strings, are shared.
        if (value instanceof FCloneable) {
            ce.value = ((FCloneable) value).clone();
        } else if (value instanceof com.fr.stable.xml.XMLable) {
            ce.value = ((com.fr.stable.xml.XMLable) value).clone();
        }
        // EMPTY_ATTR and empty sets stay shared with the original; only a set that holds values is
        // copied.
        if (cellOptionalAttribute != OptionalAttribute.EMPTY_ATTR && cellOptionalAttribute.size() > 0) {
            ce.cellOptionalAttribute = (OptionalAttribute) cellOptionalAttribute.clone();
        }
        return ce;
    }

    // ---- XML: <C c r cs rs> with the value (O), Style, and the attributes as children ----

    public void readXML(XMLableReader reader) {
        // The attributes of <C> come first. c and r default to 0; cs and rs default to 1 and are
        // clamped, so a span written as nothing reads back as 1.
        if (reader.isAttr()) {
            this.column = reader.getAttrAsInt("c", 0);
            this.row = reader.getAttrAsInt("r", 0);
            this.columnSpan = Math.max(reader.getAttrAsInt("cs", 1), 1);
            this.rowSpan = Math.max(reader.getAttrAsInt("rs", 1), 1);
            return;
        }
        String tag = reader.getTagName();
        // Both tag names read the value the same way.
        if ("O".equals(tag) || "Object".equals(tag)) {
            this.value = ReportXMLUtils.readObject(reader);
        } else if ("Style".equals(tag)) {
            this.style = BaseXMLUtils.readFullStyle(reader);
        } else if ("CellGUIAttr".equals(tag)) {
            CellGUIAttr attr = new CellGUIAttr();
            reader.readXMLObject(attr);
            // Going through the setter stores it under this kind's guiKey(); likewise PageAttr
            // below goes under pageKey().
            setCellGUIAttr(attr);
        } else if ("PageAttr".equals(tag)) {
            CellPageAttr attr = new CellPageAttr();
            reader.readXMLObject(attr);
            setCellPageAttr(attr);
        } else {
            // Any other tag goes to readOtherXML, which ignores it unless a subclass reads it.
            readOtherXML(reader, tag);
        }
    }

    /**
     * Reads a child element of the cell that this kind of cell knows; nothing by default.
     */
    protected void readOtherXML(XMLableReader reader, String tag) {
    }

    public void writeXML(XMLPrintWriter writer) {
        // For example, a two-column cell at column 2, row 0 writes <C c="2" r="0" cs="2">. Spans
        // of 1 are left out, matching readXML's defaults.
        writer.startTAG("C").attr("c", column).attr("r", row);
        if (columnSpan > 1) {
            writer.attr("cs", columnSpan);
        }
        if (rowSpan > 1) {
            writer.attr("rs", rowSpan);
        }
        ReportXMLUtils.writeObject(writer, value);
        // A style equal to the default is not written. It reads back as null, which getStyle turns
        // into the default again.
        if (style != null && !Style.DEFAULT_STYLE.equals(style)) {
            BaseXMLUtils.writeStyle(writer, style);
        }
        if (getCellGUIAttr() != null) {
            getCellGUIAttr().writeXML(writer);
        }
        if (getCellPageAttr() != null) {
            getCellPageAttr().writeXML(writer);
        }
        // A subclass's children come after the common ones and before the tag is closed.
        writeOtherXML(writer);
        writer.end();
    }

    /**
     * Writes the child elements that this kind of cell has beside the common ones.
     */
    protected void writeOtherXML(XMLPrintWriter writer) {
    }

    public boolean equals(Object obj) {
        // Classes must match exactly, so a subclass instance never equals a parent instance with
        // the same fields.
        if (obj == null || obj.getClass() != this.getClass()) {
            return false;
        }
        AbstractCellElement o = (AbstractCellElement) obj;
        // getStyle is compared, so a null style equals an explicit DEFAULT_STYLE. Hyperlinks,
        // brokenCellInfo and other optional attributes are not compared.
        return column == o.column && row == o.row && columnSpan == o.columnSpan && rowSpan == o.rowSpan
                && ComparatorUtils.equals(value, o.value) && ComparatorUtils.equals(getStyle(), o.getStyle())
                && ComparatorUtils.equals(getCellGUIAttr(), o.getCellGUIAttr())
                && ComparatorUtils.equals(getCellPageAttr(), o.getCellPageAttr())
                && ComparatorUtils.equals(getCellExpandAttr(), o.getCellExpandAttr());
    }

    public int hashCode() {
        // Uses place only, so equal cells hash alike; column 2, row 3 gives 65. Moving a cell
        // changes its hash, so take it out of any hash set first.
        return column * 31 + row;
    }

    public String toString() {
        // For example, "ADHOCCellElement[2,3,1,1]=Name".
        return getClass().getSimpleName() + "[" + column + "," + row + "," + columnSpan + "," + rowSpan + "]=" + value;
    }
}
