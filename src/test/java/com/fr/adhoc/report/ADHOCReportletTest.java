package com.fr.adhoc.report;

import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.base.LocalEnv;
import com.fr.chart.chartattr.ChartCollection;
import com.fr.chart.chartdata.NormalChartData;
import com.fr.data.impl.EmbeddedTableData;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.file.DatasourceManager;
import com.fr.main.TemplateWorkBook;
import com.fr.main.impl.WorkBook;
import com.fr.report.cell.CellElement;
import com.fr.report.report.ResultECReport;
import com.fr.script.Calculator;
import com.fr.stable.ActorFactory;
import com.fr.stable.CodeUtils;
import com.fr.web.core.Reportlet;
import com.fr.web.request.ReportletRequest;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Behind the BS_DESIGNER gate: the reportlet "adhocreport" (the generator AdhocPlate registers)
 * builds the book a config describes, and the book calculates to the figures the config implies.
 */
public class ADHOCReportletTest {

    private static final String URL = "jdbc:hsqldb:mem:adhocsales";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Connection db;

    @Before
    public void setUp() throws Exception {
        // A fresh environment in a temporary folder for each test.
        FRContext.setCurrentEnv(new LocalEnv(folder.newFolder("env").getAbsolutePath()));
        // a server data set in memory
        List rows = new ArrayList();
        // Sums by region: East 300 + 250 = 550, West 150 + 90 = 240, North 500; in all, 1290.
        rows.add(new Object[]{"East", "Anna", Integer.valueOf(300)});
        rows.add(new Object[]{"West", "Bob", Integer.valueOf(150)});
        rows.add(new Object[]{"East", "Carl", Integer.valueOf(250)});
        rows.add(new Object[]{"West", "Dora", Integer.valueOf(90)});
        rows.add(new Object[]{"North", "Eve", Integer.valueOf(500)});
        EmbeddedTableData td = new EmbeddedTableData();
        td.addColumnNameAndData(new String[]{"REGION", "NAME", "AMOUNT"}, rows, "sales");
        DatasourceManager.getInstance().putTableData("sales", td);
        // and a database on a named connection
        db = DriverManager.getConnection(URL, "SA", "");
        Statement st = db.createStatement();
        st.execute("CREATE TABLE QSALES (REGION VARCHAR(10), QUARTER VARCHAR(4), AMOUNT INT)");
        // By region and quarter: East Q1 100 + 20 = 120, East Q2 50, West Q1 30, West Q2 5.
        st.execute("INSERT INTO QSALES VALUES ('East', 'Q1', 100), ('East', 'Q2', 50), ('West', 'Q1', 30), "
                + "('East', 'Q1', 20), ('West', 'Q2', 5)");
        st.close();
        JDBCDatabaseConnection connection = new JDBCDatabaseConnection();
        connection.setDriver("org.hsqldb.jdbc.JDBCDriver");
        connection.setURL(URL);
        connection.setUser("SA");
        DatasourceManager.getInstance().putConnection("qsales", connection);
    }

    @After
    public void tearDown() throws Exception {
        Statement st = db.createStatement();
        // The in-memory database lives on in the JVM after its connection closes, so the table is
        // dropped to let the next setUp create it again.
        st.execute("DROP TABLE QSALES");
        st.close();
        db.close();
    }

    private static ResultECReport run(final Map params) throws Exception {
        Reportlet reportlet = AdhocReportletGenerator.getInstance().generate("adhocreport");
        TemplateWorkBook book = reportlet.createReport(new ReportletRequest() {
            public Object getParameter(String name) {
                return params.get(name);
            }
        });
        // Executed by the "page" actor; the generated book has a single report, index 0.
        return (ResultECReport) ((WorkBook) book).execute(new HashMap(), ActorFactory.getActor("page")).getResultReport(0);
    }

    private static ResultECReport config(String json) throws Exception {
        Map params = new HashMap();
        // The config is passed encoded; the unreadable case below passes a raw string instead.
        params.put("adhocconfig", CodeUtils.cjkEncode(json));
        return run(params);
    }

    private static Object value(ResultECReport r, int column, int row) {
        CellElement ce = r.getCellElement(column, row);
        Object v = ce == null ? null : ce.getValue();
        // A formula cell is compared by its result, not by the formula.
        return v instanceof Formula ? ((Formula) v).getResult() : v;
    }

    private static void assertNumber(double expected, Object value) {
        assertTrue("not a number: " + value, value instanceof Number);
        // Any Number type passes, since sums may come back as Integer or Double.
        assertEquals(expected, ((Number) value).doubleValue(), 1e-9);
    }

