/*
 * Serves the "ecp" operation in two modes. With no cmd parameter, it stores a return URL ending in
 * &cmd=ecp_start in the session and redirects to the login page, so the user comes back to the
 * start command after logging in. With a cmd, only a caller whose authentication is root gets
 * through. The request is then handed to WebActionsDispatcher together with the cmd argument and
 * the fixed command table.
 */
package com.fr.web.core.action2;

import com.fr.data.DataUtils;
import com.fr.privilege.Authentication;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.authentication.AuthenticationFactory;
import com.fr.privilege.filter.core.PrivilegeVoteImpls;
import com.fr.privilege.ui.EmbeddedLogin;
import com.fr.privilege.ui.LoginUI;
import com.fr.stable.StringUtils;
import com.fr.stable.fun.Service;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.WebActionsDispatcher;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class EcpAction implements Service {
	
	/**
	 * Static table of sub-command handlers shared by all requests and passed to the dispatcher; a
	 * new sub-command has to be added here to be reachable.
	 */
	private static ActionCMD[] cmdActions = new ActionCMD[]{
			new BaseActionCMD(),
			new EcpBackupAction(),
			new EcpInfoAction(),
			new EcpStartCMD(),
			new EcpKeyResetCMD(),
			new EcpSettingAction(),
			new DecryptAllFilesAction(),
			new EcpFinishAction()
	};

	public String actionOP() {
		return "ecp";
	}

	public void process(HttpServletRequest req, HttpServletResponse res,
                        String op, String cmd) throws Exception {

		// The query parameter is only used to pick the branch, while dispatch below uses the cmd
		// argument passed to process.
		String commandParam = DataUtils.getHTTPRequestParameter(req, "cmd");
		if (StringUtils.isEmpty(commandParam)) {
			HttpSession session = req.getSession(true);
			// ecp_start itself shows the key reset page once templates are encoded
			String commandPath = "&cmd=ecp_start";
			// Both session keys receive the same value: the original URL with "&cmd=ecp_start"
			// appended.
			session.setAttribute("fr_template_originalUrl",
					WebUtils.getOriginalURL(req) + commandPath);
			session.setAttribute("fr_from",
					WebUtils.getOriginalURL(req) + commandPath);

			LoginUI ui = PrivilegeManager.getInstance().getUi();
			// Falls back to the embedded login page when no login UI is configured.
			if (ui == null) {
				ui = new EmbeddedLogin();
			}
			ui.redirect2LoginUI(req, res);
		} else {
			Authentication authentication = AuthenticationFactory.exAuth4CommonAccess(req);
			// A missing or non-root authentication gets the authorization error response and
			// nothing is dispatched.
			if (authentication == null || !authentication.isRoot()) {
				PrivilegeVoteImpls.MP_AUTH_ERROR.action(req, res);
				return;
			}
			WebActionsDispatcher.dealForActionCMD(req, res, cmd, cmdActions);
		}
	}
}
