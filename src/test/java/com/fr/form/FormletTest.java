package com.fr.form;

import com.fr.base.ModuleContext;
import com.fr.form.main.TemplateFormlet;
import com.fr.json.JSONArray;
import com.fr.stable.fun.Service;
import com.fr.stable.module.Module;
import com.fr.web.ServerTestBase;
import com.fr.web.core.ReportDispatcher;
import com.fr.web.core.WebActionsDispatcher;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.action2.GetDataAction;
import com.fr.web.utils.WebUtils;
import org.junit.BeforeClass;
import org.junit.Test;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A form (.frm) through the servlet: the form page with its widgets' config (a value from a
 * formula), a combo box's items from its data set, filtered and paged (cmd getdata), and the form submitted
 * (op fr_form).
 */
public class FormletTest extends ServerTestBase {

    // the classes the sample form names (loaded by name; listed so a partial compile has them)
    static final Class[] FORM_CLASSES = {com.fr.form.ui.ComboBox.class, com.fr.form.ui.CheckBox.class, com.fr.form.ui.ComboCheckBox.class, com.fr.form.ui.NameWidget.class, com.fr.data.impl.CustomDictionary.class,
            com.fr.form.parameter.FormSubmitButton.class, com.fr.data.impl.TableDataDictionary.class,
            com.fr.data.impl.EmbeddedTableData.class, com.fr.base.Formula.class, com.fr.base.BaseObjectTokenizer.class,
            com.fr.data.condition.CommonCondition.class, com.fr.base.Parameter.class,
            // the form module (started by name) and the service it registers by name
            com.fr.form.module.FormModule.class, com.fr.web.core.action2.FormActionService.class};

