package com.fr.web.core.action2;

import com.fr.base.FRContext;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.file.DatasourceManager;
import com.fr.fs.FSConfig;
import com.fr.fs.base.entity.User;
import com.fr.fs.control.UserControl;
import com.fr.fs.privilege.auth.AuthorityControlFilter;
import com.fr.fs.web.FSServlet;
import com.fr.json.JSONObject;
import com.fr.privilege.PrivilegeManager;
import com.fr.web.ServerTestBase;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * A remote designer working on the platform's templates (op=fr_remote_design, op=fs_remote_design),
 * played with plain HTTP requests: sign in, lock, open, save and release a template, execute a
 * posted template, list the tables and a table's columns of a connection.
 */
public class RemoteDesignTest extends ServerTestBase {

    // started by the engine module by class name; named here so that a build of this test has it
    static final Class[] STARTED_BY_NAME = {RemoteDesignService.class, com.fr.remote.module.RemoteModule.class};

    private static final String DB = "jdbc:hsqldb:mem:remotedesign";

    private static final String CPT = "<WorkBook><Report class=\"com.fr.report.worksheet.WorkSheet\" name=\"s\">"
            + "<CellElementList><C c=\"0\" r=\"0\">%s</C></CellElementList></Report></WorkBook>";

    private static Connection db;

    @BeforeClass
    public static void startServer() throws Exception {
        db = DriverManager.getConnection(DB, "SA", "");
        db.createStatement().execute("CREATE TABLE STAFF (ID INT, NAME VARCHAR(20))");
        start(FSServlet.class);
        // the platform manager, and a platform user who may design under role privileges
        PrivilegeManager pm = PrivilegeManager.getInstance();
        pm.setRootManagerName("boss");
        pm.setRootManagerPassword("secret1");
        pm.setHasFSSystemPW(true);
        UserControl.getInstance().addUser(new User("anna", "pw-a", "Anna"));
        // the connection in resources/datasource.xml
        JDBCDatabaseConnection hsql = new JDBCDatabaseConnection();
        hsql.setDriver("org.hsqldb.jdbc.JDBCDriver");
        hsql.setURL(DB);
        hsql.setUser("SA");
        hsql.setPassword("");
        DatasourceManager.getInstance().putConnection("hsql", hsql);
        FRContext.getCurrentEnv().writeResource(DatasourceManager.getInstance());
        new File(env, "reportlets/doc").mkdirs();
        Files.write(template().toPath(), cpt("<O t=\"S\">first</O>"));
    }

    @AfterClass
    public static void dropDb() throws Exception {
        PrivilegeManager.getInstance().setPrivilegeFilter(null);
        db.createStatement().execute("DROP TABLE STAFF");
        db.close();
    }

    private static File template() {
        return new File(env, "reportlets/doc/a.cpt");
    }

    private static byte[] cpt(String value) {
        return String.format(CPT, value).getBytes(StandardCharsets.UTF_8);
    }

    private static JSONObject remote(String cmd, String params) throws Exception {
        return new JSONObject(get("op=fr_remote_design&cmd=" + cmd + params).body);
    }

    private static String signIn(String user, String password) throws Exception {
        return remote("r_sign_in", "&user=" + user + "&password=" + password).optString("id", null);
    }

    @Test
    public void designersSignInBeatAndSignOut() throws Exception {
        JSONObject boss = remote("r_sign_in", "&user=boss&password=secret1");
        assertTrue(boss.toString(), boss.getBoolean("isRoot"));
        String id = boss.getString("id");
        assertEquals("true", get("op=fr_remote_design&cmd=heart_beat&userid=" + id).body);
        // a wrong password is refused; a platform user only under role privileges
        assertEquals("invalid user or password.", remote("r_sign_in", "&user=boss&password=wrong").getString("exp"));
        PrivilegeManager.getInstance().setPrivilegeFilter(null);
        assertNull(signIn("anna", "pw-a"));
        PrivilegeManager.getInstance().setPrivilegeFilter(new AuthorityControlFilter());
        assertNotNull(signIn("anna", "pw-a"));
        assertNull(signIn("anna", "pw-b"));
        assertEquals("true", get("op=fr_remote_design&cmd=test_server_connection&user=anna&password=pw-a").body.trim());

        assertTrue(remote("r_sign_out", "&id=" + id).getBoolean("res"));
        assertEquals("false", get("op=fr_remote_design&cmd=heart_beat&userid=" + id).body);
    }

