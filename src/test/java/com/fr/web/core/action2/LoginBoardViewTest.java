package com.fr.web.core.action2;

import com.fr.web.ServerTestBase;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The embedded login page (op=fr_auth&cmd=ah_loginui, where a user who is not logged in is sent): the login form
 * shipped on the class path, with the user name and password inputs and the button that posts them to ah_login; and
 * the root's setting form of the login page (op=fr_server&cmd=sc_loginboardsetting).
 */
public class LoginBoardViewTest extends ServerTestBase {

    // the widget classes the form names (loaded by name; listed so a partial compile has them)
    static final Class[] FORM_CLASSES = {com.fr.form.ui.TextEditor.class, com.fr.form.ui.Password.class,
            com.fr.form.ui.FreeButton.class, com.fr.form.ui.CheckBox.class, com.fr.js.JavaScriptImpl.class};

    @BeforeClass
    public static void startServer() throws Exception {
        // env and privilege.xml are written before start, so the root manager boss comes from the
        // file.
        env = Files.createTempDirectory("env").toFile();
        new File(env, "resources").mkdirs();
        Files.write(new File(env, "resources/privilege.xml").toPath(),
                "<PrivilegeManager><RootManager name=\"boss\" password=\"test-pw\"/></PrivilegeManager>".getBytes("UTF-8"));
        start();
    }

    @Test
    public void loginPageGivesTheUserNameAndPasswordInputs() throws Exception {
        Answer page = get("op=fr_auth&cmd=ah_loginui");
        assertEquals(200, page.status);
        assertTrue(page.body, page.body.contains("\"type\":\"text\",\"widgetName\":\"FR_USERNAME\""));
        assertTrue(page.body, page.body.contains("\"type\":\"password\",\"widgetName\":\"FR_PASSWORD\""));
        // the button posts both to the login command
        assertTrue(page.body, page.body.contains("\"text\":\"Login\""));
        // The backslash and quote show that the command URL sits inside a quoted string in the
        // page.
        assertTrue(page.body, page.body.contains("?op=fr_auth&cmd=ah_login\\\""));
        assertTrue(page.body, page.body.contains("input.type = w.type === \"password\""));
        // what the button posts logs in
        Answer login = post("op=fr_auth&cmd=ah_login", "application/x-www-form-urlencoded",
                "fr_username=boss&fr_password=test-pw".getBytes("UTF-8"));
        // Posting the form's two fields is enough to log in, with no cookie handler set.
        assertTrue(login.body, login.body.contains("Login succeeded."));
    }

    @Test
    public void settingPageGivesTheLoginPageOptions() throws Exception {
        // Keeps the login cookie for the setting page, and is dropped in finally.
        CookieHandler.setDefault(new CookieManager());
        try {
            get("op=fr_auth&cmd=ah_login&fr_username=boss&fr_password=test-pw");
            Answer page = get("op=fr_server&cmd=sc_loginboardsetting");
            assertTrue(page.body, page.body.contains("\"type\":\"checkbox\",\"widgetName\":\"USEEMB\""));
            assertTrue(page.body, page.body.contains("\"type\":\"text\",\"widgetName\":\"CUSTOMURL\""));
            assertTrue(page.body, page.body.contains("?op=fr_privilege&cmd=pe_login_option_save\\\""));
        } finally {
            CookieHandler.setDefault(null);
        }
    }
}
