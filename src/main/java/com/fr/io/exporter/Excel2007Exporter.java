/*
 * Converts a computed report workbook into an Excel 2007 (XLSX) file through Apache POI's XSSF
 * model. export resets the per-run caches, creates a workbook and hands it to exportBook.
 * innerExportReports splits each report into tiles that fit the 2007 row and column limits, one
 * sheet per tile. iterateReport sizes rows and columns with hidden ones removed, writes each
 * cell's value and style, merges spans, attaches comments and then places floating elements.
 * Formula cells are only recorded during that pass, as a cell list and a parallel statement list,
 * and export fills them in afterwards; the style cache and data format live in instance fields
 * shared across calls.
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
import java.awt.Font;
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

import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFClientAnchor;
import org.apache.poi.xssf.usermodel.XSSFColor;
import org.apache.poi.xssf.usermodel.XSSFComment;
import org.apache.poi.xssf.usermodel.XSSFDataFormat;
import org.apache.poi.xssf.usermodel.XSSFDrawing;
import org.apache.poi.xssf.usermodel.XSSFFont;
import org.apache.poi.xssf.usermodel.XSSFPicture;
import org.apache.poi.xssf.usermodel.XSSFRichTextString;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFTextBox;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.apache.poi.xssf.usermodel.extensions.XSSFCellBorder;
import org.openxmlformats.schemas.drawingml.x2006.main.STTextAnchoringType;

/**
 * The Excel exporter for 2007.
 *
 */
@SuppressWarnings("ALL" )
public class Excel2007Exporter extends  AbstractExcelExporter {

    /**
     * Shared POI style for cells whose Style is null, built on first need by createXSSFCellStyle.
     * export sets it back to null so that a style created in one workbook is never handed to the
     * next one.
     */
    private XSSFCellStyle defaultXSSFCellStyle = null;

    /**
     * getXSSFDataFormat returns this when it is set; while it is null, the workbook is asked for
     * its data format on each call.
     */
    private XSSFDataFormat format = null;

    /**
     * Passed as both scale factors when HTML content is rendered to an image in dealWithValue, so
     * the picture is drawn at its pixel size.
     */
    private  final static int DEFAULT_SCALE = 1;

    /**
     * Builds an exporter with a null paper setting list; dealWithPageSetting passes that null on
     * to PaperSettingWrapper for every sheet.
     */
    public Excel2007Exporter(){
        this(null);
    }

    /**
     * dealWithPageSetting gives this list and the report index to PaperSettingWrapper, which
     * supplies the margins, paper size and orientation for each sheet.
     */
    public Excel2007Exporter(List<PaperSettingProvider> paperSettingList){
        this.paperSettingList = paperSettingList;
    }

    /**
     * Export resultWorkBook to excel
     * @param outputStream output stream needed output to file
     * @param resultWorkBook the result work book
     * @throws Exception Exception occurs if fails to export
     */
    @Override
    public void export(OutputStream outputStream, ResultWorkBook resultWorkBook) throws Exception {
        // Unpaged export; the flag only travels on to exportBook.
        export(outputStream, resultWorkBook, false);
    }

    /**
     * A null workbook throws before anything is written. The steps run in a fixed order: reset
     * caches, build every sheet while recording formula cells, fill those cells in, then write.
     * Formulas can only be applied once their cells exist.
     */
    public void export(OutputStream outputStream, ResultWorkBook resultWorkBook, boolean paged) throws Exception {
        if (resultWorkBook == null) {
            throw new Exception("Report can not be null!");
        }
        List reportList = new ArrayList();
        // The cached default style, the style and font tables and the data format all belong to
        // the workbook of an earlier call, so each is dropped before a new workbook is built.
        defaultXSSFCellStyle = null;
        hssfFontHash.clear(); //在每次导出之前，一定要先把这个hashTable清空
        hssfCellStyleHash.clear();
        format = null;
        // POI 的workbook
        XSSFWorkbook workbook = new XSSFWorkbook();
        //看看客户有没有自己设置过默认字体
        setDefaultFont(new XssfWorkbookWrapper(workbook));
        // dealWithFormula reads these as parallel lists, matching the i-th cell with the i-th
        // statement string. dealWithValue always adds one entry to each list together.
        List hssfList = new ArrayList();
        List formulaList = new ArrayList();
        exportBook(resultWorkBook, new XssfWorkbookWrapper(workbook), hssfList, formulaList, reportList, paged);
        //预处理公式
        dealWithFormula(hssfList, formulaList);

        // A workbook password is only reported to the log; the file is written without one.
        if (StringUtils.isNotEmpty(getPassword(resultWorkBook))) {
            FRContext.getLogger().error(Inter.getLocText("Excel2007-not-support-pwd"));
        }
        // The stream is flushed but not closed, so the caller still owns it and must close it.
        workbook.write(outputStream);
        outputStream.flush();
    }

    /**
     * Pairs cells and statements by position. A formula list shorter than the cell list would
     * throw IndexOutOfBoundsException.
     */
    private void dealWithFormula(List hssfList, List formulaList) {
        int len = hssfList.size();
        for (int i = 0; i < len; i++){
            XSSFCell  hssfCell = (XSSFCell)hssfList.get(i);
            dealWithFormula(new XssfCellWrapper(hssfCell), (String)formulaList.get(i));
        }
    }
    
    /* (non-Javadoc)
	 * @see com.fr.io.exporter.AbstractExcelExporter#innerExportReports(com.fr.report.report.ResultECReport, com.fr.main.workbook.ResultWorkBook, com.fr.io.exporter.POIWrapper.POIWorkbookAction, java.util.List, java.util.List, java.util.List, int)
	 */
	@Override
	protected void innerExportReports(ResultECReport resultECReport,
			ResultWorkBook resultWorkBook, POIWorkbookAction workbookAction,
			List reportList, List<String> formulaList,
			List<Report> reportlets, int index) {

        // The report is cut into tiles no larger than MAX_COLS_2007 by MAX_ROWS_2007, walking down
        // the rows inside each column band. Example: a report with twice the row limit and fewer
        // columns than the limit yields tiles at y = 0 and y = MAX_ROWS_2007, exported as sheets
        // "name" and "name_2".
        int columnCount = resultECReport.getColumnCount();
        int rowCount = resultECReport.getRowCount();
        Point p = new Point(0, 0);
        // Counts tiles across both loops, so the suffix keeps rising from one column band to the
        // next; only the first tile has no suffix.
        int sheetSuffix = 1;
        while (p.x < columnCount){
            p.y = 0;
            while (p.y < rowCount){
                // A failing tile is logged with its message and skipped. The loop goes on and the
                // suffix still advances, so later sheet names keep their tile order.
                try{
                    ExcelExporterReport elRp = new ExcelExporterReport(resultECReport,
                            p.x, p.y, Math.min(columnCount - p.x, ExportConstants.MAX_COLS_2007),
                            Math.min(rowCount - p.y, ExportConstants.MAX_ROWS_2007));
                    innerExportReport(elRp, resultWorkBook.getReportExportAttr(), resultWorkBook.getReportName(index)
                            + (sheetSuffix == 1 ? "" : "_" + sheetSuffix), (XSSFWorkbook) workbookAction.getWorkbook(),
                            reportList, formulaList , index);
                } catch (Exception e){
                    FRContext.getLogger().error(e.getMessage());
                }
                // Each step equals the limit, so tiles neither overlap nor leave gaps; Math.min
                // above trims the last tile to what remains. A report with zero rows or columns
                // creates no sheet at all.
                p.y += ExportConstants.MAX_ROWS_2007;
                sheetSuffix++;
            }
            p.x += ExportConstants.MAX_COLS_2007;
        }
	}
	
