/*
 * Serves the "fr_log" op by passing each request to the dispatcher together with a fixed table of
 * eleven log-related command objects.
 */
package com.fr.web.core.action2;

import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.WebActionsDispatcher;
import com.fr.web.core.reserve.NoSessionIDService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FrLogService extends NoSessionIDService {
    /**
     * Static, so the same command instances are shared by every request.
     */
    private static ActionNoSessionCMD[] commands = {new LogViewAction(), new LogListAction(), new LogClearAction(), new LogExportAction(), new ParamExpAction(), new PrintLogAction(), new ParamPrintAction(), new LogDetailAction(), new FgErrInfoAction(), new LogConfigAction(), new FgGetConfigAction()};

    public String actionOP() {
        return "fr_log";
    }

    @Override
    public void process(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        WebActionsDispatcher.dealForActionNoSessionIDCMD(req, res, commands);
    }
}
