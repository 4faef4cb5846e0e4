package com.fr.fs.base.entity;

import com.fr.general.ComparatorUtils;

/**
 * RoleDepAndCRolePrivilege of a custom role (its own table); roleName names the role when it comes from a
 * server dataset.
 */
public class CustomRoleDepAndCRolePrivilege extends RoleDepAndCRolePrivilege {

    private static final long serialVersionUID = 1L;

    /**
     * Null unless given through the four-argument constructor or the setter.
     */
    private String roleName;

    public CustomRoleDepAndCRolePrivilege() {
    }

    public CustomRoleDepAndCRolePrivilege(long id) {
        super(id);
    }

    /**
     * Leaves roleName null, as for a stored role.
     */
    public CustomRoleDepAndCRolePrivilege(long roleid, int type, long deporcroleid) {
        super(roleid, type, deporcroleid);
    }

    public CustomRoleDepAndCRolePrivilege(long roleid, int type, long deporcroleid, String roleName) {
        super(roleid, type, deporcroleid);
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
        return super.equals4Properties(obj) && ComparatorUtils.equals(roleName, ((CustomRoleDepAndCRolePrivilege) obj).roleName);
    }
}
