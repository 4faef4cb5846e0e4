package com.fr.web.core.action2;

import com.fr.cache.list.IntList;
import com.fr.page.BaseSinglePagePrintable;
import com.fr.page.PageXmlProvider;
import com.fr.page.PaperSettingProvider;
import com.fr.page.ReportPageProvider;
import com.fr.stable.StringUtils;
import com.fr.stable.bridge.StableFactory;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.utils.WebUtils;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Applet打印: 把要打印的页 (pn 一页, 或 pages 如 "1,3,5"; 页码从1数起; 都没有就是全部) 写成打印用的 XML.
 */
public class AppletPrintCMD implements ActionCMD {

    public String getCMD() {
        return "applet_print";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        ReportSessionIDInfor sessionIDInfor = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID);
        if (sessionIDInfor == null) {
            ErrorHandlerHelper.getErrorHandler().error(req, res, "SessionID: \"" + sessionID + "\" time out.");
            return;
        }
        List pages = new ArrayList();
        String pn = WebUtils.getHTTPRequestParameter(req, "pn");
        String specify = WebUtils.getHTTPRequestParameter(req, "pages");
        // pn wins over pages, and a blank pn counts as absent. A non-numeric pn throws
        // NumberFormatException.
        if (StringUtils.isNotBlank(pn)) {
            addPage(pages, sessionIDInfor, Integer.parseInt(pn));
        } else if (StringUtils.isNotBlank(specify)) {
            // Pages go out in ascending order whatever order they were asked in, and removeEqual
            // after the sort drops repeats: "5,1,3,1" gives 1, 3, 5.
            IntList list = IntList.toIntListDecimal(specify, ',');
            list.sort();
            list.removeEqual();
            for (int i = 0; i < list.size(); i++) {
                // The result of addPage is ignored here, so a page that is not found is skipped
                // instead of ending the loop.
                addPage(pages, sessionIDInfor, list.get(i));
            }
        } else {
            addAllPages(pages, sessionIDInfor);
        }

        // The content type is set before the stream is taken; the XML goes out as a binary body.
        res.setContentType("application/octet-stream");
        OutputStream os = res.getOutputStream();
        BaseSinglePagePrintable[] printables = new BaseSinglePagePrintable[pages.size()];
        for (int i = 0; i < printables.length; i++) {
            ReportPageProvider page = (ReportPageProvider) pages.get(i);
            HashMap paramsMap = new HashMap();
            paramsMap.put("0", PaperSettingProvider.class);
            // Each page becomes one single-page printable, built from its paper setting alone.
            printables[i] = (BaseSinglePagePrintable) StableFactory.createNewObject("SinglePagePrintable",
                    new Object[]{page.getReportSettings().getPaperSetting()}, paramsMap);
        }
        PageXmlProvider ph = (PageXmlProvider) StableFactory.createNewObject("PageXmlOperator");
        ph.xmlizable4SinglePage(printables, os);
        os.flush();
        os.close();
    }

    /**
     * All print pages: as many as the session counts, or (count not known yet) until there is none.
     */
    static void addAllPages(List pages, ReportSessionIDInfor sessionIDInfor) {
        int count = sessionIDInfor.getPrintPageCount();
        // With a negative count the loop has no upper bound and stops only when addPage finds no
        // page.
        for (int i = 1; count < 0 || i <= count; i++) {
            if (!addPage(pages, sessionIDInfor, i)) {
                break;
            }
        }
    }

    /**
     * Adds the print page of that number (from 1); the session gives the last page for a number past the end.
     */
    private static boolean addPage(List pages, ReportSessionIDInfor sessionIDInfor, int index) {
        ReportPageProvider page = sessionIDInfor.getPrintPreviewReportPage(index);
        if (page == null) {
            return false;
        }
        pages.add(page);
        return true;
    }
}
