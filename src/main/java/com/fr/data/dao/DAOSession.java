package com.fr.data.dao;

import com.fr.data.dao.DAOManager.RelationTable;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A unit of work on the mapped entities: save, load, update, delete and list objects, and keep
 * their relations. Outside a transaction each call runs on its own connection; between
 * beginTransaction and commit / rollback / closeTransaction all calls share one.
 * All values go into the SQL as parameters.
 */
public class DAOSession {

    private final DAOManager manager;
    /**
     * The open transaction's connection, or null; execute uses it instead of opening a new
     * connection.
     */
    private Connection transaction;

    DAOSession(DAOManager manager) {
        this.manager = manager;
    }

    /**
     * Work done on a connection.
     */
    private interface Work {
        Object run(Connection conn) throws Exception;
    }

    // ---------------------------------------------------------------- transactions

    public void beginTransaction() {
        // A second begin joins the open transaction; there is no nesting.
        if (transaction != null) {
            return;
        }
        Connection conn = manager.createConnection();
        try {
            conn.setAutoCommit(false);
        } catch (SQLException e) {
            // The new connection is closed and no transaction starts, so nothing is left open.
            DAOManager.close(conn);
            throw new DAOException(e.getMessage(), e);
        }
        // Assigned only once autocommit is off.
        transaction = conn;
    }

    /**
     * Commits and ends the transaction.
     */
    public void commit() {
        if (transaction == null) {
            return;
        }
        try {
            transaction.commit();
        } catch (SQLException e) {
            throw wrap(e);
        } finally {
            // The transaction ends even when the commit fails, so afterwards rollback finds no
            // transaction and does nothing.
            endTransaction();
        }
    }

    /**
     * Rolls back and ends the transaction.
     */
    public void rollback() {
        if (transaction == null) {
            return;
        }
        try {
            transaction.rollback();
        } catch (SQLException e) {
            throw wrap(e);
        } finally {
            endTransaction();
        }
    }

    /**
     * Ends the transaction if one is still open, dropping what was not committed.
     */
    public void closeTransaction() {
        if (transaction == null) {
            return;
        }
        try {
            // A rollback failure is swallowed, since the aim is only to end the transaction.
            transaction.rollback();
        } catch (SQLException ignore) {
            // the connection is closed anyway
        } finally {
            endTransaction();
        }
    }

    private void endTransaction() {
        Connection conn = transaction;
        // Cleared first, so even when the close fails the session is left without a transaction.
        transaction = null;
        try {
            // Autocommit is set back before the connection is closed.
            conn.setAutoCommit(true);
        } catch (SQLException ignore) {
            // closing follows
        }
        DAOManager.close(conn);
    }

    /**
     * Runs the work on the transaction's connection, or on a new one that is closed afterwards.
     * Any failure comes out as a DAOException.
     */
    private Object execute(Work work) {
        Connection conn = transaction != null ? transaction : manager.createConnection();
        try {
            return work.run(conn);
        } catch (DAOException e) {
            // Passed on unchanged so a UniqueViolationException keeps its type.
            throw e;
        } catch (SQLException e) {
            throw wrap(e);
        } catch (Exception e) {
            throw new DAOException(e.getMessage(), e);
        } finally {
            // The transaction's connection stays open; only endTransaction closes it.
            if (conn != transaction) {
                DAOManager.close(conn);
            }
        }
    }

    private static DAOException wrap(SQLException e) {
        if (DAOUtils.isUniqueViolation(e)) {
            // A subtype, so callers such as addRelation can tell a duplicate from other failures.
            return new UniqueViolationException(e.getMessage(), e);
        }
        return new DAOException(e.getMessage(), e);
    }

    // ---------------------------------------------------------------- mapping helpers

    private ObjectTableMapper mapperOf(Class clazz) {
        ObjectTableMapper mapper = manager.getMapper(clazz);
        // Every mapper lookup first makes sure the table exists.
        manager.ensureTable(mapper);
        return mapper;
    }

    private static FieldColumnMapper primaryKeyOf(ObjectTableMapper mapper) {
        FieldColumnMapper pk = mapper.getPrimaryKey();
        if (pk == null) {
            throw new DAOException("No primary key in the mapper of table " + mapper.getTable().getName());
        }
        return pk;
    }

    /**
     * The mappers that have a column in the entity's table.
     */
    private static List columnMappers(ObjectTableMapper mapper) {
        List list = new ArrayList();
        FieldColumnMapper[] fms = mapper.getFieldColumnMappers();
        for (int i = 0; i < fms.length; i++) {
            // Relation sets and mappers without a column are left out. The order is kept, and
            // select relies on it: row[i] belongs to the i-th mapper.
            if (!fms[i].isRelationSet() && fms[i].getColumnName() != null) {
                list.add(fms[i]);
            }
        }
        return list;
    }