    /**
     * Creates exactly one sheet per call. Protection is applied first, then the sheet is named and
     * filled.
     */
    protected void innerExportReport(Report report, ReportExportAttr reportExportAttr, String name,
                                     XSSFWorkbook hwb, List reportList, List formulaList, int index) throws Exception{
        // Without export attributes there is no sheet protection, and iterateReport treats hidden
        // rows and columns as not exported.
        ExcelExportAttr attr = reportExportAttr == null ? null : reportExportAttr.getExcelExportAttr();
        XSSFSheet sheet = hwb.createSheet();
        if (attr != null && StringUtils.isNotEmpty(attr.getProtectedWord())){
            sheet.protectSheet(attr.getProtectedWord());
        }
        setSheetName(new XssfWorkbookWrapper(hwb), name);

        iterateReport((ElementCase) report, sheet, hwb, reportList, formulaList, attr, index);
    }

    /**
     * Hook for page settings; the report is treated as a Report and handled by dealWithPageSetting
     * with the same index.
     */
    protected void dealECReportAndBlockPageSetting(ElementCase elementCase, XSSFSheet hssfSheet, int index){
        dealWithPageSetting((Report) elementCase, hssfSheet, index);
    }


    /**
     * When hidden rows or columns are not exported, zero-size entries are removed from the size
     * lists and their original indexes are collected. A freeze pane, if the report has one, is
     * then shifted left and up by the hidden entries in front of it.
     */
    private void dealHid(ElementCase elementCase, XSSFSheet sheet, IntList hiddenRows, IntList hiddenColumns,
                         DynamicUnitList dulRow, DynamicUnitList dulColumn,
                         boolean isExportHidedRow, boolean isExportHidedColumn){

        if (!isExportHidedRow){
            // 消除被隐藏的行
            for (int j = dulRow.size() - 1; j >= 0; j--) {
                // Walking from the end keeps the indexes of unvisited entries valid while entries
                // are removed, so hiddenRows receives original indexes in descending order.
                if (dulRow.get(j).equal_zero()) {
                    hiddenRows.add(j);
                    dulRow.remove(j);
                }
            }
        }
        if (!isExportHidedColumn){
            //隐藏列，宽度都要减去
            for (int j = dulColumn.size() - 1; j >= 0; j--) {
                if (dulColumn.get(j).equal_zero()) {
                    hiddenColumns.add(j);
                    dulColumn.remove(j);
                }
            }
        }
        //如果设置了冻结
        if (elementCase.getReportPageAttr() != null
                && elementCase.getReportPageAttr().getFreezeColumnRow() != null) {
            // Example: a freeze at column 3 with column 1 hidden gives columnNum 2, because only
            // hidden indexes 0 to 2 are counted. When hidden entries are exported, both lists are
            // empty and the freeze stays where it is.
            ColumnRow cr = elementCase.getReportPageAttr().getFreezeColumnRow();
            int columnNum = cr.getColumn();
            int rowNum = cr.getRow();

            //删除隐藏过的行与列: 冻结窗口需要把隐藏行和隐藏列所占的窗口减去，才是新的冻结窗口数。
            for (int j = 0; j < cr.getColumn(); j++) {
                if (hiddenColumns.contain(j)) {
                    columnNum--;
                }
            }
            for (int j = 0; j < cr.getRow(); j++) {
                if (hiddenRows.contain(j)) {
                    rowNum--;
                }
            }
            // POI takes the number of frozen columns first, then the number of frozen rows.
            sheet.createFreezePane(columnNum, rowNum);
        }
    }
    
