/*
 * Saves the login page choice, which is either the built-in embedded login or a custom login page
 * at a given URL. It sets the choice on the privilege manager singleton and persists that manager
 * through the current environment. The reply is {"success": result}, where result is what the
 * write returned.
 */
package com.fr.web.core.action2;

import com.fr.base.FRContext;
import com.fr.json.JSONObject;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.ui.CustomLogin;
import com.fr.privilege.ui.EmbeddedLogin;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class LoginOptionSaveAction extends ActionNoSessionCMD {
    @Override
    public String getCMD() {
        return "pe_login_option_save";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // Boolean.valueOf gives true only for "true" in any letter case; a missing or other value
        // gives false.
        boolean useEmballedLoginUI = Boolean.valueOf(WebUtils.getHTTPRequestParameter(req, "useEmb"));
        String customLogin = WebUtils.getHTTPRequestParameter(req, "customUrl");

        PrivilegeManager pm = PrivilegeManager.getInstance();

        // A blank customUrl also selects the embedded login, so the custom page is used only when
        // useEmb is not true and customUrl has text.
        if (useEmballedLoginUI || StringUtils.isBlank(customLogin)) {
            pm.setUi(new EmbeddedLogin());
        } else {
            CustomLogin customLoginUI = new CustomLogin();
            customLoginUI.setLoginPath(customLogin);
            pm.setUi(customLoginUI);
        }

        JSONObject jsonObject = new JSONObject();
        // The singleton was already changed above, so the new login UI is in effect in memory even
        // when writing the resource returns false.
        jsonObject.put("success", FRContext.getCurrentEnv().writeResource(pm));

        PrintWriter writer = WebUtils.createPrintWriter(res);
        jsonObject.write(writer);
        writer.flush();
        writer.close();
    }
}
