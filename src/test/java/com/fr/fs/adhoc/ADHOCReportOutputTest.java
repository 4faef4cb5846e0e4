package com.fr.fs.adhoc;

import com.fr.adhoc.report.SimpleADHOCReport;
import com.fr.base.BaseXMLUtils;
import com.fr.base.FRContext;
import com.fr.base.LocalEnv;
import com.fr.data.impl.EmbeddedTableData;
import com.fr.file.DatasourceManager;
import com.fr.fs.FSConfig;
import com.fr.fs.adhoc.output.ADHOCFileRepository;
import com.fr.fs.adhoc.output.ADHOCReportOutput;
import com.fr.fs.control.dao.ADHOCReportDAO;
import com.fr.json.JSONObject;
import com.fr.main.workbook.PageRWorkBook;
import com.fr.main.workbook.PageWorkBook;
import com.fr.report.report.ResultECReport;
import com.fr.stable.ActorFactory;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * A user saves an analysis as a design (.ads) and as a result (.cpr) under the user's ad hoc
 * folder (op fs_main cmd module_addadhocreport does it so); each opens again with the same
 * columns, and deleting it takes the file and the node away.
 */
public class ADHOCReportOutputTest {

    /**
     * The owner of the saved reports; the second test uses USER + 1 for a different user.
     */
    private static final long USER = 21;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static File fileOf(ADHOCReportNode node) {
        // the node keeps the path under the user's folder
        return new File(ADHOCFileRepository.getInstance().getADHOCDirFile(String.valueOf(node.getUserId())), node.getPath());
    }

    /**
     * The server data set "sales": REGION and AMOUNT, East 300, West 150, East 250.
     */
    public static void putSales() {
        // REGION East sums to 300 + 250 = 550, and West to 150.
        List rows = new ArrayList();
        rows.add(new Object[]{"East", Integer.valueOf(300)});
        rows.add(new Object[]{"West", Integer.valueOf(150)});
        rows.add(new Object[]{"East", Integer.valueOf(250)});
        EmbeddedTableData td = new EmbeddedTableData();
        td.addColumnNameAndData(new String[]{"REGION", "AMOUNT"}, rows, "sales");
        DatasourceManager.getInstance().putTableData("sales", td);
    }

    @Test
    public void savedOpenedAndDeleted() throws Exception {
        // A new environment folder per test, so saved files and nodes from one test are not seen
        // by the other.
        FRContext.setCurrentEnv(new LocalEnv(folder.newFolder("env").getAbsolutePath()));
        putSales();
        // Groups by REGION and sums AMOUNT from the server data set sales.
        String report = "{\"reporttype\":0,\"tabledata\":{\"type\":0,\"dbTableDataName\":\"sales\"},"
                + "\"groups\":[{\"name\":\"REGION\"}],\"summaries\":[{\"name\":\"AMOUNT\",\"funname\":\"sum\"}]}";
        ADHOCReportDAO dao = FSConfig.getInstance().getControl().getADHOCReportDAO();

        // the design
        String config = new JSONObject().put("viewname", "sales").put("report", new JSONObject(report)).toString();
        long designId = ADHOCReportOutput.saveADHOCReport(new ADHOCDesignReport(new ADHOCDesignSetting(config)), USER, "my analysis");
        // A saved report gets a non-negative ID.
        assertTrue(designId >= 0);
        ADHOCReportNode design = dao.findByID(designId);
        assertEquals("my analysis", design.getReportName());
        assertTrue(design.getPath().endsWith(".ads"));
        File designFile = fileOf(design);
        assertTrue(designFile.isFile());
        // Reads the .ads file back as a design setting; its report JSON rebuilds the same groups
        // and summaries.
        ADHOCDesignSetting setting = (ADHOCDesignSetting) BaseXMLUtils.readXMLFile(new FileInputStream(designFile), new ADHOCDesignSetting());
        SimpleADHOCReport reopened = new SimpleADHOCReport();
        reopened.parseJSON(setting.getReportSetting().getJSONObject("report"));
        JSONObject columns = reopened.createJSON();
        assertEquals("REGION", columns.getJSONArray("groups").getJSONObject(0).getString("name"));
        assertEquals("AMOUNT", columns.getJSONArray("summaries").getJSONObject(0).getString("name"));
        assertEquals("sum", columns.getJSONArray("summaries").getJSONObject(0).getString("funname"));
        assertEquals("sales", setting.getReportSetting().getString("viewname"));

        // the result, as the session's book is executed for it
        SimpleADHOCReport simple = new SimpleADHOCReport();
        simple.parseJSON(new JSONObject(report));
        // Executed with no parameters, as the session's book is, to get the computed pages.
        PageWorkBook result = (PageWorkBook) simple.createWorkBook().execute(new HashMap(), ActorFactory.getActor("page"));
        long resultId = ADHOCReportOutput.saveADHOCReport(new ADHOCResultReport(result), USER, "my analysis");
        ADHOCReportNode snapshot = dao.findByID(resultId);
        assertTrue(snapshot.getPath().endsWith(".cpr"));
        File resultFile = fileOf(snapshot);
        PageRWorkBook back = new PageRWorkBook();
        InputStream in = new FileInputStream(resultFile);
        // The stream is closed even if reading the .cpr fails.
        try {
            back.readStream(in);
        } finally {
            in.close();
        }
        ResultECReport sheet = (ResultECReport) back.getResultReport(0);
        // Cells are given column first, then row: row 0 holds the headers, and row 1 the first
        // group, East.
        assertEquals("REGION", sheet.getCellElement(0, 0).getValue());
        assertEquals("East", sheet.getCellElement(0, 1).getValue());
        // East's sum, 300 + 250.
        assertEquals(550, ((Number) sheet.getCellElement(1, 1).getValue()).intValue());

        // the same name doesn't overwrite the first file
        assertFalse(designFile.equals(resultFile));
        // Deleting removes the .ads file and its node, and leaves the result's file in place.
        assertTrue(ADHOCReportOutput.deleteADHOCReportById(USER, designId));
        assertFalse(designFile.exists());
        assertNull(dao.findByID(designId));
        assertTrue(resultFile.exists());
        assertTrue(ADHOCReportOutput.deleteADHOCReportById(USER, resultId));
        assertFalse(resultFile.exists());
    }

    @Test
    public void anotherUserCannotDeleteIt() throws Exception {
        FRContext.setCurrentEnv(new LocalEnv(folder.newFolder("env").getAbsolutePath()));
        putSales();
        String config = new JSONObject().put("viewname", "sales").put("report", new JSONObject("{\"reporttype\":0,"
                + "\"tabledata\":{\"type\":0,\"dbTableDataName\":\"sales\"},\"groups\":[{\"name\":\"REGION\"}]}")).toString();
        long id = ADHOCReportOutput.saveADHOCReport(new ADHOCDesignReport(new ADHOCDesignSetting(config)), USER, "mine");
        ADHOCReportDAO dao = FSConfig.getInstance().getControl().getADHOCReportDAO();
        File file = fileOf(dao.findByID(id));

        // Only the owner can delete: another user gets false, and both the file and the node's
        // owner stay.
        assertFalse(ADHOCReportOutput.deleteADHOCReportById(USER + 1, id));
        assertTrue(file.exists());
        assertEquals(USER, dao.findByID(id).getUserId());
    }
}