    /**
     * Builds one sheet's contents from an element case in one pass over its cells. Rows and
     * columns are sized lazily up to the furthest cell reached, each covered cell is created, the
     * top-left cell of each area receives the value, spans become merged regions, and floating
     * elements are placed last.
     */
    private void iterateReport(ElementCase elementCase, XSSFSheet sheet, XSSFWorkbook hwb, List reportList, List formulaList, ExcelExportAttr attr, int index) throws Exception {
        dealECReportAndBlockPageSetting(elementCase, sheet, index);
        // The sheet default of 9 applies to any column this method never sizes.
        sheet.setDefaultColumnWidth(9);
        Iterator rpElementIte = elementCase.cellIterator();
        // dealHid removes hidden entries from these lists, after which they are indexed by sheet
        // position, not report position.
        DynamicUnitList dulRow = ReportHelper.getRowHeightList(elementCase);
        DynamicUnitList dulColumn = ReportHelper.getColumnWidthList(elementCase);
        IntList hiddenRows = new IntList();
        IntList hiddenColumns = new IntList();

        // Missing attributes mean hidden rows and columns are left out.
        boolean isExportHidedRow = attr == null ? false : attr.isExportHidedRow();
        boolean isExportHidedColumn = attr == null ? false : attr.isExportHidedColumn();
        dealHid(elementCase, sheet, hiddenRows, hiddenColumns, dulRow, dulColumn, isExportHidedRow, isExportHidedColumn);

        // The highest column and row index already sized; -1 means none yet.
        int columnDone = -1;
        int rowDone = -1;
        XSSFRow hssfRow = null;
        XSSFDrawing timageModel = sheet.createDrawingPatriarch();
        XSSFDrawing patriarch = null;
        // A comment drawing is created only when this report has a comment map. createXSSFCell
        // uses patriarch under the same condition, so it is never null there.
        if(columnRowPostileMaps != null 
        		&& columnRowPostileMaps[index] != null){
            patriarch = sheet.createDrawingPatriarch();
        }
        // The calculator gets the hidden row and column lists, and dealWithValue uses it to
        // evaluate formula statements.
        Calculator c = Calculator.createCalculator();
        setAttr4ECReportSIL(c, hiddenRows, hiddenColumns, elementCase);
        
        while (rpElementIte.hasNext()) {
            CellElement cellElement = (CellElement) rpElementIte.next();
            int column = cellElement.getColumn();
            int row = cellElement.getRow();
            int columnSpan = cellElement.getColumnSpan();

            // dealWithHiddenCR returns a two-element array, the position and span to use on the
            // sheet.
            int[] dealWithHiddenR = dealWithHiddenCR(row, cellElement.getRowSpan(), hiddenRows);
            int newRow = dealWithHiddenR[0];
            int rowSpan = dealWithHiddenR[1];

            int[] dealWithHiddenC = dealWithHiddenCR(column, columnSpan, hiddenColumns);
            int newColumn = dealWithHiddenC[0];
            int newColumnSpan = dealWithHiddenC[1];


            // A span of zero or less, for example a cell lying wholly in hidden rows, is not
            // exported.
            if (rowSpan <= 0 || newColumnSpan <= 0) {
                continue;
            }

            int newToColumn = newColumn + newColumnSpan - 1;
            int newToRow = newRow + rowSpan - 1;
            //由于隐藏单元格的高度宽度需要重新计算, 所以这里需要重新设置. 
            if (columnDone < newToColumn) {
                // Sizing resumes at columnDone itself, so that column is set twice, and it ends at
                // this cell's right edge. A width of zero or less hides the column only when
                // hidden columns are exported. Other widths are pixels at 96 dpi times the
                // configured width adjustment, cast to short.
                for (int k = Math.max(0, columnDone); k <= newToColumn; k++) {
                    if (dulColumn.get(k).toFU() <= 0) {
                        sheet.setColumnHidden((short) k, isExportHidedColumn);
                    } else {
                        sheet.setColumnWidth((short) k, (short) (dulColumn.get(k).toPixD(96) * ConfigManager.getInstance().getExcelAdjustWidth()));
                    }
                }
                columnDone = newToColumn;
            }

            if (rowDone < newToRow) {
                // Every row up to this cell's bottom edge is created here, so createXSSFCell can
                // fetch rows without creating them. Heights come from toPTValue4Scale2 times the
                // configured height adjustment.
                for (int k = Math.max(0, rowDone); k <= newToRow; k++) {
                    XSSFRow hssfRowTemp = sheet.getRow(k);
                    if (hssfRowTemp == null) {
                        hssfRowTemp = sheet.createRow(k);
                    }
                    if (dulRow.get(k).toFU() <= 0) {
                        hssfRowTemp.setZeroHeight(isExportHidedRow);
                    } else {
                        hssfRowTemp.setHeight((short) (dulRow.get(k).toPTValue4Scale2() * ConfigManager.getInstance().getExcelAdjustHeight()));
                    }
                }
                rowDone = newToRow;
            }
            // Row and column breaks are set from the cell's sheet coordinates, not its report
            // coordinates.
            setColumnRowBreak(cellElement, new XssfSheetWrapper(sheet), newColumn, newRow, newToColumn, newToRow);
            CellGUIAttr cellGUIAttr = cellElement.getCellGUIAttr();
            // A cell without GUI attributes uses the shared default.
            if (cellGUIAttr == null){
                cellGUIAttr = CellGUIAttr.DEFAULT_CELLGUIATTR;
            }
            //既不打印内容也不打印背景的单元格不导出
            if(cellGUIAttr.isPrintContent() || cellGUIAttr.isPrintBackground()){
                //使用 POI 的合并单元格功能, 然后单元格属性设置为数据框左上角的属性, 这样不规则合并单元格都可以导出
                for (int tempColumnDonem = newColumn, tempColumnDonen = newColumn + newColumnSpan; tempColumnDonem < tempColumnDonen; tempColumnDonem++) {
                    for (int tempRowDonem = newRow, tempRowDonen = newRow + rowSpan; tempRowDonem < tempRowDonen; tempRowDonem++) {
                        // Every cell of the area is created and styled so that borders and
                        // background cover the whole merged region.
                        XSSFCell hssfCell = createXSSFCell(hssfRow, sheet, tempRowDonem, tempColumnDonem, newToColumn, newRow, index, elementCase, patriarch);
                        // 第一个单元格，也就是插入值的单元格，且他的背景不能够被隐藏
                        if((tempColumnDonem == newColumn)
                            &&(tempRowDonem == newRow)
                            && (cellGUIAttr.isPrintContent() 
                                	|| ! cellGUIAttr.isPrintBackground())){
                            // Given the enclosing test, the top-left cell takes this branch
                            // exactly when content printing is on. A cell that prints only its
                            // background gets the style but no value.
                            dealWithValue(cellElement, reportList, hssfCell, attr, c, formulaList, cellGUIAttr, hwb, dulRow, dulColumn, newColumn, newRow, newColumnSpan, rowSpan, timageModel);
                        } else {
                            hssfCell.setCellStyle(createXSSFCellStyle(hwb, cellElement.getStyle()));
                        }
                    }
                }
                // 如果是合并单元格
                if ((rowSpan > 1 || newColumnSpan > 1)) {
                    // Example: a cell at sheet row 2, column 1 spanning 3 rows and 2 columns
                    // becomes the region rows 2 to 4, columns 1 to 2.
                    sheet.addMergedRegion(new CellRangeAddress(newRow, newRow + rowSpan - 1, (short) newColumn, (short) (newColumn + newColumnSpan - 1)));
                }
            }
        }
        // Floating elements are placed once every cell is written, using the size lists with
        // hidden entries already removed.
        dealWithFloatElement(elementCase, timageModel, dulRow, dulColumn, columnDone, rowDone, sheet, hwb);
    }

	/**
	 * Creates one cell in an existing row. If the report has a comment for this area, it is
	 * attached to the cell at the top row and rightmost column.
	 */
	private XSSFCell createXSSFCell(XSSFRow hssfRow, XSSFSheet sheet,
			int tempRowDonem, int tempColumnDonem, int newToColumn, int newRow,
			int index, ElementCase elementCase, XSSFDrawing patriarch) {
		XSSFCell hssfCell;
		// 行已预先创建, 这里只取已有的行
		if(hssfRow == null || hssfRow.getRowNum() != tempRowDonem){
		    hssfRow = sheet.getRow(tempRowDonem);
		}
		hssfCell = hssfRow.createCell((short) tempColumnDonem);
		
		// Comments are keyed by the area's rightmost column and top row, and only that cell
		// carries the comment.
		if(tempRowDonem == newRow
		        && tempColumnDonem == newToColumn
		        && columnRowPostileMaps != null
		        && columnRowPostileMaps[index] != null){
			String postileValue = (String)columnRowPostileMaps[index].get(ColumnRow.valueOf(newToColumn, newRow));
			if(postileValue != null){
    			int maxColumn = newToColumn;
    			int maxRow = newRow;
    			long height = 0;
    			long width = 0;
    			// The comment box widens column by column until the summed getLen widths exceed 4
    			// × 762000, and grows row by row until the heights exceed 5 × 914400. The extra
    			// increment makes the anchor end after the column or row that crossed the limit;
    			// if no limit is crossed, the box runs to the last column or row.
    			for(; maxColumn < elementCase.getColumnCount(); maxColumn++){
    				width += elementCase.getColumnWidth(maxColumn).getLen();
    				if(width > (4 * 762000)){
    					maxColumn++;
    					break;
    				}
    			}
    			for(; maxRow < elementCase.getRowCount(); maxRow++){
    				height += elementCase.getRowHeight(maxRow).getLen();
    				if(height > (5 * 914400)){
    					maxRow++;
    					break;
    				}
    			}
    			// The anchor has zero offsets, so the box spans whole cells from the commented
    			// cell to maxColumn and maxRow.
    			XSSFComment comment = patriarch.createCellComment(
    			        new XSSFClientAnchor(0, 0, 0, 0, (short)newToColumn, newRow, (short)maxColumn, maxRow)
    			);
    			comment.setString(new XSSFRichTextString(postileValue));
    			// Every comment gets the same fixed author string.
    			comment.setAuthor("FineReport");
    			hssfCell.setCellComment(comment);
			}
		}
		return hssfCell;
	}

