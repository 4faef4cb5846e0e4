/*
 * Signs out the user identified by the "id" parameter through the ActionContext and replies with
 * JSON. The reply is {"res": true|false} with the sign-out result, or {"exp": message} if sign-out
 * threw. Either outcome is logged with the user name.
 */
package com.fr.web.core.action2;

import com.fr.base.FRContext;
import com.fr.json.JSONObject;
import com.fr.web.core.action2.ActionContext;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 人员注销.
 */
public class SignOutAction extends UserActionService {

    public String getCMD() {
        return "r_sign_out";
    }

    @Override
    public void actionCMD4User(HttpServletRequest req, HttpServletResponse res, ActionContext context, Object obj) throws Exception {
        String id = WebUtils.getHTTPRequestParameter(req, "id");
        // The user name is read before signing out so it is still available for the log lines
        // afterwards.
        String userName = context.getUserName(id);
        JSONObject jo = new JSONObject();
        try{
            jo.put("res", Boolean.valueOf(context.signOut(id)));
            FRContext.getLogger().info("Successfully sign out ----USER:[" + userName +"].");
        }catch(Exception e){
            jo.put("exp", e.getMessage());
            FRContext.getLogger().error("Failed to sign out ----USER:[" + userName +"].");
        }

        PrintWriter pw = WebUtils.createPrintWriter(res);
        pw.println(jo.toString());
        pw.flush();
        pw.close();
    }
}
