package com.fr.web.core.action2;

import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.reserve.ExportService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Exports the task's report being written (sessionID) in the format asked (format, extype), as
 * op=export does.
 */
public class ReportExportAction2 extends ActionNoSessionCMD {

    public String getCMD() {
        return "report_export";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // The request is handed on whole, with null and false as the other arguments.
        ExportService.dealWithExport(req, res, null, false);
    }
}