    @Test
    public void simpleReportGroupsAndSums() throws Exception {
        ResultECReport r = config("{\"reporttype\":0,\"tabledata\":{\"type\":0,\"dbTableDataName\":\"sales\"},"
                + "\"groups\":[{\"name\":\"REGION\"}],\"summaries\":[{\"name\":\"AMOUNT\",\"funname\":\"sum\"}],"
                + "\"addcolumns\":[{\"name\":\"Double\",\"type\":0,\"value\":{\"type\":2,\"colnames\":[\"AMOUNT\"],"
                + "\"isUseNumber\":true,\"number\":\"2\"}}],\"chart\":{\"chartContent\":0,\"chartType\":0}}");
        // Row 0 is the header; groups follow in the order they first appear: East, West, North.
        assertEquals("REGION", value(r, 0, 0));
        assertEquals("AMOUNT", value(r, 1, 0));
        assertEquals("Double", value(r, 2, 0));
        assertEquals("East", value(r, 0, 1));
        assertNumber(550, value(r, 1, 1));
        // The added column is AMOUNT × 2: 550 × 2 = 1100, and 1290 × 2 = 2580 in the total row.
        assertNumber(1100, value(r, 2, 1));
        assertEquals("West", value(r, 0, 2));
        assertNumber(240, value(r, 1, 2));
        assertEquals("North", value(r, 0, 3));
        assertNumber(500, value(r, 1, 3));
        // the total row
        assertNumber(1290, value(r, 1, 4));
        assertNumber(2580, value(r, 2, 4));
        // the column chart under it: the sums by region
        ChartCollection charts = (ChartCollection) r.getFloatElement("ADHOCChart").getValue();
        NormalChartData data = (NormalChartData) charts.getSelectedChart().calculateChartData(Calculator.createCalculator());
        // One category per region, in group order, so index 1 is West and series 0 holds its 240.
        assertEquals(3, data.getCategoryLabelCount());
        assertEquals("West", data.getCategoryOriginalLabel(1));
        assertNumber(240, data.getValueAt(0, 1));
        // The painter draws at the asked size, 400 wide.
        assertEquals(400, charts.createChartPainterJustTableDataAndDealFormual(Calculator.createCalculator(), 400, 300)
                .toFloatImage(400, 300, 96).getWidth());
    }

    @Test
    public void crossedReportMeetsRowsAndColumns() throws Exception {
        ResultECReport r = config("{\"reporttype\":1,\"tabledata\":{\"type\":1,\"dbConnectionName\":\"qsales\","
                + "\"query\":\"SELECT * FROM QSALES\"},\"rowgroups\":[{\"name\":\"REGION\"}],"
                + "\"colgroups\":[{\"name\":\"QUARTER\"}],\"summaries\":[{\"name\":\"AMOUNT\",\"funname\":\"sum\"}]}");
        // Quarters run across row 0; regions start at row 2 in column 0.
        assertEquals("Q1", value(r, 1, 0));
        assertEquals("Q2", value(r, 2, 0));
        assertEquals("East", value(r, 0, 2));
        assertEquals("West", value(r, 0, 3));
        assertNumber(120, value(r, 1, 2));
        assertNumber(50, value(r, 2, 2));
        assertNumber(30, value(r, 1, 3));
        assertNumber(5, value(r, 2, 3));
    }

    @Test
    public void detailReportListsTheRowsOfAGroup() throws Exception {
        Map params = new HashMap();
        params.put("type", "detail");
        params.put("detailconfig", CodeUtils.cjkEncode("{\"tabledata\":{\"type\":0,\"dbTableDataName\":\"sales\"},"
                + "\"columns\":[\"NAME\",\"AMOUNT\"],\"filter\":{\"REGION\":\"East\"}}"));
        ResultECReport r = run(params);
        // Only the East rows, Anna and Carl, with the asked columns; row 3 stays empty.
        assertEquals("NAME", value(r, 0, 0));
        assertEquals("Anna", value(r, 0, 1));
        assertNumber(300, value(r, 1, 1));
        assertEquals("Carl", value(r, 0, 2));
        assertNumber(250, value(r, 1, 2));
        assertNull(value(r, 0, 3));
    }

    @Test
    public void configWithoutTypeSortedAndUnreadable() throws Exception {
        // With no reporttype the layout is the simple one: groups in column 0, East, West, North
        // from row 1.
        ResultECReport r = config("{\"tabledata\":{\"type\":0,\"dbTableDataName\":\"sales\"},"
                + "\"groups\":[{\"name\":\"REGION\"}],\"summaries\":[{\"name\":\"AMOUNT\",\"funname\":\"count\"}],"
                + "\"showtotal\":false}");
        assertEquals("West", value(r, 0, 2));
        // count gives the number of rows: West has Bob and Dora (2), North only Eve (1).
        assertNumber(2, value(r, 1, 2));
        assertNumber(1, value(r, 1, 3));
        // showtotal false leaves no total row under the last group.
        assertNull(value(r, 1, 4));
        // sorted down by the region (sortType 1)
        r = config("{\"tabledata\":{\"type\":0,\"dbTableDataName\":\"sales\"},"
                + "\"groups\":[{\"name\":\"REGION\",\"sort\":{\"sortType\":1,\"formula\":\"\"}}],"
                + "\"summaries\":[{\"name\":\"AMOUNT\",\"funname\":\"sum\"}]}");
        // sortType 1 orders the regions descending: West, North, East.
        assertEquals("West", value(r, 0, 1));
        assertEquals("North", value(r, 0, 2));
        assertEquals("East", value(r, 0, 3));

        final Map params = new HashMap();
        // Not encoded and not JSON, so the config can't be read and createReport returns null.
        params.put("adhocconfig", "{not json");
        Reportlet reportlet = AdhocReportletGenerator.getInstance().generate("AdhocReport");
        assertNull(reportlet.createReport(new ReportletRequest() {
            public Object getParameter(String name) {
                return params.get(name);
            }
        }));
    }
}
