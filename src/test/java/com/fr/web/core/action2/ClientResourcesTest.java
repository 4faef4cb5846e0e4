package com.fr.web.core.action2;

import com.fr.stable.bridge.StableFactory;
import com.fr.web.ServerTestBase;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Client resources as the engine module registers them: op=resource (a classpath file by path) and
 * op=emb (the script lists the modules register, concatenated and kept until cmd=refresh).
 */
public class ClientResourcesTest extends ServerTestBase {

    @BeforeClass
    public static void startServer() throws Exception {
        start();
    }

    @Test
    public void resourceGivesTheFileAndNothingForAMissingOne() throws Exception {
        Answer page = get("op=resource&resource=/com/fr/web/platform/html/loginSuc.html");
        assertEquals(200, page.status);
        assertTrue(page.contentType, page.contentType.startsWith("text/html"));
        assertTrue(page.body, page.body.contains("Login succeeded."));
        // a missing file: the writer finds no stream and writes nothing
        Answer missing = get("op=resource&resource=/com/fr/no/such.png");
        assertEquals(200, missing.status);
        // A missing file still answers 200, with a content type taken from the .png extension and
        // an empty body.
        assertEquals("image/png", missing.contentType);
        assertEquals("", missing.body);
    }

    @Test
    public void i18nRendersTheLocaleTexts() throws Exception {
        String page = "op=resource&resource=/com/fr/web/core/action2/emb/i18n.html";
        assertEquals("<p>You have no privilege to visit this page</p>", get(page + "&i18n=true").body.trim());
    }

    @Test
    public void embConcatenatesTheRegisteredScriptsUntilRefresh() throws Exception {
        String a = "/com/fr/web/core/action2/emb/a.js";
        String b = "/com/fr/web/core/action2/emb/b.js";
        // The fs list is separate from the main client list registered further down.
        StableFactory.registerFSJavaScriptFiles4WebClient(new String[]{a, b});
        Answer fs = get("op=emb&resource=finereport.fs.js");
        assertEquals(200, fs.status);
        assertTrue(fs.contentType, fs.contentType.startsWith("text/javascript"));
        // The files are joined with a newline, in registration order.
        assertEquals("var embA = 1;\nvar embB = 2;", fs.body);

        // the main script: the server's init script, then the registered client files in order
        StableFactory.registerFiles4WebClient(new String[]{b, a});
        get("op=emb&cmd=refresh");
        String main = get("op=emb&resource=finereport.js").body;
        assertTrue(main, main.contains("servletURL : '/WebReport/ReportServer'"));
        assertTrue(main, main.contains("FR.i18n = {"));
        assertTrue(main, main.indexOf("var embB = 2;\nvar embA = 1;") > main.indexOf("servletURL"));
        // kept until a refresh
        StableFactory.registerFiles4WebClient(new String[]{"/com/fr/web/core/action2/emb/c.js"});
        // c.js is registered, but the kept script does not include it until the next refresh.
        assertFalse(get("op=emb&resource=finereport.js").body.contains("var embC = 3;"));
        assertEquals("", get("op=emb&cmd=refresh").body);
        // Registration appends to the list: b, a, then c, so the script ends with a followed by c.
        assertTrue(get("op=emb&resource=finereport.js").body.endsWith("var embA = 1;\nvar embC = 3;"));
    }

    @Test
    public void fsStyleSheetComesWhole() throws Exception {
        String css = "/com/fr/web/core/css/redmond/jquery-ui.custom.css";
        StableFactory.registerFSCssFiles4WebClient(new String[]{css});
        String whole = new String(getClass().getResourceAsStream(css).readAllBytes(), "UTF-8").trim();
        // more than the 32 KB that a writer left unflushed hands on
        assertTrue(whole.length() > 32768);
        Answer fs = get("op=emb&resource=finereport.fs.css");
        // The last 200 characters of the file must close the answer.
        assertTrue(fs.body.trim().endsWith(whole.substring(whole.length() - 200)));
        // as a style sheet, or a browser applies none of it
        assertTrue(fs.contentType, fs.contentType.startsWith("text/css"));
    }
}
