package com.fr.fs.web.service;

import com.fr.stable.fun.Service;
import com.fr.web.ServerTestBase;
import com.fr.web.core.ReportDispatcher;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * op=fs_external_source serves the files of the Env's "external" folder, and nothing outside it.
 */
public class ExternalSourceServiceTest extends ServerTestBase {

    @BeforeClass
    public static void startServer() throws Exception {
        start();
        // FSModule registers it with the platform services
        ReportDispatcher.registerGroupService(new Service[]{new ExternalSourceService()});
        File dir = new File(env, "external/css");
        dir.mkdirs();
        Files.write(new File(dir, "login.css").toPath(), "body{color:red}".getBytes(StandardCharsets.UTF_8));
        // secret.xml lies beside the external folder, where the ../ request below points. The
        // resources folder must already exist, or the write fails.
        Files.write(new File(env, "resources/secret.xml").toPath(), "<secret/>".getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void servesAFileOfTheExternalFolder() throws Exception {
        Answer answer = get("op=fs_external_source&path=css/login.css");
        assertEquals(200, answer.status);
        assertEquals("body{color:red}", answer.body);
        assertTrue(answer.contentType, answer.contentType.startsWith("text/css"));
    }

    @Test
    public void refusesPathsOutsideTheFolderAndMissingFiles() throws Exception {
        // A path leaving the folder, a missing file and no path at all all answer 404 alike.
        assertEquals(404, get("op=fs_external_source&path=../resources/secret.xml").status);
        assertEquals(404, get("op=fs_external_source&path=css/none.css").status);
        assertEquals(404, get("op=fs_external_source").status);
    }
}
