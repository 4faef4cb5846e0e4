package com.fr.web.core;

import com.fr.chart.base.ChartConstants;
import com.fr.web.ServerTestBase;
import org.eclipse.jetty.server.ServerConnector;
import org.junit.BeforeClass;
import org.junit.Test;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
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
            com.fr.chart.chartattr.Bar2DPlot.class, com.fr.chart.chartdata.NormalReportDataDefinition.class
    };

    @BeforeClass
    public static void startServer() throws Exception {
        start();
        File doc = new File(env, "reportlets/doc");
        doc.mkdirs();
        Files.copy(new File("src/main/webapp/WEB-INF/reportlets/doc/chart.cpt").toPath(),
                new File(doc, "chart.cpt").toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    @Test
    public void chartCellShowsAsAnImageOfItsData() throws Exception {
        Matcher m = Pattern.compile("var sessionID = \"([^\"]+)\"").matcher(get("reportlet=doc/chart.cpt").body);
        assertTrue(m.find());
        String page = get("op=page_content&sessionID=" + m.group(1) + "&pn=1").body;
        // the chart cell A5 holds an image whose URL the page gives
        Matcher img = Pattern.compile("id=\"A5-0-1\".*?<img src=\"([^\"]+)\"").matcher(page);
        assertTrue(page, img.find());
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
        double perUnit = heights.get(2) / 500.0;
        assertTrue(heights.toString(), heights.get(2) > image.getHeight() / 2);
        assertEquals(300 * perUnit, heights.get(0), 2);
        assertEquals(150 * perUnit, heights.get(1), 2);
    }
}
