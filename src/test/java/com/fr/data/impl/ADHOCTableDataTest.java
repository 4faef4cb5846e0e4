package com.fr.data.impl;

import com.fr.base.FRContext;
import com.fr.base.LocalEnv;
import com.fr.data.Semantic;
import com.fr.file.DatasourceManager;
import com.fr.general.data.DataModel;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import static org.junit.Assert.assertEquals;

/**
 * An ad hoc data set on a named connection shows the columns of its semantic under their names.
 */
public class ADHOCTableDataTest {

    private static final String URL = "jdbc:hsqldb:mem:adhoc";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void semanticChoosesAndNamesColumns() throws Exception {
        Connection db = DriverManager.getConnection(URL, "SA", "");
        Statement st = db.createStatement();
        // The table is made directly. The data set reaches it only through the named connection
        // "sales".
        st.execute("CREATE TABLE SALES (ID INT, REGION VARCHAR(10), AMOUNT INT)");
        st.execute("INSERT INTO SALES VALUES (1, 'north', 10), (2, 'south', 20)");
        // The env is set before DatasourceManager is used.
        FRContext.setCurrentEnv(new LocalEnv(folder.newFolder("env").getAbsolutePath()));
        JDBCDatabaseConnection connection = new JDBCDatabaseConnection();
        connection.setDriver("org.hsqldb.jdbc.JDBCDriver");
        connection.setURL(URL);
        connection.setUser("SA");
        DatasourceManager.getInstance().putConnection("sales", connection);

        Semantic semantic = new Semantic();
        // Fields are added AMOUNT first, then REGION. The model's columns follow this order under
        // these names, and ID is left out.
        semantic.addField("AMOUNT", "Amount");
        semantic.addField("REGION", "Region");
        ADHOCSQLTableData data = new ADHOCSQLTableData("sales", "SELECT * FROM SALES ORDER BY ID", "sales", semantic);
        // as the page sends it back
        ADHOCSQLTableData read = new ADHOCSQLTableData();
        // A round trip through JSON text, as the page sends it. The semantic must survive
        // createJSON and parseJSON.
        read.parseJSON(new JSONObject(data.createJSON().toString()));

        DataModel model = read.createDataModel(Calculator.createCalculator());
        assertEquals(2, model.getColumnCount());
        assertEquals("Amount", model.getColumnName(0));
        // ORDER BY ID puts id 2 (south, 20) in row 1.
        assertEquals(Integer.valueOf(20), model.getValueAt(1, 0));
        assertEquals("north", model.getValueAt(0, 1));
        // The model is released before the table is dropped.
        model.release();
        st.execute("DROP TABLE SALES");
        db.close();
    }
}
