/*
 * Writes a result workbook as plain text, one report after another into the same stream. The
 * workbook form unwraps each report down to its innermost packed report and pairs it with that
 * report's paper setting. Large-data reports are paginated and written page by page through the
 * page-set form, while other reports have their cells written directly. writeCells turns a cell
 * iterator into tab-separated lines, one line per row. A cell whose row is not higher than the
 * current one is added to the current line.
 */
package com.fr.io.exporter;

import com.fr.base.Style;
import com.fr.io.core.ExporterUtils;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.page.ClippedPageProvider;
import com.fr.page.PageSetProvider;
import com.fr.page.PaperSettingProvider;
import com.fr.report.cell.CellElement;
import com.fr.report.core.A.A.LargeDataSheet;
import com.fr.report.core.A.A.LargeDataPageSheet;
import com.fr.report.core.PackedReport;
import com.fr.report.core.ReportUtils;
import com.fr.report.report.ResultECReport;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.List;

/**
 * 导出纯文本格式.
 * 
 *
 */
public class TextExporter extends AbstractAppExporter {
    /**
     * 导出结果助手.
     *
     * @param outputStream 输出流
     */
    public void export(OutputStream outputStream, ResultWorkBook result) throws Exception {
        if(result == null){
            throw new Exception("Report can not be null!");
        }
        // Settings are read by report index, so the list needs one entry per report.
        List paperSettingList = ReportUtils.getPaperSettingListFromWorkBook(result);
        for(int i = 0; i < result.getReportCount(); i++){
            ResultECReport res = (ResultECReport) result.getResultReport(i);
            // The loop unwraps nested packs until it reaches a report that is not a PackedReport.
            while(res instanceof PackedReport) {
                res = (ResultECReport) ((PackedReport) res).getPackee();
            }
            export(outputStream, res, (PaperSettingProvider) paperSettingList.get(i));
        }
    }

    private void export(OutputStream outputStream, ResultECReport res, PaperSettingProvider paperSettingProvider) throws Exception {
        if(res == null){
            throw new Exception("Report can not be null!");
        }

        //层式报表先分页再导出
        if (res instanceof LargeDataSheet || res instanceof LargeDataPageSheet) {
            // Large-data reports are paginated first, and their text comes from each clipped
            // page's cells.
            PageSetProvider pageSet = res.generateReportPageSet(paperSettingProvider).traverse4Export();
            
            export(outputStream, pageSet);
            
            pageSet.release();
        } else {
            // The writer uses the platform default charset and is flushed but not closed, so the
            // stream stays open for the next report.
            PrintWriter out = new PrintWriter(new OutputStreamWriter(outputStream));
            writeCells(out, res.cellIterator());
            out.flush();
        }
    }
    
    private void writeCells(PrintWriter out, Iterator it) {
        // row and col start at 0, so cells of row 0 add to the first line without printing an
        // empty line first.
        int col = 0;
        int row = 0;
        StringBuffer line = new StringBuffer();
        while (it.hasNext()) {
            CellElement cellElement = (CellElement) it.next();
            Object value = cellElement.getValue();
            // A null value becomes a single space before it is formatted.
            if (value == null) {
                value = " ";
            }
            String text = Style.valueToText(value, cellElement.getStyle().getFormat());
            // Cells (0,0) "a", (0,2) "b" and (1,1) "c" give the line "a" tab tab "b", then the
            // line tab "c".
            int rCol = cellElement.getColumn();
            int rRow = cellElement.getRow();

            // A higher row prints the finished line and starts a new one with this cell; column
            // gaps before its first cell are padded with tabs.
            if (rRow > row) {
                if (line != null) {
                    out.println(line.toString());
                }
                row = rRow;
                col = 0;
                line = new StringBuffer();
                for (; col < rCol; col++) {
                    line.append('\t');
                }
                line.append(text);
                col = rCol;
                continue;
            }
            // Tabs are added from the previous cell's column, so neighbouring cells are one tab
            // apart and each skipped column adds another.
            for (; col < rCol; col++) {
                line.append('\t');
            }
            line.append(text);
            col = rCol;
        }
        // The last line is printed without a line break, so text that follows starts on that same
        // line.
        if (line != null) {
            out.print(line.toString());
        }
    }

    /**
     * 导出
     * 
     * @param outputStream 输出流
     * @param pages 页面集合.
     * @throws Exception 导出时可能发生的各类异常
     */
    @Override
    public void export(OutputStream outputStream, PageSetProvider pages) throws Exception {
        if(pages == null){
            throw new Exception("Error! pages is null");
        }

        for (int i = 0; i < pages.size(); i++) {
            // support may return null for a page, which the check below handles.
            ClippedPageProvider tp = ExporterUtils.support(pages.getPage(i));
            if (tp == null) {
                // A page that cannot be clipped is skipped; the pages after it are still exported.
                continue;
            }
            // A new writer wraps the stream for each page and is flushed after it, so pages appear
            // in order.
            PrintWriter out = new PrintWriter(new OutputStreamWriter(outputStream));
            if (tp != null) {
                writeCells(out, tp.cellIterator());
                // The first println ends the page's last line, which writeCells leaves open, and
                // the next three leave three blank lines between pages.
                out.println();
                out.println();
                out.println();
                out.println();
            }
            out.flush();
        }
    }
}
