package com.fr.web.core;

import com.fr.base.ConfigManager;
import com.fr.main.impl.WorkBook;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.stable.ActorFactory;
import com.fr.web.ServerTestBase;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * Report sessions: opened by one request, found by the next through its sessionID, dropped once
 * idle for longer than the configured time.
 */
public class SessionDealWithTest extends ServerTestBase {

    @BeforeClass
    public static void startServer() throws Exception {
        // the page module (started by name) registers the template reportlet and op=page_content by name
        assertNotNull(TemplateReportlet.class);
        assertNotNull(com.fr.web.core.action2.PageContentService.class);
        start();
        File doc = new File(env, "reportlets/doc");
        doc.mkdirs();
        // Without REPLACE_EXISTING this copy throws if doc/literal.cpt is already in the env.
        Files.copy(new File("src/main/webapp/WEB-INF/reportlets/doc/literal.cpt").toPath(), new File(doc, "literal.cpt").toPath());
    }

    @After
    public void defaultTimeout() {
        // Restored after every test so the 1500 ms and 0 timeouts set below cannot drop or keep
        // sessions of later tests.
        ConfigManager.getInstance().setSessionDeadCheckTime(400000);
    }

    private static String open() throws Exception {
        Answer page = get("reportlet=doc/literal.cpt");
        // The id is taken from the page's script: the first quoted value assigned to sessionID.
        Matcher m = Pattern.compile("sessionID\\s*=\\s*\"([^\"]+)\"").matcher(page.body);
        assertTrue(page.body, m.find());
        return m.group(1);
    }

    @Test
    public void theNextRequestFindsTheSessionByItsID() throws Exception {
        String id = open();
        assertTrue(SessionDealWith.hasSessionID(id));
        Answer content = get("op=page_content&pn=1&sessionID=" + id);
        assertEquals(200, content.status);
        assertTrue(content.body, content.body.contains("Merged"));
        // another page opens another session; the visits list both, oldest first
        String second = open();
        assertFalse(id.equals(second));
        java.util.List visits = SessionDealWith.getVisitInforFromSession();
        // Oldest first, so the last entry is the session just opened by the second open().
        com.fr.json.JSONObject last = (com.fr.json.JSONObject) visits.get(visits.size() - 1);
        assertEquals("literal", last.getString("name"));
        assertEquals("127.0.0.1", last.getString("ip"));
        assertTrue(last.getString("startTime").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
    }

    @Test
    public void anUnknownIDFindsNothing() throws Exception {
        assertFalse(SessionDealWith.hasSessionID("no-such-id"));
        assertNull(SessionDealWith.getSessionIDInfor("no-such-id"));
        assertNull(SessionDealWith.getSessionIDInfor(null));
        // An unknown id answers an empty body, not an error status.
        assertEquals("", get("op=page_content&pn=1&sessionID=no-such-id").body);
    }

    @Test
    public void anIdleSessionIsDroppedAfterTheTimeoutAndAUsedOneIsKept() throws Exception {
        String idle = open();
        String used = open();
        // With 1500 ms, four 500 ms pauses leave the idle session unused for about 2000 ms, past
        // the limit, while the used one is never idle longer than about 500 ms.
        ConfigManager.getInstance().setSessionDeadCheckTime(1500);
        for (int i = 0; i < 4; i++) {
            Thread.sleep(500);
            assertTrue(get("op=page_content&pn=1&sessionID=" + used).body.contains("Merged"));
        }
        assertFalse(SessionDealWith.hasSessionID(idle));
        assertEquals("", get("op=page_content&pn=1&sessionID=" + idle).body);
        assertTrue(SessionDealWith.hasSessionID(used));
        // no timeout (0) keeps sessions however long they are idle
        ConfigManager.getInstance().setSessionDeadCheckTime(0);
        // 1700 ms is longer than the earlier 1500 ms limit, so only the 0 setting keeps the
        // session.
        Thread.sleep(1700);
        assertTrue(SessionDealWith.hasSessionID(used));
    }

    @Test
    public void aSessionOfAComputedBookShowsThatBook() throws Exception {
        WorkBook wb = new WorkBook();
        InputStream in = new FileInputStream("src/main/webapp/WEB-INF/reportlets/doc/literal.cpt");
        try {
            wb.readStream(in);
        } finally {
            in.close();
        }
        ResultWorkBook book = wb.execute(new HashMap(), ActorFactory.getActor("page"));
        ReportSessionIDInfor infor = new ReportSessionIDInfor("127.0.0.1", new HashMap(), book, "literal", "doc/literal.cpt",
                ActorFactory.getActor("page"));
        // The info built over an already computed book shows that same object, not a
        // recalculation.
        assertSame(book, infor.getWorkBook2Show());
    }
}
