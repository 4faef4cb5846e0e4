package com.fr.io.exporter;

import com.fr.main.workbook.PageRWorkBook;
import com.fr.report.cell.DefaultPageCellElement;
import com.fr.report.worksheet.PageRWorkSheet;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The HTML and Word exports of a calculated book: one table a sheet with the cells' values.
 */
public class TableExportersTest {

    private PageRWorkBook book;

    @Before
    public void makeBook() {
        PageRWorkSheet sheet = new PageRWorkSheet();
        // The arguments are column, row, then column span and row span: "Region" covers columns 0
        // and 1 of row 0.
        sheet.addCellElement(new DefaultPageCellElement(0, 0, 2, 1, "Region"));
        sheet.addCellElement(new DefaultPageCellElement(0, 1, "North"));
        sheet.addCellElement(new DefaultPageCellElement(1, 1, Integer.valueOf(42)));
        // Column 0 of row 2 stays empty. The "<" checks that text is escaped.
        sheet.addCellElement(new DefaultPageCellElement(1, 2, "a<b"));
        book = new PageRWorkBook();
        book.addReport("Sales", sheet);
    }

    @Test
    public void htmlHoldsEachCellOnceMergedCellsSpanning() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new HTMLExporter().export(out, book);
        String html = out.toString("UTF-8");
        assertTrue(html, html.contains("<h3>Sales</h3>"));
        // the merged title spans both columns, so its row has one cell
        assertTrue(html, html.contains("<tr><td colspan=\"2\">Region</td></tr>"));
        assertTrue(html, html.contains("<tr><td>North</td><td>42</td></tr>"));
        // an empty cell keeps its place; text is escaped
        assertTrue(html, html.contains("<tr><td></td><td>a&lt;b</td></tr>"));
    }

    @Test
    public void wordHoldsATableOfTheCells() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new WordExporter().export(out, book);
        XWPFDocument doc = new XWPFDocument(new ByteArrayInputStream(out.toByteArray()));
        // The sheet's name is the first paragraph, ahead of its table.
        assertEquals("Sales", doc.getParagraphs().get(0).getText());
        XWPFTable table = doc.getTables().get(0);
        // Three rows: the merged title is one row, not one per column.
        assertEquals(3, table.getNumberOfRows());
        assertEquals("Region", table.getRow(0).getCell(0).getText());
        assertEquals("North", table.getRow(1).getCell(0).getText());
        assertEquals("42", table.getRow(1).getCell(1).getText());
        // Word keeps the text as it is, unescaped, unlike the HTML.
        assertEquals("a<b", table.getRow(2).getCell(1).getText());
    }

    @Test
    public void cptIsTheBookAsXML() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new CPTExporter().export(out, book);
        String xml = out.toString("UTF-8");
        assertTrue(xml, xml.contains("North"));
        // parse throws if the CPT is not well-formed XML.
        javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(out.toByteArray()));
    }
}
