package com.fr.web.core.action2;

import com.fr.web.ServerTestBase;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The main client script (op=emb&resource=finereport.js) begins with jQuery, jQuery Migrate and jQuery UI, unpacked
 * from their packages at the class paths the handler reads; a listed file that is not shipped adds nothing.
 */
public class WebScriptTest extends ServerTestBase {

    @BeforeClass
    public static void startServer() throws Exception {
        start();
    }

    @Test
    public void mainScriptBeginsWithJQuery() throws Exception {
        Answer js = get("op=emb&resource=finereport.js");
        assertEquals(200, js.status);
        String body = js.body;
        int jquery = body.indexOf("jQuery JavaScript Library v");
        int migrate = body.indexOf("jQuery Migrate - v");
        int ui = body.indexOf("jQuery UI - v");
        assertTrue(body.substring(0, Math.min(200, body.length())), jquery >= 0 && jquery < migrate && migrate < ui);
        assertTrue(body.indexOf("servletURL : '/WebReport/ReportServer'") > ui);
        // jquery.hotkeys.js and the other jQuery UI names are not shipped: no "null" stands for them
        assertFalse(body.contains("\nnull\n"));
    }
}
