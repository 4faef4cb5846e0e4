package com.fr.data.impl;

import com.fr.base.Parameter;
import com.fr.base.ParameterMapNameSpace;
import com.fr.script.Calculator;
import com.fr.stable.ParameterProvider;
import org.junit.Assume;
import org.junit.Test;

import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collections;

import static org.junit.Assert.assertEquals;

/**
 * A data set's query on the local PostgreSQL comparing a number column with a parameter given as text,
 * as the URL gives it. Settings as PostgreSQLStoreProcedureTest's; skipped when no server answers.
 */
public class PostgreSQLDBTableDataTest {

    private static String setting(String property, String variable, String value) {
        String s = System.getProperty(property, System.getenv(variable));
        return s == null ? value : s;
    }

    @Test
    public void numberParameterGivenAsTextComparesAsNumber() throws Exception {
        JDBCDatabaseConnection connection = new JDBCDatabaseConnection();
        connection.setDriver("org.postgresql.Driver");
        connection.setURL(setting("pg.url", "PG_URL", "jdbc:postgresql://localhost:5432/webreport"));
        connection.setUser(setting("pg.user", "PG_USER", "webreport"));
        connection.setPassword(setting("pg.password", "PG_PASSWORD", "webreport"));
        java.sql.Connection db = null;
        try {
            db = DriverManager.getConnection(connection.getURL(), connection.getUser(), connection.getPassword());
        } catch (SQLException e) {
            Assume.assumeNoException("no PostgreSQL at " + connection.getURL(), e);
        }
        Statement st = db.createStatement();
        st.execute("DROP TABLE IF EXISTS ds_orders");
        st.execute("CREATE TABLE ds_orders (id INT, qty INT)");
        try {
            st.execute("INSERT INTO ds_orders VALUES (1, 3), (2, 10), (3, 2)");
            DBTableData orders = new DBTableData(connection, "SELECT id FROM ds_orders WHERE qty >= ${minqty} ORDER BY id");
            orders.setParameters(new ParameterProvider[]{new Parameter("minqty", "")});
            Calculator c = Calculator.createCalculator();
            c.pushNameSpace(ParameterMapNameSpace.create(Collections.singletonMap("minqty", "3")));
            assertEquals(2, orders.createDataModel(c).getRowCount());
        } finally {
            st.execute("DROP TABLE ds_orders");
            db.close();
        }
    }
}
