/*
 * Handles "au_tabledata_save". It builds a DAO-based authentication provider from request
 * parameters, installs it in the privilege manager, writes the privilege manager out through the
 * current env, and replies with a localized saved message.
 */
package com.fr.web.core.action2;

import com.fr.base.FRContext;
import com.fr.general.Inter;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.providers.AuthenticationProvider;
import com.fr.privilege.providers.dao.ClassPasswordValidator;
import com.fr.privilege.providers.dao.DaoAuthenticationProvider;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * DAO权限配置的保存
 */
public class DaoAuthSaveAction extends ActionNoSessionCMD {
    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // The provider is installed first, so the manager written next already holds it.
        applyAuthenticationProvider(req, res);
        FRContext.getCurrentEnv().writeResource(PrivilegeManager.getInstance());
        PrintWriter myPW = WebUtils.createPrintWriter(res);
        myPW.print(Inter.getLocText("Saved_successfully"));
        myPW.flush();
        myPW.close();
    }

    @Override
    public String getCMD() {
        return "au_tabledata_save";
    }

    /**
     * Replaces whatever authentication provider the privilege manager held; nothing is persisted
     * here.
     */
    public void applyAuthenticationProvider(HttpServletRequest req, HttpServletResponse res) {
        AuthenticationProvider ap = createAuthenticationProvider(req, res);
        PrivilegeManager.getInstance().setAuthenticationProvider(ap);
    }

    /**
     * Maps up_tabledata, up_user and up_password onto the user config, ur_tabledata, ur_user and
     * ur_role onto the role config, and pd_class onto the password validator's class name.
     */
    private AuthenticationProvider createAuthenticationProvider(HttpServletRequest req, HttpServletResponse res) {
        DaoAuthenticationProvider dap = new DaoAuthenticationProvider();
        try {
            DaoAuthenticationProvider.UserConfig uc = dap.getUserConfig();
            uc.tableDataName = WebUtils.getHTTPRequestParameter(req, "up_tabledata");
            uc.usernameField = WebUtils.getHTTPRequestParameter(req, "up_user");
            uc.authenticationField = WebUtils.getHTTPRequestParameter(req, "up_password");
            DaoAuthenticationProvider.RoleConfig rc = dap.getRoleConfig();
            rc.tableDataName = WebUtils.getHTTPRequestParameter(req, "ur_tabledata");
            rc.usernameField = WebUtils.getHTTPRequestParameter(req, "ur_user");
            rc.authenticationField = WebUtils.getHTTPRequestParameter(req, "ur_role");
            // The cast expects a new provider's validator to be a ClassPasswordValidator. If any
            // step throws, the error is logged and the provider is still returned with only the
            // fields set before the failure.
            ClassPasswordValidator cpv = (ClassPasswordValidator) dap.getPasswordValidator();
            cpv.setClassName(WebUtils.getHTTPRequestParameter(req, "pd_class"));
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
        return dap;
    }
}
