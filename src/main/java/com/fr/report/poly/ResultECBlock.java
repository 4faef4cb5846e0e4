package com.fr.report.poly;

import com.fr.report.block.ResultBlock;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.FloatElement;
import com.fr.report.cell.ResultCellElement;
import com.fr.report.stable.PolyBlockAttr;
import com.fr.report.worksheet.AbstractResECWorkSheet;
import com.fr.stable.StringUtils;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.UNIT;
import com.fr.stable.unit.UnitRectangle;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.xml.ReportXMLUtils;

import java.util.Iterator;

/**
 * A calculated block of cells of a poly sheet: a result grid placed at its bounds. Its place is
 * kept in a live rectangle (moving it by the rectangle getBounds gives moves the block); its width
 * and height are those of its rows and columns, unless the block attribute freezes them.
 */
public class ResultECBlock extends AbstractResECWorkSheet implements ResultBlock {

    private static final long serialVersionUID = 1L;

    protected String blockName;
    protected UnitRectangle bounds;
    protected PolyBlockAttr blockAttr;

    public ResultECBlock() {
    }

    public String getBlockName() {
        return blockName;
    }

    public void setBlockName(String blockName) {
        this.blockName = blockName;
    }

    public PolyBlockAttr getBlockAttr() {
        return blockAttr;
    }

    public void setBlockAttr(PolyBlockAttr blockAttr) {
        this.blockAttr = blockAttr;
    }

    /**
     * The block's place (the live rectangle), as wide and high as its columns and rows.
     */
    public UnitRectangle getBounds() {
        if (bounds == null) {
            bounds = new UnitRectangle(UNIT.ZERO, UNIT.ZERO, UNIT.ZERO, UNIT.ZERO);
        }
        // a frozen width or height stays the template block's
        if (blockAttr == null || !blockAttr.isFreezeWidth()) {
            bounds.width = getColumnWidthList_DEC().getRangeValueFromZero(getColumnCount());
        }
        if (blockAttr == null || !blockAttr.isFreezeHeight()) {
            bounds.height = getRowHeightList_DEC().getRangeValueFromZero(getRowCount());
        }
        return bounds;
    }

    public void setBounds(UnitRectangle bounds) {
        this.bounds = bounds;
    }

    /**
     * The cell made for a C element of the block's XML.
     */
    protected CellElement createDefaultCellElementCase() {
        return super.createCellElementForXML();
    }

    protected CellElement createCellElementForXML() {
        return createDefaultCellElementCase();
    }

    /**
     * Takes the calculated grid: its cells, floats, row heights, column widths and the template
     * rows and columns they came from.
     */
    public void setContent(AbstractResECWorkSheet sheet) {
        removeAllCellElements();
        removeAllFloatElements();
        Iterator it = sheet.cellIterator();
        while (it.hasNext()) {
            CellElement ce = (CellElement) it.next();
            if (ce instanceof ResultCellElement) {
                addCellElement((ResultCellElement) ce, true);
            } else {
                addCellElement(ce, true);
            }
        }
        it = sheet.floatIterator();
        while (it.hasNext()) {
            addFloatElement((FloatElement) it.next());
        }
        getRowHeightList_DEC().clear();
        for (int r = 0; r < sheet.getRowCount(); r++) {
            setRowHeight(r, sheet.getRowHeight(r));
        }
        getColumnWidthList_DEC().clear();
        for (int c = 0; c < sheet.getColumnCount(); c++) {
            setColumnWidth(c, sheet.getColumnWidth(c));
        }
        setRowMappingArray(sheet.getRowMappingArray());
        setColumnMappingArray(sheet.getColumnMappingArray());
    }

    // ---- XML ----

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String tag = reader.getTagName();
            if ("ECBAttr".equals(tag)) {
                blockName = reader.getAttrAsString("blockName", StringUtils.EMPTY);
                bounds = new UnitRectangle(FU.getInstance(reader.getAttrAsLong("x", 0)), FU.getInstance(reader.getAttrAsLong("y", 0)),
                        FU.getInstance(reader.getAttrAsLong("width", 0)), FU.getInstance(reader.getAttrAsLong("height", 0)));
                return;
            } else if ("PolyBlockAttr".equals(tag)) {
                blockAttr = ReportXMLUtils.readXMLPolyBlockAttr(reader);
                return;
            }
        }
        super.readXML(reader);
    }

    /**
     * The block's name and place, and its settings.
     */
    public void writeCommonXML(XMLPrintWriter writer) {
        UnitRectangle r = getBounds();
        writer.startTAG("ECBAttr");
        if (StringUtils.isNotEmpty(blockName)) {
            writer.attr("blockName", blockName);
        }
        writer.attr("x", r.x.toFU()).attr("y", r.y.toFU())
                .attr("width", r.width.toFU()).attr("height", r.height.toFU()).end();
        ReportXMLUtils.writeXMLPloyBlockAttr(writer, blockAttr);
        super.writeCommonXML(writer);
    }

    public Object clone() throws CloneNotSupportedException {
        ResultECBlock b = (ResultECBlock) super.clone();
        if (bounds != null) {
            b.bounds = (UnitRectangle) bounds.clone();
        }
        if (blockAttr != null) {
            b.blockAttr = (PolyBlockAttr) blockAttr.clone();
        }
        return b;
    }
}
