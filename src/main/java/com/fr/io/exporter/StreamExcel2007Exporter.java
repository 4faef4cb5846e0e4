/*
 * Writes a computed report workbook to an .xlsx stream through the streaming SXSSF workbook of
 * Apache POI. export clears the per-export caches, lets the inherited exportBook walk the reports
 * and then applies the collected formulas before writing. Each report is cut into blocks no larger
 * than one 2007 sheet, and each block becomes its own sheet. For each block, iterateReport sets
 * page settings, hidden rows and columns and freeze panes, then sizes rows and columns as cells
 * reach them, writes values and styles, merges spans and adds float images. The cell style cache,
 * font cache, default style and data format are fields shared by every sheet of one export, so one
 * instance serves one export at a time.
 */
package com.fr.io.exporter;

import com.fr.base.ConfigManager;
import com.fr.base.DynamicUnitList;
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
import com.fr.general.Background;
import com.fr.general.DateUtils;
import com.fr.general.FRFont;
import com.fr.general.Inter;
import com.fr.general.PageCalObj;
import com.fr.io.attr.ExcelExportAttr;
import com.fr.io.attr.ReportExportAttr;
import com.fr.io.core.ExcelExporterReport;
import com.fr.io.exporter.POIWrapper.POIFontAction;
import com.fr.io.exporter.POIWrapper.POIWorkbookAction;
import com.fr.io.exporter.POIWrapper.PaperSettingWrapper;
import com.fr.io.exporter.POIWrapper.XssfCellStyleWrapper;
import com.fr.io.exporter.POIWrapper.XssfCellWrapper;
import com.fr.io.exporter.POIWrapper.XssfClientAnchorWrapper;
import com.fr.io.exporter.POIWrapper.XssfFontWrapper;
import com.fr.io.exporter.POIWrapper.XssfFooterWrapper;
import com.fr.io.exporter.POIWrapper.XssfHeaderWrapper;
import com.fr.io.exporter.POIWrapper.XssfPatriarchWrapper;
import com.fr.io.exporter.POIWrapper.XssfPrintSetupWrapper1;
import com.fr.io.exporter.POIWrapper.XssfSheetWrapper;
import com.fr.io.exporter.POIWrapper.XssfWorkbookWrapper;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.page.PaperSettingProvider;
import com.fr.page.ReportSettingsProvider;
import com.fr.report.ReportHelper;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.FloatElement;
import com.fr.report.cell.cellattr.CellGUIAttr;
import com.fr.report.cell.cellattr.CellPageAttr;
import com.fr.report.cell.cellattr.core.CellUtils;
import com.fr.report.core.PaintUtils;
import com.fr.report.core.ReportUtils;
import com.fr.report.elementcase.ElementCase;
import com.fr.report.report.Report;
import com.fr.report.report.ResultECReport;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.CoreGraphHelper;
import com.fr.stable.ExportConstants;
import com.fr.stable.StringUtils;
import com.fr.third.com.lowagie.text.Chunk;
import com.fr.third.com.lowagie.text.Paragraph;
import com.fr.third.com.lowagie.text.html.simpleparser.HTMLWorker;
import com.fr.third.com.lowagie.text.html.simpleparser.StyleSheet;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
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

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.ClientAnchor;
import org.apache.poi.ss.usermodel.Comment;
import org.apache.poi.ss.usermodel.DataFormat;
import org.apache.poi.ss.usermodel.Drawing;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.Picture;
import org.apache.poi.ss.usermodel.RichTextString;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFClientAnchor;
import org.apache.poi.xssf.usermodel.XSSFColor;
import org.apache.poi.xssf.usermodel.XSSFDrawing;
import org.apache.poi.xssf.usermodel.XSSFFont;
import org.apache.poi.xssf.usermodel.XSSFRichTextString;
import org.apache.poi.xssf.usermodel.XSSFTextBox;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.apache.poi.xssf.usermodel.extensions.XSSFCellBorder;
import org.openxmlformats.schemas.drawingml.x2006.main.STTextAnchoringType;

/**
 * 导出2007的excel
 */

public class StreamExcel2007Exporter extends AbstractExcelExporter {

    /**
     * Style used for cells whose Style is null; created on first need by createXSSFCellStyle and
     * cleared at the start of every export, because a style object belongs to the workbook it was
     * created in.
     */
    private CellStyle defaultXSSFCellStyle = null;
    /**
     * Data format table returned by getXSSFDataFormat when set; cleared with the other caches at
     * the start of each export.
     */
    private DataFormat format = null;
    /**
     * Scale passed for both axes when HTML content is drawn as an image instead of rich text.
     */
    private static final int DEFAULT_SCALE = 1;

    /**
     * Without a paper list, dealWithPageSetting gets its paper data only from each report's own
     * settings.
     */
    public StreamExcel2007Exporter() {
        this(null);
    }

    /**
     * Paper settings read per report by index in dealWithPageSetting through PaperSettingWrapper.
     */
    public StreamExcel2007Exporter(List<PaperSettingProvider> paperSettingList) {
        this.paperSettingList = paperSettingList;
    }

    /**
     * 导出流
     */
    @Override
    public void export(OutputStream os, ResultWorkBook rw) throws Exception {
        // Same as the three-argument export with resetResult false.
        export(os, rw, false);
    }

    /**
     * Throws before any workbook is created when the result book is null, so nothing is written to
     * the stream in that case.
     */
    public void export(OutputStream os, ResultWorkBook rw, boolean resetResult) throws Exception {
        if (rw == null) {
            throw new Exception("Report can not be null!");
        }

        // List handed to exportBook for hidden rows and columns; nothing in this method reads it
        // afterwards.
        List hid = new ArrayList();
        // Clears every cache tied to the previous workbook, since styles, fonts and formats from
        // another workbook can't be attached to cells of this one.
        defaultXSSFCellStyle = null;
        hssfFontHash.clear();
        hssfCellStyleHash.clear();
        format = null;

        //用于导出临时保存数据
        SXSSFWorkbook wb = new SXSSFWorkbook(10000);
        // The SXSSF workbook keeps only a window of recent rows in memory and spills the rest to
        // temporary files, so dispose runs in finally to remove those files even when the export
        // fails.
        try {

        // The default font is set on the workbook before any sheet or style is made.
        setDefaultFont(new XssfWorkbookWrapper(wb));

        // Parallel lists: entry i of the cell list is the POI cell, entry i of the value list is
        // the formula text or result for it; dealWithValue always adds one to each together.
        List cellList = new ArrayList();
        List formulaValueArray = new ArrayList();

        // Fills the workbook sheet by sheet; formula cells are only collected here and get their
        // content in the next step.
        exportBook(rw, new XssfWorkbookWrapper(wb), cellList, formulaValueArray, hid, resetResult);

        //处理单元格函数问题,作为POI自带的公式处理的补充
        dealWithFormula(cellList, formulaValueArray);

        // A password on the result book is not applied to the .xlsx; only an error is logged and
        // the workbook is still written without one.
        if (StringUtils.isNotEmpty(getPassword(rw))) {
            FRContext.getLogger().error(Inter.getLocText("Excel2007-not-support-pwd"));
        }

        // Writing happens only after every sheet and every formula is in place; the stream is
        // flushed but not closed, so the caller still owns it.
        wb.write(os);

        os.flush();
        } finally {
            wb.dispose();
        }
    }

