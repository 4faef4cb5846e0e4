/*
 * Handles the "au_no_save" command. It sets a new NoAuthenticationProvider on the privilege
 * manager, persists the privilege manager through the current environment, and replies with the
 * localized "Saved_successfully" text. The provider is changed before the write.
 */
package com.fr.web.core.action2;

import com.fr.base.FRContext;
import com.fr.general.Inter;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.providers.AuthenticationProvider;
import com.fr.privilege.providers.NoAuthenticationProvider;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class NoAuthSaveAction extends ActionNoSessionCMD {
    /**
     * @param req request
     * @param res response
     * @throws Exception exception
     */
    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        setupAuthentication(req, res);
        // If writing the resource throws, the exception propagates and no success text is printed,
        // although the provider has already been replaced.
        FRContext.getCurrentEnv().writeResource(PrivilegeManager.getInstance());

        PrintWriter pw = WebUtils.createPrintWriter(res);

        pw.print(Inter.getLocText("Saved_successfully"));

        pw.flush();
        pw.close();
    }

    public String getCMD() {
        return "au_no_save";
    }

    private void setupAuthentication(HttpServletRequest req, HttpServletResponse res) {

        AuthenticationProvider ap = createAuthenticationProvider(req, res);
        PrivilegeManager.getInstance().setAuthenticationProvider(ap);
    }

    /**
     * The request and response are accepted but not read; each call builds a fresh provider.
     */
    private AuthenticationProvider createAuthenticationProvider(HttpServletRequest req, HttpServletResponse res) {
        NoAuthenticationProvider nap = new NoAuthenticationProvider();
        return nap;
    }
}
