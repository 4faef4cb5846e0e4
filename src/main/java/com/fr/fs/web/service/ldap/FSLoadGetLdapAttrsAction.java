/*
 * Reports the stored LDAP login settings to the browser as one flat JSON object, reading each
 * value from the FSConfig singleton. Text settings are sent as stored. The referral, context
 * factory and authentication choices are first turned into small integer codes by the three
 * private mappers, and then added as strings. The system password is included only for a user who
 * holds the custom module privilege; anyone else gets an empty string in its place.
 */
package com.fr.fs.web.service.ldap;

import com.fr.fs.FSConfig;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.web.service.ServiceUtils;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSLoadGetLdapAttrsAction extends ActionNoSessionCMD {
    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {

        Map<String, String> attrMap = new HashMap<String, String>();

        FSConfig instance = FSConfig.getInstance();

        attrMap.put("ldapUrl", instance.getLdapUrl());

        attrMap.put("ldapSearchBase", instance.getLdapSearchBase());

        attrMap.put("principalSuffix", instance.getPrincipalSuffix());

        attrMap.put("ldapSystemName", instance.getLdapSystemName());

        boolean manager = ModuleControl.getInstance().hasCustomModulePrivilege(ServiceUtils.getCurrentUserID(req));
        // The privilege decides only whether the password is revealed; every other entry goes into
        // the map regardless of who asks.
        attrMap.put("ldapSystemPassword", manager ? instance.getLdapSystemPassword() : "");

        String referral = instance.getReferral();
        String contextFactory = instance.getContextFactory();
        String authentication = instance.getAuthentication();

        // Each code is concatenated with "" so that every map value is a String; for example, a
        // stored referral of "ignore" is sent as "2".
        attrMap.put("referral", getReferralInteger(referral) + "");

        attrMap.put("contextFactory", getContextFactoryInteger(contextFactory) + "");
        attrMap.put("authentication", getAuthentication(authentication) + "");
        JSONObject jo = new JSONObject(attrMap);

        PrintWriter writer = WebUtils.createPrintWriter(res);
        writer.write(jo.toString());

        writer.flush();
        writer.close();
    }

    /**
     * Maps follow, ignore and throw to 1, 2 and 3. Any unrecognised value falls back to 1, the
     * same code as "follow".
     */
    private int getReferralInteger(String referral) {
        if (ComparatorUtils.equals("follow", referral)) {
            return 1;
        } else if (ComparatorUtils.equals("ignore", referral)) {
            return 2;
        } else if (ComparatorUtils.equals("throw", referral)) {
            return 3;
        }

        return 1;
    }

    /**
     * Only two context factory strings are recognised. Any other value reports as 1, so the client
     * cannot tell an unknown factory from the first one.
     */
    private int getContextFactoryInteger(String contextFactory) {
        if (ComparatorUtils.equals("com.sun.jndi.ldap.LdapCtxFactory", contextFactory)) {
            return 1;
        } else if (ComparatorUtils.equals("com.sun.jndi.ldap.connect.pool", contextFactory)){
            return 2;
        }

        return 1;
    }

    /**
     * Maps simple, strong and none to 1, 2 and 3; unknown values collapse to 1, like "simple".
     */
    private int getAuthentication(String authentication) {
        if (ComparatorUtils.equals("simple", authentication)) {
            return 1;
        } else if (ComparatorUtils.equals("strong", authentication)) {
            return 2;
        } else if (ComparatorUtils.equals("none", authentication)) {
            return 3;
        }

        return 1;
    }

    @Override
    public String getCMD() {
        // The dispatcher matches this command name to route requests here.
        return "loginLdapAttrs";
    }
}