    /**
     * 处理单元格的公式
     */
    private void dealWithFormula(List cellList, List formulaValueArray) {
        //将有函数的单元格和值赋上
        int count = cellList.size();
        // Pairs entries by index, so the value list must be at least as long as the cell list, or
        // get throws IndexOutOfBoundsException.
        for (int i = 0; i < count; i++) {
            Cell c = (Cell) cellList.get(i);
            dealWithFormula(new XssfCellWrapper(c), (String) formulaValueArray.get(i));
        }
    }

    /**
     * 导出ECReport报表到 Excel 中
     *
     * @param resultBook   result book
     * @param cellList     缓存单元格
     * @param formulaList  函数
     */
    @Override
    protected void innerExportReports(ResultECReport result, ResultWorkBook resultBook, POIWorkbookAction obj, List cellList,
                                      List<String> formulaList, List<Report> hiddenRowOrC, int reportIdx) {

        // Full column and row counts of the report, which the loops below cut into sheet-sized
        // blocks.
        int ec = result.getColumnCount();
        int er = result.getRowCount();

        // Top-left corner of the current block; x moves by whole sheet widths and y by whole sheet
        // heights.
        Point point = new Point(0, 0);
        // Sheet counter: the first block keeps the report name and later blocks get "_2", "_3" and
        // so on. The row loop is inner, so a report two blocks wide and two blocks tall gives Name
        // and Name_2 for the first block column, then Name_3 and Name_4 for the second.
        int j = 1;

        // A report with zero rows or columns enters no loop body and gives no sheet.
        while (point.x < ec) {
            point.y = 0;
            while (point.y < er) {
                try {
                    // The view covers the remaining rows and columns, capped at the sheet maximum,
                    // so the last block in each direction may be smaller.
                    ExcelExporterReport exportResult =
                            new ExcelExporterReport(result, point.x, point.y, Math.min(ec - point.x, ExportConstants.MAX_COLS_2007), Math.min(er - point.y, ExportConstants.MAX_ROWS_2007));

                    innerExportReport(exportResult, resultBook.getReportExportAttr(), resultBook.getReportName(reportIdx)
                            + ((j == 1) ? "" : ("_" + j)), (Workbook) obj.getWorkbook(), cellList, formulaList, reportIdx);

                } catch (Exception e){
                   // A block that fails is logged by message only and skipped; the loop still
                   // advances, so the remaining blocks are exported and the sheet numbering keeps
                   // the gap.
                   FRContext.getLogger().error(e.getMessage());
                }
                // The step is a full block even when the block was smaller; it is then past the
                // end and the loop stops.
                point.y += ExportConstants.MAX_ROWS_2007 ;
                j++;
            }
            point.x += ExportConstants.MAX_COLS_2007;
        }
    }

    protected void innerExportReport(Report result, ReportExportAttr reportExportAttr, String sheetName, Workbook book, List cellList,
                                     List formulaList, int reportIdx) throws Exception {

        // A missing export attribute means no protection here and no export of hidden rows or
        // columns in iterateReport.
        ExcelExportAttr excelExportAttr = reportExportAttr == null ? null : reportExportAttr.getExcelExportAttr();

        // The sheet is created before it is named, since setSheetName works on the workbook after
        // the sheet exists.
        Sheet sheet = book.createSheet();

        //保护
        if (excelExportAttr != null && StringUtils.isNotEmpty(excelExportAttr.getProtectedWord())) {
            // Protects the sheet only when a non-empty protection word is configured.
            sheet.protectSheet(excelExportAttr.getProtectedWord());
        }

        setSheetName(new XssfWorkbookWrapper(book), sheetName);

        // The cast needs the block to be an ElementCase; another Report type throws
        // ClassCastException here.
        iterateReport((ElementCase) result, sheet, book, cellList, formulaList, excelExportAttr, reportIdx);

    }

    /**
     * Protected hook so page settings can be handled differently; here it only forwards to
     * dealWithPageSetting.
     */
    protected void dealECReportAndBlockPageSetting(ElementCase result, Sheet sheet, int reportIdx) {
        dealWithPageSetting((Report) result, sheet, reportIdx);
    }

    private void dealHid(ElementCase result, Sheet sheet, IntList hiddenRow, IntList hiddenColumn, DynamicUnitList rowHeightList, DynamicUnitList columnWidthList, boolean isExportHiddenRow, boolean isExportHiddenColumn) {
        //行和列的隐藏，直接将行删去，并放入hiddenRow和hiddenColumn数组
        if (!isExportHiddenRow) {
            // Runs from the last index down, so remove shifts only rows already visited and every
            // remaining index stays valid. The list ends up compacted, which matches the compacted
            // indexes that dealWithHiddenCR gives the cells.
            for (int j = rowHeightList.size() - 1; j >= 0; j--) {
                //行高等于0,放入隐藏行列表中,并删除这个行高,不然会影响后面判断
                if (result.getRowHeight(j).equal_zero()) {
                    // Hidden rows are recorded in descending order because of the backward loop.
                    hiddenRow.add(j);
                    rowHeightList.remove(j);
                }
            }
        }
        if (!isExportHiddenColumn) {
            // Same backward removal for zero-width columns when hidden columns are not exported.
            for (int j = columnWidthList.size() - 1; j >= 0; j--) {
                if (result.getColumnWidth(j).equal_zero()) {
                    hiddenColumn.add(j);
                    columnWidthList.remove(j);
                }
            }
        }
        // The freeze point is moved back by one for each removed row or column before it. For
        // example, freezing at column 3 with column 1 hidden freezes at column 2.
        if (result.getReportPageAttr() != null && result.getReportPageAttr().getFreezeColumnRow() != null) {
            ColumnRow freezeCR = result.getReportPageAttr().getFreezeColumnRow();
            int freezeC = freezeCR.getColumn();
            int freezeR = freezeCR.getRow();
            // The loop bound uses the original freeze column, not the decremented one, so every
            // column before the configured point is checked.
            for (int j = 0; j < freezeCR.getColumn(); j++) {
                if (hiddenColumn.contain(j)) {
                    freezeC--;
                }
            }
            for (int j = 0; j < freezeCR.getRow(); j++) {
                if (hiddenRow.contain(j)) {
                    freezeR--;
                }
            }
            // Called even when hidden rows and columns are exported, in which case nothing was
            // subtracted.
            sheet.createFreezePane(freezeC, freezeR);
        }
    }

