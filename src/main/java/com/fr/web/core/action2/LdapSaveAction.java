/*
 * Saves LDAP authentication settings. It builds an LDAP provider from eight request parameters,
 * installs it on the shared PrivilegeManager, stores that manager through the current environment,
 * and then writes the localized saved message. The provider must be installed first because
 * writeResource stores the manager as it stands at that moment.
 */
package com.fr.web.core.action2;

import com.fr.base.FRContext;
import com.fr.general.Inter;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.providers.AuthenticationProvider;
import com.fr.privilege.providers.ldap.LDAPAuthenticationProvider;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 保存LDAP认证设置
 */
public class LdapSaveAction extends ActionNoSessionCMD {

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        applyProvider(req, res);
        // If writing fails, the exception leaves actionCMD and no success text is sent, but the
        // new provider is already installed in memory.
        FRContext.getCurrentEnv().writeResource(PrivilegeManager.getInstance());
        PrintWriter printWriter = WebUtils.createPrintWriter(res);
        printWriter.print(Inter.getLocText("Saved_successfully"));
        printWriter.flush();
        printWriter.close();
    }

    @Override
    public String getCMD() {
        return "au_ldap_save";
    }

    private void applyProvider(HttpServletRequest req, HttpServletResponse res) {
        AuthenticationProvider provider = createProvider(req, res);
        PrivilegeManager.getInstance().setAuthenticationProvider(provider);
    }

    private AuthenticationProvider createProvider(HttpServletRequest req, HttpServletResponse res) {
        LDAPAuthenticationProvider provider = new LDAPAuthenticationProvider();
        // If a setter throws, the error is logged and the provider is returned with only the
        // fields set before that point, and applyProvider still installs it.
        try {
            provider.setUrl(WebUtils.getHTTPRequestParameter(req, "url"));
            provider.setSearchBase(WebUtils.getHTTPRequestParameter(req, "searchBase"));
            provider.setPrincipalSuffix(WebUtils.getHTTPRequestParameter(req, "suffix"));
            provider.setSystemUsername(WebUtils.getHTTPRequestParameter(req, "sysUser"));
            provider.setSystemPassword(WebUtils.getHTTPRequestParameter(req, "sysPassword"));
            provider.setAuthentication(WebUtils.getHTTPRequestParameter(req, "authen"));
            provider.setContextFactory(WebUtils.getHTTPRequestParameter(req, "context"));
            provider.setReferral(WebUtils.getHTTPRequestParameter(req, "referral"));
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }

        return provider;
    }
}
