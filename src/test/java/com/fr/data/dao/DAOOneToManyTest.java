package com.fr.data.dao;

import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.impl.JDBCDatabaseConnection;
import org.junit.Test;

import java.sql.Types;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * A one-to-many relation (a role and its privilege rows): the set of an owner holds the related
 * beans, adding saves them with the owner's id, removing deletes them, deleting the owner deletes
 * them all.
 */
public class DAOOneToManyTest {

    /**
     * equals4Properties on Role compares by name alone.
     */
    public static class Role extends DAOBean {
        private String name;

        public Role() {
        }

        Role(String name) {
            this.name = name;
        }

        public boolean equals4Properties(Object obj) {
            return obj instanceof Role && name.equals(((Role) obj).name);
        }
    }

    public static class Privilege extends DAOBean {
        /**
         * -1 until the privilege is tied to a role. Stored privileges come back holding their
         * owner's id.
         */
        private long roleId = -1;
        private long entryId;

        public Privilege() {
        }

        Privilege(long entryId) {
            this.entryId = entryId;
        }

        /**
         * roleId takes part in the comparison, so the same entry under two roles counts as two
         * beans.
         */
        public boolean equals4Properties(Object obj) {
            return obj instanceof Privilege && roleId == ((Privilege) obj).roleId && entryId == ((Privilege) obj).entryId;
        }
    }

    /**
     * Relates Role to Privilege rows through Privilege's "roleId" field.
     */
    static final OToMRelationFCMapper PRIVILEGES = new OToMRelationFCMapper("privileges", Privilege.class, "roleId");

    private DAOSession session() {
        DAOProperties properties = new DAOProperties() {
            public JDBCDatabaseConnection createDataBaseConnection() {
                JDBCDatabaseConnection db = new JDBCDatabaseConnection();
                db.setDriver("org.hsqldb.jdbc.JDBCDriver");
                db.setURL("jdbc:hsqldb:mem:otm");
                db.setUser("SA");
                return db;
            }
        };
        // PRIVILEGES in Role's mapper ties privilege rows to a role. The cascade checked at the
        // end of the test depends on it.
        properties.addTableMapper(new ObjectTableMapper(Role.class, new Table("fr_test_role"), new FieldColumnMapper[]{
                new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(10)),
                new CommonFieldColumnMapper("name", Types.VARCHAR, new ColumnSize(50)),
                PRIVILEGES}));
        properties.addTableMapper(new ObjectTableMapper(Privilege.class, new Table("fr_test_privilege"), new FieldColumnMapper[]{
                new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(10)),
                new CommonFieldColumnMapper("roleId", Types.BIGINT, new ColumnSize(10)),
                new CommonFieldColumnMapper("entryId", Types.BIGINT, new ColumnSize(10))}));
        // Every call opens a session on the in-memory "otm" database.
        return DAOManagerFactory.createJDBCDAOManager(properties).startSession();
    }

    @Test
    public void beansOfAnOwnerAreAddedRemovedAndDeletedWithIt() {
        DAOSession session = session();
        Role manager = new Role("manager");
        Role viewer = new Role("viewer");
        session.save(manager);
        session.save(viewer);

        DAOHashSet privileges = new DAOHashSet(session, PRIVILEGES, Role.class, Long.valueOf(manager.getId()));
        assertTrue(privileges.add(new Privilege(1)));
        assertTrue(privileges.add(new Privilege(2)));
        // The viewer also holds entry 1. Those rows must survive the manager's delete.
        new DAOHashSet(session, PRIVILEGES, Role.class, Long.valueOf(viewer.getId())).add(new Privilege(1));

        // A fresh set on the same owner reads its beans back from the database, not from the first
        // set.
        Set stored = new DAOHashSet(session, PRIVILEGES, Role.class, Long.valueOf(manager.getId())).toSet();
        assertEquals(2, stored.size());
        Privilege first = (Privilege) stored.iterator().next();
        assertEquals(manager.getId(), first.roleId);

        // a bean given by its values (no id) is found by them
        Privilege byValues = new Privilege(2);
        // roleId is set by hand because equals4Properties compares it too, and the stored row
        // holds the manager's id.
        byValues.roleId = manager.getId();
        assertTrue(privileges.remove(byValues));
        assertEquals(1, privileges.size());
        // The bean is already gone, so a second remove returns false.
        assertFalse(privileges.remove(byValues));

        // the owner takes its beans with it; the other owner's stay
        assertTrue(session.deleteByPrimaryKey(Role.class, manager.getId()));
        // Only the manager's privileges go. The viewer's single row remains.
        assertEquals(0, session.listByFieldValue(Privilege.class, "roleId", Long.valueOf(manager.getId())).size());
        assertEquals(1, session.listByFieldValue(Privilege.class, "roleId", Long.valueOf(viewer.getId())).size());
    }
}
