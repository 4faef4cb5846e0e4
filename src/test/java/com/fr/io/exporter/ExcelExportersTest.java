package com.fr.io.exporter;

import com.fr.io.core.PageToSheetExcelExporterReport;
import com.fr.main.workbook.PageRWorkBook;
import com.fr.page.ArrayPageSet;
import com.fr.report.cell.FloatElement;
import com.fr.report.cell.DefaultPageCellElement;
import com.fr.report.worksheet.PageRWorkSheet;
import com.fr.stable.ColumnRow;
import com.fr.stable.unit.INCH;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Comment;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The Excel and CSV exports of a calculated book, read back.
 */
public class ExcelExportersTest {

    private PageRWorkBook book;

    @Before
    public void makeBook() {
        PageRWorkSheet sheet = new PageRWorkSheet();
        sheet.addCellElement(new DefaultPageCellElement(0, 0, 2, 1, "Region"));
        sheet.addCellElement(new DefaultPageCellElement(0, 1, "North"));
        sheet.addCellElement(new DefaultPageCellElement(1, 1, Double.valueOf(42)));
        sheet.addCellElement(new DefaultPageCellElement(0, 2, "a"));
        sheet.addCellElement(new DefaultPageCellElement(2, 2, "c"));
        book = new PageRWorkBook();
        book.addReport("Sales", sheet);
    }

    private static Workbook read(ByteArrayOutputStream out) throws Exception {
        return WorkbookFactory.create(new ByteArrayInputStream(out.toByteArray()));
    }

    @Test
    public void excelHoldsTheValuesOnASheetNamedAfterTheReport() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new ExcelExporter().export(out, book);
        Workbook wb = read(out);
        Sheet sheet = wb.getSheet("Sales");
        assertEquals("Region", sheet.getRow(0).getCell(0).getStringCellValue());
        assertEquals("North", sheet.getRow(1).getCell(0).getStringCellValue());
        assertEquals(42d, sheet.getRow(1).getCell(1).getNumericCellValue(), 0);
        assertEquals(1, sheet.getNumMergedRegions());
    }

    @Test
    public void xlsWhenTheXlsxClassesAreMissing() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new ExcelExporter() {
            protected boolean checkExcelExportVersion() {
                return false;
            }
        }.export(out, book);
        Workbook wb = read(out);
        assertTrue(wb instanceof HSSFWorkbook);
        Sheet sheet = wb.getSheet("Sales");
        assertEquals("North", sheet.getRow(1).getCell(0).getStringCellValue());
        assertEquals(42d, sheet.getRow(1).getCell(1).getNumericCellValue(), 0);
        assertEquals(1, sheet.getNumMergedRegions());
    }

    @Test
    public void onlyTheChosenReportsAreExported() throws Exception {
        PageRWorkSheet other = new PageRWorkSheet();
        other.addCellElement(new DefaultPageCellElement(0, 0, "x"));
        book.addReport("Costs", other);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new ExcelExporter().export(out, book, false, new int[]{1});
        Workbook wb = read(out);
        assertEquals(1, wb.getNumberOfSheets());
        assertEquals("Costs", wb.getSheetName(0));
    }

    @Test
    public void verifyCommentsReachTheXlsxCells() throws Exception {
        Map comments = new HashMap();
        comments.put(ColumnRow.valueOf(1, 1), "too large");
        ExcelExporter exporter = new ExcelExporter();
        exporter.setPostilMap(new Map[]{comments});
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        exporter.export(out, book);
        Comment comment = read(out).getSheet("Sales").getRow(1).getCell(1).getCellComment();
        assertEquals("too large", comment.getString().getString());
    }

    @Test
    public void streamedExcelHoldsTheSameValues() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new StreamExcelExporter().export(out, book);
        Sheet sheet = read(out).getSheet("Sales");
        assertEquals("North", sheet.getRow(1).getCell(0).getStringCellValue());
        assertEquals(42d, sheet.getRow(1).getCell(1).getNumericCellValue(), 0);
    }

    @Test
    public void csvKeepsEachValueInItsColumn() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new CSVExporter().export(out, book);
        String[] lines = out.toString("UTF-8").split("\r?\n");
        assertEquals("North,42", lines[1].substring(0, "North,42".length()));
        // an empty middle cell keeps its place
        assertEquals("a,,c", lines[2]);
    }

    @Test
    public void csvQuotesACellWithAQuoteOrALineBreak() throws Exception {
        PageRWorkSheet sheet = new PageRWorkSheet();
        sheet.addCellElement(new DefaultPageCellElement(0, 0, "say \"hi\""));
        sheet.addCellElement(new DefaultPageCellElement(1, 0, "two\nlines"));
        PageRWorkBook quoted = new PageRWorkBook();
        quoted.addReport("Notes", sheet);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new CSVExporter().export(out, quoted);
        assertEquals("\"say \"\"hi\"\"\",\"two\nlines\"", out.toString("UTF-8").trim());
    }

    @Test
    public void textKeepsTheFirstCellOfARowInItsColumn() throws Exception {
        PageRWorkSheet sheet = new PageRWorkSheet();
        sheet.addCellElement(new DefaultPageCellElement(0, 0, "a"));
        sheet.addCellElement(new DefaultPageCellElement(1, 0, "b"));
        sheet.addCellElement(new DefaultPageCellElement(1, 1, "c"));
        PageRWorkBook text = new PageRWorkBook();
        text.addReport("Text", sheet);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new TextExporter().export(out, text);
        assertEquals("a\tb\n\tc", out.toString().replace("\r\n", "\n"));
    }

    @Test
    public void aFloatOnALaterPageSitsWhereItIsOnThatPage() throws Exception {
        PageRWorkSheet sheet = new PageRWorkSheet();
        for (int r = 0; r < 40; r++) {
            sheet.setRowHeight(r, new INCH(0.5f));
            sheet.addCellElement(new DefaultPageCellElement(0, r, "r" + r));
        }
        FloatElement note = new FloatElement("note");
        note.setTopDistance(new INCH(0.5f * 32));
        sheet.addFloatElement(note);
        ArrayPageSet pages = new ArrayPageSet(sheet, null);
        int perPage = pages.getPage(0).getPages()[0].getRowCount();
        // the page of row 32 alone on a sheet: the float is as far down as row 32 is on that page
        PageToSheetExcelExporterReport report = new PageToSheetExcelExporterReport(pages.getPage(32 / perPage));
        report.cellIterator();
        FloatElement placed = (FloatElement) report.floatIterator().next();
        assertEquals(new INCH(0.5f * (32 % perPage)).toFU(), placed.getTopDistance().toFU());
    }
}
