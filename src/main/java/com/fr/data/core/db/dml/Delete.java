package com.fr.data.core.db.dml;

import com.fr.data.core.db.dialect.Dialect;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * DELETE FROM a table the rows the Where finds.
 */
public class Delete {

    private final Table table;
    private final Where where;
    private final Dialect dialect;

    public Delete(Table table, Where where, Dialect dialect) {
        this.table = table;
        this.where = where;
        this.dialect = dialect;
    }

    public String toSQL() {
        // A null Where, or one without tests, deletes every row of the table.
        return "DELETE FROM " + dialect.table2SQL(table) + (where == null ? "" : where.toSQL(dialect));
    }

    /**
     * Runs the delete; gives the number of rows deleted.
     */
    public int execute(Connection conn) throws SQLException {
        PreparedStatement ps = conn.prepareStatement(toSQL());
        try {
            // The Where's placeholders are the only ones in this statement, so binding starts at
            // 1.
            if (where != null) {
                where.bind(ps, 1);
            }
            return ps.executeUpdate();
        } finally {
            ps.close();
        }
    }
}
