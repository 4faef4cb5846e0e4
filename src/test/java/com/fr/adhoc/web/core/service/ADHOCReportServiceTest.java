package com.fr.adhoc.web.core.service;

import com.fr.stable.fun.Service;
import com.fr.web.ServerTestBase;
import com.fr.web.core.ReportDispatcher;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Behind the BS_DESIGNER gate (the service as AdhocPlate registers it): op=fr_adhoc cmd=data_ac_set
 * answers the data setting page, with or without its title.
 */
public class ADHOCReportServiceTest extends ServerTestBase {

    @BeforeClass
    public static void startServer() throws Exception {
        start();
        // Registering the service alone is enough for op=fr_adhoc to reach it.
        ReportDispatcher.registerGroupService(new Service[]{new ADHOCReportService()});
    }

    @Test
    public void dataSettingPage() throws Exception {
        Answer answer = get("op=fr_adhoc&cmd=data_ac_set&needTitle=false");
        assertEquals(200, answer.status);
        assertTrue(answer.body, answer.body.contains("adhoc-data-title"));
        assertTrue(answer.body, answer.body.contains("if (!false)"));
        // the page lists the server data sets and opens the report they make
        assertTrue(answer.body, answer.body.contains("cmd=fs_get_servertabledata") && answer.body.contains("reportlet=adhocreport"));
        assertTrue(get("op=fr_adhoc&cmd=data_ac_set").body.contains("if (!true)"));
    }
}
