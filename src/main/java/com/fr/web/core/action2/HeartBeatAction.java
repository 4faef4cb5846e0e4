/*
 * Answers periodic heartbeat calls. If a userid parameter is present, it is recorded on the action
 * context. The context's current status is then written back as UTF-8 text.
 */
package com.fr.web.core.action2;

import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class HeartBeatAction extends UserActionService {
    public String getCMD() {
        return "heart_beat";
    }


    @Override
    public void actionCMD4User(HttpServletRequest req, HttpServletResponse res,
                               ActionContext context, Object userObject) throws Exception {
	    String userIdString = WebUtils.getHTTPRequestParameter(req,"userid");
	    // Without a userid parameter, the user id held by the context is left unchanged.
	    if(userIdString != null)
		    context.updateUserId(userIdString);
        PrintWriter writer = WebUtils.createPrintWriter(res, "UTF-8");
        writer.print(context.getStatus());
        writer.flush();
        writer.close();
    }
}
