package com.fr.report.poly;

import com.fr.base.chart.BaseChartPainter;
import com.fr.report.block.PagePolyBlock;
import com.fr.report.stable.PolyBlockAttr;
import com.fr.stable.StringUtils;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.UNIT;
import com.fr.stable.unit.UnitRectangle;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.xml.ReportXMLUtils;

/**
 * A calculated chart block of a poly sheet: the chart drawn with the block's data, placed at the
 * block's bounds (the live rectangle).
 */
public class ResultChartBlock implements PagePolyBlock {

    // set by PolyChartBlock.cloneWidthoutCC
    String blockName;
    UnitRectangle bounds;
    PolyBlockAttr blockAttr;

    private BaseChartPainter chartPainter;

    public ResultChartBlock() {
    }

    public ResultChartBlock(BaseChartPainter chartPainter) {
        this.chartPainter = chartPainter;
    }

    public BaseChartPainter getChartPainter() {
        return chartPainter;
    }

    public void setChartPainter(BaseChartPainter chartPainter) {
        this.chartPainter = chartPainter;
    }

    public String getBlockName() {
        return blockName;
    }

    public void setBlockName(String blockName) {
        this.blockName = blockName;
    }

    public UnitRectangle getBounds() {
        if (bounds == null) {
            bounds = new UnitRectangle(UNIT.ZERO, UNIT.ZERO, UNIT.ZERO, UNIT.ZERO);
        }
        return bounds;
    }

    public void setBounds(UnitRectangle bounds) {
        this.bounds = bounds;
    }

    public PolyBlockAttr getBlockAttr() {
        return blockAttr;
    }

    public void setBlockAttr(PolyBlockAttr blockAttr) {
        this.blockAttr = blockAttr;
    }

    /**
     * The width the chart is drawn in: the block's.
     */
    public UNIT getEffectiveWidth() {
        return getBounds().width;
    }

    public UNIT getEffectiveHeight() {
        return getBounds().height;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String tag = reader.getTagName();
            if ("PCBAttr".equals(tag)) {
                blockName = reader.getAttrAsString("blockName", StringUtils.EMPTY);
                bounds = new UnitRectangle(FU.getInstance(reader.getAttrAsLong("x", 0)), FU.getInstance(reader.getAttrAsLong("y", 0)),
                        FU.getInstance(reader.getAttrAsLong("width", 0)), FU.getInstance(reader.getAttrAsLong("height", 0)));
            } else if ("PolyBlockAttr".equals(tag)) {
                blockAttr = ReportXMLUtils.readXMLPolyBlockAttr(reader);
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writeCommonXML(writer);
    }

    /**
     * The block's name, place and size.
     */
    public void writeCommonXML(XMLPrintWriter writer) {
        UnitRectangle r = getBounds();
        writer.startTAG("PCBAttr");
        if (StringUtils.isNotEmpty(blockName)) {
            writer.attr("blockName", blockName);
        }
        writer.attr("x", r.x.toFU()).attr("y", r.y.toFU()).attr("width", r.width.toFU()).attr("height", r.height.toFU()).end();
        ReportXMLUtils.writeXMLPloyBlockAttr(writer, blockAttr);
    }

    public Object clone() throws CloneNotSupportedException {
        ResultChartBlock b = (ResultChartBlock) super.clone();
        if (bounds != null) {
            b.bounds = (UnitRectangle) bounds.clone();
        }
        if (blockAttr != null) {
            b.blockAttr = (PolyBlockAttr) blockAttr.clone();
        }
        return b;
    }
}
