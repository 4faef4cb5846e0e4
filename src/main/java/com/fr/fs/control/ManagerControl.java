package com.fr.fs.control;

import com.fr.base.FRContext;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.fs.FSContext;
import com.fr.fs.FSHelper;
import com.fr.fs.cache.CompanyRoleCache;
import com.fr.fs.cache.CustomRoleCache;
import com.fr.fs.cache.DepartmentCache;
import com.fr.fs.cache.UserCache;
import com.fr.fs.dao.FSDAOManager;
import com.fr.fs.schedule.entry.FolderEntry;
import com.fr.fs.schedule.entry.ReportletEntry;
import com.fr.web.core.db.PlatformDB;
import com.fr.web.platform.entry.AnalysisEntry;
import com.fr.web.platform.entry.FastQueryEntry;
import com.fr.web.platform.entry.FileEntry;
import com.fr.web.platform.entry.ProcessEntry;
import com.fr.web.platform.entry.ReportProcessEntry;
import com.fr.web.platform.entry.URLEntry;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Maintenance of the platform database for the super manager: drops tables so that the next
 * start makes them again with their default rows.
 */
public class ManagerControl {

    private static final ManagerControl instance = new ManagerControl();

    /**
     * The entry classes whose tables make up the report tree.
     */
    private static final List ENTRY_CLASSES = Arrays.asList(new Class[]{FolderEntry.class, ReportletEntry.class, FileEntry.class,
            URLEntry.class, ProcessEntry.class, FastQueryEntry.class, AnalysisEntry.class, ReportProcessEntry.class});

    public static ManagerControl getInstance() {
        return instance;
    }

    private ManagerControl() {
    }

    /**
     * Drops the platform tables except the report tree's.
     */
    public void dropAllTablesExceptEntry() throws Exception {
        dropTables(false);
    }

    /**
     * Drops the report tree's tables.
     */
    public void dropAllEntryTables() throws Exception {
        dropTables(true);
    }

    private void dropTables(boolean entries) throws Exception {
        // the report tree's tables
        List entryTables = new ArrayList();
        ObjectTableMapper[] mappers = FSHelper.getNecessaryMapper();
        for (int i = 0; i < mappers.length; i++) {
            if (ENTRY_CLASSES.contains(mappers[i].getObjectClass())) {
                // Upper-cased with the English locale, so the comparison does not follow the
                // default locale's case rules.
                entryTables.add(mappers[i].getTable().getName().toUpperCase(Locale.ENGLISH));
            }
        }
        Connection conn = PlatformDB.getDB().createConnection();
        try {
            // every platform table, the relation tables too
            List names = new ArrayList();
            // Reads every table the connection can see; only names with the mapper prefix are
            // dropped below.
            ResultSet rs = conn.getMetaData().getTables(null, null, "%", new String[]{"TABLE"});
            try {
                while (rs.next()) {
                    names.add(rs.getString("TABLE_NAME"));
                }
            } finally {
                rs.close();
            }
            for (int i = 0; i < names.size(); i++) {
                String name = (String) names.get(i);
                String upper = name.toUpperCase(Locale.ENGLISH);
                // The prefix keeps other tables of the database out. entries picks the side: true
                // drops only the report tree's tables, false drops all the others.
                if (upper.startsWith(ObjectTableMapper.PREFIX_NAME) && entryTables.contains(upper) == entries) {
                    // The name is passed as the database gave it.
                    drop(conn, name);
                }
            }
        } finally {
            conn.close();
        }
        // DAO state and every cache are reset after the drops, so none still holds rows of the
        // dropped tables.
        FSDAOManager.reset();
        UserCache.removeAllCache();
        CompanyRoleCache.clearCache();
        CustomRoleCache.clearCache();
        DepartmentCache.clearCache();
        FSContext.resetDataOn();
    }

    private static void drop(Connection conn, String table) {
        try {
            Statement st = conn.createStatement();
            try {
                st.execute("DROP TABLE " + table + " CASCADE");
            } finally {
                st.close();
            }
        } catch (SQLException e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
    }
}
