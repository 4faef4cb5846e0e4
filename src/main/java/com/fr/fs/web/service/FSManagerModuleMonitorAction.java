/*
 * Serves the server monitoring page under the command "module_monitor". After checking that the
 * current user has the monitor module privilege, it renders the embedded form fsserver_monitor.frm
 * with an empty parameter map.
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
 * 服务器监控的action
 */
public class FSManagerModuleMonitorAction extends ActionNoSessionCMD {

    @Override
    public void actionCMD(HttpServletRequest request,
                          HttpServletResponse response) throws Exception {
        long id = ServiceUtils.getCurrentUserID(request);
        if(!ModuleControl.getInstance().hasMonitorModulePrivilege(id)){
            // A user without the privilege gets this exception and no page.
            throw new NoPrivilegeException();
        }
        
        String formletPath = "/com/fr/fs/web/form/" + "fsserver_monitor.frm";
        
        ReportletUtils.webletDealWith(request, response,
                ReportletUtils.createEmbeddedFormlet(formletPath, Collections.EMPTY_MAP));
    }
    
    @Override
    public String getCMD() {
        return "module_monitor";
    }
}
