/*
 * Contract for a clipped page as its callers use it. It covers offsets and page numbering,
 * painting with Java2D, HTML and JSON output, sizes in units and in pixels, XML writing, cloning
 * and resolution. It also gives access to the page's cells, float elements, rows and column and
 * row size lists. ClippedPage supplies the offsets, numbering and XML parts, and concrete pages
 * such as the chart page supply the rest. The two constants give tag names for the EC and chart
 * page kinds.
 */
package com.fr.page;

import com.fr.base.DynamicNumberList;
import com.fr.base.DynamicPixList;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.html.Tag;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.UNIT;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.util.Iterator;

public interface ClippedPageProvider {
    String XML_TAG_EC = "ClippedECPage";
    String XML_TAG_CHART = "ClippedChartPage";

    /**
     * Return offsetX
     */
    public UNIT getOffsetX();

    /**
     * Return offsetY
     */
    public UNIT getOffsetY();


    /**
     * 返回总页数.
     * @return 总页数.
     */
    public int getTotalPageNumber();

    /**
     * 设置总页数.
     * @param pageCount 总页数.
     **/
    public void setTotalPageNumber(int pageCount);

    /**
     * 获取第一页页码.
     * @return 第一页页码.
     */
    public int getFirstPageNumber();

    /**
     * 设置第一页页码.
     * @param pageNum 页码.
     */
    public void setFirstPageNumber(int pageNum);

    /**
     * ClippedPage stores the value exactly as it is set.
     */
    public int getCurrentPageNumber();

    public void setCurrentPageNumber(int page_number);

    /**
     * Returns the two integers given at construction, with x first.
     */
    public int[] getXY();


    /**
     * 生成某一页中的内容.
     */
    public void paintPage(PagePainterProvider painterProvider, Graphics2D g2d, int res);

    /**
     * 生成HTML内容
     *
     * @param writeContent
     * @param wrap
     * @param currentPage
     * @param reporsource
     */
    public void writeHTML(HtmlWriteContent writeContent, Tag wrap, Rectangle2D currentPage, Repository reporsource);

    /**
     * May throw JSONException; the chart page's version writes nothing.
     */
    public void writeJSON(JSONWriteContent writer, JSONObject jo, Repository respository) throws JSONException;


    /**
     * 获得本页面的实际宽度
     */
    public UNIT getActualWidth();

    /**
     * 获得本页面的实际高度
     */
    public UNIT getActualHeight();

    /**
     * 获得本页面的绘制宽度, 单位为像素.
     * @return 绘制宽度, 单位像素
     */
    public int getContentWidth();

    /**
     * 获得本页面的绘制高度, 单位为像素.
     * @return 绘制高度, 单位像素
     */
    public int getContentHeight();


    /**
     * 将页面写成XML
     * @param writer  XMLPrintWriter
     */
    public void writeXML(XMLPrintWriter writer);


    /**
     * Declared here so a provider can be copied without casting to its concrete class.
     */
    public Object clone() throws CloneNotSupportedException;


    /**
     * In the chart page this sets the resolution read by getContentWidth and getContentHeight.
     * Painting and HTML output take their resolution from their own arguments instead.
     */
    public void deriveResolution(int resolution);



    /**
     * 悬浮元素迭代器
     * @return 迭代器, FloatElement
     */
    public Iterator floatIterator();

    /**
     * 单元格迭代器
     * @return 迭代器
     */
    public Iterator cellIterator();

    public int getColumnCount();

    public int getRowCount();

    /**
     * Iterator over one row's contents; the chart page returns null.
     */
    public Iterator getRow(int idx);

    public FU getColumnWidth(int col);

    public FU getRowHeight(int row);

    /**
     * The getters return DynamicNumberList, while the setters take DynamicPixList.
     */
    public DynamicNumberList getColumnWidthDynamicPixList();

    public DynamicNumberList getRowHeightDynamicPixList();

    public void setColumnWidthDynamicPixList(DynamicPixList list);

    public void setRowHeightDynamicPixList(DynamicPixList list);
}
