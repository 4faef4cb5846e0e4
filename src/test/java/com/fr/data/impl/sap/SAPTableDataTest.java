package com.fr.data.impl.sap;

import com.fr.base.FRContext;
import com.fr.base.LocalEnv;
import com.fr.base.Parameter;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.data.impl.NameDatabaseConnection;
import com.fr.file.DatasourceManager;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.script.Calculator;
import com.fr.transfer.cal.IntelliJober;
import com.fr.transfer.cal.SubmitJober;
import com.sap.conn.jco.JCoException;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoFunctionTemplate;
import com.sap.conn.jco.JCoListMetaData;
import com.sap.conn.jco.JCoMetaData;
import com.sap.conn.jco.JCoTable;
import com.sap.conn.jco.LocalSAPSystem;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The SAP data sets read the local stand-in system through a named SAP connection: chosen fields of a
 * table with a where clause, a join, and a function module's table.
 */
public class SAPTableDataTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private LocalSAPSystem system;

    @Before
    public void setUp() throws Exception {
        // Host and system number identify the system; tearDown stops the same pair.
        system = LocalSAPSystem.start("localhost", "00");
        // connection() logs on as "report", so the tests rely on the user name matching regardless
        // of case.
        system.addUser("800", "REPORT", "secret");
        // Column values are stored with their types, yet the table query returns AGE as the string
        // "34".
        system.addTable("ZEMP", new String[]{"ID", "NAME", "DEPT", "AGE"}, new String[]{"NUM", "CHAR", "CHAR", "INT"},
                new Object[][]{{"1", "Anna", "IT", Integer.valueOf(34)}, {"2", "Bob", "IT", Integer.valueOf(25)},
                        {"3", "Carl", "HR", Integer.valueOf(41)}});
        system.addTable("ZDEPT", new String[]{"ID", "DNAME"}, new String[]{"CHAR", "CHAR"},
                new Object[][]{{"IT", "Computing"}, {"HR", "People"}});
        // a function module: the employees of a department, and how many
        JCoListMetaData imports = new JCoListMetaData("IMPORT");
        imports.add("DEPT", "CHAR", "Department");
        JCoListMetaData exports = new JCoListMetaData("EXPORT");
        exports.add("COUNT", "INT", "Employees found");
        JCoListMetaData tables = new JCoListMetaData("TABLES");
        // EMPLOYEES is a table parameter whose line structure holds NAME and AGE.
        tables.add("EMPLOYEES", "TABLE", "", new JCoMetaData("ZEMP_LINE").add("NAME", "CHAR", "").add("AGE", "INT", ""));
        system.addFunction("Z_EMP_BY_DEPT", "ZHR", "HR", "Employees of a department",
                new JCoFunctionTemplate("Z_EMP_BY_DEPT", imports, exports, tables, new JCoFunctionTemplate.Handler() {
                    public void execute(JCoFunction function) {
                        String dept = function.getImportParameterList().getString("DEPT");
                        JCoTable out = function.getTableParameterList().getTable("EMPLOYEES");
                        // ZEMP is read at call time. In addTable's column order, index 1 is NAME,
                        // 2 is DEPT and 3 is AGE. COUNT is the number of rows appended, which is 2
                        // for IT.
                        List<Object[]> rows = system.rows("ZEMP");
                        for (int i = 0; i < rows.size(); i++) {
                            if (rows.get(i)[2].equals(dept)) {
                                out.appendRow();
                                out.setValue("NAME", rows.get(i)[1]);
                                out.setValue("AGE", rows.get(i)[3]);
                            }
                        }
                        function.getExportParameterList().setValue("COUNT", Integer.valueOf(out.getNumRows()));
                    }
                }));

        // The named connection "sap" is resolved through DatasourceManager inside this
        // environment.
        FRContext.setCurrentEnv(new LocalEnv(folder.newFolder("env").getAbsolutePath()));
        DatasourceManager.getInstance().putConnection("sap", connection("secret"));
    }

    @After
    public void tearDown() {
        LocalSAPSystem.stop("localhost", "00");
    }

    private static SAPDatabaseConnection connection(String password) {
        SAPDatabaseConnection connection = new SAPDatabaseConnection();
        connection.setAshost("localhost");
        connection.setSysnr("00");
        connection.setClient("800");
        connection.setUser("report");
        connection.setPasswd(password);
        return connection;
    }

    private static Object[] row(DataModel model, int row) throws TableDataException {
        Object[] values = new Object[model.getColumnCount()];
        for (int i = 0; i < values.length; i++) {
            values[i] = model.getValueAt(row, i);
        }
        return values;
    }

    @Test
    public void simpleQueryReadsChosenFieldsWithWhereClause() throws Exception {
        SimpleGeneralQuerySAPTableData data = new SimpleGeneralQuerySAPTableData();
        data.setConnectionName("sap");
        data.setTableName("ZEMP");
        data.setSelectClaus("NAME,AGE");
        // ${dept} is replaced as text inside the quotes. IT with AGE > 30 keeps only the row aged
        // 34; the one aged 25 fails.
        data.setWhereClaus("DEPT='${dept}' AND AGE > 30");
        data.setParameters(new Parameter[]{new Parameter("dept", "IT")});
        DataModel model = data.createDataModel(Calculator.createCalculator());
        assertEquals(1, model.getRowCount());
        assertArrayEquals(new Object[]{"Anna", "34"}, row(model, 0));
        assertEquals("AGE", model.getColumnName(1));

        // Names come back in the order addTable declared them.
        assertArrayEquals(new String[]{"ID", "NAME", "DEPT", "AGE"}, SAPUtilsJDK5.getTransparentTableColumnNames("sap", "ZEMP"));
    }

    @Test
    public void generalQueryJoinsTables() throws Exception {
        GeneralQuerySAPTableData data = new GeneralQuerySAPTableData();
        data.setConnectionName("sap");
        // In these clauses ~ joins alias and field. The AS alias names the column DEPARTMENT,
        // while A~NAME is named NAME. AGE >= 30 keeps ages 34 and 41 with their department names.
        data.setSelectClausV6("A~NAME,B~DNAME AS DEPARTMENT");
        data.setFromClausV6("ZEMP AS A INNER JOIN ZDEPT AS B ON A~DEPT = B~ID");
        data.setWhereClausV6("A~AGE >= 30");
        DataModel model = data.createDataModel(Calculator.createCalculator());
        assertEquals("NAME", model.getColumnName(0));
        assertEquals("DEPARTMENT", model.getColumnName(1));
        assertEquals(2, model.getRowCount());
        assertArrayEquals(new Object[]{"Anna", "Computing"}, row(model, 0));
        assertArrayEquals(new Object[]{"Carl", "People"}, row(model, 1));
    }

    @Test
    public void customFunctionReturnsItsTable() throws Exception {
        // The table parameter EMPLOYEES is listed before the import DEPT. DEPT is bound to the
        // report parameter saparam1, which is set below.
        SAPInput[] inputs = SAPUtilsJDK5.getBapiInput("sap", "Z_EMP_BY_DEPT");
        assertEquals(2, inputs.length);
        assertEquals("EMPLOYEES", inputs[0].getParaName());
        assertEquals("DEPT", inputs[1].getParaName());
        assertEquals("saparam1", inputs[1].getCorresPara());
        // The output columns are the table's line fields in order NAME, AGE.
        SAPOutput[] outputs = SAPUtilsJDK5.getBapiOutput("sap", "Z_EMP_BY_DEPT", "EMPLOYEES");
        assertEquals("AGE", outputs[1].getColName());
        // The lower-case "emp_by" still finds Z_EMP_BY_DEPT.
        assertEquals("Z_EMP_BY_DEPT", SAPUtilsJDK5.searchFunction("emp_by", "sap")[0].getName());

        CustomFunctionSAPTableData data = new CustomFunctionSAPTableData();
        data.setConnectionName("sap");
        data.setBapiName("Z_EMP_BY_DEPT");
        data.setChoosedTable("EMPLOYEES");
        // Only the DEPT import is passed; EMPLOYEES is read as the output.
        data.setSAPInput(new SAPInput[]{inputs[1]});
        data.setSAPOutput(outputs);
        data.setParameters(new Parameter[]{new Parameter("saparam1", "IT")});
        DataModel model = data.createDataModel(Calculator.createCalculator());
        assertEquals(2, model.getRowCount());
        // Function results keep their types (AGE as Integer 25), unlike the table query. Row 1 is
        // the second IT employee in ZEMP order.
        assertArrayEquals(new Object[]{"Bob", Integer.valueOf(25)}, row(model, 1));

        // an export parameter chosen instead of a table
        data.setChoosedTable("COUNT");
        data.setSAPOutput(SAPUtilsJDK5.getBapiOutput("sap", "Z_EMP_BY_DEPT", "COUNT"));
        model = data.createDataModel(Calculator.createCalculator());
        assertEquals(Integer.valueOf(2), model.getValueAt(0, 0));
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        connection("secret").testConnection();
        try {
            connection("wrong").testConnection();
            fail("logged on with a wrong password");
        } catch (InvocationTargetException e) {
            assertTrue(e.getCause() instanceof JCoException);
            assertTrue(e.getCause().getMessage().contains("password is incorrect"));
        }
    }

    @Test
    public void transferCopiesTableIntoDatabase() throws Exception {
        // The target table starts with one row, keyed by NAME, that the transfer must update
        // rather than duplicate.
        Connection db = DriverManager.getConnection("jdbc:hsqldb:mem:saptransfer", "SA", "");
        db.createStatement().execute("CREATE TABLE EMP (NAME VARCHAR(20) PRIMARY KEY, AGE INT)");
        db.createStatement().execute("INSERT INTO EMP VALUES ('Bob', 20)");
        JDBCDatabaseConnection target = new JDBCDatabaseConnection();
        target.setDriver("org.hsqldb.jdbc.JDBCDriver");
        target.setURL("jdbc:hsqldb:mem:saptransfer");
        target.setUser("SA");
        DatasourceManager.getInstance().putConnection("target", target);

        // the transfer as the designer saves it: SAP data set, target table, key column, intelligent submit
        String xml = "<SAPTransferManager><SAPTransferElement name=\"emp\">"
                + "<SAPTRANSFER sapname=\"zemp\" dbname=\"target\" stype=\"1\">"
                + "<Table name=\"EMP\"/>"
                + "<SAPCC name=\"NAME\" isKey=\"true\"><O t=\"S\">=$SYN_COLUMN1</O></SAPCC>"
                + "<SAPCC name=\"AGE\" isKey=\"false\"><O t=\"S\">=$SYN_COLUMN2</O></SAPCC>"
                + "</SAPTRANSFER></SAPTransferElement></SAPTransferManager>";
        // Reading the transfer also writes saptransfer.xml under the environment's resources,
        // which the next line checks. stype 1 reads back as intelligent submit.
        SAPTransferManager.readInputStream(new ByteArrayInputStream(xml.getBytes("UTF-8")));
        assertTrue(new File(folder.getRoot(), "env/resources/saptransfer.xml").isFile());
        SAPTransfer transfer = SAPTransferManager.getInstance().getSAPTransfer("emp");
        assertEquals(SAPTransfer.SUBMIT_TYPE_INTELLI, transfer.getSubmitType());

        SimpleGeneralQuerySAPTableData data = new SimpleGeneralQuerySAPTableData();
        data.setConnectionName("sap");
        data.setTableName("ZEMP");
        data.setSelectClaus("NAME,AGE");
        DataModel model = data.createDataModel(Calculator.createCalculator());
        Connection conn = new NameDatabaseConnection(transfer.getExportDataBaseName()).createConnection();
        // Autocommit is off so every submitted row is committed together below.
        conn.setAutoCommit(false);
        // Each SAP row is matched on the key column NAME: an existing name is updated (20 becomes
        // 25) and a new one is inserted. $SYN_COLUMN1 and $SYN_COLUMN2 take the first and second
        // value of each row.
        SubmitJober jober = new IntelliJober(transfer.getExportTable(), transfer.getColumnConfigs());
        Dialect dialect = DialectFactory.generateDialect(conn);
        for (int i = 0; i < model.getRowCount(); i++) {
            // The table query returns AGE as a string, so it is parsed to an Integer for the INT
            // column.
            jober.dealSubmit(dialect, conn, new Object[]{model.getValueAt(i, 0), Integer.valueOf(model.getValueAt(i, 1).toString())});
        }
        conn.commit();
        conn.close();

        ResultSet rs = db.createStatement().executeQuery("SELECT NAME, AGE FROM EMP ORDER BY NAME");
        StringBuilder rows = new StringBuilder();
        while (rs.next()) {
            rows.append(rs.getString(1)).append('=').append(rs.getInt(2)).append(' ');
        }
        // Bob updated, Anna and Carl added
        assertEquals("Anna=34 Bob=25 Carl=41 ", rows.toString());
        db.createStatement().execute("DROP TABLE EMP");
        db.close();
    }
}
