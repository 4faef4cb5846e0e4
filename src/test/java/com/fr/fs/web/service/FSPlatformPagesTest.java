package com.fr.fs.web.service;

import com.fr.base.FRContext;
import com.fr.cache.AttachmentSource;
import com.fr.fs.PlateFactory;
import com.fr.fs.web.FSConstants;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.web.ServerTestBase;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.URLEncoder;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The system check, the management pages and the look and feel picture, through FSServlet as the admin.
 */
public class FSPlatformPagesTest extends ServerTestBase {

    // FSConfig loads the plates by name; naming them here puts them in the test's compile
    private static final Class<?>[] PLATES = {com.fr.bi.BIPlate.class, com.fr.mobile.FMobilePlate.class};

    /**
     * All tests share this one server and the login it starts with. Tests that swap the cookie
     * handler put it back, so the later tests keep that session.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        assertTrue(startPlatformAsRoot().body.contains("\"url\""));
    }

    /**
     * Query values are sent percent-encoded as UTF-8, so JSON braces, quotes and '&' do not split
     * the query.
     */
    private static String enc(String s) throws Exception {
        return URLEncoder.encode(s, "UTF-8");
    }

    /**
     * Adds an entry under the root (parentId -1) that points at a reportlets path. The file need
     * not exist; the answer must echo the path back.
     */
    private static void addReport(String name, String path) throws Exception {
        String report = new JSONObject().put("text", name).put("description", "").put("parentId", -1)
                .put("path", path).put("showType", 1).toString();
        assertTrue(get("op=fs_entry&cmd=addreport&reportJason=" + enc(report)).body.contains(path));
    }

    @Test
    public void theSystemCheckAnswersItsFindings() throws Exception {
        // Only here.cpt is written to disk, so only gone.cpt may be reported as missing.
        Files.write(new File(env, "reportlets/here.cpt").toPath(), "<WorkBook/>".getBytes("UTF-8"));
        addReport("Here", "here.cpt");
        addReport("Gone", "gone.cpt");

        JSONObject config = new JSONObject(get("op=fs_sysexam&cmd=configfile").body);
        // Both paths are made canonical first, because the reported path may differ in form from
        // the env's own path.
        assertEquals(new File(FRContext.getCurrentEnv().getPath()).getCanonicalPath(), new File(config.getString("resource_path")).getCanonicalPath());
        assertTrue(config.getString("deploy_type").length() > 0);

        JSONObject report = new JSONObject(get("op=fs_sysexam&cmd=report").body);
        String missing = report.getJSONArray("unExistFiles").toString();
        assertTrue(missing, missing.contains("gone.cpt"));
        assertFalse(missing, missing.contains("here.cpt"));

        // The memory key depends on the heap this JVM runs with. For example, -Xmx256m gives 256 <
        // 512, so "memory" must be present; at 1024 MB it must be absent.
        JSONObject server = new JSONObject(get("op=fs_sysexam&cmd=server").body);
        // only a short memory is reported
        assertEquals(Runtime.getRuntime().maxMemory() / 1024 / 1024 < 512, server.has("memory"));
    }

    @Test
    public void theManagementPagesOpen() throws Exception {
        // These pages are only checked for the commands they call back, not rendered.
        String exam = get("op=fs_manager&cmd=module_sysexam").body;
        assertTrue(exam, exam.contains("op=fs_sysexam&cmd="));
        String title = get("op=fs_manager&cmd=module_title").body;
        assertTrue(title, title.contains("fs_set_titleinfo"));
        String sync = get("op=fs_manager&cmd=tabledata_sync").body;
        assertTrue(sync, sync.contains("editTabledataSync"));
        String server = get("op=fs_manager&cmd=module_server").body;
        assertTrue(server, server.contains("sc_getconnectioninfo"));
        assertTrue(server, server.contains(FRContext.getCurrentEnv().getPath()));
        // the super manager's maintenance page
        String util = get("op=fs_utils").body;
        assertTrue(util, util.contains("dropentrytables"));
    }

    /**
     * The four server forms open; their widgets bound to a data set's columns answer its values
     * (the monitor's memory from MonitorInfor, the registration's function list).
     */
    @Test
    public void theServerFormsShowTheirData() throws Exception {
        // Each form must hold a data binding. The page left after the loop is the monitor's, which
        // supplies the session below.
        String[] cmds = {"module_log", "module_visitor", "module_register", "module_monitor"};
        String page = null;
        for (int i = 0; i < cmds.length; i++) {
            page = get("op=fs_manager&cmd=" + cmds[i]).body;
            assertTrue(page, page.contains("\"Databinding\""));
        }
        // The values are asked for in the session of the monitor form, the last page opened.
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("sessionID=(\\d+)").matcher(page);
        assertTrue(m.find());
        // The widget names go as a JSON array; their values come back keyed in upper case.
        JSONObject values = new JSONObject(get("op=fr_form&cmd=form_getsource&sessionID=" + m.group(1)
                + "&__widgetname__=" + enc("[\"FreeMemory\",\"usercount\"]")).body);
        assertTrue(values.toString(), values.getString("FREEMEMORY").endsWith("MB"));
        // The admin's own session counts, so there is at least one user.
        assertTrue(values.getInt("USERCOUNT") >= 1);
    }

