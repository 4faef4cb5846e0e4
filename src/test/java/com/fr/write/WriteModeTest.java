package com.fr.write;

import com.fr.data.Verifier;
import com.fr.form.ui.TextEditor;
import com.fr.main.impl.WorkBook;
import com.fr.main.workbook.WriteWorkBook;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.WriteCellElement;
import com.fr.report.report.WriteECReport;
import com.fr.report.worksheet.CalculatableResWorkSheet;
import com.fr.report.core.ReportUtils;
import com.fr.write.cal.WB;
import com.fr.stable.ActorFactory;
import com.fr.stable.ColumnRow;
import com.fr.stable.WriteActor;
import com.fr.write.main.WriteRWorkBook;
import com.fr.write.web.WriteServletTest;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The write sample (doc/write.cpt): calculated in write mode it gives write cells with their
 * editors; a written salary calculates its bonus and the total again; a negative salary is refused
 * by the verifier with its message; the submit stores the written rows in the HSQLDB table.
 */
public class WriteModeTest {

    // classes the sample names by class attribute (compiled with the test when the tree isn't)
    static final Class[] NAMED_IN_SAMPLES = {
            com.fr.report.worksheet.WorkSheet.class,
            com.fr.report.cell.cellattr.core.group.FunctionGrouper.class,
            com.fr.data.impl.DBTableData.class,
            com.fr.data.impl.NameDatabaseConnection.class,
            com.fr.report.write.ReportWriteAttr.class,
            com.fr.report.write.BuiltInSQLSubmiter.class,
            com.fr.report.write.ValueVerifier.class,
    };

    private Connection db;

    @Before
    public void setUp() throws Exception {
        db = WriteServletTest.staff("frwrite");
        ActorFactory.registerActor("write", new WriteActor());
    }

    @After
    public void tearDown() throws Exception {
        Statement st = db.createStatement();
        st.execute("DROP TABLE STAFF");
        st.close();
        db.close();
    }

    private static WorkBook read(String name) throws Exception {
        String[] roots = {"src/main/webapp", "../src/main/webapp"};
        for (int i = 0; i < roots.length; i++) {
            File f = new File(roots[i], "WEB-INF/reportlets/doc/" + name);
            if (f.exists()) {
                WorkBook wb = new WorkBook();
                InputStream in = new FileInputStream(f);
                try {
                    wb.readStream(in);
                } finally {
                    in.close();
                }
                return wb;
            }
        }
        throw new IllegalStateException("sample not found: " + name);
    }

    private static double number(WriteECReport r, int column, int row) {
        Object v = r.getCellElement(column, row).getValue();
        if (v instanceof com.fr.base.Formula) {
            v = ((com.fr.base.Formula) v).getResult();
        }
        assertTrue("not a number: " + v, v instanceof Number);
        return ((Number) v).doubleValue();
    }

    @Test
    public void writeVerifyAndSubmit() throws Exception {
        WorkBook template = read("write.cpt");
        WriteWorkBook book = template.execute4Write(new HashMap());
        assertTrue(book instanceof WriteRWorkBook);
        WriteECReport r = book.getWriteReport(0);

        // one row a staff member, the editors kept
        WriteCellElement name = r.getWriteCellElement(1, 1);
        assertEquals("Anna", name.getValue());
        assertTrue(name.getWidget() instanceof TextEditor);
        assertEquals("Bob", r.getCellElement(1, 2).getValue());
        assertEquals(10, number(r, 3, 1), 1e-9);
        // the bonus keeps its formula (as the copy names its cells) for the browser
        assertTrue(r.getCellElement(3, 2).getValue() instanceof com.fr.base.ResultFormula);
        assertTrue(((com.fr.base.ResultFormula) r.getCellElement(3, 2).getValue()).getTransferContent(),
                ((com.fr.base.ResultFormula) r.getCellElement(3, 2).getValue()).getTransferContent().indexOf("C3") >= 0);
        assertEquals("SUM(C2:C3)", ((com.fr.base.ResultFormula) r.getCellElement(2, 3).getValue()).getTransferContent());
        assertEquals(300, number(r, 2, 3), 1e-9);

        // a written salary: its bonus and the total follow
        List changed = ((CalculatableResWorkSheet) r).recalculateCertainCell(ColumnRow.valueOf(2, 1), Integer.valueOf(150), new HashMap());
        assertTrue(changed.contains(r.getCellElement(3, 1)));
        assertEquals(15, number(r, 3, 1), 1e-9);
        assertEquals(20, number(r, 3, 2), 1e-9);
        assertEquals(350, number(r, 2, 3), 1e-9);

        // a negative salary is refused with the verifier's message
        ((CalculatableResWorkSheet) r).recalculateCertainCell(ColumnRow.valueOf(2, 2), Integer.valueOf(-5), new HashMap());
        Verifier[] failed = r.checkVerifiers();
        assertEquals(1, failed.length);
        assertEquals("A salary can't be negative", failed[0].getMessage());

        // a value written straight into the cell (as the web write does) counts after recalculate
        CellElement bob = r.getCellElement(2, 2);
        bob.setValue(Integer.valueOf(250));
        r.recalculate(null, new HashMap());
        assertEquals(0, r.checkVerifiers().length);
        assertEquals(400, number(r, 2, 3), 1e-9);

        // a row appended under Bob and filled in; Anna's row deleted
        WB sheet = (WB) r;
        List added = sheet.appendRow(2);
        assertEquals(4, added.size());
        assertEquals("Total", r.getCellElement(1, 4).getValue());
        sheet.recalculateCertainCell(ColumnRow.valueOf(0, 3), Integer.valueOf(3), new HashMap());
        sheet.recalculateCertainCell(ColumnRow.valueOf(1, 3), "Carl", new HashMap());
        sheet.recalculateCertainCell(ColumnRow.valueOf(2, 3), Integer.valueOf(300), new HashMap());
        assertEquals(30, number(r, 3, 3), 1e-9);
        assertEquals(700, number(r, 2, 4), 1e-9);
        sheet.deleteRow(1, true);
        assertEquals(550, number(r, 2, 4), 1e-9);

        // the submit stores the written rows and deletes the deleted one
        r.getWriteCellElement(1, 2).setValue("Bobby");
        ReportUtils.submit(book, template, new HashMap());
        Statement st = db.createStatement();
        ResultSet rs = st.executeQuery("SELECT ID, NAME, SALARY FROM STAFF ORDER BY ID");
        StringBuilder sb = new StringBuilder();
        while (rs.next()) {
            sb.append(rs.getInt(1)).append('=').append(rs.getString(2)).append(':').append(rs.getInt(3)).append(';');
        }
        st.close();
        assertEquals("2=Bobby:250;3=Carl:300;", sb.toString());
    }

