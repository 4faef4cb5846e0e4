package com.fr.data.impl.storeproc;

import com.fr.base.ParameterMapNameSpace;
import com.fr.base.StoreProcedureParameter;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.script.Calculator;
import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Collections;

import static org.junit.Assert.assertEquals;

/**
 * A function returning rows for an input parameter, run on the local PostgreSQL through StoreProcedure.
 * Settings: pg.url, pg.user, pg.password (or PG_URL, PG_USER, PG_PASSWORD); skipped when no server answers.
 */
public class PostgreSQLStoreProcedureTest {

    /**
     * Each setting is read from the system property first, then the environment variable, then the
     * default here.
     */
    private static final String URL = setting("pg.url", "PG_URL", "jdbc:postgresql://localhost:5432/webreport");
    private static final String USER = setting("pg.user", "PG_USER", "webreport");
    private static final String PASSWORD = setting("pg.password", "PG_PASSWORD", "webreport");

    private Connection db;

    private static String setting(String property, String variable, String value) {
        // The environment value is only the default of getProperty, so a property given with -D
        // wins over PG_URL and the like; when both are absent, s is null and the fixed default is
        // used.
        String s = System.getProperty(property, System.getenv(variable));
        return s == null ? value : s;
    }

    /** A JDBC connection to the server of the settings; the calling test is skipped when none answers. */
    public static Connection open() throws SQLException {
        try {
            return DriverManager.getConnection(URL, USER, PASSWORD);
        } catch (SQLException e) {
            // With a non-null exception this always fails the assumption, so JUnit reports the
            // test as skipped rather than failed.
            Assume.assumeNoException("no PostgreSQL at " + URL, e);
            // Never reached; it lets the method compile without a return after the catch.
            throw e;
        }
    }

    /** The server of the settings as a data connection names it. */
    public static JDBCDatabaseConnection connection() {
        JDBCDatabaseConnection connection = new JDBCDatabaseConnection();
        connection.setDriver("org.postgresql.Driver");
        connection.setURL(URL);
        connection.setUser(USER);
        connection.setPassword(PASSWORD);
        return connection;
    }

    @Before
    public void setUp() throws Exception {
        db = open();
        Statement st = db.createStatement();
        // Clears a table left behind by an earlier run that stopped before tearDown.
        st.execute("DROP TABLE IF EXISTS sp_staff CASCADE");
        st.execute("CREATE TABLE sp_staff (id INT PRIMARY KEY, name VARCHAR(20), dept VARCHAR(10), salary INT)");
        st.execute("INSERT INTO sp_staff VALUES (1, 'Anna', 'IT', 3000), (2, 'Bob', 'IT', 1500), (3, 'Carl', 'HR', 2500)");
        // The body is a quoted string, so it can hold no single quotes; ORDER BY id fixes the row
        // order the test asserts (IT gives Anna, then Bob).
        st.execute("CREATE FUNCTION sp_dept_staff(d VARCHAR) RETURNS TABLE (name VARCHAR, salary INT) AS "
                + "'SELECT s.name, s.salary FROM sp_staff s WHERE s.dept = d ORDER BY s.id' LANGUAGE sql");
        st.close();
    }

    @After
    public void tearDown() throws Exception {
        if (db != null) {
            db.createStatement().execute("DROP TABLE sp_staff CASCADE");
            db.createStatement().execute("DROP FUNCTION sp_dept_staff(VARCHAR)");
            db.close();
        }
    }

    @Test
    public void functionGivesRowsForItsInputParameter() throws Exception {
        JDBCDatabaseConnection connection = connection();
        StoreProcedureParameter d = new StoreProcedureParameter();
        d.setName("d");
        d.setType(Types.VARCHAR);
        d.setSchema(2147483646);
        // The stored value is HR, which would give one row (Carl); the test expects the IT rows,
        // so the calculator's d takes precedence.
        d.setValue("HR");
        StoreProcedure sp = new StoreProcedure();
        sp.setDatabaseConnection(connection);
        sp.setQuery("public.sp_dept_staff");
        sp.setParameters(new StoreProcedureParameter[]{d});

        Calculator c = Calculator.createCalculator();
        c.pushNameSpace(ParameterMapNameSpace.create(Collections.singletonMap("d", "IT")));
        ProcedureDataModel[] models = sp.creatDataModel(c);
        assertEquals(1, models.length);
        // A function's single result set is named "Table", not after the function.
        assertEquals("Table", models[0].getName());
        assertEquals(2, models[0].getRowCount());
        assertEquals("Anna", models[0].getValueAt(0, 0));
        // Row 1 is Bob in IT; the cast to Number leaves the driver free to choose the integer
        // class.
        assertEquals(1500, ((Number) models[0].getValueAt(1, 1)).intValue());
        // Column names come from the function's RETURNS TABLE list.
        assertEquals("salary", models[0].getColumnName()[1]);
    }
}
