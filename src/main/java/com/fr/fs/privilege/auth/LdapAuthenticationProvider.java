/*
 * Checks a user name and password against the LDAP directory set up in FSConfig. Each
 * ldapAuthentication call opens a new context, bound as the configured system account when one is
 * set. It then searches for the user's entry under several attributes in turn and rebinds the same
 * context as that entry with the given password; a successful rebind is the result. The context
 * lives in a shared field and is closed after every attempt, so ldapAuthentication is synchronized
 * to stop concurrent calls from replacing or closing each other's context. The one instance comes
 * from a nested holder class.
 */
package com.fr.fs.privilege.auth;

import com.fr.base.FRContext;
import com.fr.fs.FSConfig;
import com.fr.stable.StringUtils;

import java.util.Properties;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.Control;
import javax.naming.ldap.InitialLdapContext;
import javax.naming.ldap.LdapContext;

public class LdapAuthenticationProvider {
	private String url = "ldap://ip:389";
	/**
	 * Shared by connectLdap, getUserDN and authenticate within one synchronized call, and closed
	 * in its finally block.
	 */
	private LdapContext ctx;
	/**
	 * Passed to both the initial connection and reconnect; being null, no request controls are
	 * sent.
	 */
	private Control[] connCtls = null;

	private LdapAuthenticationProvider() {
	}

	public static LdapAuthenticationProvider getInstance() {
		return LdapAuthenticationProviderHelper.helper;
	}

	/**
	 * Any exception from connecting, searching or binding leaves the result false, and the context
	 * is closed whether or not authentication succeeded.
	 */
	public synchronized boolean ldapAuthentication(String userName, String password) {
		boolean autheResult = false;
		try {
			this.connectLdap();
			autheResult = this.authenticate(userName, password);
		} catch (Exception e) {
		} finally {
			this.closeContext(this.ctx);
		}
		return autheResult;
	}

	private void connectLdap() {
		Properties properties = new Properties();
		properties.put("java.naming.factory.initial", FSConfig.getInstance().getContextFactory());
		String ldapUrl = FSConfig.getInstance().getLdapUrl();
		if (StringUtils.isNotBlank(ldapUrl) && !ldapUrl.endsWith("/")) {
			ldapUrl = ldapUrl + "/";
		}
		properties.put("java.naming.provider.url", ldapUrl + FSConfig.getInstance().getLdapSearchBase());
		properties.put("java.naming.security.authentication", FSConfig.getInstance().getAuthentication());
		properties.put("java.naming.referral", FSConfig.getInstance().getReferral());
		// Binds as the system account only when both its name and password are non-blank;
		// otherwise no principal or credentials are put in the environment.
		if (StringUtils.isNotBlank(FSConfig.getInstance().getLdapSystemName())
            && StringUtils.isNotBlank(FSConfig.getInstance().getLdapSystemPassword())) {
			properties.put("java.naming.security.principal", FSConfig.getInstance().getLdapSystemName());
			properties.put("java.naming.security.credentials", FSConfig.getInstance().getLdapSystemPassword());
		}
		// Connection errors are logged rather than thrown, so a failure surfaces only through
		// later use of ctx.
		try {
			this.ctx = new InitialLdapContext(properties, this.connCtls);
		} catch (javax.naming.AuthenticationException authE) {
			FRContext.getLogger().error("AuthenticationException，Authentication faild: " + authE.toString());
		} catch (Exception e) {
			FRContext.getLogger().error("Exception,Something wrong while authenticating: " + e.toString());
		}
	}

	/**
	 * Tries the attributes in the order listed and returns the first non-blank DN. If no entry has
	 * a matching sAMAccountName but one has a matching uid, the uid match is used. Returns "" when
	 * no attribute matches.
	 */
	private String recurseGetUserDN(String userName) {
		String userDN = "";
		String[] attributes = new String[] { "sAMAccountName", "cn", "userPrincipalName", "uid", "displayName", "name",
				"sn" };
		for (int i = 0; i < attributes.length; i++) {
			userDN = getUserDN(userName, attributes[i]);
			if (StringUtils.isNotBlank(userDN)) {
				break;
			}
		}

		return userDN;
	}

	private String getUserDN(String userName, String attribute) {
		String userDN = "";

		try {
			SearchControls constraints = new SearchControls();
			// 2 is SearchControls.SUBTREE_SCOPE, so the search, named "", covers the whole subtree
			// below the context's base.
			constraints.setSearchScope(2);

			// Escaping keeps characters such as * or ( in the user name from changing the filter:
			// a*b gives (&(cn=a\2ab)) instead of a wildcard.
			String filter = "(&(" + attribute + "=" + escapeFilterValue(userName) + "))";
			NamingEnumeration en = this.ctx.search("", filter, constraints);
			// Keeps the DN of the last result seen and stops early at one whose DN contains the
			// user name text; if none does, the last result's DN is returned.
			for (; (en != null) && (en.hasMoreElements());) {
				if (en.hasMoreElements()) {
					SearchResult sr = (SearchResult) en.nextElement();
					userDN = sr.getNameInNamespace();
					if ((StringUtils.isNotBlank(userDN)) && (userDN.contains(userName))) {
						break;
					}
				}
			}
		} catch (Exception e) {
			// A failed search is logged and yields "", which makes recurseGetUserDN move on to the
			// next attribute.
			FRContext.getLogger().error(e.getMessage());
		}
		return userDN;
	}

	// 转义 LDAP 过滤器中的特殊字符
	private static String escapeFilterValue(String value) {
		if (value == null) {
			return null;
		}
		// Each of these five characters becomes a backslash plus its two-digit hex code; every
		// other character is copied unchanged.
		StringBuilder sb = new StringBuilder();
		for (char c : value.toCharArray()) {
			switch (c) {
				case '\\':
					sb.append("\\5c");
					break;
				case '*':
					sb.append("\\2a");
					break;
				case '(':
					sb.append("\\28");
					break;
				case ')':
					sb.append("\\29");
					break;
				case '\0':
					sb.append("\\00");
					break;
				default:
					sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * When no DN is found, the raw user name is used as the bind principal, so a name given
	 * directly in a bindable form can still be tried.
	 */
	private boolean authenticate(String userName, String password) {
		int count = 0;
		String userDN = recurseGetUserDN(userName);
		if (StringUtils.isEmpty(userDN)) {
			userDN = userName;
		}
		// 空密码会被 LDAP 视为匿名绑定而成功
		if (StringUtils.isEmpty(password)) {
			return false;
		}
		boolean result;
		try {
			// reconnect rebinds the context with the user's DN and password and throws when the
			// bind fails, so reaching result = true means the directory accepted them.
			this.ctx.addToEnvironment("java.naming.security.principal", userDN);
			this.ctx.addToEnvironment("java.naming.security.credentials", password);
			this.ctx.reconnect(this.connCtls);

			result = true;
		} catch (javax.naming.AuthenticationException e) {
			FRContext.getLogger().error(e.getMessage());
			result = false;
		} catch (NamingException e) {
			FRContext.getLogger().error(e.getMessage());
			result = false;
		}
		return result;
	}

	/**
	 * A null context is skipped, and close errors are only logged.
	 */
	private void closeContext(LdapContext ctx) {
		try {
			if (ctx != null) {
				ctx.close();
			}
		} catch (NamingException e) {
			FRContext.getLogger().error(e.getMessage());
		}
	}

	/**
	 * The JVM creates the single instance when this holder is first initialized, which happens on
	 * the first getInstance call.
	 */
	private static class LdapAuthenticationProviderHelper {
		public static LdapAuthenticationProvider helper = new LdapAuthenticationProvider();
	}
}
