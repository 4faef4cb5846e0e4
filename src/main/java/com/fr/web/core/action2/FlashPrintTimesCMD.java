package com.fr.web.core.action2;

import com.fr.general.DeclareRecordType;
import com.fr.general.FRLogManager;
import com.fr.log.LogUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Flash打印完一次: 记下这次打印 (打印日志).
 */
public class FlashPrintTimesCMD extends ActionNoSessionCMD {

    public String getCMD() {
        return "fs_times";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        String sessionID = WebUtils.getHTTPRequestParameter(req, "sessionID");
        ReportSessionIDInfor sessionIDInfor = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID);
        // An ended session records nothing. The client gets "false" so it can tell.
        boolean recorded = sessionIDInfor != null;
        if (recorded) {
            // The log entry carries the parameters the session executed with, marked as a Flash
            // print.
            LogUtils.recordPrintInfo(sessionIDInfor.getBookPath(), sessionIDInfor.getParameterMap4Execute4Consisent(),
                    DeclareRecordType.PRINT_TYPE_FLASH, sessionIDInfor, FRLogManager.getDeclareSQLContent());
        }
        PrintWriter writer = WebUtils.createPrintWriter(res);
        // The body is only "true" or "false".
        writer.print(recorded);
        writer.flush();
        writer.close();
    }
}
