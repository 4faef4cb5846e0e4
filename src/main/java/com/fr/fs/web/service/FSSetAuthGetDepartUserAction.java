/*
 * Writes the information of all users from UserControl.getAllUserInfo4D to the response, gated by
 * the custom-module right rather than the privilege-module right and not narrowed to the caller.
 */
package com.fr.fs.web.service;

import com.fr.fs.control.ModuleControl;
import com.fr.fs.control.UserControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 
 * 获取部门用户的Action类
 * 
 */
public class FSSetAuthGetDepartUserAction extends ActionNoSessionCMD {

	/**
	 * 获取部门用户的Action的执行命令
	 * 
	 * @param request 请求
	 * @param response 响应
	 * 
	 * @throws Exception 异常
	 */
	public void actionCMD(HttpServletRequest request, HttpServletResponse response)
								throws Exception {
		long curuserid = ServiceUtils.getCurrentUserID(request);
		if(!ModuleControl.getInstance().hasCustomModulePrivilege(curuserid)) {
			throw new NoPrivilegeException();
		}		
		PrintWriter writer = WebUtils.createPrintWriter(response);
		writer.print(UserControl.getInstance().getAllUserInfo4D());
		writer.flush();
		writer.close();
	}	
	
	/**
	 * 获取命令
	 * @return 命令 字符串
	 */
	public String getCMD() {
		return "auth_getdepartusers";
	}

}
