package com.fr.report.write;

import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.file.DatasourceManager;
import com.fr.report.report.Report;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ColumnRowRange;
import com.fr.stable.script.NameSpace;
import com.fr.write.DBWritable;
import com.fr.write.DMLReport;
import org.junit.Test;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The built-in submit writes each written row (keys find the row: update, else insert) and refuses
 * a report that isn't written; a value verifier passes, fails or can't calculate.
 */
public class SubmitAndVerifyTest {

    /** Cell values of a written sheet: A1 ids, B1 names, one pair per expanded row. */
    private static final Object[][] ROWS = {{Integer.valueOf(1), "Anna"}, {Integer.valueOf(3), "Carl"}};

    /**
     * A written sheet as the submit sees it: for each of its rows the calculator reads A1 and B1
     * of that row.
     */
    private static Report writtenSheet() {
        // The proxy is both a Report and a DMLReport, so the submit takes it as written.
        // setDeletedColumnRow reports 0 deleted rows, setCurrentColumnRow runs the rows, and every
        // other call gives null.
        return (Report) Proxy.newProxyInstance(SubmitAndVerifyTest.class.getClassLoader(),
                new Class[]{Report.class, DMLReport.class}, new InvocationHandler() {
                    public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
                        if ("setDeletedColumnRow".equals(m.getName())) {
                            return Integer.valueOf(0);
                        }
                        if (!"setCurrentColumnRow".equals(m.getName())) {
                            return null;
                        }
                        // The calculator and the row action are the third and fourth arguments of
                        // setCurrentColumnRow.
                        Calculator c = (Calculator) args[2];
                        DBWritable.Action action = (DBWritable.Action) args[3];
                        for (int i = 0; i < ROWS.length; i++) {
                            final Object[] row = ROWS[i];
                            // This name space answers only A1 and B1 (row 0, columns 0 and 1) with
                            // this row's values. Any other reference is null.
                            NameSpace ns = new NameSpace() {
                                public Object getVariable(Object var, CalculatorProvider cal) {
                                    if (var instanceof ColumnRowRange) {
                                        ColumnRow cr = ((ColumnRowRange) var).getFrom().getTargetColumnRow();
                                        return cr.getRow() == 0 && cr.getColumn() < 2 ? row[cr.getColumn()] : null;
                                    }
                                    return null;
                                }
                            };
                            // It is pushed for this row only and removed in finally, so the next
                            // row never sees this row's values, even after an action throws.
                            c.pushNameSpace(ns);
                            try {
                                action.run(i, c, ROWS.length);
                            } finally {
                                c.removeNameSpace(ns);
                            }
                        }
                        // The count of rows handed to the action.
                        return Integer.valueOf(ROWS.length);
                    }
                });
    }

    /** A new in-memory database holding STAFF (ID, with that check, and NAME): 1 old, 2 Bob. */
    private static Connection staffDatabase(String name, String idCheck) throws Exception {
        // Each name is its own in-memory database. The rollback test reaches the same database
        // again by URL through a datasource.
        Connection db = DriverManager.getConnection("jdbc:hsqldb:mem:" + name, "SA", "");
        Statement st = db.createStatement();
        // idCheck goes inside the ID column's definition, for example " CHECK (ID < 3)". An empty
        // text adds no check.
        st.execute("CREATE TABLE STAFF (ID INT PRIMARY KEY" + idCheck + ", NAME VARCHAR(20))");
        st.execute("INSERT INTO STAFF VALUES (1, 'old'), (2, 'Bob')");
        st.close();
        return db;
    }

    /** A submit of A1 (the key) and B1 into STAFF's ID and NAME. */
    private static BuiltInSQLSubmiter staffSubmiter() {
        BuiltInSQLSubmiter s = new BuiltInSQLSubmiter();
        s.setTableName("STAFF");
        // true marks ID as the key that finds the row to update.
        s.addColumnConfig(new BuiltInSQLSubmiter.ColumnConfig("ID", "A1", true));
        s.addColumnConfig(new BuiltInSQLSubmiter.ColumnConfig("NAME", "B1", false));
        return s;
    }

    @Test
    public void builtInSubmitUpdatesOrInserts() throws Exception {
        Connection db = staffDatabase("submittest", "");
        try {
            Statement st = db.createStatement();
            BuiltInSQLSubmiter s = staffSubmiter();
            s.setConnection(db);
            s.execute(writtenSheet(), null, new HashMap());
            ResultSet rs = st.executeQuery("SELECT ID, NAME FROM STAFF ORDER BY ID");
            StringBuilder sb = new StringBuilder();
            while (rs.next()) {
                sb.append(rs.getInt(1)).append('=').append(rs.getString(2)).append(';');
            }
            // Row 1 is updated from old to Anna, 2 is not touched, and 3 is inserted.
            assertEquals("1=Anna;2=Bob;3=Carl;", sb.toString());

            // a submit condition that doesn't hold submits nothing
            s.setCondition("1 = 2");
            // With the condition false, the submit throws MismatchException instead of returning.
            try {
                s.execute(writtenSheet(), null, new HashMap());
                fail("submitted against its condition");
            } catch (MismatchException expected) {
                // refused
            }
            st.execute("DROP TABLE STAFF");
        } finally {
            db.close();
        }
    }

    @Test
    public void rowsAreRolledBackWhenOneFailsOnItsOwnConnection() throws Exception {
        // Carl, the second row, doesn't fit
        Connection db = staffDatabase("submitrollback", " CHECK (ID < 3)");
        try {
            Statement st = db.createStatement();
            JDBCDatabaseConnection conn = new JDBCDatabaseConnection();
            conn.setDriver("org.hsqldb.jdbc.JDBCDriver");
            conn.setURL("jdbc:hsqldb:mem:submitrollback");
            conn.setUser("SA");
            conn.setPassword("");
            // The submit opens its own connection by the datasource name "rollback", which is the
            // same in-memory database as db.
            DatasourceManager.getInstance().putConnection("rollback", conn);
            BuiltInSQLSubmiter s = staffSubmiter();
            s.setDBName("rollback");
            try {
                s.execute(writtenSheet(), null, new HashMap());
                fail("a row the table refuses was written");
            } catch (java.sql.SQLException expected) {
                // refused by the table
            }
            // Anna's update of row 1 ran before Carl failed the check. Reading "old" shows that
            // the update was rolled back.
            ResultSet rs = st.executeQuery("SELECT NAME FROM STAFF WHERE ID = 1");
            assertTrue(rs.next());
            assertEquals("old", rs.getString(1));
        } finally {
            db.close();
        }
    }

    @Test
    public void notAWrittenReportIsAMismatch() throws Exception {
        // This proxy is a Report but not a DMLReport.
        Report plain = (Report) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{Report.class},
                new InvocationHandler() {
                    public Object invoke(Object proxy, Method m, Object[] args) {
                        return null;
                    }
                });
        try {
            new BuiltInSQLSubmiter().execute(plain, null, new HashMap());
            fail("submitted a report that isn't written");
        } catch (MismatchException expected) {
            // refused
        }
    }

    @Test
    public void valueVerifier() {
        Calculator c = Calculator.createCalculator();
        HashMap p = new HashMap();
        p.put("age", Integer.valueOf(30));
        c.pushNameSpace(com.fr.base.ParameterMapNameSpace.create(p));
        // age is 30, so "$age > 18" passes.
        assertEquals(ValueVerifier.TYPE_PASSED, new ValueVerifier("$age > 18", "too young").verify(c).getType());
        // A failed verify names the cells of its formula. A1 is the first.
        ValueVerifier failed = new ValueVerifier("$age > 40 && A1 > 0", "too young").verify(c);
        assertEquals(ValueVerifier.TYPE_FAILED, failed.getType());
        assertEquals("A1", failed.getColumnRows()[0]);
        // An unfinished formula gives TYPE_ERROR instead of throwing.
        assertEquals(ValueVerifier.TYPE_ERROR, new ValueVerifier("$age >", "x").verify(c).getType());
        assertTrue(new ValueVerifier("1", "m").isValid());
        // An empty formula is not a valid verifier.
        assertFalse(new ValueVerifier("", "m").isValid());
    }
}
