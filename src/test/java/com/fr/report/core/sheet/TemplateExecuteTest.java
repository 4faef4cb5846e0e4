package com.fr.report.core.sheet;

import com.fr.base.background.ColorBackground;
import com.fr.main.impl.WorkBook;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.report.cell.CellElement;
import com.fr.report.report.ResultECReport;
import com.fr.stable.ActorFactory;
import org.junit.Test;

import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The sample templates of WEB-INF/reportlets/doc: read, written and read again to the same book; a
 * bad template refused; each calculated as its cells say.
 */
public class TemplateExecuteTest {

    // classes the samples name by class attribute (compiled with the test when the tree isn't)
    static final Class[] NAMED_IN_SAMPLES = {
            com.fr.report.worksheet.WorkSheet.class,
            com.fr.report.cell.cellattr.highlight.DefaultHighlight.class,
            com.fr.report.cell.cellattr.highlight.BackgroundHighlightAction.class,
            com.fr.report.cell.cellattr.core.group.FunctionGrouper.class,
            com.fr.data.condition.FormulaCondition.class,
            com.fr.data.impl.EmbeddedTableData.class,
            com.fr.data.impl.DBTableData.class,
            com.fr.data.impl.JDBCDatabaseConnection.class,
    };

    static File sample(String name) {
        // Tests may run from the module root or from one level below. The first root holding the
        // file wins.
        String[] roots = {"src/main/webapp", "../src/main/webapp"};
        for (int i = 0; i < roots.length; i++) {
            File f = new File(roots[i], "WEB-INF/reportlets/doc/" + name);
            if (f.exists()) {
                return f;
            }
        }
        // A missing sample fails with its name rather than returning null.
        throw new IllegalStateException("sample not found: " + name);
    }

    static WorkBook read(String name) throws Exception {
        WorkBook wb = new WorkBook();
        InputStream in = new FileInputStream(sample(name));
        try {
            // The stream is closed even when reading throws.
            wb.readStream(in);
        } finally {
            in.close();
        }
        return wb;
    }

    static ResultECReport run(WorkBook wb, Map params) {
        // Every template sheet must give one result sheet; only the first is returned.
        ResultWorkBook rb = wb.execute(params, ActorFactory.getActor("page"));
        assertEquals(wb.getReportCount(), rb.getReportCount());
        return (ResultECReport) rb.getResultReport(0);
    }

    static Object value(ResultECReport r, int column, int row) {
        CellElement ce = r.getCellElement(column, row);
        // An empty position gives null, the same as a cell whose value is null.
        return ce == null ? null : ce.getValue();
    }

    static void assertNumber(double expected, Object value) {
        assertTrue("not a number: " + value, value instanceof Number);
        // Any Number type is accepted (Integer, Double, BigDecimal), compared to within 1e-9.
        assertEquals(expected, ((Number) value).doubleValue(), 1e-9);
    }

    @Test
    public void samplesRoundTrip() throws Exception {
        String[] names = {"literal.cpt", "parameter.cpt", "sales.cpt", "dbsales.cpt"};
        for (int i = 0; i < names.length; i++) {
            WorkBook wb = read(names[i]);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            wb.export(out);
            WorkBook again = new WorkBook();
            again.readStream(new ByteArrayInputStream(out.toByteArray()));
            // The book read back must equal the one written; the first report's name is compared
            // on its own as well.
            assertEquals(names[i], wb, again);
            assertEquals(names[i], wb.getReportName(0), again.getReportName(0));
        }
    }

    @Test
    public void badTemplateIsRefused() throws Exception {
        // A wrong root, an unknown tag, a report class that isn't a report, and a row height that
        // isn't a number. Each must raise IllegalArgumentException; any other exception fails the
        // test.
        String[] bad = {
                "<Form/>",
                "<WorkBook><Bogus/></WorkBook>",
                "<WorkBook><Report class=\"java.lang.String\" name=\"x\"/></WorkBook>",
                "<WorkBook><Report name=\"x\"><RowHeight>12,abc</RowHeight></Report></WorkBook>",
        };
        for (int i = 0; i < bad.length; i++) {
            try {
                new WorkBook().readStream(new ByteArrayInputStream(bad[i].getBytes("UTF-8")));
                // fail throws an AssertionError, which the catch below doesn't take, so an
                // accepted template fails the test.
                fail("accepted: " + bad[i]);
            } catch (IllegalArgumentException expected) {
                // refused
            }
        }
    }

