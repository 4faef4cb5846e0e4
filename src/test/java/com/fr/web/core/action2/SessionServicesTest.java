package com.fr.web.core.action2;

import com.fr.base.ModuleContext;
import com.fr.json.JSONObject;
import com.fr.stable.module.Module;
import com.fr.web.ServerTestBase;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Services on a report session: the print preview (op=print_preview), the session's information and
 * formulas (op=fr_base), and the cluster test (op=fr_cluster) of a server that is no cluster node.
 */
public class SessionServicesTest extends ServerTestBase {

    @BeforeClass
    public static void startServer() throws Exception {
        // the engine module starts the page module, which registers the template reportlet, both by name
        assertNotNull(com.fr.page.module.PageModule.class);
        assertNotNull(com.fr.web.core.TemplateReportlet.class);
        // the page module registers the print preview by name
        assertNotNull(PrintPreviewService.class);
        start();
        ModuleContext.startModule(Module.PAGE_MODULE);
        File doc = new File(env, "reportlets/doc");
        doc.mkdirs();
        Files.copy(new File("src/main/webapp/WEB-INF/reportlets/doc/literal.cpt").toPath(), new File(doc, "literal.cpt").toPath());
    }

    private static String open() throws Exception {
        Answer page = get("reportlet=doc/literal.cpt");
        Matcher m = Pattern.compile("sessionID\\s*=\\s*\"([^\"]+)\"").matcher(page.body);
        assertTrue(page.body, m.find());
        return m.group(1);
    }

    @Test
    public void printPreviewShowsThePrintPage() throws Exception {
        String id = open();
        Answer page = get("op=print_preview&cmd=read_pp_content&pn=1&sessionID=" + id);
        assertEquals(200, page.status);
        assertTrue(page.body, page.body.contains("Merged"));
        assertTrue(page.body, page.body.contains("contentDIV"));
    }

    @Test
    public void sessionInfoAndFormulas() throws Exception {
        String id = open();
        JSONObject info = new JSONObject(get("op=fr_base&cmd=session_info&sessionID=" + id).body);
        assertEquals(id, info.getString("sessionID"));
        assertEquals("literal", info.getString("title"));
        JSONObject result = new JSONObject(get("op=fr_base&cmd=evaluate_formula&expression=" + java.net.URLEncoder.encode("=1+2", "UTF-8")
                + "&sessionID=" + id).body);
        assertEquals(3, result.getInt("result"));
        assertTrue(get("op=fr_base&cmd=session_info&sessionID=nosuch").body.contains("time out"));
    }

    @Test
    public void clusterTestOfASingleServer() throws Exception {
        assertTrue(get("op=fr_cluster&cmd=test_c_all").body.contains("Cluster is close!"));
        Answer node = get("op=fr_cluster&cmd=test_c_success");
        assertTrue(node.body, node.body.startsWith("SUCCESS"));
        // this server is in no cluster configuration
        assertTrue(node.body, node.body.contains("Can not find Own Service Info"));
    }
}
