package com.fr.data.impl;

import com.fr.data.AbstractTableDataSource;
import com.fr.general.data.DataModel;
import com.fr.script.Calculator;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * A tree data set over a department table: each row's parent from the parent-id column, or from the
 * code prefix when there is no parent column.
 */
public class RecursionTableDataTest {

    /**
     * An in-memory database. setUp creates DEPT and tearDown drops it, so every test starts from
     * the same four rows.
     */
    private static final String URL = "jdbc:hsqldb:mem:recursion";

    private Connection db;

    @Before
    public void setUp() throws Exception {
        db = DriverManager.getConnection(URL, "SA", "");
        Statement st = db.createStatement();
        st.execute("CREATE TABLE DEPT (ID INT, PID INT, CODE VARCHAR(10), NAME VARCHAR(20))");
        st.execute("INSERT INTO DEPT VALUES (1, NULL, '01', 'Head office'), (2, 1, '0101', 'Sales'), "
                + "(3, 1, '0102', 'IT'), (4, 3, '010201', 'Support')");
        st.close();
    }

    @After
    public void tearDown() throws Exception {
        db.createStatement().execute("DROP TABLE DEPT");
        db.close();
    }

    /**
     * Data sets open their own connection to the same in-memory database that db holds open.
     */
    private static JDBCDatabaseConnection connection() {
        JDBCDatabaseConnection connection = new JDBCDatabaseConnection();
        connection.setDriver("org.hsqldb.jdbc.JDBCDriver");
        connection.setURL(URL);
        connection.setUser("SA");
        return connection;
    }

    @Test
    public void levelsFromParentColumnAndFromCodes() throws Exception {
        RecursionTableData tree = new RecursionTableData();
        tree.setCon(connection());
        tree.setQuery("SELECT ID, PID, CODE, NAME FROM DEPT ORDER BY ID");
        tree.setMarkFields("ID");
        tree.setParentmarkFields("PID");
        RecursionDataModel model = (RecursionDataModel) tree.createDataModel(Calculator.createCalculator());
        // Mark fields given by column name resolve to indexes: ID is 0 and PID is 1.
        assertEquals(0, model.getMarkField());
        assertEquals(1, model.getParentMarkField());
        assertEquals(0, tree.getMarkFieldIndex());
        assertEquals(1, tree.getParentmarkFieldIndex());
        assertNull(model.getParentValue(0));
        // Row 0 has a NULL PID, so it has no parent. Row 3 (id 4) has PID 3, and the parent value
        // comes back as the string "3".
        assertEquals("3", model.getParentValue(3));
        model.release();

        // a data set of the template, codes only: the parent is the longest shorter code it begins with
        AbstractTableDataSource source = new AbstractTableDataSource() {
        };
        source.putTableData("dept", new DBTableData(connection(), "SELECT CODE, NAME FROM DEPT ORDER BY ID"));
        RecursionTableData codes = new RecursionTableData();
        codes.setTableDataSource(source);
        codes.setOriginalTableDataName("dept");
        // "0" is taken as a column index (CODE). An empty parent field means there is no parent
        // column, so getParentMarkField is negative and parents come from code prefixes.
        codes.setMarkFields("0");
        codes.setParentmarkFields("");
        RecursionDataModel byCode = (RecursionDataModel) codes.createDataModel(Calculator.createCalculator());
        assertEquals(4, byCode.getRowCount());
        assertTrue(byCode.getParentMarkField() < 0);
        assertNull(byCode.getParentValue(0));
        assertEquals("01", byCode.getParentValue(1));
        // Code 010201 begins with both 01 and 0102, and the longer one, 0102, is its parent. Code
        // 0101 has only 01.
        assertEquals("0102", byCode.getParentValue(3));
        byCode.release();

        // neither a data set nor a connection: an empty model
        DataModel none = new RecursionTableData().createDataModel(Calculator.createCalculator());
        assertEquals(0, none.getRowCount());
    }
}
