package com.fr.io.exporter;

import com.fr.main.workbook.ResultWorkBook;
import com.fr.report.cell.CellElement;
import com.fr.report.elementcase.ElementCase;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.apache.poi.xwpf.usermodel.XWPFTableRow;

import java.io.OutputStream;
import java.util.Iterator;

/**
 * 报表Word导出器 (Office Open XML, .docx): 每个报表 (sheet) 一个标题和一个表格, 单元格写显示的文字;
 * 合并的单元格写在它的左上格.
 */
public class WordExporter extends AbstractAppExporter {

    /**
     * Reports that aren't element cases, or have no rows or columns, are skipped with no title.
     */
    public void export(OutputStream out, ResultWorkBook book) throws Exception {
        XWPFDocument document = new XWPFDocument();
        for (int i = 0; i < book.getReportCount(); i++) {
            ElementCase ec = HTMLExporter.toElementCase(book.getReport(i));
            if (ec == null || ec.getRowCount() == 0 || ec.getColumnCount() == 0) {
                continue;
            }
            XWPFParagraph title = document.createParagraph();
            XWPFRun run = title.createRun();
            run.setBold(true);
            run.setText(String.valueOf(book.getReportName(i)));
            writeTable(document, ec);
        }
        // With every report skipped, an empty paragraph is added so the written document still has
        // a body element.
        if (document.getBodyElements().isEmpty()) {
            document.createParagraph();
        }
        document.write(out);
        out.flush();
    }

    private void writeTable(XWPFDocument document, ElementCase ec) {
        int rowCount = ec.getRowCount();
        int columnCount = ec.getColumnCount();
        // The table is made at full size up front and cells are filled by position. Cells with no
        // element stay empty.
        XWPFTable table = document.createTable(rowCount, columnCount);
        for (int r = 0; r < rowCount; r++) {
            XWPFTableRow row = table.getRow(r);
            Iterator it = ec.getRow(r);
            while (it.hasNext()) {
                CellElement cell = (CellElement) it.next();
                // Only cells whose own row is r and whose column fits the table are written. A
                // merged cell is thus written once, at its top-left.
                if (cell.getRow() != r || cell.getColumn() < 0 || cell.getColumn() >= columnCount) {
                    continue;
                }
                row.getCell(cell.getColumn()).setText(HTMLExporter.cellText(cell));
            }
        }
    }
}
