package com.fr.web.core.action2;

import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The progress of a batch submit process while it imports, verifies or submits: its status and the percent done.
 */
public class ExcelSubmitNoSessionCmd09 extends ActionNoSessionCMD {

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        WorkBookSession session = ReportProcessManager.getTask(WebUtils.getHTTPRequestParameter(req, "processid"));
        JSONObject json = new JSONObject();
        // A process that is no longer in ReportProcessManager is answered as "Timeout". The client
        // cannot tell whether it expired or was cancelled.
        if (session == null) {
            json.put("error", "Timeout");
        } else {
            // Status and percent are read from the same session in one request.
            json.put("status", session.getStatus());
            json.put("statusText", session.getStatusText());
            json.put("percent", session.getHolderCount());
        }
        PrintWriter out = WebUtils.createPrintWriter(res);
        json.write(out);
        out.flush();
        out.close();
    }

    @Override
    public String getCMD() {
        return "es_progress";
    }
}
