package com.fr.web.core.action2;

import com.fr.json.JSONObject;
import com.fr.page.ReportPageProvider;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Applet打印时一页 (pn, 从1数起, 默认第一页) 的纸张: 方向, 大小和页边距.
 */
public class AppletPaperSettingCMD implements ActionCMD {

    public String getCMD() {
        return "applet_paper_setting";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        ReportSessionIDInfor sessionIDInfor = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID);
        if (sessionIDInfor == null) {
            ErrorHandlerHelper.getErrorHandler().error(req, res, "SessionID: \"" + sessionID + "\" time out.");
            return;
        }
        String pn = WebUtils.getHTTPRequestParameter(req, "pn");
        // Without pn the first page is used. A pn that is not a decimal integer throws
        // NumberFormatException before anything is written.
        ReportPageProvider page = sessionIDInfor.getPrintPreviewReportPage(pn == null ? 1 : Integer.parseInt(pn));
        PrintWriter writer = WebUtils.createPrintWriter(res);
        // A missing page answers an empty JSON object rather than an error, so the applet always
        // gets JSON.
        if (page == null) {
            writer.print(new JSONObject().toString());
        } else {
            PrintSettingsAction.paperSettingJSON(page.getReportSettings().getPaperSetting()).write(writer);
        }
        writer.flush();
        writer.close();
    }
}
