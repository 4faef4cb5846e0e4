package com.fr.data.impl;

import com.fr.base.FRContext;
import com.fr.base.LocalEnv;
import com.fr.base.Parameter;
import com.fr.base.ParameterMapNameSpace;
import com.fr.base.TableData;
import com.fr.data.condition.CommonCondition;
import com.fr.data.condition.ListCondition;
import com.fr.data.core.Compare;
import com.fr.file.DatasourceManager;
import com.fr.general.data.DataModel;
import com.fr.script.Calculator;
import com.fr.stable.ParameterProvider;
import com.fr.stable.xml.XMLPrintWriter;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/**
 * A named connection and a server data set in datasource.xml give rows of an HSQLDB table through
 * NameTableData, with a parameter bound into the query; a condition list filters the rows.
 */
public class DBTableDataTest {

    private static final String URL = "jdbc:hsqldb:mem:dbtabledata";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Connection db;

    @Before
    public void setUp() throws Exception {
        db = DriverManager.getConnection(URL, "SA", "");
        Statement st = db.createStatement();
        st.execute("CREATE TABLE STAFF (ID INT PRIMARY KEY, NAME VARCHAR(20), DEPT VARCHAR(10), SALARY INT)");
        // Three IT rows (3000, 1500, 900) and one HR row (2500), in ID order.
        st.execute("INSERT INTO STAFF VALUES (1, 'Anna', 'IT', 3000), (2, 'Bob', 'IT', 1500), "
                + "(3, 'Alice', 'IT', 900), (4, 'Carl', 'HR', 2500)");
        st.close();

        // The settings as the designer saves them, then read back by a fresh Env.
        File env = folder.newFolder("env");
        // datasource.xml is written below into resources, so the folder must exist first.
        new File(env, "resources").mkdirs();
        // This first Env only lets DatasourceManager take the settings that are written out below.
        FRContext.setCurrentEnv(new LocalEnv(env.getAbsolutePath()));
        DatasourceManager manager = DatasourceManager.getInstance();
        JDBCDatabaseConnection connection = new JDBCDatabaseConnection();
        connection.setDriver("org.hsqldb.jdbc.JDBCDriver");
        connection.setURL(URL);
        connection.setUser("SA");
        connection.setPassword("");
        manager.putConnection("hsql", connection);
        DBTableData staff = new DBTableData(new NameDatabaseConnection("hsql"),
                "SELECT NAME, SALARY FROM STAFF WHERE DEPT = '${dept}' ORDER BY ID");
        // "HR" is the default when the calculator gives no dept.
        staff.setParameters(new ParameterProvider[]{new Parameter("dept", "HR")});
        manager.putTableData("staff", staff);
        OutputStream out = new FileOutputStream(new File(env, "resources/datasource.xml"));
        XMLPrintWriter writer = XMLPrintWriter.create(out);
        manager.writeXML(writer);
        writer.flush();
        writer.close();
        // A new LocalEnv on the same folder reads datasource.xml back, so the test runs on what
        // was saved.
        FRContext.setCurrentEnv(new LocalEnv(env.getAbsolutePath()));
    }

    @After
    public void tearDown() throws Exception {
        db.createStatement().execute("DROP TABLE STAFF");
        db.close();
    }

    private static Calculator calculator(String dept) {
        Calculator c = Calculator.createCalculator();
        if (dept != null) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("dept", dept);
            // The map namespace is what hands dept to the query.
            c.pushNameSpace(ParameterMapNameSpace.create(map));
        }
        return c;
    }

    @Test
    public void namedDataSetGivesRowsFilteredByCondition() throws Exception {
        TableData loaded = DatasourceManager.getInstance().getTableData("staff");
        // The data set read back must be a DBTableData exactly.
        assertEquals(DBTableData.class, loaded.getClass());

        Calculator c = calculator("IT");
        DataModel model = new NameTableData("staff").createDataModel(c);
        // IT gives Anna, Bob and Alice, in ID order.
        assertEquals(3, model.getRowCount());
        assertEquals("Anna", model.getValueAt(0, 0));

        // salary >= 1000 and name begins with A, or salary < 1000
        ListCondition list = new ListCondition();
        list.addCondition(new CommonCondition("SALARY", Compare.GREATER_THAN_OR_EQUAL, Integer.valueOf(1000)));
        list.addJoinCondition(0, new CommonCondition("NAME", Compare.BEGINS_WITH, "A"));
        list.addJoinCondition(1, new CommonCondition("SALARY", Compare.LESS_THAN, Integer.valueOf(1000)));
        // Salary >= 1000 AND an A-name leaves only Anna (row 0). OR salary < 1000 adds Alice (row
        // 2). Bob (1500) fails both. Result: 0, 2.
        assertArrayEquals(new int[]{0, 2}, list.evalTableData(model, null, -1, c));
        model.release();

        // no value given: the parameter's default
        DataModel hr = new NameTableData("staff").createDataModel(calculator(null));
        // With no dept the default HR applies, giving only Carl.
        assertEquals(1, hr.getRowCount());
        assertEquals("Carl", hr.getValueAt(0, 0));
        hr.release();
    }
}
