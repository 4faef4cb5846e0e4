/*
 * Writes a computed report workbook to an Excel stream, either through a separate 2007-format
 * exporter or by building an HSSF (97-2003) workbook directly. The public export methods check the
 * input, optionally trim the book to selected reports on a clone, and then choose the format
 * through checkExcelExportVersion. On the HSSF path, the inherited exportBook receives two
 * parallel lists: cells that need a formula, and the formula text for each. These lists are filled
 * sheet by sheet in dealWithValue and written only after every report is done. The palette
 * pointer, the default cell style and the inherited font and style caches are instance state;
 * exportFor2003 resets them at its start, and all sheets of that workbook share them.
 */
package com.fr.io.exporter;

import com.fr.base.ConfigManager;
import com.fr.base.DynamicUnitList;
import com.fr.base.ExcelUtils;
import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.base.GraphHelper;
import com.fr.base.Painter;
import com.fr.base.ResultFormula;
import com.fr.base.Style;
import com.fr.base.TextFormat;
import com.fr.base.Utils;
import com.fr.base.background.ColorBackground;
import com.fr.base.background.PatternBackground;
import com.fr.base.chart.BaseChartPainter;
import com.fr.cache.list.IntList;
import com.fr.file.ExtraClassManager;
import com.fr.general.Background;
import com.fr.general.DateUtils;
import com.fr.general.FRFont;
import com.fr.general.Inter;
import com.fr.general.PageCalObj;
import com.fr.io.attr.ExcelExportAttr;
import com.fr.io.attr.ReportExportAttr;
import com.fr.io.core.ExcelExporterReport;
import com.fr.io.exporter.POIWrapper.HssfCellStyleWrapper;
import com.fr.io.exporter.POIWrapper.HssfCellWrapper;
import com.fr.io.exporter.POIWrapper.HssfClientAnchorWrapper;
import com.fr.io.exporter.POIWrapper.HssfFontWrapper;
import com.fr.io.exporter.POIWrapper.HssfFooterWrapper;
import com.fr.io.exporter.POIWrapper.HssfHeaderWrapper;
import com.fr.io.exporter.POIWrapper.HssfPatriarchWrapper;
import com.fr.io.exporter.POIWrapper.HssfPrintSetupWrapper1;
import com.fr.io.exporter.POIWrapper.HssfSheetWrapper;
import com.fr.io.exporter.POIWrapper.HssfWorkbookWrapper;
import com.fr.io.exporter.POIWrapper.POIFontAction;
import com.fr.io.exporter.POIWrapper.POIWorkbookAction;
import com.fr.io.exporter.POIWrapper.PaperSettingWrapper;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.page.PaperSettingProvider;
import com.fr.page.ReportSettingsProvider;
import com.fr.report.ReportHelper;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.FloatElement;
import com.fr.report.cell.cellattr.CellGUIAttr;
import com.fr.report.cell.cellattr.core.CellUtils;
import com.fr.report.cell.painter.shape.LineShapePainter;
import com.fr.report.cell.painter.shape.OvalShapePainter;
import com.fr.report.cell.painter.shape.ShapePainter;
import com.fr.report.core.PaintUtils;
import com.fr.report.core.ReportUtils;
import com.fr.report.elementcase.ElementCase;
import com.fr.report.report.Report;
import com.fr.report.report.ResultECReport;
import com.fr.script.Calculator;
import com.fr.stable.ArrayUtils;
import com.fr.stable.ColumnRow;
import com.fr.stable.CoreGraphHelper;
import com.fr.stable.ExportConstants;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.fun.ExcelExportCellValueProvider;
import com.fr.third.com.lowagie.text.Chunk;
import com.fr.third.com.lowagie.text.Paragraph;
import com.fr.third.com.lowagie.text.html.simpleparser.HTMLWorker;
import com.fr.third.com.lowagie.text.html.simpleparser.StyleSheet;
import com.fr.third.org.apache.poi.hssf.usermodel.EscherGraphics;
import com.fr.third.org.apache.poi.hssf.usermodel.EscherGraphics2d;
import com.fr.third.org.apache.poi.hssf.usermodel.HSSFCell;
import com.fr.third.org.apache.poi.hssf.usermodel.HSSFCellStyle;
import com.fr.third.org.apache.poi.hssf.usermodel.HSSFClientAnchor;
import com.fr.third.org.apache.poi.hssf.usermodel.HSSFComment;
import com.fr.third.org.apache.poi.hssf.usermodel.HSSFDataFormat;
import com.fr.third.org.apache.poi.hssf.usermodel.HSSFFont;
import com.fr.third.org.apache.poi.hssf.usermodel.HSSFPalette;
import com.fr.third.org.apache.poi.hssf.usermodel.HSSFPatriarch;
import com.fr.third.org.apache.poi.hssf.usermodel.HSSFRichTextString;
import com.fr.third.org.apache.poi.hssf.usermodel.HSSFRow;
import com.fr.third.org.apache.poi.hssf.usermodel.HSSFShapeGroup;
import com.fr.third.org.apache.poi.hssf.usermodel.HSSFSheet;
import com.fr.third.org.apache.poi.hssf.usermodel.HSSFTextbox;
import com.fr.third.org.apache.poi.hssf.usermodel.HSSFWorkbook;
import com.fr.third.org.apache.poi.hssf.util.HSSFColor;
import com.fr.third.org.apache.poi.hssf.util.Region;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.text.Format;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ExcelExporter extends AbstractExcelExporter {
    /**
     * First palette slot counted as already taken; getNearestColor increments before writing, so
     * the first custom color goes into slot 9.
     */
    private static final short COLOR_INDEX = 8;
    /**
     * Highest palette index written by the current export; reset to COLOR_INDEX at the start of
     * each 2003 export.
     */
    private short colorIndex = COLOR_INDEX;
    /**
     * Cell style used for a null Style, created lazily by createHSSFCellStyle and cleared at the
     * start of each 2003 export.
     */
    private HSSFCellStyle defaultHSSFCellStyle = null;
    /**
     * When non-null, getHSSFDataFormat returns this instead of asking the workbook for its data
     * format table.
     */
    private HSSFDataFormat format = null;

    /**
     * Without paper settings, dealWithPageSetting hands a null list to PaperSettingWrapper for
     * every report.
     */
    public ExcelExporter() {
        this(null);
    }

    /**
     * The list is read by index in dealWithPageSetting, so its positions are expected to follow
     * the report order of the exported book.
     */
    public ExcelExporter(List paperSettingList) {
        this.paperSettingList = paperSettingList;
    }

    @Override
    public void export(OutputStream out, ResultWorkBook wbs) throws Exception {
        // Hidden rows and columns are not exported through this entry point.
        export(out, wbs, false);
    }

    /**
     * 获得用于Excel 2007格式导出的导出器
     *
     * @param paperSettingList 纸张设置
     * @throws ClassNotFoundException 类没找到
     * @return Excel2007Exporter
     */
    protected AppExporter getExporterFor2007(List<PaperSettingProvider> paperSettingList)
            throws ClassNotFoundException {
        return new Excel2007Exporter(paperSettingList);
    }

    public void export(OutputStream out, ResultWorkBook wbs, boolean exportHidedRCOpt) throws Exception {
        // A null index array exports every report of the book.
        export(out, wbs, exportHidedRCOpt, null);
    }

    public void export(OutputStream out, ResultWorkBook wbs, boolean exportHidedRCOpt, int[] reportIndexes) throws Exception {
        if (wbs == null) {
            throw new Exception("Report can not be null!");
        }
        ResultWorkBook destWRBooks = wbs;
        // Trimming happens only when fewer indexes than reports are given, e.g. three reports with
        // indexes {0, 2}: the walk from i = 2 keeps 2, removes 1 and keeps 0. The caller's book
        // itself is never modified because removals act on the clone.
        if (reportIndexes != null && reportIndexes.length < wbs.getReportCount()) {
            try {
                destWRBooks = (ResultWorkBook) wbs.clone();
                // The loop walks downward so each removal leaves the indices still to be visited
                // unchanged. If cloning fails, the whole book is exported.
                for (int i = wbs.getReportCount() - 1; i >= 0; i--) {
                    if (!ArrayUtils.contains(reportIndexes, i)) {
                        destWRBooks.removeReport(i);
                    }
                }
            } catch (Exception e1) {
                // The failure is logged at info level only, and export goes on with whatever
                // destWRBooks holds.
                FRContext.getLogger().info(e1.getMessage());
            }
        }
        // exportHidedRCOpt reaches only the 2003 path; the 2007 exporter gets just the stream and
        // the book.
        if (checkExcelExportVersion()) {
            exportFor2007(out, destWRBooks);
        } else {
            exportFor2003(out, destWRBooks, exportHidedRCOpt);
        }
    }

    protected void exportFor2007(OutputStream out, ResultWorkBook wbs) throws Exception {
        // The paper settings are read from the workbook itself here, not taken from the list given
        // to this exporter's constructor.
        List<PaperSettingProvider> paperSettingList = ReportUtils.getPaperSettingListFromWorkBook(wbs);
        AppExporter exporter = getExporterFor2007(paperSettingList);
        ((AbstractExcelExporter) exporter).setPostilMap(columnRowPostileMaps);
        exporter.export(out, wbs);
    }

    /**
     * Each call starts a new HSSF workbook and clears the caches, so styles, fonts and palette
     * slots created for an earlier workbook are never reused in this one.
     */
    protected void exportFor2003(OutputStream out, ResultWorkBook wbs, boolean exportHidedRCOpt) throws Exception {
        List reportList = new ArrayList();
        defaultHSSFCellStyle = null;
        hssfFontHash.clear();
        hssfCellStyleHash.clear();

        format = null;
        colorIndex = COLOR_INDEX;
        HSSFWorkbook woorkbook = new HSSFWorkbook();
        // The default font is set before any sheet is written, so styles created during exportBook
        // see it.
        setDefaultFont(new HssfWorkbookWrapper(woorkbook));
        List valueCellList = new ArrayList();
        List formulaList = new ArrayList();
        exportBook(
                wbs, new HssfWorkbookWrapper(woorkbook),
                valueCellList, formulaList, reportList, exportHidedRCOpt
        );
        // Formulas are written only after exportBook has filled every sheet, using the two lists
        // it filled in step.
        dealWithFormula(valueCellList, formulaList);
        String password = getPassword(wbs);
        if (StringUtils.isNotBlank(password)) {
            // The workbook password protects the whole file; the empty second argument is the user
            // name POI writes with it.
            woorkbook.writeProtectWorkbook(password, "");
        }

        woorkbook.write(out);
        // The stream is flushed but not closed, so the caller keeps ownership of it.
        out.flush();
    }

    /**
     * Both lists grow in step in dealWithValue, each cell added together with exactly one formula
     * string, so entry i of one belongs to entry i of the other.
     */
    private void dealWithFormula(List valueCellList, List formulaList) {
        int listSize = valueCellList.size();
        for (int i = 0; i < listSize; i++) {
            HSSFCell valueCell = (HSSFCell) valueCellList.get(i);
            HssfCellWrapper cell = new HssfCellWrapper(valueCell);
            String value = (String) formulaList.get(i);
            dealWithFormula(cell, value);
        }
    }

    protected boolean checkExcelExportVersion() {
        // Subclasses can override this to force one format; here the answer comes from
        // ExcelUtils.checkPOIJarExist.
        return ExcelUtils.checkPOIJarExist();
    }

    @Override
    protected void innerExportReports(ResultECReport currentBlock,
                                      ResultWorkBook wrbook,
                                      POIWorkbookAction woorkbook,
                                      List cellList,
                                      List<String> formulaList,
                                      List<Report> reportList,
                                      int reportIndex) {
        // pa marks the top-left cell of the current chunk. Each chunk is at most MAX_COLS wide and
        // MAX_ROWS tall and becomes its own sheet, walking down the rows of one column band before
        // moving right.
        Point pa = new Point(0, 0);
        int columnCount = currentBlock.getColumnCount();
        int rowCount = currentBlock.getRowCount();
        // cycleCount counts chunks across all bands: the first sheet keeps the plain report name,
        // later ones get "_2", "_3" and so on. With two row chunks and two column bands the names
        // run Name, Name_2, Name_3, Name_4. An empty block with no rows or columns creates no
        // sheet.
        int cycleCount = 1;
        while (pa.x < columnCount) {
            pa.y = 0;
            while (pa.y < rowCount) {
                try {
                    ExcelExporterReport exportedReport = new ExcelExporterReport(
                            currentBlock,
                            pa.x, pa.y,
                            Math.min(columnCount - pa.x, ExportConstants.MAX_COLS),
                            Math.min(rowCount - pa.y, ExportConstants.MAX_ROWS));

                    innerExportReport(exportedReport, wrbook.getReportExportAttr(),
                            wrbook.getReportName(reportIndex) + ((cycleCount == 1) ? "" : "_" + cycleCount),
                            (HSSFWorkbook) woorkbook.getWorkbook(), cellList, formulaList, reportIndex);
                } catch (Exception e) {
                    // A failing chunk is logged and skipped, and the loop still moves on to the
                    // next chunk.
                    FRContext.getLogger().error(e.getMessage());
                }
                pa.y += ExportConstants.MAX_ROWS;
                cycleCount++;
            }
            pa.x += ExportConstants.MAX_COLS;
        }
    }

    protected void innerExportReport(Report currentEC,
                                     ReportExportAttr reportExportAttr,
                                     String reportName, HSSFWorkbook wb, List cellList, List<String> formulaList, int reportIndex)
            throws Exception {
        // A missing export attribute leaves ea null, which turns off sheet protection and hidden
        // row and column export below.
        ExcelExportAttr ea = reportExportAttr == null ? null : reportExportAttr.getExcelExportAttr();

        // Despite its name, this variable holds the new sheet, created before it is named and
        // filled.
        HSSFSheet woorkbook = wb.createSheet();

        // 报表设置了保护密码时保护该sheet
        if (ea != null && StringUtils.isNotEmpty(ea.getProtectedWord())) {
            woorkbook.protectSheet(ea.getProtectedWord());
        }

        setSheetName(new HssfWorkbookWrapper(wb), reportName);
        iterateReport(
                (ElementCase) currentEC, woorkbook, wb,
                cellList, formulaList, ea, reportIndex
        );
    }

    /**
     * Hook for subclasses; here page setup is delegated to dealWithPageSetting with the report's
     * index.
     */
    protected void dealECReportAndBlockPageSetting(ElementCase report, HSSFSheet woorkbook, int reportIndex) {
        dealWithPageSetting((Report) report, woorkbook, reportIndex);
    }

    // 遍历报表单元格写入sheet，同时处理冻结窗格、隐藏行列及批注
    private void iterateReport(
            ElementCase report, HSSFSheet woorkbook, HSSFWorkbook wb,
            List cellList,
            List formulaList, ExcelExportAttr excelExportAttr,
            int reportIndex) throws Exception {
        // Page setup comes first so margins, paper and header/footer are set before any cell is
        // written.
        dealECReportAndBlockPageSetting(report, woorkbook, reportIndex);

        // Columns with no explicit width fall back to 9 characters.
        woorkbook.setDefaultColumnWidth((short) 9);
        Iterator cellElementIterator = report.cellIterator();

        // These lists are trimmed below, and the cell loop then indexes them with positions that
        // skip hidden rows and columns.
        DynamicUnitList rowHeightList = ReportHelper.getRowHeightList(report);
        DynamicUnitList columnWidthList = ReportHelper.getColumnWidthList(report);

        // 隐藏的行和列
        IntList hidedRowList = new IntList();
        IntList hidedColumnList = new IntList();

        // 这个变量默认是false，所以导出隐藏行列就是导出所有的行列了
        boolean exportHidedR = excelExportAttr == null ? false : excelExportAttr.isExportHidedRow();
        boolean exportHidedC = excelExportAttr == null ? false : excelExportAttr.isExportHidedColumn();

        // 不导出隐藏行列时，记录高度或宽度为0的行列并从列表中移除
        if (!exportHidedR) {
            // Walking down keeps the indices still to visit valid after each removal, and records
            // original indices. For heights [20, 0, 15], row 1 is recorded as hidden and the list
            // becomes [20, 15], so the old row 2 is read at index 1.
            for (int i = rowHeightList.size() - 1; i >= 0; i--) {
                if (rowHeightList.get(i).equal_zero()) {
                    hidedRowList.add(i);
                    rowHeightList.remove(i);
                }
            }
        }

        // Same removal for zero-width columns, unless hidden columns are to be exported.
        if (!exportHidedC) {
            for (int i = columnWidthList.size() - 1; i >= 0; i--) {
                if (columnWidthList.get(i).equal_zero()) {
                    hidedColumnList.add(i);
                    columnWidthList.remove(i);
                }
            }
        }


        if (report.getReportPageAttr() != null &&
                report.getReportPageAttr().getFreezeColumnRow() != null) {
            ColumnRow freezeCr = report.getReportPageAttr().getFreezeColumnRow();
            // The freeze split counts only visible rows and columns, so each hidden one before the
            // split moves it back by one. A freeze at column 3 with column 1 hidden becomes a
            // split at column 2.
            int columnSplit = freezeCr.getColumn();
            int rowSplit = freezeCr.getRow();

            for (int i = 0; i < freezeCr.getColumn(); i++) {
                if (hidedColumnList.contain(i)) {
                    columnSplit--;
                }
            }
            for (int i = 0; i < freezeCr.getRow(); i++) {
                if (hidedRowList.contain(i)) {
                    rowSplit--;
                }
            }

            woorkbook.createFreezePane(columnSplit, rowSplit);
        }

        // Columns and rows are sized lazily up to the furthest end any cell has reached so far.
        // This creates every row a cell touches before createHSSFCell fetches it with getRow.
        int lastColumn = -1;
        int lastRow = -1;
        HSSFRow rowInstance = null;

        // This drawing layer carries cell images and float elements. A second layer for comments
        // is made only when comments exist for this report index.
        HSSFPatriarch patriarch = woorkbook.createDrawingPatriarch();
        HSSFPatriarch patriarchPostile = null;
        if (columnRowPostileMaps != null && columnRowPostileMaps[reportIndex] != null) {
            patriarchPostile = woorkbook.createDrawingPatriarch();
        }

        // This calculator, set up with the hidden row and column lists, turns formula text into
        // its exported form in dealWithValue.
        Calculator c = Calculator.createCalculator();
        this.setAttr4ECReportSIL(c, hidedRowList, hidedColumnList, report);
        while (cellElementIterator.hasNext()) {
            CellElement celle = (CellElement) cellElementIterator.next();
            int col = celle.getColumn();
            int row = celle.getRow();
            int colSpan = celle.getColumnSpan();
            // dealWithHiddenCR returns a start and span measured without hidden rows or columns. A
            // span of zero or less means the cell lies wholly inside hidden ones, so it is
            // skipped.
            int[] startAndSpan = dealWithHiddenCR(row, celle.getRowSpan(), hidedRowList);
            row = startAndSpan[0];
            int rowSpan = startAndSpan[1];
            startAndSpan = dealWithHiddenCR(col, colSpan, hidedColumnList);
            col = startAndSpan[0];
            colSpan = startAndSpan[1];

            // 这种情况就直接跳过不显示了
            if (rowSpan <= 0 || colSpan <= 0) {
                continue;
            }

            // maxX and maxY are inclusive: a cell at column 2 with span 3 ends at column 4.
            int maxX = col + colSpan - 1;
            int maxY = row + rowSpan - 1;
            // 根据最大范围设置行列的高宽
            if (lastColumn < maxX) {
                int colWidth;
                for (int i = Math.max(0, lastColumn); i <= maxX; i++) {
                    // A zero width is only still in the list when hidden columns are exported;
                    // such a column is then hidden in Excel.
                    if (columnWidthList.get(i).toFU() <= 0) {
                        woorkbook.setColumnHidden((short) i, exportHidedC);
                    } else {
                        // Width is taken in pixels at 96 DPI, scaled by the configured Excel width
                        // factor, then cut to an int and a short.
                        colWidth = (int) (columnWidthList.get(i).toPixD(96)
                                * ConfigManager.getInstance().getExcelAdjustWidth());
                        woorkbook.setColumnWidth((short) i, (short) colWidth);
                    }
                }
                lastColumn = maxX;
            }
            if (lastRow < maxY) {
                for (int i = Math.max(0, lastRow); i <= maxY; i++) {
                    HSSFRow excelRow = woorkbook.createRow(i);
                    if (rowHeightList.get(i).toFU() <= 0) {
                        excelRow.setZeroHeight(exportHidedR);
                    } else {
                        // Row height comes from toPTValue4Scale2 scaled by the configured Excel
                        // height factor, then cast to short.
                        excelRow.setHeight((short) (rowHeightList.get(i).toPTValue4Scale2()
                                * ConfigManager.getInstance().getExcelAdjustHeight()));
                    }
                }
                lastRow = maxY;
            }

            // Page breaks are placed using the remapped positions, so they line up with the
            // trimmed sheet.
            setColumnRowBreak(celle, new HssfSheetWrapper(woorkbook), col, row, maxX, maxY);
            CellGUIAttr cellGUIAttr = celle.getCellGUIAttr();
            if (cellGUIAttr == null) {
                cellGUIAttr = CellGUIAttr.DEFAULT_CELLGUIATTR;
            }
            // A cell that prints neither content nor background writes no HSSF cell and no merged
            // region.
            if (cellGUIAttr.isPrintContent() || cellGUIAttr.isPrintBackground()) {
                int rowStart = row, rowEnd = row + rowSpan;
                int colStart = col, colEnd = col + colSpan;
                for (int tempC = colStart; tempC < colEnd; tempC++) {
                    for (int tempR = rowStart; tempR < rowEnd; tempR++) {
                        HSSFCell c1 = createHSSFCell(rowInstance, woorkbook, tempR, tempC, maxX, row, reportIndex, report, patriarchPostile);
                        // Only the top-left cell of the span gets the value, and only when content
                        // is printed; the others get the style alone, so borders and background
                        // cover the whole merged area. With background printed but content off,
                        // the top-left cell is styled like the rest.
                        if (tempC == colStart && tempR == rowStart && (cellGUIAttr.isPrintContent() || !cellGUIAttr.isPrintBackground())) {
                            dealWithValue(celle,
                                    cellList, c1, excelExportAttr, c,
                                    formulaList, cellGUIAttr, wb, rowHeightList, columnWidthList,
                                    col,
                                    row,
                                    colSpan,
                                    rowSpan, patriarch);
                        } else {
                            HSSFCellStyle cs = createHSSFCellStyle(wb, celle.getStyle());
                            c1.setCellStyle(cs);
                        }
                    }
                }
                if (rowSpan > 1 || colSpan > 1) {
                    // Region bounds are inclusive. A cell at row 2, column 1 spanning 2 rows and 3
                    // columns merges rows 2 to 3 and columns 1 to 3.
                    woorkbook.addMergedRegion(new Region(row, (short) col, row + rowSpan - 1, (short) (col + colSpan - 1)));

                }
            }
        }
        // Float elements are placed after all cells, against the same trimmed size lists used for
        // the cells.
        dealWithFloatElement(report, patriarch, rowHeightList, columnWidthList, lastColumn, lastRow, woorkbook, wb);
    }

    /**
     * The row must already exist, because iterateReport creates rows up to maxY first; getRow does
     * not create one. The caller passes maxX as lastColumn, so a comment lands on the top-right
     * cell of a merged area, looked up by that remapped column and row.
     */
    private HSSFCell createHSSFCell(HSSFRow rowInstance, HSSFSheet woorkbook, int tempR, int tempC, int lastColumn, int row, int reportIndex, ElementCase report, HSSFPatriarch patriarchPostile) {
        HSSFCell c1;
        if (rowInstance == null || rowInstance.getRowNum() != tempR) {
            rowInstance = woorkbook.getRow(tempR);
        }

        c1 = rowInstance.createCell((short) tempC);

        if (tempR == row && tempC == lastColumn) {
            if (columnRowPostileMaps != null && columnRowPostileMaps[reportIndex] != null) {
                String comments = (String) columnRowPostileMaps[reportIndex].get(ColumnRow.valueOf(lastColumn, row));

                if (comments != null) {
                    // 计算批注区域的结束行列
                    int endColumn = lastColumn;
                    int endRow = row;
                    long temLen = 0;
                    // The comment box runs right until the summed widths pass 3048000 and down
                    // until the summed heights pass 4572000, in getLen units, then goes one cell
                    // further. With widths of 1000000 each starting at column L, the sum passes
                    // the limit at L+3 and the box ends at L+4. If the report ends first, the box
                    // stops at its last column or row.
                    for (; endColumn < report.getColumnCount(); endColumn++) {
                        temLen += report.getColumnWidth(endColumn).getLen();
                        if (temLen > 3048000) {
                            endColumn++;
                            break;
                        }
                    }
                    temLen = 0;
                    for (; endRow < report.getRowCount(); endRow++) {
                        temLen += report.getRowHeight(endRow).getLen();
                        if (temLen > 4572000) {
                            endRow++;
                            break;
                        }
                    }

                    // The anchor has no in-cell offsets, so the box runs from the corner of the
                    // commented cell to the corner of the end cell.
                    HSSFComment comment = patriarchPostile.createComment(new HSSFClientAnchor(0, 0, 0, 0, (short) lastColumn,
                            row, (short) endColumn,
                            endRow));
                    comment.setString(new HSSFRichTextString(comments));
                    comment.setAuthor("FineReport");
                    c1.setCellComment(comment);
                }
            }
        }
        c1.setEncoding((short) 1);
        return c1;
    }

    protected void dealWithPageSetting(Report report, HSSFSheet woorkbook, int reportIndex) {
        // Margins, paper size and orientation come from PaperSettingWrapper, built from the
        // exporter's list, this report index and the report settings.
        ReportSettingsProvider rs = ReportUtils.getReportSettings(report);
        PaperSettingWrapper paperSettingWrapper = new PaperSettingWrapper(paperSettingList, reportIndex, rs);
        dealWithAlignAndMargin(new HssfSheetWrapper(woorkbook), rs, paperSettingWrapper.getMargin());
        dealWithPrintSetUp(new HssfPrintSetupWrapper1(woorkbook.getPrintSetup()), paperSettingWrapper.getPaperSize(), paperSettingWrapper.getOrientation(), rs);
        // A header or footer is written only when its configured height is above zero, and only
        // the one at index 0 is used.
        if (rs.getHeaderHeight().more_than_zero()) {
            HssfHeaderWrapper header = new HssfHeaderWrapper(woorkbook.getHeader());
            applyReportHFHeader(report.getHeader(0), header);
        }
        if (rs.getFooterHeight().more_than_zero()) {
            HssfFooterWrapper footer = new HssfFooterWrapper(woorkbook.getFooter());
            applyReportHFFooter(report.getFooter(0), footer);
        }
    }

    private void dealWithFloatElement(ElementCase cellsWrapper, HSSFPatriarch patriarch, DynamicUnitList rowHeightList, DynamicUnitList columnWidthList, int lastColumn, int lastRow, HSSFSheet woorkbook, HSSFWorkbook wb) {
        Iterator et = cellsWrapper.floatIterator();
        while (et.hasNext()) {
            FloatElement floatElement = (FloatElement) et.next();
            Object value = floatElement.getValue();
            // The inherited locator turns the element's position into a start and end cell, each
            // with an in-cell offset, which form the anchor below.
            POIPictureLocation floatValueLocation = locateFloatElementInExcel(floatElement, rowHeightList, columnWidthList, cellsWrapper, value);
            HSSFClientAnchor anchor = new HSSFClientAnchor(floatValueLocation.getFirst_cell_x(), floatValueLocation.getFirst_cell_y(), floatValueLocation.getSecond_cell_x(), floatValueLocation.getSecond_cell_y(), (short) floatValueLocation.getFirst_cell_col(), floatValueLocation.getFirst_cell_row(), (short) floatValueLocation.getSecond_cell_col(), floatValueLocation.getSecond_cell_row());

            Style style = floatElement.getStyle();
            if (style == null) {
                style = Style.DEFAULT_STYLE;
            }
            // Width and height in pixels at 96 DPI, used to size images and chart renderings.
            int width = floatElement.getWidth().toPixI(96);
            int height = floatElement.getHeight().toPixI(96);
            // Shapes are drawn as vector groups, strings and numbers as text boxes, and images and
            // charts as pictures; values of any other type are not exported.
            if (value instanceof ShapePainter) {
                dealWithShapePainter(value, patriarch, anchor, woorkbook, wb, style);
            } else if (value instanceof String || value instanceof Number) {
                dealWithTextBox(value, patriarch, anchor, wb, style);
            } else if (value instanceof Image) {
                BufferedImage image = GraphHelper.createBufferedImageFromImageWithLayout((Image) value, width, height, style);
                dealWithBufferImage(value, anchor, patriarch, wb, style, width, height, image);
            } else if (value instanceof BaseChartPainter) {
                BaseChartPainter painter = (BaseChartPainter) value;
                BufferedImage bufferedImage = painter.toFloatImage(width, height, 96);
                dealWithBufferImage(value, anchor, patriarch, wb, style, width, height, bufferedImage);
            }
        }
    }

    /**
     * 计算浮动元素的位移，如果超出excel最大范围，返回重置值
     *
     * @param xOffset x轴偏移
     * @return 最大值
     */
    @Override
    protected int getFloatLeftMax(double xOffset) {
        // Ignores the offset and returns 1023, the largest horizontal in-cell offset an HSSF
        // client anchor accepts.
        return 1023;
    }

    /**
     * 计算浮动元素的位移，如果超出excel最大范围，返回重置值
     *
     * @param yOffset y轴偏移
     * @return 最大值
     */
    @Override
    protected int getFloatTopMax(double yOffset) {
        // Ignores the offset and returns 255, the largest vertical in-cell offset an HSSF client
        // anchor accepts.
        return 255;
    }

    private void dealWithBufferImage(Object value, HSSFClientAnchor anchor, HSSFPatriarch patriarch,
                                     HSSFWorkbook wb, Style style, int width, int height, BufferedImage image) {
        // Adapts the HSSF objects to the wrapper types the shared picture routine takes.
        dealWithBufferImage(value, new HssfClientAnchorWrapper(anchor), new HssfPatriarchWrapper(patriarch), style, width, height,
                image, new HssfWorkbookWrapper(wb));
    }

    private void dealWithTextBox(Object value, HSSFPatriarch patriarch, HSSFClientAnchor anchor,
                                 HSSFWorkbook wb, Style style) {
        // Numbers are written as their toString text, not as numeric values.
        String rstValue = value.toString();
        HSSFTextbox textbox = patriarch.createTextbox(anchor);
        // Backgrounds that are not plain colors fall back to a white fill. A color background
        // whose color is null leaves the text box unfilled.
        Color fillColor = Color.white;
        Background backgroud = style.getBackground();
        if (backgroud != null) {
            if (backgroud instanceof ColorBackground) {
                fillColor = ((ColorBackground) backgroud).getColor();
            }
        }
        if (fillColor != null) {
            textbox.setFillColor(fillColor.getRed(), fillColor.getGreen(), fillColor.getBlue());
        }
        //透明背景，不填充，非系统默认。

        textbox.setVerticalAlignment(changeAlignment(style.getVerticalAlignment()));
        textbox.setHorizontalAlignment(changeAlignment(style.getHorizontalAlignment()));
        HSSFRichTextString s = new HSSFRichTextString(rstValue);
        // The whole string takes one font, built from the style's font including its color.
        s.applyFont(createFont(wb, style.getFRFont()));
        textbox.setString(s);
    }

    private void dealWithShapePainter(Object value, HSSFPatriarch patriarch, HSSFClientAnchor anchor,
                                      HSSFSheet woorkbook, HSSFWorkbook wb, Style style) {
        ShapePainter shapePainter = (ShapePainter) value;
        HSSFShapeGroup group = patriarch.createGroup(anchor);
        // ratio relates the anchor's height in points to the group's coordinate range;
        // EscherGraphics uses it to scale what is drawn into the group.
        float anchorHeightInPoint = anchor.getAnchorHeightInPoints(woorkbook);
        float rangeHeightInPoint = Math.abs(group.getY2() - group.getY1());
        float ratio = anchorHeightInPoint / rangeHeightInPoint;
        EscherGraphics escherGraphics = new EscherGraphics(group, wb, Color.black, ratio);
        EscherGraphics2d eg2d = new EscherGraphics2d(escherGraphics);
        eg2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        // 直线画不了背景色，只画线
        if (shapePainter instanceof LineShapePainter) {
            LineShapePainter linePainter = (LineShapePainter) shapePainter;
            eg2d.setPaint(style.getFRFont().getForeground());

            // A positive arrow runs from the bottom-left corner to the top-right corner; otherwise
            // the line runs from top-left to bottom-right.
            if (linePainter.isPositiveArrow()) {
                eg2d.drawLine(group.getX1(), group.getY2(), group.getX2(), group.getY1());
            } else {
                eg2d.drawLine(group.getX1(), group.getY1(), group.getX2(), group.getY2());
            }
        } else if (shapePainter instanceof OvalShapePainter) {
            // Ovals and all other shapes are filled with the background first, then outlined in
            // the font's foreground color so the outline stays on top.
            applyBackgroundToGraphic2d(eg2d, style.getBackground());
            eg2d.fillOval(group.getX1(), group.getY1(), group.getX2() - group.getX1(), group.getY2() - group.getY1());
            eg2d.setPaint(style.getFRFont().getForeground());
            eg2d.drawOval(group.getX1(), group.getY1(), group.getX2() - group.getX1(), group.getY2() - group.getY1());
        } else {
            applyBackgroundToGraphic2d(eg2d, style.getBackground());
            eg2d.fillRect(group.getX1(), group.getY1(), group.getX2() - group.getX1(), group.getY2() - group.getY1());
            eg2d.setPaint(style.getFRFont().getForeground());
            eg2d.drawRect(group.getX1(), group.getY1(), group.getX2() - group.getX1(), group.getY2() - group.getY1());
        }
        eg2d.dispose();
    }

    // 报表对齐方式转换为文本框对齐值：0 -> 2，3 或 4 -> 3，其余 -> 1
    private short changeAlignment(int alignMent) {
        if (alignMent == 0) {
            return 2;
        } else if (alignMent == 3 || alignMent == 4) {
            return 3;
        } else {
            return 1;
        }
    }

    /**
     * Turns a cell's display value into an HSSF value. Formula text is recorded in cellList and
     * formulaList for later, and painters, images and HTML that cannot be parsed become pictures
     * on the patriarch. The value passes through formula and type conversion, text handling, the
     * plug-in provider and the number-format check before it is written by type, and the style is
     * applied last.
     */
    private void dealWithValue(CellElement celle, List cellList,
                               HSSFCell c,
                               ExcelExportAttr excelExportAttr,
                               Calculator c1,
                               List formulaList,
                               CellGUIAttr cellGUIAttr,
                               HSSFWorkbook wb,
                               DynamicUnitList rowHeightList,
                               DynamicUnitList columnWidthList,
                               int column,
                               int row,
                               int columnSpan,
                               int rowSpan, HSSFPatriarch patriarch) {
        Object o = celle.getShowValue();
        Style style = celle.getStyle();
        if (o == null) {
            // A null value becomes an empty string, which the text branches skip, so the cell is
            // left blank but still styled.
            o = "";
        }

        boolean exportHidedR = excelExportAttr == null ? false : excelExportAttr.isExportHidedRow();
        boolean exportHidedC = excelExportAttr == null ? false : excelExportAttr.isExportHidedColumn();

        if (o instanceof Formula) {
            Formula formulaElement = (Formula) o;
            // Only result formulas marked to be kept are exported as formulas; any other formula
            // is replaced by its computed result.
            if (formulaElement.isReserveInResult() && (formulaElement instanceof ResultFormula)) {
                String formulaContent = formulaElement.getContent();
                // 隐藏的行和列都导出时，公式不在此计算
                boolean canCalculate = exportHidedR && exportHidedC;
                boolean needCalFormula = !canCalculate;
                formulaContent = dealWithSumFormula(formulaContent, o, formulaElement, needCalFormula);
                // A null from dealWithSumFormula records nothing, and the cell still holds the
                // Formula object when it reaches dealDateFormula.
                if (formulaContent != null) {
                    if (formulaContent.startsWith("=")) {
                        formulaContent = formulaContent.substring(1);
                    }
                    cellList.add(c);
                    if (needCalFormula && StringUtils.isNotBlank(formulaContent)) {
                        try {
                            String temp = c1.exStatement(null, formulaContent);
                            formulaList.add(temp == null ? FORMULA_ERROR : temp);
                        } catch (Exception ex) {
                            formulaList.add(FORMULA_ERROR);
                        }
                    } else {
                        formulaList.add(formulaContent);
                    }
                }
            } else {
                o = formulaElement.getResult();
            }
        } else if ((o instanceof PageCalObj)) {//有分页类公式, 用真值替代
            o = celle.getValue();
        } else {
            // 有些数据不是图片，这里转换成图片来显示
            int textStyle = style.getTextStyle();
            // Values that are not images may be turned into one when the cell shows as an image.
            // The image size is the sum of widths from column to column + columnSpan and of
            // heights from row to row + rowSpan, at 96 DPI.
            o = Utils.resolveOtherValue(o, cellGUIAttr.isShowAsImage());
            // 导出完整图片时不需要在这边处理成图片
            if (isShowAsImage(textStyle, cellGUIAttr) && !ConfigManager.getInstance().isExportFullImg4Excel()) {
                o = CellUtils.value2ImageWithBackground(o, 96, style, columnWidthList.getRangeValue(column, column + columnSpan).toPixI(96),
                        rowHeightList.getRangeValue(row, row + rowSpan).toPixI(96));
            }
        }

        // 不是所有文字都可以转成html的rtf，所以这里进行一些必要的判断
        if (o instanceof String) {
            if (StringUtils.isNotEmpty((String) o)) {
                if (cellGUIAttr.isShowAsHTML()) {
                    HSSFRichTextString rts = null;
                    try {
                        // A parse failure is logged and leaves rts null, which leads to the image
                        // fallback below.
                        rts = html2HSSFRichTextString(wb, (String) o, style);
                    } catch (Exception e) {
                        FRContext.getLogger().error(Inter.getLocText("NS_export_excelHtml"));
                    }

                    if (rts != null && StringUtils.isNotEmpty(rts.getString())) {
                        o = rts;
                    } else {
                        // 解析失败时，将HTML内容绘制为图片导出
                        int w = columnWidthList.getRangeValue(column, column + columnSpan).toPixI(96);
                        int h = rowHeightList.getRangeValue(row, row + rowSpan).toPixI(96);
                        o = PaintUtils.createHTMLContentBufferedImage(o.toString(),
                                new Rectangle(w, h), 1, 1);
                    }
                } else if (style.getVerticalText() == 1) {
                    // Vertical text is rebuilt by the inherited checkValueVertical using the
                    // span's size.
                    o = checkValueVertical(
                            row, rowSpan, column, columnSpan,
                            Utils.objectToString(o), style, rowHeightList, columnWidthList
                    );
                }
            }
        }
        // 经过前几步的处理后，对部分结果再进行处理。
        ExcelExportCellValueProvider cellValueProvider = ExtraClassManager.getInstance().getExportCellValueProvider();
        if (cellValueProvider != null) {
            o = cellValueProvider.getCellValue(celle, o, c1);
        }
        Format df = style.getFormat();
        HSSFCellStyle cs = createHSSFCellStyle(wb, style);

        // The inherited check may convert the value to match the cell's number format before its
        // type is chosen.
        o = checkNumberFormat(df, o);

        if (o instanceof Formula) {
            dealDateFormula(c, o, wb, cs, style);
        } else if (o instanceof Number) {
            // Infinite and NaN numbers are written as the text returned by
            // StableUtils.checkInfinity, not as numeric cells.
            String sInfinitOrNaN = StableUtils.checkInfinity(o);
            if (StringUtils.isNotEmpty(sInfinitOrNaN)) {
                c.setCellType(HSSFCell.CELL_TYPE_STRING);
                c.setCellValue(sInfinitOrNaN);
            } else {
                c.setCellType(HSSFCell.CELL_TYPE_NUMERIC);
                c.setCellValue(((Number) o).doubleValue());
            }
        } else if (o instanceof Boolean) {
            c.setCellType(HSSFCell.CELL_TYPE_BOOLEAN);
            c.setCellValue(((Boolean) o).booleanValue());
        } else if (o instanceof Painter || o instanceof Image) {
            // The anchor covers the whole span, from the cell's corner to the corner of the cell
            // just past it, with zero offsets.
            HSSFClientAnchor anchor = new HSSFClientAnchor(0, 0, 0, 0,
                    (short) column, row, (short) (column + columnSpan), row + rowSpan);
            if (o != null) {
                anchor.setAnchorType(2);
                BufferedImage image;
                // A ready full-size BufferedImage is used as it is. Otherwise the value is painted
                // onto a canvas one pixel larger than the span, shifted by the left and top border
                // widths so the content starts inside the border.
                if (ConfigManager.getInstance().isExportFullImg4Excel() && o instanceof BufferedImage) {
                    image = (BufferedImage) o;
                } else {
                    int w = columnWidthList.getRangeValue(column, column + columnSpan).toPixI(96);
                    int h = rowHeightList.getRangeValue(row, row + rowSpan).toPixI(96);
                    image = CoreGraphHelper.createBufferedImage(w + 1, h + 1, BufferedImage.TYPE_INT_ARGB);
                    Graphics2D g = image.createGraphics();
                    g.translate(style.getBorderLeftWidth(), style.getBorderTopWidth());
                    Style.paintContent(g, o, style,
                            w - style.getBorderLeftWidth(), h - style.getBorderTopWidth(), 96);
                    image.flush();
                    g.dispose();
                }
                // A failed picture load is logged, and the cell keeps only its style.
                try {
                    patriarch.createPicture(anchor, loadPicture(image,
                            new HssfWorkbookWrapper(wb)));
                } catch (IOException ex) {
                    FRContext.getLogger().error(ex.getMessage());
                }

            }
        } else if (o instanceof HSSFRichTextString) {
            c.setCellType(HSSFCell.CELL_TYPE_STRING);
            c.setCellValue((HSSFRichTextString) o);
        } else if (o instanceof Date) {
            c.setCellValue((Date) o);
            // 没有设置格式时使用默认日期格式
            c.setCellStyle(createHSSFCellStyle(wb,
                    style.deriveFormat(style.getFormat() == null ? DateUtils.DATEFORMAT2 : style.getFormat())));
        } else {
            // Other values become text through the style's format. Text starting with "=" is
            // treated as a formula exactly as in the Formula branch above, using the same hidden
            // row and column rule.
            String s = Style.valueToText(o, df);
            if (s != null) {
                if (s.startsWith("=")) {
                    String tempContent = s.substring(1);
                    cellList.add(c);

                    if (!exportHidedR || !exportHidedC) {
                        if (StringUtils.isNotBlank(tempContent)) {
                            try {
                                String temp = c1.exStatement(null, tempContent);
                                formulaList.add(temp == null ? FORMULA_ERROR : temp);
                            } catch (Exception ex) {
                                formulaList.add(FORMULA_ERROR);
                            }
                        } else {
                            formulaList.add(tempContent);
                        }
                    } else {
                        // 公式的计算移到后面
                        formulaList.add(tempContent);
                    }
                } else {
                    // Empty text leaves the cell blank. With a number format, text that parses as
                    // a double is written as a number so Excel can compute with it, e.g. "12.5".
                    // Text that does not parse, such as "1,234", stays a string.
                    if (s.length() > 0) {
                        s = replaceNewLineChar(s);
                        if (df instanceof NumberFormat) {
                            try {
                                c.setCellValue(Double.parseDouble(s));
                                c.setCellType(HSSFCell.CELL_TYPE_NUMERIC);
                            } catch (NumberFormatException e) {
                                c.setCellType(HSSFCell.CELL_TYPE_STRING);
                                c.setCellValue(s);
                            }
                        } else {
                            c.setCellType(HSSFCell.CELL_TYPE_STRING);
                            c.setCellValue(s);
                        }
                    }
                }
            }
        }

        if (c.getCellType() == HSSFCell.CELL_TYPE_STRING && c.getStringCellValue().startsWith("--")) {
            style.deriveFormat(TextFormat.getInstance());
        }
        // When the background is not printed, the style is rebuilt without it, keeping the default
        // date format for dates. Otherwise dates and formulas keep the style already set in their
        // own branches.
        if (cellGUIAttr.isPrintBackground() == false) {
            Style noBackgroundStyle = style.deriveBackground(null);
            if (o instanceof Date) {
                noBackgroundStyle = noBackgroundStyle.deriveFormat(style.getFormat() == null ? DateUtils.DATEFORMAT2 : style.getFormat());
            }
            cs = createHSSFCellStyle(wb, noBackgroundStyle);
            c.setCellStyle(cs);
        } else if (!(o instanceof Date) && !(o instanceof Formula)) {
            c.setCellStyle(cs);
        }
    }

    /**
     * HSSFCellStyle中属性配置
     *
     * @param wb     workbook
     * @param cs     cell style
     * @param fStyle 单元格
     */
    private void executeHSSFCellStyle(HSSFWorkbook wb, HSSFCellStyle cs, Style fStyle) {
        // The shared part fills in font, alignment and borders. The HSSF part then maps border and
        // fill colors onto palette slots through getNearestColor.
        executeCellStyle(new HssfWorkbookWrapper(wb), new HssfCellStyleWrapper(cs), fStyle);
        cs.setTopBorderColor(getNearestColor(wb, fStyle.getBorderTopColor()));
        cs.setLeftBorderColor(getNearestColor(wb, fStyle.getBorderLeftColor()));
        cs.setBottomBorderColor(getNearestColor(wb, fStyle.getBorderBottomColor()));
        cs.setRightBorderColor(getNearestColor(wb, fStyle.getBorderRightColor()));
        Background backgroud = fStyle.getBackground();
        // A plain color becomes a solid fill with both fill colors set to the nearest palette
        // color.
        if (backgroud instanceof ColorBackground) {
            ColorBackground colorBgd = (ColorBackground) backgroud;
            cs.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);
            cs.setFillForegroundColor(getNearestColor(wb, colorBgd.getColor()));
            cs.setFillBackgroundColor(getNearestColor(wb, colorBgd.getColor()));
        } else if (backgroud instanceof PatternBackground) {
            PatternBackground plBg = (PatternBackground) backgroud;
            cs.setFillPattern((short) 16);
            cs.setFillBackgroundColor(getNearestColor(wb, plBg.getBackground()));
            cs.setFillForegroundColor(getNearestColor(wb, plBg.getForeground()));
        } else if (backgroud != null) {
            FRContext.getLogger().error(Inter.getLocText("NS_export_excelCellBg"));
        }
    }

    private void dealDateFormula(HSSFCell c, Object o, HSSFWorkbook wb,
                                 HSSFCellStyle cs, Style fStyle) {
        // "=now()" and "=today()", in any letter case, are written as native Excel formulas with a
        // date-time or date format. Any other formula gets only the style here; its text is the
        // one collected in formulaList, if any.
        c.setCellType(HSSFCell.CELL_TYPE_FORMULA);
        String expression = ((Formula) o).getContent();
        if (expression.equalsIgnoreCase("=now()")) {
            c.setCellFormula("now()");
            cs = createHSSFCellStyle(wb, fStyle.deriveFormat(DateUtils.DATETIMEFORMAT2));
            c.setCellStyle(cs);
        } else if (expression.equalsIgnoreCase("=today()")) {
            c.setCellFormula("today()");
            cs = createHSSFCellStyle(wb, fStyle.deriveFormat(DateUtils.DATEFORMAT2));
            c.setCellStyle(cs);
        } else {
            c.setCellStyle(cs);
        }
    }

    private short getNearestColor(HSSFWorkbook wb, Color cl) {

        // A null color counts as white.
        if (cl == null) {
            cl = Color.WHITE;
        }

        HSSFPalette palette = wb.getCustomPalette(); //调色板
        // An exact match is reused only if its index is at or below colorIndex. Otherwise the next
        // slot is claimed and overwritten with this color.
        HSSFColor hssfcolor = palette.findColor((byte) cl.getRed(), (byte) cl.getGreen(), (byte) cl.getBlue());

        if (hssfcolor == null || hssfcolor.getIndex() > colorIndex) {
            colorIndex++;
            palette.setColorAtIndex(colorIndex, (byte) cl.getRed(), (byte) cl.getGreen(), (byte) cl.getBlue());
            hssfcolor = palette.findColor((byte) cl.getRed(), (byte) cl.getGreen(), (byte) cl.getBlue());
            if (hssfcolor == null) {
                // No free slot is left, so the nearest existing color is used.
                hssfcolor = palette.findSimilarColor((byte) cl.getRed(), (byte) cl.getGreen(), (byte) cl.getBlue());
            }
        }
        return hssfcolor.getIndex();

    }

    /**
     * 根据风格创建单元格风格，相同的风格复用缓存中已创建的单元格风格
     *
     * @param wb     当前工作表对象
     * @param fStyle 风格
     * @return 单元格风格
     */
    private HSSFCellStyle createHSSFCellStyle(HSSFWorkbook wb, Style fStyle) {
        // A null style shares one lazily created default style per export, with no indent set.
        if (fStyle == null) {
            if (this.defaultHSSFCellStyle == null) {
                this.defaultHSSFCellStyle = wb.createCellStyle();
                this.executeHSSFCellStyle(wb, this.defaultHSSFCellStyle, Style.DEFAULT_STYLE);
            }
            return this.defaultHSSFCellStyle;
        } else {
            // The style is adjusted before lookup, so the cache is keyed by the adjusted style.
            fStyle = adjustProperFontSize(fStyle);

            HSSFCellStyle cs = null;
            // Keys are compared with equals in a linear scan, so equal styles map to one HSSF
            // style and repeated styles do not add new entries to the workbook.
            Enumeration keys = hssfCellStyleHash.keys();

            Object key;
            while (keys.hasMoreElements()) {
                key = keys.nextElement();
                if (fStyle.equals(key)) {
                    cs = (HSSFCellStyle) hssfCellStyleHash.get(key);
                    break;
                }
            }
            if (cs == null) {
                cs = wb.createCellStyle();
                executeHSSFCellStyle(wb, cs, fStyle);
                hssfCellStyleHash.put(fStyle, cs);
            }

            //poi中单位是字符缩进，一个中文字符为2 ，1个字符为1
            if (fStyle.getHorizontalAlignment() == 4) {
                cs.setIndention((short) ((fStyle.getPaddingRight() <= 2) ? 0 : (fStyle.getPaddingRight() / 27)));
            } else {
                cs.setIndention((short) ((fStyle.getPaddingLeft() <= 2) ? 0 : (fStyle.getPaddingLeft() / 27)));
            }
            return cs;
        }

    }

    @Override
    protected short getRotation(Style fStyle) {
        // A rotation of 120 becomes 0, while -45 is kept.
        int rotation = fStyle.getRotation();
        if (rotation > 90 || rotation < -90)// 角度只能在-90到90之间
        {
            rotation = 0;
        }

        return (short) rotation;
    }

    @Override
    protected POIFontAction createFont(POIWorkbookAction word, Font font) {
        // The workbook wrapper must hold an HSSFWorkbook, since it is cast before use.
        return new HssfFontWrapper(createFont((HSSFWorkbook) word.getWorkbook(), font));
    }

    private HSSFFont createFont(HSSFWorkbook wb, Font font) {
        // A null font yields null. An FRFont also gets its foreground color and its extra
        // attributes; a plain AWT font gets only the simple attributes.
        if (font == null) {
            return null;
        }
        HSSFFont newFont = createSimpleHSSFFont(wb, new JavaFontAdapter(font), font.getName());
        if (font instanceof FRFont) {
            FRFont javaFont = (FRFont) font;
            newFont.setColor(getNearestColor(wb, javaFont.getForeground()));
            HssfFontWrapper fontAction = new HssfFontWrapper(newFont);
            createComplexFont4FR(javaFont, fontAction);
        }

        return newFont;
    }

    private HSSFDataFormat getHSSFDataFormat(HSSFWorkbook wb) {
        // Repeated calls on the same workbook are expected to return the same format table, so
        // format strings map to stable indices.
        return format == null ? wb.createDataFormat() : format;
    }

    @Override
    protected short getFormat(POIWorkbookAction word, String formatString) {
        return getHSSFDataFormat((HSSFWorkbook) word.getWorkbook()).getFormat(formatString);
    }


    private void applyBackgroundToGraphic2d(EscherGraphics2d g2d, Background b) {
        if (b == null) {
            // A null background clears the paint, and non-color backgrounds are painted white.
            g2d.setPaint(null);
        } else if (b instanceof ColorBackground) {
            g2d.setPaint(((ColorBackground) b).getColor());
        } else {
            g2d.setPaint(Color.white);
        }
    }

    /**
     * Text with list items is not parsed: it is logged and exported as plain text from
     * splitAndFilterString. Other HTML is parsed with iText into chunks, which are joined into one
     * string, and each chunk's font is applied over its own range.
     */
    private HSSFRichTextString html2HSSFRichTextString(HSSFWorkbook wb, String txt, Style style) throws Exception {
        if (StringUtils.isNotEmpty(txt) && txt.indexOf("<li>") != -1) {
            FRContext.getLogger().error(Inter.getLocText("NS_export_excelHtml"));
            return new HSSFRichTextString(splitAndFilterString(txt));
        }

        txt = convertPx2Pt(txt);


        List array = HTMLWorker.parseToList(new StringReader(txt), new StyleSheet());

        List chunkList = new ArrayList();
        // Paragraphs are flattened into their chunks and loose chunks are kept; any other element
        // type is dropped along with its text.
        for (int i = 0; i < array.size(); i++) {
            if (array.get(i) instanceof Paragraph) {
                Paragraph p = (Paragraph) array.get(i);
                p.getContent();
                List list = p.getChunks();
                chunkList.addAll(list);
            } else if (array.get(i) instanceof Chunk) {
                chunkList.add(array.get(i));
            }
        }

        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < chunkList.size(); i++) {
            Chunk chunk = (Chunk) chunkList.get(i);
            String tempContent = chunk.getContent();
            sb.append(tempContent);
        }
        String txtContent = sb.toString();

        HSSFRichTextString richTextString = new HSSFRichTextString(txtContent);

        //设置字体
        int startIndex = 0;
        int endIndex = 0;
        // Font ranges follow the chunk lengths. For chunks "Ab" and "cde" the text is "Abcde", the
        // first font covers [0, 2) and the second [2, 5).
        for (int i = 0; i < chunkList.size(); i++) {
            Chunk chunk = (Chunk) chunkList.get(i);
            String tempContent = chunk.getContent();
            endIndex += tempContent.length();
            com.fr.third.com.lowagie.text.Font font = chunk.getFont();
            Map attributes = chunk.getAttributes();
            HSSFFont hssfFont = iTextFont2HSSFFont(wb, font, attributes, style);
            richTextString.applyFont(startIndex, endIndex, hssfFont);
            startIndex = endIndex;
        }
        return richTextString;
    }

    private String convertPx2Pt(String txt) {
        try {
            int index;
            // For each "px", the loop looks back up to nine characters for a space or colon to
            // find where the number starts, then parses it. A failed parse counts as 0. Every
            // occurrence of that number plus "px" is replaced with its points value.
            // "font-size:16px" becomes "font-size:12.0pt".
            while ((index = txt.indexOf("px")) != -1) {
                int numIndex = 0;
                for (int i = 0; i < 10; i++) {
                    numIndex = index - i;
                    if (numIndex > 0 && (txt.charAt(numIndex) == ' ' || txt.charAt(numIndex) == ':')) {
                        break;
                    }
                }

                String px = txt.substring(numIndex == 0 ? index - 2 : numIndex, index);

                px = px.replaceAll(":", "").trim();
                double f;
                try {
                    f = Double.parseDouble(px);
                } catch (Exception e) {
                    f = 0;
                }
                String pt = f * 72.0 / 96.0 + "pt";

                txt = txt.replace(px + "px", pt);
            }
        } catch (Exception e) {
            // On any exception the message is logged and the text converted so far is returned.
            FRContext.getLogger().error(e.getMessage());
        }

        return txt;
    }

    private HSSFFont createSimpleHSSFFont(HSSFWorkbook wb, FontAdapter font, String fontName) {
        // The shared routine builds the font on a new empty wrapper, and the HSSF font is taken
        // back out of the result.
        return (HSSFFont) createSimpleFont(new HssfWorkbookWrapper(wb), font, new HssfFontWrapper(), fontName).getFont();
    }

    private HSSFFont iTextFont2HSSFFont(HSSFWorkbook wb, com.fr.third.com.lowagie.text.Font font, Map attributes, Style style) {
        // The font name always comes from the cell style's font, not from the HTML chunk. The
        // chunk's color is used when present, otherwise the style font's foreground. The chunk's
        // remaining attributes are applied through createComplexFont4Itext.
        if (font == null) {
            return null;
        }
        HSSFFont newFont = createSimpleHSSFFont(wb, new TextFontAdapter(font), style.getFRFont().getName());
        Color fc = font.getColor();
        newFont.setColor(getNearestColor(wb, fc != null ? fc : style.getFRFont().getForeground()));

        HssfFontWrapper fontAction = new HssfFontWrapper(newFont);
        createComplexFont4Itext(font, attributes, fontAction);

        return newFont;
    }
}
