/*
 * Paints an already computed workbook inside a cell and stores it as XML. paint takes the first
 * report of the wrapped result workbook and resolves its column widths and row heights for the
 * requested page. It then draws every cell in two passes: backgrounds and contents first, then
 * borders, using the bounds remembered from the first pass. readXML and writeXML share a packee
 * element whose class attribute names the workbook type to create, and clone gives the copy its
 * own workbook.
 */
package com.fr.report.cell.cellattr.core;

import com.fr.base.AbstractPainter;
import com.fr.base.DynamicNumberList;
import com.fr.base.DynamicPixList;
import com.fr.base.FRContext;
import com.fr.base.GraphHelper;
import com.fr.base.Style;
import com.fr.base.Utils;
import com.fr.base.background.ColorBackground;
import com.fr.general.Background;
import com.fr.main.workbook.PageRWorkBook;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.report.ReportHelper;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.cellattr.CellGUIAttr;
import com.fr.report.core.PaintUtils;
import com.fr.report.report.ECReport;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.util.Iterator;

/**
 * 表示子页.
 *
 */
public class ResultSubReport extends AbstractPainter {
    public static final String XML_TAG = "ResultSubReport";

    /**
     * The computed workbook being shown; readXML replaces it and clone deep-copies it.
     */
    private ResultWorkBook packee;

    /**
     * 空的构造函数.
     *
     */
    public ResultSubReport() {
        this(new PageRWorkBook());
    }

    /**
     * 构造一个ResultSubReport.
     * @param packee 结果工作簿
     */
    public ResultSubReport(ResultWorkBook packee) {
        this.packee = packee;
    }

    /**
     * 这个位图在输出模板时被调用以绘制表格.
     * 注意坐标系已经转化过了不需要再作转换.
     *
     * @param g    绘制用的Graphics
     * @param x    单元格屏幕x坐标
     * @param y    单元格屏幕y坐标
     * @param page 需要绘制的当前页
     * @param style 所在的单元格样式
     */
    public void paint(Graphics g, int x, int y, int page, Style style) {
        // The Graphics is cast so it can be translated to each cell's origin; callers must pass a
        // Graphics2D.
        Graphics2D g2d = (Graphics2D) g;
        ECReport parent = null;
        // Only the first report is drawn; with no reports nothing is painted.
        if (this.packee.getReportCount() > 0) {
            parent = (ECReport) this.packee.getReport(0);
        }
        if (parent == null) {
            return;
        }
        DynamicNumberList columnWidths = getColumnWidthDynamicNumberList(parent, page);//得到一个动态的每列的宽度
        DynamicNumberList rowHeights = getRowHeightDynamicPixList(parent, page);

        // p and s are filled together, so p.get(i) is the cell whose pixel bounds are s.get(i);
        // the border pass relies on this pairing.
        java.util.List p = new java.util.ArrayList();
        java.util.List s = new java.util.ArrayList();
        Iterator iterator = parent.cellIterator();
        while (iterator.hasNext()) {
            CellElement cellElement = (CellElement) iterator.next();
            Rectangle column_row = new Rectangle(
                cellElement.getColumn(),
                cellElement.getRow(),
                cellElement.getColumnSpan(),
                cellElement.getRowSpan());
            // The range from column 0 to the cell's column gives x, and the range over its span
            // gives the width; rows work the same way. If a range value adds the sizes in between,
            // widths 50, 80 and 60 with a cell at column 1 spanning 2 give x 50 and width 140.
            Rectangle fieldBounds = new Rectangle(
                columnWidths.getRangeValue(0, column_row.x),
                rowHeights.getRangeValue(0, column_row.y),
                columnWidths.getRangeValue(column_row.x, column_row.x + column_row.width),
                rowHeights.getRangeValue(column_row.y, column_row.y + column_row.height)
            );
            p.add(cellElement);
            s.add(fieldBounds);

            //所有内容区域先画上背景
            g2d.translate(fieldBounds.x, fieldBounds.y);
            Object o = cellElement.getValue();
            CellGUIAttr cellGUIAttr = cellElement.getCellGUIAttr();
            // A String marked show-as-HTML becomes an image sized to the cell, and that image also
            // goes through the resolution below because it is no longer a String.
            if (o instanceof String && cellGUIAttr != null
                && cellGUIAttr.isShowAsHTML()) {
                o = PaintUtils.createHTMLContentBufferedImage((String) o, fieldBounds, 0, 0);
            }
            // Strings and Integers are painted as they are; other values are resolved first, as an
            // image only when a GUI attribute exists and asks for it.
            if (!(o instanceof String || o instanceof Integer)) {
                o = Utils.resolveOtherValue(o, cellElement.getCellGUIAttr() != null ? cellElement.getCellGUIAttr().isShowAsImage() : false);
            }
            this.paintBackground(g2d, cellElement.getStyle(), fieldBounds.width, fieldBounds.height);
            Style.paintContent(
                g2d,
                o,
                cellElement.getStyle(),
                fieldBounds.width,
                fieldBounds.height,
                page);
            // Undoes the translate above, so the next cell's bounds are again measured from the
            // report origin.
            g2d.translate(-fieldBounds.x, -fieldBounds.y);
        }

        if (p.size() > 0) {
            CellElement firstPainted = (CellElement) p.get(0);

            //第一个画过的单元格左向偏移一半边框大小
            g2d.translate(GraphHelper.getLineStyleSize(firstPainted.getStyle().getBorderLeft()) / 2, 0);
        }
        //最后再画所有单元格的边框
        for (int i = 0, len = p.size(); i < len; i++) {
            CellElement o = (CellElement) p.get(i);
            Rectangle fieldBounds1 = (Rectangle) s.get(i);
            g2d.translate(fieldBounds1.x, fieldBounds1.y);
            Style.paintBorder(g2d, o.getStyle(), fieldBounds1.width, fieldBounds1.height);
            g2d.translate(-fieldBounds1.x, -fieldBounds1.y);
        }
    }

