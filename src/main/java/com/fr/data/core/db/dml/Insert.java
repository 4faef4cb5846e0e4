package com.fr.data.core.db.dml;

import com.fr.data.core.db.dialect.Dialect;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * INSERT INTO a table the columns added, each with its SQL type and value.
 */
public class Insert {

    private final Table table;
    private final Dialect dialect;
    /**
     * The three lists run in parallel, entry i of each being one column; addColumn keeps their
     * sizes equal.
     */
    final List<String> names = new ArrayList<String>();
    final List<Integer> types = new ArrayList<Integer>();
    final List<Object> values = new ArrayList<Object>();

    public Insert(Table table, Dialect dialect) {
        this.table = table;
        this.dialect = dialect;
    }

    /**
     * A column, its java.sql.Types type and value.
     */
    public void addColumn(String name, int type, Object value) {
        names.add(name);
        types.add(Integer.valueOf(type));
        values.add(value);
    }

    public String toSQL() {
        StringBuilder sb = new StringBuilder("INSERT INTO ").append(dialect.table2SQL(table)).append(" (");
        StringBuilder marks = new StringBuilder();
        for (int i = 0; i < names.size(); i++) {
            sb.append(i == 0 ? "" : ", ").append(dialect.column2SQL(names.get(i)));
            // There is one ? per column, so two columns give "INSERT INTO t (a, b) VALUES (?, ?)".
            marks.append(i == 0 ? "?" : ", ?");
        }
        return sb.append(") VALUES (").append(marks).append(")").toString();
    }

    /**
     * Runs the insert; gives the number of rows added.
     */
    public int execute(Connection conn) throws SQLException {
        PreparedStatement ps = conn.prepareStatement(toSQL());
        try {
            bindValues(ps, names, types, values, 1);
            return ps.executeUpdate();
        } finally {
            ps.close();
        }
    }

    /**
     * Binds in column order from index from and returns the next free index, so three values from
     * 1 return 4. Update binds its Where from that index. A null value is bound with setNull and
     * the column's type.
     */
    static int bindValues(PreparedStatement ps, List<String> names, List<Integer> types, List<Object> values, int from)
            throws SQLException {
        int index = from;
        for (int i = 0; i < names.size(); i++) {
            if (values.get(i) == null) {
                ps.setNull(index++, types.get(i).intValue());
            } else {
                ps.setObject(index++, values.get(i), types.get(i).intValue());
            }
        }
        return index;
    }
}
