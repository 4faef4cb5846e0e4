package com.fr.fs.web.service;

import com.fr.adhoc.AdhocPlate;
import com.fr.fs.adhoc.ADHOCReportOutputTest;
import com.fr.json.JSONObject;
import com.fr.web.ServerTestBase;
import com.fr.web.core.ReportDispatcher;
import org.junit.BeforeClass;
import org.junit.Test;

import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertTrue;

/**
 * Behind the BS_DESIGNER gate (the ad hoc plate registered as a licensed server registers it): a
 * design saved as the data setting page saves it reopens (op fs_main cmd adhoc_report) as the
 * analysis panel showing its report.
 */
public class FSMainADHOCReportActionTest extends ServerTestBase {

    @BeforeClass
    public static void startServer() throws Exception {
        startPlatformAsRoot();
        AdhocPlate plate = new AdhocPlate();
        plate.initData();
        ReportDispatcher.registerGroupService(plate.service4Register());
        // Puts the "sales" table data that the design below names.
        ADHOCReportOutputTest.putSales();
    }

    private static String find(String regex, String text) {
        Matcher m = Pattern.compile(regex).matcher(text);
        assertTrue(text, m.find());
        // Fails with the whole text as the message when nothing matches; otherwise returns the
        // first group.
        return m.group(1);
    }

    @Test
    public void aSavedDesignReopensAsItsReport() throws Exception {
        String design = "{\"viewname\":\"sales\",\"report\":{\"reporttype\":0,\"tabledata\":{\"type\":0,\"dbTableDataName\":\"sales\"},"
                + "\"groups\":[{\"name\":\"REGION\"}],\"summaries\":[{\"name\":\"AMOUNT\",\"funname\":\"sum\"}]}}";
        String id = get("op=fs_main&cmd=module_addadhocreport&type=1&reportName=mine&reportConfig="
                + URLEncoder.encode(design, "UTF-8")).body.trim();
        String panel = get("op=fs_main&cmd=adhoc_report&id=" + id).body;
        assertTrue(panel, panel.contains("<span id=\"tableDataName\">sales</span>"));
        // Compared after a JSONObject round trip, so key order and spacing are JSONObject's, not
        // the literal's.
        assertTrue(panel, panel.contains(new JSONObject(design).toString()));
        // the frame of the panel holds the report
        String page = get(find("<iframe id=\"report\" src=\"\\?([^\"]+)\"", panel)).body;
        String content = get("op=page_content&pn=1&sessionID=" + find("sessionID = \"(\\d+)\"", page)).body;
        // The groups of REGION with their AMOUNT totals, from the data putSales puts.
        assertTrue(content, content.contains("East") && content.contains("550") && content.contains("West"));
    }
}
