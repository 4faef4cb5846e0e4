package com.fr.fs.control.dao.tabledata;

import com.fr.base.FRContext;
import com.fr.base.LocalEnv;
import com.fr.data.impl.EmbeddedTableData;
import com.fr.fs.base.entity.CustomRole;
import com.fr.fs.base.entity.CustomRoleModulePrivilege;
import com.fr.fs.cache.tabledata.TableDataFavoriteNode;
import com.fr.json.JSONObject;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The dataset user source keeps the platform's own rows as tables in the settings, in the layouts
 * TableDataSyncDB reads.
 */
public class TableDataDAOControlTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void keptTablesSurviveTheSettings() throws Exception {
        FRContext.setCurrentEnv(new LocalEnv(folder.newFolder("env").getAbsolutePath()));
        TableDataDAOControl control = TableDataDAOControl.getInstance();
        // The numbers are the column positions of name, password, department and post in the data
        // set.
        control.parseJSON(new JSONObject("{\"dsName\":\"users\",\"username\":0,\"password\":1,\"department\":2,\"post\":3}"));
        // Naming a data set is what marks the sync as set; the empty settings below clear it.
        assertTrue(control.hasSetTableDataSync());

        Map roles = new LinkedHashMap();
        CustomRole role = new CustomRole(7);
        role.setRolename("auditors");
        roles.put(Long.valueOf(7), role);
        control.writeSRoleTableData(roles.entrySet().iterator());
        Map modules = new LinkedHashMap();
        CustomRoleModulePrivilege p = new CustomRoleModulePrivilege(7, 5, 1, 0, "auditors");
        p.setId(3);
        modules.put(Long.valueOf(3), p);
        control.writeSRole_ModulePrivilegeTableData(modules.entrySet().iterator());
        Map favorites = new LinkedHashMap();
        TableDataFavoriteNode f = new TableDataFavoriteNode(9);
        f.setUserName("bob");
        f.setType(2);
        f.setEntryid(42);
        favorites.put(Long.valueOf(9), f);
        control.writeTableDataFavoriteMap(favorites.entrySet().iterator());

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        XMLPrintWriter writer = XMLPrintWriter.create(out);
        writer.startTAG("tdControl");
        control.writeXML(writer);
        writer.end();
        writer.flush();
        // This clears the data-set setting, so the name and indices asserted below can only have
        // come back from the XML.
        control.parseJSON(new JSONObject("{}"));
        assertFalse(control.hasSetTableDataSync());
        XMLableReader.create(new ByteArrayInputStream(out.toByteArray())).readXMLObject(control);

        assertEquals("users", control.getDsName());
        assertEquals(3, control.getPostIndex());
        EmbeddedTableData sroles = control.getSRoleTableData();
        assertEquals(1, sroles.getRowCount());
        // Ids come back as strings in the kept tables.
        assertEquals("7", sroles.getValueAt(0, 0));
        assertEquals("auditors", sroles.getValueAt(0, 1));
        EmbeddedTableData sroleModules = control.getSRole_ModuleTableData();
        // the layout TableDataSyncDB reads: id, role id, -, module id, view, authorized, role name
        assertEquals("5", sroleModules.getValueAt(0, 3));
        assertEquals("1", sroleModules.getValueAt(0, 4));
        assertEquals("auditors", sroleModules.getValueAt(0, 6));
        EmbeddedTableData favs = control.getFavoriteNodeTableData();
        // The favorite's type stays an Integer, while its entry id is kept as a string.
        assertEquals(Integer.valueOf(2), favs.getValueAt(0, 2));
        assertEquals("42", favs.getValueAt(0, 3));
    }
}
