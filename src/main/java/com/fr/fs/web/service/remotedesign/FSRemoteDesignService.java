/*
 * Routes fs_remote_design requests to one of five command handlers by comparing the cmd parameter,
 * case-insensitively, with each handler's getCMD. Every handler receives the same static FILE_LOCK
 * and the inherited USERS context, so file saves and reportlet reads across all requests share one
 * monitor.
 */
package com.fr.fs.web.service.remotedesign;

import com.fr.web.core.action2.AbstractActionService;
import com.fr.web.core.action2.ActionException;
import com.fr.web.core.action2.UserActionCMD2;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSRemoteDesignService extends AbstractActionService {

    /**
     * The field is static, so one lock object serves every instance of this service.
     */
    private static final Object FILE_LOCK = new Object();
    private static UserActionCMD2[] actions = new UserActionCMD2[]{
            new FSRemoteDesignGetNonePrivilegesDSAction(),
            new FSRemoteDesignListFileAction(),
            new FSRemoteDesignOpenFileAction(),
            new FSRemoteDesignSaveTemplateAction(),
            new FSRemoteDesignFileFolderAllowAction(),
    };
    @Override
    public String actionOP() {
        return "fs_remote_design";
    }

    @Override
    public void process(HttpServletRequest req, HttpServletResponse res) throws Exception {

        String cmd = WebUtils.getHTTPRequestParameter(req, "cmd");

        try {
            // The first match wins and the loop stops. A cmd that matches no handler does nothing
            // and leaves the response empty.
            for (int i = 0; i < actions.length; i++) {
                UserActionCMD2 userActionCMD2 = actions[i];
                if (userActionCMD2.getCMD().equalsIgnoreCase(cmd)) {
                    userActionCMD2.actionCMD4User(req, res, USERS, FILE_LOCK);

                    break;
                }
            }
        } catch (Exception e) {
            // Any failure in a handler, ActionException included, is wrapped again with the
            // command name, for example "design_save_report error".
            throw new ActionException(cmd + " error", e);
        }
    }
}
