/*
 * Renders the login page HTML sent in the request as images, only for users who hold the title
 * privilege. The user is checked first, then the HTML is passed on to GraphUtils.
 */
package com.fr.fs.web.service;

import com.fr.fs.control.ModuleControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.fs.web.htmltojpg.GraphUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Action 登录界面截图
 *
 */
public class FSManagerStoreLoginPageAsImageAction extends ActionNoSessionCMD {
    public final String LOGINIMAGEATTACHID = "5555555-4444-3333-2222-111111111111";

    public String getCMD() {
        return "storeLoginImage";
    }


    /**
     * 处理请求
     *
     * @param req HTTP请求对象
     * @param res HTTP响应对象
     */
    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        long currentUserID = ServiceUtils.getCurrentUserID(req);
        // The privilege check runs before the parameter is read, so a refused user triggers
        // NoPrivilegeException and no rendering happens.
        if (!ModuleControl.getInstance().hasFSTitlePrivilege(currentUserID)) {
            throw new NoPrivilegeException();
        }
        String loginHtmlStr = WebUtils.getHTTPRequestParameter(req, "loginHtmlStr");
        // The request HTML goes to GraphUtils.toImages unchanged, along with two fixed string
        // arguments.
        GraphUtils.toImages(loginHtmlStr, "000000003126754", "2009");
    }
}
