package com.fr.privilege.filter.core;

import com.fr.file.ExtraClassManager;
import com.fr.privilege.Authentication;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.base.PrivilegeVote;
import com.fr.privilege.providers.AbstractAuthenticationProvider;
import com.fr.stable.fun.NoPrivilegeDirector;
import com.fr.stable.fun.Service;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.ServerTestBase;
import com.fr.web.core.ReportDispatcher;
import com.fr.web.utils.WebUtils;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.PrintWriter;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The votes of a privilege check and what each answers a browser; and how op=fr_pm votes.
 */
public class PrivilegeVoteImplsTest extends ServerTestBase {

    /**
     * The test browser's cookies, replaced before each test so no session carries over.
     */
    private static CookieManager cookies;

    /**
     * op=vote_test&vote=NAME answers with that vote; with show=1 it writes the session's remembered addresses.
     */
    private static class VoteService implements Service {
        public String actionOP() {
            return "vote_test";
        }

        public void process(HttpServletRequest req, HttpServletResponse res, String op, String sessionID) throws Exception {
            if (WebUtils.getHTTPRequestParameter(req, "show") != null) {
                PrintWriter w = WebUtils.createPrintWriter(res);
                // Writes both remembered addresses, split by "|", so a test can tell which
                // attribute holds the address.
                w.print(req.getSession(true).getAttribute("fr_template_originalUrl") + "|" + req.getSession(true).getAttribute("fr_from"));
                w.flush();
                return;
            }
            ((PrivilegeVote) PrivilegeVoteImpls.class.getField(WebUtils.getHTTPRequestParameter(req, "vote")).get(null)).action(req, res);
        }
    }

    /**
     * A user store that knows the user "u" (password "p"), and can be told to refuse or to fail.
     */
    public static class TestProvider extends AbstractAuthenticationProvider {
        static String mode = "ok";

        public boolean authenticate(Authentication authentication) throws Exception {
            if ("fail".equals(mode)) {
                throw new Exception("user store down");
            }
            isRootManager(authentication);
            if ("u".equals(authentication.getPrincipal()) && "p".equals(authentication.getCredentials())) {
                // In "refuse" mode the right credentials match but stay unauthenticated.
                authentication.setAuthenticated("ok".equals(mode));
            }
            return authentication.isAuthenticated();
        }

        public void readXML(XMLableReader reader) {
        }

        public void writeXML(XMLPrintWriter writer) {
        }
    }

    public static class ToHelpPage implements NoPrivilegeDirector {
        public String getDirection() {
            return "http://localhost/help.html";
        }
    }

    @BeforeClass
    public static void startServer() throws Exception {
        start();
        // The vote_test service is registered only after the server has started.
        ReportDispatcher.registerGroupService(new Service[]{new VoteService()});
    }

    @Before
    public void newBrowser() {
        cookies = new CookieManager();
        CookieHandler.setDefault(cookies);
        // With the root set to boss/test-pw, isDefaultUser reads "false" unless a test sets
        // admin/123456.
        PrivilegeManager.getInstance().setRootManagerName("boss");
        PrivilegeManager.getInstance().setRootManagerPassword("test-pw");
    }

    @After
    public void reset() throws Exception {
        // the extension file has no way to take the director away again
        java.lang.reflect.Field director = ExtraClassManager.class.getDeclaredField("noPrivilegeDirector");
        director.setAccessible(true);
        // Clears the director through reflection, so a later test gets the plain login redirect.
        director.set(ExtraClassManager.getInstance(), null);
        PrivilegeManager.getInstance().setAuthenticationProvider(null);
        TestProvider.mode = "ok";
    }

    @AfterClass
    public static void noCookies() {
        // Unsets the default handler so later test classes in the same JVM share no cookies.
        CookieHandler.setDefault(null);
    }

    // "status Location" of the answer, not following a redirect
    private static String redirect(String query) throws Exception {
        // The port is the one the first connector actually bound.
        String base = "http://127.0.0.1:" + ((org.eclipse.jetty.server.ServerConnector) server.getConnectors()[0]).getLocalPort()
                + "/WebReport/ReportServer";
        HttpURLConnection con = (HttpURLConnection) new URL(base + "?" + query).openConnection();
        // Without this, HttpURLConnection would follow the 302 and the Location header would be
        // lost.
        con.setInstanceFollowRedirects(false);
        return con.getResponseCode() + " " + con.getHeaderField("Location");
    }

