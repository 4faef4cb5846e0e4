/*
 * Looks up the user given by the "id" request parameter through the action context. If that user
 * exists, it asks WebResourceUtils to lock the requested paths on behalf of the calling userId. An
 * unknown id aborts the request with ActionException before anything is locked.
 */
package com.fr.web.core.action2;

import com.fr.web.core.action2.ActionContext;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 获取资源锁
 * 
 * 
 */
public class GetLockAction implements UserActionCMD2 {
	@Override
	public void actionCMD4User(HttpServletRequest req,
			HttpServletResponse res, ActionContext context, Object userId)
			throws Exception {
		// 获取锁
		String uid = context.getUserById(WebUtils.getHTTPRequestParameter(req,
                "id"));
		if (uid == null) {
			throw new ActionException("invalid user.");
		}
		// Both the calling userId and the resolved uid are handed over; the lock work itself
		// happens in WebResourceUtils.
		WebResourceUtils.lockPathes(req, res, userId, context, uid, true);
	}
	
	@Override
	public String getCMD() {
		// Command name this action answers to.
		return "design_get_lock";
	}
}
