/*
 * Writes a result workbook to the 2007 Excel format with one sheet per report page. exportBook
 * builds page sets for the reports it can split and records the offset at which each one starts in
 * the combined page count. It then renumbers every page against the grand total and writes it as a
 * sheet named after its new number. Each page set is freed after writing unless release is true.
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

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * 每页导出为一个sheet的Excel2007导出器
 *
 */
public class PageToSheetExcel2007Exporter extends Excel2007Exporter {
    public PageToSheetExcel2007Exporter(List paperSettingList) {
        super(paperSettingList);
    }

    @Override
    public void export(OutputStream out, ResultWorkBook result) throws Exception {
        // Calls the three-argument export with release false, so page sets are freed after
        // writing.
        export(out, result, false);
    }

    @Override
    protected void exportBook(ResultWorkBook result, POIWorkbookAction POIWorkbookAction, List exportAttr, List<String> sheets, List<Report> reports, boolean release) throws Exception {
        for (int i = 0; i < result.getReportCount(); i++) {
            reports.add(result.getReport(i));
        }
        List pages = new ArrayList(result.getReportCount());
        // pages and pageIndex are parallel: entry k in each belongs to the k-th report kept, not
        // to report k.
        IntList pageIndex = new IntList(result.getReportCount());
        int sum = 0;
        for(int i = 0; i < result.getReportCount(); i++){
            // Reports of type LargeDataSheet or LargeDataPageSheet are logged and skipped, so they add no pages and no offset,
            // and later reports number straight on.
            if(result.getReport(i) instanceof LargeDataPageSheet || result.getReport(i) instanceof LargeDataSheet) {
                FRContext.getLogger().error("Report index :" + (i + 1) + ", Layer Report can not export by this way");
            }
            else if(result.getReport(i) != null) {
                // The paper setting is still chosen by the report's own index i, not by its
                // position in pages.
                pages.add(((ResultReport) reports.get(i)).generateReportPageSet(paperSettingList == null || paperSettingList.isEmpty() ? null
                            : (PaperSettingProvider) paperSettingList.get(i)).traverse4Export());
                pageIndex.add(sum);
                // Reports of 4 and 6 pages get offsets 0 and 4, and sum ends at 10.
                sum += ((PageSetProvider) pages.get(pages.size() - 1)).size();

            }
        }

        for(int i = 0; i < pages.size(); i++){
            PageSetProvider page = (PageSetProvider) pages.get(i);
            for(int j = 0; j < page.size(); j++){
                ReportPageProvider pp = page.getPage(j);
                pp.setTotalPages(sum);
                // Page 2 of a report that starts after 4 earlier pages becomes page 6, which also
                // names the sheet Page6.
                pp.setCurrentPageNumber(pp.getCurrentPageNumber() + pageIndex.get(i));
                // The last argument is the position in pages, which differs from the report index
                // once a report has been skipped.
                innerExportReport(new PageToSheetExcelExporterReport(pp), result.getReportExportAttr(), "Page" + pp.getCurrentPageNumber(), (XSSFWorkbook)POIWorkbookAction.getWorkbook(), exportAttr, sheets, i);
            }
            if(!release){
                page.release();
            }
        }
    }
}
