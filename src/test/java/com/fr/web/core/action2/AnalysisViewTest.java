package com.fr.web.core.action2;

import com.fr.chart.module.ChartModule;
import com.fr.page.module.PageModule;
import com.fr.report.core.ReportUtils;
import com.fr.report.poly.AnalyPolySheet;
import com.fr.report.poly.PolyWorkSheet;
import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;
import com.fr.view.cal.AnalyPolyWorkSheetExecuter;
import com.fr.web.core.ReportDispatcher;
import com.fr.web.core.ReportRepositoryDeal;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.core.TreeHTMLWriter;
import com.fr.web.core.chwriter.ViewCellWriter;
import java.io.PrintWriter;
import com.fr.main.impl.WorkBook;
import com.fr.report.cell.CellElement;
import com.fr.report.worksheet.AnalysisRWorkSheet;
import com.fr.report.worksheet.WorkSheet;
import com.fr.stable.ActorFactory;
import com.fr.stable.web.SessionProvider;
import com.fr.view.module.ViewModule;
import com.fr.stable.web.Weblet;
import com.fr.web.ServerTestBase;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.core.WebActionsDispatcher;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The data-analysis view (the "view" actor) behind its licence gate (op fr_view answers the refusal through the
 * server): a servlet opens a view session of doc/sales.cpt and runs the commands FrViewService
 * hands requests to -- the sheet is written, sorted by a column, its filter values listed, edited and printed.
 */
public class AnalysisViewTest extends ServerTestBase {

    // classes the sample names by class attribute
    static final Class[] NAMED_IN_SAMPLE = {
            WorkSheet.class,
            com.fr.report.cell.cellattr.highlight.DefaultHighlight.class,
            com.fr.report.cell.cellattr.highlight.BackgroundHighlightAction.class,
            com.fr.report.cell.cellattr.core.group.FunctionGrouper.class,
            com.fr.data.condition.FormulaCondition.class,
            com.fr.data.impl.EmbeddedTableData.class,
            com.fr.report.poly.PolyECBlock.class, com.fr.report.poly.PolyChartBlock.class,
            // registered by the view module by name
            com.fr.stable.ViewActor.class, FrViewService.class,
    };

    /**
     * Set by ViewWeblet each time a session opens and shared by all tests, so value() reads the
     * sheet of the most recently opened session.
     */
    static AnalysisRWorkSheet lastSheet;

    /** Opens a view session of the sample, or runs an fr_view command of the session. */
    public static class ViewServlet extends HttpServlet {
        /**
         * The fr_view commands run directly, without the op dispatcher and its licence check.
         */
        private static final ActionCMD[] CMDS = {
                new ViewContentAction(), new SortViewAction(), new FilterInfoAction(), new ViewFilterItemAction(),
                new ReportPrintAction(), new ViewReportEditAction()
        };

        protected void service(HttpServletRequest req, HttpServletResponse res) throws IOException {
            try {
                // Order matters: a request with op goes to the report dispatcher even if it also
                // carries open or poly.
                if (req.getParameter("op") != null) {
                    ReportDispatcher.dealWithRequest(req, res);
                } else if (req.getParameter("poly") != null) {
                    writePolySheet(req, res);
                } else if (req.getParameter("open") != null) {
                    String id = SessionDealWith.generateSessionID(req, res, new ViewWeblet());
                    res.getWriter().write(id);
                } else {
                    WebActionsDispatcher.dealForActionCMD(req, res, req.getParameter("sessionID"), CMDS);
                }
            } catch (Exception e) {
                // Checked exceptions are rethrown as IOException, the only checked type this
                // override declares.
                throw new IOException(e);
            }
        }
    }

    /** The poly sample calculated for the view and written as the view writes an analysis poly sheet. */
    static void writePolySheet(HttpServletRequest req, HttpServletResponse res) throws Exception {
        WorkBook wb = new WorkBook();
        InputStream in = new FileInputStream(sample("poly.cpt"));
        try {
            wb.readStream(in);
        } finally {
            in.close();
        }
        Map params = new HashMap();
        params.put("target", Integer.valueOf(800));
        AnalyPolySheet sheet = (AnalyPolySheet) new AnalyPolyWorkSheetExecuter((PolyWorkSheet) wb.getTemplateReport(0), params).execute();
        Repository repo = new ReportRepositoryDeal(req, (SessionIDInfor) null, 96);
        Tag tag = new Tag("div");
        sheet.writeHtml(tag, TreeHTMLWriter.getInstance(), new ViewCellWriter(repo, 0, ReportUtils.getReportSettings(sheet), true), 0, repo);
        PrintWriter pw = res.getWriter();
        tag.writeHtml(pw);
        pw.flush();
    }

    static File sample(String name) {
        File f = new File("src/main/webapp/WEB-INF/reportlets/doc/" + name);
        // Falls back to the parent directory when the tests run from a subdirectory of the
        // project.
        return f.exists() ? f : new File("../src/main/webapp/WEB-INF/reportlets/doc/" + name);
    }