    /**
     * The mapper named by a key of a field map: a field name, else a column name, exact first,
     * then ignoring case.
     */
    private static FieldColumnMapper mapperByKey(ObjectTableMapper mapper, String key) {
        FieldColumnMapper fm = mapper.findFCMapperByFieldName(key);
        if (fm == null) {
            fm = mapper.findFCMapperByColumnName(key);
        }
        FieldColumnMapper[] fms = mapper.getFieldColumnMappers();
        // The case-insensitive search runs only when neither exact lookup matched, and the first
        // hit wins.
        for (int i = 0; fm == null && i < fms.length; i++) {
            if (key.equalsIgnoreCase(fms[i].getFieldName()) || key.equalsIgnoreCase(fms[i].getColumnName())) {
                fm = fms[i];
            }
        }
        // A field without a column, such as a relation set, cannot appear in SQL.
        if (fm == null || fm.getColumnName() == null) {
            throw new DAOException("No column for " + key + " in table " + mapper.getTable().getName());
        }
        return fm;
    }

    private String tableSQL(Connection conn, ObjectTableMapper mapper) {
        return manager.getDialect(conn).table2SQL(mapper.getTable());
    }

    /**
     * The id of a mapped object (its primary key field); -1 when it has none yet.
     */
    long getObjectId(Object obj) {
        if (obj instanceof DAOBean) {
            return ((DAOBean) obj).getId();
        }
        // A non-number key field, or an unset one, gives -1.
        Object value = DAOUtils.getProperty(obj, primaryKeyOf(mapperOf(obj.getClass())).getFieldName());
        return value instanceof Number ? ((Number) value).longValue() : -1;
    }

    private Object toColumnValue(FieldColumnMapper fm, Object fieldValue) throws Exception {
        return fm.field2Value(fieldValue, this);
    }

    private static void bind(PreparedStatement ps, List params) throws SQLException {
        for (int i = 0; i < params.size(); i++) {
            Object[] param = (Object[]) params.get(i);
            int sqlType = ((Integer) param[1]).intValue();
            Object value = DAOUtils.toSQLValue(param[0], sqlType);
            // A null goes through setNull with the column's SQL type.
            if (value == null) {
                ps.setNull(i + 1, sqlType);
            } else {
                ps.setObject(i + 1, value);
            }
        }
    }

    /**
     * bind reads the value from index 0 and the SQL type from index 1.
     */
    private static Object[] param(Object value, int sqlType) {
        return new Object[]{value, Integer.valueOf(sqlType)};
    }

