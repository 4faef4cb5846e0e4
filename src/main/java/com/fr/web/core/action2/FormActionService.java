/*
 * Registers as the "fr_form" service and hands each request and its session id to
 * WebActionsDispatcher. The dispatcher receives a fixed array of three commands that all instances
 * share.
 */
package com.fr.web.core.action2;

import com.fr.stable.fun.Service;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.WebActionsDispatcher;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FormActionService implements Service{
	private static ActionCMD[] actionCMDs = {
		new FormActionCMD(),
		new FormSourceCMD(),
		new SetSourceValueAction()
	};
	public String actionOP() {
		return "fr_form";
	}

	public void process(HttpServletRequest req, HttpServletResponse res, String domain, String sessionID) throws Exception {
		 WebActionsDispatcher.dealForActionCMD(req, res, sessionID, actionCMDs);
	}

}
