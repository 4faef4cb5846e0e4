package com.fr.file;

import com.fr.base.FRContext;
import com.fr.base.LocalEnv;
import com.fr.data.impl.DBTableData;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.data.impl.NameDatabaseConnection;
import com.fr.stable.xml.XMLPrintWriter;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * A designer saves the datasource settings: a user changes only the connections and data sets the
 * privileges show; the rest stays and the refused names come back.
 */
public class DatasourceManagerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static JDBCDatabaseConnection connection(String url) {
        JDBCDatabaseConnection connection = new JDBCDatabaseConnection();
        connection.setURL(url);
        return connection;
    }

    @Test
    public void userSavesOnlyWhatThePrivilegesShow() throws Exception {
        File env = folder.newFolder("env");
        // The manager reads and saves its settings in this new folder.
        FRContext.setCurrentEnv(new LocalEnv(env.getAbsolutePath()));
        DatasourceManager current = DatasourceManager.getInstance();
        current.putConnection("sales", connection("jdbc:hsqldb:mem:sales"));
        current.putConnection("hr", connection("jdbc:hsqldb:mem:hr"));
        current.putTableData("orders", new DBTableData(new NameDatabaseConnection("sales"), "SELECT * FROM ORDERS"));

        // what the designer sends: sales changed, hr changed, a new data set
        DatasourceManager sent = (DatasourceManager) current.clone();
        sent.putConnection("sales", connection("jdbc:hsqldb:mem:sales2"));
        sent.putConnection("hr", connection("jdbc:hsqldb:mem:hr2"));
        sent.putTableData("salaries", new DBTableData(new NameDatabaseConnection("hr"), "SELECT * FROM SALARY"));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        XMLPrintWriter writer = XMLPrintWriter.create(out);
        sent.writeXML(writer);
        writer.flush();
        writer.close();

        // Only connection sales and data set orders are allowed; the refused names come back
        // comma-joined: hr, then salaries.
        String refused = DatasourceManager.readInputStreamWithPrivilege(new ByteArrayInputStream(out.toByteArray()),
                new HashSet<String>(Arrays.asList("sales")), new HashSet<String>(Arrays.asList("orders")), null);
        assertEquals("hr,salaries", refused);
        DatasourceManager saved = DatasourceManager.getInstance();
        assertEquals("jdbc:hsqldb:mem:sales2", ((JDBCDatabaseConnection) saved.getConnection("sales")).getURL());
        // The refused change to hr is dropped, and hr keeps its old URL.
        assertEquals("jdbc:hsqldb:mem:hr", ((JDBCDatabaseConnection) saved.getConnection("hr")).getURL());
        // A data set not in the allowed names is not added either.
        assertNull(saved.getTableData("salaries"));
        // The allowed changes are written to the environment's datasource.xml.
        assertTrue(new File(env, "resources/datasource.xml").isFile());

        // the root user saves everything
        DatasourceManager.readInputStream(new ByteArrayInputStream(out.toByteArray()), "session");
        FRContext.setCurrentEnv(new LocalEnv(env.getAbsolutePath()));
        assertEquals("jdbc:hsqldb:mem:hr2", ((JDBCDatabaseConnection) DatasourceManager.getInstance().getConnection("hr")).getURL());
        assertTrue(DatasourceManager.getInstance().getTableData("salaries") instanceof DBTableData);
    }
}
