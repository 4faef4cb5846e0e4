package com.fr.web.core.action2;

import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Saves the task's report being written (sessionID) as the write page's submit does: when every
 * verifier passes, its submitters write the data filled in; answers {"success"}, with the
 * verifiers' answer ("verify") when one refuses.
 */
public class ReportSaveAction extends ActionNoSessionCMD {

    public String getCMD() {
        return "report_save";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // submit builds the whole answer, success or refusal; this method only writes it.
        JSONObject jo = WriteSubmitAction.submit(req, WebUtils.getHTTPRequestParameter(req, "sessionID"));
        PrintWriter pw = WebUtils.createPrintWriter(res);
        jo.write(pw);
        pw.flush();
        pw.close();
    }
}
