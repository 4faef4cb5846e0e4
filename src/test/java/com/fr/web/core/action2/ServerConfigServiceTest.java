package com.fr.web.core.action2;

import com.fr.base.FRContext;
import com.fr.general.FRLevel;
import com.fr.json.JSONObject;
import com.fr.privilege.PrivilegeManager;
import com.fr.web.ServerTestBase;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * op=fr_server: the administrator reads the server configuration; a save made against an older version of it
 * is refused; the log and cache settings survive a restart; the visit state page lists the open reports, the
 * error log the errors, the operation statistics the viewed reports.
 */
public class ServerConfigServiceTest extends ServerTestBase {

    // made by name: by the page and view modules, and the data sets and groups of the built-in templates
    static final Class[] MADE_BY_NAME = {com.fr.web.core.TemplateReportlet.class, PageContentService.class,
            com.fr.web.platform.cpt.server.ServerVisitStateTableData.class, com.fr.view.module.ViewModule.class,
            com.fr.stable.ViewActor.class, com.fr.report.log.ReportOpDetailTableData.class,
            com.fr.report.cell.cellattr.core.group.SummaryGrouper.class, com.fr.data.util.function.CountFunction.class};

    @BeforeClass
    public static void startServer() throws Exception {
        start();
        // The root manager has to be set after every start, including the restarts in the tests.
        root();
        new File(env, "reportlets/doc").mkdirs();
        Files.copy(new File("src/main/webapp/WEB-INF/reportlets/doc/sales.cpt").toPath(),
                new File(env, "reportlets/doc/sales.cpt").toPath());
    }

    @Before
    public void logOut() {
        // A new cookie store for each test, so every test starts logged out.
        CookieHandler.setDefault(new CookieManager());
    }

    // the root manager's name and password are forgotten on a restart
    private static void root() {
        PrivilegeManager.getInstance().setRootManagerName("admin");
        PrivilegeManager.getInstance().setRootManagerPassword("secret");
    }

    private static void logIn() throws Exception {
        get("op=fr_auth&cmd=ah_login&fr_username=admin&fr_password=secret");
    }

    // the first page of the report the query opens
    private static String content(String query) throws Exception {
        // The report page's script carries the session id, and page_content with pn=1 answers that
        // session's first page.
        Matcher m = Pattern.compile("var sessionID = \"([^\"]+)\"").matcher(get(query).body);
        assertTrue(m.find());
        return get("op=page_content&sessionID=" + m.group(1) + "&pn=1").body;
    }

    @AfterClass
    public static void forget() {
        CookieHandler.setDefault(null);
        // Cleared so later classes in the same JVM find no root manager.
        PrivilegeManager.getInstance().setRootManagerName(null);
        PrivilegeManager.getInstance().setRootManagerPassword(null);
    }

    @Test
    public void configInfoForTheAdministratorOnly() throws Exception {
        // Without a login the answer holds no configuration.
        assertFalse(get("op=fr_server&cmd=sc_get_configinfo").body.contains("fr_platform_version"));

        logIn();
        JSONObject info = new JSONObject(get("op=fr_server&cmd=sc_get_configinfo").body);
        long version = info.getLong("fr_platform_version");
        assertTrue(version > 0);

        // a save against another version changes nothing and answers -1
        assertEquals("-1", get("op=fr_server&cmd=sc_configattr_set&fr_platform_version=" + (version - 1)).body);
        // The refused save left the version as it was.
        assertEquals(version, new JSONObject(get("op=fr_server&cmd=sc_get_configinfo").body).getLong("fr_platform_version"));
    }

