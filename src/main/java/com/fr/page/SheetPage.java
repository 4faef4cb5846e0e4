package com.fr.page;

import com.fr.base.Margin;
import com.fr.report.elementcase.ElementCase;
import com.fr.report.report.Report;
import com.fr.report.report.ResultReport;
import com.fr.stable.CoreGraphHelper;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.UNIT;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

/**
 * One page of a sheet: its paper (from the sheet's settings, or the paper it is printed on), and
 * the rectangle of the sheet's grid that falls on it. A sheet made into a single page (the
 * constructor with the report only) shows the whole grid.
 */
public class SheetPage implements ReportPageProvider {

    /**
     * Screen dpi, used until deriveResolution gives another.
     */
    private static final int DEFAULT_RESOLUTION = 96;

    private final Report report;
    private final ReportSettingsProvider settings;
    private final int startColumn;
    private final int startRow;
    private final int columnCount;
    private final int rowCount;
    // the page's column and row in the grid of the sheet's pages
    private int gridX;
    /**
     * Both stay 0 unless the eight-argument constructor sets them.
     */
    private int gridY;

    private int resolution = DEFAULT_RESOLUTION;
    private int currentPageNumber = 1;
    private int totalPages = 1;
    private int firstPage = 1;
    private ClippedPageProvider[] pages;

    /** The whole sheet as one page, on the sheet's own paper. */
    public SheetPage(ResultReport report) {
        // A report that is not an ElementCase gets 0 columns and rows, and so no pieces.
        this(report, report.getReportSettings(), 0, 0, columnCountOf(report), rowCountOf(report));
    }

    /**
     * The rectangle of the sheet's grid from startColumn/startRow, columnCount columns by
     * rowCount rows, on the paper of the settings.
     */
    public SheetPage(Report report, ReportSettingsProvider settings, int startColumn, int startRow,
                     int columnCount, int rowCount) {
        this.report = report;
        // the default settings (A4, default margins) when the sheet has none
        this.settings = settings != null ? settings : com.fr.report.core.ReportUtils.getReportSettings(report);
        this.startColumn = startColumn;
        this.startRow = startRow;
        this.columnCount = columnCount;
        this.rowCount = rowCount;
    }

    /** As above, the page standing at column gridX and row gridY of the grid of the sheet's pages. */
    public SheetPage(Report report, ReportSettingsProvider settings, int startColumn, int startRow,
                     int columnCount, int rowCount, int gridX, int gridY) {
        this(report, settings, startColumn, startRow, columnCount, rowCount);
        this.gridX = gridX;
        this.gridY = gridY;
    }

    private static int columnCountOf(Report report) {
        return report instanceof ElementCase ? ((ElementCase) report).getColumnCount() : 0;
    }

    private static int rowCountOf(Report report) {
        return report instanceof ElementCase ? ((ElementCase) report).getRowCount() : 0;
    }

    public Report getReport() {
        return report;
    }

    public int getStartColumn() {
        return startColumn;
    }

    public int getStartRow() {
        return startRow;
    }

    public int getColumnCount() {
        return columnCount;
    }

    public int getRowCount() {
        return rowCount;
    }

    /**
     * Built once, lazily, under the page's lock. Later page number changes are pushed to the
     * pieces that already exist.
     */
    public synchronized ClippedPageProvider[] getPages() {
        if (pages == null) {
            if (report instanceof ElementCase) {
                // The piece sits at the content box's top left, offset zero.
                ClippedECPage clip = new ClippedECPage((ElementCase) report, startColumn, startRow,
                        columnCount, rowCount, FU.ZERO, FU.ZERO, gridX, gridY);
                clip.setCurrentPageNumber(currentPageNumber);
                clip.setTotalPageNumber(totalPages);
                clip.setFirstPageNumber(firstPage);
                // Taken after the page numbers are set, at the page's current resolution.
                clip.deriveResolution(resolution);
                pages = new ClippedPageProvider[]{clip};
            } else {
                pages = new ClippedPageProvider[0];
            }
        }
        return pages;
    }

