package com.fr.write.io.exporter;

import com.fr.form.ui.Widget;
import com.fr.io.exporter.HTMLExporter;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.WidgetAttrElem;
import com.fr.stable.ColumnRow;

import com.fr.web.core.ReportSessionIDInfor;

import javax.servlet.http.HttpServletRequest;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Offline fill-in (format=write_html): a zip holding one HTML page of the written book, to be
 * filled in without the server. Each sheet is a table; a cell with an editor is an input named
 * "sheetIndex-A1" holding the cell's value, the other cells show their text.
 */
public class WriteHTMLExporter extends HTMLExporter {

    /**
     * The name of the page in the zip.
     */
    public static final String PAGE_NAME = "write.html";

    /**
     * The entry must be open before the HTML is written so that the page lands inside it. finish()
     * rather than close() leaves the caller's stream open, and flush() pushes the last compressed
     * bytes out.
     */
    public void export(OutputStream out, ResultWorkBook book) throws Exception {
        ZipOutputStream zip = new ZipOutputStream(out);
        zip.putNextEntry(new ZipEntry(PAGE_NAME));
        super.export(zip, book);
        zip.closeEntry();
        zip.finish();
        zip.flush();
    }

    /**
     * The offline fill-in of the book a write session shows (nothing for a session that has
     * expired).
     */
    public void export(OutputStream out, HttpServletRequest req, ReportSessionIDInfor session) throws Exception {
        // With no session, or a session with no book to show, nothing at all is written, not even
        // an empty zip.
        if (session == null || session.getWorkBook2Show() == null) {
            return;
        }
        export(out, session.getWorkBook2Show());
    }

    protected void writeSheets(PrintWriter writer, ResultWorkBook book) {
        // One form wraps every sheet, so the inputs of all sheets are sent together.
        writer.println("<form name=\"offline-write\">");
        super.writeSheets(writer, book);
        writer.println("</form>");
    }

    /**
     * A cell with an editor is an input named by sheet and cell (0-B2) holding the text.
     */
    protected String cellHTML(CellElement cell, int reportIndex) {
        String text = super.cellHTML(cell, reportIndex);
        if (editorOf(cell) == null) {
            return text;
        }
        // The name is the report index, a dash and the cell's column-row name; for report 0,
        // column 1, row 1 that gives "0-B2". The value is the text the plain export would show.
        return "<input name=\"" + reportIndex + "-" + ColumnRow.valueOf(cell.getColumn(), cell.getRow()) + "\" value=\"" + text + "\">";
    }

    /**
     * Only a WidgetAttrElem whose widget is an editor counts; other widgets, and cells with no
     * widget, are shown as plain text.
     */
    private static Widget editorOf(CellElement cell) {
        if (cell instanceof WidgetAttrElem) {
            Widget w = ((WidgetAttrElem) cell).getWidget();
            return w != null && w.isEditor() ? w : null;
        }
        return null;
    }
}
