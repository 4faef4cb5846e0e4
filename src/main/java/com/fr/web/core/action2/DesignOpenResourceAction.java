/*
 * Handles design_open_resource for a user session by passing the request to
 * WebResourceUtils.writeResource. The action context and token are not used.
 */
package com.fr.web.core.action2;

import com.fr.web.core.action2.ActionContext;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DesignOpenResourceAction implements UserActionCMD2{
	@Override
	public void actionCMD4User(HttpServletRequest req, HttpServletResponse res, ActionContext ac, Object token) throws Exception {
		WebResourceUtils.writeResource(req, res);
	}

	@Override
	public String getCMD() {
		return "design_open_resource";
	}
}
