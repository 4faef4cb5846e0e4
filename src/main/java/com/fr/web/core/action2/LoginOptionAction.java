/*
 * Reports the login settings as JSON: the configured forward URL, whether the login UI is the
 * embedded kind, and the custom login path.
 */
package com.fr.web.core.action2;

import com.fr.json.JSONObject;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.ui.CustomLogin;
import com.fr.privilege.ui.EmbeddedLogin;
import com.fr.privilege.ui.LoginUI;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 获取登录设置
 *
 */
public class LoginOptionAction extends ActionNoSessionCMD {

    public String getCMD() {
        return "pe_login_option_get";
    }

    public LoginOptionAction() {

    }

    @Override
    public void actionCMD(HttpServletRequest request, HttpServletResponse response) throws Exception {
        JSONObject jo = new JSONObject();
        jo.put("forwardUrl", PrivilegeManager.getInstance().getForwardUrl());
        LoginUI loginUI = PrivilegeManager.getInstance().getUi();
        // instanceof is false for a null UI, so with no UI set useEmb is false and customUrl is
        // empty.
        jo.put("useEmb", Boolean.valueOf(loginUI instanceof EmbeddedLogin));
        // Any UI that is not a CustomLogin gives an empty string, so the customUrl key is always
        // present.
        jo.put("customUrl", loginUI instanceof CustomLogin ? ((CustomLogin) loginUI).getLoginPath() : "");
        PrintWriter writer = WebUtils.createPrintWriter(response);
        jo.write(writer);
        writer.flush();
        writer.close();
    }

}