    /**
     * Writes one sheet in a single pass over the cells. lastC and lastR hold the highest column
     * and row already sized, so each is sized once when the first cell reaching it appears. row is
     * never reassigned here, so createXSSFCell looks the row up for every cell.
     */
    private void iterateReport(ElementCase result, Sheet sheet, Workbook book, List cellList,
                               List formulaList, ExcelExportAttr excelExportAttr, int reportIdx) throws Exception {
        Iterator iter;
        int lastC = -1;//当前的列号
        int lastR = -1;//当前的行号
        Row row = null;

        // Page settings go on the sheet before any row or cell.
        dealECReportAndBlockPageSetting(result, sheet, reportIdx);

        //设置列宽
        sheet.setDefaultColumnWidth((short) 9);

        // Cells come from the report iterator; sizing below only grows lastC and lastR, so columns
        // and rows are sized up to the furthest cell seen.
        iter = result.cellIterator();

        //每行的高度和每列的宽度, 直接DynamicUnitList传入引用,这样就不必每次重新创建了
        DynamicUnitList rowHeightList = ReportHelper.getRowHeightList(result);
        // Both lists are passed by reference and compacted by dealHid, so their indexes match the
        // remapped cell positions.
        DynamicUnitList columnWidthList = ReportHelper.getColumnWidthList(result);

        //隐藏行和列的记录数组
        IntList hiddenRow = new IntList();
        IntList hiddenColumn = new IntList();

        //是否导出隐藏行和列的设置
        boolean isExportHiddenRow = excelExportAttr == null ? false : excelExportAttr.isExportHidedRow();
        // With no export attribute, hidden rows and columns are removed instead of exported.
        boolean isExportHiddenColumn = excelExportAttr == null ? false : excelExportAttr.isExportHidedColumn();

        // Must run before the sizing loop, which reads the compacted size lists.
        dealHid(result, sheet, hiddenRow, hiddenColumn, rowHeightList, columnWidthList, isExportHiddenRow, isExportHiddenColumn);

        // Drawing that holds cell pictures and float element images.
        Drawing drawing = sheet.createDrawingPatriarch();
        
        Drawing postillDrawing = null;

        // A second patriarch is asked for only when this report has a cell-comment map;
        // createXSSFCell adds the comments to it.
        if(this.columnRowPostileMaps != null && this.columnRowPostileMaps[reportIdx] != null){
            postillDrawing = sheet.createDrawingPatriarch();
        }

        // A new Calculator per sheet, given the hidden rows and columns, evaluates formulas in
        // dealWithValue when hidden parts are dropped.
        Calculator calculator = Calculator.createCalculator();

        setAttr4ECReportSIL(calculator, hiddenRow, hiddenColumn, result);

        while (iter.hasNext()) {
            CellElement cellElement = (CellElement) iter.next();

            int column = cellElement.getColumn();
            int cellRow = cellElement.getRow();
            int columnSpan = cellElement.getColumnSpan();

            // [row, rowSpan]
            // 处理hidden的行或列
            int rowSpan = cellElement.getRowSpan();
            int[] rs = dealWithHiddenCR(cellRow, rowSpan, hiddenRow);
            int row2 = rs[0];
            int rowSpan2 = rs[1];

            // [col, colSpan]
            rs = dealWithHiddenCR(column, columnSpan, hiddenColumn);
            int col2 = rs[0];
            int colSpan2 = rs[1];

            // A cell whose rows or columns are all removed gets a span of zero or less after
            // remapping, and is skipped without creating an Excel cell.
            if (rowSpan2 <= 0 || colSpan2 <= 0) {
                continue;
            }

            // 根据spaninfo, 增加lastC, lastR

            int endc = col2 + colSpan2 - 1;
            // endc and endr are the last column and row the cell covers after remapping; they are
            // inclusive.
            int endr = row2 + rowSpan2 - 1;

            if (lastC < endc) {
                // Starts at lastC, not lastC + 1, so the boundary column is set again with the
                // same width; starting at 0 handles the first cell.
                for (int i = Math.max(0, lastC); i <= endc; i++) {

                    // A zero-width column can remain here only when hidden columns are exported;
                    // it is then hidden, and otherwise setColumnHidden(false) keeps it visible.
                    if (columnWidthList.get(i).toFU() <= 0) {
                        sheet.setColumnHidden((short) i, isExportHiddenColumn);
                    } else {
                        // excel属性的cell的column width,应该是匹配填报导出的
                        sheet.setColumnWidth((short) i, (short) (columnWidthList.get(i).toPixD(96) * ConfigManager.getInstance().getExcelAdjustWidth()));
                    }
                }
                lastC = endc;
            }

            if (lastR < endr) {
                // Rows are created here up to endr, so createXSSFCell can later find every row it
                // needs with getRow. With SXSSF only the last 10000 rows stay in memory, so this
                // depends on cells arriving in row order.
                for (int i = Math.max(0, lastR); i <= endr; i++) {

                    Row sheetRow = sheet.getRow(i);
                    if (sheetRow == null) {
                        sheetRow = sheet.createRow(i);
                    }

                    // excel实际上是匹配填报的描述,这里按excel的描述(根据内容,撑开高度)来做的,是不会改的
                    if (rowHeightList.get(i).toFU() <= 0) {
                        // Zero-height rows are kept and given zero height only when hidden rows
                        // are exported.
                        sheetRow.setZeroHeight(isExportHiddenRow);
                    } else {
                        // Height from the row's point value times the configured Excel height
                        // factor, truncated to short.
                        sheetRow.setHeight((short) (rowHeightList.get(i).toPTValue4Scale2() * ConfigManager.getInstance().getExcelAdjustHeight()));
                    }
                }
                lastR = endr;
            }

            //处理单元格分页
            CellPageAttr spa = cellElement.getCellPageAttr();
            if (spa != null) {
                //             处理column的分页
                if (spa.isPageBeforeColumn()
                        && col2 > 1) {
                    // A break before column col2 is placed after column col2 - 1; the test col2 >
                    // 1 means columns 0 and 1 never get one. For example, page-before on column 5
                    // sets a break after column 4.
                    sheet.setColumnBreak((short) (col2 - 1));
                }
                if (spa.isPageAfterColumn()
                        && endc < ExportConstants.MAX_COLS_2007 - 1) {
                    // No break after the last possible column of a 2007 sheet.
                    sheet.setColumnBreak((short) endc);
                }

                //             处理row的分页
                if (spa.isPageBeforeRow() && row2 > 1) {
                    // Same rule for rows: page-before on row 7 sets a break after row 6, and rows
                    // 0 and 1 get none.
                    sheet.setRowBreak(row2 - 1);
                }
                if (spa.isPageAfterRow() && endr < ExportConstants.MAX_ROWS_2007 - 1) {
                    sheet.setRowBreak(endr);
                }
            }
            CellGUIAttr cellGUIAttr = cellElement.getCellGUIAttr();

            if (cellGUIAttr == null) {
                // A cell without GUI attributes prints both content and background.
                cellGUIAttr = CellGUIAttr.DEFAULT_CELLGUIATTR;
            }

            // Cells that print neither content nor background produce no Excel cell at all.
            if (!cellGUIAttr.isPrintContent() && !cellGUIAttr.isPrintBackground()) {
                continue;
            }

            //这边先把所有相关的cell创建好 然后如果是合并单元格 作合并start
            for (int cs = col2, ce = col2 + colSpan2; cs < ce; cs++) {
                for (int rs1 = row2, re = row2 + rowSpan2; rs1 < re; rs1++) {
                    Cell c = createXSSFCell(row, sheet, rs1, cs, endc, row2, reportIdx, result,postillDrawing);
                    // Cells other than the top-left one, and background-only cells, get just the
                    // style; the top-left cell of a printed-content cell goes through
                    // dealWithValue, which sets style and value.
                    if (cs != col2 || rs1 != row2 || (!cellGUIAttr.isPrintContent() && cellGUIAttr.isPrintBackground())) {
                        c.setCellStyle(createXSSFCellStyle(book, cellElement.getStyle()));
                    } else {
                        dealWithValue(cellElement, cellList, c, excelExportAttr, calculator,
                                formulaList, cellGUIAttr, book, rowHeightList, columnWidthList,
                                col2, row2, colSpan2, rowSpan2, drawing);
                    }
                }
            }

            // Merged only when the remapped span covers more than one cell; the range is inclusive
            // on both ends.
            if (rowSpan2 > 1 || colSpan2 > 1) {

                // 做merge, merge从0开始, 到length-1
                sheet.addMergedRegion(new CellRangeAddress(row2, row2 + rowSpan2 - 1, (short) col2, (short) (col2 + colSpan2 - 1)));
            }
        }
        // Float elements are placed after all cells, using the same compacted size lists for their
        // anchors.
        dealWithFloatElement(result, drawing, rowHeightList, columnWidthList, lastC, lastR, sheet, book);

    }