    /**
     * Resolves each column width for the given page into a plain list with one entry per column.
     */
    private DynamicNumberList getColumnWidthDynamicNumberList(ECReport parent, int page) {
        DynamicPixList columnWidths = ReportHelper.getColumnWidthList(parent).toDynamicPixList();
        DynamicNumberList result = new DynamicNumberList(0, columnWidths.getElementSize());
        for (int i = 0, len = columnWidths.getElementSize(); i < len; i++) {
            result.set(i, columnWidths.get(i, page));
        }
        return result;
    }


    public DynamicNumberList getRowHeightDynamicPixList(ECReport parent, int page) {
        DynamicPixList rowHeights = ReportHelper.getRowHeightList(parent).toDynamicPixList();
        DynamicNumberList result = new DynamicNumberList(0, rowHeights.getElementSize());
        for (int i = 0, len = rowHeights.getElementSize(); i < len; i++) {
            result.set(i, rowHeights.get(i, page));
        }
        return result;
    }


    /**
     * Fills width by height at the current origin, which paint has already moved to the cell. A
     * null style draws nothing, and a style without a background gets a white fill.
     */
    private void paintBackground(Graphics2D g2d, Style defaultStyle, double width, double height) {
        if (defaultStyle == null) {
            return;
        }
        Background background = defaultStyle.getBackground();
        Rectangle2D rect = new Rectangle2D.Double(0, 0, 0, 0);
        if (background != null) {
            rect.setRect(0, 0, width, height);
            background.paint(g2d, rect);
        } else {
            background = ColorBackground.getInstance(Color.white);
            rect.setRect(0, 0, width, height);
            background.paint(g2d, rect);
        }
    }


    /**
     * 读取包裹对象.
     * @param reader xml流
     */
    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if (tagName.equals("packee")) {//packee
                String clsName = reader.getAttrAsString("class", null);
                if (clsName != null) {
                    try {
                        // The class named by writeXML is created by reflection. An object that is
                        // not a ResultWorkBook is dropped and the current packee stays. Any
                        // failure is logged, not thrown.
                        Object obj = Class.forName(clsName).newInstance();
                        if (obj instanceof ResultWorkBook) {
                            ResultWorkBook resultSheet = (ResultWorkBook) obj;
                            this.packee = resultSheet;
                            reader.readXMLObject(resultSheet);
                        }
                    } catch (Exception exp) {
                        FRContext.getLogger().error("Failed to read resultSubReport" + exp.getMessage());
                    }
                }
            }
        }
    }

    /**
     * 把包裹对象写成xml格式.
     * @param writer xml流
     */
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("packee").attr("class", this.packee.getClass().getName());
        packee.writeXML(writer);
        writer.end();
    }

    /**
     * 克隆函数.
     * @return 克隆后的对象
     * @throws CloneNotSupportedException 不支持克隆异常
     */
    public Object clone() throws CloneNotSupportedException {
        ResultSubReport newResultSub = (ResultSubReport)super.clone();
        // The workbook is cloned too, so the copy and the original never share a packee.
        newResultSub.packee = (ResultWorkBook)packee.clone();
        return newResultSub;
    }
}
