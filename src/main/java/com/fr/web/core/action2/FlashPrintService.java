/*
 * Routes Flash printing requests that need no session. A request without a cmd parameter goes
 * straight to a new FlashPrintCMD; any other is handed, with the shared command array, to
 * WebActionsDispatcher.
 */
package com.fr.web.core.action2;

import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.WebActionsDispatcher;
import com.fr.web.core.reserve.NoSessionIDService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 *  Flash的打印处理Action
 */
public class FlashPrintService extends NoSessionIDService {
    /**
     * These instances are static and shared by all requests, so the commands must not keep
     * per-request state.
     */
    private static ActionNoSessionCMD[] actionCMDs = {
            new FlashPrintSettingAction(),
            new PrintPluginPathAction(),
            new FlashPrintPageCMD(),
            new FlashPrintCMD(),
            new FsPngCMD(),
            new FlashPrintTimesCMD()
    };
    public String actionOP() {
        return "flash_print";
    }

    /**
     * 外部过程
     *
     * @param request  请求
     * @param response 响应
     * @param op       操作
     * @throws Exception 异常
     */
    @Override
    public void process(HttpServletRequest request, HttpServletResponse response, String op) throws Exception {
        // An empty or absent cmd defaults to FlashPrintCMD, which is also registered in
        // actionCMDs.
        if (StringUtils.isEmpty(request.getParameter("cmd"))) {
            new FlashPrintCMD().actionCMD(request, response);
        } else {
            WebActionsDispatcher.dealForActionNoSessionIDCMD(request, response, actionCMDs);
        }
    }
}