    private Cell createXSSFCell(Row row, Sheet sheet, int rs1, int cs, int endc, int row2, int reportIdx,ElementCase report, Drawing drawing){
        // The rows exist because the sizing loop in iterateReport created every row up to endr;
        // the row argument is only a local hint.
        if(row == null || row.getRowNum() != rs1){
            row = sheet.getRow(rs1);
        }
        Cell c = row.createCell((short) cs);

        // A comment is attached once per element, to the cell in its first row and last column,
        // and only when a comment map exists for this report.
        if(rs1 == row2 && cs == endc && this.columnRowPostileMaps != null && this.columnRowPostileMaps[reportIdx] != null){
            String postil = (String) this.columnRowPostileMaps[reportIdx].get(ColumnRow.valueOf(endc,row2));

            if(postil != null){
                int colEnd = endc;
                int rowEnd = row2;

                long maxEMUWidth = 0;

                long maxEMUHeight = 0;

                // Widens the comment box from endc until the running sum of column lengths first
                // exceeds 3048000, then moves one column past the one that crossed it. With
                // lengths of 2000000 from column 4, the sum passes the limit at column 5 and
                // colEnd becomes 6. If the limit is never reached, colEnd stops at the column
                // count.
                for(; colEnd < report.getColumnCount() ; colEnd++){
                    maxEMUWidth += report.getColumnWidth(colEnd).getLen();

                    if(maxEMUWidth > 3048000){
                        colEnd++;
                        break;
                    }
                }

                // Same growth downwards with the 4572000 height limit; if the limit is never
                // passed, rowEnd stops at the row count.
                for(; rowEnd < report.getRowCount() ; rowEnd++){
                    maxEMUHeight += report.getRowHeight(rowEnd).getLen();

                    if(maxEMUHeight > 4572000){
                        rowEnd++;
                        break;
                    }
                }

                // The anchor has zero offsets, so the box spans whole cells from (endc, row2) to
                // (colEnd, rowEnd).
                Comment comment = drawing.createCellComment(new  XSSFClientAnchor(0,0,0,0,(short)endc,row2, (short)colEnd,rowEnd));

                comment.setString(new  XSSFRichTextString(postil));
  
                // Every comment gets the same fixed author string.
                comment.setAuthor("FineReport");

                c.setCellComment(comment);

                return  c;
            }
        }

        return c;
    }

    /**
     * 纸张大小和打印方向
     *
     * @param sheet    Sheet
     * @param reportIdx 索引号
     */
    protected void dealWithPageSetting(Report report, Sheet sheet, int reportIdx) {

        //这里需要通过Report对象来得到页面设置的那个关联对象
        ReportSettingsProvider ps = ReportUtils.getReportSettings(report);

        // The wrapper is built from the paper list, the report index and the report's own
        // settings; its margin, paper size and orientation feed the next two calls.
        PaperSettingWrapper pw = new PaperSettingWrapper(paperSettingList, reportIdx, ps);

        dealWithAlignAndMargin(new XssfSheetWrapper(sheet), ps, pw.getMargin());

        dealWithPrintSetUp(new XssfPrintSetupWrapper1(sheet.getPrintSetup()), pw.getPaperSize(), pw.getOrientation(), ps);

        // A header is written only when the report's header height is above zero, and only the
        // header at index 0 is used; the footer below follows the same rule.
        if (ps.getHeaderHeight().more_than_zero()) {
            XssfHeaderWrapper sheetHeader = new XssfHeaderWrapper(sheet.getHeader());
            applyReportHFHeader(report.getHeader(0), sheetHeader);
        }
        if (ps.getFooterHeight().more_than_zero()) {
            XssfFooterWrapper sheetFooter = new XssfFooterWrapper(sheet.getFooter());
            applyReportHFFooter(report.getFooter(0), sheetFooter);
        }
    }

    /**
     * 导出浮动元素,图片和图表以图片形式放入drawing中
     */
    private void dealWithFloatElement(ElementCase report, Drawing drawing, DynamicUnitList rowSizeList,
                                      DynamicUnitList columnSizeList, int lastC, int lastR, Sheet sheet,
                                      Workbook book) {
        // Each float element is turned into an anchored picture; text and numbers are left out.
        Iterator iter = report.floatIterator();

        while (iter.hasNext()) {
            FloatElement fe = (FloatElement) iter.next();

            // 获取浮动元素的值
            Object value = fe.getValue();

            // 计算浮动元素距离image左上角的x/y的偏移量,在一条直线上总是会出现超过其max值
            // 在应该进位的地方进位就行了,在excel中不需要考虑原因,就算超过也是可以的!
            // 所以增加一个方法,供子类使用,超过也没有关系
            POIPictureLocation location = locateFloatElementInExcel(fe, rowSizeList, columnSizeList, report, value);

            // Anchor offsets come first and cell indexes after, which is the order the
            // XSSFClientAnchor constructor expects.
            XSSFClientAnchor anchor = new XSSFClientAnchor(location.getFirst_cell_x(),
                    location.getFirst_cell_y(),
                    location.getSecond_cell_x(),
                    location.getSecond_cell_y(),
                    location.getFirst_cell_col(),
                    location.getFirst_cell_row(),
                    location.getSecond_cell_col(),
                    location.getSecond_cell_row());

            Style tmpStyle = fe.getStyle();
            if (tmpStyle == null) {
                // A float element without a style is drawn with the default style.
                tmpStyle = Style.DEFAULT_STYLE;
            }

            // Pixel size at 96 DPI; the image is rendered at this size and then anchored.
            int width = fe.getWidth().toPixI(96);
            int height = fe.getHeight().toPixI(96);

            // Strings and numbers give no drawing object, so they do not appear in the sheet.
            if (value instanceof String || value instanceof Number) {
                // 文本和数字不导出为浮动元素
            } else if (value instanceof Image) {
                // The image is redrawn at the element's size using the style's image layout before
                // it goes into the drawing.
                BufferedImage picture = GraphHelper.createBufferedImageFromImageWithLayout((Image) value, width, height, tmpStyle);
                dealWithBufferImage(value, anchor, drawing, book, tmpStyle, width, height, picture);
            } else if (value instanceof BaseChartPainter) {
                BaseChartPainter floatChart = (BaseChartPainter) value;
                // Charts are rendered to an image at the element's pixel size and 96 DPI.
                BufferedImage picture2 = floatChart.toFloatImage(width, height, 96);
                dealWithBufferImage(value, anchor, drawing, book, tmpStyle, width, height, picture2);
            }

        }
    }