    @Test
    public void logAndCacheSettingsSurviveARestart() throws Exception {
        logIn();
        get("op=fr_server&cmd=sc_log_set&iserrorrecord=true&loglevel=DEBUG");
        // The log level changes at once, before any restart.
        assertEquals(FRLevel.DEBUG.getLevel(), FRContext.getLogger().getLogLevel());
        get("op=fr_server&cmd=sc_cache_set&maximum=77&principle=LFU&idle=11&live=22&reload=true");
        // After the restart the settings can only come from what the save wrote to the Env.
        stop();
        start();
        root();
        logIn();
        JSONObject info = new JSONObject(get("op=fr_server&cmd=sc_get_configinfo").body);
        assertEquals("DEBUG", info.getString("serverLogLevel"));
        assertEquals(77, info.getInt("maxElementsInMemory"));
        assertEquals("LFU", info.getString("memoryStoreEvictionPolicy"));
        assertEquals(11, info.getLong("timeToIdleSeconds"));
        assertEquals(22, info.getLong("timeToLiveSeconds"));
        assertTrue(info.getBoolean("alwaysReloadTpl"));
        assertTrue(new JSONObject(get("op=fr_server&cmd=sc_get_loginfo").body).getBoolean("iserrorrecord"));
    }

    @Test
    public void serverSettingsSurviveARestart() throws Exception {
        logIn();
        long version = new JSONObject(get("op=fr_server&cmd=sc_get_configinfo").body).getLong("fr_platform_version");
        // The current version must be sent, or the save answers -1.
        assertEquals("success", get("op=fr_server&cmd=sc_configattr_set&fr_platform_version=" + version
                + "&serverCharSet=GBK&serverletMapping=ReportServer&isSupportGzip=true&isLicUseLock=true"
                + "&isPopupFlashPrintSetting=true&isFitPaper=false&isPopupPdfPrintSetting=true"
                + "&isPopupAppletPrintSetting=true&serverLogLevel=WARNING&serverActivePrinterList=PDF,Office,").body);
        JSONObject before = new JSONObject(get("op=fr_server&cmd=sc_get_configinfo").body);
        stop();
        start();
        root();
        logIn();
        JSONObject after = new JSONObject(get("op=fr_server&cmd=sc_get_configinfo").body);
        assertEquals("[\"PDF\",\"Office\"]", after.getJSONArray("serverActivePrinterList").toString());
        for (String key : new String[]{"serverCharSet", "serverletMapping", "isSupportGzip", "isLicUseLock",
                "isPopupFlashPrintSetting", "isFitPaper", "isPopupPdfPrintSetting", "isPopupAppletPrintSetting",
                "serverLogLevel", "serverActivePrinterList"}) {
            // Each setting is compared as text, before and after the restart.
            assertEquals(key, before.get(key).toString(), after.get(key).toString());
        }
    }

    @Test
    public void anOpenReportShowsInTheVisitState() throws Exception {
        // The report is opened before the login, from the test client's address.
        assertEquals(200, get("reportlet=doc/sales.cpt").status);
        logIn();
        String page = content("op=fr_server&cmd=sc_visitstatehtml");
        assertTrue(page, page.contains(">sales<"));
        assertTrue(page, page.contains(">127.0.0.1<"));
    }

    @Test
    public void anErrorShowsInTheErrorLog() throws Exception {
        logIn();
        get("op=fr_server&cmd=sc_log_set&iserrorrecord=true&loglevel=ERROR");
        // nanoTime makes the name unique, so an entry from an earlier run cannot pass the check.
        String missing = "doc/missing" + System.nanoTime() + ".cpt";
        get("reportlet=" + missing);
        // Start and end are both today, in the yyyy-MM-dd form the query takes.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        String log = get("op=fr_server&cmd=sc_get_loginfo&startTime=" + today + "&endTime=" + today).body;
        assertTrue(log, log.contains(missing));
    }

    @Test
    public void aViewedReportShowsInTheOpStatistics() throws Exception {
        get("op=fr_log&cmd=fg_set_config&exe=true");
        content("reportlet=doc/sales.cpt");
        logIn();
        String page = content("op=fr_server&cmd=sc_report_op_stateistics");
        assertTrue(page, page.contains(">doc/sales.cpt<"));
    }
}
