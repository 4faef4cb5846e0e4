package com.fr.report.cell.cellattr;

import com.fr.base.Style;
import com.fr.js.NameJavaScriptGroup;
import com.fr.report.cell.AbstractCellElement;
import com.fr.report.cell.CellElement;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * A cell of a page as painting and export see it: the cell itself, plus how it was cut when a page
 * break went through it.
 */
public class PageExportCellElement implements CellElement {

    private static final long serialVersionUID = 1L;

    /**
     * Every getter and setter goes to this cell, so changes made through the wrapper change the
     * wrapped cell.
     */
    private CellElement packee;

    public PageExportCellElement(CellElement packee) {
        this.packee = packee;
    }

    public CellElement getPackee() {
        return packee;
    }

    /**
     * How the cell was cut by a page break; null for a whole cell.
     */
    public BrokenCellInfo getBrokenCellInfo() {
        // Also null when the wrapped cell is not an AbstractCellElement, because then no break
        // information can be reached.
        return packee instanceof AbstractCellElement ? ((AbstractCellElement) packee).getBrokenCellInfo() : null;
    }

    public int getColumn() {
        return packee.getColumn();
    }

    public void setColumn(int column) {
        packee.setColumn(column);
    }

    public int getRow() {
        return packee.getRow();
    }

    public void setRow(int row) {
        packee.setRow(row);
    }

    public int getColumnSpan() {
        return packee.getColumnSpan();
    }

    public void setColumnSpan(int columnSpan) {
        packee.setColumnSpan(columnSpan);
    }

    public int getRowSpan() {
        return packee.getRowSpan();
    }

    public void setRowSpan(int rowSpan) {
        packee.setRowSpan(rowSpan);
    }

    public Object getValue() {
        return packee.getValue();
    }

    public void setValue(Object value) {
        packee.setValue(value);
    }

    public Object getShowValue() {
        return packee.getShowValue();
    }

    public Style getStyle() {
        return packee.getStyle();
    }

    public void setStyle(Style style) {
        packee.setStyle(style);
    }

    public CellGUIAttr getCellGUIAttr() {
        return packee.getCellGUIAttr();
    }

    public void setCellGUIAttr(CellGUIAttr attr) {
        packee.setCellGUIAttr(attr);
    }

    public CellPageAttr getCellPageAttr() {
        return packee.getCellPageAttr();
    }

    public void setCellPageAttr(CellPageAttr attr) {
        packee.setCellPageAttr(attr);
    }

    public CellExpandAttr getCellExpandAttr() {
        return packee.getCellExpandAttr();
    }

    public NameJavaScriptGroup getNameHyperlinkGroup() {
        return packee.getNameHyperlinkGroup();
    }

    public void setNameHyperlinkGroup(NameJavaScriptGroup group) {
        packee.setNameHyperlinkGroup(group);
    }

    /**
     * The wrapped cell's copy is wrapped again, so copies of a page-export cell are still
     * page-export cells.
     */
    public CellElement clone(int column, int row) throws CloneNotSupportedException {
        return new PageExportCellElement(packee.clone(column, row));
    }

    public CellElement clone(int column, int row, int columnSpan, int rowSpan) throws CloneNotSupportedException {
        return new PageExportCellElement(packee.clone(column, row, columnSpan, rowSpan));
    }

    public Object clone() throws CloneNotSupportedException {
        PageExportCellElement c = (PageExportCellElement) super.clone();
        // The wrapped cell is cloned too, so the copy and the original never share one cell.
        c.packee = (CellElement) packee.clone();
        return c;
    }

    /**
     * The wrapper adds nothing to the XML; the result is the wrapped cell's own form.
     */
    public void readXML(XMLableReader reader) {
        packee.readXML(reader);
    }

    public void writeXML(XMLPrintWriter writer) {
        packee.writeXML(writer);
    }
}
