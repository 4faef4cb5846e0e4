package com.fr.fs.web.service;

import com.fr.json.JSONObject;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.SessionDealWith;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 报表会话(参数sessionID)是否还存在；不带sessionID时回答平台登录是否还在
 */
public class FSEntryIsSessionAlive extends ActionNoSessionCMD {

    @Override
    public String getCMD() {
        return "is_session_alive";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        String sessionID = WebUtils.getHTTPRequestParameter(req, "sessionID");
        boolean alive;
        // An empty sessionID counts as absent, so the reply then describes the platform login, not
        // a report session.
        if (StringUtils.isNotEmpty(sessionID)) {
            alive = SessionDealWith.hasSessionID(sessionID);
        } else {
            alive = ServiceUtils.getCurrentUserID(req) != ServiceUtils.noAuthenticatedUser;
        }
        JSONObject jo = new JSONObject();
        // The reply always has the form {"alive": true|false}.
        jo.put("alive", alive);
        PrintWriter writer = WebUtils.createPrintWriter(res);
        writer.print(jo.toString());
        writer.flush();
        writer.close();
    }
}
