/*
 * Answers the "getfolder" command with a JSON array holding the manager configuration of the entry
 * tree's root node for the current user. actionCMD admits the request only when the user has the
 * report manager module privilege or the common-access authentication is root, and throws
 * NoPrivilegeException otherwise. getFolderEntrys builds the array.
 */
package com.fr.fs.web.service;

import com.fr.base.FRContext;
import com.fr.fs.control.EntryControl;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.privilege.Authentication;
import com.fr.privilege.authentication.AuthenticationFactory;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 取得文件夹入口列表
 *
 */
public class FSEntryGetFolderAction extends ActionNoSessionCMD {

	public String getCMD() {
		return "getfolder";
	}

	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
		long suID = ServiceUtils.getCurrentUserID(req);
		Authentication authentication = AuthenticationFactory.exAuth4CommonAccess(req);
		// The module privilege is checked first, and the null check keeps isRoot from being called
		// when no authentication exists.
		if (ModuleControl.getInstance().hasReportManagerModulePrivilege(suID) || (authentication != null && authentication.isRoot())) {
			PrintWriter out = WebUtils.createPrintWriter(res);
			JSONArray ja = getFolderEntrys(suID);

			out.print(ja.toString());
			out.flush();
			out.close();
		} else {
			throw new NoPrivilegeException();
		}
	}

	private JSONArray getFolderEntrys(long suID) throws Exception {
		JSONArray ja = new JSONArray();
		try {
			JSONObject jo = EntryControl.getInstance().getRootNode().createManagerJSONConfig(suID);
			// A null root configuration or a logged JSONException both leave the array empty, so
			// the client then receives "[]".
			if (jo != null) {
				ja.put(jo);
			}
		} catch (JSONException jse) {
			FRContext.getLogger().error(jse.getMessage(), jse);
		}
		return ja;
	}
}