    /**
     * " WHERE a = ? AND b IS NULL" for a map of field names to field values; "" for an empty map.
     */
    private String where(ObjectTableMapper mapper, Map fieldValues, List params) throws Exception {
        if (fieldValues == null || fieldValues.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (Iterator it = fieldValues.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry entry = (Map.Entry) it.next();
            FieldColumnMapper fm = mapperByKey(mapper, String.valueOf(entry.getKey()));
            // Values are converted as on save; for a CompatiableIDFCMapper field given as an
            // object, this saves that object.
            Object value = toColumnValue(fm, entry.getValue());
            sb.append(sb.length() == 0 ? " WHERE " : " AND ").append(fm.getColumnName());
            // SQL's "= NULL" matches no row, so null becomes IS NULL and binds no parameter.
            if (value == null) {
                sb.append(" IS NULL");
            } else {
                sb.append(" = ?");
                params.add(param(value, fm.getSqlType()));
            }
        }
        // For {a: 1, b: null} this gives " WHERE a = ? AND b IS NULL" with one parameter.
        return sb.toString();
    }

    private static Map singleton(String key, Object value) {
        Map map = new LinkedHashMap();
        map.put(key, value);
        return map;
    }

    // ---------------------------------------------------------------- save / update

    /**
     * Inserts the object and returns its id; a self-increasing key left unset (0 or less) is
     * generated and written back to the object. A duplicate key or unique value throws
     * UniqueViolationException.
     */
    public long save(final Object obj) {
        final ObjectTableMapper mapper = mapperOf(obj.getClass());
        // May be null: save needs no key, and then returns -1.
        final FieldColumnMapper pk = mapper.getPrimaryKey();
        return ((Long) execute(conn -> {
            List mappers = columnMappers(mapper);
            List columns = new ArrayList();
            List params = new ArrayList();
            boolean generate = false;
            long id = -1;
            for (int i = 0; i < mappers.size(); i++) {
                FieldColumnMapper fm = (FieldColumnMapper) mappers.get(i);
                Object fieldValue = DAOUtils.getProperty(obj, fm.getFieldName());
                if (fm == pk) {
                    id = fieldValue instanceof Number ? ((Number) fieldValue).longValue() : -1;
                    // Only an unset id (0 or less) on a self-increasing key is left to the
                    // database. A positive id is inserted as given, and so is -1 on a key that is
                    // not self-increasing.
                    if (id <= 0 && pk.createTableColumn().isSelfIncrease()) {
                        generate = true;
                        continue;
                    }
                }
                columns.add(fm.getColumnName());
                params.add(param(toColumnValue(fm, fieldValue), fm.getSqlType()));
            }
            StringBuilder sql = new StringBuilder("INSERT INTO ").append(tableSQL(conn, mapper));
            if (columns.isEmpty()) {
                // When the generated key is the only column, the row is inserted with default
                // values.
                sql.append(" DEFAULT VALUES");
            } else {
                sql.append(" (").append(String.join(", ", columns)).append(") VALUES (")
                        .append(String.join(", ", Collections.nCopies(columns.size(), "?"))).append(')');
            }
            // A savepoint only inside a transaction; outside, the connection is discarded anyway.
            Savepoint savepoint = conn == transaction ? conn.setSavepoint() : null;
            // Generated keys are asked for only when they will be read.
            PreparedStatement ps = generate ? conn.prepareStatement(sql.toString(), Statement.RETURN_GENERATED_KEYS)
                    : conn.prepareStatement(sql.toString());
            try {
                bind(ps, params);
                ps.executeUpdate();
                if (generate) {
                    id = readGeneratedKey(ps, pk.getColumnName());
                    // Written back through value2Field, so the field gets the type its mapper
                    // gives.
                    DAOUtils.setProperty(obj, pk.getFieldName(), pk.value2Field(Long.valueOf(id), this));
                }
            } catch (SQLException e) {
                if (savepoint != null) {
                    // keeps the rest of the transaction usable
                    conn.rollback(savepoint);
                }
                // execute turns a duplicate key into a UniqueViolationException.
                throw e;
            } finally {
                ps.close();
            }
            return Long.valueOf(pk == null ? -1 : id);
        })).longValue();
    }

    private static long readGeneratedKey(PreparedStatement ps, String column) throws SQLException {
        ResultSet rs = ps.getGeneratedKeys();
        try {
            if (!rs.next()) {
                throw new SQLException("No generated key");
            }
            Object value;
            // Some drivers do not return the key under the column name, so the first column of the
            // key row is used instead.
            try {
                value = rs.getObject(column);
            } catch (SQLException e) {
                value = rs.getObject(1);
            }
            // A non-number key fails here, and execute reports it as a DAOException.
            return ((Number) value).longValue();
        } finally {
            rs.close();
        }
    }

    /**
     * Writes every column of the object to its row; true when the row exists.
     */
    public boolean update(final Object obj) {
        final ObjectTableMapper mapper = mapperOf(obj.getClass());
        final FieldColumnMapper pk = primaryKeyOf(mapper);
        Map values = new LinkedHashMap();
        List mappers = columnMappers(mapper);
        for (int i = 0; i < mappers.size(); i++) {
            FieldColumnMapper fm = (FieldColumnMapper) mappers.get(i);
            // The key is not in the SET; it is the WHERE condition.
            if (fm != pk) {
                values.put(fm.getFieldName(), DAOUtils.getProperty(obj, fm.getFieldName()));
            }
        }
        // An object without an id is looked up as -1 and normally matches no row, giving false.
        return update(obj.getClass(), getObjectId(obj), values);
    }

    /**
     * Sets the given fields (field name to field value) of the object with that id; true when
     * the row exists.
     */
    public boolean update(Class clazz, final long id, final Map fieldValues) {
        if (fieldValues == null || fieldValues.isEmpty()) {
            // An empty map gives false without touching the database or the table check.
            return false;
        }
        final ObjectTableMapper mapper = mapperOf(clazz);
        final FieldColumnMapper pk = primaryKeyOf(mapper);
        return ((Boolean) execute(conn -> {
            List sets = new ArrayList();
            List params = new ArrayList();
            for (Iterator it = fieldValues.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry entry = (Map.Entry) it.next();
                FieldColumnMapper fm = mapperByKey(mapper, String.valueOf(entry.getKey()));
                sets.add(fm.getColumnName() + " = ?");
                params.add(param(toColumnValue(fm, entry.getValue()), fm.getSqlType()));
            }
            // Added last, because the key's placeholder comes after all the SET placeholders.
            params.add(param(Long.valueOf(id), pk.getSqlType()));
            String sql = "UPDATE " + tableSQL(conn, mapper) + " SET " + String.join(", ", sets)
                    + " WHERE " + pk.getColumnName() + " = ?";
            return Boolean.valueOf(executeUpdate(conn, sql, params) > 0);
        })).booleanValue();
    }

    /**
     * Updates the object when its row exists, else saves it.
     */
    public boolean saveOrUpdate(Object obj) {
        long id = getObjectId(obj);
        // This costs an extra select. An object with a positive id but no row is inserted under
        // that id.
        if (id > 0 && load(obj.getClass(), id) != null) {
            return update(obj);
        }
        save(obj);
        // Always true, since save throws on failure.
        return true;
    }

    private static int executeUpdate(Connection conn, String sql, List params) throws SQLException {
        PreparedStatement ps = conn.prepareStatement(sql);
        try {
            bind(ps, params);
            return ps.executeUpdate();
        } finally {
            ps.close();
        }
    }

    // ---------------------------------------------------------------- load / list

    /**
     * The object with that id, or null.
     */
    public Object load(Class clazz, long id) {
        ObjectTableMapper mapper = mapperOf(clazz);
        List list = select(mapper, singleton(primaryKeyOf(mapper).getFieldName(), Long.valueOf(id)), null);
        return list.isEmpty() ? null : list.get(0);
    }

    public List list(Class clazz) {
        return select(mapperOf(clazz), null, null);
    }

    public List list(Class clazz, SortInfo sortInfo) {
        return select(mapperOf(clazz), null, sortInfo);
    }

    /**
     * The objects whose field has that value (null matches null).
     */
    public List listByFieldValue(Class clazz, String fieldName, Object value) {
        // A null value matches rows where the column is NULL.
        return select(mapperOf(clazz), singleton(fieldName, value), null);
    }

    /**
     * The objects matching every field name to value pair of the map.
     */
    public List listByFieldValues(Class clazz, Map fieldValues) {
        return select(mapperOf(clazz), fieldValues, null);
    }

    /**
     * Builds instances of the mapper's object class, so for a class mapped through its superclass
     * the results are of the superclass.
     */
    private List select(final ObjectTableMapper mapper, final Map fieldValues, final SortInfo sortInfo) {
        final List mappers = columnMappers(mapper);
        List rows = (List) execute(conn -> {
            List columns = new ArrayList();
            for (int i = 0; i < mappers.size(); i++) {
                columns.add(((FieldColumnMapper) mappers.get(i)).getColumnName());
            }
            List params = new ArrayList();
            StringBuilder sql = new StringBuilder("SELECT ").append(String.join(", ", columns))
                    .append(" FROM ").append(tableSQL(conn, mapper)).append(where(mapper, fieldValues, params));
            for (int i = 0; sortInfo != null && i < sortInfo.size(); i++) {
                // Sort fields are resolved like where keys, and an unknown field throws.
                sql.append(i == 0 ? " ORDER BY " : ", ").append(mapperByKey(mapper, sortInfo.getFieldName(i)).getColumnName())
                        .append(sortInfo.isAscending(i) ? " ASC" : " DESC");
            }
            return readRows(conn, sql.toString(), params, columns.size());
        });
        // the rows are turned into objects after the result set is closed, as a field may load
        // other objects
        List result = new ArrayList(rows.size());
        for (int r = 0; r < rows.size(); r++) {
            Object[] row = (Object[]) rows.get(r);
            Object bean = DAOUtils.newInstance(mapper.getObjectClass());
            for (int i = 0; i < mappers.size(); i++) {
                FieldColumnMapper fm = (FieldColumnMapper) mappers.get(i);
                try {
                    DAOUtils.setProperty(bean, fm.getFieldName(), fm.value2Field(row[i], this));
                } catch (DAOException e) {
                    throw e;
                } catch (Exception e) {
                    throw new DAOException(e.getMessage(), e);
                }
            }
            result.add(bean);
        }
        return result;
    }

    /**
     * Copies every row into an array so the statement is closed before any value is turned into a
     * field; row[i] holds the (i + 1)-th column.
     */
    private static List readRows(Connection conn, String sql, List params, int columnCount) throws SQLException {
        PreparedStatement ps = conn.prepareStatement(sql);
        try {
            bind(ps, params);
            ResultSet rs = ps.executeQuery();
            List rows = new ArrayList();
            while (rs.next()) {
                Object[] row = new Object[columnCount];
                for (int i = 0; i < columnCount; i++) {
                    row[i] = rs.getObject(i + 1);
                }
                rows.add(row);
            }
            rs.close();
            return rows;
        } finally {
            ps.close();
        }
    }

    /**
     * The values of one column of the rows matching the field map.
     */
    private List selectColumn(final ObjectTableMapper mapper, final String column, final Map fieldValues) {
        List rows = (List) execute(conn -> {
            List params = new ArrayList();
            String sql = "SELECT " + column + " FROM " + tableSQL(conn, mapper) + where(mapper, fieldValues, params);
            return readRows(conn, sql, params, 1);
        });
        List values = new ArrayList(rows.size());
        for (int i = 0; i < rows.size(); i++) {
            values.add(((Object[]) rows.get(i))[0]);
        }
        return values;
    }

    // ---------------------------------------------------------------- delete

    /**
     * Deletes the object's row (see deleteByPrimaryKey).
     */
    public boolean delete(Object obj) {
        // An object without an id goes in as -1; deleteBean is the path that falls back to field
        // values.
        return deleteByPrimaryKey(obj.getClass(), getObjectId(obj));
    }

    /**
     * Deletes the bean: by its id when it has one, else the rows equal to its (non-null) column
     * fields; true when any was deleted.
     */
    boolean deleteBean(Object bean) {
        long id = getObjectId(bean);
        // With an id, the delete runs with every cascade of deleteByPrimaryKey.
        if (id > 0) {
            return deleteByPrimaryKey(bean.getClass(), id);
        }
        ObjectTableMapper mapper = mapperOf(bean.getClass());
        Map values = new LinkedHashMap();
        List mappers = columnMappers(mapper);
        for (int i = 0; i < mappers.size(); i++) {
            FieldColumnMapper fm = (FieldColumnMapper) mappers.get(i);
            // The key is skipped because it holds no real id here, and null fields are skipped so
            // they do not become IS NULL conditions.
            Object value = fm.isPrimaryKey() ? null : DAOUtils.getProperty(bean, fm.getFieldName());
            if (value != null) {
                values.put(fm.getFieldName(), value);
            }
        }
        // An empty map would give no WHERE and delete every row, so a bean without non-null fields
        // deletes nothing.
        return !values.isEmpty() && deleteByFields(bean.getClass(), values);
    }

    /**
     * Deletes every object of the class.
     */
    public boolean delete(Class clazz) {
        // A null map selects every row, and each is deleted with its cascades; the result is
        // always true.
        deleteByFields(clazz, null);
        return true;
    }

    /**
     * Deletes the object with that id, the objects it holds (CompatiableIDFCMapper fields), its
     * relation rows and the rows whose cascading foreign key points at it. True when its row
     * existed.
     */
    public boolean deleteByPrimaryKey(final Class clazz, final long id) {
        final ObjectTableMapper mapper = mapperOf(clazz);
        final FieldColumnMapper pk = primaryKeyOf(mapper);
        final Map byId = singleton(pk.getFieldName(), Long.valueOf(id));
        // held objects
        List held = new ArrayList();
        List mappers = columnMappers(mapper);
        for (int i = 0; i < mappers.size(); i++) {
            if (mappers.get(i) instanceof CompatiableIDFCMapper) {
                CompatiableIDFCMapper cm = (CompatiableIDFCMapper) mappers.get(i);
                List ids = selectColumn(mapper, cm.getColumnName(), byId);
                // Only the first row is used, since the key selects at most one.
                if (!ids.isEmpty() && ids.get(0) instanceof Number) {
                    held.add(new Object[]{cm.getRelatedClass(), ids.get(0)});
                }
            }
        }
        // Rows that depend on this object are deleted before its own row.
        deleteRelationRows(clazz, id);
        deleteForeignRows(clazz, id);
        deleteOneToManyRows(mapper, id);
        boolean deleted = ((Boolean) execute(conn -> {
            List params = new ArrayList();
            String sql = "DELETE FROM " + tableSQL(conn, mapper) + where(mapper, byId, params);
            return Boolean.valueOf(executeUpdate(conn, sql, params) > 0);
        })).booleanValue();
        // Held objects are deleted after the owner's row, each with its own cascades.
        for (int i = 0; i < held.size(); i++) {
            Object[] h = (Object[]) held.get(i);
            deleteByPrimaryKey((Class) h[0], ((Number) h[1]).longValue());
        }
        return deleted;
    }

    /**
     * Deletes the objects matching every field name to value pair of the map, each as
     * deleteByPrimaryKey does; true when any was deleted.
     */
    public boolean deleteByFields(Class clazz, final Map fieldValues) {
        final ObjectTableMapper mapper = mapperOf(clazz);
        FieldColumnMapper pk = mapper.getPrimaryKey();
        // Without a key there is no id to cascade on, so the matching rows are deleted directly.
        if (pk == null) {
            return ((Boolean) execute(conn -> {
                List params = new ArrayList();
                String sql = "DELETE FROM " + tableSQL(conn, mapper) + where(mapper, fieldValues, params);
                return Boolean.valueOf(executeUpdate(conn, sql, params) > 0);
            })).booleanValue();
        }
        // The ids are read first, then each object is deleted with its cascades.
        List ids = selectColumn(mapper, pk.getColumnName(), fieldValues);
        boolean deleted = false;
        for (int i = 0; i < ids.size(); i++) {
            // |= keeps going after the first success, so every match is deleted.
            deleted |= deleteByPrimaryKey(clazz, ((Number) ids.get(i)).longValue());
        }
        return deleted;
    }

    /**
     * Deletes the relation rows of every relation table the class takes part in.
     */
    private void deleteRelationRows(Class clazz, long id) {
        ObjectTableMapper[] all = manager.getAllMappers();
        // Both sides of a relation share one table, so each table is cleared only once.
        List done = new ArrayList();
        for (int i = 0; i < all.length; i++) {
            FieldColumnMapper[] fms = all[i].getFieldColumnMappers();
            for (int j = 0; all[i].getObjectClass() != null && j < fms.length; j++) {
                if (!(fms[j] instanceof RelationFCMapper) || fms[j] instanceof OToMRelationFCMapper) {
                    continue;
                }
                RelationTable relation = RelationTable.of(all[i].getObjectClass(), (RelationFCMapper) fms[j]);
                int index = relation.key.indexOf(clazz);
                // A match by simple name alone, from another class with the same name, is skipped.
                if (index < 0 || relation.key.getClass(index) != clazz || done.contains(relation.name)) {
                    continue;
                }
                done.add(relation.name);
                manager.ensureRelationTable(relation);
                Map ids = new HashMap();
                // Keyed by column index, as relationWhere expects.
                ids.put(Integer.valueOf(index), Long.valueOf(id));
                deleteRelation(relation, ids);
            }
        }
    }

    /**
     * Deletes the beans that one-to-many mappers of the owner's class link to it.
     */
    private void deleteOneToManyRows(ObjectTableMapper ownerMapper, long id) {
        FieldColumnMapper[] fms = ownerMapper.getFieldColumnMappers();
        for (int i = 0; i < fms.length; i++) {
            if (fms[i] instanceof OToMRelationFCMapper) {
                OToMRelationFCMapper otm = (OToMRelationFCMapper) fms[i];
                // The owner's one-to-many beans go through deleteByFields, so their own cascades
                // run too.
                deleteByFields(otm.getRelatedClass(), singleton(otm.getForeignFieldName(), Long.valueOf(id)));
            }
        }
    }

    /**
     * Deletes the objects whose cascading one-to-one foreign key holds this id.
     */
    private void deleteForeignRows(Class clazz, long id) {
        ObjectTableMapper[] all = manager.getAllMappers();
        for (int i = 0; i < all.length; i++) {
            FieldColumnMapper[] fms = all[i].getFieldColumnMappers();
            for (int j = 0; all[i].getObjectClass() != null && j < fms.length; j++) {
                // Only cascading one-to-one keys whose related class is exactly this class.
                if (fms[j] instanceof OToOForeignFCMapper && ((OToOForeignFCMapper) fms[j]).isCascadeDelete()
                        && ((OToOForeignFCMapper) fms[j]).getRelatedClass() == clazz) {
                    deleteByFields(all[i].getObjectClass(), singleton(fms[j].getFieldName(), Long.valueOf(id)));
                }
            }
        }
    }

    // ---------------------------------------------------------------- relations

    private RelationTable relationOf(Class owner, RelationFCMapper mapper) {
        if (mapper instanceof OToMRelationFCMapper) {
            throw new DAOException("A one-to-many relation has no relation table: " + mapper.getFieldName());
        }
        // Makes sure the owner's table, and through it its relation tables, exist first.
        mapperOf(owner);
        RelationTable relation = RelationTable.of(owner, mapper);
        manager.ensureRelationTable(relation);
        return relation;
    }

    /**
     * Turns a map keyed by class (or class simple name / column name) into one keyed by column
     * index; the owner's own column is left out unless keepOwner.
     */
    private static Map indexMap(RelationTable relation, Class owner, Map idMap, boolean keepOwner) {
        Map map = new HashMap();
        int ownerIndex = relation.key.indexOf(owner);
        for (Iterator it = idMap.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry entry = (Map.Entry) it.next();
            int index = relation.indexOf(entry.getKey());
            if (index < 0) {
                throw new DAOException("No column for " + entry.getKey() + " in table " + relation.name);
            }
            // Updates leave the owner column out, so a relation never moves to another owner.
            if (index != ownerIndex || keepOwner) {
                map.put(Integer.valueOf(index), entry.getValue());
            }
        }
        return map;
    }

    private static Map ownerMap(RelationTable relation, Class owner, long ownerId) {
        Map map = new HashMap();
        map.put(Integer.valueOf(relation.key.indexOf(owner)), Long.valueOf(ownerId));
        return map;
    }

    /**
     * " WHERE c1 = ? AND c2 = ?" for a map of column index to id.
     */
    private String relationWhere(RelationTable relation, Map indexValues, List params) {
        StringBuilder sb = new StringBuilder();
        for (Iterator it = indexValues.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry entry = (Map.Entry) it.next();
            // An empty map gives "" and so matches every row of the table.
            sb.append(sb.length() == 0 ? " WHERE " : " AND ")
                    .append(relation.columns[((Integer) entry.getKey()).intValue()]).append(" = ?");
            // Each value may be an id or a mapped object; toId turns it into an id.
            params.add(param(Long.valueOf(toId(entry.getValue())), Types.BIGINT));
        }
        return sb.toString();
    }

    private long toId(Object value) {
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value == null) {
            throw new DAOException("No id given");
        }
        // An unsaved object gives -1.
        return getObjectId(value);
    }

