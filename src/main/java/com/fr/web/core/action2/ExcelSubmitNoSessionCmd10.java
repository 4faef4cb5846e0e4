package com.fr.web.core.action2;

import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.File;
import java.io.PrintWriter;
import java.nio.file.Files;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Downloads the workbook that es_verify wrote for a process whose values broke its verifiers: the imported
 * values with the wrong cells marked and their messages as comments.
 */
public class ExcelSubmitNoSessionCmd10 extends ActionNoSessionCMD {

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        String processID = WebUtils.getHTTPRequestParameter(req, "processid");
        WorkBookSession session = ReportProcessManager.getTask(processID);
        File file = null;
        if (session != null) {
            // Same lock as es_cancel. The file cannot be deleted, or its path cleared, while it is
            // being copied to the response.
            synchronized (session) {
                // No path means verification wrote no result file, or es_cancel already cleared
                // it.
                file = session.getTempFilePath() == null ? null : new File(session.getTempFilePath());
                if (file != null && file.exists()) {
                    res.setContentType("application/vnd.ms-excel");
                    res.setHeader("Content-Disposition", "attachment; filename=\"" + file.getName() + "\"");
                    Files.copy(file.toPath(), res.getOutputStream());
                    res.getOutputStream().flush();
                    // Return before the JSON writer, because the body already holds the binary
                    // file.
                    return;
                }
            }
        }
        PrintWriter out = WebUtils.createPrintWriter(res);
        JSONObject json = new JSONObject();
        // "Timeout" only for a missing process. Otherwise the process exists but has no file on
        // disk.
        json.put("error", session == null ? "Timeout" : "No verify result file!");
        json.write(out);
        out.flush();
        out.close();
    }

    @Override
    public String getCMD() {
        return "es_download";
    }
}
