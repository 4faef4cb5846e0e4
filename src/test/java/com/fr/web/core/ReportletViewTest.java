package com.fr.web.core;

import com.fr.json.JSONArray;
import com.fr.web.ServerTestBase;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Viewing a template through ReportServlet: reportlet=x.cpt answers the page frame of a new
 * session, whose pages come from op=page_content (pn = page number).
 */
public class ReportletViewTest extends ServerTestBase {

    /**
     * What the page module makes by name (the template reportlet, the page services), named here
     * so that a build of this test alone has them.
     */
    static final Class[] MADE_BY_NAME = {
            TemplateReportlet.class, com.fr.web.core.action2.PageContentService.class,
            com.fr.web.core.action2.PrintPreviewService.class
    };

    @BeforeClass
    public static void startServer() throws Exception {
        // The templates go into the Env's reportlets folder, which the servlet reads from.
        start();
        File doc = new File(env, "reportlets/doc");
        doc.mkdirs();
        // REPLACE_EXISTING keeps a second copy into the same Env from failing.
        for (String name : new String[]{"literal.cpt", "parameter.cpt", "sales.cpt", "dbsales.cpt", "long.cpt"}) {
            Files.copy(new File("src/main/webapp/WEB-INF/reportlets/doc/" + name).toPath(),
                    new File(doc, name).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /** The session id of the page frame that answers that query. */
    private static String openSession(String query) throws Exception {
        // Each call opens a new session, so the tests share no page state.
        Answer frame = get(query);
        assertEquals(200, frame.status);
        // the loading step's script carries the sheets of the book
        assertTrue(frame.body, frame.body.contains("var FR_loading = {rtype: \"page\", sheets: [{"));
        Matcher m = Pattern.compile("var sessionID = \"([^\"]+)\"").matcher(frame.body);
        assertTrue(frame.body, m.find());
        return m.group(1);
    }

    private static String page(String sessionID, int pn) throws Exception {
        // Page numbers start at 1.
        Answer page = get("op=page_content&sessionID=" + sessionID + "&pn=" + pn);
        assertEquals(200, page.status);
        return page.body;
    }

    @Test
    public void literalTemplateShowsItsValues() throws Exception {
        String body = page(openSession("reportlet=doc/literal.cpt"), 1);
        assertTrue(body, body.contains(">Pi<"));
        assertTrue(body, body.contains(">3.14<"));
        // The merged cell is written as a span of two columns.
        assertTrue(body, body.contains("colSpan=\"2\""));
        // The page JSON gives the page count.
        assertTrue(body, body.contains("\"totalPage\":1"));
    }

    @Test
    public void longTemplateHasASecondPage() throws Exception {
        String sessionID = openSession("reportlet=doc/long.cpt");
        String first = page(sessionID, 1);
        assertTrue(first, first.contains("FirstPageText"));
        assertFalse(first, first.contains("SecondPageText"));
        assertTrue(first, first.contains("\"totalPage\":2"));
        String second = page(sessionID, 2);
        assertTrue(second, second.contains("SecondPageText"));
        assertTrue(second, second.contains("\"currentPage\":2"));
        // a page number past the end gives the last page
        String past = page(sessionID, 9);
        assertTrue(past, past.contains("SecondPageText"));
    }

    @Test
    public void urlParameterReachesTheFormulas() throws Exception {
        // With no parameters in the URL, the template's defaults apply.
        String byDefault = page(openSession("reportlet=doc/parameter.cpt"), 1);
        assertTrue(byDefault, byDefault.contains("Hello World"));
        assertTrue(byDefault, byDefault.contains(">20<"));
        // The name and rate in the query replace the defaults.
        String given = page(openSession("reportlet=doc/parameter.cpt&name=Bob&rate=3"), 1);
        assertTrue(given, given.contains("Hello Bob"));
        assertTrue(given, given.contains(">30<"));
        assertTrue(given, given.contains(">40<"));
    }

    @Test
    public void dataSetTemplateShowsTheEmbeddedRows() throws Exception {
        String body = page(openSession("reportlet=doc/sales.cpt"), 1);
        assertTrue(body, body.contains(">Anna<"));
        assertTrue(body, body.contains(">Eve<"));
    }

    @Test
    public void databaseTemplateShowsTheTableRows() throws Exception {
        // The in-memory database frsample is the one the template reads from.
        try (Connection db = DriverManager.getConnection("jdbc:hsqldb:mem:frsample", "SA", "");
             Statement st = db.createStatement()) {
            // Dropped first, so every run starts with just these two rows.
            st.execute("DROP TABLE SALES IF EXISTS");
            st.execute("CREATE TABLE SALES (REGION VARCHAR(20), NAME VARCHAR(20), AMOUNT INT)");
            st.execute("INSERT INTO SALES VALUES ('East', 'Xavier', 10), ('West', 'Yolanda', 20)");
            // Rendered while the connection is still open.
            String body = page(openSession("reportlet=doc/dbsales.cpt"), 1);
            assertTrue(body, body.contains(">Xavier<"));
            assertTrue(body, body.contains(">Yolanda<"));
        }
    }

    @Test
    public void printPreviewAnswersItsPages() throws Exception {
        String sessionID = openSession("reportlet=doc/long.cpt");
        // Opens the preview for the session already made, not a new one.
        Answer frame = get("op=print_preview&cmd=pw_init_page&sessionID=" + sessionID);
        assertEquals(200, frame.status);
        assertTrue(frame.body, frame.body.contains(sessionID));
        // the preview's panel type makes the page script ask read_pp_content for its pages
        assertTrue(frame.body, frame.body.contains("var panel = [{\"type\":\"preview\"}]"));
        // Asks for page 2 alone: its text is present and the first page's is not.
        Answer second = get("op=print_preview&cmd=read_pp_content&sessionID=" + sessionID + "&pn=2");
        assertEquals(200, second.status);
        assertTrue(second.body, second.body.contains("SecondPageText"));
        assertFalse(second.body, second.body.contains("FirstPageText"));
    }

    @Test
    public void pageListsTheToolbarsButtonsWhoseCommandsAnswer() throws Exception {
        String body = get("reportlet=doc/long.cpt").body;
        // The toolbar array stands before [0] in the script; (.*) does not cross lines and takes
        // everything up to the last ][0] on its line.
        Matcher m = Pattern.compile("var toolbars = \\[(.*)\\]\\[0\\]").matcher(body);
        assertTrue(body, m.find());
        JSONArray items = new JSONArray(m.group(1)).getJSONObject(0).getJSONObject("toolbar").getJSONArray("items");
        StringBuilder types = new StringBuilder();
        for (int i = 0; i < items.length(); i++) {
            // Type and format run together, so export with format PDF reads as exportPDF.
            types.append(items.getJSONObject(i).getString("type")).append(items.getJSONObject(i).optString("format")).append(' ');
        }
        assertEquals("first previous pagenavi next last exportPDF exportExcel exportWord print printpreview email pagesetup ",
                types.toString());
        // the PDF button's command and the page setup button's dialog on this report
        m = Pattern.compile("var sessionID = \"([^\"]+)\"").matcher(body);
        assertTrue(m.find());
        Answer pdf = get("op=export&format=PDF&sessionID=" + m.group(1));
        // A PDF file starts with %PDF; ISO-8859-1 turns each byte into one character.
        assertEquals("%PDF", new String(pdf.bytes, 0, 4, "ISO-8859-1"));
        assertTrue(get("op=fr_dialog&cmd=page_setup_dialog&reportIndex=0&sessionID=" + m.group(1)).body.contains("change_page_setup"));
    }

    @Test
    public void cellWithAHyperlinkAndATooltipShows() throws Exception {
        // two optional attributes of a cell: the page cell must hold both
        Files.write(new File(env, "reportlets/doc/link.cpt").toPath(), ("<WorkBook><Report class=\"com.fr.report.worksheet.WorkSheet\" name=\"s\">"
                + "<CellElementList><C c=\"0\" r=\"0\"><O t=\"S\">Mail me</O><NameJavaScriptGroup><NameJavaScript name=\"m\">"
                + "<JavaScript class=\"com.fr.js.EmailJavaScript\"><JavaScript class=\"com.fr.js.EmailJavaScript\"><EmailAttr mailTo=\"a@localhost\"/>"
                + "</JavaScript></JavaScript></NameJavaScript></NameJavaScriptGroup><CellGUIAttr tooltip=\"tip\"/></C>"
                + "</CellElementList></Report></WorkBook>").getBytes("UTF-8"));
        // The template has no xmlVersion attribute.
        String body = page(openSession("reportlet=doc/link.cpt"), 1);
        assertTrue(body, body.contains("title=\"tip\""));
        assertTrue(body, body.contains("a@localhost"));
    }

    @Test
    public void missingTemplateAnswersTheErrorPage() throws Exception {
        // A missing template still answers a page, and that page names the path it was asked for.
        Answer answer = get("reportlet=doc/no_such.cpt");
        assertTrue(answer.body, answer.body.contains("id=\"message\""));
        assertTrue(answer.body, answer.body.contains("doc/no_such.cpt"));
    }
}
