package com.fr.web.core.action2;

import com.fr.base.io.XMLEncryptUtils;
import com.fr.json.JSONObject;
import com.fr.privilege.PrivilegeManager;
import com.fr.base.ModuleContext;
import com.fr.stable.module.Module;
import com.fr.web.ServerTestBase;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * op=ecp: the administrator encrypts the templates of the reportlets folder with a key (the viewer still
 * opens them), backs them up, encrypts them with a new key, and decrypts them again.
 */
public class EcpActionTest extends ServerTestBase {

    /**
     * The copied template. Its text shows whether it is encrypted: the XML tag with no "Merged",
     * or the plain text.
     */
    private static File template;

    @BeforeClass
    public static void startServer() throws Exception {
        start();
        File doc = new File(env, "reportlets/doc");
        doc.mkdirs();
        template = new File(doc, "literal.cpt");
        // Files.copy without an option throws if literal.cpt is already there, so this env must
        // not hold it yet.
        Files.copy(new File("src/main/webapp/WEB-INF/reportlets/doc/literal.cpt").toPath(), template.toPath());
        // the page module (started by name by the engine module) shows templates
        assertNotNull(com.fr.page.module.PageModule.class);
        assertNotNull(com.fr.web.core.TemplateReportlet.class);
        assertNotNull(PageContentService.class);
        ModuleContext.startModule(Module.PAGE_MODULE);
        PrivilegeManager.getInstance().setRootManagerName("admin");
        PrivilegeManager.getInstance().setRootManagerPassword("secret");
        // Keeps the login's session cookie for the later get calls. Without it every ecp command
        // would be refused like the first one.
        CookieHandler.setDefault(new CookieManager());
    }

    @AfterClass
    public static void forget() {
        // Undone so that later classes in the same JVM start with no stored cookies and no root
        // manager.
        CookieHandler.setDefault(null);
        PrivilegeManager.getInstance().setRootManagerName(null);
        PrivilegeManager.getInstance().setRootManagerPassword(null);
        // The key is static and still holds n3w here. It is reset so later classes do not read
        // templates with it.
        XMLEncryptUtils.setKEY("");
    }

    private static String text(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    // the viewer shows the template's text
    private static boolean opens() throws Exception {
        Answer page = get("reportlet=doc/literal.cpt");
        // The reportlet page only carries the session; page 1 of its content is fetched with that
        // id.
        Matcher m = Pattern.compile("sessionID\\s*=\\s*\"([^\"]+)\"").matcher(page.body);
        assertTrue(page.body, m.find());
        // "Merged" is in the template's plain text; it is asserted absent from the encrypted file.
        return get("op=page_content&pn=1&sessionID=" + m.group(1)).body.contains("Merged");
    }

    @Test
    public void encryptBackUpAndDecrypt() throws Exception {
        // not signed in: refused
        assertFalse(get("op=ecp&cmd=ecp_info").body.contains("\"encoded\""));

        get("op=fr_auth&cmd=ah_login&fr_username=admin&fr_password=secret");
        JSONObject info = new JSONObject(get("op=ecp&cmd=ecp_info").body);
        assertFalse(info.getBoolean("encoded"));
        // no key yet: the page that sets one
        String start = get("op=ecp&cmd=ecp_start").body;
        assertTrue(start, start.contains("'ecp_set'") && start.contains("ReportServer?op=ecp&cmd="));

        JSONObject set = new JSONObject(get("op=ecp&cmd=ecp_set&key=k3y").body);
        assertTrue(set.getBoolean("success"));
        // a key is set: the page that resets it
        assertTrue(get("op=ecp&cmd=ecp_start").body.contains("'ecp_re'"));
        // Encrypted in place: the file carries the tag, and its plain text is gone.
        assertTrue(text(template).contains(XMLEncryptUtils.XML_TAG));
        assertFalse(text(template).contains("Merged"));
        // the viewer still reads it with the key
        assertTrue(opens());
        // encrypted already: a second key is refused
        assertFalse(new JSONObject(get("op=ecp&cmd=ecp_set&key=other").body).getBoolean("success"));

        File backup = Files.createTempDirectory("ecpbak").toFile();
        // The backup password must be the current key; a wrong one saves nothing.
        assertFalse(new JSONObject(get("op=ecp&cmd=ecp_bak&pwd=wrong&path=" + URLEncoder.encode(backup.getPath(), "UTF-8")).body)
                .getBoolean("success"));
        assertTrue(new JSONObject(get("op=ecp&cmd=ecp_bak&pwd=k3y&path=" + URLEncoder.encode(backup.getPath(), "UTF-8")).body)
                .getBoolean("success"));
        // The backup keeps the encrypted form, under the same path below reportlets.
        assertTrue(text(new File(backup, "reportlets/doc/literal.cpt")).contains(XMLEncryptUtils.XML_TAG));


        // a new key encrypts them again with it; a restart reads it from its file
        assertTrue(new JSONObject(get("op=ecp&cmd=ecp_re&old_key=k3y&new_key=n3w").body).getBoolean("encoded"));
        assertTrue(text(template).contains(XMLEncryptUtils.XML_TAG));
        // The restart drops the cookie manager and the root manager settings, so they are set
        // again, and the login below is repeated.
        stop();
        start();
        CookieHandler.setDefault(new CookieManager());
        PrivilegeManager.getInstance().setRootManagerName("admin");
        PrivilegeManager.getInstance().setRootManagerPassword("secret");
        assertEquals("n3w", XMLEncryptUtils.getKEY());
        assertTrue(opens());
        get("op=fr_auth&cmd=ah_login&fr_username=admin&fr_password=secret");

        // the new key "decode" only decrypts
        get("op=ecp&cmd=ecp_re&old_key=n3w&new_key=decode");
        // After "decode" the file holds plain text again, and ecp_info reports it as not encoded.
        assertTrue(text(template).contains("Merged"));
        assertFalse(new JSONObject(get("op=ecp&cmd=ecp_info").body).getBoolean("encoded"));
    }
}
