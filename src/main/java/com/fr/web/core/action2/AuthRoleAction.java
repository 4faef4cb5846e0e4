package com.fr.web.core.action2;

import com.fr.json.JSONArray;
import com.fr.privilege.Authentication;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.authentication.AuthenticationFactory;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The role names of the session's login as a JSON array; empty without a login.
 */
public class AuthRoleAction extends ActionNoSessionCMD {

    public String getCMD() {
        return "ah_role";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        Authentication token = AuthenticationFactory.exAuth4CommonAccess(req);
        JSONArray roles = new JSONArray();
        // An unauthenticated token gives [] just as a missing token does.
        if (token != null && token.isAuthenticated()) {
            String[] names = PrivilegeManager.getRoleFromAuthentication(token);
            // For an authenticated token getRoleFromAuthentication must return an array, because
            // its length is read directly.
            for (int i = 0; i < names.length; i++) {
                roles.put(names[i]);
            }
        }
        PrintWriter writer = WebUtils.createPrintWriter(res);
        writer.print(roles.toString());
        writer.flush();
        writer.close();
    }
}
