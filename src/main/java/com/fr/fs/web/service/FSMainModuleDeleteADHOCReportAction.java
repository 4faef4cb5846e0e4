/*
 * Deletes one of the current user's ad hoc reports, chosen by the numeric "id" parameter, and
 * writes no response body.
 */
package com.fr.fs.web.service;

import com.fr.fs.adhoc.output.ADHOCReportOutput;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSMainModuleDeleteADHOCReportAction extends ActionNoSessionCMD {
    private static String actionCmd = "module_deleteadhocreport";
    @Override
    public String getCMD() {
        return actionCmd;
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        String id = WebUtils.getHTTPRequestParameter(req,"id");
        // Long.parseLong throws NumberFormatException for a missing or non-numeric id, and then
        // nothing is deleted. The current user's id is passed along with the report id.
        ADHOCReportOutput.deleteADHOCReportById(ServiceUtils.getCurrentUserID(req), Long.parseLong(id));
    }
}
