package com.fr.web.core.action2;

import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.record.DBRecordManager;
import com.fr.web.ServerTestBase;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * op=fr_log: the log settings, the records of the log database listed, shown, and cleared, and the error log page.
 */
public class FrLogServiceTest extends ServerTestBase {

    // made by name: by the page module, and the data set of the error log template
    static final Class[] MADE_BY_NAME = {com.fr.web.core.TemplateReportlet.class, PageContentService.class,
            com.fr.report.log.ErrorLogDetailTableData.class};

    @BeforeClass
    public static void startServer() throws Exception {
        start();
    }

    /**
     * Counts only records with this path; the list may hold records from other tests and runs.
     */
    private static int count(JSONArray records, String name) throws Exception {
        int n = 0;
        for (int i = 0; i < records.length(); i++) {
            if (name.equals(records.getJSONObject(i).getString("path"))) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void settingsAreSavedInTheConfig() throws Exception {
        JSONObject set = new JSONObject(get("op=fr_log&cmd=fg_set_config&exp=false&prt=true").body);
        assertFalse(set.getBoolean("exp"));
        assertTrue(set.getBoolean("prt"));
        assertFalse(new JSONObject(get("op=fr_log&cmd=fg_get_config").body).getBoolean("exp"));
        String config = new String(Files.readAllBytes(new File(env, "resources/config.xml").toPath()), "UTF-8");
        // The settings are saved in config.xml under LOGCNG.
        assertTrue(config, config.contains("LOGCNG"));
    }

    @Test
    public void recordsAreListedShownAndCleared() throws Exception {
        // nanoTime makes the path unique, so records from earlier runs are not counted.
        String name = "doc/logged" + System.nanoTime() + ".cpt";
        new DBRecordManager().recordExecuteInfo(name, (short) 2, "{}", 5, null);
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // Start and end are both today, so only today's records are listed.
        String range = "&startTime=" + today + "&endTime=" + today;

        JSONArray records = new JSONArray(get("op=fr_log&cmd=fg_list&kind=exe" + range).body);
        assertEquals(1, count(records, name));
        assertTrue(get("op=fr_log&cmd=fg_view&kind=exe" + range).body.contains("<td>" + name + "</td>"));
        // fg_detail takes a position in the list, so it is called with the same kind and range as
        // fg_list.
        int index = -1;
        for (int i = 0; i < records.length(); i++) {
            if (name.equals(records.getJSONObject(i).getString("path"))) {
                index = i;
            }
        }
        JSONObject detail = new JSONObject(get("op=fr_log&cmd=fg_detail&kind=exe&index=" + index + range).body);
        assertEquals(2, detail.getInt("opType"));

        // clearing before today keeps today's records, clearing them all does not
        get("op=fr_log&cmd=fg_clear&kind=exe&before=" + today);
        // Clearing before today kept today's record. Clearing with no date below removes it.
        assertEquals(1, count(new JSONArray(get("op=fr_log&cmd=fg_list&kind=exe" + range).body), name));
        // At least one: other records of today are cleared too.
        assertTrue(new JSONObject(get("op=fr_log&cmd=fg_clear&kind=exe").body).getInt("cleared") >= 1);
        assertEquals(0, count(new JSONArray(get("op=fr_log&cmd=fg_list&kind=exe" + range).body), name));
    }

    @Test
    public void anErrorShowsInTheErrorPage() throws Exception {
        get("op=fr_log&cmd=fg_set_config&err=true");
        // A template that does not exist, opened after err=true, so that the error is logged.
        String missing = "doc/missing" + System.nanoTime() + ".cpt";
        get("reportlet=" + missing);
        // The error log page is itself a report; its content is fetched with its session.
        Matcher m = Pattern.compile("var sessionID = \"([^\"]+)\"").matcher(get("op=fr_log&cmd=fg_errinfo").body);
        assertTrue(m.find());
        String page = get("op=page_content&sessionID=" + m.group(1) + "&pn=1").body;
        assertTrue(page, page.contains(missing));
    }
}
