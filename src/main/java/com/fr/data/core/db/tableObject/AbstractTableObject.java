package com.fr.data.core.db.tableObject;

import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.data.core.db.dml.Table;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * One database table described in code: its name and columns; creates the table when it is missing.
 */
public abstract class AbstractTableObject {

    /**
     * The columns, in table order; filled by initColumns.
     */
    protected List columnsList = new ArrayList();

    /**
     * 0: only create the table when it is missing; 1 or more: also add the columns an existing
     * table lacks.
     */
    protected int checkTableExistLevel = 1;

    private boolean columnsInited = false;

    public abstract Table getTable();

    /**
     * Fills columnsList, usually through addColumn.
     */
    protected abstract void initColumns();

    protected void addColumn(String name, int type, ColumnSize size) {
        columnsList.add(new Column(name, type, size));
    }

    protected void addColumn(String name, int type, ColumnSize size, boolean allowNull, boolean primaryKey, boolean selfIncrease) {
        Column column = new Column(name, type, size);
        column.setAllowNull(allowNull);
        column.setPrimaryKey(primaryKey);
        column.setSelfIncrease(selfIncrease);
        columnsList.add(column);
    }

    /**
     * initColumns runs at most once per object, under its lock. The flag is set first, so a
     * throwing initColumns is not run again.
     */
    private synchronized List getColumns() {
        if (!columnsInited) {
            columnsInited = true;
            initColumns();
        }
        return columnsList;
    }

    /**
     * Creates the table when it does not exist; otherwise adds missing columns if the check level
     * asks for it. Returns true when the table was created.
     */
    public boolean createOrAlterTable(Connection conn) throws SQLException {
        // The dialect comes from the connection's product, so the table name is quoted the way
        // that database expects.
        String tableName = DialectFactory.generateDialect(conn).table2SQL(getTable());
        List columns = getColumns();
        Set existing = existingColumnNames(conn, tableName);
        Statement st = conn.createStatement();
        try {
            // A null set means the table could not be read, and any such failure leads to CREATE
            // TABLE, not only a missing table.
            if (existing == null) {
                st.execute(createTableSQL(tableName, columns));
                return true;
            }
            if (checkTableExistLevel > 0) {
                for (int i = 0; i < columns.size(); i++) {
                    Column column = (Column) columns.get(i);
                    // Names are compared upper-cased, so a column existing in another case counts
                    // as present.
                    if (!existing.contains(column.getName().toUpperCase(Locale.ENGLISH))) {
                        // an added column may meet old rows, so it is added without NOT NULL
                        Column added = new Column(column.getName(), column.getType(), column.getColumnSize());
                        // Rebuilt from name, type and size only, so the key and self-increase
                        // settings are not carried either; toSQL gets false.
                        st.execute("ALTER TABLE " + tableName + " ADD COLUMN " + added.toSQL(false));
                    }
                }
            }
            return false;
        } finally {
            st.close();
        }
    }

    /**
     * The upper-case column names of the table, or null when the table can't be read.
     */
    private static Set existingColumnNames(Connection conn, String tableName) {
        Statement st = null;
        try {
            st = conn.createStatement();
            // WHERE 1 = 0 returns no rows but still gives the column metadata, so the table's size
            // does not matter.
            ResultSet rs = st.executeQuery("SELECT * FROM " + tableName + " WHERE 1 = 0");
            ResultSetMetaData md = rs.getMetaData();
            Set names = new HashSet();
            for (int i = 1; i <= md.getColumnCount(); i++) {
                names.add(md.getColumnName(i).toUpperCase(Locale.ENGLISH));
            }
            rs.close();
            return names;
        } catch (SQLException e) {
            return null;
        } finally {
            if (st != null) {
                try {
                    st.close();
                } catch (SQLException ignore) {
                    // nothing left to do
                }
            }
        }
    }

    private static String createTableSQL(String tableName, List columns) {
        List keys = new ArrayList();
        for (int i = 0; i < columns.size(); i++) {
            Column column = (Column) columns.get(i);
            if (column.isPrimaryKey()) {
                keys.add(column.getName());
            }
        }
        StringBuilder sb = new StringBuilder("CREATE TABLE ").append(tableName).append(" (");
        for (int i = 0; i < columns.size(); i++) {
            if (i > 0) {
                sb.append(", ");
            }
            // The flag is true only when exactly one column is a key. With two or more keys, a
            // table-level clause follows instead, so keys a and b give ", PRIMARY KEY (a, b)".
            sb.append(((Column) columns.get(i)).toSQL(keys.size() == 1));
        }
        if (keys.size() > 1) {
            sb.append(", PRIMARY KEY (").append(String.join(", ", keys)).append(')');
        }
        return sb.append(')').toString();
    }
}
