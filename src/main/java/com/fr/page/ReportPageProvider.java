package com.fr.page;

import com.fr.stable.unit.UNIT;

import java.awt.image.BufferedImage;
import java.io.PrintWriter;

/**
 * One page of a report: the paper, margins, header and footer and the clipped pieces of the
 * sheet that it shows. Sizes are lengths; pixel sizes follow the page's resolution.
 */
public interface ReportPageProvider extends Cloneable {

    /** The clipped pieces of content on this page, in painting order. */
    ClippedPageProvider[] getPages();

    /** The same page with its pixel sizes taken at the resolution. */
    ReportPageProvider deriveResolution(int resolution);

    /** The page's width in pixels for the browser (the paper's width). */
    int getWebPageWidth();

    /** The page's height in pixels for the browser (the paper's height). */
    int getWebPageHeight();

    /** The width in pixels of the content (the clipped pieces). */
    int getContentWidth();

    /** The height in pixels of the content (the clipped pieces). */
    int getContentHeight();

    /**
     * The paper's width with its orientation applied.
     */
    UNIT getPaperWidth();

    UNIT getPaperHeight();

    /**
     * In SheetPage the margins are never null; a missing one is zero.
     */
    UNIT getMarginTop();

    UNIT getMarginLeft();

    UNIT getMarginBottom();

    UNIT getMarginRight();

    /**
     * May be null when the page has no report.
     */
    ReportHFProvider getHeader();

    ReportHFProvider getFooter();

    ReportSettingsProvider getReportSettings();

    PaperSettingProvider getPaperSetting();

    ReportPageAttrProvider getReportPageAttr();

    /** 1-based number of this page. */
    int getCurrentPageNumber();

    void setCurrentPageNumber(int pageNumber);

    /**
     * The number of pages shown to the header, footer and page script.
     */
    int getTotalPages();

    void setTotalPages(int totalPages);

    /** The number the first page of the report shows. */
    int getFirstPage();

    /** The page painted into an image at its resolution. */
    BufferedImage toImage();

    /**
     * The page painted into an image.
     *
     * @param isPrint      painted as for printing (print settings of cells apply)
     * @param showAsImage  values shown as images in the browser are painted too
     */
    BufferedImage toImage(boolean isPrint, boolean showAsImage);

    /** Writes the script the browser needs for this page (nothing when it needs none). */
    void writeScriptForWebPage(PrintWriter writer);

    /**
     * In SheetPage the copy shares its clipped pieces; deriveResolution clones them.
     */
    Object clone() throws CloneNotSupportedException;
}
