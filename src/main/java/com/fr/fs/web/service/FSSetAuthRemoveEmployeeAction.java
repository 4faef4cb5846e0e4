/*
 * Unassigns a comma-separated list of users from one department/post pair, for callers with
 * custom-module privilege. The combined outcome is written as {"success": ...}.
 */
package com.fr.fs.web.service;

import com.fr.fs.control.ModuleControl;
import com.fr.fs.control.UserControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.json.JSONObject;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSSetAuthRemoveEmployeeAction extends ActionNoSessionCMD {

	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res)
			throws Exception {
		long userID = ServiceUtils.getCurrentUserID(req);
        if(!ModuleControl.getInstance().hasCustomModulePrivilege(userID)){
            throw new NoPrivilegeException();
        }
		boolean success = true;
        String userIDs = WebUtils.getHTTPRequestParameter(req, "userid");
		String departid = WebUtils.getHTTPRequestParameter(req,
				"departid");
		String postid = WebUtils.getHTTPRequestParameter(req, "postid");
		// An empty or absent userid changes nothing and reports true. User IDs given without both
		// departid and postid report false.
		if (StringUtils.isNotEmpty(userIDs)) {
			if (StringUtils.isNotEmpty(departid)
					&& StringUtils.isNotEmpty(postid)) {
				String[] ids = userIDs.split(",");
				for (int i = 0, len = ids.length; i < len; i++) {
					// success stays last in the && so every user is processed even after a
					// failure. Example: userid "5,9" issues two calls with the same department and
					// post.
					success = UserControl.getInstance()
							.removeDepartmentAndPost2User(
                                    Long.valueOf(ids[i]).longValue(),
									Long.valueOf(departid).longValue(),
									Long.valueOf(postid).longValue())
							&& success;
				}
			} else {
				success = false;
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
		return "auth_removeemployee";
	}

}