    @Test
    public void theLoginPageIsKeptAsAPicture() throws Exception {
        get("op=fs_manager&cmd=storeLoginImage&loginHtmlStr=" + enc("<html><body><h1>Sign in</h1></body></html>"));
        // The picture is read back under the attachment id the store uses. A PNG file starts with
        // byte 0x89 followed by 'P'.
        byte[] png = AttachmentSource.getAttachment("000000003126754").getBytes();
        assertEquals((byte) 0x89, png[0]);
        assertEquals('P', png[1]);
    }

    @Test
    public void theBIPlateIsDroppedWithoutTheLicence() throws Exception {
        // PLATES puts BIPlate in the compile, yet without the licence the factory leaves it out
        // while the mobile plate stays.
        assertFalse(PlateFactory.containsPlate(FSConstants.PLATE.BIS));
        assertTrue(PlateFactory.containsPlate(FSConstants.PLATE.MOBILE));
        JSONObject roots = new JSONObject(get("op=fs_main&cmd=module_getroots").body);
        assertFalse(roots.has("bi"));
        assertTrue(get("op=fs_entry&cmd=addbireport&biReportJason=%7B%7D").body.contains("RegistEditionException"));
    }

    /**
     * fs_jsonp answers other sites' pages through their callback; without a login it tells the callback so.
     */
    @Test
    public void jsonpAnswersThroughTheCallback() throws Exception {
        // A dotted callback name is kept whole; the JSON is wrapped as name( ... );.
        String roots = get("op=fs_jsonp&cmd=module_getroots&callback=show.roots").body;
        assertTrue(roots, roots.startsWith("show.roots({"));
        assertTrue(roots, roots.endsWith(");"));
        // The 11 characters of "show.roots(" and the final 2 of ");" are cut off to leave the
        // JSON.
        JSONObject jo = new JSONObject(roots.substring("show.roots(".length(), roots.length() - 2));
        assertTrue(jo.has("reports"));

        CookieHandler logged = CookieHandler.getDefault();
        // With no handler, no session cookie is sent, so this request is not logged in.
        CookieHandler.setDefault(null);
        try {
            // The callback given as "cb()" is answered as "cb".
            assertEquals("cb({\"status\" : \"fail\"});", get("op=fs_jsonp&cmd=module_getroots&callback=cb()").body);
        } finally {
            CookieHandler.setDefault(logged);
        }
    }

    /**
     * A login with "remember me" comes back from its cookies when the session is gone; without them
     * the platform asks for the sign-in.
     */
    @Test
    public void aRememberedLoginOutlivesTheSession() throws Exception {
        CookieHandler logged = CookieHandler.getDefault();
        // A separate in-memory store that accepts all cookies, so this login does not touch the
        // shared admin cookies.
        CookieManager fresh = new CookieManager(null, CookiePolicy.ACCEPT_ALL);
        CookieHandler.setDefault(fresh);
        try {
            get("op=fs_load&cmd=login&fsusername=boss&fspassword=secret1&fsremember=true");
            java.util.List<java.net.HttpCookie> kept = new java.util.ArrayList<java.net.HttpCookie>();
            for (java.net.HttpCookie c : fresh.getCookieStore().getCookies()) {
                // Only the "fs" cookies are kept; the login must set exactly three of them.
                if (c.getName().startsWith("fs")) {
                    kept.add(c);
                }
            }
            assertEquals(3, kept.size());
            // a new session: only the remember-me cookies are sent
            fresh.getCookieStore().removeAll();
            // The kept cookies are stored under the loopback host so the next requests carry them.
            java.net.URI uri = new java.net.URI("http://127.0.0.1/");
            for (java.net.HttpCookie c : kept) {
                fresh.getCookieStore().add(uri, c);
            }
            // The remembered cookies alone bring back the admin.
            assertTrue(new JSONObject(get("op=fs_main&cmd=check_admin").body).getBoolean("isAdmin"));

            fresh.getCookieStore().removeAll();
            // With no cookies the answer is the sign-in, not the check result.
            assertFalse(get("op=fs_main&cmd=check_admin").body.contains("isAdmin"));
        } finally {
            CookieHandler.setDefault(logged);
        }
    }

    @Test
    public void theDataConnectionsAreListedWithTheirSettings() throws Exception {
        // Exactly one connection is expected, so the env must hold no other.
        com.fr.data.impl.JDBCDatabaseConnection db = new com.fr.data.impl.JDBCDatabaseConnection();
        db.setDriver("org.hsqldb.jdbcDriver");
        db.setURL("jdbc:hsqldb:mem:sales");
        db.setUser("SA");
        db.setPassword("");
        com.fr.file.DatasourceManager.getInstance().putConnection("Sales", db);
        JSONArray connections = new JSONArray(get("op=fs_set&cmd=sc_getconnectioninfo").body);
        assertEquals(1, connections.length());
        JSONObject c = connections.getJSONObject(0);
        assertEquals("Sales", c.getString("name"));
        assertEquals("jdbc:hsqldb:mem:sales", c.getString("url"));
        assertEquals("org.hsqldb.jdbcDriver", c.getString("driver"));
        assertEquals("SA", c.getString("user"));
        // the report server's data connection page shows them from that command
        String page = get("op=fr_pm&cmd=pm_data_connect").body;
        assertTrue(page, page.contains("?op=fs_set&cmd=sc_getconnectioninfo"));
    }
}
