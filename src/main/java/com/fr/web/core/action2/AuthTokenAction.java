package com.fr.web.core.action2;

import com.fr.json.JSONObject;
import com.fr.privilege.Authentication;
import com.fr.privilege.authentication.AuthenticationFactory;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The state of the session's login token as JSON: {"authenticated":..,"isRoot":..,"username":..}.
 * The password is never written.
 */
public class AuthTokenAction extends ActionNoSessionCMD {

    public String getCMD() {
        return "ah_token";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        Authentication token = AuthenticationFactory.exAuth4CommonAccess(req);
        JSONObject jo = new JSONObject();
        // Both flags are false when no token is found.
        jo.put("authenticated", token != null && token.isAuthenticated());
        jo.put("isRoot", token != null && token.isRoot());
        // Without a principal, username is left out of the answer entirely rather than set to
        // null.
        if (token != null && token.getPrincipal() != null) {
            jo.put("username", token.getPrincipal().toString());
        }
        PrintWriter writer = WebUtils.createPrintWriter(res);
        writer.print(jo.toString());
        writer.flush();
        writer.close();
    }
}
