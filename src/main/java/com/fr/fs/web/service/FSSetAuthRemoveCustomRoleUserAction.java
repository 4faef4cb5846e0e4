/*
 * Removes one user, given by "userid", from the custom role given by "id", for callers with
 * privilege-module privilege. No response body is written.
 */
package com.fr.fs.web.service;

import com.fr.fs.control.CustomRoleControl;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 *
 * 自定义角色  删除用户接口
 */
public class FSSetAuthRemoveCustomRoleUserAction extends ActionNoSessionCMD {

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        long userID = ServiceUtils.getCurrentUserID(req);
        if(!ModuleControl.getInstance().hasPrivilegeModulePrivilege(userID)){
            throw new NoPrivilegeException();
        }
        String roleID = WebUtils.getHTTPRequestParameter(req, "id");
        String userIDStr = WebUtils.getHTTPRequestParameter(req, "userid");
        // The single user ID is wrapped in a one-element array because removeUsers takes a batch.
        // If either parameter is missing or non-numeric, Long.valueOf throws first.
        CustomRoleControl.getInstance().removeUsers(Long.valueOf(roleID),new long[]{Long.valueOf(userIDStr)});
    }

    @Override
    public String getCMD() {
        return "auth_removesroleuser";
    }
}