    private List selectRelations(final RelationTable relation, final Map indexValues) {
        List rows = (List) execute(conn -> {
            List params = new ArrayList();
            String sql = "SELECT id, " + String.join(", ", relation.columns) + " FROM " + relation.name
                    + relationWhere(relation, indexValues, params) + " ORDER BY id";
            return readRows(conn, sql, params, relation.columns.length + 1);
        });
        List result = new ArrayList(rows.size());
        for (int r = 0; r < rows.size(); r++) {
            Object[] row = (Object[]) rows.get(r);
            Long[] ids = new Long[relation.columns.length];
            for (int i = 0; i < ids.length; i++) {
                // A NULL column stays null.
                ids[i] = row[i + 1] == null ? null : Long.valueOf(((Number) row[i + 1]).longValue());
            }
            result.add(new RelationObject(((Number) row[0]).longValue(), relation.key, null, ids));
        }
        return result;
    }

    private boolean deleteRelation(final RelationTable relation, final Map indexValues) {
        return ((Boolean) execute(conn -> {
            List params = new ArrayList();
            String sql = "DELETE FROM " + relation.name + relationWhere(relation, indexValues, params);
            return Boolean.valueOf(executeUpdate(conn, sql, params) > 0);
        })).booleanValue();
    }

    /**
     * The first relation of the owner, or null.
     */
    public RelationObject getRelation(Class owner, RelationFCMapper mapper, long ownerId) {
        RelationTable relation = relationOf(owner, mapper);
        List list = selectRelations(relation, ownerMap(relation, owner, ownerId));
        return list.isEmpty() ? null : (RelationObject) list.get(0);
    }

