/*
 * Writes a result workbook to the older binary Excel format with each report cut into sheets along
 * its page grid, and hands 2007 output to a paged 2007 exporter. export first looks for large-data
 * reports and, if it finds one, passes the whole workbook to a large-data exporter; otherwise it
 * falls back to the ExcelExporter path, whose exportBook is overridden here. exportBook builds
 * each report's page set once and records where that report starts in the combined page count. It
 * then splits the page grid into row and column bands that stay within the Excel row and column
 * limits, and writes one sheet for each pair of bands. Each page set is released after its sheets
 * are written unless release is true.
 */
package com.fr.io.exporter;

import com.fr.base.ExcelUtils;
import com.fr.cache.list.IntList;
import com.fr.io.core.ExporterUtils;
import com.fr.io.core.PageExcelExporterReport;
import com.fr.io.exporter.POIWrapper.POIWorkbookAction;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.page.ClippedPageProvider;
import com.fr.page.PageSetProvider;
import com.fr.page.PaperSettingProvider;
import com.fr.report.core.A.A.LargeDataSheet;
import com.fr.report.core.A.A.LargeDataPageSheet;
import com.fr.report.core.ReportUtils;
import com.fr.report.report.ECReport;
import com.fr.report.report.Report;
import com.fr.report.report.ResultReport;
import com.fr.stable.ExportConstants;
import com.fr.stable.FT;
import com.fr.third.org.apache.poi.hssf.usermodel.HSSFWorkbook;

import java.io.OutputStream;
import java.util.List;

/**
 * 按分页导出Excel格式数据.
 */
public class PageExcelExporter extends ExcelExporter {
	/**
	 * 构造函数
	 */
    public PageExcelExporter(List paperSettingList){
        super(paperSettingList);
    }

    /**
     * 导出结果.
     */
    @Override
    public void export(OutputStream outputStream, ResultWorkBook result) throws Exception {
        // Passes release as false, the value under which exportBook frees each page set once its
        // sheets are written.
        export(outputStream, result, false);
    }

    /**
     * 导出结果.
     */
    @Override
    public void export(OutputStream outputStream, ResultWorkBook result, boolean release) throws Exception {
        if(result == null){
            throw new Exception("Report can not be null!");
        }

        // Reports of type LargeDataSheet or LargeDataPageSheet hand the whole workbook to a large-data exporter, and the return
        // skips the ordinary export below, so one such report anywhere decides the path for every
        // report.
        for(int i = 0; i < result.getReportCount(); i++){
            if(result.getReport(i) instanceof LargeDataSheet || result.getReport(i) instanceof LargeDataPageSheet){
                //判断poi的jar是否存在.
                if(ExcelUtils.checkPOIJarExist()){
                    // When POI is on the class path, the large-data workbook goes to a 2007-format
                    // exporter; otherwise an ExcelExporter subclass handles it, and both get the
                    // same true flag.
                    Excel2007Exporter poiExporter = new LargeDataPageExcel2007Exporter(paperSettingList, true);
                    poiExporter.export(outputStream, result, release);
                }
                else{
                    ExcelExporter jxlExporter = new LargeDataPageExcelExporter(paperSettingList, true);
                    jxlExporter.export(outputStream, result, release);
                }
                return;
            }
        }
        super.export(outputStream, result, release);
    }

	/**
	 * 取得导出2007格式的导出器
	 * @param paperSettingList 纸张设置列表
	 * @return 导出器
	 * @throws ClassNotFoundException
	 */
	@Override
	protected AppExporter getExporterFor2007(List<PaperSettingProvider> paperSettingList) throws ClassNotFoundException {
        // Keeps the page split for 2007 output by returning the paged 2007 exporter.
        return new PageExcel2007Exporter(paperSettingList);
	}

