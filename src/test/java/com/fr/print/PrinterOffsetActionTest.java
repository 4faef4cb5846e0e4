package com.fr.print;

import com.fr.web.core.action2.OffsetState;
import com.fr.web.core.db.PlatformDB;
import org.junit.Before;
import org.junit.Test;

import java.awt.print.PrinterException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Printer offsets kept in the platform database: looked up by the client's IP, for all templates or one.
 */
public class PrinterOffsetActionTest {

    @Before
    public void fill() throws Exception {
        // the first look-up makes the table
        new PrinterOffsetAction().getList("127.0.0.1", "", PrinterOffsetAction.MODE_ALL, null);
        Connection conn = PlatformDB.getDB().createConnection();
        try {
            // Clears the table so every test starts from the same three rows.
            conn.createStatement().executeUpdate("DELETE FROM " + PrinterOffsetAction.TABLE);
            insert(conn, "127.0.0.1", "", "ALL", "1.5", "2.0");
            insert(conn, "127.0.0.1", "a.cpt", "SINGLE", "3.0", "4.0");
            insert(conn, "127.0.0.2", "", "ALL", "9.0", "9.0");
        } finally {
            conn.close();
        }
    }

    /**
     * Values go in by position: IP, template, mode, X offset, Y offset, all as strings.
     */
    private static void insert(Connection conn, String ip, String cpt, String mode, String x, String y) throws Exception {
        PreparedStatement ps = conn.prepareStatement("INSERT INTO " + PrinterOffsetAction.TABLE + " VALUES (?, ?, ?, ?, ?)");
        ps.setString(1, ip);
        ps.setString(2, cpt);
        ps.setString(3, mode);
        ps.setString(4, x);
        ps.setString(5, y);
        ps.executeUpdate();
        ps.close();
    }

    @Test
    public void findsTheOffsetOfTheIPAndMarksWhereItCameFrom() {
        OffsetState state = new OffsetState();
        List all = new PrinterOffsetAction().getList("127.0.0.1", "", PrinterOffsetAction.MODE_ALL, state);
        assertEquals(1, all.size());
        assertEquals("1.5", ((PrinterOffsetAction) all.get(0)).getOffset_X());
        // The state records the IP the found offset belongs to.
        assertTrue(state.matchesPrefix("127.0.0.1"));

        // Single mode matches on the IP and the template together.
        List single = new PrinterOffsetAction().getList("127.0.0.1", "a.cpt", PrinterOffsetAction.MODE_SINGLE, new OffsetState());
        assertEquals("4.0", ((PrinterOffsetAction) single.get(0)).getOffset_Y());
    }

    @Test
    public void anotherTemplateOrMachineHasNoneOfThese() {
        OffsetState state = new OffsetState();
        // A single look-up for b.cpt finds nothing, even though this IP has an ALL row.
        assertTrue(new PrinterOffsetAction().getList("127.0.0.1", "b.cpt", PrinterOffsetAction.MODE_SINGLE, state).isEmpty());
        assertTrue(new PrinterOffsetAction().getList("127.0.0.3", "", PrinterOffsetAction.MODE_ALL, state).isEmpty());
        // nothing found: no IP is named
        assertTrue(state.matchesPrefix(""));
    }

    @Test
    public void listsEachMachineOnceTheAskingOneFirst() {
        List list = new PrinterOffsetAction().listDistinctIP("127.0.0.2", PrinterOffsetAction.MODE_ALL);
        assertEquals(2, list.size());
        assertEquals("127.0.0.2", ((PrinterOffsetAction) list.get(0)).getIP());
        assertEquals("127.0.0.1", ((PrinterOffsetAction) list.get(1)).getIP());
    }

    @Test
    public void printingOnAPrinterThatIsNotThereIsRefused() {
        try {
            // A printer name that is not installed makes print throw a PrinterException naming it.
            PrintUtils.print(null, false, "no-such-printer");
            fail();
        } catch (PrinterException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("no-such-printer"));
        }
    }
}