    /**
     * Applies alignment, margins and print setup from the report settings and the paper wrapper.
     * Header and footer are applied only when their configured height is above zero, and only from
     * the first header and footer of the report.
     */
    protected void dealWithPageSetting(Report report, XSSFSheet sheet, int index) {
        ReportSettingsProvider reportSet = ReportUtils.getReportSettings(report);
        PaperSettingWrapper paperSettingWrapper = new PaperSettingWrapper(paperSettingList, index, reportSet);
        dealWithAlignAndMargin(new XssfSheetWrapper(sheet), reportSet, paperSettingWrapper.getMargin());
        dealWithPrintSetUp(new XssfPrintSetupWrapper1(sheet.getPrintSetup()), paperSettingWrapper.getPaperSize(),
                paperSettingWrapper.getOrientation(), reportSet);

        if(reportSet.getHeaderHeight().more_than_zero()){
            XssfHeaderWrapper header = new XssfHeaderWrapper(sheet.getHeader());
            applyReportHFHeader(report.getHeader(0), header);
        }
        if(reportSet.getFooterHeight().more_than_zero()){
            XssfFooterWrapper footer = new XssfFooterWrapper(sheet.getFooter());
            applyReportHFFooter(report.getFooter(0), footer);
        }
    }
    
    /**
     * Walks the floating elements and anchors each one between two cells with offsets computed by
     * locateFloatElementInExcel. Strings and numbers become text boxes; images and chart painters
     * are drawn to a picture of the element's pixel size at 96 dpi. Any other value type is
     * skipped.
     */
    private void dealWithFloatElement(ElementCase ec, XSSFDrawing patriarch,
                                      DynamicUnitList rowLengthList, DynamicUnitList columnLengthList, int lastCol, int lastRow,
                                      XSSFSheet sheet, XSSFWorkbook hwb) {
        Iterator rpElementIte = ec.floatIterator();
        while (rpElementIte.hasNext()) {
            FloatElement fe = (FloatElement) rpElementIte.next();
            Object value = fe.getValue();
            POIPictureLocation location = locateFloatElementInExcel(fe, rowLengthList, columnLengthList, ec, value);

            int dx1 = location.getFirst_cell_x();
            int dy1 = location.getFirst_cell_y();
            int dx2 = location.getSecond_cell_x();
            int dy2 = location.getSecond_cell_y();
            int col1 = location.getFirst_cell_col();
            int row1 = location.getFirst_cell_row();
            int col2 = location.getSecond_cell_col();
            int row2 = location.getSecond_cell_row();

            XSSFClientAnchor anchor = new XSSFClientAnchor(dx1, dy1, dx2, dy2, col1, row1, col2, row2);

            Style style = fe.getStyle();
            if (style == null) {
                style = Style.DEFAULT_STYLE;
            }
            // Both sizes are whole pixels at 96 dpi and drive the picture size for images and
            // charts.
            int width = fe.getWidth().toPixI(96);
            int height = fe.getHeight().toPixI(96);

            if (value instanceof String || value instanceof Number) {
                dealWithTextBox(value, patriarch, anchor, hwb, style);
            } else if (value instanceof Image) {

                dealWithBufferImage(value, anchor, patriarch, hwb, style
                        , width, height, GraphHelper.createBufferedImageFromImageWithLayout((Image) value, width, height, style));


            } else if (value instanceof BaseChartPainter) {

                dealWithBufferImage(value, anchor, patriarch, hwb, style
                        , width, height, ((BaseChartPainter) value).toFloatImage(width, height, 96));

            }
        }
    }


    /**
     * Scales a column position by 9525; for example 10.0 gives 95250, and the fraction is dropped
     * by the int cast.
     */
    @Override
    protected int getFloatLeftMax(double maxColumn) {
        return (int) (9525 * maxColumn);
    }


    /**
     * Same 9525 scaling as getFloatLeftMax, applied to the row position.
     */
    @Override
    protected int getFloatTopMax(double maxRow) {
        return (int) (9525 * maxRow);
    }

    /**
     * Wraps the XSSF objects so the shared picture code in the base class can place the image.
     */
    private void dealWithBufferImage(Object value, XSSFClientAnchor anchor, XSSFDrawing patriarch, XSSFWorkbook hwb, Style style, int w, int h, BufferedImage bi) {
        dealWithBufferImage(value, new XssfClientAnchorWrapper(anchor), new XssfPatriarchWrapper(patriarch), style, w, h, bi, new XssfWorkbookWrapper(hwb));
    }

    /**
     * Draws a string or number as a text box. The fill comes from a plain colour background,
     * falling back to white; the outline uses the left border colour; the vertical anchor follows
     * the style; and the style's font is applied to the whole text.
     */
    private void dealWithTextBox(Object value, XSSFDrawing patriarch, XSSFClientAnchor anchor, XSSFWorkbook hwb, Style style) {
        // 对于float Element, 如果是字符串或数字
        String cellValue = value.toString();
        XSSFTextBox txBox = patriarch.createTextbox(anchor);

        // Backgrounds other than ColorBackground keep the white fill. A colour background whose
        // getColor is null leaves the box without a fill call.
        Color bag = Color.white;
        Background cellBackground = style.getBackground();
        // 目前只处理了background只是color的情况
        if (cellBackground != null && cellBackground instanceof ColorBackground) {
            bag = ((ColorBackground) cellBackground).getColor();
        }

        // The text body anchor follows the style's vertical alignment, as mapped by
        // changeVertAlignment.
        txBox.getCTShape().getTxBody().getBodyPr().setAnchor(changeVertAlignment(style));

        if (bag != null) {
            txBox.setFillColor(bag.getRed(), bag.getGreen(), bag.getBlue());
        }

        Color rectangleColor = style.getBorderLeftColor();
        txBox.setLineStyleColor(rectangleColor.getRed(), rectangleColor.getGreen(), rectangleColor.getBlue());

        XSSFRichTextString richstr = new XSSFRichTextString(cellValue);
        XSSFFont font = createFont(hwb, style.getFRFont());
        // The comparison is by reference to Color.BLACK, and createFont skips setting a colour for
        // that same instance. For black text the box font therefore receives an explicit RGB (0,
        // 0, 1) instead of no colour at all.
        if (style.getFRFont().getForeground() == Color.BLACK) {//如果是黑色
            font.setColor(new XSSFColor(new Color(Color.BLACK.getRed(), Color.BLACK.getGreen(), Color.BLACK.getBlue() + 1)));
        }
        richstr.applyFont(font);

        txBox.setText(richstr);
    }

