/*
 * Handles the "sc_http_set" command: after checking the custom-module privilege, it stores the
 * "httpurl" parameter in the FSConfig singleton, writes that configuration through the current
 * environment, and replies with a JSON object whose "success" value is the result of that write.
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
 * 设置http的url
 */
public class FSSetAuthSetHttpProviderAction extends ActionNoSessionCMD {

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {

        long currentUserID = ServiceUtils.getCurrentUserID(req);
        ModuleControl moduleControl = ModuleControl.getInstance();
        if(!moduleControl.hasCustomModulePrivilege(currentUserID)){
            throw new NoPrivilegeException();
        }
        String httpUrl = WebUtils.getHTTPRequestParameter(req, "httpurl");
        FSConfig config = FSConfig.getInstance();
        config.setHttpUrl(httpUrl);
        JSONObject returnJSON = new JSONObject();
        // The new URL is set on the singleton before this write, and nothing here reverts it when
        // the write returns false.
        boolean success = FRContext.getCurrentEnv().writeResource(FSConfig.getInstance());
        returnJSON.put("success", success);
        PrintWriter printWriter = WebUtils.createPrintWriter(res);
        returnJSON.write(printWriter);
        printWriter.flush();
        printWriter.close();
    }

    /**
     * 返回命令.
     *
     * @return 命名.
     */
    public String getCMD() {
        return "sc_http_set";
    }
}
