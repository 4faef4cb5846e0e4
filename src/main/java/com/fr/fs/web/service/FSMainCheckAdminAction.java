package com.fr.fs.web.service;

import com.fr.fs.control.UserControl;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONObject;
import com.fr.privilege.PrivilegeManager;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 当前用户是否为超级管理员，以及管理员是否仍用默认的用户名和密码(admin/123456)，供主页提示修改
 */
public class FSMainCheckAdminAction extends ActionNoSessionCMD {

    @Override
    public String getCMD() {
        return "check_admin";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        long userID = ServiceUtils.getCurrentUserID(req);
        // The noAuthenticatedUser test comes first, so a visitor without a login is never taken
        // for the super manager.
        boolean isAdmin = userID != ServiceUtils.noAuthenticatedUser
                && userID == UserControl.getInstance().getSuperManagerID();
        PrivilegeManager pm = PrivilegeManager.getInstance();
        boolean isDefault = ComparatorUtils.equals(pm.getRootManagerName(), "admin")
                && ComparatorUtils.equals(pm.getRootManagerPassword(), "123456");
        JSONObject jo = new JSONObject();
        jo.put("isAdmin", isAdmin);
        // isDefaultUser can only be true for the super manager, so other users never learn whether
        // the root manager keeps its default credentials.
        jo.put("isDefaultUser", isAdmin && isDefault);
        PrintWriter pw = WebUtils.createPrintWriter(res);
        jo.write(pw);
        pw.flush();
        pw.close();
    }
}
