/*
 * For the "pe_refresh_roles" command, lists every authority from the current authentication
 * provider. Each name is written as a JSON object with a single "text" field, such as
 * [{"text":"admin"}]; no session is needed.
 */
package com.fr.web.core.action2;

import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.privilege.Authority;
import com.fr.privilege.PrivilegeManager;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RefreshRolesAction extends ActionNoSessionCMD {
    public String getCMD() {
        return "pe_refresh_roles";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res)
            throws Exception {
        Authority[] authories = PrivilegeManager.getInstance()
                .getAuthenticationProvider().listAuthorities();
        PrintWriter writer = WebUtils.createPrintWriter(res);
        JSONArray jsonArray = new JSONArray();
        // An empty provider result gives "[]".
        for (int i = 0, count = authories.length; i < count; i++) {
            JSONObject jo = new JSONObject();
            jo.put("text", authories[i].getName());
            jsonArray.put(jo);
        }
        writer.print(jsonArray);
        writer.flush();
        writer.close();
    }
}