    @Override
    protected int getFloatLeftMax(double leftMax) {
        // Converts pixels to drawing units at 9525 per pixel, the EMU rate at 96 DPI; for example,
        // 10 pixels give 95250.
        int max = (int) (leftMax * 9525.0);
        return max;
    }

    @Override
    protected int getFloatTopMax(double topMax) {
        // Same pixel-to-EMU conversion for the vertical limit.
        int max = (int) (topMax * 9525.0);
        return max;
    }

    private void dealWithBufferImage(Object value, ClientAnchor anchor, Drawing drawing, Workbook book, Style tmpStyle, int width, int height, BufferedImage picture2) {
        // Wraps the POI objects so the shared picture code in the base class can handle them.
        dealWithBufferImage(value, new XssfClientAnchorWrapper(anchor), new XssfPatriarchWrapper(drawing), tmpStyle,
                width, height, picture2, new XssfWorkbookWrapper(book));
    }

    /**
     * 文本框,自适应内容
     */
    private void dealWithTextBox(Object value, XSSFDrawing drawing, XSSFClientAnchor anchor, XSSFWorkbook book, Style tmpStyle) {
        // Builds a drawing text box: text from toString, fill white unless the style has a single
        // color background, outline from the left border color.
        String text = value.toString();
        XSSFTextBox xTextbox1 = drawing.createTextbox(anchor);

        Color bc = Color.white;
        Background tmpBackground = tmpStyle.getBackground();
        if (tmpBackground != null && tmpBackground instanceof ColorBackground) {
            bc = ((ColorBackground) tmpBackground).getColor();
        }
        // The vertical position of the text comes from the style through changeVertAlignment.
        xTextbox1.getCTShape().getTxBody().getBodyPr().setAnchor(changeVertAlignment(tmpStyle));
        xTextbox1.setFillColor(bc.getRed(), bc.getGreen(), bc.getBlue());
        Color borderColor = tmpStyle.getBorderLeftColor();
        xTextbox1.setLineStyleColor(borderColor.getRed(), borderColor.getGreen(), borderColor.getBlue());
        XSSFRichTextString rtf = new XSSFRichTextString(text);

        // The font is created in the same workbook as the text box, since fonts can't be shared
        // across workbooks.
        Font font = this.createFont(book, tmpStyle.getFRFont());
        // 浮动元素里的黑色字体会显示成灰色,这里将颜色稍作偏移
        if (tmpStyle.getFRFont().getForeground() == Color.BLACK && font instanceof XSSFFont) {
            ((XSSFFont) font).setColor(new XSSFColor(new Color(Color.BLACK.getRed(), Color.BLACK.getGreen(), Color.BLACK.getBlue() + 1)));
        }
        // One font is applied to the whole text.
        rtf.applyFont(font);
        xTextbox1.setText(rtf);
    }

    /**
     * 转化BaseStyle的textAlign属性 为垂直方向
     */
    private STTextAnchoringType.Enum changeVertAlignment(Style tmpStyle) {
        // Vertical alignment 1 maps to top and 3 to bottom; any other value, including unset,
        // centers the text.
        STTextAnchoringType.Enum textAlignment = STTextAnchoringType.CTR;
        int alignment = tmpStyle.getVerticalAlignment();
        if (alignment == 3) {
            textAlignment = STTextAnchoringType.B;
        } else if (alignment == 1) {
            textAlignment = STTextAnchoringType.T;
        }
        return textAlignment;
    }

