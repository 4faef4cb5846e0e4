package com.fr.fs.base.entity;

import com.fr.general.ComparatorUtils;

/**
 * RoleModulePrivilege of a custom role (its own table); roleName names the role when it comes from a
 * server dataset.
 */
public class CustomRoleModulePrivilege extends RoleModulePrivilege {

    private static final long serialVersionUID = 1L;

    /**
     * Null unless given through the five-argument constructor or the setter.
     */
    private String roleName;

    public CustomRoleModulePrivilege() {
    }

    public CustomRoleModulePrivilege(long id) {
        super(id);
    }

    /**
     * Leaves roleName null, as for a stored role.
     */
    public CustomRoleModulePrivilege(long roleId, long moduleid, long view, long authorized) {
        super(roleId, moduleid, view, authorized);
    }

    public CustomRoleModulePrivilege(long roleId, long moduleid, long view, long authorized, String roleName) {
        super(roleId, moduleid, view, authorized);
        this.roleName = roleName;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    /**
     * The role name counts too: equal base properties with different role names are not equal.
     */
    public boolean equals4Properties(Object obj) {
        return super.equals4Properties(obj) && ComparatorUtils.equals(roleName, ((CustomRoleModulePrivilege) obj).roleName);
    }
}
