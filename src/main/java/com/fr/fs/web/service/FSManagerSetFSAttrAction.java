/*
 * Saves the platform home page URL, the login title and the login and background image settings
 * from the management page. It then writes the whole FSConfig back through the current environment
 * and answers with the plain text success. A caller without the title privilege gets
 * NoPrivilegeException before any setting changes.
 */
package com.fr.fs.web.service;

import com.fr.base.FRContext;
import com.fr.fs.FSConfig;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Action 设置平台首页、登录标题以及登录和背景图片等属性
 *
 */
public class FSManagerSetFSAttrAction extends ActionNoSessionCMD {

    public String getCMD() {
        return "setFSAttr";
    }

    /**
     * 处理请求
     */
    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        long currentUserID = ServiceUtils.getCurrentUserID(req);
        // The check comes before every setter, so a refused caller leaves the configuration
        // untouched.
        if (!ModuleControl.getInstance().hasFSTitlePrivilege(currentUserID)) {
            throw new NoPrivilegeException();
        }
        String urlContent = WebUtils.getHTTPRequestParameter(req, "urlContent");
        // The home page URL is stored exactly as sent, including when it is absent or blank.
        FSConfig.getInstance().setHomePageURL(urlContent);
        String selfDefinedTitle = WebUtils.getHTTPRequestParameter(req, "selfDefinedTitleContent");
        // A blank title, for example "   ", is stored as the empty string.
        if (StringUtils.isBlank(selfDefinedTitle)) {
            selfDefinedTitle = "";
        }
        FSConfig.getInstance().setLoginTitle4FS(selfDefinedTitle);
        String loginImageID = WebUtils.getHTTPRequestParameter(req, "loginImageID");
        // The login image ID, login URL and background image ID are each updated only when
        // present. The literal text "null", in any letter case, counts as missing, so the previous
        // value stays.
        if (!"null".equalsIgnoreCase(loginImageID) && StringUtils.isNotBlank(loginImageID)) {
            FSConfig.getInstance().setLoginImageID4FS(loginImageID);
        }
        String loginUrl = WebUtils.getHTTPRequestParameter(req, "loginUrl");
        if (!"null".equalsIgnoreCase(loginUrl) && StringUtils.isNotBlank(loginUrl)) {
            FSConfig.getInstance().setLoginUrl4FS(loginUrl);
        }
        String bgImageID = WebUtils.getHTTPRequestParameter(req, "BGImageID");
        if (!"null".equalsIgnoreCase(bgImageID) && StringUtils.isNotBlank(bgImageID)) {
            FSConfig.getInstance().setBgImageID4FS(bgImageID);
        }
        // Runs after all the setters, so one write carries every change above.
        FRContext.getCurrentEnv().writeResource(FSConfig.getInstance());
        // The body is exactly "success", which the page can test for.
        PrintWriter printWriter = WebUtils.createPrintWriter(res);
        printWriter.write("success");
        printWriter.flush();
        printWriter.close();
    }
}