    private void dealWithValue(CellElement element, List cellList, Cell c, ExcelExportAttr excelExportAttr, Calculator calculator,
                               List formulaList, CellGUIAttr cellGUIAttr, Workbook book, DynamicUnitList rowSizeList,
                               DynamicUnitList columnSizeList, int columnIndex, int rowIndex, int columnSpan, int rowSpan, Drawing drawing) {

        // The shown value, not the raw value, is exported; PageCalObj results are the one case
        // that falls back to the raw value.
        Object value = element.getShowValue();

        Style formatStyle = element.getStyle();

        if (value == null) {
            // Null becomes an empty string, which later leads to no cell value but still a style.
            value = "";
        }

        // 行和列是否导出，都不导出时，不会有影响
        boolean isExportHiddenRow = excelExportAttr == null ? false : excelExportAttr.isExportHidedRow();
        boolean isExportHiddenColumn = excelExportAttr == null ? false : excelExportAttr.isExportHidedColumn();

        //做sum公式参数检验时，需要考虑的是隐藏行还是隐藏列
        boolean exportHidden = !isExportHiddenRow || !isExportHiddenColumn;

        if (value instanceof Formula) {
            Formula formula = (Formula) value;

            // Only a ResultFormula flagged to keep its formula stays a formula; every other
            // formula is replaced by its computed result.
            if (!formula.isReserveInResult() || !(formula instanceof ResultFormula)) {
                //函数append到表格后，需要变成值
                value = formula.getResult();
            } else {
                //去掉报表中常用的sum函数
                String formular = formula.getContent();

                // A null result means nothing is recorded for this cell, and value stays a Formula
                // for dealDateFormula below.
                String formulaString = dealWithSumFormula(formular, value, formula, exportHidden);
                if (formulaString != null) {
                    // The leading "=" is removed because the formula pass later expects bare
                    // formula text.
                    if (formulaString.startsWith("=")) {
                        formulaString = formulaString.substring(1);
                    }

                    // The cell is added here and exactly one entry is added to the formula list on
                    // each path below, so the two lists stay aligned by index.
                    cellList.add(c);

                    // When hidden parts are dropped, the formula is evaluated by the Calculator
                    // and its result is stored; a null result or an exception stores FORMULA_ERROR
                    // in its place.
                    if (exportHidden && StringUtils.isNotBlank(formulaString)) {
                        try {
                            String result = calculator.exStatement(null, formulaString);
                            formulaList.add(result == null ? FORMULA_ERROR : result);
                        } catch (Exception e) {
                            formulaList.add(FORMULA_ERROR);
                        }
                    } else {
                        // 处理隐藏单元格的时候将函数写入,是为了能在excel中,由excel计算,这里保护的是sum函数
                        // 所以,非sum的函数没必要改,增加了excel的计算量,也不是这里的职责,是函数化简/简化的工作
                        formulaList.add(formulaString);
                    }
                }
            }
        } else if (value instanceof PageCalObj) {
            //防止cell中样式有PageCalObj这种对象
            value = element.getValue();
        } else {
            // Other values are turned into something exportable; the show-as-image flag decides
            // whether images are kept.
            value = Utils.resolveOtherValue(value, cellGUIAttr.isShowAsImage());

            // Values shown as images are drawn with the cell background at the pixel size of the
            // whole merged area.
            if(isShowAsImage(formatStyle.getTextStyle(),cellGUIAttr)){
                value =  CellUtils.value2ImageWithBackground(value,96,formatStyle,
                        columnSizeList.getRangeValue(columnIndex,columnIndex + columnSpan).toPixI(96),
                        rowSizeList.getRangeValue(rowIndex,rowIndex + rowSpan).toPixI(96));
            }
        }

        // HTML strings become rich text when parsing yields visible text.
        if (value instanceof String && StringUtils.isNotEmpty((String) value) && cellGUIAttr.isShowAsHTML()) {
            RichTextString rts = null;

            try {
                Object obj = html2XSSFRichTextString(book, (String) value, formatStyle);
                rts = (RichTextString) obj;
            } catch (Exception e) {
                // ole对象偶尔会失败。解析html，为了好看。
                FRContext.getLogger().error(Inter.getLocText("NS_export_excelHtml"));
            }

            if (rts != null && StringUtils.isNotEmpty(rts.getString())) {
                value = rts;
            } else {
                // If parsing fails or gives empty text, the HTML is drawn as an image the size of
                // the merged area and later placed as a picture.
                value = PaintUtils.createHTMLContentBufferedImage(value.toString(), new Rectangle(
                                columnSizeList.getRangeValue(columnIndex, columnIndex + columnSpan).toPixI(96),
                                rowSizeList.getRangeValue(rowIndex, rowIndex + rowSpan).toPixI(96)),
                        DEFAULT_SCALE, DEFAULT_SCALE);
            }
        }

        // 竖排文字
        if (formatStyle.getVerticalText() == 1) {
            // Vertical text is rebuilt from the value's string form using the size of the merged
            // area.
            value = checkValueVertical(rowIndex, rowSpan, columnIndex, columnSpan, Utils.objectToString(value), formatStyle, rowSizeList, columnSizeList);
        }


        // format is the style's own format; the style object is built right after, before number
        // formatting changes the value.
        Format format = formatStyle.getFormat();
        //目前不设置 因为econd中的textstyle如果设置了垂直方向字体，而其他的settringattr比如textaligment没设置 ，则这个xssfCellStyle出问题
        //如果直接直接到了hassmap中直接用  会把这里的deriveStyle的属性留下  比如说fontType就可能变的非0 导致整体出错。所以这里check一下

        CellStyle temp = createXSSFCellStyle(book, formatStyle);

        // 将正确的格式 赋予cell。 如果是Image，TwoDimensionContentEx，不在检查中处理
        value = checkNumberFormat(format, value);
		/*
		 * 如果是公式的话，要特殊一些。
		 * 
		 */
        if (value instanceof Formula) {
            // Formulas get their cell type and style in dealDateFormula, so the final setCellStyle
            // below is skipped for them.
            dealDateFormula(c, value, book, temp, formatStyle);
        } else if (!(value instanceof Formula)){
            if (value instanceof Number) {
                // Numbers are written as doubles, so long values beyond double precision lose
                // digits.
                c.setCellType(Cell.CELL_TYPE_NUMERIC);
                c.setCellValue(((Number) value).doubleValue());
            } else if (value instanceof Boolean) {
                c.setCellType(Cell.CELL_TYPE_BOOLEAN);
                c.setCellValue(((Boolean) value).booleanValue());
            } else if (value instanceof Painter || value instanceof Image) {

                // Images and painters are placed as pictures over the cell area; the cell itself
                // only gets the style.
                scalePic(columnIndex, rowIndex, columnSpan, rowSpan, value, columnSizeList, rowSizeList, formatStyle,
                        drawing, book);

            } else if (value instanceof XSSFRichTextString) {
                // Cell type is set to string before the value, as the existing note requires for
                // rich text line breaks.
                c.setCellType(Cell.CELL_TYPE_STRING);//此处必须得先设置单元格格式为String类型,因为html转XSSFRichTextString对于换行有独特处理方式
                c.setCellValue((XSSFRichTextString) value);
            } else if (value instanceof Date) {
                // Dates get a style derived from their own format, or a default date format when
                // none is set; the final setCellStyle skips dates so this style is kept.
                c.setCellStyle(createXSSFCellStyle(book, formatStyle.deriveFormat(formatStyle.getFormat() == null ? DateUtils.DATEFORMAT2 : formatStyle.getFormat())));
                c.setCellValue((Date) value);
            } else {
                // text
                String valueText = Style.valueToText(value, format);
                // A value that gives no text leaves the cell without a value; only the style is
                // set later.
                if (valueText != null) {
                    // Text starting with "=" is treated as a formula and follows the same rule as
                    // formula values: stored as text unless hidden parts are dropped and it is not
                    // blank, in which case it is evaluated.
                    if (valueText.startsWith("=")) {
                        String formular = valueText.substring(1);
                        cellList.add(c);

                        if (!exportHidden || !StringUtils.isNotBlank(formular)) {
                            formulaList.add(formular);
                        } else {
                            try {
                                String result = calculator.exStatement(null, formular);
                                formulaList.add(result == null ? FORMULA_ERROR : result);
                            } catch (Exception e) {
                                formulaList.add(FORMULA_ERROR);
                            }
                        }
                    } else if (valueText.length() > 0) {
                        // Line breaks are normalised before the text is written.
                        valueText = replaceNewLineChar(valueText);
                        // Under a number format, text that parses as a double is written as a
                        // number, so Excel can use it in calculations; otherwise it stays a
                        // string.
                        if (format instanceof NumberFormat) {
                            try {
                                c.setCellValue(Double.parseDouble(valueText));
                                c.setCellType(Cell.CELL_TYPE_NUMERIC);
                            } catch (NumberFormatException he) {
                                c.setCellType(Cell.CELL_TYPE_STRING);
                                c.setCellValue(valueText);
                            }
                        } else {
                            c.setCellType(Cell.CELL_TYPE_STRING);
                            c.setCellValue(valueText);
                        }
                    }
                }
            }
        }


        if (c.getCellType() == Cell.CELL_TYPE_STRING && c.getStringCellValue().startsWith("--")) {
            format = TextFormat.getInstance();
            formatStyle.deriveFormat(format);
        }

        // Content-only cells return before the style is set, so apart from dates they keep POI's
        // default style.
        if (cellGUIAttr.isPrintContent() && !cellGUIAttr.isPrintBackground()) {
            return;
        }

        Background tmpBackground = formatStyle.getBackground();

        // Backgrounds other than a single color are only reported in the log; the cell is still
        // written.
        if (tmpBackground != null && !(tmpBackground instanceof ColorBackground)) {
            FRContext.getLogger().error(Inter.getLocText("NS_export_excelCellBg"));
        }
        // Dates and formulas already received their style in their own branches.
        if (!(value instanceof Date) && !(value instanceof Formula)) {
            c.setCellStyle(temp);
        }
    }

