package com.fr.web.core.action2;

import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.session.PrivilegeInfoSessionMananger;
import com.fr.privilege.ui.EmbeddedLogin;
import com.fr.privilege.ui.LoginUI;
import com.fr.web.core.ActionNoSessionCMD;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Ends the report login (what ah_login put in the session), then sends the user to the login page.
 */
public class AuthLogoutAction extends ActionNoSessionCMD {

    public String getCMD() {
        return "ah_logout";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // getSession(false) avoids creating a session only to log out of it.
        HttpSession session = req.getSession(false);
        // 只清除报表登录, 平台登录(fs_load)由其注销清除
        if (session != null && session.getAttribute("fr_authentication_key") != null) {
            session.removeAttribute("fr_authentication_key");
            session.removeAttribute("fr_isroot");
            PrivilegeInfoSessionMananger.logout(session);
        }
        LoginUI ui = PrivilegeManager.getInstance().getUi();
        // Without a configured login UI the embedded one is used, so the redirect always happens.
        if (ui == null) {
            ui = new EmbeddedLogin();
        }
        ui.redirect2LoginUI(req, res);
    }
}
