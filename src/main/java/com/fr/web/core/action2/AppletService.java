package com.fr.web.core.action2;

import com.fr.stable.fun.Service;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.WebActionsDispatcher;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 处理applet相关命令的服务
 */
public class AppletService implements Service {

    //该ACTION所采用的命令数组
    private static ActionCMD[] actionCMDs = {new AppletLoadCMD(), new AppletPrintCMD(), new AppletPrintSettingCMD(), new AppletPrinterListCMD(), new AppletPaperSettingCMD(), new AppletPrintTimesCMD()};

    /**
     * 动作的操作
     *
     * @return 动作的操作
     */
    public String actionOP() {
        // Value of op that routes a request to this service.
        return "fr_applet";
    }

    /**
     * 处理action请求
     *
     * @param request  请求
     * @param response 返回响应
     * @param op       Operation
     * @param cmd      命令
     * @throws Exception 异常
     */
    public void process(HttpServletRequest request, HttpServletResponse response, String op, String cmd) throws Exception {
        // The dispatcher picks the command by cmd from actionCMDs, so a new applet command must be
        // added to that array to be reachable here.
        WebActionsDispatcher.dealForActionCMD(request, response, cmd, actionCMDs);
    }
}
