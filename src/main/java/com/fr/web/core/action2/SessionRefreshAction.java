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
 * 刷新会话: 保持会话, 并清空分页, 下次取页时用当前参数重新计算报表
 */
public class SessionRefreshAction implements ActionCMD {

    public String getCMD() {
        return "session_refresh";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        // getSessionIDInfor marks the session as used now
        ReportSessionIDInfor sessionIDInfor = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID);
        // For an expired session the error handler answers and no page set is cleared.
        if (sessionIDInfor == null) {
            ErrorHandlerHelper.getErrorHandler().error(req, res, "SessionID: \"" + sessionID + "\" time out.");
            return;
        }
        // Both the page set and the print preview page set are cleared, so both are recalculated.
        // The answer is the text true.
        sessionIDInfor.clearPageSet();
        sessionIDInfor.clearPrintPreviewPageSet();

        PrintWriter writer = WebUtils.createPrintWriter(res);
        writer.print(true);
        writer.flush();
        writer.close();
    }
}
