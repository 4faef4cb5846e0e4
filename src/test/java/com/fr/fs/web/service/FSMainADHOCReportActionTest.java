package com.fr.fs.web.service;

import com.fr.adhoc.AdhocPlate;
import com.fr.fs.adhoc.ADHOCReportOutputTest;
import com.fr.fs.base.entity.User;
import com.fr.fs.control.UserControl;
import com.fr.json.JSONObject;
import com.fr.web.ServerTestBase;
import com.fr.web.core.ReportDispatcher;
import org.junit.BeforeClass;
import org.junit.Test;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Behind the BS_DESIGNER gate (the ad hoc plate registered as a licensed server registers it): a
 * design saved as the data setting page saves it reopens (op fs_main cmd adhoc_report) as the
 * analysis panel showing its report.
 */
public class FSMainADHOCReportActionTest extends ServerTestBase {

    private static final String DESIGN = "{\"viewname\":\"sales\",\"report\":{\"reporttype\":0,\"tabledata\":{\"type\":0,\"dbTableDataName\":\"sales\"},"
            + "\"groups\":[{\"name\":\"REGION\"}],\"summaries\":[{\"name\":\"AMOUNT\",\"funname\":\"sum\"}]}}";

    @BeforeClass
    public static void startServer() throws Exception {
        startPlatformAsRoot();
        AdhocPlate plate = new AdhocPlate();
        plate.initData();
        ReportDispatcher.registerGroupService(plate.service4Register());
        ADHOCReportOutputTest.putSales();
    }

    private static String find(String regex, String text) {
        Matcher m = Pattern.compile(regex).matcher(text);
        assertTrue(text, m.find());
        return m.group(1);
    }

    @Test
    public void aSavedDesignReopensAsItsReport() throws Exception {
        String id = get("op=fs_main&cmd=module_addadhocreport&type=1&reportName=mine&reportConfig="
                + URLEncoder.encode(DESIGN, "UTF-8")).body.trim();
        String panel = get("op=fs_main&cmd=adhoc_report&id=" + id).body;
        assertTrue(panel, panel.contains("<span id=\"tableDataName\">sales</span>"));
        assertTrue(panel, panel.contains(new JSONObject(DESIGN).toString()));
        // the frame of the panel holds the report
        String page = get(find("<iframe id=\"report\" src=\"\\?([^\"]+)\"", panel)).body;
        String content = get("op=page_content&pn=1&sessionID=" + find("sessionID = \"(\\d+)\"", page)).body;
        assertTrue(content, content.contains("East") && content.contains("550") && content.contains("West"));
    }

    @Test
    public void aUserOpensOnlyHisOwnDesigns() throws Exception {
        UserControl.getInstance().addUser(new User("anna", "pw-a", "Anna"));
        UserControl.getInstance().addUser(new User("bert", "pw-b", "Bert"));
        String save = "op=fs_main&cmd=module_addadhocreport&type=1&reportName=mine&reportConfig=" + URLEncoder.encode(DESIGN, "UTF-8");
        CookieHandler root = CookieHandler.getDefault();
        try {
            CookieHandler.setDefault(new CookieManager());
            get("op=fs_load&cmd=login&isTemplate=true&fsusername=anna&fspassword=pw-a");
            String annas = get(save).body.trim();
            CookieHandler.setDefault(new CookieManager());
            get("op=fs_load&cmd=login&isTemplate=true&fsusername=bert&fspassword=pw-b");
            String berts = get(save).body.trim();
            assertTrue(get("op=fs_main&cmd=adhoc_report&id=" + berts).body.contains("tableDataName"));
            assertFalse(get("op=fs_main&cmd=adhoc_report&id=" + annas).body.contains("tableDataName"));
        } finally {
            CookieHandler.setDefault(root);
        }
    }
}
