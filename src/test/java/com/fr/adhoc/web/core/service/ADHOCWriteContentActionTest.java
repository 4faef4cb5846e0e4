package com.fr.adhoc.web.core.service;

import com.fr.adhoc.AdhocPlate;
import com.fr.fs.adhoc.ADHOCReportOutputTest;
import com.fr.stable.CodeUtils;
import com.fr.view.module.ViewModule;
import com.fr.web.ServerTestBase;
import com.fr.web.core.ReportDispatcher;
import org.junit.BeforeClass;
import org.junit.Test;

import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Behind the BS_DESIGNER gate (the ad hoc plate registered as a licensed server registers it):
 * op=fr_adhoc_analysis cmd=write_as_content answers the sheet of an ad hoc report's session, shown
 * page by page or in the analysis view (op=view).
 */
public class ADHOCWriteContentActionTest extends ServerTestBase {

    @BeforeClass
    public static void startServer() throws Exception {
        start();
        // the view module registers the "view" actor
        new ViewModule().init();
        AdhocPlate plate = new AdhocPlate();
        plate.initData();
        ReportDispatcher.registerGroupService(plate.service4Register());
        // This puts the "sales" data set, which the config names as dbTableDataName.
        ADHOCReportOutputTest.putSales();
    }

    private static void assertContent(String op) throws Exception {
        String config = "{\"reporttype\":0,\"tabledata\":{\"type\":0,\"dbTableDataName\":\"sales\"},"
                + "\"groups\":[{\"name\":\"REGION\"}],\"summaries\":[{\"name\":\"AMOUNT\",\"funname\":\"sum\"}]}";
        // The config is CJK-encoded first, then URL-encoded for the query.
        Answer page = get("reportlet=adhocreport" + op + "&adhocconfig=" + URLEncoder.encode(CodeUtils.cjkEncode(config), "UTF-8"));
        // The session id is read from the page's script and is digits only.
        Matcher m = Pattern.compile("sessionID = \"(\\d+)\"").matcher(page.body);
        assertTrue(page.body, m.find());
        // reportIndex=0 is the first sheet of that session.
        Answer a = get("op=fr_adhoc_analysis&cmd=write_as_content&reportIndex=0&sessionID=" + m.group(1));
        assertEquals(a.body, 200, a.status);
        assertTrue(a.body, a.body.contains("sheet-container") && a.body.contains("<table"));
        // the sums by region and the total
        assertTrue(a.body, a.body.contains(">East<") && a.body.contains(">550<") && a.body.contains(">150<") && a.body.contains(">700<"));
    }

    @Test
    public void theContentOfAReportSession() throws Exception {
        assertContent("");
    }

    @Test
    public void theContentOfAViewSession() throws Exception {
        // The same config opened in the analysis view must give the same content.
        assertContent("&op=view");
    }
}
