/*
 * Adapts a no-session action command into a NoSessionIDService. Subclasses supply the action
 * through createAction, and every process call forwards the request and response to it, ignoring
 * op.
 */
package com.fr.web.core.action2;

import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.reserve.NoSessionIDService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class DelegatingNoSessionService extends NoSessionIDService {
	/**
	 * Runs during construction, before any subclass field initializers, so a createAction override
	 * must not rely on subclass instance state.
	 */
	private ActionNoSessionCMD action = createAction();
	
	protected abstract ActionNoSessionCMD createAction();
	
	@Override
	public void process(HttpServletRequest req, HttpServletResponse res,
			String op) throws Exception {
		action.actionCMD(req, res);
	}
	
}
