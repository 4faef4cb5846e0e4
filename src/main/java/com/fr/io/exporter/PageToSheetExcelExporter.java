/*
 * Writes a result workbook to the older binary Excel format with every report page on its own
 * sheet, and sends 2007 output to the matching 2007 page-to-sheet exporter. exportBook works in
 * two passes. The first pass builds a page set for each ordinary report and notes that report's
 * starting offset in the running page total. The second pass gives every page the grand total and
 * a number that continues across reports, then writes it as a sheet named Page plus that number.
 * Each page set is freed after its pages are written unless release is true.
 */
package com.fr.io.exporter;

import com.fr.base.FRContext;
import com.fr.cache.list.IntList;
import com.fr.io.core.PageToSheetExcelExporterReport;
import com.fr.io.exporter.POIWrapper.POIWorkbookAction;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.page.PageSetProvider;
import com.fr.page.PaperSettingProvider;
import com.fr.page.ReportPageProvider;
import com.fr.report.core.A.A.LargeDataSheet;
import com.fr.report.core.A.A.LargeDataPageSheet;
import com.fr.report.report.Report;
import com.fr.report.report.ResultReport;
import com.fr.third.org.apache.poi.hssf.usermodel.HSSFWorkbook;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class PageToSheetExcelExporter extends ExcelExporter {
    /**
     * 构造函数
     */
    public PageToSheetExcelExporter(List<PaperSettingProvider> paperSettingList) {
        super(paperSettingList);
    }

    /**
     * 导出结果助手.
     *
     * @param outputStream 输出流.
     * @param result       BookResult.
     * @throws Exception 异常.
     */
    @Override
    public void export(OutputStream outputStream, ResultWorkBook result) throws Exception {
        // Calls the three-argument export with release false, so page sets are freed after
        // writing.
        export(outputStream, result, false);
    }

    @Override
    protected AppExporter getExporterFor2007(List<PaperSettingProvider> list) throws ClassNotFoundException {
        // 2007 output keeps the one-page-per-sheet layout by returning the 2007 variant.
        return new PageToSheetExcel2007Exporter(list);
    }

    @Override
    protected void exportBook(ResultWorkBook result, POIWorkbookAction POIWorkbookAction, List exportAttr, 
                              List<String> sheets, List<Report> reports, boolean release) throws Exception {
        // Every report, null or not, is added, so the casts below can look reports up by their
        // original index.
        for (int i = 0; i < result.getReportCount(); i++) {
            reports.add(result.getReport(i));
        }
        List pages = new ArrayList(result.getReportCount());
        // Entries are added only for kept reports, so pageIndex.get(i) is the offset of the i-th
        // kept report.
        IntList pageIndex = new IntList(result.getReportCount());
        int sum = 0;
        for(int i = 0; i < result.getReportCount(); i++){
            // LargeDataSheet or LargeDataPageSheet reports cannot be split one page per sheet; they are logged and left out
            // rather than failing the export.
            if(result.getReport(i) instanceof LargeDataPageSheet || result.getReport(i) instanceof LargeDataSheet) {
                FRContext.getLogger().error("Report index :" + (i + 1) + ", Layer Report can not export by PageToSheet");
            }
            else if(result.getReport(i) != null){
                pages.add(((ResultReport) reports.get(i)).generateReportPageSet(paperSettingList == null || paperSettingList.isEmpty() ? null
                                : (PaperSettingProvider) paperSettingList.get(i)).traverse4Export());
                pageIndex.add(sum);
                // Each report's page count is added only after its offset is recorded, so the
                // first kept report starts at 0.
                sum += ((PageSetProvider) pages.get(pages.size() - 1)).size();

            }
        }

        for(int i = 0; i < pages.size(); i++){
            PageSetProvider page = (PageSetProvider) pages.get(i);
            for(int j = 0; j < page.size(); j++){
                ReportPageProvider pp = page.getPage(j);
                pp.setTotalPages(sum);
                // The offset makes numbers continue across reports: the first page of a report
                // that follows 7 pages becomes page 8, so sheet names stay in sequence.
                pp.setCurrentPageNumber(pp.getCurrentPageNumber() + pageIndex.get(i));
                // The workbook is cast to HSSFWorkbook, so the workbook action must hold a
                // binary-format workbook.
                innerExportReport(new PageToSheetExcelExporterReport(pp), result.getReportExportAttr(), "Page" + pp.getCurrentPageNumber(), (HSSFWorkbook)POIWorkbookAction.getWorkbook(), exportAttr, sheets, i);
            }
            if(!release){
                page.release();
            }
        }
    }
}