    private void scalePic(int x1, int y1, int columnSpan, int rowSpan, Object value, DynamicUnitList columnSizeList,
                          DynamicUnitList rowSizeList, Style formatStyle, Drawing drawing, Workbook book) {
        // The picture anchor covers exactly the cell's merged area, from its top-left cell to the
        // cell just past its span.
        ClientAnchor anchor = new XSSFClientAnchor(0, 0, 0, 0, (short) x1, y1, (short) (x1 + columnSpan), y1 + rowSpan);

        if (value != null) {

            // Pictures move and resize with the cells they cover.
            anchor.setAnchorType(ClientAnchor.MOVE_AND_RESIZE);

            double width = columnSizeList.getRangeValue(x1, x1 + columnSpan).toPixI(96);
            double height = rowSizeList.getRangeValue(y1, y1 + rowSpan).toPixI(96);
            // The scale stays 1 unless the style's image layout is 2, where it becomes the smaller
            // of the image-to-area ratios. For example, a 50x80 image in a 100x100 area gives 0.5.
            double scale = 1;
            // 若是铺满了单元格，则需要比较得到知道图片是根据哪边缩放。
            if (value instanceof Image && formatStyle.getImageLayout() == 2) {
                scale = Math.min(((Image) value).getWidth(null) / width, ((Image) value).getHeight(null) / height);
            }

            int w = (int) (width * scale);
            int h = (int) (height * scale);
            // One extra pixel on each side keeps the drawn content from being clipped at the edge.
            BufferedImage bufferedImage = CoreGraphHelper.createBufferedImage(w + 1, h + 1, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g2d = bufferedImage.createGraphics();

            // 报表块中，单元格的边框需要考虑进去。
            g2d.translate(formatStyle.getBorderLeftWidth(), formatStyle.getBorderTopWidth());

            Style.paintContent(g2d, value, formatStyle, (w - formatStyle.getBorderLeftWidth()), (h - formatStyle.getBorderTopWidth()), 96);
            bufferedImage.flush();
            g2d.dispose();
            try {
                // The buffer is turned into workbook picture data through the base class before it
                // is anchored.
                Picture picture = drawing.createPicture((ClientAnchor) anchor, loadPicture(bufferedImage, new XssfWorkbookWrapper(book)));
                if (scale != 1) {// 缩放比例保留两位小数
                    // Resizes by the inverse scale cut to two decimals, so a scale of 0.3 gives
                    // 3.33 and 0.5 gives 2.0.
                    picture.resize((int) (1 / scale * 100) / 100.0);
                }


            } catch (IOException e) {
                // A picture that fails to load is logged by message and left out; the cell stays
                // empty.
                FRContext.getLogger().error(e.getMessage());
            }
        }
    }

    /**
     * 处理日期公式问题
     *
     * @param c    单元格
     * @param value   结果
     * @param book 工作簿
     * @param temp 单元格样式对象
     * @param tmpStyle  风格
     */
    private void dealDateFormula(Cell c, Object value, Workbook book, CellStyle temp, Style tmpStyle) {
        // now函数和today函数
        c.setCellType(Cell.CELL_TYPE_FORMULA);
        // Only exact "=now()" and "=today()", ignoring case, become live Excel formulas with
        // date-time and date formats. Any other formula only gets the prepared style here; its
        // content comes from the formula pass if dealWithValue recorded it.
        Formula formula = (Formula) value;
        String ct = formula.getContent();
        if (ct.equalsIgnoreCase("=now()")) {
            c.setCellFormula("now()");

            temp = createXSSFCellStyle(book, tmpStyle.deriveFormat(DateUtils.DATETIMEFORMAT2));
            c.setCellStyle(temp);
        } else if (ct.equalsIgnoreCase("=today()")) {
            c.setCellFormula("today()");

            temp = createXSSFCellStyle(book, tmpStyle.deriveFormat(DateUtils.DATEFORMAT2));
            c.setCellStyle(temp);
        } else {
            c.setCellStyle(temp);
        }
    }

    /**
     * Returns a cached style for equal Style objects, so cells that look alike share one workbook
     * style.
     */
    private CellStyle createXSSFCellStyle(Workbook book, Style style) {
        if (style == null) {
            // The default style is created once per export and reused for all null styles.
            if (defaultXSSFCellStyle == null) {
                defaultXSSFCellStyle = book.createCellStyle();

                executeXSSFCellStyle(book, defaultXSSFCellStyle, Style.DEFAULT_STYLE);

            }
            return defaultXSSFCellStyle;
        }
        // 将 style 的字体调为合适的大小
        Style newStyle = adjustProperFontSize(style);

        CellStyle ns = null;
        // 逐个比较缓存中的key,避免hashcode设置不当导致不同的key被认为相等
        for (Enumeration iter = hssfCellStyleHash.keys(); iter.hasMoreElements(); ) {

            // Lookup is a linear scan over every cached key, so its cost grows with the number of
            // distinct styles.
            Object obj = iter.nextElement();
            if (newStyle.equals(obj)) {
                ns = (XSSFCellStyle) hssfCellStyleHash.get(obj);
                break;
            }
        }

        if (ns == null) {
            ns = book.createCellStyle();
            executeXSSFCellStyle(book, ns, newStyle);
            // The adjusted style is the cache key, so later lookups with equal adjusted styles
            // find this entry.
            hssfCellStyleHash.put(newStyle, ns);
        }

        // Indentation uses right padding when horizontal alignment is 4 and left padding
        // otherwise; padding of 2 or less gives 0, larger padding gives padding/27, so 60 gives 2.
        // A cached style is shared, but equal styles always give the same indentation.
        if (newStyle.getHorizontalAlignment() == 4) {
            ns.setIndention((short) ((newStyle.getPaddingRight() <= 2) ? 0 : (newStyle.getPaddingRight() / 27)));
        } else {
            ns.setIndention((short) (newStyle.getPaddingLeft() <= 2 ? 0 : (newStyle.getPaddingLeft() / 27)));
        }
        return ns;
    }

    private void executeXSSFCellStyle(Workbook book, CellStyle cellStyle, Style newStyle) {
        // Styles that are not XSSF are left unchanged.
        if (!(cellStyle instanceof XSSFCellStyle)) {
            return;
        }

        XSSFCellStyle nt = (XSSFCellStyle) cellStyle;
        // Common settings are applied first through the base class; then border colors are set as
        // full XSSF colors.
        executeCellStyle(new XssfWorkbookWrapper(book), new XssfCellStyleWrapper(cellStyle), newStyle);

        nt.setBorderColor(XSSFCellBorder.BorderSide.TOP, new XSSFColor(newStyle.getBorderTopColor()));
        nt.setBorderColor(XSSFCellBorder.BorderSide.LEFT, new XSSFColor(newStyle.getBorderLeftColor()));
        nt.setBorderColor(XSSFCellBorder.BorderSide.BOTTOM, new XSSFColor(newStyle.getBorderBottomColor()));
        nt.setBorderColor(XSSFCellBorder.BorderSide.RIGHT, new XSSFColor(newStyle.getBorderRightColor()));
        // 背景: 单色/网格.
        Background background = newStyle.getBackground();
        if (background != null) {
            if (background instanceof ColorBackground) {
                ColorBackground cb = (ColorBackground) background;
                // A single color background becomes a solid fill, with both fill colors set to it.
                nt.setFillPattern((short) CellStyle.SOLID_FOREGROUND);
                nt.setFillForegroundColor(new XSSFColor(cb.getColor()));
                nt.setFillBackgroundColor(new XSSFColor(cb.getColor()));
            } else if (background instanceof PatternBackground) {// 网格
                PatternBackground pb = (PatternBackground) background;
                // A pattern background uses fill pattern 16, with the pattern's own foreground and
                // background colors.
                nt.setFillPattern((short) 16);
                nt.setFillBackgroundColor(new XSSFColor(pb.getBackground()));
                nt.setFillForegroundColor(new XSSFColor(pb.getForeground()));
            }
        }

    }

    @Override
    protected short getRotation(Style style) {
        // Angles outside -90 to 90 become 0. Negative angles become 90 minus the angle, as the
        // spreadsheet format stores downward rotation from 91 to 180, so -45 gives 135.
        int r = style.getRotation();
        if (r > 90 || r < -90) {
            r = 0;
        }
        if (r < 0) {
            r = 90 - r;
        }
        return (short) r;
    }

    @Override
    protected POIFontAction createFont(POIWorkbookAction pwa, java.awt.Font javaFont) {
        // Wraps the POI font so the base class can use it.
        return new XssfFontWrapper(createFont((Workbook) pwa.getWorkbook(), javaFont));
    }

    private Font createFont(Workbook book, java.awt.Font javaFont) {
        // A null font gives a null font, not the default one.
        if (javaFont == null) {
            return null;
        }

        // The base class sets name, size and simple attributes; color and further effects are
        // added below only for XSSF fonts.
        Font f = createSimpleXSSFFont(book, new JavaFontAdapter(javaFont), javaFont.getName());
        if (!(f instanceof XSSFFont)) {
            return f;
        }
        XSSFFont nf = (XSSFFont) f;
        if (javaFont instanceof FRFont) {
            FRFont frfont = (FRFont) javaFont;
            Color fgColor = frfont.getForeground();
            // Black is compared by identity with Color.BLACK; only then is the color left at the
            // font's default.
            if (fgColor != Color.BLACK) {
                nf.setColor(new XSSFColor(fgColor));
            }

            // Further FRFont effects are applied through the wrapper by the base class.
            createComplexFont4FR(frfont, new XssfFontWrapper(f));
        }
        return f;
    }

    private DataFormat getXSSFDataFormat(Workbook book) {
        // When the field is unset, a format table is asked from the workbook on every call and not
        // stored.
        if (format == null) {
            return book.createDataFormat();
        }
        return format;
    }

    @Override
    protected short getFormat(POIWorkbookAction obj, String str) {
        // Gives the index of the format string in the workbook's format table.
        return getXSSFDataFormat((Workbook) obj.getWorkbook()).getFormat(str);
    }

    private RichTextString html2XSSFRichTextString(Workbook book, String text, Style tmpStyle) throws Exception {
        // 含<li>的html无法正确解析为富文本,直接过滤标签后以纯文本导出
        if (StringUtils.isNotEmpty(text) && text.indexOf("<li>") != -1) {
            FRContext.getLogger().error(Inter.getLocText("NS_export_excelHtml"));
            text = splitAndFilterString(text);
            return new XSSFRichTextString(text);
        }

        // Only paragraphs and top-level chunks add text; any other parsed element is left out.
        List htmlArrayList = HTMLWorker.parseToList(new StringReader(text), new StyleSheet());
        List alist = new ArrayList();
        for (int i = 0; i < htmlArrayList.size(); i++) {
            if (htmlArrayList.get(i) instanceof Paragraph) {
                Paragraph p = (Paragraph) htmlArrayList.get(i);
                p.getContent();
                alist.addAll(p.getChunks());
            } else if (htmlArrayList.get(i) instanceof Chunk) {
                alist.add(htmlArrayList.get(i));
            }
        }
        // The rich text holds the concatenated chunk text; fonts are then applied per chunk over
        // the same ranges.
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < alist.size(); i++) {
            sb.append(((Chunk) alist.get(i)).getContent());
        }
        RichTextString rts = new XSSFRichTextString(sb.toString());

        int mark = 0;
        int temp = 0;

        // Each chunk's font covers its own character range. Chunks "ab" and "cde" get fonts on 0
        // to 2 and 2 to 5.
        for (int i = 0; i < alist.size(); i++) {
            Chunk c = (Chunk) alist.get(i);
            temp += (c.getContent()).length();
            rts.applyFont(mark, temp, iTextFont2XSSFFont(book, c.getFont(), c.getAttributes(), tmpStyle));
            mark = temp;
        }
        return rts;
    }

