/*
 * Returns the portal's login and title settings from FSConfig as one JSON object, and only to
 * users with the FS title privilege. The login page shows either an image or a URL. "isloginimg"
 * tells which one, and only the matching key, "loginimg" or "loginurl", is added. The title, home
 * page URL, navigation flag and images, style and background image are always included.
 */
package com.fr.fs.web.service;

import com.fr.fs.FSConfig;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 获取登录信息
 */
public class FSManagerGetTitleInfoAction extends ActionNoSessionCMD {
    public String getCMD() {
        return "fs_get_titleinfo";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {

        long userId = ServiceUtils.getCurrentUserID(req);

        // Checked before the writer is created, so a denied user gets NoPrivilegeException and no
        // body.
        if (!ModuleControl.getInstance().hasFSTitlePrivilege(userId)) {
            throw new NoPrivilegeException();
        }

        PrintWriter out = WebUtils.createPrintWriter(res);

        JSONObject jo = new JSONObject();
        boolean useImage = FSConfig.getInstance().isLoginPageImg();
        jo.put("isloginimg", useImage);
        // For example, when isloginimg is false the object holds "loginurl" and has no "loginimg"
        // key.
        if (useImage) {
            jo.put("loginimg", FSConfig.getInstance().getLoginImageID4FS());
        } else {
            jo.put("loginurl", FSConfig.getInstance().getLoginUrl4FS());
        }
        jo.put("logintitle", FSConfig.getInstance().getLoginTitle4FS());
        // 首页url
        jo.put("homepageurl", FSConfig.getInstance().getHomePageURL());
        // 顶部导航
        jo.put("hasnavigation", FSConfig.getInstance().hasNavigation());
        jo.put("navigationimgs", FSConfig.getInstance().getNavigationImages4FS());
        // 界面style
        jo.put("style", FSConfig.getInstance().getStyle());
        // 背景图片
        jo.put("backgroundimg", FSConfig.getInstance().getBgImageID4FS());
        out.print(jo);
        out.flush();
        out.close();
    }

}
