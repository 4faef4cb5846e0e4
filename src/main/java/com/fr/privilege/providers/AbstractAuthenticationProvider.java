/*
 * Base provider with defaults: it lists no authorities and reports no detail authority.
 * isRootManager compares an Authentication's principal and credentials as strings with the root
 * manager name and password from PrivilegeManager. On a match it marks the object as authenticated
 * root with a single "root" authority. Subclasses call it first and check isAuthenticated
 * afterwards, because it returns nothing.
 */
package com.fr.privilege.providers;

import com.fr.general.ComparatorUtils;
import com.fr.general.Inter;
import com.fr.privilege.Authentication;
import com.fr.privilege.Authority;
import com.fr.privilege.PrivilegeManager;

/**
 * 默认实现AuthenticationProvider的抽象类
 */
public abstract class AbstractAuthenticationProvider implements
        AuthenticationProvider {

	private static final long serialVersionUID = 8764588648703810380L;

    /**
     * 获取当前认证用户的权限列表
     *
     * @return 权限集合
     */
    public Authority[] listAuthorities() throws Exception {
        return new Authority[0];
    }

    /**
     * 是否是管理员
     *
     * @param auth Authentication对象
     */
    public void isRootManager(Authentication auth) throws Exception {
        // Rejects null with a localized message before the principal or credentials are read.
        if (auth == null) {
            throw new Exception(Inter.getLocText("Privilege-The_Authentication_Can_Not_Be_Null") + ".");
        }

        PrivilegeManager pm = PrivilegeManager.getInstance();
        // Null principal or credentials stay null instead of being converted to text.
        String name = auth.getPrincipal() == null ? null : auth.getPrincipal().toString();
        String pwd = auth.getCredentials() == null ? null : auth.getCredentials().toString();
        if (ComparatorUtils.equals(name, pm.getRootManagerName())
                && ComparatorUtils.equals(pwd, pm.getRootManagerPassword())) {
            // A match sets the flag, a single "root" authority and the root flag; a mismatch
            // leaves auth unchanged.
            auth.setAuthenticated(true);
            auth.setAuthorities(new Authority[]{new Authority("root")});
            auth.setRoot(true);
        }
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * 是否支持细节权限
     */
    public boolean isDetailAuthority() {
        return false;
    }
}