    /**
     * Replaces the sample's cell list: REGION at (0,0) and NAME at (0,1), both expanding in
     * direction 1, so regions lie along row 0 and names along row 1.
     */
    static final String ACROSS = "<CellElementList>"
            + "<C c=\"0\" r=\"0\"><O t=\"DSColumn\"><Attributes dsName=\"ds1\" columnName=\"REGION\"/><Complex order=\"1\"/></O><Expand dir=\"1\"/></C>"
            + "<C c=\"0\" r=\"1\"><O t=\"DSColumn\"><Attributes dsName=\"ds1\" columnName=\"NAME\"/><Complex/>"
            + "<RG class=\"com.fr.report.cell.cellattr.core.group.FunctionGrouper\"><Attr divideMode=\"2\"/></RG></O><Expand dir=\"1\"/></C>";

    static class ViewWeblet implements Weblet {
        public SessionProvider createSessionIDInfor(HttpServletRequest req, String remoteAddress, Map parameterMap) throws Exception {
            WorkBook wb = new WorkBook();
            InputStream in = new FileInputStream(sample("sales.cpt"));
            try {
                if (req.getParameter("across") != null) {
                    // the same data, the regions across the top and the names across under them
                    String text = new String(in.readAllBytes(), "UTF-8");
                    // Keeps the text before the opening tag and from the closing tag on; ACROSS
                    // brings its own opening tag. If either tag is missing, indexOf gives -1 and
                    // substring throws.
                    text = text.substring(0, text.indexOf("<CellElementList>")) + ACROSS + text.substring(text.indexOf("</CellElementList>"));
                    // The original stream is closed here because the finally block only closes the
                    // replacement.
                    in.close();
                    in = new java.io.ByteArrayInputStream(text.getBytes("UTF-8"));
                }
                wb.readStream(in);
            } finally {
                in.close();
            }
            ReportSessionIDInfor infor = new ReportSessionIDInfor(remoteAddress, new HashMap(), wb, "sales", "doc/sales.cpt", ActorFactory.getActor("view"));
            // Kept so the tests can check cell values directly after a command has changed the
            // sheet.
            lastSheet = (AnalysisRWorkSheet) infor.getReport2Show(0);
            return infor;
        }

        public boolean isSessionOccupy() {
            return false;
        }

        public void dealWeblet(HttpServletRequest req, HttpServletResponse res) {
        }
    }

    private String sessionID;

    @BeforeClass
    public static void startServer() throws Exception {
        new ChartModule().start();
        new PageModule().start();
        // the view module registers the "view" actor the sessions are calculated for
        new ViewModule().init();
        // Registers the view module's services, so op=fr_view reaches FrViewService through the
        // dispatcher.
        ReportDispatcher.registerGroupService(new ViewModule().service4Register());
        start(ViewServlet.class);
    }

    @Before
    public void open() throws Exception {
        // A fresh session for every test, so a sort or an edit in one test does not carry over to
        // the next.
        Answer a = get("open=1");
        assertEquals(a.body, 200, a.status);
        sessionID = a.body.trim();
    }

    private static Object value(int column, int row) {
        CellElement ce = lastSheet.getCellElement(column, row);
        return ce == null ? null : ce.getValue();
    }

    @Test
    public void viewContentWritesTheSheet() throws Exception {
        Answer a = get("sessionID=" + sessionID + "&cmd=view_content&reportIndex=0");
        assertEquals(a.body, 200, a.status);
        assertTrue(a.body, a.body.contains("<table"));
        assertTrue(a.body, a.body.contains("Anna") && a.body.contains("Dora"));
    }

    @Test
    public void sortByTheGroupColumnMovesTheGroupsWithTheirRows() throws Exception {
        // East (Anna, Carl), North (Eve), West (Bob, Dora); then the Total row
        assertEquals("East", value(0, 1));
        Answer a = get("sessionID=" + sessionID + "&cmd=view_sort&reportIndex=0&col=0&row=1&st=2&dir=0");
        assertEquals("success", a.body.trim());
        // Groups come out West, North, East with their rows: West (Bob, Dora) on rows 1-2, North
        // on 3, East (Anna, Carl) on 4-5, and Total stays on row 6.
        assertEquals("West", value(0, 1));
        assertEquals("Bob", value(1, 1));
        assertEquals(Integer.valueOf(90), value(2, 2));
        assertEquals("North", value(0, 3));
        assertEquals("East", value(0, 4));
        assertEquals("Anna", value(1, 4));
        assertEquals("Total", value(0, 6));
    }

    @Test
    public void sortByTheNameColumnSortsInsideEachGroup() throws Exception {
        // calculated again first: the new cells are sorted as well
        assertEquals(200, get("sessionID=" + sessionID + "&cmd=view_content&reportIndex=0&recal=true").status);
        Answer a = get("sessionID=" + sessionID + "&cmd=view_sort&reportIndex=0&col=1&row=1&st=2&dir=0");
        assertEquals("success", a.body.trim());
        // The groups keep their order and the names change order inside each one: East has Carl
        // (250) then Anna, and West ends Dora then Bob on rows 4-5.
        assertEquals("East", value(0, 1));
        assertEquals("Carl", value(1, 1));
        assertEquals(Integer.valueOf(250), value(2, 1));
        assertEquals("Anna", value(1, 2));
        assertEquals("Dora", value(1, 4));
        assertEquals("Bob", value(1, 5));
    }

