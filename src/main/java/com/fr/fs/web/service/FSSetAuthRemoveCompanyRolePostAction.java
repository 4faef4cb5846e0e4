/*
 * For one department and a comma-separated list of post IDs, deletes every company role tied to
 * each department/post pair. It also unassigns each user holding that post in the department. All
 * results are ANDed into one success flag, so a single failure yields false while the remaining
 * deletions still run. If either parameter is absent, nothing changes and success stays true.
 * Requires custom-module privilege.
 */
package com.fr.fs.web.service;

import com.fr.fs.base.entity.CompanyRole;
import com.fr.fs.base.entity.Post;
import com.fr.fs.control.CompanyRoleControl;
import com.fr.fs.control.DepartmentControl;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.control.UserControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 删除 公司角色和岗位相关信息
 */
public class FSSetAuthRemoveCompanyRolePostAction extends ActionNoSessionCMD {

	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res)
			throws Exception {
		long userID = ServiceUtils.getCurrentUserID(req);
		if (!ModuleControl.getInstance().hasCustomModulePrivilege(userID)) {
			throw new NoPrivilegeException();
		}
		String departid = WebUtils.getHTTPRequestParameter(req, "departid");
		String postid = WebUtils.getHTTPRequestParameter(req, "postid");
		boolean success = true;
		if (departid != null && postid != null) {
			// Example: departid "12" with postid "3,7" runs the loop for pairs (12,3) and (12,7).
			String[] pids = postid.split(",");
			long departid_long = Long.valueOf(departid);
			for (int i = 0; i < pids.length; i++) {
				long pid = Long.valueOf(pids[i]);
				List companyRoles = CompanyRoleControl.getInstance().getJRole(
						departid_long, pid);
				if (companyRoles != null) {
					for (int j = 0; j < companyRoles.size(); j++) {
						long id = ((CompanyRole) companyRoles.get(j)).getId();
						// success sits after && so the delete always runs; putting it first would
						// short-circuit every later delete once a failure occurs.
						success = CompanyRoleControl.getInstance()
								.deleteCompanyRole(id)
								&& success;
					}
				}
				/*删除部门下 相关岗位的用户*/
				List dps = DepartmentControl.getInstance().getUserAndPosts(departid_long);
				if (dps != null) {
					int len = dps.size();
					for (int k = 0; k < len; k++) {
						// Each row holds the user ID in slot 0 and the Post in slot 2; rows for
						// other posts are skipped.
						Object[] objs = (Object[]) dps.get(k);
						Post p = (Post) objs[2];
						if (p.getId() == pid) {
							long uid = (Long) objs[0];
							success = UserControl.getInstance()
									.removeDepartmentAndPost2User(uid)
									&& success;
						}
					}
				}
			}
		}
		JSONObject jo = new JSONObject();
		jo.put("success", success);
		PrintWriter writer = WebUtils.createPrintWriter(res);
		jo.write(writer);
		writer.flush();
		writer.close();
	}

	@Override
	public String getCMD() {
		return "auth_removejrole_post";
	}

}