    /**
     * The relations (of any owner) whose ids match the map; its keys name classes (a Class or a
     * simple class name) and its values are ids.
     */
    public List getRelationByMap(Class owner, RelationFCMapper mapper, Map idMap) {
        RelationTable relation = relationOf(owner, mapper);
        return selectRelations(relation, indexMap(relation, owner, idMap, true));
    }

    /**
     * Sets the ids given by the map (class to id) in the owner's relations; true when any changed.
     */
    public boolean updateRelation(Class owner, RelationFCMapper mapper, final long ownerId, Map idMap) {
        final RelationTable relation = relationOf(owner, mapper);
        final Map sets = indexMap(relation, owner, idMap, false);
        // A map naming only the owner leaves nothing to set, so it gives false.
        if (sets.isEmpty()) {
            return false;
        }
        final Map where = ownerMap(relation, owner, ownerId);
        return ((Boolean) execute(conn -> {
            List params = new ArrayList();
            StringBuilder sql = new StringBuilder("UPDATE ").append(relation.name).append(" SET ");
            boolean first = true;
            // first = false runs after each entry, so only the first entry has no comma before it.
            for (Iterator it = sets.entrySet().iterator(); it.hasNext(); first = false) {
                Map.Entry entry = (Map.Entry) it.next();
                sql.append(first ? "" : ", ").append(relation.columns[((Integer) entry.getKey()).intValue()]).append(" = ?");
                params.add(param(Long.valueOf(toId(entry.getValue())), Types.BIGINT));
            }
            // The WHERE parameters follow the SET parameters, in placeholder order.
            sql.append(relationWhere(relation, where, params));
            return Boolean.valueOf(executeUpdate(conn, sql.toString(), params) > 0);
        })).booleanValue();
    }

