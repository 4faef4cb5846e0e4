package com.fr.fs.base.entity;

import com.fr.general.ComparatorUtils;

/**
 * RoleESPrivilege of a custom role (its own table); roleName names the role when it comes from a
 * server dataset.
 */
public class CustomRoleESPrivilege extends RoleESPrivilege {

    private static final long serialVersionUID = 1L;

    /**
     * Null unless given through the four-argument constructor or the setter.
     */
    private String roleName;

    public CustomRoleESPrivilege() {
    }

    public CustomRoleESPrivilege(long id) {
        super(id);
    }

    /**
     * Leaves roleName null, as for a stored role.
     */
    public CustomRoleESPrivilege(long roleId, int type, long entryid) {
        super(roleId, type, entryid);
    }

    public CustomRoleESPrivilege(long roleId, int type, long entryid, String roleName) {
        super(roleId, type, entryid);
        this.roleName = roleName;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    /**
     * The role name counts too: equal base properties with different role names differ.
     */
    public boolean equals4Properties(Object obj) {
        return super.equals4Properties(obj) && ComparatorUtils.equals(roleName, ((CustomRoleESPrivilege) obj).roleName);
    }
}