    private static String cookie(String name) {
        for (HttpCookie c : cookies.getCookieStore().getCookies()) {
            if (c.getName().equals(name)) {
                return c.getValue();
            }
        }
        return null;
    }

    @Test
    public void onlySuccessPermitsAndItWritesNothing() throws Exception {
        assertTrue(PrivilegeVoteImpls.SUCCESS.isPermitted());
        assertFalse(PrivilegeVoteImpls.MP_ROLE_ERROR.isPermitted());
        assertFalse(PrivilegeVoteImpls.MP_AUTH_ERROR.isPermitted());
        assertFalse(PrivilegeVoteImpls.MP_AUTH_TIMEOUT.isPermitted());
        assertFalse(PrivilegeVoteImpls.MP_AUTH_PLATFORM_ERROR.isPermitted());
        Answer success = get("op=vote_test&vote=SUCCESS");
        assertEquals(200, success.status);
        // SUCCESS writes nothing: the answer is 200 with an empty body.
        assertEquals("", success.body);
    }

    @Test
    public void roleErrorAndTimeoutWriteTheirPages() throws Exception {
        assertTrue(get("op=vote_test&vote=MP_ROLE_ERROR").body.contains("<h3>You have no privilege to visit this page</h3>"));
        assertTrue(get("op=vote_test&vote=MP_AUTH_TIMEOUT").body.contains("Your login has expired."));
    }

    @Test
    public void authErrorRemembersTheAddressAndSendsToTheLoginPage() throws Exception {
        String answer = redirect("op=vote_test&vote=MP_AUTH_ERROR&x=1");
        assertTrue(answer, answer.startsWith("302 ") && answer.contains("?op=fr_auth&cmd=ah_loginui&_="));
        assertEquals("false", cookie("isDefaultUser"));
        // The auth error keeps the query in the first remembered attribute, the one before the
        // "|".
        assertTrue(get("op=vote_test&show=1").body.contains("op=vote_test&vote=MP_AUTH_ERROR&x=1|"));
        // the factory's default root (admin/123456) is told to the login page
        PrivilegeManager.getInstance().setRootManagerName("admin");
        PrivilegeManager.getInstance().setRootManagerPassword("123456");
        redirect("op=vote_test&vote=MP_AUTH_ERROR");
        assertEquals("true", cookie("isDefaultUser"));
        // a NoPrivilegeDirector sends elsewhere
        ExtraClassManager.getInstance().setNoPrivilegeDirector(ToHelpPage.class.getName());
        assertEquals("302 http://localhost/help.html", redirect("op=vote_test&vote=MP_AUTH_ERROR"));
    }

    @Test
    public void platformErrorRemembersTheAddressAndLogsOut() throws Exception {
        String answer = redirect("op=vote_test&vote=MP_AUTH_PLATFORM_ERROR");
        assertTrue(answer, answer.startsWith("302 ") && answer.contains("/WebReport/ReportServer?op=fr_auth&cmd=ah_logout&_="));
        String shown = get("op=vote_test&show=1").body;
        // The platform error keeps the path plus query in the second attribute, the one after the
        // "|".
        assertTrue(shown, shown.endsWith("|/WebReport/ReportServer?op=vote_test&vote=MP_AUTH_PLATFORM_ERROR"));
    }

    @Test
    public void frPmVotesByTheUserStoresAnswer() throws Exception {
        PrivilegeManager.getInstance().setAuthenticationProvider(new TestProvider());
        // no login
        assertTrue(redirect("op=fr_pm&cmd=pm_view_session").contains("cmd=ah_loginui"));
        // a user the store knows
        get("op=fr_auth&cmd=ah_login&fr_username=u&fr_password=p");
        String page = get("op=fr_pm&cmd=pm_view_session").body;
        assertTrue(page, page.contains("<h3>Sessions: "));
        // the store no longer lets the user in
        TestProvider.mode = "refuse";
        assertTrue(redirect("op=fr_pm&cmd=pm_view_session").contains("cmd=ah_loginui"));
        // the store fails: the user is logged out, the root still gets in
        TestProvider.mode = "fail";
        assertTrue(redirect("op=fr_pm&cmd=pm_view_session").contains("cmd=ah_logout"));
        // The store answers again for the root's login, so only the later fr_pm check meets the
        // failing store.
        TestProvider.mode = "ok";
        get("op=fr_auth&cmd=ah_login&fr_username=boss&fr_password=test-pw");
        TestProvider.mode = "fail";
        assertTrue(get("op=fr_pm&cmd=pm_view_session").body.contains("<h3>Sessions: "));
    }
}
