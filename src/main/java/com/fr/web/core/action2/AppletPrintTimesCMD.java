package com.fr.web.core.action2;

import com.fr.general.DeclareRecordType;
import com.fr.general.FRLogManager;
import com.fr.log.LogUtils;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Applet打印完一次: 记下这次打印 (打印日志), 会话的applet打印结束.
 */
public class AppletPrintTimesCMD implements ActionCMD {

    public String getCMD() {
        return "applet_print_times";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        ReportSessionIDInfor sessionIDInfor = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID);
        if (sessionIDInfor == null) {
            ErrorHandlerHelper.getErrorHandler().error(req, res, "SessionID: \"" + sessionID + "\" time out.");
            return;
        }
        // Logging comes before the flag, so if logging throws, the applet print stays marked
        // unfinished.
        LogUtils.recordPrintInfo(sessionIDInfor.getBookPath(), sessionIDInfor.getParameterMap4Execute4Consisent(),
                DeclareRecordType.PRINT_TYPE_APPLET, sessionIDInfor, FRLogManager.getDeclareSQLContent());
        sessionIDInfor.setAppletPrintOver(true);

        PrintWriter writer = WebUtils.createPrintWriter(res);
        // The answer is the literal text true.
        writer.print(true);
        writer.flush();
        writer.close();
    }
}
