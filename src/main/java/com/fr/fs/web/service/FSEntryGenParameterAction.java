/*
 * Handles the "genparameters" command. After the report manager module check, it passes the
 * "reportPath" parameter to ReportletUtils.getTplParameters and prints the result's string form.
 */
package com.fr.fs.web.service;

import com.fr.fs.control.ModuleControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.reportlet.ReportletUtils;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSEntryGenParameterAction extends ActionNoSessionCMD {

    @Override
    public String getCMD() {
        return "genparameters";
    }

    @Override
    public void actionCMD(HttpServletRequest request,
                          HttpServletResponse response) throws Exception {
        long currentUserID = ServiceUtils.getCurrentUserID(request);
        if (!ModuleControl.getInstance().hasReportManagerModulePrivilege(currentUserID)) {
            throw new NoPrivilegeException();
        }
        PrintWriter writer = WebUtils.createPrintWriter(response);
        String tplPath = WebUtils.getHTTPRequestParameter(request, "reportPath");
        // The path goes to ReportletUtils exactly as received from the request, and the writer is
        // closed right after printing.
        writer.print(ReportletUtils.getTplParameters(tplPath).toString());
        writer.flush();
        writer.close();
    }

}
