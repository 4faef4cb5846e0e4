/*
 * Writes the users of one custom role, as returned by CustomRoleControl.getUsersInfo, straight to
 * the response for callers holding the privilege-module right.
 */
package com.fr.fs.web.service;

import com.fr.fs.control.CustomRoleControl;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 
 * 自定义角色管理器中获取角色用户的Action类
 * 
 */
public class FSSetAuthGetCustomRoleUserAction extends ActionNoSessionCMD {

	/**
	 * 自定义角色中获取用户的Action的执行命令
	 * 
	 * @param request 请求
	 * @param response 响应
	 * @throws Exception 异常
	 */
	public void actionCMD(HttpServletRequest request, HttpServletResponse response)
								throws Exception {
		long curuserid = ServiceUtils.getCurrentUserID(request);
		if(!ModuleControl.getInstance().hasPrivilegeModulePrivilege(curuserid)) {
			throw new NoPrivilegeException();
		}
		PrintWriter writer = WebUtils.createPrintWriter(response);
		// The id is not range-checked, so IDs at or below -1000 are passed through unchanged. A
		// non-numeric id throws NumberFormatException.
		long roleid = Long.valueOf(WebUtils.getHTTPRequestParameter(request, "id"));
		writer.print(CustomRoleControl.getInstance().getUsersInfo(roleid));
		writer.flush();
		writer.close();
	}	
	
	/**
	 * 获取命令
	 * @return 命令 字符串
	 */
	public String getCMD() {
		return "auth_getsroleusers";
	}
}
