/*
 * Serves the server log monitoring page under the command "module_log". After checking that the
 * current user has the log module privilege, it renders the embedded form fsserver_log.frm with no
 * parameters.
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
 * 服务器的日志监控中心的action
 */
public class FSManagerModuleLogAction extends ActionNoSessionCMD {

    @Override
    public void actionCMD(HttpServletRequest request, HttpServletResponse response) throws Exception {
        long id = ServiceUtils.getCurrentUserID(request);
        if(!ModuleControl.getInstance().hasLogModulePrivilege(id)){
            // A user without the privilege gets this exception and no page.
            throw new NoPrivilegeException();
        }
        
        String formletPath = "/com/fr/fs/web/form/" + "fsserver_log.frm";
        
        ReportletUtils.webletDealWith(request, response,
                ReportletUtils.createEmbeddedFormlet(formletPath, Collections.EMPTY_MAP));
    }

    @Override
    public String getCMD() {
        return "module_log";
    }
}
