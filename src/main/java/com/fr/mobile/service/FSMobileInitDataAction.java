package com.fr.mobile.service;

import com.fr.fs.control.EntryControl;
import com.fr.fs.control.UserControl;
import com.fr.fs.base.entity.User;
import com.fr.fs.web.service.ServiceUtils;
import com.fr.general.RegistEditionException;
import com.fr.general.VT4FR;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 移动端登录后的初始数据：当前用户和他能看的报表目录。移动端看报表需MOBILE_SHOW的许可
 */
public class FSMobileInitDataAction extends ActionNoSessionCMD {

    @Override
    public String getCMD() {
        return "initdata";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // The licence is checked before the user is looked up, so an unlicensed server answers
        // nobody.
        if (!VT4FR.MOBILE_SHOW.support()) {
            throw new RegistEditionException(VT4FR.MOBILE_SHOW);
        }
        JSONObject jo = createInitData(ServiceUtils.getCurrentUserID(req));
        PrintWriter writer = WebUtils.createPrintWriter(res);
        writer.print(jo.toString());
        writer.flush();
        writer.close();
    }

    /**
     * {"login": false} without a login, else the user name and the report folders of the user.
     */
    public static JSONObject createInitData(long userId) throws Exception {
        JSONObject jo = new JSONObject();
        // Both the no-login id and an id UserControl cannot find give login false.
        User user = userId == ServiceUtils.noAuthenticatedUser ? null : UserControl.getInstance().getUser(userId);
        jo.put("login", user != null);
        if (user != null) {
            jo.put("username", user.getUsername());
            jo.put("realname", user.getRealname());
            // The folders are those the user id may see.
            jo.put("reports", EntryControl.getInstance().getRootShowFolder(userId));
        }
        return jo;
    }
}
