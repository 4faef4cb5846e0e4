package com.fr.form;

import com.fr.base.ModuleContext;
import com.fr.stable.fun.Service;
import com.fr.stable.module.Module;
import com.fr.web.ServerTestBase;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.ReportDispatcher;
import com.fr.web.core.WebActionsDispatcher;
import com.fr.web.core.action2.FormContentWriteAction;
import org.junit.BeforeClass;
import org.junit.Test;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The report sheet shown inside a form (cmd write_f_content): the form module registers the
 * writer, which writes the sheet's page as HTML in a formContentDIV.
 */
public class FormContentTest extends ServerTestBase {

    // loaded by name by the modules; listed so a partial compile has them
    static final Class[] CLASSES = {com.fr.page.module.PageModule.class, com.fr.report.core.FormContentWriter.class,
            com.fr.base.BaseObjectTokenizer.class, com.fr.data.impl.EmbeddedTableData.class, com.fr.form.module.FormModule.class, com.fr.report.module.EngineModule.class};

    @BeforeClass
    public static void startServer() throws Exception {
        // The server must be up before the form module starts and registers the writer.
        start();
        ModuleContext.startModule(Module.FORM_MODULE);
        File doc = new File(env, "reportlets/doc");
        doc.mkdirs();
        // The template must be under the environment's reportlets for reportlet=doc/sales.cpt to
        // find it.
        Files.copy(new File("src/main/webapp/WEB-INF/reportlets/doc/sales.cpt").toPath(),
                new File(doc, "sales.cpt").toPath(), StandardCopyOption.REPLACE_EXISTING);
        // cmd write_f_content as op=fr_report (the write module) has it
        ReportDispatcher.registerGroupService(new Service[]{new Service() {
            public String actionOP() {
                // The op a request names to reach this service.
                return "test_form_content";
            }

            public void process(HttpServletRequest req, HttpServletResponse res, String op, String sessionID) throws Exception {
                // Only this action is offered, so only cmd write_f_content is answered.
                WebActionsDispatcher.dealForActionCMD(req, res, sessionID, new ActionCMD[]{new FormContentWriteAction()});
            }
        }});
    }

    @Test
    public void reportSheetInsideAFormWritesItsHtml() throws Exception {
        Answer frame = get("reportlet=doc/sales.cpt");
        // Opening the report creates the session; its ID is only available from the page's script.
        Matcher m = Pattern.compile("var sessionID = \"([^\"]+)\"").matcher(frame.body);
        assertTrue(frame.body, m.find());
        // reportIndex 0 is the template's first sheet.
        Answer content = get("op=test_form_content&cmd=write_f_content&reportIndex=0&sessionID=" + m.group(1));
        assertEquals(200, content.status);
        assertTrue(content.body, content.body.contains("formContentDIV"));
        assertTrue(content.body, content.body.contains("Anna"));
        assertTrue(content.body, content.body.contains("form-sales"));
    }
}
