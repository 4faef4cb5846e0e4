/*
 * For users with the access-info module privilege, shows the access statistics page under the
 * module_visitor command. It embeds the fsserver_visitors.frm form, built with an empty parameter
 * map. Other users get NoPrivilegeException.
 */
package com.fr.fs.web.service;

import com.fr.fs.control.ModuleControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.reportlet.ReportletUtils;

import java.util.Collections;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * FSManagerVisitorAction
 * 访问情况界面
 */
public class FSManagerVisitorAction extends ActionNoSessionCMD {
    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        long currentUserID = ServiceUtils.getCurrentUserID(req);
        if (!ModuleControl.getInstance().hasAccessInfoModulePrivilege(currentUserID)) {
            throw new NoPrivilegeException();
        }
        ReportletUtils.webletDealWith(req, res, ReportletUtils.createEmbeddedFormlet("/com/fr/fs/web/form/" +
                "fsserver_visitors.frm", Collections.EMPTY_MAP));
    }

    public String getCMD() {
        return "module_visitor";
    }
}
