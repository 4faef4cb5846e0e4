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
     * on the user's entry under the search base. A value that is a name (CN=Sales,OU=...) gives
     * the value of its first part (Sales).
     */
    public static Authority[] retrievalAuthority(String username, LDAPAuthenticationProvider provider, LdapContext ctx)
            throws NamingException {
        String roleAttribute = provider.getRoleAttribute();
        List<Authority> roles = new ArrayList<Authority>();
        if (StringUtils.isBlank(username) || StringUtils.isBlank(roleAttribute)) {
            return new Authority[0];
        }
        SearchControls controls = new SearchControls();
        controls.setSearchScope(SearchControls.SUBTREE_SCOPE);
        controls.setReturningAttributes(new String[]{roleAttribute});
        NamingEnumeration<SearchResult> results = ctx.search(provider.getSearchBase(), USER_FILTER,
                new Object[]{username}, controls);
        try {
            if (results.hasMore()) {
                Attribute attribute = results.next().getAttributes().get(roleAttribute);
                if (attribute != null) {
                    NamingEnumeration<?> values = attribute.getAll();
                    while (values.hasMore()) {
                        Object value = values.next();
                        if (value != null) {
                            roles.add(new Authority(roleName(value.toString())));
                        }
                    }
                }
            }
        } finally {
            results.close();
        }
        return roles.toArray(new Authority[roles.size()]);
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
