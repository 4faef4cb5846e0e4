/*
 * Handles submit_print_server_dialog by printing pages from the session's print preview on a
 * server-side printer. It looks up the report session, builds a page set from the range parameter,
 * calls PrintUtils.print, and answers with plain text true or false.
 */
package com.fr.web.core.action2;

import com.fr.cache.list.IntList;
import com.fr.page.PageSetProvider;
import com.fr.page.ReportPageProvider;
import com.fr.print.PrintUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.bridge.StableFactory;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.utils.WebUtils;

import java.awt.print.PrinterException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 提交服务器打印对话框,在服务器端打印所选页面.
 *
 */
public class ProcessListAction implements ActionCMD {

    /**
     * 服务器打印对话框提交使用的cmd
     * @return
     */
    public String getCMD() {
        return "submit_print_server_dialog";
    }

    /**
     * 执行
     *
     * @param request
     * @param response
     * @param sessionID
     * @throws Exception
     */
    public void actionCMD(HttpServletRequest request,
                          HttpServletResponse response, String sessionID)
            throws Exception {
        ReportSessionIDInfor infor = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID);
        // An unknown or expired session goes to the error handler and the method returns before
        // anything is printed.
        if (infor == null) {
            ErrorHandlerHelper.getErrorHandler().error(request, response,
                    "SessionID: \"" + sessionID + "\" time out.");
            return;
        }

        PageSetProvider pageSet = null;
        String options = WebUtils.getHTTPRequestParameter(request, "range");
        // A missing range is treated the same as "all", which traverses the whole preview page
        // set.
        if (options == null || options.equals("all")) {
            pageSet = infor.getPrintPreviewPageSet4Traversing();
        } else if (options.equals("current")) {
            // The "current" range needs pageIndex; Integer.parseInt throws NumberFormatException
            // if it is missing or not numeric.
            int pageIndex = Integer.parseInt(WebUtils.getHTTPRequestParameter(request, "pageIndex"));
            ReportPageProvider[] page = new ReportPageProvider[]{infor.getPrintPreviewReportPage(pageIndex)};
            pageSet = (PageSetProvider) StableFactory.createNewObject("ArrayPageSet", new Object[]{page, false});
        } else if (options.equals("specify")) { // 指定页码
            String specify = WebUtils.getHTTPRequestParameter(request, "specify");
            List<ReportPageProvider> list = new ArrayList<>();
            // The specify text is read as comma-separated decimal page numbers; the list is sorted
            // and then run through removeEqual before each page is looked up.
            IntList intList = IntList.toIntListDecimal(specify, ',');
            intList.sort();
            intList.removeEqual();
            for (int i = 0; i < intList.size(); i++) {
                list.add(infor.getPrintPreviewReportPage(intList.get(i)));
            }
            pageSet = (PageSetProvider) StableFactory.createNewObject("ArrayPageSet", new Object[]{list.toArray(new ReportPageProvider[list.size()]), false});
        }
        PrintWriter printWriter = WebUtils.createPrintWriter(response);
        try {
            String serverPrintName = WebUtils.getHTTPRequestParameter(request,"serverPrinter");
            // A blank serverPrinter value passes null as the printer name to PrintUtils.print.
            if(StringUtils.isNotBlank(serverPrintName)){
                PrintUtils.print(pageSet, false, serverPrintName);
            }else{
                PrintUtils.print(pageSet, false, null);
            }
            // True is written only when print returns without throwing.
            printWriter.print(true);
        } catch (PrinterException pe) {
        	 // Only PrinterException is caught here and reported as false; any other exception
        	 // from print propagates out of the method.
        	 pe.printStackTrace();
            printWriter.print(false);
        }
        printWriter.flush();
        printWriter.close();
    }
}
