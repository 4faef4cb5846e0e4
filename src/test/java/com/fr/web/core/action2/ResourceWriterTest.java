package com.fr.web.core.action2;

import com.fr.web.ServerTestBase;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * op=resource: files of the classpath by path; scripts are page templates filled for the request.
 */
public class ResourceWriterTest extends ServerTestBase {

    @BeforeClass
    public static void startServer() throws Exception {
        start();
    }

    @Test
    public void writesAFileAsItIs() throws Exception {
        Answer answer = get("op=resource&resource=/com/fr/web/core/dialog/loadAcrobatReader.html");
        assertEquals(200, answer.status);
        assertTrue(answer.body, answer.body.contains("needs a PDF reader"));
    }

    @Test
    public void aScriptIsFilledWithTheRequestsVariables() throws Exception {
        // The sessionID of the query is written into the script.
        Answer answer = get("op=resource&resource=/com/fr/web/core/tpl/tpl_script.js&sessionID=s42");
        assertEquals(200, answer.status);
        assertTrue(answer.contentType, answer.contentType.startsWith("text/javascript"));
        assertTrue(answer.body, answer.body.contains("var sessionID = \"s42\";"));
        assertTrue(answer.body, answer.body.contains("/WebReport/ReportServer"));
        // The ${servletURL} placeholder is replaced by the context and servlet path.
        assertFalse(answer.body, answer.body.contains("${servletURL}"));
    }

    @Test
    public void aMissingFileAnswersNothing() throws Exception {
        Answer answer = get("op=resource&resource=/com/fr/no/such.html");
        // A missing resource still answers 200, with an empty body rather than a 404.
        assertEquals(200, answer.status);
        assertEquals("", answer.body);
    }
}
