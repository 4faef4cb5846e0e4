/*
 * Wraps a UserInfo as an authentication object; the user, its name and its password are read from
 * the wrapped object on each call, so later changes to that object show through.
 */
package com.fr.fs.privilege.entity;

import com.fr.fs.base.entity.UserInfo;
import com.fr.fs.privilege.auth.AbstractFSAuthentication;

public class DaoFSAuthentication extends AbstractFSAuthentication {
	
	private static final long serialVersionUID = 1L;
	
	private UserInfo user;
	
	public DaoFSAuthentication(UserInfo user){
		this.user = user;
	}
	
	@Override
	public UserInfo getUserInfo() {
		return this.user;
	}

	public String getPassWord() {
		String pwd = this.user.getPassword();
		return pwd;
	}

	public String getUserName() {
		String name = this.user.getUsername();
		return name;
	}
	
}
