package com.fr.io.exporter;

import com.fr.cache.list.IntList;
import com.fr.io.core.ExporterUtils;
import com.fr.io.core.PageExcelExporterReport;
import com.fr.io.exporter.POIWrapper.POIWorkbookAction;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.page.ClippedPageProvider;
import com.fr.page.PageSetProvider;
import com.fr.page.PaperSettingProvider;
import com.fr.report.core.ReportUtils;
import com.fr.report.report.ECReport;
import com.fr.report.report.Report;
import com.fr.report.report.ResultReport;
import com.fr.stable.ExportConstants;
import com.fr.stable.FT;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

import java.io.OutputStream;
import java.util.List;

/**
 * The xlsx twin of PageExcelExporter: each report is exported page by page as its pages lie on the paper,
 * pages joined into sheets of at most the 2007 row and column limits.
 */
public class PageExcel2007Exporter extends Excel2007Exporter {

    public PageExcel2007Exporter(List paperSettingList) {
        super(paperSettingList);
    }

    public void export(OutputStream outputStream, ResultWorkBook result) throws Exception {
        export(outputStream, result, false);
    }

    /**
     * Fills reports with every report of the result, then exports each report as one or more
     * sheets. A sheet never holds more than the 2007 row or column limit, counted in whole pages.
     */
    @Override
    protected void exportBook(ResultWorkBook result, POIWorkbookAction workbookAction, List exportAttr,
                              List<String> sheets, List<Report> reports, boolean release) throws Exception {
        for (int i = 0; i < result.getReportCount(); i++) {
            reports.add(result.getReport(i));
        }

        // totalReportPage holds each report's first page number in the whole book, and sum is the
        // page count of all reports. For example, reports of 3, 5 and 2 pages give offsets 0, 3
        // and 8, and sum 10.
        PageSetProvider[] pages = new PageSetProvider[result.getReportCount()];
        int[] totalReportPage = new int[result.getReportCount()];
        int sum = 0;
        for (int i = 0; i < result.getReportCount(); i++) {
            if (result.getReport(i) != null) {
                // Paper settings are matched to reports by index. A null or empty list passes null
                // for every report.
                pages[i] = ((ResultReport) reports.get(i)).generateReportPageSet(paperSettingList == null || paperSettingList.isEmpty() ? null
                        : (PaperSettingProvider) paperSettingList.get(i)).traverse4Export();
                totalReportPage[i] = sum;
                sum += pages[i].size();
            }
        }

        for(int index = 0; index < result.getReportCount(); index++){
            ECReport rpt = (ECReport) reports.get(index);
            PageSetProvider page = pages[index];
            if (rpt == null || page == null) {
                continue;
            }

            int col = 0, row = 0, cols = 0, rows = 0;
            List<String> curSheet = null;

            // The relay lists hold the 1-based page column and page row at which each sheet
            // starts. The first sheet always starts at 1.
            IntList colRelay = new IntList();
            colRelay.add(1);
            IntList rowRelay = new IntList();
            rowRelay.add(1);

            int pageOrder = ReportUtils.getReportSettings(rpt).getPageOrder();

            // Order 0 walks the first column of pages top to bottom to count the page rows. It
            // then steps across the columns of pages by that count.
            if(pageOrder == 0){
                for(int i = 0; i < page.size(); i++){
                    ClippedPageProvider pp = ExporterUtils.support(page.getPage(i));
                    // A page row index no greater than the last one seen means the walk has
                    // wrapped into the next column of pages.
                    if (row >= pp.getXY()[1] + 1) {//内循环结束
                        break;
                    }
                    row = pp.getXY()[1] + 1;
                    rows += pp.getRowCount();
                    // Once the pages' rows pass the limit, this page row starts a new sheet, and
                    // counting restarts with this page's rows.
                    if(rows > ExportConstants.MAX_ROWS_2007){
                        rowRelay.add(row);
                        rows = pp.getRowCount();
                    }
                }
                // Assumes a full grid: 12 pages in 4 page rows give 3 page columns.
                col = page.size() / row;

                for(int i = 0; i < page.size(); i += row){
                    ClippedPageProvider pp = ExporterUtils.support(page.getPage(i));
                    cols += pp.getColumnCount();
                    if(cols > ExportConstants.MAX_COLS_2007){
                        colRelay.add(pp.getXY()[0] + 1);
                        cols = pp.getColumnCount();
                    }
                }
            }
            else{
                for(int i = 0; i < page.size(); i++){
                    ClippedPageProvider pp = ExporterUtils.support(page.getPage(i));
                    if (col >= pp.getXY()[0] + 1) {
                        break;
                    }
                    col = pp.getXY()[0] + 1;
                    cols += pp.getColumnCount();
                    if(cols > ExportConstants.MAX_COLS_2007){
                        colRelay.add(col);
                        cols = pp.getColumnCount();
                    }
                }
                row = page.size() / col;
                for(int i = 0; i < page.size(); i += col){
                    ClippedPageProvider pp = ExporterUtils.support(page.getPage(i));
                    rows += pp.getRowCount();
                    if(rows > ExportConstants.MAX_ROWS_2007){
                        rowRelay.add(pp.getXY()[1] + 1);
                        rows = pp.getRowCount();
                    }
                }
            }

            FT gft = new FT(totalReportPage[index], sum);
            int[] wh = new int[]{col, row};
            for(int i = 0; i < colRelay.size(); i++){
                // Each sheet spans from its start column up to the next sheet's start, or up to
                // col + 1 for the last. For example, relays 1 and 4 with col 6 give 1 to 4 and 4
                // to 7.
                FT columnSize = new FT(colRelay.get(i), i == colRelay.size() - 1 ? (col + 1) : colRelay.get(i + 1));
                for(int j = 0; j < rowRelay.size(); j++){
                    FT rowSize = new FT(rowRelay.get(j), j == rowRelay.size() - 1 ? (row + 1) : rowRelay.get(j + 1));
                    // Later parts add suffixes to the report name: the second column part of the
                    // third row part becomes name_2_3.
                    innerExportReport(new PageExcelExporterReport(rpt, page, columnSize, rowSize, gft, wh, pageOrder), result.getReportExportAttr(),
                            result.getReportName(index) + (i == 0 ? "" : ("_" + (i + 1))) + (j == 0 ? "" : ("_" + (j + 1))),(XSSFWorkbook) workbookAction.getWorkbook(), exportAttr,  sheets, index);
                }
            }

            if(!release){
                page.release();
            }
        }
    }
}