    @Test
    public void aLockedTemplateIsOpenedSavedAndReleased() throws Exception {
        PrivilegeManager.getInstance().setPrivilegeFilter(new AuthorityControlFilter());
        String boss = signIn("boss", "secret1");
        String anna = signIn("anna", "pw-a");
        String pathes = "&pathes=" + URLEncoder.encode("[\"reportlets/doc/a.cpt\"]", "UTF-8");
        assertEquals("success.", remote("design_get_lock", "&id=" + boss + pathes).getString("res"));
        // the second designer is refused the lock meanwhile
        assertEquals("some file is locked by others.", remote("design_get_lock", "&id=" + anna + pathes).getString("exp"));

        String opened = get("op=fs_remote_design&cmd=design_open&design_prefix=reportlets&resource=doc/a.cpt&id=" + boss).body;
        assertTrue(opened, opened.contains(">first<"));
        Answer saved = post("op=fs_remote_design&cmd=design_save_report&design_prefix=reportlets&report_path=doc/a.cpt&id=" + boss,
                "text/xml", cpt("<O t=\"S\">second</O>"));
        assertTrue(saved.body, saved.body.contains(">second<"));
        String file = new String(Files.readAllBytes(template().toPath()), StandardCharsets.UTF_8);
        assertTrue(file, file.contains(">second<"));

        assertEquals("success.", remote("design_release_lock", "&id=" + boss + pathes).getString("res"));
        assertEquals("success.", remote("design_get_lock", "&id=" + anna + pathes).getString("res"));
    }

    @Test
    public void filesAndConnectionsFollowTheSignedInDesigner() throws Exception {
        PrivilegeManager.getInstance().setPrivilegeFilter(new AuthorityControlFilter());
        String boss = signIn("boss", "secret1");
        String anna = signIn("anna", "pw-a");
        // the names sent beside the ids are the root manager's; the id signed in decides
        String list = "op=fs_remote_design&cmd=design_list_file&isWebReport=true&file_path=doc&currentUserName=boss&currentUserId=";
        assertTrue(get(list + boss).body.contains("a.cpt"));
        assertFalse(get(list + anna).body.contains("a.cpt"));
        FSConfig.getInstance().setDataConnectionAuthority(true);
        try {
            String roles = "op=fs_remote_design&cmd=env_get_role&currentUsername=boss&id=";
            assertEquals("[]", get(roles + boss).body);
            assertEquals("[{\"name\":\"hsql\"}]", get(roles + anna).body);
        } finally {
            FSConfig.getInstance().setDataConnectionAuthority(false);
        }
    }

    @Test
    public void aPostedTemplateIsExecuted() throws Exception {
        Answer result = post("op=fr_remote_design&cmd=design_execute_report", "text/xml",
                cpt("<O t=\"XMLable\" class=\"com.fr.base.Formula\"><Attributes>=1+2</Attributes></O>"));
        assertTrue(result.body, result.body.contains("PageRWorkSheet"));
        assertTrue(result.body, result.body.contains(">3<"));
    }

    @Test
    public void tablesAndColumnsOfAConnectionAreListed() throws Exception {
        String connection = "<Connection class=\"com.fr.data.impl.NameDatabaseConnection\">"
                + "<DatabaseName><![CDATA[hsql]]></DatabaseName></Connection>";
        String tables = post("op=fr_remote_design&cmd=design_get_tables&__dbschema__=PUBLIC", "text/xml",
                connection.getBytes(StandardCharsets.UTF_8)).body;
        assertTrue(tables, tables.contains("<Table schema=\"PUBLIC\" name=\"STAFF\" type=\"TABLE\"/>"));
        assertEquals("ID.NAME", get("op=fr_remote_design&cmd=design_columns&dsName=hsql&tableName=STAFF").body);
        String oracle = post("op=fr_remote_design&cmd=design_get_isOracle", "text/xml", connection.getBytes(StandardCharsets.UTF_8)).body;
        assertTrue(oracle, oracle.contains("value=\"false\""));
    }
}
