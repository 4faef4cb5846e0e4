package com.fr.web.core.action2;

import com.fr.data.impl.EmbeddedTableData;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.file.DatasourceManager;
import com.fr.json.JSONArray;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.providers.dao.DaoAuthenticationProvider;
import com.fr.web.ServerTestBase;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * op=fr_remote_design: the roles a designer may name in a template's privileges, and the connections
 * and data sets changed by designers' saves.
 */
public class RemoteDesignRolesTest extends ServerTestBase {

    // started by the remote module by class name; named here so that a build of this test has it
    static final Class[] STARTED_BY_NAME = {RemoteDesignService.class, com.fr.remote.module.RemoteModule.class};

    @BeforeClass
    public static void startServer() throws Exception {
        start();
    }

    @AfterClass
    public static void dropProvider() {
        // The provider sits on a shared singleton; left set, it would reach later test classes in
        // the same JVM.
        PrivilegeManager.getInstance().setAuthenticationProvider(null);
    }

    @Test
    public void rolesOfTheAuthenticationProviderAreListed() throws Exception {
        EmbeddedTableData roles = new EmbeddedTableData();
        roles.addColumn("user", String.class);
        roles.addColumn("role", String.class);
        roles.addRow(Arrays.asList("anna", "销售"));
        roles.addRow(Arrays.asList("bert", "audit"));
        roles.addRow(Arrays.asList("carl", "销售"));
        DatasourceManager.getInstance().putTableData("roles", roles);
        DaoAuthenticationProvider provider = new DaoAuthenticationProvider();
        // The provider reads user names from the "user" column and roles from the "role" column of
        // the "roles" data set.
        provider.getRoleConfig().tableDataName = "roles";
        provider.getRoleConfig().usernameField = "user";
        provider.getRoleConfig().authenticationField = "role";
        PrivilegeManager.getInstance().setAuthenticationProvider(provider);

        JSONArray answer = new JSONArray(get("op=fr_remote_design&cmd=get_all_role&isFS=false").body);
        // Three rows give two roles: a role held by several users is listed once, in the order it
        // first appears.
        assertEquals(2, answer.length());
        assertEquals("销售", answer.getJSONObject(0).getString("name"));
        assertEquals("audit", answer.getJSONObject(1).getString("name"));
        // with no platform running there are no platform roles
        assertEquals(0, new JSONArray(get("op=fr_remote_design&cmd=get_all_role&isFS=true").body).length());
    }

    @Test
    public void changedAndRemovedEntriesOfASaveAreListed() throws Exception {
        // "gone" exists before the save and is left out of it, so the save removes it.
        DatasourceManager.getInstance().putConnection("gone", new JDBCDatabaseConnection());
        DatasourceManager.getInstance().putTableData("kept", new EmbeddedTableData());
        EmbeddedTableData changed = new EmbeddedTableData();
        changed.addColumn("a", String.class);
        DatasourceManager.getInstance().putTableData("changed", changed);
        // a designer's save: the connection dropped, "kept" the same, "changed" with other columns
        String sent = "<DatasourceManager><ConnectionMap></ConnectionMap><TableDataMap>"
                + "<TableData name=\"kept\" class=\"" + EmbeddedTableData.class.getName() + "\"></TableData>"
                + "<TableData name=\"changed\" class=\"" + EmbeddedTableData.class.getName() + "\"></TableData>"
                + "</TableDataMap></DatasourceManager>";
        // Reading the sent XML replaces the manager's content and keeps what changed against the
        // content before.
        DatasourceManager.readInputStream(new ByteArrayInputStream(sent.getBytes("UTF-8")), null);

        String connections = get("op=fr_remote_design&cmd=get_datasource_modified_tables&type=CONNECTION").body;
        assertTrue(connections, connections.contains("<Table name=\"gone\""));
        // Without a type, the table data sets are listed.
        String tableDatas = get("op=fr_remote_design&cmd=get_datasource_modified_tables").body;
        assertTrue(tableDatas, tableDatas.contains("<Table name=\"changed\""));
        // An entry the save left alone is not listed, and a removed connection never shows among
        // the table data sets.
        assertFalse(tableDatas, tableDatas.contains("\"kept\""));
        assertFalse(tableDatas, tableDatas.contains("\"gone\""));
    }
}