    /**
     * Maps the style's vertical alignment code onto a text box anchor: 3 is bottom, 1 is top, and
     * any other value is centred.
     */
    private STTextAnchoringType.Enum changeVertAlignment(Style style) {
        int v_a = style.getVerticalAlignment();
        if (v_a == 3) {
            return STTextAnchoringType.B;
        } else if (v_a == 1) {
            return STTextAnchoringType.T;
        } else {
            return STTextAnchoringType.CTR;
        }
    }

    /**
     * Writes the shown value of the top-left cell of an area. The value is first resolved to a
     * formula statement, a result, an image, rich text or plain text. It is then stored by type,
     * and the style is set last. Formula statements are not written here: the cell and its
     * statement, or the evaluated text, go into reportList and formulaList together.
     */
    private void dealWithValue(CellElement cellElement, List<XSSFCell> reportList, XSSFCell hssfCell, ExcelExportAttr excelExportAttr, Calculator c, List<String> formulaList, CellGUIAttr cellGUIAttr, XSSFWorkbook hwb, DynamicUnitList rowLengthList, DynamicUnitList columnLengthList, int newColumn, int newRow, int newColumnSpan, int rowSpan, XSSFDrawing pictureModel) {
        Object value = cellElement.getShowValue();
        Style style = cellElement.getStyle();
        if (value == null) {
            value = "";
        }
        // The defaults match iterateReport: without export attributes both flags are false
        // here, so formulas are evaluated.
        boolean isExportHidedRow = excelExportAttr == null ? false : excelExportAttr.isExportHidedRow();
        boolean isExportHidedColumn = excelExportAttr == null ? false : excelExportAttr.isExportHidedColumn();

        // A formula kept in the result and of type ResultFormula is turned into a statement by
        // dealWithSumFormula. Every other formula contributes only its computed result.
        if (value instanceof Formula) {
            Formula formula = (Formula) value;
            if (formula.isReserveInResult() && formula instanceof ResultFormula) {
                String result = formula.getContent();
                // Evaluation is skipped only when both hidden rows and hidden columns are
                // exported; in that case the statement text is stored as it is.
                boolean needCalculate = (!isExportHidedRow) || (!isExportHidedColumn);
                String tmpStatement = dealWithSumFormula(result, value, formula, needCalculate);
                // When the statement is null, nothing is recorded and the cell keeps no value.
                if (tmpStatement != null) {
                    if (tmpStatement.startsWith("=")) {
                        tmpStatement = tmpStatement.substring(1);
                    }
                    // The cell is added before its entry in formulaList, one for one, which keeps
                    // the two lists aligned. A null result or a thrown exception stores
                    // FORMULA_ERROR.
                    reportList.add(hssfCell);
                    if (needCalculate && StringUtils.isNotBlank(tmpStatement)) {
                        try{
                            String formulaValue = c.exStatement(null, tmpStatement);
                            formulaList.add(formulaValue == null ? FORMULA_ERROR : formulaValue);
                        } catch(Exception e) {
                            formulaList.add(FORMULA_ERROR);
                        }
                    } else {
                        formulaList.add(tmpStatement);
                    }
                }
            } else {
                value = formula.getResult();
            }
        } else if (value instanceof PageCalObj) {
            // For a page-calculated value, the raw cell value is used in place of the shown value.
            value = cellElement.getValue();
        } else {
            // Other values are resolved first. If the cell is shown as an image, the value is
            // painted with its background to the full merged size in pixels at 96 dpi.
            value = Utils.resolveOtherValue(value, cellGUIAttr.isShowAsImage());

            if (isShowAsImage(style.getTextStyle(), cellGUIAttr)) {
                value = CellUtils.value2ImageWithBackground(value, 96, style,
                        columnLengthList.getRangeValue(newColumn, newColumn + newColumnSpan).toPixI(96),
                        rowLengthList.getRangeValue(newRow, newRow + rowSpan).toPixI(96));

            }

        }
        // Only non-empty strings go through this step. HTML is tried as rich text first; if that
        // throws or gives empty text, the HTML is rendered to an image of the merged area's pixel
        // size.
        if (value instanceof String && StringUtils.isNotEmpty((String) value)) {
            //如果是html的区域, 且允许HTML
            if (cellGUIAttr.isShowAsHTML()) {// 先转为富文本, 不行则导出图片
                XSSFRichTextString rich_str = null;

                try {
                    rich_str = html2XSSFRichTextString(hwb, value.toString(), style);
                } catch (Exception e) {
                    FRContext.getLogger().error(Inter.getLocText("NS_export_excelHtml"));
                }
                if (rich_str != null && StringUtils.isNotEmpty(rich_str.getString())) {
                    value = rich_str;
                } else {
                    int tmpWidth = columnLengthList.getRangeValue(newColumn, newColumn + newColumnSpan).toPixI(96);
                    int theight = rowLengthList.getRangeValue(newRow, newRow + rowSpan).toPixI(96);

                    value = PaintUtils.createHTMLContentBufferedImage(value.toString(), new Rectangle(tmpWidth, theight), DEFAULT_SCALE, DEFAULT_SCALE);
                }
            } else if (style.getVerticalText() == 1) {                // 竖排
                value = checkValueVertical(newRow, rowSpan, newColumn, newColumnSpan, Utils.objectToString(value), style, rowLengthList, columnLengthList);
            }
        }
        // The style is built before the value checks so that number, boolean, string and rich text
        // cells can share it below.
        Format format = style.getFormat();

        XSSFCellStyle hssfCellStyle_Date = createXSSFCellStyle(hwb, style);
        // checkNumberFormat may turn the value into a Formula; such a value is then written as a
        // formula cell by dealDateFormula.
        Object checkedValue = checkNumberFormat(format, value);
        if (checkedValue instanceof Formula) {
            dealDateFormula(hssfCell, checkedValue, hwb, hssfCellStyle_Date, style);
        } else if (!(checkedValue instanceof Formula)) {
            if (checkedValue instanceof Number) {
                hssfCell.setCellType(XSSFCell.CELL_TYPE_NUMERIC);
                hssfCell.setCellValue(((Number) checkedValue).doubleValue());
            } else if (checkedValue instanceof Boolean) {
                hssfCell.setCellType(XSSFCell.CELL_TYPE_BOOLEAN);
                hssfCell.setCellValue((Boolean) checkedValue);
            } else if (checkedValue instanceof Painter || checkedValue instanceof Image) {
                // Pictures are drawn over the merged area by scalePic, and the cell itself gets no
                // value.
                scalePic(newColumn, newRow, newColumnSpan, rowSpan, checkedValue,
                        columnLengthList, rowLengthList, style, pictureModel, hwb);
            } else if (checkedValue instanceof XSSFRichTextString) {
                hssfCell.setCellType(XSSFCell.CELL_TYPE_STRING);
                hssfCell.setCellValue((XSSFRichTextString) checkedValue);
            } else if (checkedValue instanceof Date) {
                // A date without a format of its own is shown with DATEFORMAT2.
                hssfCell.setCellStyle(createXSSFCellStyle(hwb, style.deriveFormat(style.getFormat() == null ? DateUtils.DATEFORMAT2 : style.getFormat())));
                hssfCell.setCellValue((Date) checkedValue);
            } else {
                //excel导出的公式没有处理好, 不能直接使用getText转化的字符串
                String result = Style.valueToText(checkedValue, format);
                // Text starting with "=" is treated as a formula statement and recorded like the
                // reserved formula above. Otherwise non-empty text has its line breaks converted
                // before it is stored.
                if (result != null) {
                    if (result.startsWith("=")) {
                        String tmpStatement = result.substring(1);
                        reportList.add(hssfCell);
                        // The same rule as needCalculate: the raw statement is stored when both
                        // hidden kinds are exported or the statement is blank; otherwise it is
                        // evaluated.
                        if (isExportHidedRow && isExportHidedColumn || !StringUtils.isNotBlank(tmpStatement)) {
                            formulaList.add(tmpStatement);
                        } else {
                            try {
                                String formulaValue = c.exStatement(null, tmpStatement);
                                formulaList.add(formulaValue == null ? FORMULA_ERROR : formulaValue);
                            } catch (Exception e) {
                                formulaList.add(FORMULA_ERROR);
                            }
                        }
                    } else if (result.length() > 0) {
                        String resultStr = replaceNewLineChar(result);
                        // Under a NumberFormat the formatted text is parsed back to a number.
                        // Example: "12.5" is stored as numeric 12.5, while "1,234" fails to parse
                        // and is stored as text.
                        if(format instanceof NumberFormat){
                            try {
                                hssfCell.setCellValue(Double.parseDouble(resultStr));
                                hssfCell.setCellType(XSSFCell.CELL_TYPE_NUMERIC);
                            } catch (NumberFormatException nfe){
                            	hssfCell.setCellType(XSSFCell.CELL_TYPE_STRING);
                                hssfCell.setCellValue(resultStr);
                            }
                        } else {
                            hssfCell.setCellType(XSSFCell.CELL_TYPE_STRING);
                            hssfCell.setCellValue(resultStr);
                        }
                    }
                }
            }
        }

        if ((hssfCell.getCellType() == XSSFCell.CELL_TYPE_STRING) && hssfCell.getStringCellValue().startsWith("--")) {
            style.deriveFormat(TextFormat.getInstance());
        }

        // Without background printing, the style is rebuilt with its background removed. Otherwise
        // date and formula cells keep the style they were already given, and every other cell gets
        // the one prepared above.
        if (!cellGUIAttr.isPrintBackground()) {
            hssfCell.setCellStyle(createXSSFCellStyle(hwb, style.deriveBackground(null)));
        } else {
            if (!(checkedValue instanceof Date) && !(checkedValue instanceof Formula)) {
                hssfCell.setCellStyle(hssfCellStyle_Date);
            }
        }
    }

