/*
 * Exports a workbook as a zip of CSV files, each holding at most one million rows. Rows go through
 * the inherited row writer into the current file stream fops; count tracks the rows in that file
 * and index numbers the files, so Part_0.csv, Part_1.csv and so on are opened as each one fills.
 * All files are built in a new temporary folder under the cache directory, which is zipped into
 * out and then deleted.
 */
package com.fr.io.exporter;

import com.fr.base.FRContext;
import com.fr.base.Utils;
import com.fr.file.CacheManager;
import com.fr.io.core.ExporterUtils;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.page.ClippedPageProvider;
import com.fr.page.PageSetProvider;
import com.fr.page.PaperSettingProvider;
import com.fr.page.ReportPageProvider;
import com.fr.report.core.A.A.LargeDataSheet;
import com.fr.report.core.A.A.LargeDataPageSheet;
import com.fr.report.core.ReportUtils;
import com.fr.report.elementcase.ElementGetter;
import com.fr.report.report.ECReport;
import com.fr.report.report.ResultReport;
import com.fr.stable.StableUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;

import org.apache.tools.zip.ZipOutputStream;

/**
 * 大数据量输出CSV文件
 *
 */
public class LargeDataPageCSVExporter extends CSVExporter {
    private static final int RANDOMNUM = 1000; //随机数乘数
    private static final int MAXNUM = 1000000; //每个CSV文件的最大行数
    private int count = 0;   //处理的行数
    private int index = 0; //处理文件个数
    private String reportName;
    private FileOutputStream fops;
    private boolean isLastPage = false;

    @Override
    public void export(OutputStream out, ResultWorkBook resultWorkBook) throws Exception {
        List psList = ReportUtils.getPaperSettingListFromWorkBook(resultWorkBook);
        ResultReport rr;
        //临时文件夹
        File root = new File(CacheManager.getInstance().getCacheDirectory(), "excel-temp");
        // The folder name joins the current time and a random number below 1000; while the name is
        // taken, a new one is drawn with a counter appended.
        File temp = new File(root, "TEMP_" + System.currentTimeMillis() + "_" + (int) (Math.random() * RANDOMNUM));
        int i = 0;
        while (temp.exists()) {
            temp = new File(root, "TEMP_" + System.currentTimeMillis() + "_" + (int) (Math.random() * RANDOMNUM) + i++);
        }
        StableUtils.mkdirs(temp);
        // Also marked for deletion on exit, in case the explicit delete at the end is not reached.
        temp.deleteOnExit();
        ZipOutputStream zipOuput = new ZipOutputStream(out);
        // Entry names inside the zip are encoded as GBK.
        zipOuput.setEncoding("GBK");
        int size = resultWorkBook.getReportCount();
        int rrCounter;
        reportName="Part";
        // The first file is opened before any report, so reports keep appending to the same open
        // file until it fills.
        fops = new FileOutputStream(temp.getAbsolutePath() + File.separator + reportName + "_" + index + ".csv");
        for (rrCounter = 0; rrCounter < size; rrCounter++) {
            rr = resultWorkBook.getResultReport(rrCounter);
            PaperSettingProvider ps = (PaperSettingProvider) psList.get(rrCounter);
            export(rr, ps, temp);
        }
        // Closes the last file so its contents are on disk before zipping.
        fops.close();
        FRContext.getLogger().info("start compress files");
        Utils.zip(zipOuput, temp, null);
        zipOuput.closeEntry();
        zipOuput.close();
        FRContext.getLogger().info("complete compress files");
        StableUtils.deleteFile(temp);

    }

    /**
     * 导出
     *
     * @param rr  ResultReport
     * @throws Exception
     */
    private void export(ResultReport rr, PaperSettingProvider paperSetting, File temp) throws Exception {
        // Large-data sheets are cut into pages and written page by page; other reports are written
        // whole and count as the last page. A null report fails both instanceof tests and returns
        // in the else branch.
        if ((rr instanceof LargeDataSheet) || (rr instanceof LargeDataPageSheet)) {
            FRContext.getLogger().info("LayerReport start export");
            PageSetProvider pageSet = rr.generateReportPageSet(paperSetting).traverse4Export();
            this.export(pageSet, temp);
            pageSet.release();
        } else {
            if (rr == null) {
                return;
            }
            this.isLastPage = true;
            FRContext.getLogger().info("UnLayerReport start export");
            exportReport((ECReport) rr, temp);
        }
    }

    private void export(PageSetProvider pageSet, File temp) throws Exception {
        for (int i = 0; i < pageSet.size(); i++) {
            ReportPageProvider ps = pageSet.getPage(i);
            ClippedPageProvider cp = ExporterUtils.support(ps);
            if (cp == null) {
                continue;
            }
            // Only the final page index sets isLastPage, which stops an empty file being opened
            // after a full one.
            if (i == (pageSet.size() - 1)) {
                this.isLastPage = true;
            }
            exportReport((ElementGetter) cp, temp);
        }
    }

    private void exportReport(ElementGetter reportEg, File temp) throws Exception {
        int rowFrom = 0;
        int rowEnd = reportEg.getRowCount();
        count += reportEg.getRowCount();
        // Splits when this report overflows the current file. Example: with 900,000 rows written
        // and a 2,300,000-row report, count is 3,200,000; rows 0 to 100,000 fill the current file,
        // reportPager is (2,200,000 - 1) / 1,000,000 + 1 = 3, and new files take rows 100,000 to
        // 1,100,000, 1,100,000 to 2,100,000 and 2,100,000 to 2,300,000.
        if (count > MAXNUM) {
            rowEnd = MAXNUM - (count - (reportEg.getRowCount()));
            exportReport(fops, reportEg, rowFrom, rowEnd);
            int reportPager = (reportEg.getRowCount() - (MAXNUM - (count - (reportEg.getRowCount()))) - 1) / MAXNUM + 1;//多处理报表文件个数
            for (int i = 0; i < reportPager; i++) {
                fops.close();
                index++;
                rowFrom = MAXNUM - (count - (reportEg.getRowCount())) + i * MAXNUM;
                rowEnd = (i == reportPager - 1 ? reportEg.getRowCount() : (MAXNUM - (count - (reportEg.getRowCount())) + (i + 1) * MAXNUM));
                fops = new FileOutputStream(temp.getAbsolutePath() + File.separator + reportName + "_" + index + ".csv");
                exportReport(fops, reportEg, rowFrom, rowEnd);

            }
            // Rows in the newest file, 200,000 in the example.
            count = rowEnd - rowFrom;

        } else {
            rowEnd = reportEg.getRowCount();
            exportReport(fops, reportEg, rowFrom, rowEnd);
        }
        // A file holding exactly one million rows is closed and a new one opened, unless the last
        // page has been reached.
        if (count == MAXNUM && !isLastPage) {
            count = 0;
            fops.close();
            index++;
            fops = new FileOutputStream(temp.getAbsolutePath() + File.separator + reportName + "_" + index + ".csv");
        }
    }
}
