/*
 * Serves the "print_preview" operation by passing each request to WebActionsDispatcher together
 * with a fixed pair of actions, page template and print-preview content reading, for the
 * dispatcher to choose from.
 */
package com.fr.web.core.action2;

import com.fr.stable.fun.Service;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.WebActionsDispatcher;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PrintPreviewService implements Service {
	/**
	 * Static, so both action instances are shared by every request and every service instance.
	 */
	private static ActionCMD[] actionCMDs
		=	new ActionCMD[]{
				new PageTemplateAction(),
				new ReadPpContentAction()
			};
	public String actionOP() {
		return "print_preview";
	}
	
	/**
	 * Dispatches the request to the matching action.
	 */
	public void process(HttpServletRequest req, HttpServletResponse res,
			String op, String sessionID) throws Exception {
		WebActionsDispatcher.dealForActionCMD(req, res, sessionID, actionCMDs);
	}
}
