package com.fr.data.dao;

import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.AbstractTableObject;
import com.fr.data.core.db.tableObject.Column;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.general.FRLogger;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Persistence of the entities of one DAOProperties: makes their tables (and relation tables) and
 * hands out sessions.
 */
public class DAOManager {

    private final DAOProperties properties;
    // upper-case names of the tables already checked
    private final Set checkedTables = new HashSet();
    private Dialect dialect;
    /**
     * Set once the full pass over all tables has started, so later calls only check their own
     * table.
     */
    private boolean allChecked = false;

    DAOManager(DAOProperties properties) {
        this.properties = properties;
    }

    public DAOSession startSession() {
        return new DAOSession(this);
    }

    /**
     * Creates the missing tables (adding missing columns where the mapper's level asks for it),
     * the relation tables, and then runs the mappers' data init jobs.
     */
    public void checkTables() {
        ObjectTableMapper[] mappers = properties.getAllObjTableMappers();
        // created[i] belongs to mappers[i] and tells that job whether its table was created in
        // this pass.
        boolean[] created = new boolean[mappers.length];
        synchronized (this) {
            // force below makes every table be checked again, even one already in checkedTables.
            allChecked = true;
            for (int i = 0; i < mappers.length; i++) {
                created[i] = checkTable(mappers[i], true);
            }
        }
        // The jobs run outside the lock, each in its own session, so a failing job is logged and
        // the rest still run.
        for (int i = 0; i < mappers.length; i++) {
            DataInitJob job = mappers[i].getDataInitJob();
            if (job == null) {
                continue;
            }
            DAOSession session = startSession();
            try {
                job.initData(session, !created[i]);
            } catch (Exception e) {
                FRLogger.getLogger().error(job.errorInfo() + " " + e.getMessage(), e);
            } finally {
                // Rolls back whatever the job began and did not commit.
                session.closeTransaction();
            }
        }
    }

    /**
     * A new connection to the database; the caller closes it.
     */
    Connection createConnection() {
        try {
            // Each call opens a new connection.
            return properties.createDataBaseConnection().createConnection();
        } catch (Exception e) {
            throw new DAOException("Can't connect to the database: " + e.getMessage(), e);
        }
    }

    synchronized Dialect getDialect(Connection conn) {
        // The dialect of the first connection is kept and used for every later connection.
        if (dialect == null) {
            dialect = DialectFactory.generateDialect(conn);
        }
        return dialect;
    }

    ObjectTableMapper[] getAllMappers() {
        return properties.getAllObjTableMappers();
    }

    /**
     * The mapper of the class, else the one of its nearest mapped superclass.
     */
    ObjectTableMapper getMapper(Class clazz) {
        ObjectTableMapper[] mappers = properties.getAllObjTableMappers();
        // Walks up from the class itself, so a class's own mapper wins over a superclass's;
        // reaching the top with no match throws.
        for (Class c = clazz; c != null; c = c.getSuperclass()) {
            for (int i = 0; i < mappers.length; i++) {
                if (mappers[i].getObjectClass() == c) {
                    return mappers[i];
                }
            }
        }
        throw new DAOException("No table mapper for " + (clazz == null ? null : clazz.getName()));
    }

    /**
     * Makes sure the mapper's table is there before it is used (once per table).
     */
    void ensureTable(ObjectTableMapper mapper) {
        // Mappers that ask for no check never touch the database here.
        if (!mapper.shouleCheckTable()) {
            return;
        }
        synchronized (this) {
            // allChecked is read and written only under the lock, so only one caller runs the full
            // pass.
            if (!allChecked) {
                // all tables at the first use, so no table is made later inside a transaction
                allChecked = true;
                ObjectTableMapper[] mappers = properties.getAllObjTableMappers();
                for (int i = 0; i < mappers.length; i++) {
                    try {
                        checkTable(mappers[i], false);
                    } catch (DAOException e) {
                        // the failing table is tried again when it is used
                        FRLogger.getLogger().error(e.getMessage(), e);
                    }
                }
            }
        }
        // Cheap once the table is in checkedTables; a table that failed in the full pass is tried
        // again here, and now the failure is thrown.
        checkTable(mapper, false);
    }

