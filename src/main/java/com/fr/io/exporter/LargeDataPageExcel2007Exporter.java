/*
 * Exports a workbook as a zip of xlsx files, splitting each report across as many files as needed.
 * For each report the page set is traversed for export, then a loop builds one single-report
 * PageRWorkBook per file around a LargeDataExcelExporterReport that shares an FT cursor, and hands
 * it to the inherited xlsx export. Files carry the report name and a running number, are collected
 * in a temporary folder, and are zipped into out; the folder is deleted in a finally block.
 */
package com.fr.io.exporter;

import com.fr.base.FRContext;
import com.fr.base.Utils;
import com.fr.file.CacheManager;
import com.fr.general.Inter;
import com.fr.io.core.LargeDataExcelExporterReport;
import com.fr.io.exporter.POIWrapper.POIWorkbookAction;
import com.fr.main.workbook.PageRWorkBook;
import com.fr.main.workbook.PageWorkBook;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.page.PageSetProvider;
import com.fr.page.PaperSettingProvider;
import com.fr.report.core.A.A.LargeDataPageSheet;
import com.fr.report.report.Report;
import com.fr.report.report.ResultECReport;
import com.fr.report.stable.ReportSettings;
import com.fr.stable.ExportConstants;
import com.fr.stable.FT;
import com.fr.stable.StableUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.apache.tools.zip.ZipOutputStream;

/**
 * 工作簿导出类，导出REPORT的导出模块
 * 这种分页是xlsx格式
 *
 */
public class LargeDataPageExcel2007Exporter extends Excel2007Exporter {

    /**
     * Passed to traverse4Export for large-data page sheets and to each
     * LargeDataExcelExporterReport.
     */
    protected boolean isPage = false;

    public LargeDataPageExcel2007Exporter(List paperSetting, boolean isPage) {
        super(paperSetting);
        this.isPage = isPage;
    }

    @Override
    public void export(OutputStream out, ResultWorkBook resultWorkBook) throws Exception {
        // Passes false for keepShare, so page sets are always released after export.
        export(out, resultWorkBook, false);
    }

    @Override
    public void export(OutputStream out, ResultWorkBook resultWorkBook, boolean keepShare) throws Exception {
        //整个的压缩文件夹
        File root = new File(CacheManager.getInstance().getCacheDirectory(), "excel-temp");
        // Time plus a random number below 1000; a counter is appended while that folder already
        // exists.
        String tempName = "TEMP_" + System.currentTimeMillis() + "_" + (int) (Math.random() * 1000);
        File temp = new File(root, tempName);
        int i = 0;
        while (temp.exists()) {
            temp = new File(root, tempName + i++);
        }
        StableUtils.mkdirs(temp);
        temp.deleteOnExit();

        ZipOutputStream zipOuput = new ZipOutputStream(out);
        // Entry names inside the zip are encoded as GBK.
        zipOuput.setEncoding("GBK");
        try {
            ResultECReport rr;
            int size = resultWorkBook.getReportCount();
            for (int j = 0; j < size; j++) {
                rr = (ResultECReport) resultWorkBook.getResultReport(j);
                if (rr == null) {
                    continue;
                }
                if (rr.getReportSettings() == null) {
                    rr.setReportSettings(new ReportSettings());
                }
                // Page order is set to 1 on every report, creating settings first when missing,
                // before its pages are generated.
                rr.getReportSettings().setPageOrder(1);
                // An empty list means no paper setting; otherwise the list is read by report index
                // and must cover every report.
                PaperSettingProvider paperSetting = paperSettingList.isEmpty() ? null : (PaperSettingProvider) paperSettingList.get(j);
                export2temp(temp, resultWorkBook.getReportName(j), rr, paperSetting, keepShare);
            }

            FRContext.getLogger().info("start compress files");
            Utils.zip(zipOuput, temp, null);
            zipOuput.closeEntry();
            zipOuput.close();
            FRContext.getLogger().info("complete compress files");

        } finally {
            StableUtils.deleteFile(temp);
        }
    }

    /**
     * 导出结果报表到临时文件夹
     *
     * @param temp    临时文件夹
     * @param rr      结果报表, 若对应报表存在
     * @param keepCallTimeLimit 是否保留分页耗时的分页数据, 默认不保留
     * @throws Exception
     */
    private void export2temp(File temp, String reportName, ResultECReport rr, PaperSettingProvider paperSetting, boolean keepCallTimeLimit) throws Exception {
        // Reports with no name or no result are skipped.
        if (reportName == null || rr == null) {
            return;
        }
        int fileNo = 1;  // 文件序号
        PageSetProvider pageSet = rr.generateReportPageSet(paperSetting);
        // Large-data page sheets traverse with isPage; any other page set uses the plain
        // traversal.
        if (pageSet instanceof LargeDataPageSheet.PageSet) {
            pageSet = ((LargeDataPageSheet.PageSet) pageSet).traverse4Export(isPage);
        } else {
            pageSet = pageSet.traverse4Export();
        }
        try {
            FRContext.getLogger().info("\"" + reportName + "\"" + Inter.getLocText("Prepare_Export"));
            // FT starts at 0 and 0; each pass sets from to the last to, so every file starts where
            // the previous one ended. This method never assigns ft.to, so the loop ends only when
            // code given ft sets it to -1.
            FT ft = new FT(0, 0);
            while (ft.to != -1) {
                ft.from = ft.to;

                // Files are numbered from 1, for example Sales_1.xlsx and Sales_2.xlsx for a
                // report named Sales.
                String fileName = reportName + '_' + (fileNo++) + ".xlsx";
                FileOutputStream fops = new FileOutputStream(temp.getAbsolutePath() + File.separator + fileName);
                PageWorkBook pwb = new PageRWorkBook();

                try {
                    // Each file gets a fresh one-report workbook, with MAX_ROWS_2007 passed to the
                    // exporter report.
                    pwb.addReport(reportName, new LargeDataExcelExporterReport(rr, pageSet, ft, isPage, ExportConstants.MAX_ROWS_2007));
                    super.export(fops, pwb, false);

                    FRContext.getLogger().info("\"" + fileName + "\"" + Inter.getLocText("Finish_Export"));
                } finally{
                    // Closed even when export throws, so no file handle stays open inside the temp
                    // folder.
                    fops.close();
                }
            }
        } finally {
            // 仅在需要保留且分页已缓存时不释放
            if (!keepCallTimeLimit || !pageSet.isPageCached()) {
                pageSet.release();
            }
        }
        FRContext.getLogger().info("\"" + reportName + Inter.getLocText("Finish_Export"));
    }

    @Override
    protected void exportBook(ResultWorkBook resultWorkBook, POIWorkbookAction pwa, List paperSettingList, List<String> names, List<Report> reps, boolean needSketch) throws Exception {
        for (int r = 0; r < resultWorkBook.getReportCount(); r++) {
            Report rep = resultWorkBook.getReport(r);
            reps.add(rep);
        }
        for (int i = 0; i < resultWorkBook.getReportCount(); i++) {
            innerExportReport(reps.get(i), resultWorkBook.getReportExportAttr(), resultWorkBook.getReportName(i)
                    , (XSSFWorkbook) pwa.getWorkbook(), paperSettingList, names, i);
        }
    }

}
