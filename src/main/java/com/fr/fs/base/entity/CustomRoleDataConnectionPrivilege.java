package com.fr.fs.base.entity;

import com.fr.general.ComparatorUtils;

/**
 * RoleDataConnectionPrivilege of a custom role (its own table); roleName names the role when it comes from a
 * server dataset.
 */
public class CustomRoleDataConnectionPrivilege extends RoleDataConnectionPrivilege {

    private static final long serialVersionUID = 1L;

    /**
     * Null unless given through the four-argument constructor or the setter.
     */
    private String roleName;

    public CustomRoleDataConnectionPrivilege() {
    }

    public CustomRoleDataConnectionPrivilege(long id) {
        super(id);
    }

    /**
     * Leaves roleName null, as for a stored role.
     */
    public CustomRoleDataConnectionPrivilege(long roleId, String name, long view) {
        super(roleId, name, view);
    }

    public CustomRoleDataConnectionPrivilege(long roleId, String name, long view, String roleName) {
        super(roleId, name, view);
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
        return super.equals4Properties(obj) && ComparatorUtils.equals(roleName, ((CustomRoleDataConnectionPrivilege) obj).roleName);
    }
}
