/*
 * Renders one report page onto a Graphics2D, for screen or for print. convert first runs
 * preparePaint: it fills a white sheet unless printing, draws the header and footer inside the
 * margins, and swaps the stored graphics for a translated copy whose origin is the content area,
 * optionally centred. Each clipped page is then painted with that shifted graphics and handed this
 * painter, whose public prepareCell and prepareFloat draw cells and floating elements relative to
 * the content area. Cells get background and content in one pass and borders in a second pass.
 * Finally the shifted copy is disposed.
 */
package com.fr.page;

import com.fr.base.DynamicNumberList;
import com.fr.base.Formula;
import com.fr.base.GraphHelper;
import com.fr.base.Style;
import com.fr.base.Utils;
import com.fr.base.background.ColorBackground;
import com.fr.file.ExtraClassManager;
import com.fr.general.Background;
import com.fr.report.ReportHelper;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.FloatElement;
import com.fr.report.cell.cellattr.BrokenCellInfo;
import com.fr.report.cell.cellattr.CellGUIAttr;
import com.fr.report.cell.cellattr.CellPageAttr;
import com.fr.report.cell.cellattr.PageExportCellElement;
import com.fr.report.core.PaintUtils;
import com.fr.script.Calculator;
import com.fr.stable.core.Converter;
import com.fr.stable.fun.PrintCellValueProvider;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.UNIT;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PagePainter implements Converter, PagePainterProvider {
    /**
     * Replaced in prepareContentArea by a translated copy, so everything drawn after preparePaint
     * uses content-area coordinates rather than paper coordinates.
     */
    protected Graphics2D g2d;    //GUI和打印的Graphics2D
    /**
     * Passed to every toPix conversion, so all pixel sizes on the page follow this value.
     */
    protected int resolution;        //分辨率

    /**
     * Holds the page returned by deriveResolution, not the page given to the constructor, so sizes
     * match the painter's resolution.
     */
    private ReportPageProvider reportPage;  //报表页

    /**
     * When true, the white sheet fill is skipped; paper colour is left to the printer.
     */
    private boolean isPrint;  //是否打印
    /**
     * When true, cell content is painted even if the cell's GUI attribute turns off content
     * printing.
     */
    private boolean isShowAsImageInWeb;//是否翻译成图片显示

    /**
     * Leaves every field unset; convert dereferences reportPage and g2d, so it needs an instance
     * built by one of the other constructors.
     */
    public PagePainter() {
    }

    public PagePainter(ReportPageProvider reportPage, Graphics2D g2d, int resolution, boolean isPrint) {
        // Same as the five-argument form with image mode off.
        this(reportPage, g2d, resolution, isPrint, false);
    }

    public PagePainter(ReportPageProvider reportPage, Graphics2D g2d, int resolution, boolean isPrint, boolean isShowAsImageInWeb) {
        this.reportPage = reportPage.deriveResolution(resolution);
        this.g2d = g2d;
        this.resolution = resolution;
        this.isPrint = isPrint;
        this.isShowAsImageInWeb = isShowAsImageInWeb;
    }

    /**
     * 转换.
     */
    public void convert() {
        // Must run before paintPages, because it moves the graphics origin to the content area;
        // otherwise cells would be drawn from the paper corner over the margins and header.
        preparePaint();
        paintPages();
        // By now g2d is the copy made in prepareContentArea, so this disposes that copy and leaves
        // the caller's graphics open.
        g2d.dispose();
    }

    /**
     * 画报表页.
     */
    private void paintPages() {
        ClippedPageProvider[] clippedPages = reportPage.getPages();
        for (int i = 0; i < clippedPages.length; i++) {
            // Pages are painted in array order with the same shifted graphics; passing this lets
            // each page call back into prepareCell and prepareFloat.
            clippedPages[i].paintPage(this, g2d, resolution);
        }
    }

    /**
     * 准备报表的绘制.
     * 画背景,画页眉页脚,确定内容的区域,准备内容区域绘图设置,根据页面布局调整
     */
    protected void preparePaint() {
        ReportSettingsProvider reportSettings = reportPage.getReportSettings();

        //layout     
        int paperWidth = reportPage.getPaperWidth().toPixI(resolution);
        // Margins and paper size are rounded to whole pixels here, so the layout below is integer
        // arithmetic.
        int paperHeight = reportPage.getPaperHeight().toPixI(resolution);
        int topMargin = reportPage.getMarginTop().toPixI(resolution);
        int leftMargin = reportPage.getMarginLeft().toPixI(resolution);
        int bottomMargin = reportPage.getMarginBottom().toPixI(resolution);
        int rightMargin = reportPage.getMarginRight().toPixI(resolution);

        //white background.
        if (!isPrint) {
            // Screen only: a white rectangle covering the whole paper, drawn first so everything
            // else lands on top of it.
            ColorBackground.getInstance(Color.white).paint(
                    g2d,
                    new Rectangle2D.Double(
                            0, 0,
                            paperWidth, paperHeight
                    )
            );
        }

        // Printable width between the side margins, e.g. paper 794 px with margins 72 and 72 gives
        // 650. The content area below is this wide and as tall as the paper less both margins,
        // header and footer, e.g. 1123 - 72 - 72 - 40 - 40 = 899.
        int width = paperWidth - leftMargin - rightMargin;

        //prepare H/F      
        prepareHF(width, reportSettings);

        //contentArea
        prepareContentArea(
                g2d,
                new Rectangle2D.Double(
                        leftMargin,
                        topMargin + reportSettings.getHeaderHeight().toPixI(resolution),
                        width,
                        paperHeight
                                - topMargin
                                - bottomMargin
                                - reportSettings.getHeaderHeight().toPixI(resolution)
                                - reportSettings.getFooterHeight().toPixI(resolution)
                ),
                reportSettings,
                isPrint
        );

    }

    //准备页眉页脚
    protected void prepareHF(int width, ReportSettingsProvider reportSettings) {
        // The header box starts at the top-left margin corner, spans the printable width and has
        // the header height from the settings; a null header draws nothing.
        ReportHFProvider header = reportPage.getHeader();
        if (header != null) {
            // Page number, total pages and first page are passed along so the header can show
            // paging values.
            header.paint(
                    g2d,
                    new Rectangle2D.Double(
                            reportPage.getMarginLeft().toPixI(resolution),
                            reportPage.getMarginTop().toPixI(resolution),
                            width,
                            reportSettings.getHeaderHeight().toPixI(resolution)
                    ),
                    width,
                    reportPage.getCurrentPageNumber(),
                    reportPage.getTotalPages(),
                    reportPage.getFirstPage(),
                    isPrint,
                    resolution
            );
        }

        ReportHFProvider footer = reportPage.getFooter();
        if (footer != null) {
            // The footer box sits directly above the bottom margin. Its y is computed in
            // fractional pixels and then truncated, e.g. 1122.5 - 75.6 - 37.8 = 1009.1 becomes
            // 1009, so it can differ by a pixel from the integer conversions used for the content
            // area.
            footer.paint(
                    g2d,
                    new Rectangle2D.Double(
                            reportPage.getMarginLeft().toPixI(resolution),
                            (int) (reportPage.getPaperHeight().toPixF(resolution)
                                    - reportPage.getMarginBottom().toPixF(resolution)
                                    - reportSettings.getFooterHeight().toPixF(resolution)),
                            width,
                            reportSettings.getFooterHeight().toPixI(resolution)
                    ),
                    width,
                    reportPage.getCurrentPageNumber(),
                    reportPage.getTotalPages(),
                    reportPage.getFirstPage(),
                    isPrint,
                    resolution
            );
        }
    }

    //内容区域绘图设置
    private void prepareContentArea(
            Graphics2D g2d,
            Rectangle2D contentArea,
            ReportSettingsProvider reportSettings,
            boolean isPrint
    ) {

        // Works on a copy so the translations below never shift the caller's graphics; this copy
        // becomes the painter's graphics for the rest of the page.
        this.g2d = (Graphics2D) g2d.create();

        // Origin moves to the top-left of the content area, below the header.
        this.g2d.translate(contentArea.getX(), contentArea.getY());

        //paint background.
        Background background = reportSettings.getBackground();
        // Depends only on the report setting, so the report background shows on screen as well as
        // in print when it is enabled.
        if (background != null && reportSettings.isPrintBackground()) {
            background.paint(
                    this.g2d,
                    new Rectangle2D.Double(
                            0,
                            0,
                            contentArea.getWidth(),
                            contentArea.getHeight()
                    )
            );
        }

        //add for center on page       
        UNIT[] size = ReportHelper.getReportPageContentSize(reportPage);
        // Size of the laid-out report content in FU, used only to centre it.
        long width = size[0].toFU();
        long height = size[1].toFU();

        double d_width = 0;
        // A zero or negative content width is treated as one pixel, so centring still yields a
        // finite offset.
        if (width <= 0) d_width = 1;
        else d_width = FU.getInstance(width).toPixD(resolution);


        double d_height = 0;
        if (height <= 0) d_height = 1;
        else d_height = FU.getInstance(height).toPixD(resolution);

        //determine start location
        int start_x = 0, start_y = 0;

        // horizontalCenter means left-right center
        if (reportSettings.isHorizontalCenterOnPage()) {
            // The cast applies to the difference before halving, e.g. (int)(650 - 400.6) = 249,
            // and 249 / 2 = 99. Content wider than the area gives a negative offset, shifting it
            // left.
            start_x = (int) (contentArea.getWidth() - d_width) / 2;
        }

        // verticalCenter means top-bottom center
        if (reportSettings.isVerticalCenterOnPage()) {
            start_y = (int) (contentArea.getHeight() - d_height) / 2;
        }

        // Adds to the earlier translation, so the origin ends at content-area corner plus centring
        // offset.
        this.g2d.translate(start_x, start_y);
    }

    //准备单元格内容
    public void prepareCell(ClippedPageProvider clippedPage,
                            DynamicNumberList w,
                            DynamicNumberList h,
                            int initX,
                            int initY) {
        // These four lists stay index-aligned: entry i of each belongs to the same cell, so the
        // border pass can reuse the geometry computed in the first pass.
        List cellElements = new ArrayList();
        List guiAttrs = new ArrayList();
        List cellRanges = new ArrayList();
        List clips = new ArrayList();

        Iterator it = clippedPage.cellIterator();

        //先画背景
        long offset = 0;
        while (it.hasNext()) {
            CellElement cellElement = (CellElement) it.next();
            // Wraps the page cell so its paging attributes and broken-cell info can be read.
            PageExportCellElement pageExportCellElement = new PageExportCellElement(cellElement);
            CellGUIAttr cellGUIAttr = pageExportCellElement.getCellGUIAttr();
            if (cellGUIAttr == null) {
                // A cell without its own GUI attribute falls back to the shared default, so the
                // flag checks below never see null.
                cellGUIAttr = CellGUIAttr.DEFAULT_CELLGUIATTR;
            }

            Rectangle cellRange = new Rectangle(
                    pageExportCellElement.getColumn(),
                    pageExportCellElement.getRow(),
                    pageExportCellElement.getColumnSpan(),
                    pageExportCellElement.getRowSpan()
            );
            CellPageAttr cellPageAttr = pageExportCellElement.getCellPageAttr();
            if (cellPageAttr == null) {
                cellPageAttr = CellPageAttr.DEFAULT_CELLPAGEATTR;
            }

            // x and y are the range values from 0 up to the cell's column and row; width and
            // height are the range values across its spanned columns and rows.
            Rectangle bounds = new Rectangle(
                    w.getRangeValue(0, cellRange.x),
                    h.getRangeValue(0, cellRange.y),
                    w.getRangeValue(cellRange.x, cellRange.x + cellRange.width),
                    h.getRangeValue(cellRange.y, cellRange.y + cellRange.height)
            );
            // Shifts the cell by the page's start offset supplied by the caller.
            bounds.x += initX;
            bounds.y += initY;

            BrokenCellInfo paintInfo = pageExportCellElement.getBrokenCellInfo();
            Rectangle clip = null;
            // The instanceof test also rejects null. A cell split across pages uses the clip
            // stored in its broken-cell info; any other cell is clipped to its own full box.
            if (paintInfo instanceof BrokenCellInfo
                    && paintInfo.getClipInfo() != null) {
                clip = paintInfo.getClipInfo();
            } else {
                clip = new Rectangle(0, 0, bounds.width, bounds.height);
            }

            // For a split cell the paint info moves the box by its x and y and replaces its size,
            // so only the part belonging to this page is laid out.
            if (paintInfo != null && paintInfo.getPaintInfo() != null) {
                Rectangle paintInsets = paintInfo.getPaintInfo();
                bounds.x += paintInsets.x;
                bounds.y += paintInsets.y;
                bounds.width = paintInsets.width;
                bounds.height = paintInsets.height;
            }
            cellElements.add(pageExportCellElement);
            guiAttrs.add(cellGUIAttr);
            cellRanges.add(bounds);
            clips.add(clip);

            // Both branches test the same flag, so the background is painted whenever the cell
            // allows it, on screen and in print alike.
            if ((isPrint && cellGUIAttr.isPrintBackground() || !isPrint && cellGUIAttr.isPrintBackground())) {
                //paint background
                Style.paintBackground(
                        g2d,
                        pageExportCellElement.getStyle(),
                        bounds,
                        clip
                );
            }

            // Content is drawn right after this cell's background and before any border.
            paintCellContent(cellGUIAttr, isPrint, pageExportCellElement, bounds, clip);

        }
        //后画边框边框
        int size = cellElements.size();
        // Borders come after every background and content, so a later cell's background cannot
        // paint over an earlier cell's border.
        for (int i = 0; i < size; i++) {                                       //边框
            CellElement ce = (CellElement) cellElements.get(i);
            CellGUIAttr ca = (CellGUIAttr) guiAttrs.get(i);
            Rectangle rg = (Rectangle) cellRanges.get(i);
            Rectangle cl = (Rectangle) clips.get(i);

            Style.paintBorder(g2d, ce.getStyle(), rg, cl);
        }
    }

    /**
     * 根据文字自适应格子高度
     *
     * @param cellElement 格子元素
     * @param bounds      bounds：单元格区域
     * @param offset      纵向偏移量
     * @return 调整后的纵向偏移量
     */
    private long autoLineHeight(CellElement cellElement, Rectangle bounds, long offset) {
        if (resolution == 96) {
            Style style = cellElement.getStyle();
            Font f = style.getFRFont().applyResolutionNP(resolution);
            int lineHeight = GraphHelper.getFontMetrics(f).getHeight() + cellElement.getStyle().getLineSpacing();

            //计算文本换行
            String value = Style.valueToText(cellElement.getShowValue(), style.getFormat());
            if (lineHeight * PaintUtils.getLineTextCount(value, style, f, bounds.width, cellElement.getCellGUIAttr() == null ? false : cellElement.getCellGUIAttr().isShowAsHTML()) < bounds.height) {//显示不下不调整
                return offset;
            }
            long tmpOffset = bounds.height % lineHeight;
            if (tmpOffset != 0) {
                bounds.height -= tmpOffset;
                bounds.height += lineHeight;
                if (bounds.y == 0) {
                    offset = lineHeight - tmpOffset;
                } else {
                    bounds.y += offset;
                }
            }
        }
        return offset;
    }

    //画单元格内容
    protected void paintCellContent(
            CellGUIAttr cellGUIAttr,
            boolean isPrint,
            PageExportCellElement pageExportCellElement,
            Rectangle bounds,
            Rectangle clip) {
        // Content is skipped unless the cell prints content or the page is rendered as an image
        // for the web.
        if (cellGUIAttr.isPrintContent() || isShowAsImageInWeb) {
            BrokenCellInfo paintInfo = pageExportCellElement.getBrokenCellInfo();
            Object value;

            // A split cell shows its value from before paging when one was kept; the empty branch
            // only keeps that assignment.
            if (paintInfo != null && (value = paintInfo.getOriValue()) != null) {
                // 使用分页前的原始值
            } else {
                value = pageExportCellElement.getValue();
            }

            // Unwraps nested formulas until a plain result remains.
            while (value instanceof Formula) {
                value = ((Formula) value).getResult();
            }

            // With zero printing off, values whose text is like "0", "-0", "0.", "0.000" or "00"
            // draw nothing, while "0.5" still draws; the background is already painted.
            if (!cellGUIAttr.isPrintZeroValue()
                    && value != null
                    && value.toString().matches("[\\-]?0[\\.]?[0]*")) {
                return;
            }

            value = Utils.resolveOtherValue(value, cellGUIAttr.isShowAsImage());

            //外部插件对单元格数据的处理
            PrintCellValueProvider fun = ExtraClassManager.getInstance().getPrintCellValueProvider();
            if (fun != null) {
                // An installed plugin may replace the value; a fresh Calculator is created for
                // each cell.
                value = fun.getCellValue(pageExportCellElement, value, Calculator.createCalculator());
            }

            if (value instanceof String && cellGUIAttr.isShowAsHTML()) {
                // HTML text is turned into an image sized to the cell box before painting.
                value = PaintUtils.createHTMLContentBufferedImage((String) value, bounds, 0, 0);
            }

            // A string in a cell cut only vertically is reduced to its visible lines; the box then
            // becomes the clipped slice and the clip resets to the origin. E.g. box (10,10,100,60)
            // with clip (0,20,100,40) gives box (10,30,100,40) and clip at 0,0.
            if (bounds.width == clip.width
                    && bounds.height != clip.height
                    && value instanceof String) {
                value = PaintUtils.clipBlockValue(value, pageExportCellElement.getStyle(), bounds, clip, resolution);
                bounds.setBounds(bounds.x + clip.x, bounds.y + clip.y, clip.width, clip.height);
                clip.setLocation(0, 0);
            }
            Style.paintContent(g2d, value, resolution, pageExportCellElement.getStyle(), bounds, clip);
        }
    }

    //准备浮动元素
    public void prepareFloat(ClippedPageProvider clippedPage,
                             DynamicNumberList w,
                             DynamicNumberList h,
                             int ix,
                             int iy) {
        Iterator iterator = clippedPage.floatIterator();

        while (iterator.hasNext()) {
            FloatElement floatElement = (FloatElement) iterator.next();

            // Position comes from the element's distances within the clipped page, not from the
            // column and row sizes used for cells.
            Rectangle bounds = new Rectangle(
                    floatElement.getLeftDistance_inClippedPage().toPixI(resolution),
                    floatElement.getTopDistance_inClippedPage().toPixI(resolution),
                    floatElement.getWidth().toPixI(resolution),
                    floatElement.getHeight().toPixI(resolution)
            );
            Rectangle clip = null;

            Rectangle renderBounds = new Rectangle(
                    bounds.x,
                    bounds.y,
                    bounds.width,
                    bounds.height
            );
            renderBounds.x += ix;
            renderBounds.y += iy;
            // Each floating element is clipped to its own full box, shifted by the caller's
            // offset.
            clip = new Rectangle(0, 0, renderBounds.width, renderBounds.height);

            if (renderBounds != null && clip != null) {
                PaintUtils.paintFloatElement(
                        g2d,
                        floatElement,
                        renderBounds,
                        clip,
                        resolution
                );
            }
        }
    }

}
