/*
 * Handles "setLoginUrl". A user with the FS title privilege can store the "loginUrl" parameter as
 * the FS login URL, and the config is then persisted. No response body is written.
 * FSLoadSignInAction redirects to this URL whenever it is not blank.
 */
package com.fr.fs.web.service;

import com.fr.base.FRContext;
import com.fr.fs.FSConfig;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 填登录Url，自带的话登录不弹fs界面
 *
 */
public class FSLoadSetLoginUrlAction extends ActionNoSessionCMD {
    /**
     * 返回本服务的名字
     * @return 本服务的名字
     */
    public String getCMD() {
        return "setLoginUrl";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        long currentUserID = ServiceUtils.getCurrentUserID(req);
        ModuleControl moduleControl = ModuleControl.getInstance();
        if (!moduleControl.hasFSTitlePrivilege(currentUserID)) {
            throw new NoPrivilegeException();
        }
        String loginAuthenticateType = WebUtils.getHTTPRequestParameter(req, "loginUrl");
        // The literal text "null", in any letter case, clears the setting instead of being stored
        // as a URL.
        if ("null".equalsIgnoreCase(loginAuthenticateType)) {
            loginAuthenticateType = null;
        }
        FSConfig.getInstance().setLoginUrl4FS(loginAuthenticateType);
        FRContext.getCurrentEnv().writeResource(FSConfig.getInstance());
    }
}
