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
 * 保存当前登录用户自己的资料(真实姓名、性别、生日、手机、邮箱)；
 * 用户名和密码不在这里改(密码见user_changepw)
 */
public class FSMainUserSaveInfoAction extends ActionNoSessionCMD {

    @Override
    public String getCMD() {
        return "user_saveinfo";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        long id = ServiceUtils.getCurrentUserID(req);
        boolean result = false;
        User old = id == ServiceUtils.noAuthenticatedUser ? null : UserControl.getInstance().getUser(id);
        String info = WebUtils.getHTTPRequestParameter(req, "info");
        // Without a login or an info parameter, the reply is success false and nothing is saved.
        if (old != null && info != null) {
            JSONObject jo = new JSONObject(info);
            // 只改资料，不让请求换掉id、用户名和密码
            jo.remove("id");
            jo.remove("username");
            jo.remove("password");
            // The JSON is parsed into a clone of the stored user, so fields missing from info keep
            // their stored values.
            User user = (User) old.clone();
            user.parseJSON(jo);
            // These are set again after parseJSON as well as removed above, so id, username and
            // password stay as stored whatever parseJSON does.
            user.setId(old.getId());
            user.setUsername(old.getUsername());
            user.setPassword(old.getPassword());
            result = UserControl.getInstance().updateUser(user);
        }
        JSONObject ret = new JSONObject();
        ret.put("success", result);
        PrintWriter out = WebUtils.createPrintWriter(res);
        ret.write(out);
        out.flush();
        out.close();
    }
}
