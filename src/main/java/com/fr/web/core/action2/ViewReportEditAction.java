package com.fr.web.core.action2;

import com.fr.web.core.ActionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Edits of the analysis view: the cells the browser changed (editReportXML) are saved into the
 * session's analysis sheets.
 */
public class ViewReportEditAction extends ReportSaveHelper implements ActionCMD {

    public String getCMD() {
        return "view_report_edit";
    }

    /**
     * Saves the edited cells into the session's analysis sheets, then answers the plain text
     * "success". A timed-out session gets the error handler's answer, and nothing is saved.
     */
    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        ReportSessionIDInfor infor = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID);
        if (infor == null) {
            ErrorHandlerHelper.getErrorHandler().error(
                    req, res, "Reportlet SessionID: \"" + sessionID + "\" time out.");
            return;
        }
        saveData(infor, req, res);
        // The answer is written only after saveData returns. If it throws, no "success" is sent.
        PrintWriter pw = WebUtils.createPrintWriter(res);
        pw.write("success");
        pw.flush();
        pw.close();
    }
}
