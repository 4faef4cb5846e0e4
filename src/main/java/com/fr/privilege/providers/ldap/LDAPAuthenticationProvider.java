/*
 * Checks a user's name and password by binding to an LDAP server with those credentials, then
 * stores the authorities that LDAPUtils reads through the open connection on the Authentication.
 * authenticate calls getLdapContext, which builds a JNDI environment from this object's connection
 * fields. The same bound context is passed to the authority lookup and closed only after it
 * returns. The connection settings are edited through setters and saved to and loaded from a
 * single "LUSAttr" XML element. readXML and writeXML cover url through referral; usePool and
 * roleAttribute keep their field values.
 */
package com.fr.privilege.providers.ldap;

import com.fr.general.Inter;
import com.fr.privilege.Authentication;
import com.fr.privilege.Authority;
import com.fr.privilege.providers.AbstractAuthenticationProvider;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.Properties;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.ldap.InitialLdapContext;
import javax.naming.ldap.LdapContext;

/**
 * LDAP认证
 */
public class LDAPAuthenticationProvider extends AbstractAuthenticationProvider {

	private static final long serialVersionUID = 9074755359875747439L;
	/**
	 * Property key the Sun JNDI LDAP provider reads to turn on connection pooling; getLdapContext
	 * sets it only for binds as the system user.
	 */
	private static final String SUN_CONNECTION_POOLING_PROPERTY = "com.sun.jndi.ldap.connect.pool";
    /**
     * Default JNDI factory class, passed as Context.INITIAL_CONTEXT_FACTORY unless replaced by
     * setContextFactory or XML.
     */
    private static final String SUN_DEFAULT_CONTEXT_FACTORY = "com.sun.jndi.ldap.LdapCtxFactory";
    
    /**
     * Values meant for Context.SECURITY_AUTHENTICATION; getLdapContext sets the chosen one only
     * when a password is given.
     */
    public static final String AUTH_SIMPLE = "simple";
    public static final String AUTH_NONE = "none";
    public static final String AUTH_STRONG = "strong";

    /**
     * Values meant for Context.REFERRAL, telling JNDI to follow referrals, ignore them, or throw a
     * ReferralException.
     */
    public static final String REFERRAL_FOLLOW = "follow";
    public static final String REFERRAL_IGNORE = "ignore";
    public static final String REFERRAL_THROW = "throw";
    
    /**
     * getLdapContext rejects only a blank URL, so this default reaches JNDI unchanged unless
     * setUrl or readXML replaces it.
     */
    private String url = "ldap://ip:389";
	private String searchBase = StringUtils.EMPTY;
	private String principalSuffix = StringUtils.EMPTY;
    /**
     * Compared with the login name to decide on pooling; while null, no login name matches, so
     * pooling is never requested.
     */
    private String systemUsername = null;
    private String systemPassword = null;
    private String authentication = AUTH_SIMPLE;
    private String contextFactory = SUN_DEFAULT_CONTEXT_FACTORY;
    private String referral = REFERRAL_FOLLOW;
    private boolean usePool = true;
    
    /**
     * Exposed through getRoleAttribute; readXML and writeXML do not touch it, so it keeps this
     * default unless setRoleAttribute is called.
     */
    private String roleAttribute = "memberOf";
    
    public int uType() {
        return 1;
    }
    
