/*
 * Answers the "removefolder" command by deleting the folder entry (entry type 0) whose numeric ID
 * arrives in the "folderId" parameter. actionCMD requires the report manager module privilege,
 * then deleleFolderByParentId checks entry privilege on that folder. When edit-report authority is
 * on, it also checks folder edit privilege for anyone but the super manager. A privilege failure
 * in that step is answered with "-1" instead of thrown, and a successful delete writes no body.
 */
package com.fr.fs.web.service;

import com.fr.fs.FSConfig;
import com.fr.fs.cache.EntryTypeAndID;
import com.fr.fs.control.EntryControl;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.control.UserControl;
import com.fr.fs.privilege.base.FSPrivilegeTools;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 删除文件夹
 *
 */
public class FSEntryRemoveFolderAction extends ActionNoSessionCMD {
	public String getCMD() {
		return "removefolder";
	}

	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
		long suID = ServiceUtils.getCurrentUserID(req);
		if (!ModuleControl.getInstance().hasReportManagerModulePrivilege(suID)) {
			throw new NoPrivilegeException();
		}

		// folderId must parse as a long, and a non-numeric value makes Long.parseLong throw
		// NumberFormatException, which the catch below does not handle.
		String folderId = WebUtils.getHTTPRequestParameter(req, "folderId");
		try {
			deleleFolderByParentId(folderId, suID);
		}catch (NoPrivilegeException ne) {
			PrintWriter out = WebUtils.createPrintWriter(res);
			this.doWritePrint(out, req, "-1");
			out.flush();
			out.close();
		}
	}
	
	/**
	 * Protected hook for writing the failure text, so a subclass can change the body sent on
	 * refusal.
	 */
	protected void doWritePrint(PrintWriter out, HttpServletRequest req, String content) {
		out.write(content);
	}

	private void deleleFolderByParentId(String parentId, long suID) throws Exception {
		long id = Long.parseLong(parentId);
		// 再次判断权限
		if (!UserControl.getInstance().hasEntryPrivilege(suID, 0, id)) {
			throw new NoPrivilegeException();
		}
		
		FSPrivilegeTools fspt = FSPrivilegeTools.getInstance();
		Set rSet = UserControl.getInstance().getAllEntryPrivileges(suID);
		// With edit-report authority off, entry privilege alone is enough, and with it on, only
		// the super manager skips the folder edit check.
		if (FSConfig.getInstance().isEditReportAuthority() && suID != UserControl.getInstance().getSuperManagerID() && !fspt.hasFolderEditPrivilege(rSet, EntryTypeAndID.getInstance(0, id))) {
			throw new NoPrivilegeException();
		}

		EntryControl.getInstance().deleteEntry(0, id);
	}
}
