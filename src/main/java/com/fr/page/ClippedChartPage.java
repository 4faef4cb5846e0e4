/*
 * A clipped page that holds one chart block and a clip rectangle, and draws or writes HTML for the
 * part of the chart that fits inside both. The constructor computes an effective width and height
 * once, as the smaller of the block's effective size and the rectangle's size. Painting, HTML
 * output and the size getters all use those two values. The grid-oriented members return null or
 * zero, the two size-list setters throw, and XML output throws.
 */
package com.fr.page;

import com.fr.base.DynamicNumberList;
import com.fr.base.DynamicPixList;
import com.fr.base.Style;
import com.fr.base.chart.BaseChartPainter;
import com.fr.json.JSONObject;
import com.fr.report.poly.ResultChartBlock;
import com.fr.stable.html.Tag;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.UNIT;
import com.fr.stable.unit.UnitRectangle;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.util.Iterator;

public class ClippedChartPage extends ClippedPage {
    private ResultChartBlock source_block;
    /**
     * Only the width and height of this rectangle are read.
     */
    private UnitRectangle intersect;

    /**
     * Set once by cal in the constructor and not recomputed afterward.
     */
    private UNIT effectiveWidth;
    private UNIT effectiveHeight;


    public ClippedChartPage(ResultChartBlock source_block, UnitRectangle intersect, UNIT offsetX, UNIT offsetY, int x,
                            int y) {
        super(offsetX, offsetY, x, y);
        this.source_block = source_block;
        this.intersect = intersect;
        this.cal();
    }


    /**
     * Example: a block whose effective width is 300 cut by a rectangle 200 wide gives an effective
     * width of 200, while a block 150 wide gives 150.
     */
    private void cal() {
        this.effectiveWidth = UNIT.min(source_block.getEffectiveWidth(), intersect.width);
        this.effectiveHeight = UNIT.min(source_block.getEffectiveHeight(), intersect.height);
    }

    /**
     * 生成某一页中的内容.
     */
    public void paintPage(PagePainterProvider painterProvider, Graphics2D g2d, int res) {
        BaseChartPainter chart_painter = source_block.getChartPainter();
        // Draws on a copy of the graphics so the translation does not carry over to the caller's
        // context; the copy is disposed after painting.
        Graphics g = g2d.create();
        // Offsets are converted to pixels at the requested resolution, not at the page's stored
        // resolution field.
        g.translate(offsetX.toPixI(res), offsetY.toPixI(res));
        chart_painter.paint(g, effectiveWidth.toPixI(res), effectiveHeight.toPixI(res), res, Style.BORDER_STYLE);
        g.dispose();
    }

    /**
     * 生成HTML
     *
     * @param writeContent
     * @param wrap
     * @param currentPage
     * @param resource
     */
    public void writeHTML(HtmlWriteContent writeContent, Tag wrap, Rectangle2D currentPage, Repository resource) {
        BaseChartPainter chart_painter = source_block.getChartPainter();
        // HTML sizing uses the repository's resolution, not the field set by deriveResolution.
        int res= resource.getResolution();
        writeContent.writeChartContent(wrap, chart_painter, this,new Dimension(effectiveWidth.toPixI(res),effectiveHeight.toPixI(res)));
    }

    /**
     * Writes nothing and leaves the JSON object unchanged.
     */
    public void writeJSON(JSONWriteContent arrayWriter, JSONObject jo, Repository repository) {

    }


    public void writeXML(XMLPrintWriter writer) {
        // Replaces the parent's offset writing with an exception, so writing a chart page to XML
        // always fails.
        throw new UnsupportedOperationException("Not supported yet.");
    }


    public UNIT getActualWidth() {
        return effectiveWidth;
    }

    public UNIT getActualHeight() {
        return effectiveHeight;
    }

    /**
     * Pixel size comes from the resolution field, which is 72 until deriveResolution changes it.
     */
    public int getContentWidth() {
        return effectiveWidth.toPixI(resolution);
    }

    public int getContentHeight() {
        return effectiveHeight.toPixI(resolution);
    }

    /**
     * 拷贝
     *
     * @return 拷贝的对象
     * @throws CloneNotSupportedException
     */
    public Object clone() throws CloneNotSupportedException {
        // The parent copy clones the two offsets; no field of this class is cloned here.
        return super.clone();
    }

    /**
     * 迭代器
     *
     * @return Iterator
     */
    public Iterator floatIterator() {
        //chart 的页面不需要float elements
        return null;
    }

    /**
     * Returns null, not an empty iterator, as floatIterator does.
     */
    public Iterator cellIterator() {
        return null;
    }

    public int getColumnCount() {
        return 0;
    }

    public int getRowCount() {
        return 0;
    }

    public Iterator getRow(int idx) {
        return null;
    }

    public FU getColumnWidth(int col) {
        return null;
    }

    public FU getRowHeight(int row) {
        return null;
    }

    public DynamicNumberList getColumnWidthDynamicPixList() {
        return null;
    }

    public DynamicNumberList getRowHeightDynamicPixList() {
        return null;
    }

    /**
     * Both setters throw, while the matching getters return null.
     */
    public void setColumnWidthDynamicPixList(DynamicPixList list) {
        throw new UnsupportedOperationException();
    }

    public void setRowHeightDynamicPixList(DynamicPixList list) {
        throw new UnsupportedOperationException();
    }

}
