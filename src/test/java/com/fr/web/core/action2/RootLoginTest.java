package com.fr.web.core.action2;

import com.fr.privilege.PrivilegeManager;
import com.fr.web.ServerTestBase;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The root manager of the privilege settings (resources/privilege.xml) logs in with op=fr_auth, reaches the
 * root-only utilities of op=fr_utils and the session list of op=fr_pm, and logs out; other logins are refused.
 */
public class RootLoginTest extends ServerTestBase {

    /**
     * A relative path, so it resolves against the working directory, which must be the project
     * root.
     */
    private static final String SAMPLES = "src/main/webapp/WEB-INF/reportlets/doc/";

    private static CookieManager cookies;

    @BeforeClass
    public static void startServer() throws Exception {
        // The Env gets its own folder, and privilege.xml is written before start() so the root
        // manager is read at startup.
        env = Files.createTempDirectory("env").toFile();
        new File(env, "resources").mkdirs();
        Files.write(new File(env, "resources/privilege.xml").toPath(),
                "<PrivilegeManager><RootManager name=\"boss\" password=\"test-pw\"/></PrivilegeManager>".getBytes("UTF-8"));
        File doc = new File(env, "reportlets/doc");
        doc.mkdirs();
        Files.copy(new File(SAMPLES + "literal.cpt").toPath(), new File(doc, "literal.cpt").toPath());
        Files.copy(new File(SAMPLES + "sales.cpt").toPath(), new File(doc, "sales.cpt").toPath());
        start();
    }

    @Before
    public void newBrowser() {
        // A fresh cookie store makes each test a new browser with no session; set as the default,
        // it serves HttpURLConnection.
        cookies = new CookieManager();
        CookieHandler.setDefault(cookies);
    }

    @AfterClass
    public static void noCookies() {
        // The default is cleared so later test classes do not share this cookie store.
        CookieHandler.setDefault(null);
    }

    /**
     * Status and Location of the answer, without following a redirect.
     */
    private static String redirect(String query) throws Exception {
        HttpURLConnection con = (HttpURLConnection) new URL(base() + "?" + query).openConnection();
        // Not following the redirect, so that the 302 and its Location can be read.
        con.setInstanceFollowRedirects(false);
        // An answer without a redirect prints its Location as "null".
        return con.getResponseCode() + " " + con.getHeaderField("Location");
    }

    private static String base() throws Exception {
        // The server picks its port at start, so it is read from the first connector.
        return "http://127.0.0.1:" + ((org.eclipse.jetty.server.ServerConnector) server.getConnectors()[0]).getLocalPort()
                + "/WebReport/ReportServer";
    }

    @Test
    public void rootLoginReachesTheReportletTreeUntilLogout() throws Exception {
        Answer login = get("op=fr_auth&cmd=ah_login&fr_username=boss&fr_password=test-pw");
        assertEquals(200, login.status);
        assertTrue(login.body, login.body.contains("Login succeeded."));

        assertEquals("{\"authenticated\":true,\"isRoot\":true,\"username\":\"boss\"}", get("op=fr_auth&cmd=ah_token").body);
        assertEquals("[\"root\"]", get("op=fr_auth&cmd=ah_role").body);
        Answer tree = get("op=fr_utils&cmd=utils_reportlets");
        // The two templates copied into doc in startServer.
        assertEquals("{text:'doc',items:[{text:'literal.cpt',dir:'doc/literal.cpt'},{text:'sales.cpt',dir:'doc/sales.cpt'}]}", tree.body);
        // the fr_pm vote lets the root's session through
        get("reportlet=doc/literal.cpt");
        Answer sessions = get("op=fr_pm&cmd=pm_view_session");
        assertTrue(sessions.body, sessions.body.contains("doc/literal.cpt"));
        assertTrue(get("op=fr_pm&cmd=pm_inroduce").body.contains("The report server at /WebReport/ReportServer"));
        assertTrue(get("op=fr_pm&cmd=pm_data_connect").body.contains("<h3>Data connections</h3>"));
        // the other root utilities: the config file names, a garbage collection, and no soft lock without a licence
        assertEquals("[\"privilege.xml\"]", get("op=fr_utils&cmd=utils_configs").body);
        assertEquals(200, get("op=fr_utils&cmd=gs_gc").status);
        // With no licence, create_sl answers an empty body.
        assertEquals("", get("op=fr_utils&cmd=create_sl").body);

        // logout sends to the login page and ends the root's rights
        String logout = redirect("op=fr_auth&cmd=ah_logout");
        assertTrue(logout, logout.startsWith("302 ") && logout.contains("op=fr_auth&cmd=ah_loginui"));
        assertNotLoggedIn();
        assertEquals("{\"authenticated\":false,\"isRoot\":false}", get("op=fr_auth&cmd=ah_token").body);
        assertEquals("[]", get("op=fr_auth&cmd=ah_role").body);
        // the roles went with the login: the session gives no login without a password
        assertEquals("{\"resError\":\"showError\"}", get("op=fr_auth&cmd=ah_login&fr_username=boss&fr_password=wrong").body);
    }

