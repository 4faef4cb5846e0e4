/*
 * Prints the module nodes that the current user may see, as returned by
 * ModuleControl.getModuleNodeShowInfo, as the response body.
 */
package com.fr.fs.web.service;

import com.fr.fs.control.ModuleControl;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSMainModuleGetModulesAction extends ActionNoSessionCMD{
    public FSMainModuleGetModulesAction() {
        super();
    }

    @Override
    public String getCMD() {
        return "module_getmodules";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        PrintWriter out = WebUtils.createPrintWriter(res);
        long id = ServiceUtils.getCurrentUserID(req);
        // The first argument is fixed at 1L, so this command always lists under that same node.
        // Only the user id changes from request to request.
        out.print(ModuleControl.getInstance().getModuleNodeShowInfo(1L, id));
        out.flush();
        out.close();
    }
}