    /**
     * Removes every relation of the owner; true when there was any.
     */
    public boolean removeRelation(Class owner, RelationFCMapper mapper, long ownerId) {
        if (mapper instanceof OToMRelationFCMapper) {
            // A one-to-many relation is removed by deleting the related beans, with their
            // cascades.
            OToMRelationFCMapper otm = (OToMRelationFCMapper) mapper;
            return deleteByFields(otm.getRelatedClass(), singleton(otm.getForeignFieldName(), Long.valueOf(ownerId)));
        }
        RelationTable relation = relationOf(owner, mapper);
        return deleteRelation(relation, ownerMap(relation, owner, ownerId));
    }

    /**
     * The owner's relations, for DAOHashSet.
     */
    List listRelations(Class owner, RelationFCMapper mapper, long ownerId) {
        if (mapper instanceof OToMRelationFCMapper) {
            OToMRelationFCMapper otm = (OToMRelationFCMapper) mapper;
            return listByFieldValue(otm.getRelatedClass(), otm.getForeignFieldName(), Long.valueOf(ownerId));
        }
        RelationTable relation = relationOf(owner, mapper);
        return selectRelations(relation, ownerMap(relation, owner, ownerId));
    }

    /**
     * The column index to id map linking the owner to a related object: a RelationObject (one
     * value per related class), or for a single related class a bean, an id or a mapped object.
     */
    private Map relatedMap(RelationTable relation, Class owner, RelationFCMapper mapper, long ownerId, Object related) {
        // Starts from the owner's column; each related class is then placed by its column index,
        // so the sorting of the table does not matter.
        Map map = ownerMap(relation, owner, ownerId);
        Class[] classes = mapper.getRelatedClasses();
        for (int i = 0; i < classes.length; i++) {
            Object value;
            if (related instanceof RelationObject) {
                value = ((RelationObject) related).getValue(classes[i]);
            } else if (classes.length == 1) {
                // With one related class, the object itself is the value: a bean, a mapped object
                // or an id.
                value = related;
            } else {
                throw new DAOException("A relation of " + classes.length + " classes needs a RelationObject");
            }
            map.put(Integer.valueOf(relation.key.indexOf(classes[i])), Long.valueOf(toId(value)));
        }
        return map;
    }

