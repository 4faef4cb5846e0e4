package com.fr.report.poly;

import com.fr.general.ComparatorUtils;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.DefaultTemplateCellElement;
import com.fr.report.cell.TemplateCellElement;
import com.fr.report.core.block.BlockSequenceExecuter;
import com.fr.report.core.sheet.SheetExecuter;
import com.fr.report.elementcase.AbstractElementCase;
import com.fr.report.elementcase.TemplateElementCase;
import com.fr.report.report.TemplateReport;
import com.fr.report.stable.PolyBlockAttr;
import com.fr.stable.StringUtils;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.UNIT;
import com.fr.stable.unit.UnitRectangle;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.xml.ReportXMLUtils;

import java.util.Collections;
import java.util.Map;

/**
 * A block of template cells of a poly sheet: a grid calculated like a sheet, placed at its bounds.
 * The block is as large as it was drawn (the ECBAttr width and height), or as its rows and columns
 * when no size was given. Its XML is an ECBAttr element (name and bounds), the PolyBlockAttr and
 * the grid's elements.
 */
public abstract class AbstractPolyECBlock extends AbstractElementCase implements TemplateElementCase, TemplateBlock {

    private static final long serialVersionUID = 1L;

    private String blockName;
    private UnitRectangle bounds;
    private PolyBlockAttr blockAttr;

    public String getBlockName() {
        return blockName;
    }

    public void setBlockName(String blockName) {
        this.blockName = blockName;
    }

    public boolean isCells() {
        return true;
    }

    public PolyBlockAttr getBlockAttr() {
        return blockAttr;
    }

    public void setBlockAttr(PolyBlockAttr blockAttr) {
        this.blockAttr = blockAttr;
    }

    /**
     * A copy of the block's place; width and height are its rows' and columns' when none was set.
     */
    public UnitRectangle getBounds() {
        // The result is a copy, so callers may change it without moving the block. With no bounds
        // set, the block sits at the origin.
        UnitRectangle r = bounds == null ? new UnitRectangle(UNIT.ZERO, UNIT.ZERO, UNIT.ZERO, UNIT.ZERO) : new UnitRectangle(bounds);
        // A width that is not above zero means none was drawn, so the width of the block's columns
        // is used instead.
        if (!r.width.more_than_zero()) {
            r.width = getColumnWidthList_DEC().getRangeValueFromZero(getColumnCount());
        }
        // The same fallback applies to height, using the block's rows.
        if (!r.height.more_than_zero()) {
            r.height = getRowHeightList_DEC().getRangeValueFromZero(getRowCount());
        }
        return r;
    }

    public void setBounds(UnitRectangle bounds) {
        if (bounds != null) {
            // Negative x and y are set to zero on the given rectangle itself, not on a copy. A
            // null rectangle is kept and means no place was set.
            if (bounds.x.less_than_zero()) {
                bounds.x = UNIT.ZERO;
            }
            if (bounds.y.less_than_zero()) {
                bounds.y = UNIT.ZERO;
            }
        }
        this.bounds = bounds;
    }

    public SheetExecuter createExecuter(TemplateReport tr, Map fm, BlockSequenceExecuter cursor) {
        // A null formula map becomes an empty map, so the executer never receives null.
        return createSheetExecuter(tr, this, fm == null ? Collections.EMPTY_MAP : fm, cursor);
    }

    /**
     * The executer that calculates the block's grid.
     */
    protected abstract SheetExecuter createSheetExecuter(TemplateReport tr, AbstractPolyECBlock block, Map fm, BlockSequenceExecuter cursor);

    public void addCellElement(TemplateCellElement cell) {
        putCellElement(cell, true);
    }

    public void addCellElement(TemplateCellElement cell, boolean override) {
        putCellElement(cell, override);
    }

    public TemplateCellElement getTemplateCellElement(int column, int row) {
        return (TemplateCellElement) getCellElement(column, row);
    }

    protected CellElement createCellElement(int column, int row, Object value) {
        return new DefaultTemplateCellElement(column, row, value);
    }

    protected CellElement createCellElementForXML() {
        return new DefaultTemplateCellElement();
    }

    // ---- XML ----

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String tag = reader.getTagName();
            if ("ECBAttr".equals(tag)) {
                setBlockName(reader.getAttrAsString("blockName", StringUtils.EMPTY));
                // Missing attributes read as 0. A block saved without width or height therefore
                // takes its rows' and columns' size again (see getBounds).
                setBounds(new UnitRectangle(FU.getInstance(reader.getAttrAsLong("x", 0)), FU.getInstance(reader.getAttrAsLong("y", 0)),
                        FU.getInstance(reader.getAttrAsLong("width", 0)), FU.getInstance(reader.getAttrAsLong("height", 0))));
                // These children are handled here and must not also reach super.readXML.
                return;
            } else if ("PolyBlockAttr".equals(tag)) {
                setBlockAttr(ReportXMLUtils.readXMLPolyBlockAttr(reader));
                return;
            }
        }
        super.readXML(reader);
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("ECBAttr");
        // An empty name is not written, and reading it back gives the empty string.
        if (StringUtils.isNotEmpty(blockName)) {
            writer.attr("blockName", blockName);
        }
        // The stored bounds are written, not getBounds(), so a size taken from rows and columns
        // keeps following them after reading.
        if (bounds != null) {
            writer.attr("x", bounds.x.toFU()).attr("y", bounds.y.toFU())
                    .attr("width", bounds.width.toFU()).attr("height", bounds.height.toFU());
        }
        writer.end();
        ReportXMLUtils.writeXMLPloyBlockAttr(writer, blockAttr);
        super.writeXML(writer);
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof AbstractPolyECBlock) || !super.equals(obj)) {
            return false;
        }
        AbstractPolyECBlock o = (AbstractPolyECBlock) obj;
        return ComparatorUtils.equals(blockName, o.blockName) && ComparatorUtils.equals(bounds, o.bounds)
                && ComparatorUtils.equals(blockAttr, o.blockAttr);
    }

    /**
     * Only the grid's hash is used: blocks that are equal also have equal grids, so the contract
     * holds.
     */
    public int hashCode() {
        return super.hashCode();
    }

    public Object clone() throws CloneNotSupportedException {
        AbstractPolyECBlock b = (AbstractPolyECBlock) super.clone();
        // The bounds and attr are copied so the clone can change them without touching this block;
        // setBounds changes the rectangle it is given in place.
        if (bounds != null) {
            b.bounds = (UnitRectangle) bounds.clone();
        }
        if (blockAttr != null) {
            b.blockAttr = (PolyBlockAttr) blockAttr.clone();
        }
        return b;
    }
}
