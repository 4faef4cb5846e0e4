/*
 * Answers the "fetchLdapBaseDNs" command by reading an LDAP server's root entry and returning the
 * naming contexts it lists as JSON. actionCMD checks the caller's custom-module privilege, stores
 * three trimmed request parameters in static fields and calls fetchLdapBaseDNs. That method reads
 * those fields to open a directory context, fills the static DN list and closes the context.
 * actionCMD then writes the list under "DNList". The static fields are the only link between the
 * two methods, so fetchLdapBaseDNs depends on actionCMD having set them first.
 */
package com.fr.fs.web.service.ldap;

import com.fr.fs.control.ModuleControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.fs.web.service.ServiceUtils;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.directory.Attributes;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.InitialLdapContext;
import javax.naming.ldap.LdapContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSLoadFetchLdapBaseDNsAction extends ActionNoSessionCMD {
    private static LdapContext context = null;
    private static List<String> ldapDNList;
    private static String loginLdapUrl;
    private static String referral;
    private static String contextFactory;
    @Override
    public String getCMD() {
        return "fetchLdapBaseDNs";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {

        long currentUserID = ServiceUtils.getCurrentUserID(req);

        // The privilege check runs before any parameter is read, so a caller without the privilege
        // gets NoPrivilegeException and no response body.
        if (!ModuleControl.getInstance().hasCustomModulePrivilege(currentUserID)) {
            throw new NoPrivilegeException();
        }

        loginLdapUrl = WebUtils.getHTTPRequestParameter(req, "loginLdapUrl");
        referral = WebUtils.getHTTPRequestParameter(req, "referral");
        contextFactory = WebUtils.getHTTPRequestParameter(req, "contextFactory");

        // Trimming keeps whitespace typed into the form out of the JNDI URL, factory class name
        // and referral mode.
        loginLdapUrl = loginLdapUrl.trim();
        referral = referral.trim();
        contextFactory = contextFactory.trim();

        fetchLdapBaseDNs();

        PrintWriter writer = WebUtils.createPrintWriter(res);

        JSONObject jo = new JSONObject();

        // If the root entry has no attributes, the list is empty and the response is
        // {"DNList":[]}.
        jo.put("DNList", ldapDNList);

        writer.print(jo.toString());
        writer.flush();
        writer.close();
    }

    private void fetchLdapBaseDNs() throws Exception {
        Hashtable env = new Hashtable();

        // URL
        env.put(Context.PROVIDER_URL, loginLdapUrl);

        env.put(Context.INITIAL_CONTEXT_FACTORY, contextFactory);

        env.put(Context.REFERRAL, referral);

        // The environment holds no security principal or credentials, so the connection is opened
        // without them.
        context = new InitialLdapContext(env, null);

        // DN
        String searchBase = "";
        // search scope
        SearchControls searchCtls = new SearchControls();
        // An empty base with object scope and the filter below reads only the root entry, whose
        // namingContexts attribute names the server's top DNs, for example "dc=example,dc=com".
        searchCtls.setSearchScope(SearchControls.OBJECT_SCOPE);

        String searchFilter = "(objectclass=*)";
        NamingEnumeration results = context.search(searchBase, searchFilter,
                searchCtls);
        ldapDNList = new ArrayList<String>();
        // Object scope yields at most one entry, so only the first result is read.
        if (results.hasMore()) {
            Attributes attributes = ((SearchResult) results.next()).getAttributes();
            if (attributes != null) {
                // Each value of namingContexts becomes one entry of the list, in the order the
                // server returns them.
                NamingEnumeration specialAttribute = attributes.get("namingContexts").getAll();
                while (specialAttribute.hasMore()) {
                    ldapDNList.add((String) specialAttribute.next());
                }
            }
        }
        context.close();
    }
}