    @Test
    public void filterInfoListsTheValuesOfTheColumn() throws Exception {
        Answer a = get("sessionID=" + sessionID + "&cmd=view_get_filter_info&reportIndex=0&col=0&row=1");
        assertTrue(a.body, a.body.contains("\"islist\":true"));
        assertTrue(a.body, a.body.contains("\"text\":\"East\"") && a.body.contains("\"text\":\"West\""));
        Answer items = get("sessionID=" + sessionID + "&cmd=view_get_filter_item&reportIndex=0&col=0&row=1");
        // The item range runs from the first region value to the last: East to West.
        assertTrue(items.body, items.body.contains("\"start\":\"East\"") && items.body.contains("\"end\":\"West\""));
    }

    @Test
    public void polySheetWritesItsBlocksWhereTheyAreLaidOut() throws Exception {
        Answer a = get("poly=1");
        assertEquals(a.body, 200, a.status);
        assertTrue(a.body, a.body.contains("blockName=\"cells\"") && a.body.contains("blockName=\"chart\""));
        assertTrue(a.body, a.body.contains("Carl") && a.body.contains("fr_ploy_block"));
        // the chart block sits one row (76px at 96 dpi) under the six rows of the grown cell block
        int rowPx = com.fr.stable.unit.FU.getInstance(723900).toPixI(96);
        assertTrue(a.body, a.body.contains("top:" + (7 * rowPx) + "px"));
    }

    @Test
    public void sortAcrossMovesTheColumnsOfEachGroup() throws Exception {
        // This test's own session; lastSheet now points to it, not to sessionID's.
        String id = get("open=1&across=1").body.trim();
        // East (Anna, Carl), North (Eve), West (Bob, Dora) from left to right
        assertEquals("East", value(0, 0));
        assertEquals("Carl", value(1, 1));
        Answer a = get("sessionID=" + id + "&cmd=view_sort&reportIndex=0&col=0&row=0&st=2&dir=1");
        assertEquals("success", a.body.trim());
        // Whole column groups move: West with Bob, Dora in columns 0-1, North in column 2, East
        // with Anna, Carl in columns 3-4.
        assertEquals("West", value(0, 0));
        assertEquals("Bob", value(0, 1));
        assertEquals("Dora", value(1, 1));
        assertEquals("North", value(2, 0));
        assertEquals("East", value(3, 0));
        assertEquals("Carl", value(4, 1));
    }

    @Test
    public void aCellWithoutAnalysisIsNotSorted() throws Exception {
        Answer a = get("sessionID=" + sessionID + "&cmd=view_sort&reportIndex=0&col=0&row=0&st=1&dir=0");
        // Cell (0,0) carries no analysis in the default layout, so the sort answers failure.
        assertEquals("failure", a.body.trim());
    }

    @Test
    public void theViewServiceAnswersTheLicenceRefusal() throws Exception {
        // The same command through op=fr_view passes the licence gate, which refuses it, so no
        // table is written.
        Answer a = get("op=fr_view&cmd=view_content&reportIndex=0&sessionID=" + sessionID);
        assertTrue(a.body, a.body.contains("DATA_ANALYSIS"));
        assertTrue(a.body, !a.body.contains("<table"));
    }

    @Test
    public void anEditSavesTheChangedValueAndStyleIntoTheSheet() throws Exception {
        // Anna's cell gets a new value and right alignment; a place with no cell stays empty
        String xml = "<WorkBook><Report name=\"0\"><CellElementList>"
                + "<C c=\"1\" r=\"1\"><O t=\"S\"><![CDATA[Anne]]></O><Style horizontal_alignment=\"4\"/></C>"
                + "<C c=\"9\" r=\"9\"><O t=\"I\"><![CDATA[5]]></O></C></CellElementList></Report></WorkBook>";
        // URL-encoded because the XML holds quotes, angle brackets and a CDATA section.
        Answer a = get("sessionID=" + sessionID + "&cmd=view_report_edit&editReportXML=" + java.net.URLEncoder.encode(xml, "UTF-8"));
        assertEquals("success", a.body.trim());
        assertEquals("Anne", value(1, 1));
        assertEquals(4, lastSheet.getCellElement(1, 1).getStyle().getHorizontalAlignment());
        assertEquals("Carl", value(1, 2));
        // The sheet has no cell at (9,9), so that part of the edit leaves nothing there, and
        // Carl's cell at (1,2) is untouched.
        assertEquals(null, value(9, 9));
    }

    @Test
    public void printWritesThePagesOfTheView() throws Exception {
        Answer a = get("sessionID=" + sessionID + "&cmd=print");
        assertEquals(a.body, 200, a.status);
        // the sheet's one page with its paper, as the page view prints
        assertTrue(a.body, a.body.contains("<Pages") && a.body.contains("<Page index=\"0\""));
    }
}
