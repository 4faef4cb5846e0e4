/*
 * Answers "design_filefolder_allow" with a plain "true" or "false" telling whether a user may
 * design in the folder a report path points to. It resolves the user from "current_uid" through
 * the action context, looks up the numeric ID and that user's template privileges, and allows
 * access for the super manager or when FSPrivilegeTools finds a design privilege on the folder.
 */
package com.fr.fs.web.service.remotedesign;

import com.fr.fs.control.UserControl;
import com.fr.fs.privilege.base.FSPrivilegeTools;
import com.fr.web.core.action2.ActionException;
import com.fr.web.core.action2.UserActionCMD2;
import com.fr.web.core.action2.ActionContext;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSRemoteDesignFileFolderAllowAction implements UserActionCMD2 {
    public void actionCMD4User(HttpServletRequest req, HttpServletResponse res, ActionContext ac, Object fileLock) throws Exception {
        // Backslashes become slashes so the '/' search below also works on Windows-style paths.
        String reportPath = WebUtils.getHTTPRequestParameter(req, "report_path")
                .replace('\\', '/');
        String userID = ac.getUsername(WebUtils.getHTTPRequestParameter(req, "current_uid"));
        if (userID == null) throw new ActionException("invalid user.");
        boolean allow = false;
        long userIDLong = UserControl.getInstance().getUser(userID);
        // Everything from the first slash on is kept, e.g. "reports/sales/a.cpt" gives
        // "/sales/a.cpt".
        String fileFolder = reportPath.substring(reportPath.indexOf('/'));
        Set undeletedPrivileges = UserControl.getInstance().getAllTemplatePrivileges(userIDLong);
        // The super manager is allowed whatever the privilege set contains.
        if (userIDLong == UserControl.getInstance().getSuperManagerID()
                || FSPrivilegeTools.getInstance().hasDesignPrivilege(fileFolder, undeletedPrivileges)) {
            allow = true;
        }

        PrintWriter writer = WebUtils.createPrintWriter(res, "UTF-8");
        
        writer.print(allow);
        writer.flush();
        writer.close();
    }

    public String getCMD() {
        return "design_filefolder_allow";
    }
}
