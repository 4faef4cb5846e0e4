package com.fr.base;

import com.fr.web.ServerTestBase;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Page templates filled through the running server: ${servletURL} and the request's own parameters, the map the
 * code gives before them; and the rules of filling.
 */
public class TemplatePagesTest extends ServerTestBase {

    /** What the page module makes by name, named here so that a build of this test alone has them. */
    static final Class[] MADE_BY_NAME = {com.fr.web.core.TemplateReportlet.class, com.fr.web.core.action2.PageContentService.class};

    @BeforeClass
    public static void startServer() throws Exception {
        // The template is copied into the env's reportlets so that reportlet=doc/literal.cpt finds
        // it.
        start();
        File doc = new File(env, "reportlets/doc");
        doc.mkdirs();
        Files.copy(new File("src/main/webapp/WEB-INF/reportlets/doc/literal.cpt").toPath(),
                new File(doc, "literal.cpt").toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    @Test
    public void pagesShowTheServletURLAndTheRequestsVariables() throws Exception {
        String frame = get("reportlet=doc/literal.cpt").body;
        assertTrue(frame, frame.contains("var servletURL = \"/WebReport/ReportServer\";"));
        assertTrue(frame, frame.matches("(?s).*var sessionID = \"[^\"$]+\";.*"));
        // Every ${...} on the frame must be filled.
        assertFalse(frame, frame.contains("${"));
        // the error page's message is a request parameter; its charset is given by the code, which the request can't change
        String error = get("op=error&message=Disk+%26+more&charset=evil").body;
        // %26 decodes to "&", and the text is put in as given.
        assertTrue(error, error.contains("<p id=\"message\">Disk & more</p>"));
        assertTrue(error, error.contains("charset=" + ConfigManager.getInstance().getServerCharset() + "\""));
        // a name the request doesn't give is empty
        assertTrue(get("op=error").body.contains("<p id=\"message\"></p>"));
    }

    @Test
    public void fillingRules() throws Exception {
        Map map = new HashMap();
        map.put("a", "A$1\\x");
        map.put("n", 2);
        // "$" and "\" in a value stay literal. ${$n*2} is computed as 4. An unknown name or a
        // failing formula gives empty text. Empty, spaced or blank names, and braces without "$",
        // stay as written.
        assertEquals("A$1\\x|4|||${}|${a b}|${ }|a{b}", TemplateUtils.render("${a}|${$n*2}|${nope}|${1/0}|${}|${a b}|${ }|a{b}", map));
        // An array is joined with commas.
        assertEquals("x,2", TemplateUtils.render("${list}", java.util.Collections.singletonMap("list", new Object[]{"x", 2})));
        // A key with no translation renders as the key itself.
        assertEquals("Missing_Key_For_Test", TemplateUtils.render(TemplateUtils.i18nTpl("Missing_Key_For_Test")));
        assertEquals("plain", TemplateUtils.render("plain", map));
        // A page that doesn't exist gives empty text.
        assertEquals("", TemplateUtils.readTemplate2String("/no/such/page.html", "UTF-8"));
    }
}
