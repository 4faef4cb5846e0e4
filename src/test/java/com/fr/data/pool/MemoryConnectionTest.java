package com.fr.data.pool;

import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.json.JSONArray;
import org.junit.Test;

import java.sql.Connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The monitor's count of open database connections follows the connections data connections open.
 */
public class MemoryConnectionTest {

    @Test
    public void openConnectionsAreCountedUntilClosed() throws Exception {
        JDBCDatabaseConnection database = new JDBCDatabaseConnection();
        database.setDriver("org.hsqldb.jdbc.JDBCDriver");
        // A URL of its own, so the counts below come only from this test's connections.
        database.setURL("jdbc:hsqldb:mem:monitor");
        database.setUser("SA");
        Connection first = database.createConnection();
        Connection second = database.createConnection();
        // Connections are counted per URL; both are still open.
        assertTrue(MemoryConnection.getConnectionInfo().contains("jdbc:hsqldb:mem:monitor: 2 open"));
        JSONArray info = MemoryConnection.getJSONConnectionInfo();
        int active = 0;
        // active stays 0 if the URL is missing from the JSON, which fails the check below.
        for (int i = 0; i < info.length(); i++) {
            if ("jdbc:hsqldb:mem:monitor".equals(info.getJSONObject(i).getString("url"))) {
                active = info.getJSONObject(i).getInt("active");
            }
        }
        assertEquals(2, active);
        first.close();
        assertTrue(MemoryConnection.getConnectionInfo().contains("jdbc:hsqldb:mem:monitor: 1 open"));
        second.close();
        // After the last close, the URL leaves the report entirely instead of showing 0 open.
        assertFalse(MemoryConnection.getConnectionInfo().toString().contains("mem:monitor"));
    }
}
