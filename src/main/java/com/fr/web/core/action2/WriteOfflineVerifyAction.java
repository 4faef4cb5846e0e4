/*
 * Runs data verification for the "write_offline_verify" command and sends the collected results
 * through the offline write helper. With a live session, it verifies the report at reportIndex, or
 * all reports when that parameter is absent. VerifyHelper adds results to the shared JSON array.
 * An expired session instead yields a single entry whose fr_verifyinfo has success false and the
 * text "Session timeout".
 */
package com.fr.web.core.action2;

import com.fr.base.OfflineUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WriteOfflineVerifyAction implements ActionCMD {
    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        ReportSessionIDInfor sessionIDInfor = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID);
        JSONArray sessionIDArray = new JSONArray();
        boolean timeOut = false;
        if (sessionIDInfor == null) {
            // 对session超时的提示
            timeOut = true;
        } else {
            String reportIndex = WebUtils.getHTTPRequestParameter(req, "reportIndex");
            if (reportIndex != null) {
                // reportIndex must be an integer; any other text makes parseInt throw before
                // anything is written.
                VerifyHelper.verifyReport(req, false, sessionIDInfor, Integer.parseInt(reportIndex), sessionIDArray);
            } else {
                VerifyHelper.verifyAllReports(req, false, sessionIDInfor, sessionIDArray);
            }
        }
        //session 超时提示
        if (timeOut) {
            JSONObject timeoutObject = new JSONObject();
            JSONObject infoObject = new JSONObject();
            infoObject.put("success", false);
            infoObject.put("info", "Session timeout");
            timeoutObject.put("fr_verifyinfo", infoObject);
            sessionIDArray.put(timeoutObject);
        }
        java.io.PrintWriter writer = WebUtils.createPrintWriter(res);
        OfflineUtils.offlineWrite(req, res, writer, sessionIDArray);
    }

    public String getCMD() {
        return "write_offline_verify";
    }
}
