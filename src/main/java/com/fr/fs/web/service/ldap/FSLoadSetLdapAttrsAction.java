/*
 * Saves LDAP login settings posted from the browser into the FSConfig singleton and makes LDAP the
 * active authenticate type. A user without the custom module privilege gets NoPrivilegeException
 * before any parameter is read. Each of the eight request parameters is trimmed and passed to its
 * matching setter. The whole config is then written through the current environment, and the
 * outcome is returned as a JSON object with a single success field. Referral, authentication and
 * context factory are stored as raw strings, which FSLoadGetLdapAttrsAction maps back to numeric
 * codes when reading.
 */
package com.fr.fs.web.service.ldap;

import com.fr.base.FRContext;
import com.fr.fs.FSConfig;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.fs.web.service.ServiceUtils;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSLoadSetLdapAttrsAction extends ActionNoSessionCMD {
    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {

        long currentUserID = ServiceUtils.getCurrentUserID(req);

        // The check runs first, so no setting is changed for a caller who lacks the privilege.
        if (!ModuleControl.getInstance().hasCustomModulePrivilege(currentUserID)) {
            throw new NoPrivilegeException();
        }

        String loginLdapUrl = WebUtils.getHTTPRequestParameter(req, "loginLdapUrl");

        String referral = WebUtils.getHTTPRequestParameter(req, "referral");

        String ldapSearchBase = WebUtils.getHTTPRequestParameter(req, "ldapSearchBase");

        String authentication = WebUtils.getHTTPRequestParameter(req, "authentication");

        String contextFactory = WebUtils.getHTTPRequestParameter(req, "contextFactory");

        String ldapPrincipalSuffix = WebUtils.getHTTPRequestParameter(req, "ldapPrincipalSuffix");

        String ldapSystemName = WebUtils.getHTTPRequestParameter(req, "ldapSystemName");

        String ldapSystemPassword = WebUtils.getHTTPRequestParameter(req, "ldapSystemPassword");

        // Trimming removes spaces around each value, so a URL typed with a trailing space is
        // stored without it. The password is trimmed the same way, so leading or trailing spaces
        // in it are not kept.
        String newLoginLdapUrl = loginLdapUrl.trim();

        String newReferral = referral.trim();

        String newldapSearchBase = ldapSearchBase.trim();

        String newAuthentication = authentication.trim();

        String newContextFactory = contextFactory.trim();

        String newLdapPrincipalSuffix = ldapPrincipalSuffix.trim();

        String newLdapSystemName = ldapSystemName.trim();

        String newLdapSystemPassword = ldapSystemPassword.trim();

        // Every field is set before the type switch and the write below, so the single
        // writeResource call persists them together.
        FSConfig.getInstance().setLdapUrl(newLoginLdapUrl);
        FSConfig.getInstance().setReferral(newReferral);
        FSConfig.getInstance().setContextFactory(newContextFactory);
        FSConfig.getInstance().setAuthentication(newAuthentication);
        FSConfig.getInstance().setLdapSearchBase(newldapSearchBase);

        FSConfig.getInstance().setPrincipalSuffix(newLdapPrincipalSuffix);
        FSConfig.getInstance().setLdapSystemName(newLdapSystemName);
        FSConfig.getInstance().setLdapSystemPassword(newLdapSystemPassword);


        // Saving these settings always switches the authenticate type to "ldap", whatever type was
        // set before.
        FSConfig.getInstance().setAuthenticateType("ldap");

        JSONObject jo = new JSONObject();

        // The value returned by writeResource becomes the success flag that the client reads.
        jo.put("success", FRContext.getCurrentEnv().writeResource(FSConfig.getInstance()));

        PrintWriter writer = WebUtils.createPrintWriter(res);
        jo.write(writer);
        writer.flush();
        writer.close();
    }

    @Override
    public String getCMD() {
        // The dispatcher matches this command name to route requests here.
        return "installLdapAttrs";
    }
}
