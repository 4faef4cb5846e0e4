/*
 * Sends a file to the remote designer, choosing the writer from the design_prefix parameter. The
 * caller is resolved from the id parameter through the ActionContext, and an unknown id raises
 * ActionException. For template files (.cpt, .frm, .form), a user who is neither the super manager
 * nor holds design privilege on that path gets an empty response instead of an error. After that,
 * reportlets go through writeReportletResource with the shared file lock, datasource and classes
 * have their own writers, resultlets get nothing, and any other prefix falls back to
 * writeResource.
 */
package com.fr.fs.web.service.remotedesign;

import com.fr.base.FRContext;
import com.fr.fs.control.UserControl;
import com.fr.fs.privilege.base.FSPrivilegeTools;
import com.fr.general.ComparatorUtils;
import com.fr.web.core.action2.ActionException;
import com.fr.web.core.action2.UserActionCMD2;
import com.fr.web.core.action2.WebResourceUtils;
import com.fr.web.core.action2.ActionContext;
import com.fr.web.utils.WebUtils;

import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSRemoteDesignOpenFileAction implements UserActionCMD2 {
    public void actionCMD4User(HttpServletRequest req, HttpServletResponse res, ActionContext ac, Object fileLock) throws Exception {

        String id = WebUtils.getHTTPRequestParameter(req, "id");
        String userID = ac.getUsername(id);
        if (userID == null) throw new ActionException("invalid user.");
        String resource = WebUtils.getHTTPRequestParameter(req, "resource");
        // Resources that are not templates skip the privilege check entirely.
        if (isCptOrForm(resource)) {
            long userIDLong = UserControl.getInstance().getUser(userID);
            Set undeletedPrivileges = UserControl.getInstance().getAllTemplatePrivileges(userIDLong);
            if (userIDLong != UserControl.getInstance().getSuperManagerID()
                    && !FSPrivilegeTools.getInstance().hasDesignPrivilege(resource, undeletedPrivileges)) {
                // Returning here writes nothing, so the designer receives an empty response rather
                // than an exception.
                return;
            }
        }
        String designPrefix = WebUtils.getHTTPRequestParameter(req, "design_prefix");
        if (ComparatorUtils.equals("reportlets", designPrefix)) {
            WebResourceUtils.writeReportletResource(req, res, id,
                    WebUtils.getHTTPRequestParameter(req, "resource"),
                    ac, fileLock);
        } else if (ComparatorUtils.equals("resultlets", designPrefix)) {
            // nothing is sent for resultlets
        } else if (ComparatorUtils.equals(designPrefix,"datasource")){
            WebResourceUtils.writeDataSourceResource(req, res);
            FRContext.getLogger().info("get data source");
        } else if (ComparatorUtils.equals(designPrefix,"classes")){
            WebResourceUtils.writeClassResource(req, res);
        }else {
            // Any prefix not matched above, including a missing one, ends up here.
            WebResourceUtils.writeResource(req, res);
        }
    }

    //根据待打开文件名判断是cpt还是frm
    private boolean isCptOrForm(String resource){
        // A null resource gives false, so a request without one skips the check. Matching is
        // case-sensitive, so a name ending in ".CPT" is not treated as a template.
        return resource != null && (resource.endsWith(".cpt") || resource.endsWith(".frm") || resource.endsWith(".form"));
    }

    public String getCMD() {
        return "design_open";
    }
}