    /**
     * 把workBook导出到workbook对象中
     * @param result 导出的结果报表
     * @param sheets workBook页面名字列表
     * @param reports 存放结果报表的列表
     * @param release 为false时导出后释放分页
     * @throws Exception
     */
    @Override
    protected void exportBook(ResultWorkBook result, POIWorkbookAction workbookAction, List exportAttr,
                              List<String> sheets, List<Report> reports, boolean release) throws Exception {
        // Every report is added, nulls included, so list positions match the report indices used
        // in the loops below.
        for (int i = 0; i < result.getReportCount(); i++) {
            reports.add(result.getReport(i));
        }

        // Both arrays are indexed by report; a null report leaves its page slot null and its
        // offset at 0.
        PageSetProvider[] pages = new PageSetProvider[result.getReportCount()];
        int[] totalReportPage = new int[result.getReportCount()];
        int sum = 0;
        for (int i = 0; i < result.getReportCount(); i++) {
            if (result.getReport(i) != null) {
                // Paper settings are looked up by report index, so a non-empty list needs one
                // entry per report; a null or empty list passes null.
                pages[i] = ((ResultReport) reports.get(i)).generateReportPageSet(paperSettingList == null || paperSettingList.isEmpty() ? null
                        : (PaperSettingProvider) paperSettingList.get(i)).traverse4Export();
                //计算出页数的偏移量
                totalReportPage[i] = sum;
                // Reports of 3, 5 and 2 pages get offsets 0, 3 and 8, and sum ends at 10, the
                // grand total given to every sheet.
                sum += pages[i].size();
            }
        }

        for(int index = 0; index < result.getReportCount(); index++){
            // A null report has a null page set and is skipped, matching the first loop.
            ECReport rpt = (ECReport) reports.get(index);
            PageSetProvider page = pages[index];
            if (rpt == null || page == null) {
                continue;
            }

            // col and row end up as the page grid's column and row counts, while cols and rows add
            // up cell counts within the current band.
            int col = 0, row = 0, cols = 0, rows = 0;
            List<String> curSheet = null;

            // Each list holds the 1-based grid positions where a band starts, so the first band
            // always starts at 1.
            IntList colRelay = new IntList();
            colRelay.add(1);
            IntList rowRelay = new IntList();
            rowRelay.add(1);

            // With order 0 the leading pages change only in y, so pages run down a column first;
            // any other value runs across a row first.
            int pageOrder = ReportUtils.getReportSettings(rpt).getPageOrder();

            if(pageOrder == 0){
                //扫描一次预处理该excel行组的分布, 获取到有多少组.
                for(int i = 0; i < page.size(); i++){
                    ClippedPageProvider pp = ExporterUtils.support(page.getPage(i));
                    // The first pages make up the first column, and the loop stops once y no
                    // longer increases because the next column has begun.
                    if (row >= pp.getXY()[1] + 1) {//内循环结束
                        break;
                    }
                    row = pp.getXY()[1] + 1;
                    rows += pp.getRowCount();
                    // With a limit of 100 and pages of 40 rows, the count goes 40, 80, 120, so
                    // bands start at grid rows 1, 3 and 5.
                    if(rows > ExportConstants.MAX_ROWS){
                        rowRelay.add(row);
                        rows = pp.getRowCount();
                    }
                }
                // Treats the pages as a full grid: 12 pages with 4 per column give 3 columns.
                col = page.size() / row;

                //扫描一次预处理该excel列组的分布, 获取到有多少组
                for(int i = 0; i < page.size(); i += row){
                    ClippedPageProvider pp = ExporterUtils.support(page.getPage(i));
                    cols += pp.getColumnCount();
                    if(cols > ExportConstants.MAX_COLS){
                        colRelay.add(pp.getXY()[0] + 1);
                        cols = pp.getColumnCount();
                    }
                }
            }
            else{
                // Across-first order mirrors the branch above: the top row ends when x stops
                // increasing, and column bands are split against MAX_COLS.
                for(int i = 0; i < page.size(); i++){
                    ClippedPageProvider pp = ExporterUtils.support(page.getPage(i));
                    if (col >= pp.getXY()[0] + 1) {
                        break;
                    }
                    col = pp.getXY()[0] + 1;
                    cols += pp.getColumnCount();
                    if(cols > ExportConstants.MAX_COLS){
                        colRelay.add(col);
                        cols = pp.getColumnCount();
                    }
                }
                // Columns per row give the grid height, and the next loop steps by col to reach
                // the first page of each grid row.
                row = page.size() / col;
                for(int i = 0; i < page.size(); i += col){
                    ClippedPageProvider pp = ExporterUtils.support(page.getPage(i));
                    rows += pp.getRowCount();
                    if(rows > ExportConstants.MAX_ROWS){
                        rowRelay.add(pp.getXY()[1] + 1);
                        rows = pp.getRowCount();
                    }
                }
            }

            // gft carries this report's first-page offset and the grand total, so page numbers run
            // on across reports.
            FT gft = new FT(totalReportPage[index], sum);
            int[] wh = new int[]{col, row};
            for(int i = 0; i < colRelay.size(); i++){
                // A band runs from its start up to the next band's start, end excluded, and the
                // last band runs to col + 1: starts 1 and 3 with 4 columns give [1,3) and [3,5).
                FT columnSize = new FT(colRelay.get(i), i == colRelay.size() - 1 ? (col + 1) : colRelay.get(i + 1));
                for(int j = 0; j < rowRelay.size(); j++){
                    FT rowSize = new FT(rowRelay.get(j), j == rowRelay.size() - 1 ? (row + 1) : rowRelay.get(j + 1));
                    // The second column band with the first row band is named Sales_2 for a report
                    // named Sales, and the second of both is named Sales_2_2.
                    innerExportReport(new PageExcelExporterReport(rpt, page, columnSize, rowSize, gft, wh, pageOrder), result.getReportExportAttr(),
                            result.getReportName(index) + (i == 0 ? "" : ("_" + (i + 1))) + (j == 0 ? "" : ("_" + (j + 1))),(HSSFWorkbook) workbookAction.getWorkbook(), exportAttr,  sheets, index);
                }
            }

            //用完page就释放.
            if(!release){
                page.release();
            }
        }
    }
}