    /**
     * Returns a copy and leaves this page at its own resolution. The pieces are cloned because
     * clone shares them; if they were never built, the copy builds them later at the new
     * resolution.
     */
    public ReportPageProvider deriveResolution(int resolution) {
        try {
            SheetPage p = (SheetPage) clone();
            p.resolution = resolution;
            if (p.pages != null) {
                ClippedPageProvider[] copies = new ClippedPageProvider[p.pages.length];
                for (int i = 0; i < copies.length; i++) {
                    copies[i] = (ClippedPageProvider) p.pages[i].clone();
                    copies[i].deriveResolution(resolution);
                }
                p.pages = copies;
            }
            return p;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    public int getResolution() {
        return resolution;
    }

    public int getWebPageWidth() {
        return getPaperWidth().toPixI(resolution);
    }

    public int getWebPageHeight() {
        return getPaperHeight().toPixI(resolution);
    }

    public int getContentWidth() {
        ClippedPageProvider[] ps = getPages();
        int w = 0;
        for (int i = 0; i < ps.length; i++) {
            // The furthest right edge over all pieces. Building the pieces here if needed.
            w = Math.max(w, (ps[i].getOffsetX() == null ? 0 : ps[i].getOffsetX().toPixI(resolution)) + ps[i].getContentWidth());
        }
        return w;
    }

    public int getContentHeight() {
        ClippedPageProvider[] ps = getPages();
        int h = 0;
        for (int i = 0; i < ps.length; i++) {
            h = Math.max(h, (ps[i].getOffsetY() == null ? 0 : ps[i].getOffsetY().toPixI(resolution)) + ps[i].getContentHeight());
        }
        return h;
    }

    public UNIT getPaperWidth() {
        return PaginateUtils.getPaperSize(getPaperSetting())[0];
    }

    public UNIT getPaperHeight() {
        return PaginateUtils.getPaperSize(getPaperSetting())[1];
    }

    private Margin margin() {
        return PaginateUtils.getMargin(getPaperSetting());
    }

    public UNIT getMarginTop() {
        return orZero(margin().getTop());
    }

    public UNIT getMarginLeft() {
        return orZero(margin().getLeft());
    }

    public UNIT getMarginBottom() {
        return orZero(margin().getBottom());
    }

    public UNIT getMarginRight() {
        return orZero(margin().getRight());
    }

    private static UNIT orZero(UNIT u) {
        return u == null ? FU.ZERO : u;
    }

    public ReportHFProvider getHeader() {
        // The header is chosen by the current page number, so it can differ from page to page.
        return report == null ? null : report.getHeader(currentPageNumber);
    }

    public ReportHFProvider getFooter() {
        return report == null ? null : report.getFooter(currentPageNumber);
    }

    public ReportSettingsProvider getReportSettings() {
        return settings;
    }

    public PaperSettingProvider getPaperSetting() {
        return settings == null ? null : settings.getPaperSetting();
    }

    public ReportPageAttrProvider getReportPageAttr() {
        return report == null ? null : report.getReportPageAttr();
    }

    public int getCurrentPageNumber() {
        return currentPageNumber;
    }

    public void setCurrentPageNumber(int pageNumber) {
        this.currentPageNumber = pageNumber;
        // Only pieces already built get the number; unbuilt ones take it when getPages builds
        // them.
        if (pages != null) {
            for (int i = 0; i < pages.length; i++) {
                pages[i].setCurrentPageNumber(pageNumber);
            }
        }
    }

    public int getTotalPages() {
        return totalPages;
    }

    public void setTotalPages(int totalPages) {
        this.totalPages = totalPages;
        if (pages != null) {
            for (int i = 0; i < pages.length; i++) {
                pages[i].setTotalPageNumber(totalPages);
            }
        }
    }

    public int getFirstPage() {
        return firstPage;
    }

    public void setFirstPage(int firstPage) {
        this.firstPage = firstPage;
    }

    public BufferedImage toImage() {
        return toImage(false, false);
    }

    /** The page painted (by the registered "PagePainter") onto a paper-sized image at the page's resolution. */
    public BufferedImage toImage(boolean isPrint, boolean showAsImage) {
        // At least 1 x 1, since a BufferedImage cannot have a zero size.
        int w = Math.max(1, getWebPageWidth());
        int h = Math.max(1, getWebPageHeight());
        BufferedImage image = CoreGraphHelper.createBufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        // types names the classes of the first two arguments, the page and the Graphics2D.
        Map types = new HashMap();
        types.put("0", ReportPageProvider.class);
        types.put("1", Graphics2D.class);
        PagePainterProvider painter = (PagePainterProvider) StableFactory.createNewObject("PagePainter",
                new Object[]{this, g, Integer.valueOf(resolution), Boolean.valueOf(isPrint), Boolean.valueOf(showAsImage)}, types);
        // Without a registered painter the image comes back unpainted, black as TYPE_INT_RGB
        // starts at zero.
        if (painter != null) {
            painter.convert();
        } else {
            g.dispose();
        }
        image.flush();
        return image;
    }

    /**
     * Writes the page's number and the number of pages as an inert JSON script element, which
     * the page's navigation script reads.
     */
    public void writeScriptForWebPage(PrintWriter writer) {
        // The type application/json keeps the browser from running the element. Only ints go into
        // it, so nothing needs escaping.
        writer.print("<script type=\"application/json\" class=\"fr-pageinfo\">{\"currentPage\":"
                + currentPageNumber + ",\"totalPage\":" + totalPages + "}</script>");
    }

    public Object clone() throws CloneNotSupportedException {
        SheetPage p = (SheetPage) super.clone();
        if (pages != null) {
            // A new array over the same pieces.
            p.pages = pages.clone();
        }
        return p;
    }

    public String toString() {
        return "SheetPage[" + currentPageNumber + "/" + totalPages + ": columns " + startColumn + "+" + columnCount
                + ", rows " + startRow + "+" + rowCount + "]";
    }
}