    @Test
    public void singleSignOnAnswersTheCallback() throws Exception {
        assertEquals("done({\"status\":\"fail\"})", get("op=fr_auth&cmd=sso&callback=done&fr_username=boss&fr_password=x").body.trim());
        // The callback "done()" is answered as "done(", as for "done"; the url is the fr_from of
        // the request.
        assertEquals("done({\"status\" : \"success\",\"url\" : \"/WebReport/ReportServer?op=fr_utils\"})",
                get("op=fr_auth&cmd=sso&callback=done()&fr_username=boss&fr_password=test-pw&fr_from=/WebReport/ReportServer?op=fr_utils").body.trim());
        // The single sign-on leaves the browser logged in as root.
        assertTrue(get("op=fr_utils&cmd=utils_reportlets").body.contains("literal.cpt"));
    }

    @Test
    public void aWrongPasswordIsRefused() throws Exception {
        assertEquals("{\"resError\":\"showError\"}", get("op=fr_auth&cmd=ah_login&fr_username=boss&fr_password=wrong").body);
        // "username" is not the login parameter, and no password is sent, so this login is
        // refused.
        assertEquals("{\"resError\":\"showError\"}", get("op=fr_auth&cmd=ah_login&username=boss").body);
        assertNotLoggedIn();
    }

    @Test
    public void anEmptyUserNameIsRefused() throws Exception {
        assertEquals("{\"resError\":\"showError\"}", get("op=fr_auth&cmd=ah_login&fr_username=&fr_password=test-pw").body);
        assertNotLoggedIn();
    }

    @Test
    public void withoutARootPasswordNobodyIsRoot() throws Exception {
        // The root password is emptied on the shared manager and put back in finally, so the other
        // tests can still log in.
        PrivilegeManager.getInstance().setRootManagerPassword("");
        try {
            // An empty password does not match an empty root password: without a root password
            // nobody logs in as root.
            assertEquals("{\"resError\":\"showError\"}", get("op=fr_auth&cmd=ah_login&fr_username=boss&fr_password=").body);
            assertNotLoggedIn();
        } finally {
            PrivilegeManager.getInstance().setRootManagerPassword("test-pw");
        }
    }

    // without a root login, fr_utils and fr_pm send the browser to the login page and list nothing
    private static void assertNotLoggedIn() throws Exception {
        String utils = redirect("op=fr_utils&cmd=utils_reportlets");
        assertTrue(utils, utils.startsWith("302 ") && utils.contains("cmd=ah_loginui"));
        String pm = redirect("op=fr_pm&cmd=pm_view_session");
        assertTrue(pm, pm.startsWith("302 ") && pm.contains("cmd=ah_loginui"));
        assertFalse(get("op=fr_utils&cmd=utils_reportlets").body.contains("literal.cpt"));
    }
}
