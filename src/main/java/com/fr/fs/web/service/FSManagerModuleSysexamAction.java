/*
 * Opens the system check page, fs_sysexam.html, under the command "module_sysexam", once the
 * current user's system check privilege is confirmed.
 */
package com.fr.fs.web.service;

import com.fr.fs.control.ModuleControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 系统检测模块的action
 *
 */
public class FSManagerModuleSysexamAction extends ActionNoSessionCMD {
    /**
     * Command name returned by getCMD.
     */
    private static String actionCmd = "module_sysexam";

    @Override
    public void actionCMD(HttpServletRequest request, HttpServletResponse response) throws Exception {
        long id = ServiceUtils.getCurrentUserID(request);
        if(!ModuleControl.getInstance().hasSysExamModulePrivilege(id)){
            // A user without the privilege gets this exception and the template is not rendered.
            throw new NoPrivilegeException();
        }
        
        WebUtils.dealWithTemplate("/com/fr/fs/web/fs_sysexam.html", response);

    }

    @Override
    public String getCMD() {
        return actionCmd;
    }
}
