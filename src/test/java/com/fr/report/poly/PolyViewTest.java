package com.fr.report.poly;

import com.fr.web.ServerTestBase;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The poly sample in the page viewer: reportlet=doc/poly.cpt opens a session whose first page
 * shows the grown block of cells and the chart under it.
 */
public class PolyViewTest extends ServerTestBase {

    // what the modules make by name, and the classes the sample names
    static final Class[] MADE_BY_NAME = {
            com.fr.web.core.TemplateReportlet.class, com.fr.web.core.action2.PageContentService.class,
            com.fr.page.ClippedChartPage.class, com.fr.chart.module.ChartModule.class,
            PolyWorkSheet.class, PolyECBlock.class, PolyChartBlock.class,
    };

    @BeforeClass
    public static void startServer() throws Exception {
        start();
        // The reportlet path is resolved under the reportlets folder of the test environment, so
        // the sample is copied there. Replacing an existing copy lets a second run in the same
        // environment start.
        File doc = new File(env, "reportlets/doc");
        doc.mkdirs();
        Files.copy(new File("src/main/webapp/WEB-INF/reportlets/doc/poly.cpt").toPath(),
                new File(doc, "poly.cpt").toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    @Test
    public void polySampleShowsItsBlocksOnTheFirstPage() throws Exception {
        Answer frame = get("reportlet=doc/poly.cpt");
        assertEquals(frame.body, 200, frame.status);
        // The frame page carries its session id only in this script variable, and the page content
        // below is fetched by that id.
        Matcher m = Pattern.compile("var sessionID = \"([^\"]+)\"").matcher(frame.body);
        assertTrue(frame.body, m.find());
        Answer page = get("op=page_content&sessionID=" + m.group(1) + "&pn=1");
        assertEquals(page.body, 200, page.status);
        assertTrue(page.body, page.body.contains(">Anna<") && page.body.contains(">Eve<"));
        // the chart block is on the same page, below the cells
        assertTrue(page.body, page.body.contains("x-chart-table"));
        // The order in the body stands for the layout: the last grown cell comes before the chart
        // table.
        assertTrue(page.body, page.body.indexOf(">Eve<") < page.body.indexOf("x-chart-table"));
        // One page in all, so the grown cells and the chart fit together on the first page.
        assertTrue(page.body, page.body.contains("\"totalPage\":1"));
    }
}
