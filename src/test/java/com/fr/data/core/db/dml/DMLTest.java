package com.fr.data.core.db.dml;

import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;
import org.junit.Test;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Types;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * A process instance's row written, found, changed and deleted as the workflow actions do it.
 */
public class DMLTest {

    @Test
    public void insertSelectUpdateDelete() throws Exception {
        // In-memory HSQLDB database named "dml". The table is dropped at the end so the name stays
        // free for other runs in the JVM.
        Connection conn = DriverManager.getConnection("jdbc:hsqldb:mem:dml", "SA", "");
        conn.createStatement().execute("CREATE TABLE FR_T_LEAVE (FR_SYSTEM_ID INT, days INT, nextTask VARCHAR(20))");
        // The dialect comes from the live connection and is handed to every statement built below.
        Dialect dialect = DialectFactory.generateDialect(conn);
        Table table = new Table("FR_T_LEAVE");

        Insert insert = new Insert(table, dialect);
        insert.addColumn("FR_SYSTEM_ID", Types.INTEGER, Integer.valueOf(7));
        insert.addColumn("days", Types.INTEGER, Integer.valueOf(3));
        // A null value still carries its SQL type, so the insert can bind it.
        insert.addColumn("nextTask", Types.VARCHAR, null);
        assertEquals(1, insert.execute(conn));

        Update update = new Update(table, dialect);
        update.addColumn("nextTask", Types.VARCHAR, "approve");
        // This one Where is reused by the update, the select and the final delete.
        Where where = new Where();
        where.addColumn("FR_SYSTEM_ID", Integer.valueOf(7));
        update.setWhere(where);
        assertEquals(1, update.execute(conn));

        Select select = new Select(table, dialect);
        select.addColumnName("nextTask");
        select.setWhere(where);
        PreparedStatement ps = select.createPreparedStatement(conn);
        ResultSet rs = ps.executeQuery();
        assertTrue(rs.next());
        assertEquals("approve", rs.getString("nextTask"));
        ps.close();

        Where other = new Where();
        other.addColumn("FR_SYSTEM_ID", Integer.valueOf(8));
        // No row has id 8: the delete reports 0 and must leave row 7 in place.
        assertEquals(0, new Delete(table, other, dialect).execute(conn));
        assertEquals(1, new Delete(table, where, dialect).execute(conn));
        // A Select with no where. No row coming back shows the table is empty.
        ps = new Select(table, dialect).createPreparedStatement(conn);
        assertFalse(ps.executeQuery().next());
        ps.close();
        conn.createStatement().execute("DROP TABLE FR_T_LEAVE");
        conn.close();
    }
}
