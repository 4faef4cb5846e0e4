package com.fr.web.core.action2;

import com.fr.base.ConfigManager;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Applet打印加载: 告诉applet要打印的会话, 打印的总页数和是否弹出打印设置
 */
public class AppletLoadCMD implements ActionCMD {

    public String getCMD() {
        return "applet_load";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        ReportSessionIDInfor sessionIDInfor = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID);
        // A missing session counts as timed out: the error handler answers and nothing else is
        // written.
        if (sessionIDInfor == null) {
            ErrorHandlerHelper.getErrorHandler().error(req, res, "SessionID: \"" + sessionID + "\" time out.");
            return;
        }
        // a new applet printing starts
        sessionIDInfor.setAppletPrintOver(false);
        // The offset is recalculated on every load, so a new print run never reuses the previous
        // run's offset.
        sessionIDInfor.setoffset(new SessionOffsetCalculator().calculateOffset(sessionIDInfor));

        JSONObject jo = new JSONObject();
        jo.put("sessionID", sessionID);
        jo.put("title", sessionIDInfor.getWebTitle());
        // The applet reads this as the page count; addAllPages treats a negative count as not
        // known yet.
        jo.put("totalPage", sessionIDInfor.getPrintPageCount());
        jo.put("popupSetting", ConfigManager.getInstance().isPopupAppletPrintSetting());

        PrintWriter writer = WebUtils.createPrintWriter(res);
        jo.write(writer);
        writer.flush();
        writer.close();
    }
}