	public boolean authenticate(Authentication attr) throws Exception {
		super.isRootManager(attr);
		if (attr == null) {
            throw new Exception(Inter.getLocText("Privilege-The_Authentication_Can_Not_Be_Null") + ".");
        }
        // An already authenticated object returns at once, with no LDAP bind and its stored
        // authorities unchanged.
        if (attr.isAuthenticated())
            return true;

        // The principal and credentials must be non-null, since toString is called on each.
        String username = attr.getPrincipal().toString();
        LdapContext ctx = null;
        try {
            // Every failure here is reported as the same invalid user or password message: a wrong
            // password, an unreachable server, a blank password or a blank URL. The original
            // exception is dropped.
            ctx = getLdapContext(username, attr.getCredentials().toString());
        } catch (Exception e) {
            throw new Exception(Inter.getLocText("Privilege-Invalid_User_Or_Password") + ".");
        }
        //缓存用户权限信息，避免多次读取
        Authority[] auths = LDAPUtils.retrievalAuthority(username, this, ctx);
        // The context is closed only after the lookup, because retrievalAuthority uses it to read
        // from the directory.
        ctx.close();
        
        // Marking the object authenticated makes later calls with the same object stop at the
        // isAuthenticated check.
        attr.setAuthenticated(true);
        attr.setAuthorities(auths);
		return true;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getPrincipalSuffix() {
		return principalSuffix;
	}

	public void setPrincipalSuffix(String principalSuffix) {
		this.principalSuffix = principalSuffix;
	}

	public String getAuthentication() {
		return authentication;
	}

	public void setAuthentication(String authentication) {
		this.authentication = authentication;
	}

	public String getContextFactory() {
		return contextFactory;
	}

	public void setContextFactory(String contextFactory) {
		this.contextFactory = contextFactory;
	}

	public String getSearchBase() {
		return searchBase;
	}

	public void setSearchBase(String searchBase) {
		this.searchBase = searchBase;
	}

	public String getReferral() {
		return referral;
	}

	public void setReferral(String referral) {
		this.referral = referral;
	}

	public String getSystemUsername() {
		return systemUsername;
	}

	public void setSystemUsername(String systemUsername) {
		this.systemUsername = systemUsername;
	}

	public String getSystemPassword() {
		return systemPassword;
	}

	public void setSystemPassword(String systemPassword) {
		this.systemPassword = systemPassword;
	}

	public boolean isUsePool() {
		return usePool;
	}

	public void setUsePool(boolean usePool) {
		this.usePool = usePool;
	}
	
	public String getRoleAttribute() {
		return roleAttribute;
	}
	
	public void setRoleAttribute(String ra) {
		this.roleAttribute = ra;
	}
	
	/**
	 * 获取LDAP上下文
	 */
	private LdapContext getLdapContext(String username, String password)
			throws NamingException {

		// A blank URL fails before any environment is built.
		if (StringUtils.isBlank(url)) {
			throw new IllegalStateException(Inter.getLocText("Privilege-The_Url_Must_Be_Specified") + ".");
		}

		Properties env = new Properties();
		env.put(Context.INITIAL_CONTEXT_FACTORY, contextFactory);
		env.put(Context.PROVIDER_URL, url);
		
        // Pooling is requested only when usePool is on and the raw name, before the suffix is
        // added, equals systemUsername. For example, with systemUsername "admin", a login as
        // "admin" is pooled and a login as "alice" opens a separate connection.
        if (usePool && !StringUtils.isBlank(username) && username.equals(systemUsername)) {
            env.put(SUN_CONNECTION_POOLING_PROPERTY, "true");
        }
        
        if (!StringUtils.isBlank(username) && !StringUtils.isBlank(principalSuffix)) {
            username += principalSuffix;
        }
        // A blank name sets no principal.
        if (!StringUtils.isBlank(username)) {
            env.put(Context.SECURITY_PRINCIPAL, username);
        }

		// A blank password is refused. Many LDAP servers treat a simple bind with an empty
		// password as an anonymous bind, which would succeed without checking the user.
		if (!StringUtils.isBlank(password)) {
			env.put(Context.SECURITY_CREDENTIALS, password);
			env.put(Context.SECURITY_AUTHENTICATION, authentication);
		} else {
			throw new IllegalStateException(Inter.getLocText("Privilege-The_Password_Cannot_Be_Blank") + ".");
		}
		
		env.put(Context.REFERRAL, referral);
		
		// Creating the context makes the JNDI LDAP provider connect and bind, so bad credentials
		// surface here as a NamingException.
		return new InitialLdapContext(env, null);
	}

    /**
     * Only a child node named LUSAttr is read. Each attribute overwrites its field only when
     * present, so a missing attribute leaves the current value, such as a default, in place.
     */
    public void readXML(XMLableReader reader) {
    	if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if (tagName.equals("LUSAttr")) {
                String value = null;
                if ((value = reader.getAttrAsString("url", null)) != null) {
                    setUrl(value);
                }
                if ((value = reader.getAttrAsString("searchBase", null)) != null) {
                    setSearchBase(value);
                }
                if ((value = reader.getAttrAsString("principalSuffix", null)) != null) {
                    setPrincipalSuffix(value);
                }
                if ((value = reader.getAttrAsString("systemUsername", null)) != null) {
                    setSystemUsername(value);
                }
                if ((value = reader.getAttrAsString("systemPassword", null)) != null) {
                    setSystemPassword(value);
                }
                if ((value = reader.getAttrAsString("authentication", null)) != null) {
                    setAuthentication(value);
                }
                if ((value = reader.getAttrAsString("contextFactory", null)) != null) {
                    setContextFactory(value);
                }
                if ((value = reader.getAttrAsString("referral", null)) != null) {
                    setReferral(value);
                }
            }
        }
    }

	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG("LUSAttr");
        if (StringUtils.isNotBlank(getUrl())) {
            writer.attr("url", getUrl());
        }
        if (StringUtils.isNotBlank(getSearchBase())) {
            writer.attr("searchBase", getSearchBase());
        }
        if (StringUtils.isNotBlank(getPrincipalSuffix())) {
            writer.attr("principalSuffix", getPrincipalSuffix());
        }
        if (StringUtils.isNotBlank(getSystemUsername())) {
            writer.attr("systemUsername", getSystemUsername());
        }
        if (StringUtils.isNotBlank(getSystemPassword())) {
            writer.attr("systemPassword", getSystemPassword());
        }
        if (StringUtils.isNotBlank(getAuthentication())) {
            writer.attr("authentication", getAuthentication());
        }
        if (StringUtils.isNotBlank(getContextFactory())) {
            writer.attr("contextFactory", getContextFactory());
        }
        if (StringUtils.isNotBlank(getReferral())) {
            writer.attr("referral", getReferral());
        }
        writer.end();
	}
        
}
