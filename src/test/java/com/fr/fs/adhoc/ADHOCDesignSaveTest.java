package com.fr.fs.adhoc;

import com.fr.adhoc.report.core.ADHOCSummaryColumn;
import com.fr.base.BaseXMLUtils;
import com.fr.base.FRContext;
import com.fr.base.LocalEnv;
import com.fr.fs.adhoc.output.ADHOCFileRepository;
import com.fr.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileInputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * An analysis design saved as .ads under the user's ad hoc folder opens again with the same
 * view and columns; a summary field by week keeps its function through a save and reload.
 */
public class ADHOCDesignSaveTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void designSavedAndOpenedAgain() throws Exception {
        FRContext.setCurrentEnv(new LocalEnv(folder.newFolder("env").getAbsolutePath()));
        String config = "{\"viewname\":\"sales\",\"report\":{\"reporttype\":0,\"groups\":[{\"name\":\"REGION\",\"groupStyle\":2}],"
                + "\"summaries\":[{\"name\":\"AMOUNT\",\"funname\":\"sum\"}]}}";
        ADHOCDesignReport report = new ADHOCDesignReport(new ADHOCDesignSetting(config));
        File file = new File(ADHOCFileRepository.getInstance().getADHOCDirFile("7"), "mine" + report.getSuffix());
        report.writeFile(file);
        assertTrue(file.isFile());
        assertTrue(file.getName().endsWith(".ads"));

        // as FSMainADHOCReportAction opens it
        ADHOCDesignSetting read = (ADHOCDesignSetting) BaseXMLUtils.readXMLFile(new FileInputStream(file), new ADHOCDesignSetting());
        JSONObject setting = read.getReportSetting();
        assertEquals("sales", setting.getString("viewname"));
        assertEquals("REGION", setting.getJSONObject("report").getJSONArray("groups").getJSONObject(0).getString("name"));
        assertEquals(new JSONObject(config).toString(), setting.toString());
    }

    @Test
    public void weeklySummaryKeepsItsFunction() throws Exception {
        ADHOCSummaryColumn column = new ADHOCSummaryColumn();
        column.parseJSON(new JSONObject("{\"name\":\"AMOUNT\",\"funname\":\"weeksummary\",\"weeksummary\":\"DAY\"}"));
        ADHOCSummaryColumn again = new ADHOCSummaryColumn();
        again.parseJSON(new JSONObject(column.createJSON().toString()));
        assertEquals("weeksummary", again.getFunctionString());
        assertEquals("AMOUNT", again.getColumnName());
        assertEquals(again.getFunction().getClass(), column.getFunction().getClass());
    }
}
