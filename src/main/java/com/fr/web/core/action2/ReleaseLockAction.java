/*
 * Resolves the user from the id parameter and calls WebResourceUtils.lockPathes for that user with
 * its final flag set to false.
 */
package com.fr.web.core.action2;

import com.fr.web.core.action2.ActionContext;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 释放锁
 */
public class ReleaseLockAction implements UserActionCMD2 {
    public ReleaseLockAction() {}

    @Override
    public void actionCMD4User(HttpServletRequest req, HttpServletResponse res, ActionContext aio, Object user) throws Exception {

        String userId = aio.resolveUserId(WebUtils.getHTTPRequestParameter(req,"id"));
        // An id that resolves to no user stops the request with an ActionException before
        // lockPathes is called.
        if (userId == null) {
            throw new ActionException("invalid user.");
        }

        // This method writes no response of its own, so any output comes from lockPathes.
        WebResourceUtils.lockPathes(req, res, user, aio, userId, false);
    }

    @Override
    public String getCMD() {
        return "design_release_lock";
    }
}
