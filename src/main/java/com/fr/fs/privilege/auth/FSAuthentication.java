/*
 * Declares the FS form of a common authentication, requiring subclasses to supply the user's
 * UserInfo and whether they are root.
 */
package com.fr.fs.privilege.auth;

import com.fr.fs.base.entity.UserInfo;
import com.fr.privilege.authentication.AbstractCommonAuthentication;

import java.io.Serializable;

public abstract class FSAuthentication extends AbstractCommonAuthentication implements Serializable {
    public abstract UserInfo getUserInfo();

    @Override
    public abstract boolean isRoot();
}