    /**
     * Makes sure a relation table is there before it is used.
     */
    synchronized void ensureRelationTable(RelationTable relation) {
        // Returns without opening a connection when the table is already known.
        if (checkedTables.contains(relation.name.toUpperCase(Locale.ENGLISH))) {
            return;
        }
        Connection conn = createConnection();
        try {
            ensureRelationTable(conn, relation);
        } catch (SQLException e) {
            throw new DAOException("Can't create table " + relation.name + ": " + e.getMessage(), e);
        } finally {
            close(conn);
        }
    }

    /**
     * Returns true when the table was created now.
     */
    private synchronized boolean checkTable(final ObjectTableMapper mapper, boolean force) {
        final Table table = mapper.getTable();
        String key = table.getName().toUpperCase(Locale.ENGLISH);
        // Without force, a table checked once is never checked again while this manager lives.
        if (!force && checkedTables.contains(key)) {
            return false;
        }
        AbstractTableObject tableObject = new AbstractTableObject() {
            {
                checkTableExistLevel = mapper.checkTableExistLevel;
            }

            public Table getTable() {
                return table;
            }

            protected void initColumns() {
                FieldColumnMapper[] fms = mapper.getFieldColumnMappers();
                for (int i = 0; i < fms.length; i++) {
                    // Relation-set fields have no column in this table; a mapper that builds no
                    // column is skipped as well.
                    Column column = fms[i].isRelationSet() ? null : fms[i].createTableColumn();
                    if (column != null) {
                        columnsList.add(column);
                    }
                }
            }
        };
        Connection conn = createConnection();
        try {
            boolean created = tableObject.createOrAlterTable(conn);
            if (created) {
                // Unique keys are added only to a table created now, so an existing table's
                // constraints are left as they are.
                addUniqueKeys(conn, mapper);
            }
            // Recorded only after success: on an SQLException the table stays unchecked and is
            // tried again at its next use.
            checkedTables.add(key);
            // Many-to-many mappers get their relation tables on the same connection. One-to-many
            // mappers use a foreign field instead, and a mapper without an object class has none.
            if (mapper.getObjectClass() != null) {
                FieldColumnMapper[] fms = mapper.getFieldColumnMappers();
                for (int i = 0; i < fms.length; i++) {
                    if (fms[i] instanceof RelationFCMapper && !(fms[i] instanceof OToMRelationFCMapper)) {
                        // Runs while holding the manager's lock, as every call of this overload
                        // does.
                        ensureRelationTable(conn, RelationTable.of(mapper.getObjectClass(), (RelationFCMapper) fms[i]));
                    }
                }
            }
            return created;
        } catch (SQLException e) {
            throw new DAOException("Can't create table " + table.getName() + ": " + e.getMessage(), e);
        } finally {
            close(conn);
        }
    }

    private void addUniqueKeys(Connection conn, ObjectTableMapper mapper) {
        UniqueKey[] keys = mapper.getUniqueKeys();
        if (keys == null) {
            return;
        }
        String tableName = getDialect(conn).table2SQL(mapper.getTable());
        FieldColumnMapper pk = mapper.getPrimaryKey();
        for (int i = 0; i < keys.length; i++) {
            Column[] columns = keys[i].getColumns();
            if (pk != null && columns.length == 1 && columns[0].getName().equalsIgnoreCase(pk.getColumnName())) {
                // the primary key is unique already
                continue;
            }
            String[] names = new String[columns.length];
            for (int j = 0; j < columns.length; j++) {
                names[j] = columns[j].getName();
            }
            // A failure here is only logged (see execute), so the table is still marked checked.
            execute(conn, "ALTER TABLE " + tableName + " ADD UNIQUE (" + String.join(", ", names) + ")");
        }
    }