    /**
     * Paints a picture value onto an image the size of the merged area and anchors it over those
     * cells. An Image whose layout code is 2 is painted at a reduced scale and then resized back
     * in the drawing.
     */
    private void scalePic(int newColumn, int newRow, int newColumnSpan, int rowSpan, Object value, DynamicUnitList columnLengthList, DynamicUnitList rowLengthList, Style style, XSSFDrawing pictureModel, XSSFWorkbook hwb) {
        // The anchor runs from the area's top-left cell to the cell just past its bottom-right
        // corner, with zero offsets.
        XSSFClientAnchor anchor = new XSSFClientAnchor(0, 0, 0, 0, (short) newColumn, newRow, (short) (newColumn + newColumnSpan), newRow + rowSpan);
        if (value != null) {
            anchor.setAnchorType(0);
            // Both sizes are whole pixels at 96 dpi, converted to double so that the scale
            // division below is fractional.
            double dcolumnWidth = columnLengthList.getRangeValue(newColumn, newColumn + newColumnSpan).toPixI(96);
            double drowHeight = rowLengthList.getRangeValue(newRow, newRow + rowSpan).toPixI(96);
            double realScale = 1;
            if (value instanceof Image) {
                // The scale is the smaller of the image-to-area ratios. Example: an image of 50×40
                // over a 100×80 area gives min(0.5, 0.5) = 0.5, so a 50×40 canvas is painted and
                // later resized by 2.0. A 200×100 image over 100×100 gives min(2, 1) = 1, so no
                // resize happens.
                if (style.getImageLayout() == 2) {
                    realScale = Math.min((double) (((Image) value).getWidth(null)) / dcolumnWidth, (double) (((Image) value).getHeight(null)) / drowHeight);
                }
            }
            int columnWidth = (int) (dcolumnWidth * realScale);
            int rowHeight = (int) (drowHeight * realScale);

            // 为防止日期换行保存一个浮点误差
            BufferedImage subject = CoreGraphHelper.createBufferedImage(columnWidth + 1, rowHeight + 1, 2);

            // The origin is moved past the left and top borders, and the paint size shrinks by the
            // same amounts so the content stays inside them.
            Graphics2D g2d = subject.createGraphics();
            g2d.translate(style.getBorderLeftWidth(), style.getBorderTopWidth());
            Style.paintContent(g2d, value, style, columnWidth - style.getBorderLeftWidth(), rowHeight - style.getBorderTopWidth(), 96);
			subject.flush();
            g2d.dispose();//千万不要忘了这句话, 准备写入!

            try {
            	XssfWorkbookWrapper wrapper = new XssfWorkbookWrapper(hwb);
                XSSFPicture picture = pictureModel.createPicture(anchor, loadPicture(subject, wrapper));
                if(realScale != 1){
                    // The resize factor is 1/realScale truncated to two decimals; for example, a
                    // scale of 0.3 gives 3.33. An IOException while loading the picture is logged,
                    // and no picture is added.
                    picture.resize((int)(1/realScale * 100) / 100.0);
                }
            } catch (IOException e) {
                FRContext.getLogger().error(e.getMessage());
            }
        }
    }

