package com.fr.data.core.db.dml;

import com.fr.data.core.db.dialect.Dialect;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * UPDATE a table SET the columns added, in the rows the Where finds.
 */
public class Update {

    private final Table table;
    private final Dialect dialect;
    private final List<String> names = new ArrayList<String>();
    private final List<Integer> types = new ArrayList<Integer>();
    private final List<Object> values = new ArrayList<Object>();
    private Where where;

    public Update(Table table, Dialect dialect) {
        this.table = table;
        this.dialect = dialect;
    }

    /**
     * A column, its java.sql.Types type and new value.
     */
    public void addColumn(String name, int type, Object value) {
        names.add(name);
        types.add(Integer.valueOf(type));
        values.add(value);
    }

    public void setWhere(Where where) {
        this.where = where;
    }

    public String toSQL() {
        StringBuilder sb = new StringBuilder("UPDATE ").append(dialect.table2SQL(table)).append(" SET ");
        for (int i = 0; i < names.size(); i++) {
            // Each column adds "name = ?", as in "UPDATE t SET a = ?, b = ? WHERE c = ?".
            sb.append(i == 0 ? "" : ", ").append(dialect.column2SQL(names.get(i))).append(" = ?");
        }
        if (where != null) {
            sb.append(where.toSQL(dialect));
        }
        return sb.toString();
    }

    /**
     * Runs the update; gives the number of rows changed (0 when no column was added).
     */
    public int execute(Connection conn) throws SQLException {
        // With no column there is no valid SET clause, so nothing is sent to the database.
        if (names.isEmpty()) {
            return 0;
        }
        PreparedStatement ps = conn.prepareStatement(toSQL());
        try {
            // SET values take the first indexes, so two columns bind 1 and 2 and the Where starts
            // at 3, matching the order toSQL writes them.
            int next = Insert.bindValues(ps, names, types, values, 1);
            if (where != null) {
                where.bind(ps, next);
            }
            return ps.executeUpdate();
        } finally {
            ps.close();
        }
    }
}
