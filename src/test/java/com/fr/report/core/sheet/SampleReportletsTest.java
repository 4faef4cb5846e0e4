package com.fr.report.core.sheet;

import com.fr.base.Env;
import com.fr.base.FRContext;
import com.fr.base.LocalEnv;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.web.core.IdGenerator;
import com.fr.web.core.ReportWebUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertTrue;

/**
 * The sample reportlets of WEB-INF are listed as the reportlet tree lists an env's templates.
 */
public class SampleReportletsTest {

    private Env old;

    @Before
    public void setUp() {
        // literal.cpt lies in WEB-INF/reportlets/doc, so three parents up is WEB-INF.
        File webInf = TemplateExecuteTest.sample("literal.cpt").getParentFile().getParentFile().getParentFile();
        // The current env is global. It is saved here and put back in tearDown, so other tests
        // keep theirs.
        old = FRContext.getCurrentEnv();
        FRContext.setCurrentEnv(new LocalEnv(webInf.getAbsolutePath()));
    }

    @After
    public void tearDown() {
        FRContext.setCurrentEnv(old);
    }

    @Test
    public void samplesAreListed() throws Exception {
        // Only templates ending in cpt or frm are listed.
        JSONArray top = ReportWebUtils.getAllReportletsOfCurrentEnv("reportlets", new IdGenerator(), "cpt,frm");
        JSONObject doc = null;
        for (int i = 0; i < top.length(); i++) {
            if ("doc".equals(top.getJSONObject(i).getString("text"))) {
                doc = top.getJSONObject(i);
            }
        }
        assertTrue("no doc folder in " + top, doc != null);
        JSONArray files = doc.getJSONArray("ChildNodes");
        Set<String> paths = new HashSet<String>();
        for (int i = 0; i < files.length(); i++) {
            paths.add(files.getJSONObject(i).getString("path"));
        }
        // Paths are relative to reportlets and carry their folder, as in "doc/literal.cpt".
        assertTrue(paths.toString(), paths.contains("doc/literal.cpt"));
        assertTrue(paths.contains("doc/parameter.cpt"));
        assertTrue(paths.contains("doc/sales.cpt"));
        assertTrue(paths.contains("doc/dbsales.cpt"));
        // At least the four named samples are listed; other files in the folder are allowed.
        assertTrue(paths.size() >= 4);
    }
}
