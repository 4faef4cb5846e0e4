/*
 * Returns, for a custom role ID, a JSON object holding the role's users and its ES privileges,
 * both loaded through CustomRoleControl. Access is granted either by the privilege-module right or
 * by a root authentication. Neither list is filtered by the caller's own privileges.
 */
package com.fr.fs.web.service;

import com.fr.fs.control.CustomRoleControl;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.json.JSONObject;
import com.fr.privilege.Authentication;
import com.fr.privilege.authentication.AuthenticationFactory;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 
 * 获取自定义角色管理器重的实体权限的Action类
 * 
 */
public class FSSetAuthGetCustomRoleESAction extends ActionNoSessionCMD {

	/*
	 * 获取自定义角色管理器重的实体的Action的执行类
	 * 
	 * @param request 请求
	 * @param response 响应
	 * 
	 * @throws Exception 异常
	 */

	public void actionCMD(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		long curuserid = ServiceUtils.getCurrentUserID(request);

		Authentication auth = AuthenticationFactory
				.exAuth4CommonAccess(request);
		// A null authentication counts as not root.
		boolean isRoot = (auth != null && auth.isRoot());

		if (!ModuleControl.getInstance().hasPrivilegeModulePrivilege(curuserid)
				&& !isRoot) {
			throw new NoPrivilegeException();
		}
		PrintWriter writer = WebUtils.createPrintWriter(response);

		// The writer is created before the id is parsed, so a non-numeric id throws
		// NumberFormatException after the writer exists but before anything is printed.
		long id = Long.valueOf(WebUtils.getHTTPRequestParameter(request,
				"id"));

		JSONObject jo = new JSONObject();
		jo.put("users", CustomRoleControl.getInstance().getUsersInfo(id));
		// 加载自定义角色管理器中的ES
		jo.put("reports", CustomRoleControl.getInstance().getAllESPrivileges(id));
		writer.print(jo.toString());
		writer.flush();
		writer.close();
	}

	/**
	 * 获取命令
	 * @return 命令
	 */
	public String getCMD() {
		return "auth_getses";
	}
}
