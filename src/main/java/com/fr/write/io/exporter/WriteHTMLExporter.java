package com.fr.write.io.exporter;

import com.fr.base.Style;
import com.fr.form.ui.Widget;
import com.fr.io.exporter.AbstractAppExporter;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.WidgetAttrElem;
import com.fr.report.core.PackedReport;
import com.fr.report.elementcase.ElementCase;
import com.fr.report.report.Report;
import com.fr.stable.CodeUtils;
import com.fr.stable.ColumnRow;

import com.fr.web.core.ReportSessionIDInfor;

import javax.servlet.http.HttpServletRequest;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Offline fill-in (format=write_html): a zip holding one HTML page of the written book, to be
 * filled in without the server. Each sheet is a table; a cell with an editor is an input named
 * "sheetIndex-A1" holding the cell's value, the other cells show their text.
 */
public class WriteHTMLExporter extends AbstractAppExporter {

    /**
     * The name of the page in the zip.
     */
    public static final String PAGE_NAME = "write.html";

    public void export(OutputStream out, ResultWorkBook book) throws Exception {
        ZipOutputStream zip = new ZipOutputStream(out);
        zip.putNextEntry(new ZipEntry(PAGE_NAME));
        PrintWriter writer = new PrintWriter(new OutputStreamWriter(zip, "UTF-8"));
        writer.println("<!DOCTYPE html>");
        writer.println("<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\">");
        writer.println("<style>table{border-collapse:collapse}td{border:1px solid #ccc;padding:2px 4px}</style></head><body>");
        writer.println("<form name=\"offline-write\">");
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
        writer.println("</form></body></html>");
        writer.flush();
        zip.closeEntry();
        zip.finish();
        zip.flush();
    }

    /**
     * The offline fill-in of the book a write session shows (nothing for a session that has
     * expired).
     */
    public void export(OutputStream out, HttpServletRequest req, ReportSessionIDInfor session) throws Exception {
        if (session == null || session.getWorkBook2Show() == null) {
            return;
        }
        export(out, session.getWorkBook2Show());
    }

    private static ElementCase toElementCase(Report report) {
        while (report instanceof PackedReport) {
            report = ((PackedReport) report).getPackee();
        }
        return report instanceof ElementCase ? (ElementCase) report : null;
    }

    private static String cellText(CellElement cell) {
        Object value = cell.getShowValue();
        if (value == null) {
            value = cell.getValue();
        }
        if (value == null) {
            return "";
        }
        return Style.valueToText(value, cell.getStyle() == null ? null : cell.getStyle().getFormat());
    }

    private static Widget editorOf(CellElement cell) {
        if (cell instanceof WidgetAttrElem) {
            Widget w = ((WidgetAttrElem) cell).getWidget();
            return w != null && w.isEditor() ? w : null;
        }
        return null;
    }

    private static void writeTable(PrintWriter writer, ElementCase ec, int reportIndex) {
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
                while (next != null && next.getColumn() < c) {
                    next = it.hasNext() ? (CellElement) it.next() : null;
                }
                if (covered[r][c]) {
                    continue;
                }
                if (next == null || next.getColumn() != c || next.getRow() != r) {
                    writer.print("<td></td>");
                    continue;
                }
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
                String text = CodeUtils.htmlEncode(cellText(next));
                if (editorOf(next) != null) {
                    writer.print("<input name=\"" + reportIndex + "-" + ColumnRow.valueOf(c, r) + "\" value=\"" + text + "\">");
                } else {
                    writer.print(text);
                }
                writer.print("</td>");
            }
            writer.println("</tr>");
        }
        writer.println("</table>");
    }
}
