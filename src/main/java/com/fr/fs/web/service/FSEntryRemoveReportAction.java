/*
 * Answers the "removereport" command by deleting the comma-separated entries named in "entryIds".
 * Each item joins a one-digit entry type with the entry ID, so "1001" means type 1, ID 1. The
 * report manager module privilege is required up front. The super manager then deletes each item
 * directly, while other users need folder edit privilege on the entry's parent folder when
 * edit-report authority is on.
 */
package com.fr.fs.web.service;

import com.fr.fs.FSConfig;
import com.fr.fs.cache.EntryTypeAndID;
import com.fr.fs.control.EntryControl;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.control.UserControl;
import com.fr.fs.privilege.base.FSPrivilegeConstants;
import com.fr.fs.privilege.base.FSPrivilegeTools;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.platform.entry.Entry;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 删除报表
 *
 */
public class FSEntryRemoveReportAction extends ActionNoSessionCMD {
	public String getCMD() {
		return "removereport";
	}

	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
		long suID = ServiceUtils.getCurrentUserID(req);
		if (!ModuleControl.getInstance().hasReportManagerModulePrivilege(suID)) {
			throw new NoPrivilegeException();
		}

		String entryIds = WebUtils.getHTTPRequestParameter(req, "entryIds"); // 1001,

		try {
			// A NoPrivilegeException from any item ends the loop and is answered with
			// FSPrivilegeConstants.NOPRISTR.
			delEntrys(entryIds, suID);
		}catch (NoPrivilegeException ne) {
			PrintWriter out = WebUtils.createPrintWriter(res);
			this.doWritePrint(out, req, FSPrivilegeConstants.NOPRISTR);
			out.flush();
			out.close();
		}
	}
	
	protected void doWritePrint(PrintWriter out, HttpServletRequest req, String content) {
		out.write(content);
	}

	private void delEntrys(String entryIds, long suID) throws Exception {
		// A trailing comma, as in "1001,", adds no empty item, because String.split drops trailing
		// empty strings.
		String[] splitArray = entryIds.split(",");

		Set rSet = UserControl.getInstance().getAllEntryPrivileges(suID);
		boolean isSuperManager = suID == UserControl.getInstance().getSuperManagerID();
		// 每项首位为入口类型,其余为入口ID
		for (int i = 0; i < splitArray.length; i++) {
			// Only the first character is the type, so an item such as "1" leaves an empty ID and
			// Integer.parseInt throws NumberFormatException.
			int entryType = Integer.parseInt(splitArray[i].substring(0, 1));
			int entryId = Integer.parseInt(splitArray[i].substring(1));
			if (isSuperManager) {
				EntryControl.getInstance().deleteEntry(entryType, entryId);
			} else {
				deleteEntry(rSet, entryType, entryId);
			}
		}
	}
	
	private void deleteEntry(Set rSet, int entryType, int entryId) throws Exception {
		FSPrivilegeTools fspt = FSPrivilegeTools.getInstance();
		// 检查父目录的编辑权限
		Entry entry = EntryControl.getInstance().getEntry(entryType, entryId);
		if (FSConfig.getInstance().isEditReportAuthority() && !fspt.hasFolderEditPrivilege(rSet, EntryTypeAndID.getInstance(0, entry.getParentId()))) {
			throw new NoPrivilegeException();
		}
		EntryControl.getInstance().deleteEntry(entryType, entryId);
	}
}
