/*
 * Holds the common state of an authentication: a root flag, an authenticated flag and an array of
 * granted authorities, while getPrincipal and getCredentials come from the Authentication contract
 * rather than from this class. Providers set the flags and authorities after checking credentials,
 * and readers get a copy of the authority array. Equality uses authorities, credentials, principal
 * and the authenticated flag, and the text form lists the principal and authorities but masks the
 * password.
 */
package com.fr.privilege.authentication;

import com.fr.general.ComparatorUtils;
import com.fr.privilege.Authentication;
import com.fr.privilege.Authority;

/**
 * 默认实现Authentication的抽象类
 */
public abstract class AbstractAuthentication implements Authentication {
    protected boolean isRoot = false;
    private static final long serialVersionUID = 5846413362332382520L;
    private Authority[] authorities;
    private boolean authenticated = false;

    public AbstractAuthentication() {
    }

    public void setAuthorities(Authority[] authorities) {
        this.authorities = authorities;
    }
    
    public Authority[] getAuthorities() {
        // A null array is reported as an empty array, so callers never receive null from this
        // getter.
        if(authorities == null)
            return new Authority[0];

        // The array is copied, so changing the returned array leaves the stored authorities
        // unchanged.
        Authority[] authoritys=new Authority[authorities.length];
        System.arraycopy(authorities, 0, authoritys, 0, authorities.length);
        return authoritys;
    }

    public boolean isAuthenticated() {
        return this.authenticated;
    }

    public void setAuthenticated(boolean authenticated) {
        this.authenticated = authenticated;
    }

    public boolean isRoot() {
        return isRoot;
    }

    public void setRoot(boolean root) {
        isRoot = root;
    }

    /**
     * The root flag takes no part in equality, so two objects that differ only in isRoot compare
     * equal.
     */
    public boolean equals(Object that) {
        return (that instanceof AbstractAuthentication)&&
                (ComparatorUtils.equals(((AbstractAuthentication)that).authorities, this.authorities)) &&
        
                 (ComparatorUtils.equals(((AbstractAuthentication)that).getCredentials(), this.getCredentials())) &&
                 (ComparatorUtils.equals(((AbstractAuthentication)that).getPrincipal(), this.getPrincipal())) &&
                 (((AbstractAuthentication)that).authenticated == this.authenticated);
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append(super.toString()).append(": ");
        sb.append("Principal: ").append(this.getPrincipal()).append("; ");
        sb.append("Password: [PROTECTED]; ");// 不再输出密码
        sb.append("Authenticated: ").append(this.isAuthenticated()).append("; ");
        if (this.getAuthorities() != null) {
            sb.append("Granted Authorities: ");

            for (int i = 0; i < this.getAuthorities().length; i++) {
                // A separator goes before every element except the first, so authorities a and b
                // print as "a, b".
                if(i > 0)
                    sb.append(", ");

                sb.append(this.getAuthorities()[i].toString());
            }
        } else {
            sb.append("Not granted any authorities");
        }

        return sb.toString();
    }
}
