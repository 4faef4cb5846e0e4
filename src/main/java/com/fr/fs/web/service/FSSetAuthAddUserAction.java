package com.fr.fs.web.service;

import com.fr.fs.base.entity.User;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.control.UserControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.json.JSONObject;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 增加用户(id小于0)或修改用户(已有id)；用户名为空或已存在时失败
 */
public class FSSetAuthAddUserAction extends ActionNoSessionCMD {

    public String getCMD() {
        return "auth_adduser";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        long uid = ServiceUtils.getCurrentUserID(req);
        if (!ModuleControl.getInstance().hasCustomModulePrivilege(uid)) {
            throw new NoPrivilegeException();
        }
        PrintWriter pw = WebUtils.createPrintWriter(res);
        User user = new User();
        user.parseJSON(new JSONObject(WebUtils.getHTTPRequestParameter(req, "user")));

        boolean result;
        // A blank username (empty or whitespace only) fails before any save.
        if (StringUtils.isBlank(user.getUsername())) {
            // 用户名不能为空
            result = false;
        } else if (user.getId() < 0L) {
            result = UserControl.getInstance().addUser(user);
        } else {
            result = UserControl.getInstance().updateUser(user);
        }

        JSONObject jo = new JSONObject();
        jo.put("success", result);
        // The id is only sent back when the save succeeded.
        if (result) {
            jo.put("id", user.getId());
        }
        pw.print(jo.toString());
        pw.flush();
        pw.close();
    }
}
