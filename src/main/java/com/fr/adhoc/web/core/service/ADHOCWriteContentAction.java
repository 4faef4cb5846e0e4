/*
 * Handles the "write_as_content" command. It looks up the report session by ID and reports a
 * timeout through the error handler when none is found. Otherwise it hands the request to the
 * inherited readAnalysisContent, whose pane writing calls back miscellaneous to add the editor
 * output.
 */
package com.fr.adhoc.web.core.service;

import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 填报的内容
 */
public class ADHOCWriteContentAction extends AdhocAction implements ActionCMD {

    public String getCMD() {
        return "write_as_content";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        ReportSessionIDInfor sessionIDInfor = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID);
        // Returning right after the error keeps readAnalysisContent from ever receiving a null
        // session.
        if (sessionIDInfor == null) {
            ErrorHandlerHelper.getErrorHandler().error(req, res, "Reportlet SessionID: \"" + sessionID + "\" time out.");
            return;
        }
        readAnalysisContent(req, res, sessionIDInfor);
    }

    protected void miscellaneous(Tag topTag, Repository repository) {
        __write_editor__with_EditComp(topTag, repository);
    }
}
