/*
 * Handles the logout command by clearing the session's login state and the login cookies through
 * logout2RemoveInfo, then printing the sign-in URL as plain text. logout2RemoveInfo is public and
 * static, so it can run without an action instance.
 */
package com.fr.fs.web.service;

import com.fr.base.TemplateUtils;
import com.fr.fs.control.UserControl;
import com.fr.fs.privilege.auth.FSAuthentication;
import com.fr.fs.web.UserInfo;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * 注销
 *
 */
public class FSLoadLogoutAction extends ActionNoSessionCMD {

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res)
            throws Exception {
        // getSession(true) creates a session when none exists, so logout2RemoveInfo never gets
        // null from here.
        HttpSession session = req.getSession(true);
        logout2RemoveInfo(session, res);
        PrintWriter writer = WebUtils.createPrintWriter(res);
        writeSignOutInfo(req, writer);
        writer.flush();
        writer.close();
    }

    protected void writeSignOutInfo(HttpServletRequest req, PrintWriter out) throws Exception {
        // The reply is a rendered relative URL for the fs_signin command with a timestamp, not a
        // JSON object.
        out.print(TemplateUtils.render("${servletURL}?op=fs_load&cmd=fs_signin&_=" + System.currentTimeMillis()));
    }

    public String getCMD() {
        return "logout";
    }

    /**
     * 清除会话中的登录信息以及浏览器cookie
     *
     */
    public static void logout2RemoveInfo(HttpSession session, HttpServletResponse res) {
        // A null session returns before the cookies are removed, so in that case they are left in
        // place.
        if (session == null) {
            return;
        }

        //清除登录前访问的地址
        session.removeAttribute("originalURL");

        // The user keys are removed and UserControl.logout is called only when a login stored the
        // auth object; "originalURL" is cleared either way.
        FSAuthentication fsAuthentication = (FSAuthentication) session.getAttribute("fr_fs_auth_key");
        if (fsAuthentication != null) {
            session.removeAttribute("fr_fs_auth_key");
            session.removeAttribute("fr_username");
            session.removeAttribute("fr_authority");
            session.removeAttribute("fr_userposition");
            //一般退出时都是session未超时的，这里手动清掉权限控制器。
            session.removeAttribute("fr_current_privilege_loader");
            UserControl.getInstance().logout(fsAuthentication.getUserInfo().getId());
        }

        new UserInfo().removeCookies(res);
    }
}
