package com.fr.fs.web.service;

import com.fr.base.FRContext;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 服务器设置模块的页面(数据连接等)，需服务器设置模块权限
 */
public class FSManagerModuleServerAction extends ActionNoSessionCMD {

    @Override
    public String getCMD() {
        return "module_server";
    }

    @Override
    public void actionCMD(HttpServletRequest request, HttpServletResponse response) throws Exception {
        long id = ServiceUtils.getCurrentUserID(request);
        if (!ModuleControl.getInstance().hasServerSettingsModulePrivilege(id)) {
            throw new NoPrivilegeException();
        }
        response.setHeader("Pragma", "No-cache");
        response.setHeader("Cache-Control", "no-cache, no-store");
        Map parameters = new HashMap();
        parameters.put("envPath", FRContext.getCurrentEnv().getPath());
        WebUtils.writeOutTemplate("/com/fr/fs/web/fs_server.html", response, parameters);
    }
}