    /**
     * Only "=now()" and "=today()", matched without regard to case, are written as Excel formulas,
     * with a date-time or date format respectively. Any other formula content only receives the
     * prepared style.
     */
    private void dealDateFormula(XSSFCell hssfCell, Object value, XSSFWorkbook hwb, XSSFCellStyle hssfCellStyle_Date, Style style) {
        hssfCell.setCellType(XSSFCell.CELL_TYPE_FORMULA);
        Formula fm = (Formula) value;
        String content = fm.getContent();
        if (content.equalsIgnoreCase("=now()")) {
            hssfCell.setCellFormula("now()");
            Style dateStyle = style.deriveFormat(DateUtils.DATETIMEFORMAT2);
            hssfCell.setCellStyle(createXSSFCellStyle(hwb, dateStyle));
        } else if (content.equalsIgnoreCase("=today()")) {
            hssfCell.setCellFormula("today()");
            Style dateStyle = style.deriveFormat(DateUtils.DATEFORMAT2);
            hssfCell.setCellStyle(createXSSFCellStyle(hwb, dateStyle));
        } else {
            hssfCell.setCellStyle(hssfCellStyle_Date);
        }

    }

    /**
     * Returns one POI style per distinct Style for the current workbook. A null style shares a
     * single default built from Style.DEFAULT_STYLE, and other styles have their font size
     * adjusted before the cache lookup.
     */
    private XSSFCellStyle createXSSFCellStyle(XSSFWorkbook hwb, Style style) {
        if (style == null) {
            if (defaultXSSFCellStyle == null) {
                defaultXSSFCellStyle = hwb.createCellStyle();
                this.executeXSSFCellStyle(hwb, defaultXSSFCellStyle, Style.DEFAULT_STYLE);
            }
            return defaultXSSFCellStyle;
        }
        style = adjustProperFontSize(style);
        XSSFCellStyle hssfCellStyle = null;
        // The cache is searched by equals over all its keys, so a hit only needs an equal Style,
        // not the same object.
        Enumeration keys = this.hssfCellStyleHash.keys();
        Object key;
        while (keys.hasMoreElements()) {
            key = keys.nextElement();
            if (style.equals(key)) {
                hssfCellStyle = (XSSFCellStyle) hssfCellStyleHash.get(key);
                break;
            }
        }
        if (hssfCellStyle == null) {
            hssfCellStyle = hwb.createCellStyle();
            this.executeXSSFCellStyle(hwb, hssfCellStyle, style);
            hssfCellStyleHash.put(style, hssfCellStyle);
        }
        // The indent is taken from the right padding when the horizontal alignment code is 4, and
        // from the left padding otherwise. Padding of 2 or less gives 0, and larger padding is
        // divided by 27: 54 gives 2, and 30 gives 1.
        if (style.getHorizontalAlignment() == 4) {
            //padding 按 27 换算为缩进量
            hssfCellStyle.setIndention((short) (style.getPaddingRight() <= 2 ? 0 : style.getPaddingRight() / 27));
        } else {
            hssfCellStyle.setIndention((short) (style.getPaddingLeft() <= 2 ? 0 : style.getPaddingLeft() / 27));
        }
        return hssfCellStyle;
    }

    /**
     * Common attributes are set through the base class executeCellStyle. Border colours and fills
     * are then set directly, because they use XSSFColor.
     */
    private void executeXSSFCellStyle(XSSFWorkbook hwb, XSSFCellStyle hssfCellStyle, Style style) {
    	XssfWorkbookWrapper wrapper = new XssfWorkbookWrapper(hwb);
    	XssfCellStyleWrapper cellStyleWrapper = new XssfCellStyleWrapper(hssfCellStyle);
        executeCellStyle(wrapper, cellStyleWrapper, style);

        hssfCellStyle.setBorderColor(XSSFCellBorder.BorderSide.TOP, new XSSFColor(style.getBorderTopColor()));
        hssfCellStyle.setBorderColor(XSSFCellBorder.BorderSide.LEFT, new XSSFColor(style.getBorderLeftColor()));
        hssfCellStyle.setBorderColor(XSSFCellBorder.BorderSide.BOTTOM, new XSSFColor(style.getBorderBottomColor()));
        hssfCellStyle.setBorderColor(XSSFCellBorder.BorderSide.RIGHT, new XSSFColor(style.getBorderRightColor()));

        //Background, 这里主要考虑Background颜色为 Color, 适合简单的纯色
        Background background = style.getBackground();
        if (background != null) {
            if (background instanceof ColorBackground) {
                //考虑background 到底是什么, 主要是颜色
                //类型为纯色
                ColorBackground cb = (ColorBackground) background;
                // A plain colour is written as a solid fill, with the same colour as foreground
                // and background.
                hssfCellStyle.setFillPattern(XSSFCellStyle.SOLID_FOREGROUND);
                hssfCellStyle.setFillForegroundColor(new XSSFColor(cb.getColor()));
                hssfCellStyle.setFillBackgroundColor(new XSSFColor(cb.getColor()));
            } else if (background instanceof PatternBackground) {
                PatternBackground patternBackground = (PatternBackground) background;
                // A pattern background always becomes the BIG_SPOTS fill, whatever pattern it had,
                // keeping only its two colours.
                hssfCellStyle.setFillPattern(XSSFCellStyle.BIG_SPOTS);
                hssfCellStyle.setFillBackgroundColor(new XSSFColor(patternBackground.getBackground()));
                hssfCellStyle.setFillForegroundColor(new XSSFColor(patternBackground.getForeground()));
            }
        }
    }

    @Override
    protected short getRotation(Style style) {
        // Angles outside -90..90 become 0. Negative angles are mapped into 91..180; for example,
        // -30 becomes 120.
        int rotation = style.getRotation();
        if (rotation > 90 || rotation < -90) {
            rotation = 0;
        }
        if (rotation < 0) {
            rotation = 90 - rotation;
        }
        return (short) rotation;
    }

    @Override
    protected POIFontAction createFont(POIWorkbookAction hwb,
                                      Font frFont) {
        // Builds the XSSF font and wraps it for the shared base class code.
        return new XssfFontWrapper(createFont((XSSFWorkbook)hwb.getWorkbook(), frFont));
    }

