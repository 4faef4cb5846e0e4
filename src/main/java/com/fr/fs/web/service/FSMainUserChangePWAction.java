/*
 * Changes the current user's password from the "oldp" and "np" request parameters and replies with
 * JSON whose "success" field reports the outcome. After a successful change it may rename the root
 * manager and save that, then rewrites the browser cookies with the newly encoded password.
 */
package com.fr.fs.web.service;

import com.fr.base.FRContext;
import com.fr.fs.control.UserControl;
import com.fr.fs.web.UserInfo;
import com.fr.json.JSONObject;
import com.fr.privilege.PrivilegeManager;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSMainUserChangePWAction extends ActionNoSessionCMD {

    public FSMainUserChangePWAction() {
        super();
    }

    @Override
    public String getCMD() {
        return "user_changepw";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        long id = ServiceUtils.getCurrentUserID(req);
        PrintWriter out = WebUtils.createPrintWriter(res);
        String superManager = WebUtils.getHTTPRequestParameter(req,"username");
        JSONObject jo = new JSONObject();
        // Starting at true means a request without "oldp" changes nothing yet still reports
        // success.
        boolean result = true;
        String op = WebUtils.getHTTPRequestParameter(req, "oldp");
        if (op != null) {
            String np = WebUtils.getHTTPRequestParameter(req, "np");
            result = UserControl.getInstance().updatePassword(id, op, np);
            if (result) {
                // 修改密码同时修改超级管理员用户名
                if (id == UserControl.getInstance().getSuperManagerID() && superManager != null) {
                    // The root name changes only for the super manager when "username" was sent;
                    // writing the PrivilegeManager resource saves the new name.
                    PrivilegeManager.getInstance().setRootManagerName(superManager);
                    FRContext.getCurrentEnv().writeResource(PrivilegeManager.getInstance());
                }
                // Cookies are rewritten only after updatePassword returned true.
                modifyUserInfo(req, res, np, superManager);
            }
        }
        jo.put("success", result);
        jo.write(out);
        out.flush();
        out.close();
    }

    /**
     * 修改更新成功后重新写cookie
     * @param req
     * @param res
     * @param np
     */
    private void modifyUserInfo(HttpServletRequest req, HttpServletResponse res, String np,String su) throws Exception {
        UserInfo tmp = new UserInfo(req);
        // The password is encoded with the "username" parameter, which may be null.
        tmp.setPassword(UserControl.getInstance().encodePassword(np,su));
        tmp.dealBrowserCookies(res);
        tmp = null;
    }

}
