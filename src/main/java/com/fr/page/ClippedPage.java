/*
 * Abstract base for a page cut out at a given offset. It holds the offsets, the two integers x and
 * y, the page numbering and a pixel resolution used by subclasses. Subclasses supply painting,
 * HTML output and sizes. This class supplies the accessors, the XML form of the offsets and a
 * clone that copies the offset objects. The resolution is 72 until deriveResolution changes it.
 */
package com.fr.page;

import com.fr.stable.FCloneable;
import com.fr.stable.html.Tag;
import com.fr.stable.unit.UNIT;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLWriter;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

public abstract class ClippedPage implements XMLWriter, FCloneable, ClippedPageProvider {
    public static final String XML_TAG = "ClippedPage";
    /**
     * The zero default is always replaced by the constructor arguments.
     */
    protected UNIT offsetX = UNIT.ZERO;
    protected UNIT offsetY = UNIT.ZERO;
    /**
     * Page numbers are stored as given with no checks and stay 0 until their setters are called.
     */
    protected int totalPageNumber;
    protected int currentPageNumber;
    protected int firstPageNumber;
    protected int x;
    protected int y;
    /**
     * Resolution that subclasses use when converting sizes to pixels.
     */
    protected int resolution = 72;

    /**
     * Constructor
     */
    public ClippedPage(UNIT offsetX, UNIT offsetY, int x, int y) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.x = x;
        this.y = y;
    }

    /**
     * Return offsetX
     */
    public UNIT getOffsetX() {
        return offsetX;
    }

    /**
     * Return offsetY
     */
    public UNIT getOffsetY() {
        return offsetY;
    }

    public int getTotalPageNumber() {
        return this.totalPageNumber;
    }


    public void setTotalPageNumber(int totalPageNumber) {
        this.totalPageNumber = totalPageNumber;
    }

    /**
     * 获取第一页页码.
     * @return 第一页页码.
     */
    public int getFirstPageNumber() {
        return this.firstPageNumber;
    }

    /**
     * 设置第一页页码.
     * @param pageNum 页码.
     */
    public void setFirstPageNumber(int pageNum) {
        this.firstPageNumber = pageNum;
    }

    public int getCurrentPageNumber() {
        return this.currentPageNumber;
    }


    public void setCurrentPageNumber(int currentPageNumber) {
        this.currentPageNumber = currentPageNumber;
    }

    /**
     * Builds a new array on each call, so changing the result does not change x or y.
     */
    public int[] getXY() {return new int[]{x, y};}

    /**
     * 生成某一页中的内容.
     */
    public abstract void paintPage(PagePainterProvider painterProvider, Graphics2D g2d, int res);


    public abstract void writeHTML(HtmlWriteContent writeContent, Tag wrap, Rectangle2D currentPage, Repository resource);

    /**
     * 获得本页面的实际宽度
     */
    public abstract UNIT getActualWidth();

    /**
     * 获得本页面的实际高度
     */
    public abstract UNIT getActualHeight();

    /**
     * 获得本页面的绘制宽度, 单位为像素.
     *
     * @return 绘制宽度, 单位像素
     */
    public abstract int getContentWidth();

    /**
     * 获得本页面的绘制高度, 单位为像素.
     *
     * @return 绘制高度, 单位像素
     */
    public abstract int getContentHeight();


    /**
     * 将页面偏移量写成XML
     *
     * @param writer XMLPrintWriter
     */
    public void writeXML(XMLPrintWriter writer) {
        // Only the two offsets are written, in FU, under a ClippedAttr tag. Page numbers, x, y and
        // resolution are not written.
        writer.startTAG("ClippedAttr")
                .attr("x", offsetX.toFU())
                .attr("y", offsetY.toFU())
                .end();
    }


    public Object clone() throws CloneNotSupportedException {
        // The offsets are cloned separately, so the copy can change them without touching this
        // page; the int fields are copied by the super call.
        ClippedPage pp = (ClippedPage) super.clone();
        pp.offsetX = (UNIT) this.offsetX.clone();
        pp.offsetY = (UNIT) this.offsetY.clone();
        return pp;
    }


    /**
     * Only stores the value; nothing is recomputed here, and later pixel-size queries read it.
     */
    public void deriveResolution(int resolution) {
        this.resolution = resolution;
    }
}
