/*
 * Serves the "fs_utils" op to the super manager only. After the FS vote allows access, the current
 * user ID must equal the super manager ID, or the reply is the plain text "Only Super Manager!". A
 * request without "cmd" gets the util.html page with no-cache headers, and one with "cmd" goes to
 * the two table-dropping actions through WebActionsDispatcher.
 */
package com.fr.fs.web.service;

import com.fr.fs.FSContext;
import com.fr.fs.control.UserControl;
import com.fr.privilege.base.PrivilegeVote;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.WebActionsDispatcher;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSUtilService extends AbstractFSAuthService{
	
	private static ActionNoSessionCMD[] actions = new ActionNoSessionCMD[]{
		new FSUtilsDropfstableAction(),
		new FSUtilsDropEntryTablesAction(),
	};

	@Override
	public String actionOP() {
		return "fs_utils";
	}

	@Override
	public void process(HttpServletRequest req, HttpServletResponse res, String op)
			throws Exception {
		FSContext.initData();
		PrivilegeVote vote = getFSVote(req, res);
		// A denied vote returns at once, so the super manager check below runs only for users who
		// are already permitted.
		if (!vote.isPermitted()) {
			vote.action(req, res);
			return;
		}

		long userId = ServiceUtils.getCurrentUserID(req);
		// Passing the vote is not enough; only the one super manager ID gets past this point.
		if (userId != UserControl.getInstance().getSuperManagerID()) {
			PrintWriter writer = WebUtils.createPrintWriter(res);
			writer.write("Only Super Manager!");
			writer.flush();
			writer.close();
			return;
		}

		if (req.getParameter("cmd") == null) {
			// No-cache headers keep the utility page from being served from a browser or proxy
			// cache.
			res.setHeader("Pragma", "No-cache");
			res.setHeader("Cache-Control", "no-cache, no-store");
			Map<String, String> parameters = new HashMap<String, String>();
			WebUtils.writeOutTemplate("/com/fr/fs/web/util.html", res, parameters);
		} else {
			WebActionsDispatcher.dealForActionNoSessionIDCMD(req, res, actions);
		}
	}

}
