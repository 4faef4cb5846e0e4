package com.fr.fs.cache;

import com.fr.fs.base.entity.User;

import java.util.HashSet;
import java.util.Set;

/**
 * What the user cache keeps of one user: the user, its jobs, the ids of its custom roles and its
 * company roles.
 */
public class UserCacheInfo {

    /**
     * Null until setUser is called.
     */
    private User user;
    // Job
    protected Set jobSet = new HashSet();
    // custom role ids (Long)
    protected Set customRoleSet = new HashSet();
    // CompanyRole
    protected Set companyRoleSet = new HashSet();

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
