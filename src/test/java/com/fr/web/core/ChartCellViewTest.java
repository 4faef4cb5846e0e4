package com.fr.web.core;

import com.fr.chart.base.ChartConstants;
import com.fr.chart.web.ChartPopIframeAction;
import com.fr.json.JSONObject;
import com.fr.stable.fun.Service;
import com.fr.web.ServerTestBase;
import org.eclipse.jetty.server.ServerConnector;
import org.junit.BeforeClass;
import org.junit.Test;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A chart in a template cell shows in the report page as an image of its data.
 */
public class ChartCellViewTest extends ServerTestBase {

    /** What the template names by class, and the chart and write (images) modules the engine starts by name. */
    static final Class[] MADE_BY_NAME = {
            ReportletViewTest.class, com.fr.chart.module.ChartModule.class, com.fr.write.module.WriteModule.class,
            com.fr.chart.chartattr.Bar2DPlot.class, com.fr.chart.chartdata.NormalReportDataDefinition.class,
            com.fr.chart.web.ChartHyperPoplink.class
    };

    /**
     * What ChartRelateService does after its licence check, for pop_chart.
     */
    public static class BehindTheGate implements Service {
        public String actionOP() {
            return "chartrelate_behind_gate";
        }

        public void process(HttpServletRequest req, HttpServletResponse res, String sessionIDInfo, String sessionID) throws Exception {
            // Runs only the pop chart action, as the service does once its check passes.
            WebActionsDispatcher.dealForActionCMD(req, res, sessionID, new ActionCMD[]{new ChartPopIframeAction()});
        }
    }

    /** A cell whose hyperlink pops up a column chart of two values. */
    private static final String POP_CHART_CPT = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<WorkBook xmlVersion=\"20140501\"><Report class=\"com.fr.report.worksheet.WorkSheet\" name=\"pop\">"
            + "<CellElementList><C c=\"0\" r=\"0\"><O t=\"S\">Sales</O>"
            + "<NameJavaScriptGroup><NameJavaScript name=\"Chart\">"
            + "<JavaScript class=\"com.fr.chart.web.ChartHyperPoplink\">"
            + "<JavaScript class=\"com.fr.chart.web.ChartHyperPoplink\">"
            + "<ChartHyperAttr width=\"400\" height=\"240\"/><PopChart title=\"Details\"><ChartCollection>"
            + "<ChartList selectedIndex=\"0\"><Chart class=\"com.fr.chart.chartattr.Chart\">"
            + "<Plot class=\"com.fr.chart.chartattr.Bar2DPlot\"/>"
            + "<FilterDefinition class=\"com.fr.chart.chartdata.NormalReportDataDefinition\">"
            + "<Category><O t=\"S\">East</O></Category><SeriesDefinition><SeriesName><O t=\"S\">Amount</O></SeriesName>"
            + "<SeriesValue><O t=\"I\">300</O></SeriesValue></SeriesDefinition></FilterDefinition>"
            + "</Chart></ChartList></ChartCollection></PopChart></JavaScript></JavaScript>"
            + "</NameJavaScript></NameJavaScriptGroup></C></CellElementList></Report></WorkBook>";

    @BeforeClass
    public static void startServer() throws Exception {
        // Started first so that env exists before the templates are copied in.
        start();
        File doc = new File(env, "reportlets/doc");
        doc.mkdirs();
        Files.copy(new File("src/main/webapp/WEB-INF/reportlets/doc/chart.cpt").toPath(),
                new File(doc, "chart.cpt").toPath(), StandardCopyOption.REPLACE_EXISTING);
        Files.write(new File(doc, "popchart.cpt").toPath(), POP_CHART_CPT.getBytes(StandardCharsets.UTF_8));
        // Makes op=chartrelate_behind_gate reach BehindTheGate.
        ReportDispatcher.registerGroupService(new Service[]{new BehindTheGate()});
    }

    @Test
    public void chartCellShowsAsAnImageOfItsData() throws Exception {
        // The session id comes from the frame page's script; page_content needs it.
        Matcher m = Pattern.compile("var sessionID = \"([^\"]+)\"").matcher(get("reportlet=doc/chart.cpt").body);
        assertTrue(m.find());
        String page = get("op=page_content&sessionID=" + m.group(1) + "&pn=1").body;
        // the chart cell A5 holds an image whose URL the page gives
        Matcher img = Pattern.compile("id=\"A5-0-\\d+\".*?<img src=\"([^\"]+)\"").matcher(page);
        assertTrue(page, img.find());
        // The port comes from the running connector, because url in ServerTestBase is private.
        int port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
        HttpURLConnection con = (HttpURLConnection) new URL("http://127.0.0.1:" + port
                + img.group(1).replace("&amp;", "&")).openConnection();
        assertEquals(200, con.getResponseCode());
        assertEquals("image/png", con.getContentType());
        BufferedImage image = ImageIO.read(con.getInputStream());
        // the runs of columns with the series colour, each with its height: East 300, West 150, North 500
        int colour = ChartConstants.CHART_COLOR_ARRAY[0].getRGB();
        List<Integer> heights = new ArrayList<Integer>();
        int last = 0;
        // The count of each pixel column; a run starts where the count goes from 0 to above 0, and
        // that first column gives the run's height.
        for (int x = 0; x < image.getWidth(); x++) {
            int h = 0;
            for (int y = 0; y < image.getHeight(); y++) {
                h += image.getRGB(x, y) == colour ? 1 : 0;
            }
            if (h > 0 && last == 0) {
                heights.add(h);
            }
            last = h;
        }
        // three bars, then the legend's swatch
        assertEquals(heights.toString(), 4, heights.size());
        // North, at 500, is the tallest and sets the scale. For example, 250 px gives 0.5 px per
        // unit, so East should be 150 and West 75, each within 2 px.
        double perUnit = heights.get(2) / 500.0;
        // The tallest bar must fill over half the image, so a tiny or empty plot fails.
        assertTrue(heights.toString(), heights.get(2) > image.getHeight() / 2);
        assertEquals(300 * perUnit, heights.get(0), 2);
        assertEquals(150 * perUnit, heights.get(1), 2);
    }

    @Test
    public void chartPopupLinkOfACellOpensItsChart() throws Exception {
        Matcher m = Pattern.compile("var sessionID = \"([^\"]+)\"").matcher(get("reportlet=doc/popchart.cpt").body);
        assertTrue(m.find());
        String sessionID = m.group(1);
        String page = get("op=page_content&sessionID=" + sessionID + "&pn=1").body;
        // the cell's link, as the template holds it, runs the pop_chart request for the chart it keeps
        Matcher link = Pattern.compile("FR.doHyperlink.*?pop_chart.*?ChartHyperlink_ID: \\\\?(?:'|&#39;)([0-9a-zA-Z_]+)").matcher(page);
        assertTrue(page, link.find());
        // Answers the chart kept under that id as JSON.
        JSONObject chart = new JSONObject(get("op=chartrelate_behind_gate&cmd=pop_chart&sessionID=" + sessionID
                + "&ChartHyperlink_ID=" + link.group(1)).body);
        assertEquals("Details", chart.getString("title"));
        // 300 is the only series value of the popup's chart.
        assertEquals(300, chart.getJSONObject("widget").getJSONArray("charts").getJSONObject(0).getJSONObject("plotGlyph")
                .getJSONArray("series").getJSONObject(0).getJSONArray("dataPoints").getJSONObject(0).getInt("value"));
    }
}