    @BeforeClass
    public static void startServer() throws Exception {
        start();
        ModuleContext.startModule(Module.FORM_MODULE);
        // the answers are read as UTF-8
        com.fr.base.ConfigManager.getInstance().setServerCharset("UTF-8");
        File doc = new File(env, "reportlets/doc");
        doc.mkdirs();
        // One form for now; adding names here copies more samples.
        for (String name : new String[]{"widgets.frm"}) {
            Files.copy(new File("src/main/webapp/WEB-INF/reportlets/doc/" + name).toPath(),
                    new File(doc, name).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // the widget defined once for the server that the form's NameWidget "region" stands for, as shipped
        Files.copy(new File("src/main/webapp/WEB-INF/resources/widget.xml").toPath(),
                new File(env, "resources/widget.xml").toPath(), StandardCopyOption.REPLACE_EXISTING);
        // the request joiners: formlet=path (as the dispatcher's formlet branch) and cmd getdata (as op=fr_report)
        ReportDispatcher.registerGroupService(new Service[]{new Service() {
            public String actionOP() {
                return "test_form";
            }

            public void process(HttpServletRequest req, HttpServletResponse res, String op, String sessionID) throws Exception {
                // A request with formlet gets the form page; any other goes to the cmd actions, so
                // getdata needs no formlet.
                String formlet = WebUtils.getHTTPRequestParameter(req, "formlet");
                if (formlet != null) {
                    new TemplateFormlet(formlet).dealWeblet(req, res);
                } else {
                    WebActionsDispatcher.dealForActionCMD(req, res, sessionID, new ActionCMD[]{new GetDataAction()});
                }
            }
        }});
    }

    /**
     * Opens the form to create a session and returns its numeric ID, which the getdata requests
     * need.
     */
    private static String openForm() throws Exception {
        Answer page = get("op=test_form&formlet=doc/widgets.frm");
        assertEquals(200, page.status);
        assertTrue(page.body, page.body.contains("<title>widgets</title>"));
        Matcher m = Pattern.compile("sessionID=([0-9]+)").matcher(page.body);
        assertTrue(page.body, m.find());
        return m.group(1);
    }

    @Test
    public void formPageHasItsWidgetsAndAFormulaValue() throws Exception {
        Answer page = get("op=test_form&formlet=doc/widgets.frm");
        assertTrue(page.body, page.body.contains("\"widgetName\":\"PERSON\""));
        assertTrue(page.body, page.body.contains("\"type\":\"checkbox\""));
        assertTrue(page.body, page.body.contains("\"type\":\"freebutton\""));
        // the value of TOTAL is its formula =20 * 3 + 1
        Matcher m = Pattern.compile("\"widgetName\":\"TOTAL\"[^}]*\"value\":61\\b").matcher(page.body);
        assertTrue(page.body, m.find());
    }

    @Test
    public void comboDataIsFilteredAndPaged() throws Exception {
        String sessionID = openForm();
        String q = "op=test_form&cmd=getdata&sessionID=" + sessionID + "&widgetname=person";
        JSONArray all = new JSONArray(get(q).body);
        // All six items come back when there is no filter or paging.
        assertEquals(6, all.length());
        // the filter's letters in order, in the text or its pinyin: "bel" finds Annabel only
        JSONArray bel = new JSONArray(get(q + "&filter=bel").body);
        assertEquals(1, bel.length());
        assertEquals("Annabel", bel.getJSONObject(0).getString("value"));
        // pinyin initials: zs finds 张三
        JSONArray zs = new JSONArray(get(q + "&filter=zs").body);
        assertEquals(1, zs.length());
        assertEquals("张三", zs.getJSONObject(0).getString("text"));
        // paged: from the 3rd item, 2 items
        JSONArray paged = new JSONArray(get(q + "&startIndex=2&limitIndex=2").body);
        assertEquals(2, paged.length());
        assertEquals("Carl", paged.getJSONObject(0).getString("text"));
    }

    @Test
    public void checkComboTakesSeveralTerms() throws Exception {
        String sessionID = openForm();
        String q = "op=test_form&cmd=getdata&sessionID=" + sessionID + "&widgetname=team";
        // the earlier terms match exactly, the last one (still being typed) loosely
        JSONArray picked = new JSONArray(get(q + "&filter=Bob,car").body);
        assertEquals(2, picked.length());
        assertEquals("Bob", picked.getJSONObject(0).getString("value"));
        assertEquals("Carl", picked.getJSONObject(1).getString("value"));
    }

    @Test
    public void nameWidgetTakesTheServersWidget() throws Exception {
        String sessionID = openForm();
        // The widget name region resolves to the server's widget from widget.xml; its three items
        // keep their order, West second.
        JSONArray regions = new JSONArray(get("op=test_form&cmd=getdata&sessionID=" + sessionID + "&widgetname=region").body);
        assertEquals(3, regions.length());
        assertEquals("West", regions.getJSONObject(1).getString("text"));
    }

    @Test
    public void widgetUrlGivesTheDataItsMasterFilters() throws Exception {
        // Without op=test_form, the dispatcher's own formlet branch serves the page.
        Answer page = get("formlet=doc/widgets.frm");
        // Captures the query string of MEMBER's widgetUrl, everything after "?" up to the closing
        // quote.
        Matcher url = Pattern.compile("\"widgetName\":\"MEMBER\"[^}]*\"widgetUrl\":\"[^\"?]*\\?([^\"]*)\"").matcher(page.body);
        assertTrue(page.body, url.find());
        // the people of the region the master widget "region" has
        JSONArray east = new JSONArray(get(url.group(1) + "&reload=true&dependence="
                + URLEncoder.encode("{\"REGION\":\"East\"}", "UTF-8")).body);
        assertEquals(2, east.length());
        assertEquals("Carl", east.getJSONObject(1).getString("value"));
    }

    @Test
    public void submitTakesTheValuesAsParametersOfTheForm() throws Exception {
        // The widget's value is the formula =$x * 2, so the form's parameter x decides it.
        Files.write(new File(env, "reportlets/doc/query.frm").toPath(), ("<Form><Widget class=\"com.fr.form.ui.ComboBox\">"
                + "<WidgetName name=\"twice\"/><WidgetAttr/><widgetValue><O t=\"XMLable\" class=\"com.fr.base.Formula\">"
                + "<Attributes><![CDATA[=$x * 2]]></Attributes></O></widgetValue></Widget></Form>").getBytes("UTF-8"));
        Matcher m = Pattern.compile("sessionID=([0-9]+)").matcher(get("op=test_form&formlet=doc/query.frm").body);
        assertTrue(m.find());
        String q = "op=fr_form&cmd=form_action&sessionID=" + m.group(1);
        // Widget names appear upper-cased in the config; x = 21 gives 21 * 2 = 42.
        Matcher value = Pattern.compile("\"widgetName\":\"TWICE\"[^}]*\"value\":42\\b").matcher(get(q + "&x=21").body);
        assertTrue(value.find());
        // the session keeps the value for the next request
        assertTrue(get(q).body.contains("\"value\":42"));
    }
}
