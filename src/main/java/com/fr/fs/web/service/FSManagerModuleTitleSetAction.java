/*
 * Opens the title settings page, fs_title.html, under the command "module_title", once the current
 * user's title privilege is confirmed. The same privilege guards setHomePageURL.
 */
package com.fr.fs.web.service;

import com.fr.fs.control.ModuleControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 服务器管理器的标题设置
 *
 */
public class FSManagerModuleTitleSetAction extends ActionNoSessionCMD {

    /**
     * 服务名称
     * @return 服务名称
     */
    public String getCMD() {
        return "module_title";
    }

    /**
     * 打开标题设置页面
     * @param request  请求
     * @param response 响应
     * @throws Exception 打印流异常或者返回信息异常
     */
    @Override
    public void actionCMD(HttpServletRequest request, HttpServletResponse response) throws Exception {
        long id = ServiceUtils.getCurrentUserID(request);
        if(!ModuleControl.getInstance().hasFSTitlePrivilege(id)){
            // A user without the privilege gets this exception and the template is not rendered.
            throw new NoPrivilegeException();
        }
        WebUtils.dealWithTemplate("/com/fr/fs/web/fs_title.html", response);
    }
}
