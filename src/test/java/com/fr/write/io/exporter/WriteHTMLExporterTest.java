package com.fr.write.io.exporter;

import com.fr.form.ui.ComboBox;
import com.fr.main.workbook.PageRWorkBook;
import com.fr.report.cell.DefaultWriteCellElement;
import com.fr.report.worksheet.PageRWorkSheet;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Offline fill-in behind the OFFLINE_WRITE licence gate: the exported zip holds one page whose
 * cells with an editor are inputs named by sheet and cell, the others plain text.
 */
public class WriteHTMLExporterTest {

    @Test
    public void editorCellsBecomeInputs() throws Exception {
        PageRWorkSheet sheet = new PageRWorkSheet();
        sheet.addCellElement(new DefaultWriteCellElement(0, 0, "Name"));
        DefaultWriteCellElement edited = new DefaultWriteCellElement(1, 0, "Anna \"A\"");
        edited.setWidget(new ComboBox());
        sheet.addCellElement(edited);
        PageRWorkBook book = new PageRWorkBook();
        book.addReport("people", sheet);

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new WriteHTMLExporter().export(out, book);

        ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(out.toByteArray()));
        ZipEntry entry = zip.getNextEntry();
        assertEquals(WriteHTMLExporter.PAGE_NAME, entry.getName());
        String page = new String(zip.readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(page, page.contains("<h3>people</h3>"));
        assertTrue(page, page.contains("<td>Name</td>"));
        assertTrue(page, page.contains("<input name=\"0-B1\" value=\"Anna &quot;A&quot;\">"));
        assertFalse(page, page.contains("name=\"0-A1\""));
    }
}
