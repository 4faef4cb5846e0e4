package com.fr.web.core.action2;

import com.fr.web.ServerTestBase;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * op=fr_base&amp;cmd=evaluate_formula: a formula over the parameters of a report session answers {"result": value}.
 */
public class EvaluateFormulaTest extends ServerTestBase {

    /** What the page module makes by name, named here so that a build of this test alone has them. */
    static final Class[] MADE_BY_NAME = {com.fr.web.core.TemplateReportlet.class, PageContentService.class};

    @BeforeClass
    public static void startServer() throws Exception {
        start();
        File doc = new File(env, "reportlets/doc");
        doc.mkdirs();
        // REPLACE_EXISTING, so the copy does not throw when parameter.cpt is already in env.
        Files.copy(new File("src/main/webapp/WEB-INF/reportlets/doc/parameter.cpt").toPath(),
                new File(doc, "parameter.cpt").toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    private static String evaluate(String sessionID, String expression) throws Exception {
        Answer answer = get("op=fr_base&cmd=evaluate_formula&sessionID=" + sessionID + "&expression="
                + URLEncoder.encode(expression, "UTF-8"));
        // Every answer is status 200, even one with no result.
        assertEquals(200, answer.status);
        return answer.body;
    }

    @Test
    public void formulaOverTheSessionParameters() throws Exception {
        // rate=3 comes from the URL. $name is not passed; the asserts show it reads "World" in
        // this session.
        Matcher m = Pattern.compile("var sessionID = \"([^\"]+)\"").matcher(get("reportlet=doc/parameter.cpt&rate=3").body);
        assertTrue(m.find());
        String sessionID = m.group(1);
        // 3 * 2 = 6, answered as a JSON number.
        assertEquals("{\"result\":6}", evaluate(sessionID, "$rate*2"));
        assertEquals("{\"result\":\"Hello World\"}", evaluate(sessionID, "\"Hello \" & $name"));
        // A leading "=" is accepted: SUM(1,3) = 4 > 3 gives true.
        assertEquals("{\"result\":true}", evaluate(sessionID, "=SUM(1,$rate)>3"));
        // a formula that doesn't parse, or can't be worked out, answers no result
        assertEquals("{}", evaluate(sessionID, "$rate*"));
        // Division by zero answers an empty object, like a parse error.
        assertEquals("{}", evaluate(sessionID, "1/0"));
    }
}
