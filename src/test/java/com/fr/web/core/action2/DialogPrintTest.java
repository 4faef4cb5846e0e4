package com.fr.web.core.action2;

import com.fr.json.JSONObject;
import com.fr.base.ModuleContext;
import com.fr.stable.module.Module;
import com.fr.web.ServerTestBase;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The page setup and print dialogs (op=fr_dialog), applet printing (op=fr_applet) and flash printing
 * (op=flash_print) on a report opened in a session.
 */
public class DialogPrintTest extends ServerTestBase {

    @BeforeClass
    public static void startServer() throws Exception {
        // the engine module starts the page module, which registers the template reportlet, both by name
        assertNotNull(com.fr.page.module.PageModule.class);
        assertNotNull(com.fr.web.core.TemplateReportlet.class);
        start();
        // The page module is started explicitly, so the reportlet opens a page session here.
        ModuleContext.startModule(Module.PAGE_MODULE);
        File doc = new File(env, "reportlets/doc");
        doc.mkdirs();
        // Overwrites a literal.cpt already left in the env instead of throwing.
        Files.copy(new File("src/main/webapp/WEB-INF/reportlets/doc/literal.cpt").toPath(), new File(doc, "literal.cpt").toPath(),
                StandardCopyOption.REPLACE_EXISTING);
    }

    private static String open() throws Exception {
        Answer page = get("reportlet=doc/literal.cpt");
        Matcher m = Pattern.compile("sessionID\\s*=\\s*\"([^\"]+)\"").matcher(page.body);
        assertTrue(page.body, m.find());
        return m.group(1);
    }

    @Test
    public void pageSetupDialogIsAFormForTheSession() throws Exception {
        String id = open();
        Answer answer = get("op=fr_dialog&cmd=page_setup_dialog&reportIndex=0&sessionID=" + id);
        assertEquals(200, answer.status);
        // The form carries the session id, so change_page_setup goes back to the same session.
        assertTrue(answer.body, answer.body.contains("value=\"" + id + "\""));
        assertTrue(answer.body, answer.body.contains("change_page_setup"));
    }

    @Test
    public void aSmallerPaperGivesMorePrintPages() throws Exception {
        String id = open();
        // Page count before the change; the later load is compared with it.
        JSONObject before = new JSONObject(get("op=fr_applet&cmd=applet_load&sessionID=" + id).body);
        JSONObject settings = new JSONObject(get("op=fr_dialog&cmd=print_settings&reportIndex=0&sessionID=" + id).body);
        // The paper values are given in the unit the settings report. Both strings ask for a paper
        // far smaller than the report, so it breaks into more pages.
        boolean mm = "mm".equals(settings.getString("unit"));
        String size = mm ? "user_width=40&user_height=20&margin_top=2&margin_left=2&margin_bottom=2&margin_right=2"
                : "user_width=1.6&user_height=0.8&margin_top=0.1&margin_left=0.1&margin_bottom=0.1&margin_right=0.1";
        get("op=fr_dialog&cmd=change_page_setup&reportIndex=0&portrait=false&predefined=false&" + size + "&sessionID=" + id);

        JSONObject changed = new JSONObject(get("op=fr_dialog&cmd=print_settings&reportIndex=0&sessionID=" + id).body);
        assertEquals(false, changed.getBoolean("portrait"));
        JSONObject after = new JSONObject(get("op=fr_applet&cmd=applet_load&sessionID=" + id).body);
        assertTrue(before + " " + after, after.getInt("totalPage") > before.getInt("totalPage"));
    }

    @Test
    public void serverPrintDialogListsThePrinters() throws Exception {
        String id = open();
        Answer answer = get("op=fr_dialog&cmd=read_print_server_dialog&pn=0&sessionID=" + id);
        assertTrue(answer.body, answer.body.contains("<select name='serverPrinter'"));
        String[] printers = com.fr.general.GeneralUtils.getSystemPrinterNameArray();
        for (int i = 0; i < printers.length; i++) {
            // Every system printer must appear as an option. With no printers installed the loop
            // checks nothing.
            assertTrue(answer.body.contains("<option value='" + printers[i] + "'"));
        }
    }

    @Test
    public void appletPrintAnswersThePageXml() throws Exception {
        String id = open();
        Answer answer = get("op=fr_applet&cmd=applet_print&pn=1&sessionID=" + id);
        org.w3c.dom.Document xml = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(answer.body.getBytes(StandardCharsets.UTF_8)));
        // A print of the single page pn=1 answers a page count of 1.
        assertEquals("1", xml.getDocumentElement().getAttribute("count"));
    }

    @Test
    public void flashPrintingIsRefusedWithoutTheLicence() throws Exception {
        String id = open();
        Answer answer = get("op=flash_print&cmd=fs_print&pn=0&sessionID=" + id);
        assertTrue(answer.body, answer.body.contains("FLASH_PRINT"));
        // Even with printing refused, fs_page still answers the page count.
        JSONObject pages = new JSONObject(get("op=flash_print&cmd=fs_page&sessionID=" + id).body);
        assertTrue(pages.getInt("totalPage") >= 1);
    }

    @Test
    public void anEndedSessionIsToldAsTimedOut() throws Exception {
        Answer answer = get("op=fr_dialog&cmd=session_refresh&sessionID=nosuch");
        // An unknown id is reported as timed out, while a live session answers true.
        assertTrue(answer.body, answer.body.contains("time out"));
        assertEquals("true", get("op=fr_dialog&cmd=session_refresh&sessionID=" + open()).body);
    }
}
