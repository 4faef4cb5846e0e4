/*
 * Handles "r_sign_in". It checks the user name with the action context, then authenticates the
 * name and password. On success it registers a new random UUID as the user's id together with the
 * authentication. The reply is JSON with "id" and "isRoot" on success, or "exp" on failure.
 */
package com.fr.web.core.action2;

import com.fr.base.FRContext;
import com.fr.general.FRLogger;
import com.fr.json.JSONObject;
import com.fr.privilege.authentication.UsernamePasswordAuthentication;
import com.fr.privilege.filter.core.PrivilegeVoteImpls;
import com.fr.stable.core.UUID;
import com.fr.web.core.action2.ActionContext;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SignInAction extends UserActionService {
    public String getCMD() {
        return "r_sign_in";
    }

    @Override
    public void actionCMD4User(HttpServletRequest req, HttpServletResponse res, ActionContext actionContext, Object lockObject) throws Exception {
        // Exceptions from the check or the sign-in are only logged; when checkUser returns false,
        // this method writes no sign-in reply.
        try {
            if (authenticateUser(req, res, actionContext)) {
                signIn(req, res, actionContext);
            }
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage());
        }
    }

    private static boolean authenticateUser(HttpServletRequest req, HttpServletResponse res, ActionContext actionContext) throws Exception {
        String userName = WebUtils.getHTTPRequestParameter(req, "user");
        return actionContext.checkUser(userName, res);
    }

    private void signIn(HttpServletRequest req, HttpServletResponse res, ActionContext actionContext) throws Exception {
        String userName = WebUtils.getHTTPRequestParameter(req, "user");
        String pwd = WebUtils.getHTTPRequestParameter(req, "password");
        JSONObject jo = new JSONObject();
        try {
            String userID = authenticate(req, res, userName, pwd, actionContext);
            if (userID == null) {
                jo.put("exp", "invalid user or password.");
                FRContext.getLogger().error("Failed to sign in----USER:[" + userName + "].");
            } else {
                jo.put("id", userID);
                // Stores the new id in the logger's thread-local once authentication has
                // succeeded.
                FRLogger.getLogger().setThreadLocal(userID);
                jo.put("isRoot", actionContext.getAuthentication(userID).isRoot());
                FRContext.getLogger().info("Successfully sign in ----USER:[" + userName + "].");
            }
        } catch (Exception e) {
            // An exception during authentication becomes the "exp" text, so the client still gets
            // a JSON reply.
            jo.put("exp", e.getMessage());
        }
        PrintWriter myPW = WebUtils.createPrintWriter(res);
        myPW.println(jo.toString());
        myPW.flush();
        myPW.close();
    }

    /**
     * Returns null, with nothing registered, when the privilege vote is anything but SUCCESS.
     * Otherwise the user is registered and then the authentication is stored under the new id;
     * signIn reads it back through getAuthentication to fill isRoot.
     */
    private String authenticate(HttpServletRequest req, HttpServletResponse res, String userName, String pwd, ActionContext actionContext) throws Exception {
        UsernamePasswordAuthentication authentication = WebResourceUtils.authenticateUser(userName, pwd);
        if (WebResourceUtils.checkPrivilegeVote(authentication) == PrivilegeVoteImpls.SUCCESS) {
            String userID = newSessionId();
            actionContext.registerUser(userName, userID);
            actionContext.setAuthentication(userID, authentication);
            return userID;
        }
        return null;
    }

    private String newSessionId() {
        return UUID.randomUUID().toString();
    }
}
