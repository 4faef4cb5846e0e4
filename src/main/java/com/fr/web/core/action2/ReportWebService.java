package com.fr.web.core.action2;

import com.fr.stable.fun.Service;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.WebActionsDispatcher;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 报表页面上的其余请求 (op=fr_report): 控件数据, 表单内容, 关联图表刷新, applet打印的页和结束, 打印偏移.
 */
public class ReportWebService implements Service {

    /**
     * The commands under op=fr_report. Each runs on the session named by the sessionID the service
     * is given.
     */
    private static ActionCMD[] actionCMDs = new ActionCMD[]{
            new GetDataAction(),
            new FormContentWriteAction(),
            new RefreshRelateDataAction(),
            new ChartAutoRefreshAction(),
            new PrintAction(),
            new PrintOverAction(),
            new OpenPrinterOffsetAction()
    };

    public String actionOP() {
        return "fr_report";
    }

    /**
     * op is not used; the dispatcher chooses among actionCMDs.
     */
    public void process(HttpServletRequest req, HttpServletResponse res, String op, String sessionID) throws Exception {
        WebActionsDispatcher.dealForActionCMD(req, res, sessionID, actionCMDs);
    }
}
