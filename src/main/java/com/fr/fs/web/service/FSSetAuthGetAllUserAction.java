package com.fr.fs.web.service;

import com.fr.fs.FSConfig;
import com.fr.fs.base.entity.User;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.control.UserControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.json.JSONArray;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 所有用户(不含密码)，用于用户管理的列表；权限分级时只列出当前用户可管理的用户
 */
public class FSSetAuthGetAllUserAction extends ActionNoSessionCMD {

    public String getCMD() {
        return "auth_getalluser";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        long userId = ServiceUtils.getCurrentUserID(req);
        if (!ModuleControl.getInstance().hasCustomModulePrivilege(userId)) {
            throw new NoPrivilegeException();
        }
        List users;
        // With grade authority, only users the current user may manage are listed. Otherwise every
        // user is listed.
        if (FSConfig.getInstance().isGradeAuthority()) {
            users = UserControl.getInstance().findAllAuthUser(userId);
        } else {
            users = UserControl.getInstance().findAllUser();
        }
        JSONArray ja = new JSONArray();
        for (int i = 0, len = users.size(); i < len; i++) {
            User user = (User) users.get(i);
            // Uses the same uneditable-info form that user_getinfo returns.
            ja.put(user.createUnEditInfoJSONConfig());
        }
        PrintWriter writer = WebUtils.createPrintWriter(res);
        writer.print(ja.toString());
        writer.flush();
        writer.close();
    }
}
