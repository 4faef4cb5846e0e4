package com.fr.data.impl;

import com.fr.base.Parameter;
import com.fr.base.ParameterMapNameSpace;
import com.fr.data.impl.storeproc.PostgreSQLStoreProcedureTest;
import com.fr.script.Calculator;
import com.fr.stable.ParameterProvider;
import org.junit.Test;

import java.sql.Statement;
import java.util.Collections;

import static org.junit.Assert.assertEquals;

/**
 * A data set's query on the local PostgreSQL comparing a number column with a parameter given as text,
 * as the URL gives it. The server of PostgreSQLStoreProcedureTest's settings; skipped when none answers.
 */
public class PostgreSQLDBTableDataTest {

    @Test
    public void numberParameterGivenAsTextComparesAsNumber() throws Exception {
        java.sql.Connection db = PostgreSQLStoreProcedureTest.open();
        Statement st = db.createStatement();
        st.execute("DROP TABLE IF EXISTS ds_orders");
        st.execute("CREATE TABLE ds_orders (id INT, qty INT)");
        try {
            st.execute("INSERT INTO ds_orders VALUES (1, 3), (2, 10), (3, 2)");
            // The rows hold qty 3, 10 and 2. Compared as numbers, "3" keeps ids 1 and 2. Compared
            // as text, "10" and "2" both sort below "3" and only one row would pass.
            DBTableData orders = new DBTableData(PostgreSQLStoreProcedureTest.connection(),
                    "SELECT id FROM ds_orders WHERE qty >= ${minqty} ORDER BY id");
            orders.setParameters(new ParameterProvider[]{new Parameter("minqty", "")});
            Calculator c = Calculator.createCalculator();
            // The parameter's default is empty, so the value from this name space must win for the
            // count to be 2.
            c.pushNameSpace(ParameterMapNameSpace.create(Collections.singletonMap("minqty", "3")));
            assertEquals(2, orders.createDataModel(c).getRowCount());
        } finally {
            // Dropped in finally so that a failed assertion leaves no table behind. The DROP IF
            // EXISTS above clears a table left over from an aborted run.
            st.execute("DROP TABLE ds_orders");
            db.close();
        }
    }
}
