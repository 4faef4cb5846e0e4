/*
 * Handles "installLoginAuthenticateType". A user with the custom module privilege can store the
 * "loginAuthenticateType" parameter as the FSConfig authentication type, and the config is then
 * persisted. The reply is {"success": ...}. FSLoadLoginAction compares this value with "ldap" and
 * "http".
 */
package com.fr.fs.web.service;

import com.fr.base.FRContext;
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
 * 设置登录认证方式
 *
 */
public class FSLoadSetLoginAuthenticateTypeAction extends ActionNoSessionCMD {

    /**
     * 返回本服务的名字
     * @return 本服务的名字
     */
    public String getCMD() {
        return "installLoginAuthenticateType";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        long currentUserID = ServiceUtils.getCurrentUserID(req);
        ModuleControl moduleControl =ModuleControl.getInstance();
        // The privilege check throws before anything is written or changed.
        if (!moduleControl.hasCustomModulePrivilege(currentUserID)) {
            throw new NoPrivilegeException();
        }
        JSONObject jo;
        PrintWriter writer =WebUtils.createPrintWriter(res);
        String loginAuthenticateType = WebUtils.getHTTPRequestParameter(req, "loginAuthenticateType");
        // The value is stored as given, and any value other than "ldap" or "http" makes login rely
        // on the local check only.
        FSConfig.getInstance().setAuthenticateType(loginAuthenticateType);
        jo = new JSONObject();
        // "success" holds the result of writeResource, which reports whether the config was saved.
        jo.put("success", FRContext.getCurrentEnv().writeResource(FSConfig.getInstance()));
        jo.write(writer);
        writer.flush();
        writer.close();
    }
}