    /**
     * Adds a relation of the owner, for DAOHashSet; false when it is already there.
     */
    RelationObject addRelation(Class owner, RelationFCMapper mapper, long ownerId, Object related) {
        final RelationTable relation = relationOf(owner, mapper);
        final Map values = relatedMap(relation, owner, mapper, ownerId, related);
        try {
            execute(conn -> {
                List columns = new ArrayList();
                List params = new ArrayList();
                for (Iterator it = values.entrySet().iterator(); it.hasNext(); ) {
                    Map.Entry entry = (Map.Entry) it.next();
                    columns.add(relation.columns[((Integer) entry.getKey()).intValue()]);
                    params.add(param(entry.getValue(), Types.BIGINT));
                }
                String sql = "INSERT INTO " + relation.name + " (" + String.join(", ", columns) + ") VALUES ("
                        + String.join(", ", Collections.nCopies(columns.size(), "?")) + ")";
                // A savepoint, so a duplicate insert leaves the rest of the transaction usable.
                Savepoint savepoint = conn == transaction ? conn.setSavepoint() : null;
                try {
                    return Integer.valueOf(executeUpdate(conn, sql, params));
                } catch (SQLException e) {
                    if (savepoint != null) {
                        conn.rollback(savepoint);
                    }
                    throw e;
                }
            });
        } catch (UniqueViolationException e) {
            // The unique key on the id columns makes a duplicate insert fail, and that failure
            // means the link already exists.
            return null;
        }
        // Reads the row back to get its id; the map holds every column, so it matches only the new
        // row.
        List added = selectRelations(relation, values);
        return added.isEmpty() ? null : (RelationObject) added.get(0);
    }

    /**
     * Removes one relation of the owner, for DAOHashSet; true when it was there.
     */
    boolean removeRelation(Class owner, RelationFCMapper mapper, long ownerId, Object related) {
        RelationTable relation = relationOf(owner, mapper);
        return deleteRelation(relation, relatedMap(relation, owner, mapper, ownerId, related));
    }
}
