/*
 * Handles the "getfiles" command. After the module check, it parses "folderID". For a non-negative
 * id, it first runs a folder privilege check when edit-report authority is on. It then prints the
 * leaf entries of that folder node as JSON for the current user. A negative id or a missing node
 * prints an empty array.
 */
package com.fr.fs.web.service;

import com.fr.fs.FSConfig;
import com.fr.fs.cache.EntryTreeFolderNode;
import com.fr.fs.control.EntryControl;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.control.UserControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.json.JSONArray;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSEntryGetFilesAction extends ActionNoSessionCMD {

	@Override
	public String getCMD() {
		return "getfiles";
	}

	@Override
	public void actionCMD(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		long currentUserID = ServiceUtils.getCurrentUserID(request);
		if (!ModuleControl.getInstance().hasReportManagerModulePrivilege(currentUserID)) {
			throw new NoPrivilegeException();
		}
		PrintWriter writer = WebUtils.createPrintWriter(response);
		String folderID = WebUtils.getHTTPRequestParameter(request, "folderID");
		// Long.parseLong throws NumberFormatException on a missing or non-numeric id, and that
		// exception propagates.
		JSONArray jo = getContentEntrys(Long.parseLong(folderID), currentUserID);
		writer.print(jo == null ? new JSONArray().toString() : jo.toString());
		writer.flush();
		writer.close();
	}

	private JSONArray getContentEntrys(long currentID, long currentUserID) throws Exception {
		JSONArray jo = null;
		if (currentID < 0) {
			// Returns null, which actionCMD turns into "[]".
			return jo;
		}
		// Applies only with edit-report authority on, using type 0 with the folder id, as the
		// folder action does for parent checks.
		if (FSConfig.getInstance().isEditReportAuthority()
				&& !UserControl.getInstance().hasEntryPrivilege(currentUserID, 0, currentID)) {
			throw new NoPrivilegeException();
		}
		EntryTreeFolderNode contentFolderNode = EntryControl.getInstance().getFolderNode(currentID);

		// The user id is passed on so createLeafEntryJSONArray builds the array for that user.
		return contentFolderNode == null ? jo : contentFolderNode.createLeafEntryJSONArray(currentUserID);
	}

}
