package com.fr.web.core.action2;

import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.SessionDealWith;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Closes the task's report being written (sessionID): its session ends now.
 */
public class ReportCloseAction extends ActionNoSessionCMD {

    public String getCMD() {
        return "report_close";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        String sessionID = WebUtils.getHTTPRequestParameter(req, "sessionID");
        JSONObject jo = new JSONObject();
        // An unknown or expired sessionID answers {"error": ...}. Success answers the empty object
        // {}.
        if (!SessionDealWith.hasSessionID(sessionID)) {
            jo.put("error", "SessionID: \"" + sessionID + "\" time out.");
        } else {
            SessionDealWith.closeSession(sessionID);
        }
        PrintWriter pw = WebUtils.createPrintWriter(res);
        jo.write(pw);
        pw.flush();
        pw.close();
    }
}
