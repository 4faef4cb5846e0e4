/*
 * Answers the "print" command by turning a session's print-preview pages into one XML stream for
 * the client. actionCMD looks up the session, sets its offset and collects pages through
 * getPrintPages. Each page's paper setting is wrapped in a single-page printable made by
 * StableFactory, and a PageXmlOperator serializes the printables to the response. A print log
 * entry is recorded last.
 */
package com.fr.web.core.action2;

import com.fr.general.DeclareRecordType;
import com.fr.general.FRLogManager;
import com.fr.log.LogUtils;
import com.fr.page.BaseSinglePagePrintable;
import com.fr.page.PageSetProvider;
import com.fr.page.PageXmlProvider;
import com.fr.page.PaperSettingProvider;
import com.fr.page.ReportPageProvider;
import com.fr.stable.bridge.StableFactory;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 打印: 把预览分页写成打印用的 XML 输出给客户端.
 */
public class PrintAction implements ActionCMD {

    public String getCMD() {
        return "print";
    }

    /**
     * 输出打印数据.
     *
     * @param req       用户请求
     * @param res       用户响应
     * @param sessionID 会话 id
     * @throws Exception 异常
     */
    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        ReportSessionIDInfor sessionIDInfor = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID);
        // An expired or unknown session goes to the error handler, and no print data is written.
        if (sessionIDInfor == null) {
            ErrorHandlerHelper.getErrorHandler().error(req, res, "SessionID: \"" + sessionID + "\" time out.");
            return;
        }

        res.setContentType("application/octet-stream");

        SessionOffsetCalculator sessionOffsetCalculator = new SessionOffsetCalculator();
        // The offset is stored on the session before its print page set is traversed below.
        sessionIDInfor.setoffset(sessionOffsetCalculator.calculateOffset(sessionIDInfor));
        List printPages = this.getPrintPages(sessionIDInfor, sessionIDInfor.getPrintPreviewPageSet4Traversing());

        OutputStream os = res.getOutputStream();
        // There is one printable per collected page, and each is built only from that page's paper
        // setting.
        BaseSinglePagePrintable[] printables = new BaseSinglePagePrintable[printPages.size()];
        for (int i = 0; i < printables.length; i++) {
            ReportPageProvider page = (ReportPageProvider) printPages.get(i);
            HashMap paramsMap = new HashMap();
            // The map is keyed by argument position: "0" declares the type of the single
            // constructor argument passed below.
            paramsMap.put("0", PaperSettingProvider.class);
            printables[i] = (BaseSinglePagePrintable) StableFactory
                    .createNewObject("SinglePagePrintable",
                            new Object[]{page.getReportSettings().getPaperSetting()}, paramsMap);
        }

        PageXmlProvider ph = (PageXmlProvider) StableFactory.createNewObject("PageXmlOperator");
        // All pages are written as one XML document straight into the response stream.
        ph.xmlizable4SinglePage(printables, os);

        os.flush();
        os.close();

        //记日志
        LogUtils.recordPrintInfo(sessionIDInfor.getBookPath(),
                sessionIDInfor.getParameterMap4Execute4Consisent(),
                DeclareRecordType.PRINT_TYPE_APPLET, sessionIDInfor, FRLogManager.getDeclareSQLContent());
    }


    /**
     * Copies pages in order, stopping at the end of the set or at the first null page. For
     * example, with size 5 and page 3 null, only pages 0–2 are returned.
     */
    private List getPrintPages(ReportSessionIDInfor sessionIDInfor, PageSetProvider printPageSet) {
        List printPages = new ArrayList();
        for (int i = 0; i < printPageSet.size(); i++) {
            ReportPageProvider page = printPageSet.getPage(i);
            if (page == null) {
                break;
            }
            printPages.add(page);
        }
        return printPages;
    }
}
