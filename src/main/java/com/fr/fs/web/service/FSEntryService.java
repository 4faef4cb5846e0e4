/*
 * Dispatches requests with op "fs_entry" to the listed entry actions, each reached by the cmd
 * value its getCMD returns, as the inline examples show. process loads FS context data, takes the
 * FS privilege vote and the common-access authentication, and sets no-cache headers. It then
 * either hands the request to WebActionsDispatcher or lets the vote answer it. dealWithEntryInfo
 * parses the same type-digit-plus-ID entry strings that the remove report action splits.
 */
package com.fr.fs.web.service;

import com.fr.fs.FSContext;
import com.fr.fs.cache.EntryTypeAndID;
import com.fr.privilege.Authentication;
import com.fr.privilege.authentication.AuthenticationFactory;
import com.fr.privilege.base.PrivilegeVote;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.WebActionsDispatcher;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Entry Service
 * 
 */
public class FSEntryService extends AbstractFSAuthService {
	/**
	 * Passed to setDateHeader, which takes milliseconds since the epoch, so -10 is a moment in the
	 * past and marks each response as already expired.
	 */
	private int expires = -10;
	/**
	 * Created once per service instance and shared by every request it dispatches, so the actions
	 * must not keep per-request state in fields.
	 */
	private ActionNoSessionCMD[] actions = new ActionNoSessionCMD[]{new FSEntryGetFolderAction(),				// op=fs_entry&cmd=getfolder
                                                                    new FSEntryAddFolderAction(),
                                                                    new FSEntryEditFolderAction(),
                                                                    new FSEntryRemoveFolderAction(),			// op=fs_entry&cmd=removefolder
                                                                    new FSEntryGetReportsAction(),				// op=fs_entry&cmd=getreports
                                                                    new FSEntryAddReportAction(),
                                                                    new FSEntryRemoveReportAction(),			// op=fs_entry&cmd=removereport
                                                                    new FSModifyForSortAction(),
                                                                    new FSModifyForFolderSortAction(),
                                                                    new FSEntryAddURLAction(),
                                                                    new FSEntryAddAnalyAction(),
                                                                    new FSEntryGetFilesAction(),
                                                                    new FSEntryGenParameterAction(),
                                                                    new FSEntryAddProcessAction(),
                                                                    new FSEntryAddQueryProcessAction(),
                                                                    new FSEntryAddBIReportAction(),
                                                                    new FSEntryIsSessionAlive(),
                                                                    new FSEntryAddReportProcessAction(),
                                                                    new FSEntryGetClassesAction(),
                                                                    new FSEntryGetUserReportsAction(),          // op=fs_entry&cmd=get_user_reports 获取当前用户的模板列表
                                                                    new FSEntry4OAGetUserReportsAction(),
                                                                    new FSEntryGetAllReportsAction()
                                                                    };

	public String actionOP() {
		return "fs_entry";
	}

	public void process(HttpServletRequest req, HttpServletResponse res, String op) throws Exception {
		// Runs on every request, before the vote is taken.
		FSContext.initData();
		PrivilegeVote pv = this.getFSVote(req, res);
		Authentication authentication = AuthenticationFactory.exAuth4CommonAccess(req);
		res.setHeader("Pragma", "No-cache");
		res.setHeader("Cache-Control", "no-cache, no-store");
		res.setDateHeader("Expires", this.expires);
		// Root authentication overrides a refusing vote, while otherwise the vote's own action
		// answers and no entry action runs.
		if (pv.isPermitted() || (authentication != null && authentication.isRoot())) {
			WebActionsDispatcher.dealForActionNoSessionIDCMD(req, res, this.actions);
		} else {
			pv.action(req, res);
		}
	}

	/**
	 * Returns null for a null id or one shorter than two characters. For example, "1001" gives
	 * type 1 and ID 1 as a long, and a non-numeric part throws NumberFormatException.
	 */
	public static EntryTypeAndID dealWithEntryInfo(String id) {
		if (id != null && id.length() >= 2) {
			return EntryTypeAndID.getInstance(Integer.parseInt(id.substring(0, 1)), Long.parseLong(id.substring(1)));
		}
		
		return null;
	}
}