    @Test
    public void literalSheetKeepsItsValues() throws Exception {
        WorkBook wb = read("literal.cpt");
        ResultECReport r = run(wb, new HashMap());
        assertEquals("Name", value(r, 0, 0));
        assertEquals("Value", value(r, 1, 0));
        assertEquals("Pi", value(r, 0, 1));
        assertNumber(3.14, value(r, 1, 1));
        assertEquals("Merged", value(r, 0, 2));
        assertEquals(2, r.getCellElement(0, 2).getColumnSpan());
        // The result cell keeps the template cell's style, and the column keeps its width.
        assertEquals(wb.getTemplateElementCaseReport(0).getCellElement(0, 0).getStyle(), r.getCellElement(0, 0).getStyle());
        assertEquals(wb.getTemplateElementCaseReport(0).getColumnWidth(0), r.getColumnWidth(0));
    }

    @Test
    public void parametersAndTheirDefaults() throws Exception {
        WorkBook wb = read("parameter.cpt");
        ResultECReport r = run(wb, new HashMap());
        assertEquals("Hello World", value(r, 0, 0));
        assertNumber(20, value(r, 1, 1));
        assertNumber(30, value(r, 2, 1));

        Map p = new HashMap();
        p.put("rate", Integer.valueOf(3));
        // The key is upper case, and "Hello Ann" at A1 shows the parameter is found by it.
        p.put("NAME", "Ann");
        r = run(wb, p);
        assertEquals("Hello Ann", value(r, 0, 0));
        assertNumber(30, value(r, 1, 1));
        assertNumber(40, value(r, 2, 1));
    }

    @Test
    public void recalculatedWithOtherParameters() throws Exception {
        ResultECReport r = run(read("parameter.cpt"), new HashMap());
        Map p = new HashMap();
        p.put("rate", Integer.valueOf(5));
        p.put("name", "World");
        // The name given equals the default greeting's, so A1 keeps its text and only B2 and C2
        // count as changed.
        java.util.List changed = r.recalculate(null, p, true);
        assertNumber(50, value(r, 1, 1));
        assertNumber(60, value(r, 2, 1));
        assertEquals("Hello World", value(r, 0, 0));
        // B2 and C2 changed, A1 and A2 didn't
        assertEquals(2, changed.size());
    }

    /**
     * Regions grouped and sorted, a row per data row, the region spanning its rows, the SUM below,
     * and the highlight on the amounts of 250 and more only.
     */
    private static void checkSales(ResultECReport r) {
        // Null marks rows whose region cell is covered by the span above. East spans Anna and
        // Carl, and West spans Bob and Dora.
        String[] regions = {"East", null, "North", "West", null};
        String[] names = {"Anna", "Carl", "Eve", "Bob", "Dora"};
        double[] amounts = {300, 250, 500, 150, 90};
        for (int i = 0; i < 5; i++) {
            if (regions[i] != null) {
                assertEquals(regions[i], value(r, 0, i + 1));
            } else {
                assertNull(r.getCellElement(0, i + 1));
            }
            assertEquals(names[i], value(r, 1, i + 1));
            assertNumber(amounts[i], value(r, 2, i + 1));
            boolean red = r.getCellElement(2, i + 1).getStyle().getBackground() instanceof ColorBackground
                    && Color.RED.equals(((ColorBackground) r.getCellElement(2, i + 1).getStyle().getBackground()).getColor());
            // Red exactly when the amount is 250 or more, so Carl's 250 is highlighted and Bob's
            // 150 isn't.
            assertEquals("row " + (i + 1), amounts[i] >= 250, red);
        }
        assertEquals(2, r.getCellElement(0, 1).getRowSpan());
        assertEquals(1, r.getCellElement(0, 3).getRowSpan());
        assertEquals(2, r.getCellElement(0, 4).getRowSpan());
        assertEquals("Total", value(r, 0, 6));
        // 300 + 250 + 500 + 150 + 90 = 1290.
        assertNumber(1290, value(r, 2, 6));
        // One header row, five data rows and the total row.
        assertEquals(7, r.getRowCount());
        // Result rows 5 and 6 map back to template rows 1 (the data row) and 2 (the total row).
        assertEquals(1, r.getRowMappingArray()[5]);
        assertEquals(2, r.getRowMappingArray()[6]);
    }

