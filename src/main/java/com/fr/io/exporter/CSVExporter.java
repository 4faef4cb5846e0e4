/*
 * Writes report cells as comma-separated text, one line per row, in the server's configured
 * charset. exportReport does the per-row work. The workbook overload walks the reports by index
 * and hands each whole to the private export, while the page-set overload sends every page that
 * ExporterUtils.support can clip. Every call writes into the same stream, so reports and pages
 * follow one another with no separator line.
 */
package com.fr.io.exporter;

import com.fr.base.ConfigManager;
import com.fr.base.FRContext;
import com.fr.base.Style;
import com.fr.io.core.ExporterUtils;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.page.ClippedPageProvider;
import com.fr.page.PageSetProvider;
import com.fr.page.PaperSettingProvider;
import com.fr.page.ReportPageProvider;
import com.fr.report.cell.CellElement;
import com.fr.report.core.ReportUtils;
import com.fr.report.elementcase.ElementGetter;
import com.fr.report.report.ECReport;
import com.fr.report.report.ResultReport;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.text.Format;
import java.util.Iterator;
import java.util.List;

/**
 * Exporter to parser a report to CSV file
 *
 */
public class CSVExporter extends AbstractAppExporter {

    public void exportReport(OutputStream out, ElementGetter reportEg, int rowFrom, int rowEnd) throws Exception {

        // Each call wraps out in a new writer that is flushed but not closed here, so the caller's
        // stream stays open for the next report.
        PrintWriter printWriter = new PrintWriter(new OutputStreamWriter(out, ConfigManager.getInstance().getServerCharset()));
        StringBuffer buffer;

        int colCount = reportEg.getColumnCount();
        int col;
        Object value;
        Format valueFormat;
        Iterator cells;
        String cellValue;
        CellElement cellEle;

        // Rows run from rowFrom inclusive to rowEnd exclusive; getRow yields only the cells that
        // exist, so missing columns are padded below.
        for (int r = rowFrom; r < rowEnd; r++) {
            buffer = new StringBuffer();
            cells = reportEg.getRow(r);
            col = 0;
            while (cells.hasNext()) {
                cellEle = (CellElement) cells.next();
                int cellCol = cellEle.getColumn();
                // Pads skipped columns with empty fields: a lone cell in column 2 of a 4-column
                // report gives ",,v,", four fields.
                for (; col < cellCol; col++) {
                    if (col != 0)
                        buffer.append(',');
                    buffer.append("");
                }
                value = cellEle.getValue();
                if (value == null) {
                    value = "";
                }
                valueFormat = cellEle.getStyle().getFormat();
                if (cellCol != 0) {
                    buffer.append(',');
                }
                cellValue = Style.valueToText(value, valueFormat);
                // Values holding a comma, a full-width comma, a quote, CR or LF are wrapped in
                // quotes with inner quotes doubled, so a"b becomes "a""b".
                if (cellValue.indexOf(",") != -1 || cellValue.indexOf("\uff0c") != -1
                        || cellValue.indexOf('"') != -1 || cellValue.indexOf('\n') != -1 || cellValue.indexOf('\r') != -1) {
                    cellValue = "\"" + cellValue.replace("\"", "\"\"") + "\"";
                }
                buffer.append(cellValue);
                col = cellCol + 1;
            }
            // Fills the row out to getColumnCount so every line has the same field count.
            for (; col < colCount; col++) {
                if (col != 0)
                    buffer.append(',');
                buffer.append("");
            }
            printWriter.println(buffer.toString());
        }
        printWriter.flush();
    }

    public void export(OutputStream out, ResultWorkBook resultWorkBook) throws Exception {
        // Paper settings are read by the same index as reports, so the list needs an entry for
        // each report.
        List psList = ReportUtils.getPaperSettingListFromWorkBook(resultWorkBook);
        ResultReport rr;
        int size = resultWorkBook.getReportCount();
        int rrCounter;
        for (rrCounter = 0; rrCounter < size; rrCounter++) {
            rr = resultWorkBook.getResultReport(rrCounter);
            PaperSettingProvider ps = (PaperSettingProvider) psList.get(rrCounter);
            export(out, rr, ps);
        }
    }

    /**
     * 导出
     *
     * @param out 输出流
     * @param rr  ResultReport
     * @throws Exception
     */
    private void export(OutputStream out, ResultReport rr, PaperSettingProvider paperSetting) throws Exception {
        // A missing report at some index is skipped instead of failing the workbook.
        if (rr == null) {
            return;
        }
        FRContext.getLogger().info("UnLayerReport start export");
        exportReport(out, (ECReport) rr, 0, ((ECReport) rr).getRowCount());
    }

    @Override
    public void export(OutputStream out, PageSetProvider provider) throws Exception {
        for (int i = 0; i < provider.size(); i++) {
            ReportPageProvider ps = provider.getPage(i);
            // Pages that support cannot turn into a clipped page are skipped; each other page is
            // written whole.
            ClippedPageProvider cp = ExporterUtils.support(ps);
            if (cp == null)
                continue;
            exportReport(out, (ElementGetter) cp, 0, ((ElementGetter) cp).getRowCount());
        }
    }

}
