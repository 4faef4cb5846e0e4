package com.fr.data.dao;

import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.fs.schedule.entry.FolderEntry;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Types;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Saves, finds, updates, relates and deletes folder entries through DAOSession on an HSQLDB file
 * database, as the platform does.
 */
public class DAOSessionTest {

    /**
     * The file database sits in a temporary folder so it can be shut down and reopened within the
     * test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * A group of folders with a unique name, related many-to-many to FolderEntry.
     */
    public static class Group extends DAOBean {
        private String name;

        public Group() {
        }

        Group(String name) {
            this.name = name;
        }

        /**
         * Group equality rests on name alone.
         */
        public boolean equals4Properties(Object obj) {
            return obj instanceof Group && name.equals(((Group) obj).name);
        }
    }

    static final MToMRelationFCMapper FOLDERS = new MToMRelationFCMapper("folders", FolderEntry.class);

    /**
     * {{"name"}} makes name unique. The duplicate save further down relies on this.
     */
    static final ObjectTableMapper GROUP_MAPPER = new ObjectTableMapper(Group.class, new Table("fr_test_group"),
            new FieldColumnMapper[]{
                    new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(10)),
                    new CommonFieldColumnMapper("name", Types.VARCHAR, new ColumnSize(50), false),
                    FOLDERS},
            new String[][]{{"name"}}, null);

    /**
     * checkTables runs on every manager, including the second one opened on the existing file
     * after SHUTDOWN.
     */
    private DAOManager manager(final String url) {
        DAOProperties properties = new DAOProperties() {
            public JDBCDatabaseConnection createDataBaseConnection() {
                JDBCDatabaseConnection db = new JDBCDatabaseConnection();
                db.setDriver("org.hsqldb.jdbc.JDBCDriver");
                db.setURL(url);
                db.setUser("SA");
                return db;
            }
        };
        properties.addTableMapper(FolderEntry.TABLE_MAPPER);
        properties.addTableMapper(GROUP_MAPPER);
        DAOManager manager = DAOManagerFactory.createJDBCDAOManager(properties);
        manager.checkTables();
        return manager;
    }

    @Test
    public void savesFindsUpdatesRelatesDeletesAndKeepsRows() throws Exception {
        // hsqldb.write_delay=false writes each commit to the log at once, so the rows are on disk
        // before the SHUTDOWN below.
        String url = "jdbc:hsqldb:file:" + new File(folder.getRoot(), "db").getAbsolutePath() + ";hsqldb.write_delay=false";
        DAOSession session = manager(url).startSession();

        FolderEntry reports = new FolderEntry();
        reports.setDisplayName("Reports");
        reports.setDescription("all reports");
        // save returns the new id and also sets it on the bean.
        long id = session.save(reports);
        assertTrue(id > 0);
        assertEquals(id, reports.getId());
        FolderEntry sales = new FolderEntry();
        sales.setDisplayName("Sales");
        // sales is a child of reports through parentId.
        sales.setParentId(id);
        session.save(sales);

        List found = session.listByFieldValue(FolderEntry.class, "displayName", "Sales");
        assertEquals(1, found.size());
        assertEquals(id, ((FolderEntry) found.get(0)).getParentId());

        Map fields = new HashMap();
        fields.put("description", "monthly sales");
        // The map is keyed by bean field name.
        assertTrue(session.update(FolderEntry.class, sales.getId(), fields));
        assertEquals("monthly sales", ((FolderEntry) session.load(FolderEntry.class, sales.getId())).getDescription());

        // many-to-many: one group holds both folders; removing one leaves the other
        Group group = new Group("finance");
        session.save(group);
        DAOHashSet folders = new DAOHashSet(session, FOLDERS, Group.class, Long.valueOf(group.getId()));
        assertTrue(folders.add(reports));
        assertTrue(folders.add(sales));
        // Adding a folder already in the set returns false and writes no second relation row; the
        // count of 2 below confirms it.
        assertFalse(folders.add(sales));
        Set relations = new DAOHashSet(session, FOLDERS, Group.class, Long.valueOf(group.getId())).toSet();
        assertEquals(2, relations.size());
        Map byFolder = new HashMap();
        // The lookup map is keyed by "FolderEntry" and holds the folder's id.
        byFolder.put("FolderEntry", Long.valueOf(sales.getId()));
        RelationObject relation = (RelationObject) session.getRelationByMap(Group.class, FOLDERS, byFolder).get(0);
        assertEquals(Long.valueOf(group.getId()), relation.getValue(Group.class));
        assertTrue(folders.remove(sales));
        assertEquals(1, folders.toSet().size());

        try {
            // "finance" is still held by the first group.
            session.save(new Group("finance"));
            fail("a second group of the same name was saved");
        } catch (UniqueViolationException expected) {
            // the unique name holds
        }

        // deleting a folder in a transaction also drops its relation rows
        session.beginTransaction();
        // Removing reports also drops its relation row. sales was already removed, so the group is
        // left with none.
        assertTrue(session.deleteByPrimaryKey(FolderEntry.class, id));
        session.commit();
        assertNull(session.load(FolderEntry.class, id));
        assertNull(session.getRelation(Group.class, FOLDERS, group.getId()));

        // restart the database: the remaining rows are still there
        Connection conn = DriverManager.getConnection(url, "SA", "");
        // SHUTDOWN closes the file database. The next manager reopens it from disk.
        conn.createStatement().execute("SHUTDOWN");
        conn.close();
        List entries = manager(url).startSession().list(FolderEntry.class);
        // Only sales remains: deleting its parent folder does not delete it. It keeps the updated
        // description.
        assertEquals(1, entries.size());
        assertEquals("monthly sales", ((FolderEntry) entries.get(0)).getDescription());
    }
}
