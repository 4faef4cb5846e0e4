/*
 * Handles "delete_w_data" by looking up the report session whose ID arrives as the third argument.
 * It passes that session to ReportDeleteHandler.handleDeleteData with the flag set to true.
 */
package com.fr.web.core.action2;

import com.fr.web.core.ActionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DeleteWriteDataCMD implements ActionCMD {

    public String getCMD() {
        return "delete_w_data";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res,
                          String sessionIDInforCreator) throws Exception {

        String sessionID = sessionIDInforCreator;

        ReportSessionIDInfor idinfor = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID);

        // An unknown or expired session ID gets a time-out error through the error handler, and
        // nothing is deleted.
        if (idinfor == null) {
            ErrorHandlerHelper.getErrorHandler().error(req, res, "Reportlet SessionID: \"" + sessionID + "\" time out.");
            return;
        }
        ReportDeleteHandler.handleDeleteData(idinfor, req, res, true);
    }
}
