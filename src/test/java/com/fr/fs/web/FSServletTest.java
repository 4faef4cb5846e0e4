package com.fr.fs.web;

import com.fr.json.JSONObject;
import com.fr.web.ServerTestBase;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The platform's start through FSServlet on an empty Env: the first-run manager setup, the login
 * page, logging in with the manager's name and password, the platform page and the licence refusal of op=fs.
 */
public class FSServletTest extends ServerTestBase {

    private static CookieHandler oldCookies;

    @BeforeClass
    public static void startServer() throws Exception {
        // The JVM-wide handler is restored after the class, so later test classes don't share this
        // cookie store.
        oldCookies = CookieHandler.getDefault();
        // the session cookie of the login goes with the later requests
        CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
        start(FSServlet.class);
    }

    @AfterClass
    public static void restoreCookies() {
        CookieHandler.setDefault(oldCookies);
    }

    /** As the setup page sends them: per character, four hex digits of its code XOR the key's. */
    private static String encode(String text, String key) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            sb.append(String.format("%04x", text.charAt(i) ^ key.charAt(i % key.length())));
        }
        return sb.toString();
    }

    private static Answer login(String name, String password) throws Exception {
        // Name and password go into the query unescaped, so the tests use only plain letters and
        // digits.
        return get("op=fs_load&cmd=login&fsusername=" + name + "&fspassword=" + password);
    }

    @Test
    public void firstRunSetupThenLogin() throws Exception {
        // an empty Env has no manager yet: the sign-in page is the manager setup
        Answer setup = get("op=fs_load&cmd=fs_signin");
        assertEquals(200, setup.status);
        assertTrue(setup.body, setup.body.contains("cmd=setsystem_manager_pw"));
        // the platform page is refused before anyone logged in
        assertFalse(get("op=fr_platform").body.contains("\"admin\""));

        Answer saved = get("op=fs_load&cmd=setsystem_manager_pw&userName=" + encode("admin", "boys")
                + "&pw=" + encode("s3cret", "grils"));
        assertEquals("success", new JSONObject(saved.body).getString("state"));
        // once set, the manager can't be set again without the verify number
        Answer again = get("op=fs_load&cmd=setsystem_manager_pw&userName=" + encode("other", "boys")
                + "&pw=" + encode("x", "grils"));
        assertEquals("failed", new JSONObject(again.body).getString("state"));

        Answer loginPage = get("op=fs_load&cmd=fs_signin");
        assertTrue(loginPage.body, loginPage.body.contains("cmd=login"));

        // a wrong password and an empty name are refused
        assertTrue(new JSONObject(login("admin", "wrong").body).optBoolean("fail"));
        assertTrue(new JSONObject(login("", "s3cret").body).optBoolean("fail"));
        // "other" was never saved, because the second setup failed.
        assertTrue(new JSONObject(login("other", "x").body).optBoolean("fail"));

        JSONObject ok = new JSONObject(login("admin", "s3cret").body);
        assertTrue(ok.toString(), ok.has("url"));

        // the manager now opens the platform page
        Answer platform = get("op=fr_platform");
        assertEquals(200, platform.status);
        assertTrue(platform.body, platform.body.contains("admin"));
        // Kept to compare with the page after logout.
        String loggedIn = platform.body;

        // after logging out the platform page is refused again
        assertEquals(200, get("op=fs_load&cmd=logout").status);
        Answer afterLogout = get("op=fr_platform");
        assertFalse(afterLogout.body, afterLogout.body.equals(loggedIn));
        assertFalse(afterLogout.body, afterLogout.body.contains("var roots"));
    }

    @Test
    public void fsAnswersTheLicenceRefusal() throws Exception {
        Answer fs = get("op=fs");
        assertTrue(fs.body, fs.body.contains("id=\"message\""));
        assertTrue(fs.body, fs.body.contains("unregistered function"));
        assertTrue(fs.body, fs.body.contains("FS_BI"));
        // the schedule plate is unsupported (SCHEDULE): fr_schedule isn't served and Quartz isn't started
        assertEquals("", get("op=fr_schedule&cmd=se_getalltask").body);
        // No scheduler means Quartz was never started.
        assertEquals(null, com.fr.fs.schedule.ScheduleContext.getScheduler());
    }

    @Test
    public void platformSettingsAreWrittenWithTheirVersion() throws Exception {
        // the compatibility step ran once on the first start and wrote fsconfig.xml with its version,
        // so a later start does not convert again
        File config = new File(env, "resources/fsconfig.xml");
        assertTrue(config.getPath(), config.isFile());
        String text = new String(Files.readAllBytes(config.toPath()), StandardCharsets.UTF_8);
        assertTrue(text, text.contains("xmlVersion=\"20140501\""));
    }

    @Test
    public void engineServicesAnswerToo() throws Exception {
        Answer answer = get("op=error&message=Disk+full");
        assertEquals(200, answer.status);
        assertTrue(answer.body, answer.body.contains("<p id=\"message\">Disk full</p>"));
        // An unknown op answers with an empty body.
        assertEquals("", get("op=no_such_op").body);
    }
}
