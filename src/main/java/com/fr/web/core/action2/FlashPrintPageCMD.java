package com.fr.web.core.action2;

import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.page.ReportPageProvider;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Flash打印前: 会话要打印的页数和每页的纸张 (像素, 72dpi), Flash按它逐页取 fs_print.
 */
public class FlashPrintPageCMD extends ActionNoSessionCMD {

    /**
     * Flash lays out at 72 pixels per inch, so paper sizes are given in those pixels. An A4 width
     * of 8.27 inches gives about 595.
     */
    private static final int FLASH_RESOLUTION = 72;

    public String getCMD() {
        return "fs_page";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        String sessionID = WebUtils.getHTTPRequestParameter(req, "sessionID");
        ReportSessionIDInfor sessionIDInfor = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID);
        JSONObject jo = new JSONObject();
        if (sessionIDInfor == null) {
            // as fs_print: an ended session has nothing to print
            jo.put("totalPage", 0);
        } else {
            // The printer offset is computed again on each request and stored on the session
            // before the pages are listed.
            sessionIDInfor.setoffset(new SessionOffsetCalculator().calculateOffset(sessionIDInfor));
            JSONArray pages = new JSONArray();
            List list = new ArrayList();
            // Uses the same page list as the applet print, so the sizes line up with the pages
            // Flash fetches one by one.
            AppletPrintCMD.addAllPages(list, sessionIDInfor);
            for (int i = 0; i < list.size(); i++) {
                ReportPageProvider page = (ReportPageProvider) list.get(i);
                JSONObject size = new JSONObject();
                size.put("width", page.getPaperWidth().toPixI(FLASH_RESOLUTION));
                size.put("height", page.getPaperHeight().toPixI(FLASH_RESOLUTION));
                pages.put(size);
            }
            // totalPage is the number of sizes listed. It is 0 for a report without pages, just as
            // for an ended session.
            jo.put("totalPage", pages.length());
            jo.put("pages", pages);
        }
        PrintWriter writer = WebUtils.createPrintWriter(res);
        jo.write(writer);
        writer.flush();
        writer.close();
    }
}
