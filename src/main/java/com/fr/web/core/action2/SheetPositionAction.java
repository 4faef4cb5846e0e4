/*
 * Handles sheet_position by writing the configured sheet position as plain text. It prefers the
 * ReportWebAttr of the session's context book and falls back to the global ReportWebAttr from
 * ConfigManager.
 */
package com.fr.web.core.action2;

import com.fr.base.ConfigManager;
import com.fr.report.web.WebWrite;
import com.fr.web.attr.ReportWebAttr;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 给予js获取sheet位置的Action
 * 
 *
 */
public class SheetPositionAction implements ActionCMD {
    /**
     * CMD
     * @return sheet_position
     */
    public String getCMD() {
        return "sheet_position";
    }

    /**
     * 输出sheet的位置
     * @param req 请求
     * @param res 响应　
     * @param sessionID sessionID
     * @throws Exception 异常
     */
    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        ReportSessionIDInfor sessionIDInfor = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID);

        ReportWebAttr webAtrr = sessionIDInfor.getContextBook().getReportWebAttr();
        // A template without its own web attributes uses the global ones.
        if (webAtrr == null) {
            webAtrr = (ReportWebAttr) ConfigManager.getInstance().getGlobalAttribute(ReportWebAttr.class);
        }
        WebWrite ww = webAtrr.getWebWrite();
        // The global attribute is also used when the template's attribute has no WebWrite
        // settings.
        if (ww == null) {
            webAtrr = (ReportWebAttr) ConfigManager.getInstance().getGlobalAttribute(ReportWebAttr.class);
            ww = webAtrr.getWebWrite();
        }
        int position = ww.getSheetPosition();
        PrintWriter writer = WebUtils.createPrintWriter(res);
        // The position is written as bare digits, e.g. 2 becomes the body "2".
        writer.write(position + "");
        writer.flush();
        writer.close();
    }
}
