/*
 * Authenticates a principal against the platform's own user store and, on success, fills the
 * Authentication with a root flag and its roles. authenticate looks the user up by name and
 * password, or by name alone when needPassword is false. It then marks the Authentication
 * authenticated, sets root for the super manager ID, and attaches one Authority per custom role
 * and per company role name from UserCache. The shared default instance requires a password; the
 * public constructor sets the flag explicitly.
 */
package com.fr.fs.privilege.auth;

import com.fr.fs.base.entity.CustomRole;
import com.fr.fs.base.entity.User;
import com.fr.fs.cache.UserCache;
import com.fr.fs.control.UserControl;
import com.fr.privilege.Authentication;
import com.fr.privilege.Authority;
import com.fr.privilege.providers.AbstractAuthenticationProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.Iterator;
import java.util.Set;

public class UserNamePassWordFSAuthenticationProvider extends AbstractAuthenticationProvider {
	/**
	 * When false, authenticate accepts any existing user name without checking the credentials.
	 */
	private boolean needPassword = true;
	private static final UserNamePassWordFSAuthenticationProvider defaultInstance = new UserNamePassWordFSAuthenticationProvider();

	private UserNamePassWordFSAuthenticationProvider() {
	}

	public static UserNamePassWordFSAuthenticationProvider getInstance() {
		return defaultInstance;
	}

    public UserNamePassWordFSAuthenticationProvider(boolean needPassword) {
        this.needPassword = needPassword;
    }

    @Override
	public boolean authenticate(Authentication authentication) throws Exception {
		// A null principal or credential is passed on as null to the user lookup.
		String userName = authentication.getPrincipal() != null ? authentication.getPrincipal().toString() : null;
		String password = authentication.getCredentials() != null ? authentication.getCredentials().toString() : null;
		User currentUser;
		if (needPassword) {
			currentUser = com.fr.fs.control.UserControl.getInstance().getUser(userName, password);
		} else {
			currentUser = com.fr.fs.control.UserControl.getInstance().getByUserName(userName);
		}
		// For an unknown user or wrong password the Authentication is left unchanged and false is
		// returned.
		if (currentUser == null) {
			return false;
		}
		authentication.setAuthenticated(true);
		// 判断是否为超级管理员
		if (currentUser.getId() == UserControl.getInstance().getSuperManagerID()) {
			authentication.setRoot(true);
		}
		authentication.setAuthorities(addAuthorities(currentUser));
		return true;
	}

	private Authority[] addAuthorities(User currentUser) throws Exception {
		long fsUserID = currentUser.getId();
		// 自定义角色
		Set roleSet = UserCache.getSRoles(fsUserID);
		// 公司角色
		Set companyRoleSet = UserCache.getAllCompanyRoleNames(fsUserID);

		// Sized for both sets, with custom roles filling the first slots and company role names
		// the rest: 2 custom and 3 company roles give indexes 0–1 and 2–4.
		Authority[] authoritys = new Authority[roleSet.size() + companyRoleSet.size()];
		int i = 0;
		Iterator roleIt = roleSet.iterator();
		while (roleIt.hasNext()) {
			CustomRole role = (CustomRole) roleIt.next();
			String roleName = role.getRolename();
			authoritys[i] = new Authority(roleName);
			i++;
		}
		roleIt = companyRoleSet.iterator();
		while (roleIt.hasNext()) {
			String roleName = roleIt.next().toString();
			authoritys[i] = new Authority(roleName);
			i++;
		}

		return authoritys;
	}

	/**
	 * A fixed type code; readXML and writeXML below do nothing, so this provider keeps no state in
	 * XML.
	 */
	public int uType() {
		return 3;
	}

	public void readXML(XMLableReader reader) {
	}

	public void writeXML(XMLPrintWriter writer) {
	}

	public boolean isNeedPassword() {
		return this.needPassword;
	}

	public void setNeedPassword(boolean needPassword) {
		this.needPassword = needPassword;
	}

}