    @Test
    public void dataSetSheetExpands() throws Exception {
        checkSales(run(read("sales.cpt"), new HashMap()));
    }

    @Test
    public void dottedDataSetNameNamesTheDataSetAndTheColumn() throws Exception {
        // Only this attribute pair changes, so the results must be the same as for the unchanged
        // sample.
        String xml = new String(java.nio.file.Files.readAllBytes(sample("sales.cpt").toPath()), "UTF-8")
                .replace("dsName=\"ds1\" columnName=\"NAME\"", "dsName=\"ds1.NAME\"");
        WorkBook wb = new WorkBook();
        wb.readStream(new ByteArrayInputStream(xml.getBytes("UTF-8")));
        checkSales(run(wb, new HashMap()));
    }

    @Test
    public void databaseSheetExpands() throws Exception {
        Connection db = DriverManager.getConnection("jdbc:hsqldb:mem:frsample", "SA", "");
        try {
            Statement st = db.createStatement();
            st.execute("CREATE TABLE SALES (REGION VARCHAR(10), NAME VARCHAR(10), AMOUNT INT)");
            // Rows go in as East, West, East, West, North. Expecting East, North, West shows the
            // regions sorted, with names kept in inserted order within a region.
            st.execute("INSERT INTO SALES VALUES ('East', 'Anna', 300), ('West', 'Bob', 150), ('East', 'Carl', 250), "
                    + "('West', 'Dora', 90), ('North', 'Eve', 500)");
            st.close();
            checkSales(run(read("dbsales.cpt"), new HashMap()));
        } finally {
            // The table is dropped in finally, so a rerun in the same JVM can create it again.
            Statement st = db.createStatement();
            st.execute("DROP TABLE SALES");
            st.close();
            db.close();
        }
    }

    @Test
    public void analysisModeGivesViewSheets() throws Exception {
        com.fr.main.workbook.AnalyWorkBook ab = read("sales.cpt").execute4Analysis(new HashMap());
        assertTrue(ab instanceof com.fr.main.workbook.AnalyRWorkBook);
        com.fr.report.report.AnalyECReport r = (com.fr.report.report.AnalyECReport) ab.getAnalyReport(0);
        assertEquals("East", r.getAnalyCellElement(0, 1).getValue());
        assertTrue(r.getAnalyCellElement(0, 1) instanceof com.fr.report.cell.DefaultViewCellElement);
        assertTrue(r.getAnalyCellElement(0, 1).isView());
        assertNumber(1290, value(r, 2, 6));
        // recalculated as a view sheet again
        r.recalculate(null, new HashMap());
        // After recalculation the cells are still view cells; Eve is the North row.
        assertTrue(r.getCellElement(1, 3) instanceof com.fr.report.cell.DefaultViewCellElement);
        assertEquals("Eve", value(r, 1, 3));
    }

    @Test
    public void resultBookWrittenAndReadBack() throws Exception {
        ResultWorkBook rb = read("sales.cpt").execute(new HashMap(), null);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The book from execute is a PageRWorkBook here; export returns true when written.
        assertTrue(((com.fr.main.workbook.PageRWorkBook) rb).export(out));
        com.fr.main.workbook.PageRWorkBook back = new com.fr.main.workbook.PageRWorkBook();
        back.readStream(new ByteArrayInputStream(out.toByteArray()));
        assertEquals(1, back.getReportCount());
        assertEquals("sales", back.getReportName(0));
        ResultECReport r = (ResultECReport) back.getResultReport(0);
        assertEquals("Eve", value(r, 1, 3));
        assertNumber(1290, value(r, 2, 6));
        assertNotNull(r.getCellElement(0, 1));
        // Row 2 of the region column is covered by East's span, so no element is stored there
        // after reading back.
        assertFalse(r.getCellElement(0, 2) != null);
    }
}