    /**
     * Returns null for a null font. Otherwise it builds the base font from the font's metrics and
     * family, then for an FRFont adds the colour and extra attributes.
     */
    private XSSFFont createFont(XSSFWorkbook hwb, Font frFont) {
        if (frFont == null) {
            return null;
        }
        JavaFontAdapter fontAdapter = new JavaFontAdapter(frFont);
        String frFontFamily = frFont.getName();
        XSSFFont hssfFont = this.createSimpleXSSFFont(hwb, fontAdapter, frFontFamily);

        if (frFont instanceof FRFont) {
            FRFont tempFrFont = (FRFont) frFont;
            Color cf = tempFrFont.getForeground();
            // Reference comparison: only the Color.BLACK instance is left unset. An equal black
            // Color created elsewhere is still written.
            if (cf != Color.BLACK) {
                hssfFont.setColor(new XSSFColor(cf));
            }
            createComplexFont4FR(tempFrFont, new XssfFontWrapper(hssfFont));
        }
        return hssfFont;
    }

    /**
     * Uses the cached data format when it is set, and otherwise asks the workbook.
     */
    private XSSFDataFormat getXSSFDataFormat(XSSFWorkbook hwb){
        return (format == null ? hwb.createDataFormat() : format);
    }

    @Override
    protected short getFormat(POIWorkbookAction hwb, String formatString) {
        // Returns the workbook's format index for the given format string.
        return getXSSFDataFormat((XSSFWorkbook)hwb.getWorkbook()).getFormat(formatString);
    }

    /**
     * Converts simple HTML to rich text. The text of all top-level paragraphs and chunks is
     * joined, and each chunk's range gets its own font. Any other parsed element is dropped. Input
     * containing "<li>" is logged and reduced to plain text by splitAndFilterString.
     */
    private XSSFRichTextString html2XSSFRichTextString(XSSFWorkbook hwb, String html, Style style) throws Exception {
        if (StringUtils.isNotEmpty(html) && html.indexOf("<li>") != -1) {
            FRContext.getLogger().error(Inter.getLocText("NS_export_excelHtml"));
            return new XSSFRichTextString(splitAndFilterString(html));
        }

        //在解析之前, 把所有的px(FineReporte)转为pt(for text), px不是universe unit!
        html = convertPx2Pt(html);
        // Sizes were converted to points just above, so iText reads them as point values.
        List elements = HTMLWorker.parseToList(new StringReader(html), new StyleSheet());
        List chunks = new ArrayList();
        for (int i = 0; i < elements.size(); i++) {
            if (elements.get(i) instanceof Paragraph) {
                Paragraph p = (Paragraph) elements.get(i);
                //这里不用处理多个Chunk的包含, 比如说里面有一个Phase, Phase自己界面化的方法已经调用了
                p.getContent();

                chunks.addAll(p.getChunks());
            } else if (elements.get(i) instanceof Chunk) {
                chunks.add((Chunk) elements.get(i));
            }
        }

        //获取纯文本, 保存到String中
        StringBuffer str = new StringBuffer();
        for (int i = 0; i < chunks.size(); i++) {
            str.append(((Chunk) chunks.get(i)).getContent());
        }

        XSSFRichTextString richString = new XSSFRichTextString(str.toString());
        //按每个Chunk的长度依次应用字体
        int begin = 0;
        int end = 0;
        // Fonts cover consecutive ranges; for example, chunks "ab" and "cde" get fonts on [0,2)
        // and [2,5).
        for (int i = 0; i < chunks.size(); i++) {
            Chunk ic = (Chunk) chunks.get(i);
            end += ic.getContent().length();
            richString.applyFont(begin, end, iTextFont2XSSFFont(hwb, ic.getFont(), ic.getAttributes(), style));
            begin = end;
        }
        return richString;
    }

    /**
     * Replaces each "<number>px" with the same size in points at 72/96, so "font-size:16px"
     * becomes "font-size:12.0pt". Text that does not parse as a number becomes 0.0pt. Any
     * exception is logged and the text converted so far is returned.
     */
    private String convertPx2Pt(String html) {
        try {
            //依次找到每个px的位置
            int pos = html.indexOf("px");
            int strLength = 0;
            int end = 0;
            String str = "";
            double px = 0;
            while ((pos = html.indexOf("px")) != -1) {

                strLength = 0;
                // Looks back up to nine characters from "px" for a space or colon that marks where
                // the number starts. If none is found close to the start of the text, the start
                // index becomes negative and substring throws, which ends at the outer catch.
                for (int i = 0; i < 10; i++) {
                    strLength = pos - i;
                    if (strLength > 0 && (html.charAt(strLength) == ' ' || html.charAt(strLength) == ':')) {
                        break;
                    }
                }
                end = strLength == 0 ? pos - 2 : strLength;
                str = html.substring(end, pos).replaceAll(":", "").trim();
                try {
                    px = Double.parseDouble(str);
                } catch (Exception e) {
                    px = 0;
                }
                // Every occurrence of the same number-plus-"px" text is replaced at once, and the
                // loop then searches again from the start.
                html = html.replace(str + "px", px * 72 / 96 + "pt");
            }
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage());
        }
        return html;
    }

    private XSSFFont createSimpleXSSFFont(XSSFWorkbook hwb,
                                         AbstractExcelExporter.FontAdapter fontAdapter, String frFontFamily) {
        // Delegates to the base class createSimpleFont through wrappers and unwraps the resulting
        // XSSF font.
        return (XSSFFont) createSimpleFont(new XssfWorkbookWrapper(hwb), fontAdapter, new XssfFontWrapper(), frFontFamily).getFont();
    }

    /**
     * Builds an XSSF font for one HTML chunk. The family always comes from the cell style, the
     * size and other metrics from the chunk font, and the colour from the chunk, or from the style
     * when the chunk has none. Returns null for a null chunk font.
     */
    private XSSFFont iTextFont2XSSFFont(XSSFWorkbook hwb, com.fr.third.com.lowagie.text.Font iTextFont, Map attributes, Style style) {
        if (iTextFont == null) {
            return null;
        }
        TextFontAdapter fontAdapter = new TextFontAdapter(iTextFont);
        //字体名全用style里面的
        String frFontFamily = style.getFRFont().getName();
        XSSFFont hssfFont = createSimpleXSSFFont(hwb, fontAdapter, frFontFamily);
        //设置字体颜色, 没有设置时与style上的值统一
        Color cf = iTextFont.getColor();
        //如果没有, 则用style上的
        cf = cf != null ? cf : style.getFRFont().getForeground();
        // As in createFont, only the Color.BLACK instance is left unset; any other colour,
        // including another black object, is written to the font.
        if (cf != Color.BLACK) {
            hssfFont.setColor(new XSSFColor(cf));
        }
        //--如果是有下划线等的话
        createComplexFont4Itext(iTextFont, attributes, new XssfFontWrapper(hssfFont));
        return hssfFont;
    }

}
