package com.fr.web;

import com.fr.web.factory.WebUnitManager;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The start chain: ReportServlet starts the engine module, whose services answer by op.
 */
public class ReportServletTest extends ServerTestBase {

    @BeforeClass
    public static void startServer() throws Exception {
        // One server for the whole class; the @AfterClass methods of ServerTestBase stop it.
        start();
    }

    @Test
    public void errorPageShowsTheMessage() throws Exception {
        Answer answer = get("op=error&message=Disk+full");
        assertEquals(200, answer.status);
        // The + in the query comes back as a space in the page.
        assertTrue(answer.body, answer.body.contains("<p id=\"message\">Disk full</p>"));
    }

    @Test
    public void unitResourceListsTheRegisteredTestFiles() throws Exception {
        // The registration stays on the singleton; the answer joins the files with commas in the
        // order registered.
        WebUnitManager.getInstance().registerFiles4WebUnitTest(new String[]{"/a/test1.js", "/a/test2.js"});
        Answer answer = get("op=UNIT_RESOURCE");
        assertEquals(200, answer.status);
        assertEquals("/a/test1.js,/a/test2.js", answer.body);
    }

    @Test
    public void unknownOrMissingOpAnswersNothing() throws Exception {
        // An unknown op, like a missing one, still answers 200 with an empty body.
        Answer unknown = get("op=no_such_op");
        assertEquals(200, unknown.status);
        assertEquals("", unknown.body);
        assertEquals("", get("x=1").body);
    }
}
