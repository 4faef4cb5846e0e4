package com.fr.io.exporter;

import com.fr.base.Style;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.report.cell.CellElement;
import com.fr.report.core.PackedReport;
import com.fr.report.elementcase.ElementCase;
import com.fr.report.report.Report;
import com.fr.stable.CodeUtils;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Iterator;

/**
 * 报表HTML导出器: 一个HTML文件, 每个报表 (sheet) 一个标题和一个表格, 单元格显示值按格式转成文字, 合并的单元格合并.
 */
public class HTMLExporter extends AbstractAppExporter {

    public void export(OutputStream out, ResultWorkBook book) throws Exception {
        PrintWriter writer = new PrintWriter(new OutputStreamWriter(out, "UTF-8"));
        writer.println("<!DOCTYPE html>");
        writer.println("<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\">");
        writer.println("<style>table{border-collapse:collapse}td{border:1px solid #ccc;padding:2px 4px}</style></head><body>");
        writeSheets(writer, book);
        writer.println("</body></html>");
        // Flushed but not closed, so out stays open for the caller.
        writer.flush();
    }

    /**
     * Each grid sheet of the book as a table under its name.
     */
    protected void writeSheets(PrintWriter writer, ResultWorkBook book) {
        // Reports that are not grids get no heading and no table. Sheet names are HTML-encoded.
        for (int i = 0; i < book.getReportCount(); i++) {
            ElementCase ec = toElementCase(book.getReport(i));
            if (ec == null) {
                continue;
            }
            writer.print("<h3>");
            writer.print(CodeUtils.htmlEncode(String.valueOf(book.getReportName(i))));
            writer.println("</h3>");
            writeTable(writer, ec, i);
        }
    }

    /**
     * What a table cell holds for the cell of sheet reportIndex: its text.
     */
    protected String cellHTML(CellElement cell, int reportIndex) {
        // Override point. The result goes into the td as is, so it must already be valid HTML.
        return CodeUtils.htmlEncode(cellText(cell));
    }

    /**
     * The grid of a calculated sheet (a packed sheet unpacked); null for a sheet that is no grid.
     */
    public static ElementCase toElementCase(Report report) {
        // Unwraps nested packed reports to any depth.
        while (report instanceof PackedReport) {
            report = ((PackedReport) report).getPackee();
        }
        return report instanceof ElementCase ? (ElementCase) report : null;
    }

    /**
     * The text a cell shows: its show value (else value) through the cell's format.
     */
    public static String cellText(CellElement cell) {
        Object value = cell.getShowValue();
        if (value == null) {
            value = cell.getValue();
        }
        if (value == null) {
            return "";
        }
        return Style.valueToText(value, cell.getStyle() == null ? null : cell.getStyle().getFormat());
    }

    private void writeTable(PrintWriter writer, ElementCase ec, int reportIndex) {
        int rowCount = ec.getRowCount();
        int columnCount = ec.getColumnCount();
        // cells covered by a merged cell are not written
        boolean[][] covered = new boolean[rowCount][columnCount];
        writer.println("<table>");
        for (int r = 0; r < rowCount; r++) {
            writer.print("<tr>");
            Iterator it = ec.getRow(r);
            CellElement next = it.hasNext() ? (CellElement) it.next() : null;
            for (int c = 0; c < columnCount; c++) {
                // This relies on getRow giving cells in column order. Cells left of c, including
                // ones already skipped by a span, are passed over.
                while (next != null && next.getColumn() < c) {
                    next = it.hasNext() ? (CellElement) it.next() : null;
                }
                // Checked after advancing, so the iterator keeps pace with c even in covered
                // columns.
                if (covered[r][c]) {
                    continue;
                }
                // A cell whose row is not r started higher up and is not written here.
                if (next != null && next.getColumn() == c && next.getRow() == r) {
                    // Spans are clipped to the grid and kept at least 1. For example, a span of 5
                    // at column 8 of 10 gives 2.
                    int colSpan = Math.max(1, Math.min(next.getColumnSpan(), columnCount - c));
                    int rowSpan = Math.max(1, Math.min(next.getRowSpan(), rowCount - r));
                    for (int y = r; y < r + rowSpan; y++) {
                        for (int x = c; x < c + colSpan; x++) {
                            covered[y][x] = true;
                        }
                    }
                    writer.print("<td");
                    if (colSpan > 1) {
                        writer.print(" colspan=\"" + colSpan + "\"");
                    }
                    if (rowSpan > 1) {
                        writer.print(" rowspan=\"" + rowSpan + "\"");
                    }
                    writer.print(">");
                    writer.print(cellHTML(next, reportIndex));
                    writer.print("</td>");
                } else {
                    // An empty td keeps the following columns in place.
                    writer.print("<td></td>");
                }
            }
            writer.println("</tr>");
        }
        writer.println("</table>");
    }
}
