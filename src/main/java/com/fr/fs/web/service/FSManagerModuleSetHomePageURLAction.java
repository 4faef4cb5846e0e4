/*
 * Sets the home page URL in FSConfig for users with the title privilege and writes the
 * configuration back through the current environment. Afterwards it replies with the plain text
 * "success".
 */
package com.fr.fs.web.service;

import com.fr.base.FRContext;
import com.fr.fs.FSConfig;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 设置主页面URL
 */
public class FSManagerModuleSetHomePageURLAction extends ActionNoSessionCMD {

    /**
     * 服务名称
     * @return 服务名称
     */
    public String getCMD() {
        return "setHomePageURL";
    }

    /**
     * 设置主页面URL并保存配置
     * @param request  请求
     * @param response 响应
     * @throws Exception 打印流异常或者返回信息异常
     */
    @Override
    public void actionCMD(HttpServletRequest request, HttpServletResponse response) throws Exception {
        long id = ServiceUtils.getCurrentUserID(request);
        if(!ModuleControl.getInstance().hasFSTitlePrivilege(id)){
            throw new NoPrivilegeException();
        }
        
        // The value is stored exactly as received, including null when the parameter is absent.
        String url = WebUtils.getHTTPRequestParameter(request, "url");
        
        FSConfig fc = FSConfig.getInstance();
        
        fc.setHomePageURL(url);
        
        // Writing the config after the change is what persists the new URL.
        FRContext.getCurrentEnv().writeResource(fc);
        
        PrintWriter pw = WebUtils.createPrintWriter(response);
        
        pw.write("success");
        
        pw.flush();
        pw.close();
    }
}
