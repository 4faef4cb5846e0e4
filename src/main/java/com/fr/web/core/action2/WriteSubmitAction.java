package com.fr.web.core.action2;

import com.fr.base.FRContext;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.main.workbook.WriteWorkBook;
import com.fr.report.core.ReportUtils;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Submits the report being written (op=fr_write, submit_w_data): when every verifier passes, the
 * template's submitters write the data filled in; answers {"success"}, with the verifiers' answer
 * ("verify") when one refuses, or {"error"} when a submitter fails.
 */
public class WriteSubmitAction implements ActionCMD {

    public String getCMD() {
        return "submit_w_data";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        // The answer is always a JSON object, including {"error": ...} for a timed-out session.
        PrintWriter pw = WebUtils.createPrintWriter(res);
        submit(req, sessionID).write(pw);
        pw.flush();
        pw.close();
    }

    /**
     * Verifies the session's book, then runs its submitters; gives the answer.
     */
    public static JSONObject submit(HttpServletRequest req, String sessionID) throws Exception {
        ReportSessionIDInfor infor = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID);
        JSONObject jo = new JSONObject();
        if (infor == null) {
            return jo.put("error", "SessionID: \"" + sessionID + "\" time out.");
        }
        JSONArray verify = new JSONArray();
        WriteVerifyAction.verifyAllReports(req, false, infor, verify);
        // the last entry holds the overall result
        boolean passed = verify.getJSONObject(verify.length() - 1).getJSONObject("fr_verifyinfo").optBoolean("success");
        if (!passed) {
            // Nothing is submitted when a verifier refuses; the whole verify list is returned.
            return jo.put("success", false).put("verify", verify);
        }
        try {
            // The book shown is cast to WriteWorkBook. A ClassCastException here is caught below
            // and answered like a failing submitter.
            ReportUtils.submit((WriteWorkBook) infor.getWorkBook2Show(), infor.getWorkBookDefine(), infor.getParameterMap4Execute());
            jo.put("success", true);
        } catch (Exception e) {
            // A failure is logged and answered as {"error": message}, with no "success" key at
            // all.
            FRContext.getLogger().error(e.getMessage(), e);
            jo.put("error", e.getMessage());
        }
        return jo;
    }
}
