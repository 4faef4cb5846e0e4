package com.fr.web.core.action2;

import com.fr.json.JSONObject;
import com.fr.stable.StableUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.File;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Cancels a batch submit process that will not be submitted: it leaves the process list and its verify result
 * file is deleted, as the cleanup timer does for expired ones.
 */
public class ExcelSubmitNoSessionCmd12 extends ActionNoSessionCMD {

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        String processID = WebUtils.getHTTPRequestParameter(req, "processid");
        WorkBookSession session = ReportProcessManager.getTask(processID);
        JSONObject json = new JSONObject();
        if (session == null) {
            json.put("error", "Timeout");
        } else {
            // Removed from the list first, so later requests no longer find the process. The
            // session object stays in hand for the file cleanup below.
            ReportProcessManager.removeTask(processID);
            // Same lock as es_download, so a download already copying finishes before the file is
            // deleted.
            synchronized (session) {
                if (session.getTempFilePath() != null) {
                    StableUtils.deleteFile(new File(session.getTempFilePath()));
                    // The path is cleared, so a download waiting on the lock then answers "No
                    // verify result file!".
                    session.setTempFilePath(null);
                }
            }
            json.put("success", true);
        }
        PrintWriter out = WebUtils.createPrintWriter(res);
        json.write(out);
        out.flush();
        out.close();
    }

    @Override
    public String getCMD() {
        return "es_cancel";
    }
}
