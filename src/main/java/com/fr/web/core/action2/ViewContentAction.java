/*
 * Handles the "view_content" command. It looks up the report session for the given ID and passes
 * it to the inherited dealWithViewContent, or reports a time-out error when no session is found.
 * It also fills the miscellaneous hook by writing a border onto the content tag.
 */
package com.fr.web.core.action2;

import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ViewContentAction extends AbstractViewContentAction implements ActionCMD {
    /**
     * @return "view_content"
     */
    public String getCMD() {
        return "view_content";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        ReportSessionIDInfor infor = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID);

        // A missing session ends the command after the error is reported, and dealWithViewContent
        // is not called.
        if (infor == null) {
            ErrorHandlerHelper.getErrorHandler().error(
                    req, res, "Reportlet SessionID: \"" + sessionID + "\" time out.");
            return;
        }

        dealWithViewContent(req, res, infor);
    }

    @Override
    protected void miscellaneous(Tag cntTag, Repository repository) {
        // Subclasses that render sheets, such as ReportHtmlWriterAction, call this hook on their
        // container tag.
        __write_boder__(cntTag, repository, "fD");
    }
}
