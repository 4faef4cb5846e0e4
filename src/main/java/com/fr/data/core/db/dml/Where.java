package com.fr.data.core.db.dml;

import com.fr.data.core.db.dialect.Dialect;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Column = value tests joined by AND; the values are bound as parameters (a null value tests IS NULL).
 */
public class Where {

    private final List<String> names = new ArrayList<String>();
    private final List<Object> values = new ArrayList<Object>();

    public Where() {
    }

    public void addColumn(String name, Object value) {
        names.add(name);
        values.add(value);
    }

    public int getColumnCount() {
        return names.size();
    }

    /**
     * " WHERE a = ? AND b IS NULL", or "" without tests.
     */
    String toSQL(Dialect dialect) {
        if (names.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder(" WHERE ");
        for (int i = 0; i < names.size(); i++) {
            if (i > 0) {
                sb.append(" AND ");
            }
            // A null value writes IS NULL with no placeholder, so bind must skip it as well to
            // keep the indexes in step.
            sb.append(dialect.column2SQL(names.get(i))).append(values.get(i) == null ? " IS NULL" : " = ?");
        }
        return sb.toString();
    }

    /**
     * Binds the values from that parameter index on; gives the next free index.
     */
    int bind(PreparedStatement ps, int from) throws SQLException {
        int index = from;
        for (int i = 0; i < values.size(); i++) {
            if (values.get(i) != null) {
                // Tests a=1, b=null, c=2 bound from 1 use indexes 1 and 2 and return 3.
                ps.setObject(index++, values.get(i));
            }
        }
        return index;
    }
}
