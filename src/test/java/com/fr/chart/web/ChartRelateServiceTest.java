package com.fr.chart.web;

import com.fr.chart.module.ChartModule;
import com.fr.web.ServerTestBase;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertTrue;

/**
 * op=chartrelate through the server: the interactive chart function is not licensed, so every
 * command answers the refusal.
 */
public class ChartRelateServiceTest extends ServerTestBase {

    static {
        // the servlet starts the engine, the engine the chart module, both by class name
        ChartModule.class.getName();
        com.fr.report.module.EngineModule.class.getName();
    }

    /**
     * The server starts once for the whole class, before any test.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        start();
    }

    @Test
    public void popChartAnswersTheLicenceRefusal() throws Exception {
        // "x" names no stored link. The licence refusal comes back all the same.
        Answer answer = get("op=chartrelate&cmd=pop_chart&ChartHyperlink_ID=x");
        // The match is exact, including the h3 tag and its id.
        assertTrue(answer.body, answer.body.contains("<h3 id=\"message\">You are using an unregistered function"));
        assertTrue(answer.body, answer.body.contains("INTERACTIVE_CHART</h3>"));
    }
}
