package com.fr.web.core.action2;

import com.fr.base.FRContext;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.main.workbook.WriteWorkBook;
import com.fr.report.core.ReportUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Saves the task's report being written (sessionID): when every verifier passes, its submitters
 * write the data filled in; answers {"success"}, with the verifiers' answer ("verify") when
 * one refuses.
 */
public class ReportSaveAction extends ActionNoSessionCMD {

    public String getCMD() {
        return "report_save";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        String sessionID = WebUtils.getHTTPRequestParameter(req, "sessionID");
        ReportSessionIDInfor infor = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID);
        JSONObject jo = new JSONObject();
        if (infor == null) {
            jo.put("error", "SessionID: \"" + sessionID + "\" time out.");
        } else {
            JSONArray verify = new JSONArray();
            WriteVerifyAction.verifyAllReports(req, false, infor, verify);
            // the last entry holds the overall result
            boolean passed = verify.getJSONObject(verify.length() - 1).getJSONObject("fr_verifyinfo").optBoolean("success");
            if (!passed) {
                jo.put("success", false);
                jo.put("verify", verify);
            } else {
                try {
                    ReportUtils.submit((WriteWorkBook) infor.getWorkBook2Show(), infor.getWorkBookDefine(), infor.getParameterMap4Execute());
                    jo.put("success", true);
                } catch (Exception e) {
                    FRContext.getLogger().error(e.getMessage(), e);
                    jo.put("error", e.getMessage());
                }
            }
        }
        PrintWriter pw = WebUtils.createPrintWriter(res);
        jo.write(pw);
        pw.flush();
        pw.close();
    }
}
