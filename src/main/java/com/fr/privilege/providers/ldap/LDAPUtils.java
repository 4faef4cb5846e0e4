package com.fr.privilege.providers.ldap;

import com.fr.privilege.Authority;
import com.fr.stable.StringUtils;

import java.util.ArrayList;
import java.util.List;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.LdapContext;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;

/**
 * Directory look-ups for LDAP authentication.
 */
public class LDAPUtils {

    // 按常见的用户名属性查找用户, 用户名作为参数传入(由JNDI转义)
    private static final String USER_FILTER = "(|(uid={0})(sAMAccountName={0})(cn={0})(userPrincipalName={0}))";

    private LDAPUtils() {
    }

    /**
     * The roles of the user: the values of the provider's role attribute (memberOf by default)
     * on the user's entry: the entry of the name the user bound with (user name + suffix) when
     * that is a DN, else the one found under the search base by user name. A value that is a
     * name (CN=Sales,OU=...) gives the value of its first part (Sales).
     */
    public static Authority[] retrievalAuthority(String username, LDAPAuthenticationProvider provider, LdapContext ctx)
            throws NamingException {
        String roleAttribute = provider.getRoleAttribute();
        List<Authority> roles = new ArrayList<Authority>();
        if (StringUtils.isBlank(username) || StringUtils.isBlank(roleAttribute)) {
            return new Authority[0];
        }
        String[] returned = new String[]{roleAttribute};
        Attribute attribute;
        try {
            String suffix = provider.getPrincipalSuffix();
            String bindName = StringUtils.isBlank(suffix) ? username : username + suffix;
            // throws unless the name is a DN
            new LdapName(bindName);
            attribute = ctx.getAttributes(bindName, returned).get(roleAttribute);
        } catch (NamingException e) {
            // not a DN (user@domain, a bare name) or no such entry
            attribute = searchAttribute(username, provider.getSearchBase(), returned, ctx);
        }
        if (attribute != null) {
            NamingEnumeration<?> values = attribute.getAll();
            while (values.hasMore()) {
                Object value = values.next();
                if (value != null) {
                    roles.add(new Authority(roleName(value.toString())));
                }
            }
        }
        return roles.toArray(new Authority[roles.size()]);
    }

    private static Attribute searchAttribute(String username, String searchBase, String[] returned, LdapContext ctx)
            throws NamingException {
        SearchControls controls = new SearchControls();
        controls.setSearchScope(SearchControls.SUBTREE_SCOPE);
        controls.setReturningAttributes(returned);
        NamingEnumeration<SearchResult> results = ctx.search(searchBase, USER_FILTER, new Object[]{username}, controls);
        try {
            return results.hasMore() ? results.next().getAttributes().get(returned[0]) : null;
        } finally {
            results.close();
        }
    }

    private static String roleName(String value) {
        try {
            LdapName name = new LdapName(value);
            if (name.size() > 0) {
                Rdn rdn = name.getRdn(name.size() - 1);
                return String.valueOf(rdn.getValue());
            }
        } catch (Exception e) {
            // 不是DN时用原值
        }
        return value;
    }
}
