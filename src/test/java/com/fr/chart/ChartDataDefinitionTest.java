package com.fr.chart;

import com.fr.base.chartdata.ChartData;
import com.fr.chart.chartdata.NormalChartData;
import com.fr.chart.chartdata.NormalReportDataDefinition;
import com.fr.chart.chartdata.ScatterChartData;
import com.fr.chart.chartdata.ScatterTableDefinition;
import com.fr.chart.chartdata.SeriesDefinition;
import com.fr.chart.chartdata.StockChartData;
import com.fr.chart.chartdata.StockTableDefinition;
import com.fr.data.impl.DBTableData;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.general.Inter;
import com.fr.script.Calculator;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * Chart data from table data (an HSQLDB table) and from cell values, with top-N filtering.
 */
public class ChartDataDefinitionTest {

    /**
     * The test and DBTableData reach the same named in-memory database through this URL, so the
     * chart data reads the tables created in setUp.
     */
    private static final String URL = "jdbc:hsqldb:mem:chartdata";

    private Connection db;

    @Before
    public void setUp() throws Exception {
        db = DriverManager.getConnection(URL, "SA", "");
        Statement st = db.createStatement();
        st.execute("CREATE TABLE POINTS (SERIES VARCHAR(10), X INT, Y INT)");
        // Series a has points (1,10), (3,30) and (5,50), totalling 90. Series b has (2,20) and
        // (4,40), totalling 60.
        st.execute("INSERT INTO POINTS VALUES ('a', 1, 10), ('b', 2, 20), ('a', 3, 30), ('b', 4, 40), ('a', 5, 50)");
        st.execute("CREATE TABLE PRICES (DAY VARCHAR(10), O DOUBLE, H DOUBLE, L DOUBLE, C DOUBLE, V INT)");
        st.execute("INSERT INTO PRICES VALUES ('mon', 10, 12, 9, 11, 100), ('tue', 11, 14, 10, 13, 150)");
        st.close();
    }

    @After
    public void tearDown() throws Exception {
        Statement st = db.createStatement();
        // Dropping the tables lets the next setUp create them again in the same named database.
        st.execute("DROP TABLE POINTS");
        st.execute("DROP TABLE PRICES");
        st.close();
        db.close();
    }

    /**
     * Each call gives the chart data its own connection settings, matching the SA user and empty
     * password that setUp uses.
     */
    private static DBTableData table(String sql) {
        JDBCDatabaseConnection connection = new JDBCDatabaseConnection();
        connection.setDriver("org.hsqldb.jdbc.JDBCDriver");
        connection.setURL(URL);
        connection.setUser("SA");
        connection.setPassword("");
        return new DBTableData(connection, sql);
    }

    @Test
    public void scatterSeriesFromAColumn() {
        ScatterTableDefinition def = new ScatterTableDefinition();
        def.setTableData(table("SELECT SERIES, X, Y FROM POINTS"));
        def.setSeriesName("SERIES");
        def.setScatterX("X");
        def.setScatterY("Y");
        // Rows are split into series by their SERIES value.
        ScatterChartData data = (ScatterChartData) def.calcu4ChartData(Calculator.createCalculator());
        assertEquals(2, data.getSeriesCount());
        assertEquals("a", data.getSeriesLabel(0));
        // Three categories matches the longest series, a, with its three points.
        assertEquals(3, data.getCategoryLabelCount());
        // series a: (1,10) (3,30) (5,50); series b: (2,20) (4,40)
        assertEquals(3, data.getXValueAt(0, 1).intValue());
        assertEquals(30, data.getValueAt(0, 1).intValue());
        assertEquals(4, data.getXValueAt(1, 1).intValue());
        // Series b has only two points, so index 2 holds no value.
        assertNull(data.getValueAt(1, 2));
    }

    @Test
    public void topNDropsTheSmallestSeriesOfTheTable() {
        ScatterTableDefinition def = new ScatterTableDefinition();
        def.setTableData(table("SELECT SERIES, X, Y FROM POINTS"));
        def.setSeriesName("SERIES");
        def.setScatterX("X");
        def.setScatterY("Y");
        def.setTopSeries(1);
        def.setDiscardOtherSeries(true);
        ChartData data = def.calcu4ChartData(Calculator.createCalculator());
        // a totals 90, b 60: only a is kept
        assertEquals(1, data.getSeriesCount());
        assertEquals("a", data.getSeriesLabel(0));
    }

    @Test
    public void stockValuesByColumn() {
        StockTableDefinition def = new StockTableDefinition();
        // ORDER BY V fixes the row order: mon (V 100) comes first and tue (V 150) second.
        def.setTableData(table("SELECT DAY, O, H, L, C, V FROM PRICES ORDER BY V"));
        def.setCateTime("DAY");
        def.setOpenString("O");
        def.setHighString("H");
        def.setLowString("L");
        def.setCloseString("C");
        def.setVolumnString("V");
        StockChartData data = (StockChartData) def.calcu4ChartData(Calculator.createCalculator());
        assertEquals(2, data.getCategoryLabelCount());
        assertEquals("tue", data.getCategoryOriginalLabel(1));
        // tue's high is 14; mon's low, checked next, is 9.
        assertEquals(14, data.getHighValue(1).intValue());
        assertEquals(9, data.getLowValue(0).intValue());
        assertEquals(150, data.getVolumn(1).intValue());
    }

    @Test
    public void topCategoriesKeepTheirOrderAndSumTheRest() {
        NormalReportDataDefinition def = new NormalReportDataDefinition();
        def.setCategoryName(new Object[]{"A", "B", "C", "D"});
        // The values are strings, read as numbers. Each category's total is the sum over both
        // series.
        def.addSeriesValue(new SeriesDefinition("s1", new Object[]{"1", "9", "5", "2"}));
        def.addSeriesValue(new SeriesDefinition("s2", new Object[]{"1", "1", "1", "8"}));
        // B and D tie at 10, and both of them are kept.
        def.setTopCate(2);
        NormalChartData data = (NormalChartData) def.calcu4ChartData(Calculator.createCalculator());
        // totals A 2, B 10, C 6, D 10: B and D stay in their order, A and C go into "other"
        assertEquals(3, data.getCategoryLabelCount());
        assertEquals("B", data.getCategoryOriginalLabel(0));
        assertEquals("D", data.getCategoryOriginalLabel(1));
        assertEquals(Inter.getLocText("ChartF-Other"), data.getCategoryOriginalLabel(2));
        // The "other" category sums A and C per series: s1 gives 1 + 5 = 6 and s2 gives 1 + 1 = 2.
        assertEquals(6, data.getValueAt(0, 2).intValue());
        assertEquals(2, data.getValueAt(1, 2).intValue());

        // With discard set, the "other" category is left out and only B and D remain.
        def.setDiscardOtherCate(true);
        data = (NormalChartData) def.calcu4ChartData(Calculator.createCalculator());
        assertEquals(2, data.getCategoryLabelCount());
    }

    @Test
    public void emptyCategoriesAreDroppedWhenAsked() {
        NormalReportDataDefinition def = new NormalReportDataDefinition();
        def.setCategoryName(new Object[]{"A", "B", "C"});
        // The empty string counts as no value, so B, which has no other series, is dropped and C
        // moves to index 1.
        def.addSeriesValue(new SeriesDefinition("s1", new Object[]{"1", "", "3"}));
        def.setDiscardNullCate(true);
        NormalChartData data = (NormalChartData) def.calcu4ChartData(Calculator.createCalculator());
        assertEquals(2, data.getCategoryLabelCount());
        assertEquals("C", data.getCategoryOriginalLabel(1));
    }
}