    /**
     * Called only under the manager's lock, from checkTable or the synchronized overload.
     */
    private void ensureRelationTable(Connection conn, final RelationTable relation) throws SQLException {
        String key = relation.name.toUpperCase(Locale.ENGLISH);
        if (checkedTables.contains(key)) {
            return;
        }
        AbstractTableObject tableObject = new AbstractTableObject() {
            public Table getTable() {
                return new Table(relation.name);
            }

            protected void initColumns() {
                // The relation's own id column, which DAOSession reads back as the RelationObject
                // id.
                addColumn("id", Types.BIGINT, new ColumnSize(20), false, true, true);
                for (int i = 0; i < relation.columns.length; i++) {
                    // One id column per class, in the sorted class order of the RelationTable.
                    addColumn(relation.columns[i], Types.BIGINT, new ColumnSize(20), false, false, false);
                }
            }
        };
        if (tableObject.createOrAlterTable(conn)) {
            // one row per combination of ids
            execute(conn, "ALTER TABLE " + relation.name + " ADD UNIQUE (" + String.join(", ", relation.columns) + ")");
        }
        // Recorded even when adding the unique key failed, since execute only logs the failure.
        checkedTables.add(key);
    }

    /**
     * Runs a DDL statement; a failure is logged, as the table itself is usable without it.
     */
    private static void execute(Connection conn, String sql) {
        try {
            Statement st = conn.createStatement();
            try {
                st.execute(sql);
            } finally {
                // The statement is closed even when the DDL fails.
                st.close();
            }
        } catch (SQLException e) {
            FRLogger.getLogger().error(sql + ": " + e.getMessage(), e);
        }
    }

    static void close(Connection conn) {
        if (conn != null) {
            try {
                conn.close();
            } catch (SQLException ignore) {
                // already gone
            }
        }
    }

    /**
     * The table linking an owner class to the classes of a relation mapper: named FR_T_ plus the
     * sorted class names (so both sides of a relation share it), one id column per class.
     */
    static final class RelationTable {
        final String name;
        final ClassArrayKey key;
        final String[] columns;

        /**
         * The classes arrive already sorted by of().
         */
        private RelationTable(Class[] classes) {
            this.key = ClassArrayKey.getInstance(classes);
            this.columns = new String[classes.length];
            StringBuilder sb = new StringBuilder(ObjectTableMapper.PREFIX_NAME);
            List used = new ArrayList();
            for (int i = 0; i < classes.length; i++) {
                // A '$' in the name becomes '_'. For classes [A, B] the name is PREFIX_NAME +
                // "A_B", with columns "aid" and "bid".
                String simple = DAOUtils.getClassNameWithOutPath(classes[i]).replace('$', '_');
                sb.append(i > 0 ? "_" : "").append(simple);
                String column = simple.toLowerCase(Locale.ENGLISH) + "id";
                // the same class twice gets a numbered second column
                columns[i] = used.contains(column) ? column + i : column;
                used.add(columns[i]);
            }
            this.name = sb.toString();
        }

        static RelationTable of(Class owner, RelationFCMapper mapper) {
            Class[] related = mapper.getRelatedClasses();
            Class[] classes = new Class[related.length + 1];
            classes[0] = owner;
            System.arraycopy(related, 0, classes, 1, related.length);
            // Sorting by name means owner A with related B and owner B with related A share one
            // table. The sort is stable, so equal names keep the owner first.
            Arrays.sort(classes, (a, b) -> DAOUtils.getClassNameWithOutPath(a).compareTo(DAOUtils.getClassNameWithOutPath(b)));
            return new RelationTable(classes);
        }

        /**
         * The column of a class, given as a Class or as its simple name; -1 when absent.
         */
        int indexOf(Object classKey) {
            if (classKey instanceof Class) {
                return key.indexOf((Class) classKey);
            }
            if (classKey == null) {
                return -1;
            }
            // A string is tried as a class name first, then as a column name such as "aid".
            int index = key.indexOf(classKey.toString());
            if (index < 0) {
                for (int i = 0; i < columns.length; i++) {
                    if (columns[i].equalsIgnoreCase(classKey.toString())) {
                        return i;
                    }
                }
            }
            return index;
        }
    }
}
