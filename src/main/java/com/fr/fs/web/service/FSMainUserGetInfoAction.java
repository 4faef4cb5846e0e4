package com.fr.fs.web.service;

import com.fr.fs.base.entity.User;
import com.fr.fs.control.UserControl;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 当前登录用户自己的资料(不含密码)
 */
public class FSMainUserGetInfoAction extends ActionNoSessionCMD {

    @Override
    public String getCMD() {
        return "user_getinfo";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        long id = ServiceUtils.getCurrentUserID(req);
        // No login, or an id with no user behind it, both give {} rather than an error.
        User user = id == ServiceUtils.noAuthenticatedUser ? null : UserControl.getInstance().getUser(id);
        JSONObject jo = user == null ? new JSONObject() : user.createUnEditInfoJSONConfig();
        PrintWriter out = WebUtils.createPrintWriter(res);
        jo.write(out);
        out.flush();
        out.close();
    }
}
