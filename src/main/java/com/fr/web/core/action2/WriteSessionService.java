package com.fr.web.core.action2;

import com.fr.stable.fun.Service;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.WebActionsDispatcher;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 填报会话的校验 (op=write_session): 校验会话中全部填报的数据, 在线的和离线填报交回的.
 */
public class WriteSessionService implements Service {

    /**
     * The two verify commands of write_session, for online data and for data handed back from
     * offline writing; both use the request's session.
     */
    private static ActionCMD[] actionCMDs = new ActionCMD[]{
            new WriteVerifyAction(),
            new WriteOfflineVerifyAction()
    };

    public String actionOP() {
        return "write_session";
    }

    /**
     * The dispatcher picks the action by command and passes it the sessionID.
     */
    public void process(HttpServletRequest req, HttpServletResponse res, String op, String sessionID) throws Exception {
        WebActionsDispatcher.dealForActionCMD(req, res, sessionID, actionCMDs);
    }
}
