package com.fr.web.core.action2;

import com.fr.json.JSONArray;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Applet打印可用的打印机: 报表或全局配置指定的, 没有指定就是服务器的全部打印机.
 */
public class AppletPrinterListCMD implements ActionCMD {

    public String getCMD() {
        return "applet_printer_list";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        ReportSessionIDInfor sessionIDInfor = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID);
        if (sessionIDInfor == null) {
            ErrorHandlerHelper.getErrorHandler().error(req, res, "SessionID: \"" + sessionID + "\" time out.");
            return;
        }
        String[] names = sessionIDInfor.getServerPrinterNames();
        JSONArray ja = new JSONArray();
        // A null list from the session gives an empty JSON array, not an error.
        for (int i = 0; names != null && i < names.length; i++) {
            ja.put(names[i]);
        }
        PrintWriter writer = WebUtils.createPrintWriter(res);
        // Names are written in the order the session returns them.
        writer.print(ja.toString());
        writer.flush();
        writer.close();
    }
}
