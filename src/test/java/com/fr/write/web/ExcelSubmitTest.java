package com.fr.write.web;

import com.fr.json.JSONObject;
import com.fr.stable.fun.Service;
import com.fr.web.ServerTestBase;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.ReportDispatcher;
import com.fr.web.core.WebActionsDispatcher;
import com.fr.web.core.action2.*;
import com.fr.web.core.reserve.NoSessionIDService;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.io.ByteArrayInputStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Batch Excel submit (op=excel_submit): through the server it answers the licence refusal; behind the gate its
 * commands (served here as ReportProcessManager dispatches them after its licence and login checks) add a task over
 * the write sample, submit an uploaded .xls into the table, give back the marked workbook of values a verifier
 * refuses, rename and delete the task.
 */
public class ExcelSubmitTest extends ServerTestBase {

    private static Connection db;

    /** The commands behind the licence gate, as ReportProcessManager lists them. */
    public static class BehindTheGate extends NoSessionIDService {
        private static final ActionNoSessionCMD[] COMMANDS = {new ExcelSubmitNoSessionCmd02(),
                new ExcelSubmitNoSessionCmd10(), new ExcelSubmitNoSessionCmd14(), new ExcelSubmitListAction(),
                new ExcelTaskRenameAction(), new ExcelTaskDeleteAction()};

        public String actionOP() {
            return "excel_submit_behind_gate";
        }

        public void process(HttpServletRequest req, HttpServletResponse res, String op) throws Exception {
            if (req.getParameter("cmd") == null) {
                new ExcelSubmitNoSessionCmd01().actionCMD(req, res);
            } else {
                WebActionsDispatcher.dealForActionNoSessionIDCMD(req, res, COMMANDS);
            }
        }
    }

    @BeforeClass
    public static void startServer() throws Exception {
        db = WriteServletTest.startWithStaff("frexcelsubmit");
        ReportDispatcher.registerGroupService(new Service[]{new BehindTheGate()});
    }

    @AfterClass
    public static void closeDB() throws Exception {
        db.close();
    }

    private static byte[] call(String query, byte[] upload) throws Exception {
        query = "op=excel_submit_behind_gate&" + query;
        Answer answer = upload == null ? get(query) : post(query, "application/vnd.ms-excel", upload);
        assertEquals(200, answer.status);
        return answer.bytes;
    }

    private static Sheet excel(byte[] file) throws Exception {
        return WorkbookFactory.create(new ByteArrayInputStream(file)).getSheetAt(0);
    }

    private static JSONObject json(String query, byte[] upload) throws Exception {
        return new JSONObject(new String(call(query, upload), "UTF-8"));
    }

    @Test
    public void throughTheServerTheLicenceRefuses() throws Exception {
        assertTrue(get("op=excel_submit&cmd=es_show").body.contains("RegistEditionException"));
    }

    @Test
    public void uploadedExcelIsSubmittedIntoTheTable() throws Exception {
        long id = json("cmd=es_add&taskname=staff&reportPath=doc/write.cpt", null).getLong("id");
        assertEquals("No Report found!", json("cmd=es_add&taskname=x&reportPath=doc/none.cpt", null).getString("error"));
        // the file to fill in is the sample in write mode
        assertEquals("Anna", excel(call("cmd=es_template&id=" + id, null)).getRow(1).getCell(1).getStringCellValue());

        JSONObject submitted = json("id=" + id, WriteServletTest.xls(500, 700));
        assertTrue(submitted.toString(), submitted.getBoolean("success"));
        Statement st = db.createStatement();
        ResultSet rs = st.executeQuery("SELECT SUM(SALARY) FROM STAFF");
        rs.next();
        assertEquals(1200, rs.getInt(1));
        st.close();
        assertTrue(new String(call("cmd=es_show", null), "UTF-8").matches(".*\"submitTime\":\"[0-9].*"));

        // a refused value: nothing is submitted, the marked workbook downloads (the comment on the second row's C3)
        JSONObject refused = json("id=" + id, WriteServletTest.xls(700, -1));
        assertEquals(false, refused.getJSONObject("staff").getBoolean("success"));
        Sheet marked = excel(call("cmd=es_download&processid=" + refused.getString("processid"), null));
        assertEquals("A salary can't be negative", marked.getRow(2).getCell(2).getCellComment().getString().getString());

        assertTrue(json("cmd=es_edit&id=" + id + "&taskname=renamed", null).getBoolean("success"));
        assertTrue(new String(call("cmd=es_show", null), "UTF-8").contains("\"renamed\""));
        assertTrue(json("cmd=es_del&ids=[" + id + "]", null).getBoolean("success"));
        assertEquals("[]", new String(call("cmd=es_show", null), "UTF-8"));
    }
}
