package com.fr.data.core.db.dml;

import com.fr.data.core.db.dialect.Dialect;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * SELECT columns (all when none is named) FROM a table, with an optional Where.
 */
public class Select {

    private final Table table;
    private final Dialect dialect;
    private final List<String> columns = new ArrayList<String>();
    private Where where;

    public Select(Table table, Dialect dialect) {
        this.table = table;
        this.dialect = dialect;
    }

    public void addColumnName(String name) {
        columns.add(name);
    }

    public void setWhere(Where where) {
        this.where = where;
    }

    public String toSQL() {
        StringBuilder sb = new StringBuilder("SELECT ");
        if (columns.isEmpty()) {
            // With no column named, every column is selected with *.
            sb.append('*');
        }
        for (int i = 0; i < columns.size(); i++) {
            sb.append(i == 0 ? "" : ", ").append(dialect.column2SQL(columns.get(i)));
        }
        sb.append(" FROM ").append(dialect.table2SQL(table));
        if (where != null) {
            sb.append(where.toSQL(dialect));
        }
        return sb.toString();
    }

    /**
     * The statement with the where values bound, ready to execute.
     */
    public PreparedStatement createPreparedStatement(Connection conn) throws SQLException {
        PreparedStatement ps = conn.prepareStatement(toSQL());
        if (where != null) {
            // A failed bind closes the statement before the exception goes on. On success the
            // caller owns the statement and must close it.
            try {
                where.bind(ps, 1);
            } catch (SQLException e) {
                ps.close();
                throw e;
            }
        }
        return ps;
    }
}