    private Font createSimpleXSSFFont(Workbook book, FontAdapter fontAdapter, String fontName) {
        // Builds the font through the base class with an XSSF wrapper and returns the POI font
        // inside it.
        return (Font) createSimpleFont(new XssfWorkbookWrapper(book), fontAdapter, new XssfFontWrapper(), fontName).getFont();
    }

    private Font iTextFont2XSSFFont(Workbook book, com.fr.third.com.lowagie.text.Font naf, Map attributes, Style baseStyle) {
        // A chunk without a font gives null.
        if (naf == null) {
            return null;
        }
        // The font name always comes from the base style; size and other attributes come from the
        // chunk's font.
        Font f = createSimpleXSSFFont(book, new TextFontAdapter(naf), baseStyle.getFRFont().getName());

        //transform color
        Color fgColor = naf.getColor();
        // A chunk without a color takes the base style's font color; black, compared by identity,
        // sets no color.
        fgColor = fgColor != null ? fgColor : baseStyle.getFRFont().getForeground();
        if (fgColor != Color.BLACK) {
            if (f instanceof XSSFFont) {
                ((XSSFFont) f).setColor(new XSSFColor(fgColor));
            }
        }

        // Further effects from the chunk's font and attributes are applied by the base class
        // through the wrapper.
        createComplexFont4Itext(naf, attributes, new XssfFontWrapper(f));
        return f;
    }
}
