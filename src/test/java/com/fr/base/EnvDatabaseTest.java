package com.fr.base;

import com.fr.data.core.db.TableProcedure;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.file.DatasourceManager;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * What a remote designer asks the Env about a database: its tables and views, the columns of a
 * table of a named connection, whether it is Oracle.
 */
public class EnvDatabaseTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void tablesViewsAndColumns() throws Exception {
        // The Env is taken from FRContext, so it must be set before any call.
        FRContext.setCurrentEnv(new LocalEnv(folder.newFolder("env").getAbsolutePath()));
        String url = "jdbc:hsqldb:mem:envdesign";
        try (Connection db = DriverManager.getConnection(url, "SA", "");
             Statement st = db.createStatement()) {
            st.execute("CREATE TABLE ORDERS (ID INT, CUSTOMER VARCHAR(20), AMOUNT INT)");
            st.execute("CREATE VIEW BIG_ORDERS AS SELECT ID, AMOUNT FROM ORDERS WHERE AMOUNT > 100");
            JDBCDatabaseConnection connection = new JDBCDatabaseConnection();
            connection.setURL(url);
            connection.setUser("SA");
            Env env = FRContext.getCurrentEnv();

            assertFalse(env.isOracle(connection));
            // A null type lists both tables and views. The names are sorted so the order of the
            // results doesn't matter.
            assertEquals(List.of("BIG_ORDERS:VIEW", "ORDERS:TABLE"), names(env.getTableProcedure(connection, null, "PUBLIC")));
            assertEquals(List.of("ORDERS:TABLE"), names(env.getTableProcedure(connection, TableProcedure.TABLE, "PUBLIC")));
            // An unknown schema gives an empty array, not an error.
            assertTrue(names(env.getTableProcedure(connection, null, "NO_SUCH_SCHEMA")).isEmpty());

            DatasourceManager.getInstance().putConnection("shop", connection);
            assertArrayEquals(new String[]{"ID", "CUSTOMER", "AMOUNT"}, env.getColumns("shop", "PUBLIC", "ORDERS"));
            // An unknown connection name gives an empty array.
            assertEquals(0, env.getColumns("no_such_connection", "PUBLIC", "ORDERS").length);

            st.execute("CREATE PROCEDURE COUNT_ORDERS(IN CUST VARCHAR(20), OUT N INT) READS SQL DATA "
                    + "BEGIN ATOMIC SET N = (SELECT COUNT(*) FROM ORDERS WHERE CUSTOMER = CUST); END");
            // The procedure name carries its schema. The third argument becomes the declared
            // parameter's value.
            StoreProcedureParameter[] declared = env.getStoreProcedureDeclarationParameters("shop", "PUBLIC.COUNT_ORDERS", "anna");
            assertEquals(2, declared.length);
            assertEquals("CUST", declared[0].getName());
            assertEquals(java.sql.Types.VARCHAR, declared[0].getType());
            // The IN and OUT parameters carry different schema values.
            assertEquals(2147483646, declared[0].getSchema());
            assertEquals("anna", declared[0].getValue());
            assertEquals("N", declared[1].getName());
            assertEquals(2147483645, declared[1].getSchema());
            assertEquals(0, env.getStoreProcedureDeclarationParameters("no_such_connection", "COUNT_ORDERS", null).length);
        }
    }

    /**
     * Gives "NAME:TYPE" for each table, sorted.
     */
    private static List<String> names(TableProcedure[] tables) {
        List<String> list = new ArrayList<String>();
        for (TableProcedure t : tables) {
            list.add(t.getName() + ":" + t.getType());
        }
        java.util.Collections.sort(list);
        return list;
    }
}
