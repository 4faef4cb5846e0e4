/*
 * Deletes every user whose ID appears in the comma-separated "id" parameter, for callers with
 * custom-module privilege. No response is written.
 */
package com.fr.fs.web.service;

import com.fr.fs.control.ModuleControl;
import com.fr.fs.control.UserControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSSetAuthRemoveUserAction extends ActionNoSessionCMD {
    public FSSetAuthRemoveUserAction() {
    }

    public String getCMD() {
        return "auth_removeuser";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        long userID = ServiceUtils.getCurrentUserID(req);
        if(!ModuleControl.getInstance().hasCustomModulePrivilege(userID)){
            throw new NoPrivilegeException();
        }
        String userIDs = WebUtils.getHTTPRequestParameter(req, "id");
        String[] ids = userIDs.split(",");
        // IDs are deleted one at a time in order. A non-numeric entry throws at that point,
        // leaving earlier IDs deleted. For example, "4,x,6" deletes 4 and then stops.
        for (int i = 0; i < ids.length; i++) {
            long tid = Long.valueOf(ids[i]);
            UserControl.getInstance().deleteUser(tid);
        }
    }

}
