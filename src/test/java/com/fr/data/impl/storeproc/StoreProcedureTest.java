package com.fr.data.impl.storeproc;

import com.fr.base.FRContext;
import com.fr.base.LocalEnv;
import com.fr.base.StoreProcedureParameter;
import com.fr.base.ParameterMapNameSpace;
import com.fr.data.core.DataCoreXmlUtils;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.data.impl.NameTableData;
import com.fr.general.data.DataModel;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.sql.Types;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;

/**
 * A stored procedure with an input parameter, run on HSQLDB through StoreProcedure.
 */
public class StoreProcedureTest {

    /**
     * The data connection opens its own connection to this URL; it sees the tables because the
     * in-memory database is reached by name within the JVM.
     */
    private static final String URL = "jdbc:hsqldb:mem:storeproc";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Connection db;

    @Before
    public void setUp() throws Exception {
        // HSQLDB's default user SA with an empty password.
        db = DriverManager.getConnection(URL, "SA", "");
        Statement st = db.createStatement();
        st.execute("CREATE TABLE STAFF (ID INT PRIMARY KEY, NAME VARCHAR(20), DEPT VARCHAR(10), SALARY INT)");
        st.execute("INSERT INTO STAFF VALUES (1, 'Anna', 'IT', 3000), (2, 'Bob', 'IT', 1500), (3, 'Carl', 'HR', 2500)");
        // DYNAMIC RESULT SETS 1 with a cursor declared WITH RETURN gives the one result set; TOTAL
        // is the salary sum of the department.
        st.execute("CREATE PROCEDURE DEPT_STAFF(IN D VARCHAR(10), OUT TOTAL INT) READS SQL DATA DYNAMIC RESULT SETS 1 "
                + "BEGIN ATOMIC DECLARE R CURSOR WITH RETURN FOR SELECT NAME, SALARY FROM STAFF WHERE DEPT = D ORDER BY ID; "
                + "SET TOTAL = (SELECT SUM(SALARY) FROM STAFF WHERE DEPT = D); OPEN R; END");
        st.close();
    }

    @After
    public void tearDown() throws Exception {
        // Drops everything in the in-memory database so the next setUp can create STAFF and
        // DEPT_STAFF again.
        db.createStatement().execute("DROP SCHEMA PUBLIC CASCADE");
        db.close();
    }

    /**
     * Builds one procedure parameter; schema takes the values the tests pass unchanged.
     */
    private static StoreProcedureParameter parameter(String name, int type, int schema, Object value) {
        StoreProcedureParameter p = new StoreProcedureParameter();
        p.setName(name);
        p.setType(type);
        p.setSchema(schema);
        p.setValue(value);
        return p;
    }

    @Test
    public void procedureGivesRowsAndOutValue() throws Exception {
        JDBCDatabaseConnection connection = new JDBCDatabaseConnection();
        connection.setDriver("org.hsqldb.jdbc.JDBCDriver");
        connection.setURL(URL);
        connection.setUser("SA");
        StoreProcedure sp = new StoreProcedure();
        sp.setDatabaseConnection(connection);
        sp.setQuery("PUBLIC.DEPT_STAFF");
        sp.setParameters(new StoreProcedureParameter[]{
                parameter("d", Types.VARCHAR, 2147483646, "HR"),
                parameter("total", Types.INTEGER, 2147483645, null)});

        Calculator c = Calculator.createCalculator();
        Map<String, Object> map = new HashMap<String, Object>();
        // The namespace's d overrides the stored HR: IT gives Anna and Bob and a total of 3000 +
        // 1500 = 4500.
        map.put("d", "IT");
        c.pushNameSpace(ParameterMapNameSpace.create(map));
        ProcedureDataModel[] models = sp.creatDataModel(c);
        // One model for the result set, then one for the OUT parameter, named after it.
        assertEquals(2, models.length);
        assertEquals("Table", models[0].getName());
        assertEquals(2, models[0].getRowCount());
        assertEquals("Anna", models[0].getValueAt(0, 0));
        assertEquals("total", models[1].getName());
        assertEquals(4500, ((Number) models[1].getValueAt(0, 0)).intValue());

        // by name, as a report asks for one result: proc_total
        DataModel total = sp.createDataModel(Calculator.createCalculator(), "staffProc_total");
        // A fresh calculator has no d, so the stored HR is used: Carl's 2500.
        assertEquals(2500, ((Number) total.getValueAt(0, 0)).intValue());
    }

    @Test
    public void namedProcedureOfTheServerGivesItsResults() throws Exception {
        JDBCDatabaseConnection connection = new JDBCDatabaseConnection();
        connection.setDriver("org.hsqldb.jdbc.JDBCDriver");
        connection.setURL(URL);
        connection.setUser("SA");
        StoreProcedure sp = new StoreProcedure();
        sp.setDatabaseConnection(connection);
        // Without the schema prefix, unlike the test above.
        sp.setQuery("DEPT_STAFF");
        sp.setParameters(new StoreProcedureParameter[]{
                parameter("d", Types.VARCHAR, 2147483646, "HR"),
                parameter("total", Types.INTEGER, 2147483645, null)});
        // the datasource settings holding the procedure, as the server reads them
        File env = folder.newFolder("env");
        new File(env, "resources").mkdirs();
        // The server reads its data settings from resources/datasource.xml under the environment
        // folder.
        XMLPrintWriter writer = XMLPrintWriter.create(new FileOutputStream(new File(env, "resources/datasource.xml")));
        writer.startTAG("DatasourceManager").startTAG("ProcedureMap");
        DataCoreXmlUtils.writeXMLStoreProcedure(writer, sp, "staffProc");
        // The two end() calls close ProcedureMap and DatasourceManager, in reverse order of
        // opening.
        writer.end().end();
        writer.flush();
        writer.close();
        // The local environment is set only after the file is complete, so the settings it reads
        // include the procedure.
        FRContext.setCurrentEnv(new LocalEnv(env.getAbsolutePath()));

        Calculator c = Calculator.createCalculator();
        c.pushNameSpace(ParameterMapNameSpace.create(Collections.singletonMap("d", "IT")));
        // The name is the procedure name, an underscore, then the result's name; with d = IT, row
        // 1 is Bob.
        DataModel rows = new NameTableData("staffProc_Table").createDataModel(c);
        assertEquals(2, rows.getRowCount());
        assertEquals("Bob", rows.getValueAt(1, 0));
        // No d in this calculator, so HR applies and the total is 2500.
        DataModel total = new NameTableData("staffProc_total").createDataModel(Calculator.createCalculator());
        assertEquals(2500, ((Number) total.getValueAt(0, 0)).intValue());
        // Of the procedure's two parameters, only one is reported.
        assertEquals(1, new NameTableData("staffProc").getParameters(null).length);
    }
}
