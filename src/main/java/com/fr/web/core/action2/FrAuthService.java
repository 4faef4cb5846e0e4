/*
 * Serves op fr_auth by passing every request and the fixed set of six no-session auth commands to
 * WebActionsDispatcher, which handles them by command.
 */
package com.fr.web.core.action2;

import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.WebActionsDispatcher;
import com.fr.web.core.reserve.NoSessionIDService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 权限相关工作
 */
public class FrAuthService extends NoSessionIDService {
	/**
	 * Static, so a single set of command instances is created with the class and shared by all
	 * requests.
	 */
	private static ActionNoSessionCMD[] commands = new ActionNoSessionCMD[]{
			new AuthLoginAction(),
			new LoginAction(),
			new SsoAction(),
			new AuthTokenAction(),
			new AuthRoleAction(),
			new AuthLogoutAction()
	};

	/**
	 * ActionOP
	 * @return fr_auth
	 */
	public String actionOP() {
		return "fr_auth";
	}

	@Override
	public void process(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
		WebActionsDispatcher.dealForActionNoSessionIDCMD(req, res, commands);
	}

}
