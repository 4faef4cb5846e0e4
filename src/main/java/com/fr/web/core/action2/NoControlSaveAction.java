/*
 * Handles "no_control_save": it clears the privilege filter in both the privilege manager and the
 * filter register, saves the privilege manager, and replies with a status line.
 */
package com.fr.web.core.action2;

import com.fr.base.FRContext;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.base.PrivilegeFilterRegister;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class NoControlSaveAction extends ActionNoSessionCMD {
    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        PrivilegeManager.getInstance().setPrivilegeFilter(null);
        PrivilegeFilterRegister.removePrivilegeFilter();
        PrintWriter writer = WebUtils.createPrintWriter(res);
        // The filter is cleared in memory before the save is tried, so a failed write still leaves
        // it cleared and only the reply reports failure.
        try {
            FRContext.getCurrentEnv().writeResource(PrivilegeManager.getInstance());
            writer.println("{'status':'success'}");
        } catch (Exception e) {
            writer.println("{'status':'failure'}");
        }
        writer.flush();
        writer.close();
    }

    @Override
    public String getCMD() {
        return "no_control_save";
    }
}