    @Test
    public void uploadedExcelFillsTheEditors() throws Exception {
        WorkBook template = read("write.cpt");
        WriteWorkBook book = template.execute4Write(new HashMap());
        // the uploaded file as a book: new salaries where the editors are, a value where none is
        WorkBook excel = new WorkBook();
        com.fr.report.worksheet.WorkSheet sheet = new com.fr.report.worksheet.WorkSheet();
        sheet.addCellElement(new com.fr.report.cell.DefaultTemplateCellElement(2, 1, Integer.valueOf(500)));
        sheet.addCellElement(new com.fr.report.cell.DefaultTemplateCellElement(2, 2, Integer.valueOf(700)));
        sheet.addCellElement(new com.fr.report.cell.DefaultTemplateCellElement(3, 1, Integer.valueOf(99)));
        excel.addReport("staff", sheet);
        com.fr.io.importer.ExcelReportImporter.importExcel2Book(book, template, excel, new HashMap(), true);
        WriteECReport r = book.getWriteReport(0);
        assertEquals(500, number(r, 2, 1), 1e-9);
        assertEquals(70, number(r, 3, 2), 1e-9);
        assertEquals(1200, number(r, 2, 3), 1e-9);
        // the bonus has no editor: it keeps its formula's value
        assertEquals(50, number(r, 3, 1), 1e-9);

        // a sheet of another name is refused when names are checked
        WorkBook other = new WorkBook();
        other.addReport("other", new com.fr.report.worksheet.WorkSheet());
        try {
            com.fr.io.importer.ExcelReportImporter.importExcel2Book(book, template, other, new HashMap(), true);
            org.junit.Assert.fail("imported a sheet of another name");
        } catch (com.fr.io.importer.WriteExcelImportException expected) {
            assertTrue(expected.getMessage().indexOf("staff") >= 0);
        }
    }

    @Test
    public void aFormulaWrittenOverKeepsTheWrittenValue() throws Exception {
        WriteECReport r = read("write.cpt").execute4Write(new HashMap()).getWriteReport(0);
        CalculatableResWorkSheet sheet = (CalculatableResWorkSheet) r;
        sheet.recalculateCertainCell(ColumnRow.valueOf(3, 1), Integer.valueOf(99), new HashMap());
        List changed = sheet.recalculateCertainCell(ColumnRow.valueOf(2, 1), Integer.valueOf(400), new HashMap());
        assertEquals(99, number(r, 3, 1), 1e-9);
        assertEquals(20, number(r, 3, 2), 1e-9);
        assertEquals(600, number(r, 2, 3), 1e-9);
        // the written cell first, then the total; the bonus written over doesn't change
        assertEquals(r.getCellElement(2, 1), changed.get(0));
        assertTrue(changed.contains(r.getCellElement(2, 3)));
        assertTrue(!changed.contains(r.getCellElement(3, 1)));
        // a place where no cell is changes nothing
        assertTrue(sheet.recalculateCertainCell(ColumnRow.valueOf(9, 9), "x", new HashMap()).isEmpty());
    }
}
